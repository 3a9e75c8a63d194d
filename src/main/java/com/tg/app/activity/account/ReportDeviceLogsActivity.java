/*
 * Collects a log from a camera on the local network and forwards it to an upload server. A UDP LAN
 * search fills the device list, and tapping a device chains an HTTP GET of its log to a multipart
 * POST of that text. Both requests finish on OkHttp threads, so results return to the main thread
 * as MSG_DONE or MSG_FAILED messages on the handler, which also end the loading indicator.
 * MSG_TIMEOUT stops the search 30 seconds after the latest search request.
 */
package com.tg.app.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.UDPDevice;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.tg.app.R;
import com.tg.app.adapter.ReportDeviceLogsAdapter;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.network.socket.UdpLanSocket;
import com.tg.network.socket.UdpSocketBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReportDeviceLogsActivity extends BaseActivity {

    private static final String logTag = "ReportDeviceLogsTAG";
    /** The setting that points the log upload at another host. */
    public static final String PREF_LOG_UPLOAD_URL = "pre_device_log_upload_url";

    /**
     * Message codes handled by handler; each of them hides the loading indicator.
     */
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_FAILED = 3;

    private RecyclerView recyclerView;
    private ReportDeviceLogsAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyHeaderText;

    /**
     * Backing list shared with the adapter, which reads it directly. It is changed only in
     * showDevice, on the main thread.
     */
    private final List<UDPDevice> devices = new ArrayList<>();

    /**
     * Set in initSearcher during onCreate, before search() first uses it.
     */
    @Nullable
    private UdpSocketBase searcher;

    /**
     * Built while the activity is constructed, so its messages run on the main thread; network and
     * socket callbacks use it to reach the UI. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT: {
                    hideLoading();
                    // A timeout ends the search by stopping the socket; devices already found stay
                    // in the list.
                    if (searcher != null) {
                        searcher.stop();
                    }
                    break;
                }
                case MSG_DONE: {
                    hideLoading();
                    break;
                }
                case MSG_FAILED: {
                    hideLoading();
                    ToastUtils.showToastFromRes(getBaseContext(), R.string.device_report_failed);
                    break;
                }
                default: {
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);
        emptyHeaderText = findViewById(R.id.tv_device_report_header_none);
        emptyLayout = findViewById(R.id.ll_device_report_none);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReportDeviceLogsAdapter(devices);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.device_report_bottom).setOnClickListener(this::onSearchClicked);
        adapter.setOnItemClickListener(this::fetchDeviceLog);
        modifyToolBar(ResourceUtil.getString(R.string.toolbox_report_device_logs));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_device_logs);

        hideActionBar();
        initView();
        initSearcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searcher != null) {
            searcher.stop();
        }
        // Drops a pending timeout and any queued device posts or result messages, so none of them
        // run against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The listener may be called off the main thread, so the list update is posted to the handler.
     */
    private void onDeviceFound(UDPDevice device) {
        this.handler.post(() -> {
            showDevice(device);
        });
    }

    private void showDevice(UDPDevice device) {
        hideLoading();

        emptyLayout.setVisibility(View.GONE);
        emptyHeaderText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Repeat answers from a device are ignored as far as UDPDevice equality allows, and the
        // whole list is redrawn either way.
        if (!devices.contains(device)) {
            devices.add(device);
        }
        adapter.notifyDataSetChanged();
    }

    private void onSearchClicked(View view) {
        search();
    }

    /**
     * Each press restarts the socket, sends a new search and restarts the 30,000 ms timeout.
     * Removing the old MSG_TIMEOUT first keeps only one pending, so a second press at 20 s moves
     * the stop to 50 s.
     */
    private void search() {
        showLoading();
        searcher.startSocket();
        searcher.sendSearch();
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30 * 1000);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initSearcher() {
        searcher = new UdpLanSocket(this);
        searcher.setDeviceListener(this::onDeviceFound);
        search();
    }

    /**
     * Posts the log text as a multipart form field named "file" with a text/plain body; for uuid
     * "A1" the file name is "A1_app_get.log". The target URL comes from the PREF_LOG_UPLOAD_URL
     * setting and falls back to the built-in default.
     */
    private void uploadLog(String uuid, String content) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("file", uuid + "_app_get.log", RequestBody.create(MediaType.parse("text/plain"), content));
        builder.setType(MultipartBody.FORM);
        MultipartBody requestBody = builder.build();
        String uploadUrl = PreferenceUtils.getString(this, PREF_LOG_UPLOAD_URL, "http://203.0.113.10/device_log_upload.php");
        Request request = new Request.Builder().url(uploadUrl).post(requestBody).build();
        HttpClientFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                TgLogger.infoWithProcess(logTag, "[uploadLog][onFailure] e.getCause() = " + e.getCause());
                TgLogger.infoWithProcess(logTag, "[uploadLog][onFailure] e.getMessage() = " + e.getMessage());
                handler.sendEmptyMessage(MSG_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    String result = response.body().string();
                    JSONObject object = JSON.parseObject(result);
                    TgLogger.infoWithProcess(logTag, "[uploadLog][onResponse] object = " + object);
                    // An empty body parses to null and counts as 0. fastjson's getIntValue also
                    // yields 0 when "success" is absent, so only an explicit 1 counts as success.
                    int succeed = object == null ? 0 : object.getIntValue("success");
                    TgLogger.infoWithProcess(logTag, "[uploadLog][onResponse] succeed = " + succeed);
                    if (succeed == 1) {
                        // Here this is the anonymous Callback, whose reportSucceeded sends
                        // MSG_DONE and shows the success toast on the main thread.
                        runOnUiThread(this::reportSucceeded);
                        TgLogger.infoWithProcess(logTag, "[uploadLog][onResponse] upload success");
                    } else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }

            private void reportSucceeded() {
                handler.sendEmptyMessage(MSG_DONE);
                ToastUtils.showToastFromRes(getBaseContext(), R.string.device_report_succeed);
            }
        });

    }

    /**
     * position comes from the adapter click and indexes devices directly. The device's sn becomes
     * the uuid in the upload file name. A device with no IP is skipped without any feedback, and
     * no loading indicator is shown.
     */
    private void fetchDeviceLog(int position) {
        String ip = devices.get(position).ip;
        String sn = devices.get(position).sn;
        if (!TextUtils.isEmpty(ip)) {
            requestDeviceLog(sn, ip);
        }
    }

    /**
     * First step of the report flow. The loading indicator shown here is hidden only by MSG_DONE
     * or MSG_FAILED, after the upload completes or either request fails.
     */
    private void requestDeviceLog(String uuid, String ip) {
        showLoading();
        String host = String.format("http://%s:20202/getlog", ip);
        TgLogger.infoWithProcess(logTag, "[getDevieLog] host = " + host);
        // The Connection: close header asks the device to close the socket after it responds,
        // instead of keeping it alive in the client's pool.
        Request request = new Request.Builder().header("Connection", "close").url(host).build();
        HttpClientFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                TgLogger.infoWithProcess(logTag, "[getDevieLog][onFailure] e.getCause() = " + e.getCause());
                TgLogger.infoWithProcess(logTag, "[getDevieLog][onFailure] e.getMessage() = " + e.getMessage());
                handler.sendEmptyMessage(MSG_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    String content = response.body().string();
                    TgLogger.infoWithProcess(logTag, "[getDevieLog][onResponse] uuid = " + uuid);
                    // An empty log counts as a failure and nothing is uploaded; otherwise the
                    // upload starts from this OkHttp callback thread.
                    if (!TextUtils.isEmpty(content)) {
                        uploadLog(uuid, content);
                        TgLogger.infoWithProcess(logTag, "[getDevieLog][onResponse] content.length = " + content.length());
                    } else {
                        TgLogger.infoWithProcess(logTag, "[getDevieLog][onResponse] content = NULL");
                        handler.sendEmptyMessage(MSG_FAILED);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        });
    }

}
