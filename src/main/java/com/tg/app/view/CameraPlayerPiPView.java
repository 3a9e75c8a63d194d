/*
 * Adds a second video surface and decoder to the camera player so two streams can be shown
 * together. The main TextureView is driven by the inherited videoDecoder, and the smaller
 * ZoomPanTextureView is driven by mediaSyncMini. initDecoders inflates the subclass layout, binds
 * both surfaces, creates mediaSyncMini and then calls onRelease. onRelease installs the surface
 * listeners that start and stop each decoder as its surface appears and is destroyed. Many
 * overrides branch on isFirstPlayer(): that side receives the screenshot, record, PTZ, play and
 * frame callbacks, while the other decoder only reports progress through mediaPlayListener2. The
 * PiP button and overlap control are attached later through setFloatView and setAnchorView, and
 * the shown state of the mini window is saved per device uuid in preferences.
 */
package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;

public abstract class CameraPlayerPiPView extends CameraPlayerView {
    private static final String TAG = "CameraPlayerPiPView";
    //视频同步类型
    protected int mediaSyncFlag = 0;

    interface PipConstants {
        int STATE_ON = 1;
        int STATE_OFF = 0;

    }

    /**
     * Together with pipForced, gates the VISIBLE branch of setPipBtnVisibilityAnimation: live
     * types need pipPending and cloud types need pipForced. onPlayStop clears both flags, but only
     * while overlap is open.
     */
    protected boolean pipPending = false;
    protected boolean pipForced = false;
    /**
     * Evaluates to true, so the mini window starts shown until restorePipState reads the saved
     * value for the device.
     */
    protected boolean miniOpen = PipConstants.STATE_ON == 1;
    /**
     * Changed only through setOpenOverlap. When false, the PiP button is kept hidden in portrait
     * and setLiveViewShow hides it outright.
     */
    protected boolean overlapOpen = true;
    protected Button pipButton;
    protected View pipOverlapControl;
    //小窗口
    protected ZoomPanTextureView miniTextureView;
    /**
     * Decoder for miniTextureView. It is created in initDecoders and started, cleared, sped up and
     * retyped alongside the inherited decoders.
     */
    protected DefaultVideoDecoder mediaSyncMini;
    protected View floatView;
    protected OnCameraPlayerListener cameraPlayerListener;
    /**
     * 另一路解码器的播放监听，只把进度更新转交给 mediaPlayListener
     */
    protected OnMediaPlayListener mediaPlayListener2;

    public CameraPlayerPiPView(Context context) {
        super(context);
    }

    public CameraPlayerPiPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerPiPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCameraPlayerListener(OnCameraPlayerListener cameraPlayerListener) {
        this.cameraPlayerListener = cameraPlayerListener;
    }

    public void setOpenOverlap(boolean openOverlap) {
        overlapOpen = openOverlap;
    }

    protected abstract int getPiPType();

    protected abstract int resolveLayoutIndex(int index);


