/*
 * Downloads a file from a given URL with OkHttp while showing an ongoing notification with a
 * progress bar, then hands the finished file to an installer. start() passes the URL in the
 * intent; onStartCommand posts the notification, creates an UpgradeHandler on the looper of the
 * thread running it, and starts the download. The OkHttp callback runs on a background thread and
 * posts messages to that handler: 3 for progress, 2 for a finished file, and 4 for failure. The
 * progress field is shared between the two: the download thread writes it and the handler reads it
 * when it redraws the notification.
 */
package com.tg.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.FileUtils;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.appcommon.android.TgLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradeServiceEx extends Service {
    private static final String TAG = UpgradeServiceEx.class.getSimpleName();
    /**
     * Intent extra key that carries the download URL from start() to onStartCommand.
     */
    private static final String EXTRA_DOWNLOAD_URL = "DOWNLOAD_URL";
    /**
     * Empty callbacks used only as the binding argument in start(); onBind returns null, and in
     * that case Android does not call onServiceConnected.
     */
    static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    private File downloadFile = null;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Notification notification;
    private boolean downloading = false;
    private UpgradeHandler handler;
    /**
     * Latest percentage written by the download thread; case 3 of the handler reads this field
     * instead of message.obj.
     */
    private int progress = 0;
    /**
     * The same id is used to post, update and cancel the notification, so only one download
     * notification exists at a time.
     */
    private int notificationId = 0;

    /**
     * startService delivers the intent to onStartCommand, which reads the URL extra and begins the
     * download.
     */
    public static void start(Context context, String updateUrl) {
        Intent intent = new Intent(context, UpgradeServiceEx.class);
        intent.putExtra(EXTRA_DOWNLOAD_URL, updateUrl);
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * show notification
     */
    private void showNotification() {
        // Builds the notification by setting fields directly on a Notification object and uses a
        // custom RemoteViews layout whose progress text and bar the handler updates later.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // create notification
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;// set icon
        // An ongoing event cannot be swiped away, so it stays until case 2 or 4 cancels it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = getString(R.string.app_name) + "更新";
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // The layout must contain tvProgress and pbDownload, which the handler writes into.
        remoteViews = new RemoteViews(getPackageName(), R.layout.download_notify);
        // create remoteViews
        notification.contentView = remoteViews;
        // create intent
        Intent notificationIntent = new Intent(this, DeviceListActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, and newer Android versions require an explicit
        // mutability flag; older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification.contentIntent = pendingIntent;

        // show notification
        notificationManager.notify(notificationId, notification);
    }

    /*
     * on start
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it; there is no
        // URL then, so the service stops itself.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        // Lifecycle callbacks run on the main thread, so the handler is bound to the main looper
        // and can safely touch the notification views; a new handler is created on each start.
        handler = new UpgradeHandler(Looper.myLooper(), this);
        // init progress (3 = downloading)
        Message message = handler.obtainMessage(3, 0);
        handler.sendMessage(message);
        // start download
        String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        download(downloadUrl);
        // The default return value lets the system restart the service, which is why the
        // null-intent case above is handled.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * download APK
     */
    public void download(final String url) {
        // A new client is created for each download.
        OkHttpClient okHttpClient = new OkHttpClient();
        final long startTime = System.currentTimeMillis();
        TgLogger.infoWithProcess(TAG, "startTime=" + startTime);
        Request request = new Request.Builder().url(url).addHeader("Connection", "close").build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failure: message 4 removes the notification, and the service
                // stops.
                e.printStackTrace();
                TgLogger.infoWithProcess(getTag(), "download failed");
                handler.sendMessage(handler.obtainMessage(4));
                stopSelf();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File file = null;
                // path
                String filePath = getFilesDir().getAbsolutePath() + "/mapdata/download";
                if (!FileUtils.isDirExists(filePath)) {
                    new File(filePath).mkdirs();
                }
                try {
                    is = response.body().byteStream();
                    // Used as the denominator for the percentage below.
                    long total = response.body().contentLength();
                    file = new File(filePath, url.substring(url.lastIndexOf("/") + 1));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For 1,024 bytes read of 4,096 the result is 1024/4096*100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        TgLogger.error(getTag(), "download progress : " + progress);
                        // download progress
                        UpgradeServiceEx.this.progress = progress;
                        // A progress message is sent for every 2,048-byte read, so the
                        // notification is redrawn many times for each percent.
                        Message message = handler.obtainMessage(3, progress);
                        handler.sendMessage(message);
                    }
                    fos.flush();
                    // success
                    TgLogger.error(getTag(), "download success");
                    // pass the downloaded file (2 = download complete)
                    Message message = handler.obtainMessage(2, file);
                    handler.sendMessage(message);
                    long endTime = System.currentTimeMillis();
                    TgLogger.error(getTag(), "totalTime=" + (endTime - startTime));
                } catch (Exception e) {
                    e.printStackTrace();
                    TgLogger.error(getTag(), "download failed : " + e.getMessage());
                    if (file != null) {
                        file.delete();
                    }
                    handler.sendMessage(handler.obtainMessage(4));
                    stopSelf();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; clients use only startService.
        return null;
    }

    /**
     * Declared as an inner class so it can reach the service's notification fields and progress
     * value.
     */
    class UpgradeHandler extends Handler {
        private Context context;

        public UpgradeHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null) {
                switch (message.what) {
                    // update progress
                    case 3:
                        // Writes the percentage text and sets the bar to progress out of 100, then
                        // reposts the notification so the change appears.
                        remoteViews.setTextViewText(R.id.tvProgress, "已下载" + progress + "%");
                        remoteViews.setProgressBar(R.id.pbDownload, 100, progress, false);
                        notification.contentView = remoteViews;
                        notificationManager.notify(notificationId, notification);
                        break;
                    // download success
                    case 2:
                        // cancel notification
                        UpgradeServiceEx.this.progress = 0;
                        notificationManager.cancel(notificationId);
                        // install APK
                        ActivityUtils.installFile((File) message.obj, context);
                        // Stopping happens after the installer is started, because this message is
                        // the last step of a successful download.
                        UpgradeServiceEx.this.stopSelf();
                        break;
                    // download cancelled
                    case 4:
                        // cancel notification
                        notificationManager.cancel(notificationId);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
