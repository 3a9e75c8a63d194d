/*
 * A single-camera player view that feeds video frames to the decoder, sizes its texture view and
 * coordinates zoom commands. Codec-0 frames are decoded only in a narrow case: flag 1 and
 * timestamp 0 while a zoom is pending. Other frames are decoded, and the view is made visible when
 * the first one arrives. Height comes from a stored per-device value, the decoder's aligned width
 * and height, or the default player_height dimension. A pan sets a pending base zoom, the
 * decoder's media-scale callback applies it one second later, and PTZ zoom values that arrive in
 * the meantime are stored for that step. initDecoders must inflate the layout before onRelease
 * attaches listeners, and onRelease must run before refreshVideoView passes mediaScaleListener on.
 */
package com.tg.app.view;

import com.brirolin.base.toolkit.ActivityUtils;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.ScreenUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.helper.PlayerHeightHelper;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnMediaScaleChangedListener;

import zoom.ZoomListener;

/**
 * 单个摄像头播放的View
 */
public class CameraPlayerSingleView extends CameraPlayerView {

    private static final String TAG = "CameraPlayerSingleView";

    public static final String CUR_DEVICE_UUID ="cur_device_uuid";

    /**
     * Set by onZoomPan and cleared only by applyAnalogZoom; while true, PTZ zooms are stored
     * instead of applied, and codec-0 keyframes with timestamp 0 are forwarded to the decoder.
     */
    private boolean analogZoomPending;

    /**
     * Base zoom taken from onZoomPan's baseScale; applyAnalogZoom jumps to it before animating
     * onward.
     */
    private float analogZoomValue;

    /**
     * Last stored PTZ zoom target, where 0 means none; it is consumed either by applyAnalogZoom or
     * by the next onSurfaceTextureUpdated once no pan is pending.
     */
    private float analogZoomScale;

    /**
     * Created in onRelease and handed to the decoder in refreshVideoView, so it stays null until
     * onRelease has run.
     */
    private OnMediaScaleChangedListener mediaScaleListener;

    public CameraPlayerSingleView(Context context) {
        super(context);
    }

    public CameraPlayerSingleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerSingleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs at most once per pending pan: it jumps to the base zoom over 1000 ms, animates from
     * base to the stored PTZ scale over 1500 ms, then clears both values.
     */
    private void applyAnalogZoom() {
        if (this.analogZoomPending) {
            TgLogger.debug(TAG, "analogZoom OnMedia2 "+ this.analogZoomValue+ " analogZoomScale: " + analogZoomScale);
            this.textureView.zoomTo(this.analogZoomValue, 1000 ,false);
            this.textureView.animateZoom(this.analogZoomValue, this.analogZoomScale, 1500, true);
            this.analogZoomScale = 0f;
            this.analogZoomPending = false;
        }
    }

    private void scheduleAnalogZoom() {
        TgLogger.debug(TAG, "analogZoom OnMedia");
        // The pending flag is checked only when the delayed task runs, so a second callback within
        // the second does nothing once the first has applied.
        ThreadUtils.runOnUiThreadDelayed(this::applyAnalogZoom, 1000L);
    }

    private void showTextureView() {
        this.textureView.setVisibility(View.VISIBLE);
        notifyStateChanged();
    }

    /**
     * Resizes only when a stored height exists for the globally recorded device and differs from
     * the default dimension; e.g. a stored 600 against a default 540 resizes to screen width by
     * 600, falling back to screen width when cameraWidth is still 0.
     */
    private void refreshResolution() {
        String uuid = (String) AppContextHolder.getInstance().getGlobalObject(CUR_DEVICE_UUID);
        TgLogger.debug(TAG, "分辨率3：uuid = " + uuid);
        if (!StringUtils.isEmpty(uuid)) {
            int h = PlayerHeightHelper.getPlayerSingleHeight(context, uuid);
            int height = (int) getResources().getDimension(R.dimen.player_height);

            TgLogger.debug(TAG, "分辨率：h = " + h + ", height = " + height);
            if (h > 0 && h != height) {
                if (cameraWidth == 0) {
                    cameraWidth = ActivityUtils.getScreenWidth(context);
                }
                updatePlayerViewSize(textureView, cameraWidth, h);
            }
        }
    }