    /**
     * Slides the PiP button and overlap control in or out over 240 ms. A VISIBLE request is
     * dropped in portrait while overlap is closed, for live types until pipPending is set, and for
     * cloud types until pipForced is set. The button's selected state is refreshed from miniOpen
     * after the portrait check but before the live and cloud checks.
     */
    protected void setPipBtnVisibilityAnimation(int state) {
        if (isOverlapClosed() && !isLandscape() && state == View.VISIBLE) {
            return;
        }
        pipButton.setSelected(miniOpen);
        if (state == View.VISIBLE) {
            if (isLiveType() && !pipPending) {
                return;
            }
            if (isCloudType() && !pipForced) {
                return;
            }
            // setListener(null) drops the hide-on-end listener set by a previous slide-out, since
            // a view's animator keeps its listener across later animations.
            pipButton.animate().translationY(0).setDuration(240).setListener(null).start();
            pipOverlapControl.animate().translationX(0).setDuration(240).setListener(null).start();
            pipOverlapControl.setVisibility(VISIBLE);
            pipButton.setVisibility(VISIBLE);
        } else {
            //先移出可见区域，动画结束后再隐藏
            int translationY = DensityUtil.dpToPx(context, 30);
            // Moves the button fully above its own top edge before it is set GONE. For example, a
            // 40 px button with 30 dp at density 2 (60 px) gives y = -100.
            int y = -(pipButton.getHeight() + translationY);
            pipButton.animate().translationY(y).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pipButton.setVisibility(GONE);
                }
            }).start();
            int translation = DensityUtil.dpToPx(context, 15);
            // Moves the control fully past its left edge. For example, a 50 px wide control with
            // 15 dp at density 2 (30 px) gives x = -80.
            int x = -(pipOverlapControl.getWidth() + translation);
            pipOverlapControl.animate().translationX(x).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pipOverlapControl.setVisibility(GONE);
                }
            }).start();
        }
    }

    protected abstract void bindChildViews(View view);

    boolean isOverlapVisible() {
        //两路重叠显示的前提是有视频播放
        return liveViewShow && overlapOpen;
    }

    /**
     * isMiniOnly and isClosedAndDisconnected split the overlap-closed state on whether live video
     * is showing.
     */
    boolean isMiniOnly() {
        return liveViewShow && isOverlapClosed();
    }

    boolean isOverlapClosed() {
        //关闭两路重叠
        return !overlapOpen;
    }

    boolean isClosedAndDisconnected() {
        return isOverlapClosed() && !liveViewShow;
    }

    protected boolean getPipShowStatus() {
        return miniOpen;
    }


    /**
     * 设置PiP按钮是否显示
     */
    @Override
    public void setPipBtnVisibility(int visibility) {
        setPipBtnVisibilityAnimation(visibility);
    }

    /**
     * PTZ sending goes to the surface that isFirstPlayer() selects: the inherited view for the
     * first player, otherwise the mini view.
     */
    @Override
    public void setSendPTZCmd(boolean sendPTZCmd) {
        if (isFirstPlayer()) {
            super.setSendPTZCmd(sendPTZCmd);
        } else {
            miniTextureView.setSendPTZCmd(sendPTZCmd);
        }
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        mediaSyncMini.setSpeed(speed);
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        // liveViewShow && !isOverlapVisible() reduces to isMiniOnly(), so in portrait with overlap
        // closed the button is left alone. Any other case requests a slide-in, which is still
        // subject to the gates in setPipBtnVisibilityAnimation.
        if (liveViewShow && !isOverlapVisible() && !isLandscape()) {
            return;
        }
        setPipBtnVisibilityAnimation(View.VISIBLE);
    }

    @Override
    public void onPlayStop() {
        // When overlap is closed, both gate flags are kept as they are.
        if (!isOverlapClosed()) {
            pipForced = false;
            pipPending = false;
        }
    }

    /**
     * Uses the aligned width and height of the decoder feeding the primary surface when both are
     * positive; otherwise it keeps the inherited ratio. For example, 1920 by 1080 gives about
     * 1.78.
     */
    @Override
    protected float getAspectRatio() {
        float ratio = super.getAspectRatio();
        if (isFirstPlayer()) {
            if (videoDecoder.getAlignWidth() > 0 && videoDecoder.getAlignHight() > 0) {
                ratio = videoDecoder.getAlignWidth() * 1.0f / videoDecoder.getAlignHight();
            }
        } else {
            if (mediaSyncMini.getAlignWidth() > 0 && mediaSyncMini.getAlignHight() > 0) {
                ratio = mediaSyncMini.getAlignWidth() * 1.0f / mediaSyncMini.getAlignHight();
            }
        }
        return ratio;
    }

    @Override
    public void setLiveViewShow(boolean liveViewShow) {
        super.setLiveViewShow(liveViewShow);
        // A closed overlap always hides the button. Otherwise, playback types or a set gate flag
        // request it shown, and in any other case the button is left unchanged.
        if (isOverlapClosed()) {
            setPipBtnVisibility(View.GONE);
        } else if (this.isPlaybackType() || pipPending || pipForced) {
            setPipBtnVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-routes listeners by primary side. The primary decoder gets the screencap listener and the
     * main play listener, and its surface gets the PTZ touch listener. The other decoder gets
     * mediaPlayListener2, and its surface loses PTZ touch. Both decoders share resetListener.
     */
    @Override
    protected void refreshVideoView() {
        mediaSyncMini.setResetListener(resetListener);
        videoDecoder.setResetListener(resetListener);
        if (isFirstPlayer()) {
            videoDecoder.setOnScreencapListener(screencapListener);
            videoDecoder.setPlayListener(mediaPlayListener);
            textureView.setOnPtzControlTouchListener(ptzTouchListener);
            miniTextureView.setOnPtzControlTouchListener(null);
            mediaSyncMini.setPlayListener(mediaPlayListener2);
            mediaSyncMini.setResetListener(resetListener);
        } else {
            mediaSyncMini.setOnScreencapListener(screencapListener);
            mediaSyncMini.setPlayListener(mediaPlayListener);
            miniTextureView.setOnPtzControlTouchListener(ptzTouchListener);
            textureView.setOnPtzControlTouchListener(null);
            videoDecoder.setPlayListener(mediaPlayListener2);
        }
    }

    //启动解码控件
    @Override
    public void startVideo() {
        super.startVideo();
        mediaSyncMini.start();
    }

    //释放解码控件
    @Override
    public void clearDecoders() {
        super.clearDecoders();
        mediaSyncMini.clear();
    }

    @Override
    protected void onMediaTypeChanged() {
        super.onMediaTypeChanged();
        if (null != mediaSyncMini) {
            mediaSyncMini.setPlayType(getMediaType());
        }
    }

    /**
     * Order matters here: the layout is inflated and both texture views are found before onRelease
     * attaches surface listeners to them.
     */
    @Override
    protected void initDecoders(Context context) {
        super.initDecoders(context);
        // Inflating with this as the root attaches the subclass layout directly to this view.
        View layoutView = LayoutInflater.from(context).inflate(getLayoutID(), this);
        bindChildViews(layoutView);
        textureView = layoutView.findViewById(R.id.camera_player_pip_view);
        miniTextureView = layoutView.findViewById(R.id.camera_player_pip_view_mini);
        mediaSyncMini = new DefaultVideoDecoder();
        onRelease();
    }

    @Override
    public void onHideView() {
        super.onHideView();
        setPipBtnVisibilityAnimation(View.GONE);
    }

    @Override
    public void setAnchorView(View controlView) {
        FrameLayout layout = controlView.findViewById(R.id.camera_player_control_layout);
        // Inflates the overlap control layout into the control layout of the given view.
        // pipOverlapControl keeps only the switch button from it.
        pipOverlapControl = LayoutInflater.from(context).inflate(R.layout.layout_camera_player_pip_overlap_control, layout).findViewById(R.id.btn_player_view_pip_switch);
    }

    /**
     * pipButton stays null until this runs, so button animations and toggles depend on it. The
     * animations also need setAnchorView to have set pipOverlapControl.
     */
    @Override
    public void setFloatView(View floatView) {
        this.floatView = floatView;
        pipButton = floatView.findViewById(R.id.rb_video_mini);
        restorePipState();
    }

    /**
     * Reads the per-device flag, defaulting to true. With no device, miniOpen keeps its current
     * value and only the click listener is installed.
     */
    private void restorePipState() {
        setClickListeners();
        if (device != null) {
            miniOpen = PreferenceUtils.getBoolean(context, "pre_player_video_mini_open" + device.uuid, true);
            pipButton.setSelected(miniOpen);
        }
    }

    private void setClickListeners() {
        pipButton.setOnClickListener(this::togglePip);
    }

    private void togglePip(View v) {
        // When global object 7 is Boolean true, the tap is ignored. Any other value, including
        // null or a non-Boolean, lets the toggle proceed.
        final Object inputLock = AppContextHolder.getInstance().getGlobalObject(7);
        if (inputLock instanceof Boolean) {
            if ((Boolean) inputLock) {
                //输入设置锁定，无法操作画中按钮
                return;
            }
        }
        miniOpen = !miniOpen;
        pipButton.setSelected(miniOpen);
        // Opening shows both surfaces. Closing hides only the non-primary surface and raises it in
        // z-order.
        if (miniOpen) {
            textureView.setVisibility(View.VISIBLE);
            miniTextureView.setVisibility(View.VISIBLE);

        } else {
            if (isFirstPlayer()) {
                miniTextureView.setVisibility(View.GONE);
                miniTextureView.bringToFront();
            } else {
                textureView.setVisibility(View.GONE);
                textureView.bringToFront();
            }
        }
        // For the vertical subclass, both zoom views are brought forward again after the reorder
        // above.
        if (this instanceof CameraPlayerPiPVerticalView) {
            ((CameraPlayerPiPVerticalView) this).bringZoomViewToFront(0);
            ((CameraPlayerPiPVerticalView) this).bringZoomViewToFront(1);
        }

        if (this.device != null) {
            // Written asynchronously under the same key that restorePipState reads.
            com.brirolin.base.toolkit.PreferenceUtils.putBooleanAsync(context, "pre_player_video_mini_open" + this.device.uuid, miniOpen);
        }
    }

    protected abstract int getLayoutID();

    //总体截图
    @Override
    public Bitmap getTextureViewBmp() {
        Bitmap bitmap;
        // When the mini side is primary, the frame is captured from mediaSyncMini and
        // miniTextureView instead of the inherited pair.
        if (isFirstPlayer()) {
            bitmap = super.getTextureViewBmp();
        } else {
            bitmap = captureTextureBitmap(mediaSyncMini, miniTextureView);
        }
        return bitmap;
    }

    //总体录像
    @Override
    public void startRecord() {
        // For the mini side, the recording flag is set here because the inherited method is
        // bypassed.
        if (isFirstPlayer()) {
            super.startRecord();
        } else {
            mediaSyncMini.recordStart();
            recording = true;
        }
    }

    @Override
    public void stopRecord() {
        if (isFirstPlayer()) {
            super.stopRecord();
        } else {
            mediaSyncMini.recordEnd(context);
            recording = false;
        }
    }

    /**
     * Installs the surface listeners for both views and builds mediaPlayListener2; it frees
     * nothing. initDecoders calls it once both views exist.
     */
    @Override
    public void onRelease() {
        /*
            video
         */
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A zero-sized surface is skipped, so this callback does not bind the decoder in
                // that case.
                if (width == 0 || height == 0) {
                    return;
                }
                // The main surface is bound with decodeCount, and the mini surface with
                // mediaSyncFlag.
                videoDecoder.initMediaSync(textureView, decodeCount);
                videoDecoder.setPlayType(getMediaType());
                // Only the primary surface gets a full layout update and frame-state reset; the
                // other surface only records its size.
                if (isFirstPlayer()) {
                    updateVideoLayout(textureView, width, height);
                    resetFrameState();
                } else {
                    textureView.setVideoSize(width, height);
                }
                audioDecoder.start();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                alignReady = false;
                videoDecoder.stop();
                audioDecoder.stop();
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                TgLogger.debug(TAG, "onSurfaceTextureSizeChanged textureView width:" + width + " height:" + height);
                if (width == 0 || height == 0) {
                    return;
                }
                if (isFirstPlayer()) {
                    updateVideoLayout(textureView, width, height);
                } else {
                    if (!liveViewShow) {
                        textureView.setVideoSize(width, height);
                    }
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // Frames drawn on the non-primary surface are not passed to onFrameDecoded.
                if (isFirstPlayer()) {
                    onFrameDecoded();
                }
            }
        });
        /*
            videoMini
         */
        miniTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Unlike the main surface, there is no zero-size check here, so the mini decoder
                // is bound at any reported size.
                mediaSyncMini.initMediaSync(miniTextureView, mediaSyncFlag);
                mediaSyncMini.setPlayType(getMediaType());
                if (isFirstPlayer()) {
                    miniTextureView.setVideoSize(width, height);
                } else {
                    updateVideoLayout(miniTextureView, width, height);
                    resetFrameState();
                }
                audioDecoder.start();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                alignReady = false;
                mediaSyncMini.stop();
                audioDecoder.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TgLogger.debug(TAG, "onSurfaceTextureSizeChanged textureViewMini width:" + width + " height:" + height);
                // The mini view only records its new size when it is secondary and no live view
                // shows. In every other case it gets a full layout update.
                if (isFirstPlayer() && !liveViewShow) {
                    miniTextureView.setVideoSize(width, height);
                } else {
                    updateVideoLayout(miniTextureView, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                if (!isFirstPlayer()) {
                    onFrameDecoded();
                }
            }
        });
        mediaPlayListener2 = new OnMediaPlayListener() {
            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }

            @Override
            public void onMediaPlayUpdated(long timestamp) {
                if (mediaPlayListener != null) {
                    // Forwards 0 instead of the timestamp, so the main listener gets an update
                    // tick without the secondary stream's position.
                    mediaPlayListener.onMediaPlayUpdated(0);
                }
            }

            @Override
            public void onMediaPlayChanged(boolean isPlaying) {

            }


            @Override
            public void onMediaCloudPlayUpdated(long timestamp) {

            }
        };
    }

    public DefaultVideoDecoder getMediaSyncMini() {
        return mediaSyncMini;
    }

    public interface OnCameraPlayerListener {
        void onCameraPlayerEvent(int event);
    }

}
