/*
 * Abstract FrameLayout base for camera players that owns one video decoder and one audio decoder.
 * It forwards pause, resume, stop, speed, mute and record calls to them, sizes the player
 * container from the decoded size and the screen orientation, and loads a cached thumbnail or an
 * image URL as the background through Glide. Subclasses supply textureView, videoContainer,
 * playerContainer and foreSightView, and implement refreshVideoView, which the listener setters
 * call so the current views pick up new listeners. The video decoder can be replaced:
 * startVideoSync installs an MJPEG decoder and createMediaSyncOnce installs a codec-specific one,
 * each at most once per instance.
 */
package com.tg.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaldefen.view.PtzView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.transform.GrayscaleTransformation;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.AudioDecoder;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.OnMediaFormatChangedListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnMediaPlayerResetListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoDecoderFactory;

import zoom.ForeSightListener;
import zoom.ZoomListener;

/**
 * @Description: 图像播放容器父类
 */
public abstract class CameraPlayerView extends FrameLayout {
    /**
     * 默认播放器设施
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * 直播模式播放器设置
     */
    public static final int MODE_LIVE = 1;
    private static final String TAG = "CameraPlayerView";
    protected VideoDecoder videoDecoder;
    protected AudioDecoder audioDecoder;
    protected Context context;
    protected View playerContainer;
    protected RelativeLayout videoContainer;
    protected ZoomPanTextureView textureView;
    protected OnScreencapListener screencapListener;
    protected OnMediaFormatChangedListener formatChangedListener;
    protected OnMediaPlayListener mediaPlayListener;
    protected OnMediaPlayerResetListener resetListener;
    protected ZoomListener zoomViewListener;
    protected ForeSightView foreSightView;
    protected ForeSightListener foreSightListener;
    protected View.OnClickListener clickListener;
    /**
     * Set by createMediaSyncOnce after it builds the codec-specific decoder; nothing in this class
     * clears it, so later calls with another codec id do nothing.
     */
    private boolean mediaSyncCreated = false;
    protected int decodeCount = 0;

    protected DeviceItem device;
    /**
     * Copied from the device feature in setDeviceFeature; isFirstPlayer compares it with 0.
     */
    protected int currentPlayer;
    /**
     * Type codes as read by the helpers below: 1 is live, 2 is playback, 3 is cloud.
     */
    protected int mediaType;
    protected boolean recording;
    /**
     * frameCounter counts onFrameDecoded calls and alignReady turns true on the third call;
     * resetFrameState clears both, so bitmap capture waits for new frames again.
     */
    protected int frameCounter = 0;
    protected boolean alignReady;
    protected boolean foreSightEnabled;
    /**
     * Only startVideoSync sets this and nothing here clears it, so the MJPEG decoder is installed
     * at most once per view.
     */
    protected boolean started = false;
    protected DeviceFeature deviceFeature;
    /**
     * Kept so a decoder created later by startVideoSync starts at the same speed as the current
     * one.
     */
    protected int speed = 1;

    /**
     * Set by setCameraViewSize; while both are 0, calcPlayerHeight returns 0 because 0 is not at
     * most 0 minus 50dp.
     */
    protected int cameraWidth  = 0;
    protected int cameraHeight  = 0;
    protected int curPlayerHeight = 0;

    protected boolean updateViewSizeEnable ;
    protected boolean liveViewShow;
    protected boolean lockBell;

    protected StateListener stateListener;
    protected PtzView.PtzControlListener ptzTouchListener;

    /**
     * Each constructor calls initDecoders, so both decoders and the context field are non-null
     * from construction onward.
     */
    public CameraPlayerView(Context context) {
        super(context);
        initDecoders(context);
    }

