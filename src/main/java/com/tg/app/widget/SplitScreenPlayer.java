/*
 * Shows one camera's live video in a TextureView, with a background snapshot and overlays for
 * loading, status (offline, closed, connection error) and a sleep lock. setCamera registers this
 * view for connection and audio/video callbacks, and setDeviceItem loads the offline flag, the
 * snapshot and the stored settings. Both are expected to run before play(). play() either starts
 * the stream at once or connects and waits for the connected callback. Frames go to a
 * DefaultVideoDecoder bound to the TextureView. Shared flags (isPlaying, firstFrameShown,
 * shouldShowMini) link those callbacks with stop() and updateStatus(), and PlayStopListener
 * reports state changes by cell position.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.helper.ChannelConfigHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnMediaPlayListener;

import io.objectbox.Box;

// 单个画面播放区域的容器，有视频播放、加载动画、离线遮盖层和状态显示（连接失败、设备离线、设备关闭）
public class SplitScreenPlayer extends LinearLayout implements View.OnClickListener, OnICameraListener,OnICameraAVListener {
    private static final String TAG = "SplitScreenPlayerTAG";
    private TextureView textureView;
    private TextView statusText;
    private Camera camera;

    private ImageView backgroundImage;
    private ImageView loadingView;
    private ImageView statusIcon;
    private LinearLayout statusLayout;
    private Context context;
    private PlayStopListener listener;
    /**
     * Index handed back to PlayStopListener so the owner can tell which cell changed.
     */
    private int position;
    /**
     * Set when the stream starts, and cleared by stop() and by a disconnect; play() starts nothing
     * while it is true.
     */
    private boolean isPlaying;
    private TextView sleepLockText;

    /**
     * Set by the first frame with a nonzero codec and reset only in stop(). updateStatus() uses it
     * to swap the loading view for the video.
     */
    private boolean firstFrameShown;

    private DefaultVideoDecoder decoder;

    /**
     * Codec value of the latest accepted frame, passed to initMediaSync when the surface becomes
     * available; it stays 0 if the surface appears before any frame.
     */
    private int mediaSyncId = 0;
    private int playType = 1;
    private boolean isOffline;

    /**
     * -100 means the channel has not been read yet, so startPlayback() reads ChannelConfigHelper
     * only on its first call.
     */
    private int lastSelectedChannel = -100;
    /**
     * Becomes true when the stored channel is 1 and is never set back to false. It selects
     * startShowMini() and lets sub-stream frames reach the decoder.
     */
    private boolean shouldShowMini = false;

    /**
     * Built once and reused, so stop() can cancel it with removeCallbacks.
     */
    private Runnable sleepRunnable;

    /**
     * The no-argument Handler uses the looper of the constructing thread, which is where
     * sleepRunnable runs and touches sleepLockText.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Called with the cell position on the first decoded frame, when the decoder reports it
     * stopped, on disconnect, and when the sleep timer fires.
     */
    public interface PlayStopListener {
        void onPlayStopped(int position);
    }

    public SplitScreenPlayer(Context context) {
        super(context);
        initView(context);
    }

    public SplitScreenPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplitScreenPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Assumes the loading ImageView holds an AnimationDrawable; the cast fails for any other
     * drawable.
     */
    private void showLoading(){
        loadingView.setVisibility(VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Starts the main or mini stream, and for devices of type "sim" schedules an automatic stop.
     * It reads deviceItem, so setDeviceItem() must have supplied it.
     */
    private void startPlayback() {
        isPlaying = true;

        if (lastSelectedChannel == -100){
            lastSelectedChannel = ChannelConfigHelper.loadChannel(context,camera.uid);
        }

        // The -1 test adds nothing; this is true only when the channel equals 1.
        if (lastSelectedChannel != -1 && lastSelectedChannel ==1){
            shouldShowMini = true;
        }

        TgLogger.infoWithProcess(TAG,"[startShow] uuid = "+camera.uid);
        TgLogger.infoWithProcess(TAG,"[startShow] name = "+camera.deviceName);
        TgLogger.infoWithProcess(TAG,"[startShow] lastSelectedChannel = "+lastSelectedChannel);
        TgLogger.infoWithProcess(TAG,"[startShow] shouldShowMini = "+shouldShowMini);
        if (shouldShowMini){
            camera.startShowMini();
        }else{
            camera.startShow();
        }
        if (TextUtils.equals(deviceItem.device_type,"sim")){
            // Default is 1000*60*5 = 300000 ms, which is five minutes.
            long sleepTime = 1000*60*5;
            if (sleepRunnable==null){
                sleepRunnable  = new Runnable() {
                    @Override
                    public void run() {
                        camera.stopShow();
                        sleepLockText.setVisibility(VISIBLE);
                        if (listener != null){
                            listener.onPlayStopped(position);
                        }
                    }
                };
            }

            // A nonzero stored sleepTime replaces the default and is passed to postDelayed
            // unchanged as milliseconds; for example, 60000 stops the stream after one minute.
            if (settingsInfo != null&&settingsInfo.sleepTime!=0){
                sleepTime = settingsInfo.sleepTime;
            }

            // Each start posts another delayed stop; stop() removes every pending post of this
            // runnable.
            handler.postDelayed(sleepRunnable,sleepTime);
        }
    }

    private void initView(Context context){
        TgLogger.debug(TAG,"initView");
        this.context = context;
        // Inflated without a parent and then added, so this LinearLayout is the only container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_split_screen_player, null);
        addView(view);
        sleepLockText = view.findViewById(R.id.tv_split_screen_player_sleep_lock);
        statusIcon = view.findViewById(R.id.iv_split_screen_player);
        statusText = view.findViewById(R.id.tv_split_screen_player);
        backgroundImage = view.findViewById(R.id.iv_split_screen_player_bg);
        loadingView = view.findViewById(R.id.iv_split_screen_player_loading);
        statusLayout = view.findViewById(R.id.ll_split_screen_player_layout);
        textureView = view.findViewById(R.id.textureView_split_screen_player);
        sleepLockText.setOnClickListener(this);
        // The video stays hidden until updateStatus() sees a first frame.
        textureView.setVisibility(GONE);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                TgLogger.debug(TAG,"onSurfaceTextureAvailable");
                // Binds the decoder to this surface using the codec id seen so far.
                decoder.initMediaSync(textureView,mediaSyncId);
                decoder.setPlayType(1);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TgLogger.debug(TAG,"onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                decoder.stop();
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        firstFrameShown = false;
        isPlaying = false;
        decoder = new DefaultVideoDecoder();
        decoder.setPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaPlayUpdated(long timestamp) {


            }

            @Override
            public void onMediaPlayChanged(boolean playing) {
                // The decoder may report from a worker thread, so the listener is called on the UI
                // thread; the context must be an Activity for this cast.
                if (!playing) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null){
                                listener.onPlayStopped(SplitScreenPlayer.this.position);
                            }
                        }
                    });
                }
            }

            @Override
            public void onMediaCloudPlayUpdated(long startTime){

            }

            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }
        });

    }

    private DeviceItem deviceItem;
    private DeviceSettingsInfo settingsInfo;

    @Override
    public void onClick(View v) {
        // Tapping the sleep lock hides it and restarts the stream, which also restarts the sleep
        // timer.
        if (v.getId()== R.id.tv_split_screen_player_sleep_lock){
            sleepLockText.setVisibility(GONE);
            startPlayback();
        }
    }

    public void setListener(PlayStopListener listener) {
        this.listener = listener;
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
    }

    @Override
    public void receiveAudioData(AVFrames avFrame) {

    }


    @Override
    public void receiveSubVideoData(AVFrames avFrames) {
        // Sub-stream frames are decoded only in mini mode, through the same path as the main
        // stream.
        if (shouldShowMini){
            receiveVideoData(avFrames);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Connected starts playback, which play() waits for after calling connect(). Disconnected
        // is the state that updateStatus shows as a connection error.
        if (state== Camera.CONNECTION_STATE_CONNECTED){
            startPlayback();
        }else if (state==Camera.CONNECTION_STATE_DISCONNECTED){
            // Clearing the flag lets a later play() connect again.
            isPlaying = false;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayStopped(position);
                }
            });
        }
    }

    @Override
    public void receiveVideoData(AVFrames avFrame) {
        // Frames with codec 0 are dropped before they can change mediaSyncId or reach the decoder.
        if(avFrame.getMediaCodec()==0){
            return;
        }
        mediaSyncId = avFrame.getMediaCodec();
        decoder.addVideo(avFrame);
        // Fires once per session, since firstFrameShown is reset only by stop(); without a
        // listener the flag stays false.
        if (!firstFrameShown && listener != null ){
            firstFrameShown = true;
            TgLogger.debug(TAG,"receiveVideoData "+camera.deviceName+" position "+position);
            //scheduling work onto the UI thread
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayStopped(position);
                }
            });
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // Both listeners are registered here, but play() registers only the audio/video one again
        // after stop().
        camera.registerICameraListener(this);
        camera.registerCameraAVListener(this);
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        if (deviceItem!=null){
            // Any is_online value other than 1 counts as offline. The snapshot loads at half size
            // into the background image.
            isOffline = deviceItem.is_online != 1;
            Glide.with(context)
                    .load(deviceItem.image_path)
                    .sizeMultiplier(0.5f)
                    .apply(new RequestOptions().skipMemoryCache(false).centerCrop())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            backgroundImage.setImageDrawable(resource);
                        }
                    });
        }
        Box<DeviceSettingsInfo> box= ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (box != null && deviceItem != null){
            // Takes the first settings row with this uuid; with no match, settingsInfo becomes
            // null and the default sleep time applies.
            settingsInfo  = box.query().equal(DeviceSettingsInfo_.uuid,deviceItem.uuid).build().findFirst();
        }
    }

    public void stop() {
        // The stream is stopped and the flags reset only while connected; if not connected,
        // isPlaying keeps its value.
        if (camera != null && camera.isConnected()) {
            firstFrameShown = false;
            isPlaying = false;
            camera.stopShow();
        }

        // Cancels a pending sleep stop so it cannot fire after the cell is stopped.
        handler.removeCallbacks(sleepRunnable);

        if (camera != null) {
            camera.unregisterICameraListener(this);
            camera.unregisterCameraAVListener(this);
        }
        TgLogger.debug(TAG,"stop");
    }

    /**
     * Offline takes precedence over a connection error, and otherwise the status layout is hidden.
     * It reads camera.connectionState, so setCamera() must come first unless the device is
     * offline.
     */
    public void updateStatus() {
        if (firstFrameShown){
            loadingView.setVisibility(GONE);
            textureView.setVisibility(VISIBLE);
        }else {
            textureView.setVisibility(GONE);
        }
        if (isOffline) {
            statusLayout.setVisibility(VISIBLE);
            statusText.setText(R.string.live_offline);
            statusIcon.setImageResource(R.mipmap.offline);
        }else if (camera.connectionState == Camera.CONNECTION_STATE_DISCONNECTED) {
            statusLayout.setVisibility(VISIBLE);
            statusIcon.setImageResource(R.mipmap.live_connection_error);
            TgLogger.logStackTrace(TAG);
            loadingView.setVisibility(GONE);
            statusText.setText(R.string.live_connection_error);
        }else {
            statusLayout.setVisibility(GONE);
        }
    }

    public void play() {

        // The offline and closed checks return before any connection attempt, so such cells never
        // register for frames here.
        if (isOffline) {
            statusLayout.setVisibility(VISIBLE);
            statusText.setText(R.string.live_offline);
            statusIcon.setImageResource(R.mipmap.offline);
            return;
        }

        // Any is_open value other than 1 shows the closed state.
        if (deviceItem!=null&&deviceItem.is_open!=1){
            statusLayout.setVisibility(VISIBLE);
            statusText.setText(R.string.camera_closed);
            statusIcon.setImageResource(R.mipmap.device_open);
            return;
        }

        statusLayout.setVisibility(GONE);

        TgLogger.debug(TAG,"play ");
        // stop() unregistered the audio/video listener; a player attached again takes it back.
        if (camera != null) {
            camera.registerCameraAVListener(this);
        }
        // isPlaying prevents a second start while one is active. A disconnected camera first shows
        // the loading animation, then receiveUpdateConnectStates(CONNECTION_STATE_CONNECTED) starts
        // playback.
        if (camera != null && !isPlaying) {
            TgLogger.debug(TAG,"play isPlay ");
            if (camera.isConnected()) {
                // startPlayback() sets this flag again; setting it first only repeats that.
                isPlaying = true;
                startPlayback();
            } else {
                showLoading();
                camera.connect();
            }
        }
    }

}