    @Override
    public void onSubVideoFrame(@NonNull AVFrames avFrames) {

    }

    @Override
    public void onVideoFrame(@NonNull AVFrames avFrames) {
        final int mediaCodec = avFrames.getMediaCodec();
        createMediaSyncOnce(mediaCodec);
        // Codec 0 is never shown here: the frame is dropped unless it has flag 1, timestamp 0 and
        // a pan zoom is pending.
        if (mediaCodec == 0) {
            if (avFrames.getFlags() == 1 && avFrames.getTimestamp() == 0) {
                if (this.analogZoomPending) {
                    this.videoDecoder.addVideo(avFrames);
                }
            }
        } else {
            // decodeCount holds the last non-zero codec value; a switch between two non-zero
            // codecs resets the texture view on the UI thread before the new frame is queued.
            if (decodeCount > 0 && decodeCount != mediaCodec) {
                ThreadUtils.runOnUiThread(this::resetTextureView);
            }
            decodeCount = mediaCodec;
            this.videoDecoder.addVideo(avFrames);
            // Showing the view is posted to the UI thread because this callback may come from
            // another thread; notifyStateChanged follows in showTextureView.
            if (textureView.getVisibility() != View.VISIBLE) {
                TgLogger.debug(TAG, "textureView.getVisibility() " + this.textureView.getVisibility());
                ThreadUtils.runOnUiThread(this::showTextureView);
            }
        }
    }