    public CameraPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDecoders(context);
    }

    public CameraPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDecoders(context);
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Returns null until the decoder reports an aligned height and at least three frames have been
     * decoded.
     */
    public Bitmap getTextureViewBmp() {
        return captureTextureBitmap(videoDecoder, textureView);
    }

    /**
     * Like the other listener setters, this stores the value and then calls refreshVideoView so
     * the subclass can pass it to the views it currently holds.
     */
    public void setPtzControlTouchListener(PtzView.PtzControlListener ptzTouchListener) {
        this.ptzTouchListener = ptzTouchListener;
        refreshVideoView();
    }

    /**
     * notifyStateChanged in this class always passes false.
     */
    public interface StateListener {
        void onStateChanged(boolean beKicked);
    }

    /**
     * Used only when Glide clears the background load: car devices get the map placeholder, all
     * other devices the playback placeholder.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private Drawable getDefaultDrawable() {
        return DeviceHelper.isCarDevice(device)
                ? getResources().getDrawable(com.module.appcommon.R.mipmap.drive_map_default)
                : getResources().getDrawable(com.module.appcommon.R.mipmap.video_play_back_default_bg);
    }

    /**
     * The first argument passed to the listener is always 0.
     */
    private void dispatchForeSightMove(float dx, float dy) {
        if (foreSightListener != null) {
            foreSightListener.onForeSightMove(0, dx, dy);
        }
    }

    /**
     * Ignores the clicked view and reports the zoom state as off.
     */
    private void handleZoomClick(View view) {
        if (zoomViewListener != null) {
            zoomViewListener.onZoomStateChanged(false);
        }
    }

    /**
     * 设置播放区域的最大高度，宽度取屏幕宽度
     */
    public void setCameraViewSize(int cameraViewMaxHeight) {
        // The width comes from the screen width rather than from this view's measured width, while
        // the height is the maximum supplied by the caller.
        cameraWidth = ActivityUtils.getScreenWidth(context);
        cameraHeight = cameraViewMaxHeight;
        TgLogger.debug(TAG, "setLivePortraitLayout8 setCameraViewSize width = " + cameraWidth + ", height = " + cameraHeight
                +", w = " + ActivityUtils.getScreenWidth(context) + ", h = " + ActivityUtils.getScreenHeight(context));
    }

    /**
     * 设置设备
     */
    public void setDevice(DeviceItem device) {
        // Setting the device reloads the background image right away.
        this.device = device;
        refreshDeviceImage();
    }

    /**
     * 设置设备特征
     */
    public void setDeviceFeature(DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
        // deviceFeature must not be null because its currentPlayer field is read here.
        currentPlayer = deviceFeature.currentPlayer;
    }

    /**
     * 设置悬浮视图
     */
    public abstract void setFloatView(View liveFloatView);

    /**
     * 设置是否开启前景
     */
    public void setForeSightEnable(boolean enabled) {
        foreSightEnabled = enabled;
        // Only enabling has an effect here; passing false stores the flag but does not hide an
        // already visible fore-sight view.
        updateForeSight();
    }

    public void setForeSightListener(ForeSightListener foreSightListener) {
        this.foreSightListener = foreSightListener;
    }

    /**
     * 设置回调
     */
    public void setFormatChangedListener(OnMediaFormatChangedListener formatChangedListener) {
        this.formatChangedListener = formatChangedListener;
        refreshVideoView();
    }

    /**
     * 设置媒体类型
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        onMediaTypeChanged();
    }

    /**
     * 设置声音是否开启
     */
    public void setMuteOn(boolean isMuteOn) {
        if (audioDecoder != null) audioDecoder.setMuteOn(isMuteOn);
    }

    /**
     * 设置回声消除监听
     */
    public void setOnAudioAecmListener(AudioDecoder.OnAudioAecmListener aecmListener) {
        if (audioDecoder != null) audioDecoder.setOnAudioAecmListener(aecmListener);
    }

    public void setOnMediaPlayListener(OnMediaPlayListener mediaPlayListener) {
        this.mediaPlayListener = mediaPlayListener;
        refreshVideoView();
    }

    public void setOnScreencapListener(OnScreencapListener screencapListener) {
        this.screencapListener = screencapListener;
        refreshVideoView();
    }

    public void setOnZoomViewListener(ZoomListener zoomViewListener) {
        this.zoomViewListener = zoomViewListener;
        refreshVideoView();
    }

    public abstract void onPtzCommand(float zoom, boolean animate, int duration, int channel, String from);

    public void setResetListener(OnMediaPlayerResetListener resetListener) {
        this.resetListener = resetListener;
        refreshVideoView();
    }

    /**
     * The speed is stored for decoders created later and applied to both current decoders, so both
     * must be non-null.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        videoDecoder.setSpeed(speed);
        audioDecoder.setSpeed(speed);
    }

    public void refreshDeviceImage() {
        // The click listener is rebuilt even when the method returns early because the Activity is
        // finishing or destroyed.
        initClickListener();
        if (getContext() == null) return;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        if (null != device) {
            // Grayscale unless the device is online and is_open is 1; for example, an online
            // device with is_open 0 is shown in gray.
            boolean grayscale = !(DeviceHelper.isOnline(device) && device.is_open == 1);
            LocalThumbnailUtils helper = LocalThumbnailUtils.getInstance();
            LocalThumbnail thumbnail = helper.getThumbnail(device.uuid);
            // The cached thumbnail is used only if it was updated after device.start_time and its
            // bitmap still exists and is not recycled; otherwise the device's image_path is
            // loaded.
            if (thumbnail != null && thumbnail.updatedAt > device.start_time && thumbnail.bitmap != null && !thumbnail.bitmap.isRecycled()) {
                loadBackgroundImage(thumbnail.bitmap, null, grayscale);
            } else {
                loadBackgroundImage(null, device.image_path, grayscale);
            }
        }
    }

    /**
     * Captures at the decoder's aligned size rather than the view size, and returns null before
     * that size is known or before alignReady is set.
     */
    protected Bitmap captureTextureBitmap(VideoDecoder videoDecoder, TextureView textureView) {
        Bitmap bitmap = null;
        if (videoDecoder.getAlignHight() > 0 && alignReady) {
            bitmap = textureView.getBitmap(videoDecoder.getAlignWidth(), videoDecoder.getAlignHight());
        }

        return bitmap;
    }

    /**
     * 开始播放视频流
     */
    public void startVideoSync(boolean started) {
        // Acts only when started goes from false to true: the old decoders are cleared, the
        // texture view is re-attached hidden, and a new MJPEG video decoder replaces the current
        // one while the audio decoder is kept.
        if (!this.started && started) {
            this.started = started;
            resetTextureView();
            videoDecoder = new MjpegVideoDecoder();
            TgLogger.debug(TAG, "videoSyncThread mediaSync");
            videoDecoder.setSpeed(speed);
            refreshVideoView();
        }
    }

    public void startRecord() {
        videoDecoder.recordStart();
        // The recording flag mirrors the decoder's record state; stopRecord clears it.
        recording = true;
    }

    public void addAudioRecord(byte[] audioRecord) {
        if (audioDecoder != null) audioDecoder.addRecord(audioRecord);
    }

    public void initAudioTrack() {
        if (audioDecoder != null) audioDecoder.initAudioTrack();
    }

    /**
     * Height of a full-width frame at the video's aspect ratio, returned only if it leaves at
     * least 50dp free inside cameraHeight. Example: cameraWidth 1080 and video 1920x1080 give
     * 1080*1080/1920 = 607, which is returned when cameraHeight is at least 607 plus 50dp.
     * Otherwise, or when the size is unknown, the result is 0.
     */
    public int calcPlayerHeight() {
        int w = videoDecoder.getAlignWidth();
        int h = videoDecoder.getAlignHight();
        if(h > 0 && w > 0){
            int horizontalFullHeight = cameraWidth * h / w;
            TgLogger.debug(TAG, "setLivePortraitLayout19 width = " + cameraWidth + ", height = " + cameraHeight
                    + ", w = " + w + ", height = " + h +", h = " + horizontalFullHeight);
            if(horizontalFullHeight <= cameraHeight - DensityUtil.dpToPx(context, 50.0F)){
                return horizontalFullHeight;
            }
        }
        return 0;
    }

    public void stopRecord() {
        videoDecoder.recordEnd(context);
        recording = false;
    }

    public void resetTextureView() {
        // Decoders are cleared first; the same texture view is then removed and added back hidden
        // with its old layout params, which also makes it the last child of videoContainer.
        clearDecoders();
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        videoContainer.removeView(textureView);
        textureView.setVisibility(GONE);
        videoContainer.addView(textureView, layoutParams);
    }

    protected void onFrameDecoded() {
        // The check runs before the increment, so alignReady becomes true on the call where
        // frameCounter is 2, which is the third decoded frame.
        if (frameCounter > 1) {
            alignReady = true;
        }
        frameCounter++;
    }

    /**
     * Receives either the loaded image or the default placeholder when a load is cleared.
     */
    protected abstract void setBackgroundViewDrawable(Drawable drawable);

    /**
     * 加载背景图片
     */
    @SuppressLint("CheckResult")
    public void loadBackgroundImage(Bitmap bitmap, String url, boolean isGrayscale) {
        // Skips the load when the view's context is a finishing or destroyed Activity.
        if (context instanceof Activity && (((Activity) context).isFinishing()||((Activity) context).isDestroyed())) {
            return;
        }
        // URL loads are cached on disk in all forms and center-cropped; grayscale adds a bitmap
        // transformation to the same options.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();
        if (isGrayscale) options.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));

        // When the load is cleared the placeholder argument is ignored and the device default
        // drawable is shown instead; a failed load only calls super, so the current background
        // stays.
        SimpleTarget<Drawable> uriTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                placeholder = getDefaultDrawable();
                setBackgroundViewDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                setBackgroundViewDrawable(resource);
            }
        };

        if (context instanceof Activity && (((Activity) context).isFinishing()||((Activity) context).isDestroyed())) {
            return;
        }
        // When url is non-empty and no bitmap is given, the image is loaded from the url. When
        // a usable bitmap is given it is loaded directly with different cache options. Any other
        // combination loads nothing.
        if (!TextUtils.isEmpty(url) || null == bitmap || bitmap.isRecycled()) {
            if (!TextUtils.isEmpty(url) && null == bitmap) {
                // URL images are requested at half the target size.
                Glide.with(this)
                        .load(url)
                        .sizeMultiplier(0.5f)
                        .apply(options)
                        .into(uriTarget);
            }
        } else {
            // A bitmap supplied in memory is not written to the disk cache and bypasses the memory
            // cache, and it is also loaded at half size.
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(true);
            Glide.with(this)
                    .load(bitmap)
                    .sizeMultiplier(0.5f)
                    .apply(options)
                    .into(uriTarget);
        }
    }

    public void onPlayStop() {

    }

    public void pauseAudio() {
        if (audioDecoder != null) audioDecoder.pause();
    }

    /**
     * In portrait the height comes from getPortraitPlayerHeight and the width is unchanged. In
     * landscape the box is fitted to getAspectRatio. Example: 2400x1080 gives w = 1920, which
     * fits, so the width becomes 1920. 1920x1200 gives w = 2133, which is wider than 1920, so the
     * height becomes 1920 / 1.778 = 1080.
     */
    protected void updateVideoLayout(ZoomPanTextureView textureView, int width, int height) {

        TgLogger.debug(TAG, "setLivePortraitLayout " + width + " height: " + height+"，orientation = "+getResources().getConfiguration().orientation);
        TgLogger.debug(TAG, "setVideoSize width = " + cameraWidth + ", height = " + cameraHeight
                +", videoWidth = " + videoDecoder.getAlignWidth() + ", videoHeight = " + videoDecoder.getAlignHight()
                );
        TgLogger.debug(TAG, "setVideoSize getAspectRatio = " + getAspectRatio() );
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            height = getPortraitPlayerHeight(height);
        }else{
            int w = (int)(height * getAspectRatio());
            if (w > width){
                height = (int) (width * 1.0f / getAspectRatio());
            }else{
                width = w;
            }
        }

        TgLogger.debug(TAG, "setLivePortraitLayout2 " + width + " mainVideoHeight: " + height);
        updatePlayerViewSize(textureView, width, height);
    }

    public void resumeAudio() {
        if (audioDecoder != null) audioDecoder.resume();
    }

    protected void updateForeSight() {
        // Does nothing when the flag is off or when the subclass has no fore-sight view.
        if (!foreSightEnabled) {
            return;
        }
        if (null != foreSightView) {
            foreSightView.setVisibility(VISIBLE);
            // Pins the zoom range to 1.0 so the texture cannot be zoomed while the fore-sight
            // overlay handles drags.
            textureView.setZoomRange(1.0F, 1.0F);
            foreSightView.setListener((dx, dy) -> dispatchForeSightMove(dx, dy));
        }
    }

    protected void updatePlayerViewSize(ZoomPanTextureView textureView, int firstTextureViewWidth, int firstTextureViewHeight) {
        TgLogger.debug(TAG, "updatePlayerViewSize ZoomPanTextureView width:" + firstTextureViewWidth + " height:" + firstTextureViewHeight);
        // A zero width or height leaves the container's current size as it is.
        if (firstTextureViewWidth == 0 || firstTextureViewHeight == 0) {
            return;
        }

        try {
            ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
            layoutParams.width = firstTextureViewWidth;
            layoutParams.height = firstTextureViewHeight;
            playerContainer.setLayoutParams(layoutParams);
        } catch (Exception e) {
            TgLogger.debug(TAG, "updatePlayerViewSize ZoomPanTextureView getLocalizedMessage:" + e.getLocalizedMessage() + " getMessage:" + e.getMessage());
            TgLogger.debug(TAG, "updatePlayerViewSize ZoomPanTextureView myLooper:" + Looper.myLooper() + " mainLooper:" + Looper.getMainLooper() + ", isMain = " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    /**
     * Assumes both decoders are non-null, as they are after construction.
     */
    public void clearDecoders() {
        videoDecoder.clear();
        audioDecoder.clear();
    }

    protected void notifyStateChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged(false);
        }
    }

    public void stopPlayback() {
        videoDecoder.stop();
        audioDecoder.stop();
    }

    abstract public void onSubVideoFrame(@NonNull AVFrames avFrames);

    public abstract void onZoomPan(float scale, float baseScale, int zoomState, int channel);

    /**
     * Uses a double check on the shared class lock, so only one thread builds the decoder for this
     * instance. The default decoder is replaced by the factory's decoder for the codec id, and
     * refreshVideoView runs before start so the subclass can bind the new decoder first. The codec
     * id is logged in hex.
     */
    protected void createMediaSyncOnce(int nCodecId) {
        if (!mediaSyncCreated) {
            synchronized (CameraPlayerView.class) {
                if (!mediaSyncCreated) {
                    TgLogger.infoFormat(TAG, "[createMediaSyncOnce] nCodecId = %x", nCodecId);
                    videoDecoder = VideoDecoderFactory.create(nCodecId);
                    int w = videoDecoder.getAlignWidth();
                    int h = videoDecoder.getAlignHight();
                    TgLogger.infoFormat(TAG, "setLivePortraitLayout11 [createMediaSyncOnce] w = %x， h = %x", w, h);
                    TgLogger.infoWithProcess(TAG, "[createMediaSyncOnce] mediaSync = " + videoDecoder);
                    refreshVideoView();
                    videoDecoder.start();
                    mediaSyncCreated = true;
                }
            }
        }
    }

    protected void onMediaTypeChanged() {
        // Hides the fore-sight view when it is enabled and the type is not playback, so a subclass
        // enabling it must have set foreSightView; the new type is then passed to the current
        // decoder.
        if (!isPlaybackType() && foreSightEnabled) {
            foreSightView.setVisibility(GONE);
        }
        if (videoDecoder != null) {
            videoDecoder.setPlayType(getMediaType());
        }
    }

    /**
     * Audio is paused first, then video if a decoder exists.
     */
    public void pausePlayback() {
        pauseAudio();
        if (videoDecoder != null) videoDecoder.pause();
    }

    public void setDispSize(int dispWidth, int dispHeight) {
        // Display size is applied only when the current decoder is the MJPEG one and is ignored
        // for any other decoder.
        if (videoDecoder instanceof MjpegVideoDecoder) {
            ((MjpegVideoDecoder) videoDecoder).setDispWidth(dispWidth);
            ((MjpegVideoDecoder) videoDecoder).setDispHeight(dispHeight);
        }
    }

    protected void initDecoders(Context context) {
        // The stored context is used later for screen size, dp conversion, the Activity state
        // checks and recordEnd.
        this.context = context;
        videoDecoder = new DefaultVideoDecoder();
        audioDecoder = new AudioDecoder();
    }

    public void onPlayerReady() {

    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isVideoPaused() {
        return videoDecoder.isVideoPause();
    }

    /**
     * The base version ignores h and always returns the player_height dimension.
     */
    protected int getPortraitPlayerHeight(int h) {
        return (int)getResources().getDimension(R.dimen.player_height);
    }

    public abstract void onRelease();

    public abstract void onDeviceStateChanged();

    protected abstract void refreshVideoView();

    public void clearAudio() {
        audioDecoder.clear();
    }

    public void resumePlayback() {
        resumeAudio();
        if (videoDecoder != null) videoDecoder.resume();
    }

    public void onPlayStart() {

    }

    /**
     * Cloud, playback and live are told apart only by the mediaType code.
     */
    protected boolean isCloudType() {
        return mediaType == 3;
    }

    protected boolean isPlaybackType() {
        return mediaType == 2;
    }

    protected boolean isLiveType() {
        return mediaType == 1;
    }

    protected void resetFrameState() {
        frameCounter = 0;
        alignReady = false;
    }

    public void onShow() {

    }

    public void onHideView() {
    }

    protected int getMediaType() {
        return mediaType;
    }

    protected boolean isFirstPlayer() {
        return currentPlayer == 0;
    }

    protected void initClickListener() {
        clickListener = v -> handleZoomClick(v);
    }

    /**
     * Fixed 16:9, used for fitting in landscape; subclasses may override it.
     */
    protected float getAspectRatio() {
        return (16.0f / 9.0f);
    }

    public abstract void onVideoFrame(@NonNull AVFrames avFrames);

    public int getVideoBufferSize() {
        return videoDecoder.getVideoBufferSize();
    }

    public void setLiveViewShow(boolean liveViewShow) {
        this.liveViewShow = liveViewShow;
    }

    public void setPipBtnVisibility(int visibility) {
    }

    public void setDeviceLockBell(boolean lockBell) {
        this.lockBell = lockBell;
    }

    public VideoDecoder getMediaSync(){
        return videoDecoder;
    }

    public void addAudioFrames(@NonNull AVFrames avFrames){
            audioDecoder.addAudio(avFrames);
    }

    public void startVideo() {
        videoDecoder.start();
    }

    public void setCurPlayerHeight(int curPlayerHeight) {
        this.curPlayerHeight = curPlayerHeight;
    }

    public int getCurPlayerHeight() {
        return curPlayerHeight;
    }

    public abstract void setAnchorView(View anchorView);
    /**
     * textureView must already have been created by the subclass.
     */
    public void setSendPTZCmd(boolean canSendPTZCmd) {
        textureView.setSendPTZCmd(canSendPTZCmd);
    }

    public void setUpdateViewSizeEnable(boolean updateViewSizeEnable) {
        this.updateViewSizeEnable = updateViewSizeEnable;
    }

    /**
     * Passes the video timestamp to the audio decoder only; the video decoder is not touched.
     */
    public void setVideoSyncPts(long videoSyncPts) {
        audioDecoder.setVideoSyncPts(videoSyncPts);
    }
}