    /**
     * 横屏时按视频对齐后的宽高比计算
     */
    @Override
    protected float getAspectRatio() {
        // In landscape the ratio comes from the decoder's aligned size, e.g. 1920×1088 gives about
        // 1.76; a zero in either dimension falls back to the superclass to avoid dividing by zero.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && this.videoDecoder != null) {
            if (this.videoDecoder.getAlignWidth() == 0 || this.videoDecoder.getAlignHight() == 0) {
                return super.getAspectRatio();
            }
            return (float) this.videoDecoder.getAlignWidth() / this.videoDecoder.getAlignHight();
        } else {
            return super.getAspectRatio();
        }
    }

    /**
     * 屏幕旋转时调用
     *
     * @param newConfig 新的配置文件
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TgLogger.debug(TAG, "analogZoom newConfig.orientation " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            playerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            // The current device's uuid overrides the global one; with no uuid, or a stored height
            // of 0, the default player_height dimension is used.
            String uuid = (String) AppContextHolder.getInstance().getGlobalObject(CUR_DEVICE_UUID);
            if (this.device != null) {
                uuid = this.device.uuid;
            }
            if (StringUtils.isEmpty(uuid)) {
                playerParams.height = (int) getResources().getDimension(R.dimen.player_height);
            } else {
                int h = PlayerHeightHelper.getPlayerSingleHeight(context, uuid);
                playerParams.height = (h == 0) ? ((int) getResources().getDimension(R.dimen.player_height)) : h;
            }


            this.textureView.setLayoutParams(playerParams);
            if (this.foreSightEnabled) {
                this.foreSightView.setVisibility(View.VISIBLE);
            }
        } else {
            // Landscape fills the parent and always hides the fore-sight overlay, which portrait
            // restores only when foreSightEnabled.
            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.textureView.setLayoutParams(playerParams);
            this.foreSightView.setVisibility(View.GONE);

        }
    }

    @Override
    public void setDevice(DeviceItem device) {
        super.setDevice(device);
        TgLogger.infoWithProcess(TAG, "setDevice");
    }

    @Override
    protected int getPortraitPlayerHeight(int height) {
        int h = super.getPortraitPlayerHeight(height);
        TgLogger.debug(TAG, "setLivePortraitLayout9 h = " + h + "height = " + height);
        // With aligned dimensions the height follows the video ratio, e.g. width 1080 at 1920×1088
        // gives 612; it is accepted only if it fits within cameraHeight minus 50 dp, otherwise the
        // superclass height is kept.
        if (this.videoDecoder.getAlignWidth() != 0 && this.videoDecoder.getAlignHight() != 0) {
            if (this.cameraWidth == 0) {
                this.cameraWidth = ActivityUtils.getScreenWidth(this.context);
            }
            int h2 = (this.cameraWidth * this.videoDecoder.getAlignHight()) / this.videoDecoder.getAlignWidth();
            TgLogger.debug(TAG, "setLivePortraitLayout9 h2 = " + h2 + "height = " + (this.cameraHeight - DensityUtil.dpToPx(this.context, 50.0f)));

            if (h2 <= this.cameraHeight - DensityUtil.dpToPx(this.context, 50.0f)) {
                return h2;
            }
            TgLogger.debug(TAG, "setLivePortraitLayout9 height = " + height);
            return h;
        }
        TgLogger.debug(TAG, "getAlignWidth == 0000");

        // Without aligned dimensions, a positive stored per-device height wins over the superclass
        // value.
        String uuid;
        if (this.device != null) {
            uuid = this.device.uuid;
        } else {
            uuid = (String) AppContextHolder.getInstance().getGlobalObject(CUR_DEVICE_UUID);
        }
        if (!StringUtils.isEmpty(uuid)) {
            int hTemp = PlayerHeightHelper.getPlayerSingleHeight(this.context, uuid);
            if (hTemp > 0) {
                return hTemp;
            }
        }
        return h;
    }

    @Override
    protected void initClickListener() {
        super.initClickListener();
        // The background container shares the same click listener, so taps around the video behave
        // like taps on it.
        this.playerContainer.setOnClickListener(clickListener);
    }

    @Override
    public void setAnchorView(View anchorView) {

    }

    @Override
    public void setFloatView(View view) {

    }

    @Override
    protected void refreshVideoView() {
        // Uses whatever listeners are set at call time; mediaScaleListener is null here unless
        // onRelease ran first.
        this.videoDecoder.setOnScreencapListener(this.screencapListener);
        this.videoDecoder.setPlayListener(this.mediaPlayListener);
        this.videoDecoder.setFormatChangedListener(this.formatChangedListener);
        this.textureView.setOnZoomViewListener(this.zoomViewListener);
        this.textureView.setOnPtzControlTouchListener(this.ptzTouchListener);
        this.videoDecoder.setOnMediaScaleChangedListener(this.mediaScaleListener);
        this.videoDecoder.setResetListener(this.resetListener);
    }

    @Override
    protected void initDecoders(Context context) {
        super.initDecoders(context);
        // The layout is inflated into this view, then refreshResolution and onRelease work on the
        // views just found, so this order must hold.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_camera_player_single, this);
        this.textureView = root.findViewById(R.id.camera_player_view);
        this.playerContainer = root.findViewById(R.id.camera_player_view_bg);
        this.videoContainer = root.findViewById(R.id.player_single_base_layout);
        this.foreSightView = root.findViewById(R.id.camera_player_fore_sight_view);
        refreshResolution();
        onRelease();
    }

    @Override
    protected void setBackgroundViewDrawable(Drawable drawable) {
        this.playerContainer.setBackground(drawable);
    }

    @Override
    public int calcPlayerHeight() {
        // A stored per-device height overrides the computed one; if none is stored and the
        // computed height is positive, it is saved so later calls reuse it.
        int height = super.calcPlayerHeight();
        if (device != null) {
            int h = PlayerHeightHelper.getPlayerSingleHeight(context, device.uuid);
            TgLogger.debug(TAG, "分辨率1：h = " + height + ", height = " + h+": uuid = " + device.uuid);
            if (h == 0) {
                if (height > 0) {
                    PlayerHeightHelper.setPlayerSingleHeight(context, device.uuid, height);
                }
            } else {
                height = h;
            }
        }
        // A height of 0 or less leaves the view size untouched and is returned as is.
        if (height > 0) {
            updatePlayerViewSize(textureView, cameraWidth, height);
        }
        return height;
    }

    @Override
    protected void updatePlayerViewSize(ZoomPanTextureView playerView, int screenWidth, int realHeight) {
        TgLogger.debug("CameraPlayerView", "CameraPlayerSingleView width: " + screenWidth + " height: " + realHeight);
        // The height is recorded before the superclass runs, and the explicit layout params below
        // override whatever width and height it set.
        setCurPlayerHeight(realHeight);
        super.updatePlayerViewSize(playerView, screenWidth, realHeight);

        ViewGroup.LayoutParams playerLayoutParams = playerView.getLayoutParams();
        playerLayoutParams.width = screenWidth;
        playerLayoutParams.height = realHeight;
        playerView.setLayoutParams(playerLayoutParams);
        playerView.setVideoSize(screenWidth, realHeight);
        TgLogger.debug("CameraPlayerView", "updatePlayerViewSize width: " + screenWidth + " height: " + realHeight);

    }

    @Override
    public void onRelease() {
        // Replaces any earlier surface listener, so decoder startup and shutdown follow the
        // texture's lifecycle.
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // decodeCount passes the last non-zero codec seen, and 0 if none has arrived yet.
                videoDecoder.initMediaSync(textureView, decodeCount);
                videoDecoder.setPlayType(getMediaType());
                updateVideoLayout(textureView, width, height);
                audioDecoder.start();
                resetFrameState();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                videoDecoder.stop();
                audioDecoder.stop();
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TgLogger.debug(TAG, "onSurfaceTextureSizeChanged isUpdateViewSizeEnable:" + updateViewSizeEnable + ", width = " + width + ", height = " + height);
                // While updateViewSizeEnable is false, surface size changes do not relayout the
                // video.
                if (!updateViewSizeEnable) {
                    return;
                }
                updateVideoLayout(textureView, width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                onFrameDecoded();
                // A stored PTZ zoom is applied instantly on the next frame only when no pan is
                // pending; the pending case is left to applyAnalogZoom so the base zoom comes
                // first.
                if (analogZoomScale > 0 && !analogZoomPending) {
                    TgLogger.debug(TAG, "analogZoom onSurfaceTextureUpdated");
                    textureView.zoomTo(analogZoomScale, 0, false);
                    analogZoomScale = 0;
                }
            }
        });
        // With fore-sight enabled the zoom range is left as set elsewhere; otherwise it is limited
        // to 1×–4×.
        if (!foreSightEnabled) {
            this.textureView.setZoomRange(1.0f, 4.0f);
        }
        // This wrapper reads zoomViewListener at callback time and ignores null; whichever of this
        // and refreshVideoView runs later decides the texture view's zoom listener.
        textureView.setOnZoomViewListener(new ZoomListener() {
            @Override
            public void onZoomChanged(float zoom) {
                if (zoomViewListener != null) {
                    zoomViewListener.onZoomChanged(zoom);
                }
            }

            @Override
            public void onZoomStateChanged(boolean moving) {
                if (zoomViewListener != null) {
                    zoomViewListener.onZoomStateChanged(moving);
                }
            }
        });
        this.mediaScaleListener = () -> scheduleAnalogZoom();
    }

    @Override
    public void onDeviceStateChanged() {

    }

    @Override
    public void onZoomPan(float scale, float baseScale, int zoomState, int channel) {
        // The base zoom waits for the decoder's media-scale callback; only the target scale is
        // animated now, over 2000 ms, and only once alignment is ready.
        this.analogZoomPending = true;
        this.analogZoomValue = baseScale;
        if (this.alignReady) {
            this.textureView.zoomTo(scale, 2000, true);
        }
    }

    @Override
    public void onPtzCommand(float cmdZoomValue, boolean smooth, int duration, int channel, String from) {
        // Applied directly only when alignment is ready and no pan is pending; otherwise the value
        // is kept in analogZoomScale, and a newer command overwrites an older one.
        if (this.alignReady && !this.analogZoomPending) {
            TgLogger.debug(TAG, "analogZoom ==> " + cmdZoomValue);
            this.textureView.zoomTo(cmdZoomValue, duration, smooth);
            return;
        }
        this.analogZoomScale = cmdZoomValue;
        TgLogger.debug(TAG, "analogZoom analogZoomScale " + cmdZoomValue);
    }
}
