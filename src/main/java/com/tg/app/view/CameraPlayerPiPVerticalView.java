/*
 * Lays out two camera video channels, the main texture view for player 0 and the mini texture view
 * for player 1. It routes their decoded frames, zoom gestures, PTZ zoom commands and per-channel
 * zoom widgets. In portrait with the overlap closed, setLivePortraitLayout stacks the two
 * containers vertically and pads the selected one as a highlight. Otherwise setMiniLayout shows
 * the selected player full size and shrinks the other into a draggable bottom-right small window.
 * switchPlayer, togglePlayer and the zoom-state callbacks change currentPlayer, then redo the
 * layout, notify listeners and refresh the zoom widgets. The pipForced and pipPending flags,
 * restored in setDevice and set when a playback sub-stream frame arrives, decide whether SD card
 * or cloud playback counts as single-view playback.
 */
package com.tg.app.view;

import com.tg.appcommon.android.ToastUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.widget.ForeSightView;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;

import zoom.ZoomCallback;
import zoom.ZoomListener;

/**
 * Player index 0 is drawn by textureView inside mainContainer and index 1 by miniTextureView
 * inside miniContainer. Switching changes which view is full size, highlighted, zoomable or
 * draggable; the views themselves are not moved between containers.
 */
public class CameraPlayerPiPVerticalView extends CameraPlayerPiPView {

    /**
     * When true, the second channel has a fore-sight overlay. updateForeSight and
     * setLivePortraitLayout then lock the mini texture view's zoom at 1x.
     */
    protected boolean foreSightSubEnabled;

    private static final String TAG = "CameraPlayerPiPVerticalView";

    /**
     * Selection captured by setMediaType while the media is still of playback type.
     * refreshLiveLayout copies it back into currentPlayer when the live view is shown. -1 means
     * nothing has been saved yet; nothing here sets it back to -1 after a restore.
     */
    private int savedPlayerIndex = -1;
    /**
     * Registered by refreshLiveLayout. On a layout pass it rebuilds the stacked portrait layout,
     * because setLivePortraitLayout reads getHeight(), which is only meaningful after layout. The
     * listener removes itself at the end of a pass unless a live-to-playback change is pending, so
     * while pendingLive2Playback is true the layout is rebuilt on every pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            TgLogger.debug(TAG, "onGlobalLayout live2Playback");
            // The condition is checked again at layout time, since orientation or overlap state
            // may have changed after the listener was added.
            if (isOverlapClosed() && !isLandscape()) {
                setLivePortraitLayout();
            }

            if (!pendingLive2Playback){
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    /**
     * Set by setMediaType when the type changes while still of playback type. It is cleared by
     * onDeviceStateChanged, by setLiveViewShow with an unchanged value, and by setMediaType with
     * an unchanged type. While it is true, globalLayoutListener stays attached.
     */
    private boolean pendingLive2Playback = false;

    /**
     * Whether each channel currently has a zoom feature, set and cleared by updateZoomFeature.
     * setZoomView type 0, refreshZoomView and setSeekBarEnabled only touch a channel's ZoomView
     * when its flag is true.
     */
    private boolean showZoom1 = false;
    private boolean showZoom2 = false;

    /**
     * True in stacked portrait mode: overlap closed and not landscape. Both zoom-state listeners
     * and shouldDeferFrames branch on this.
     */
    boolean isLivePortraitActive() {
        return isOverlapClosed() && !isLandscape();
    }

    /**
     * Gives the selected container the selected-border drawable and selectedPadding, and clears
     * the other one. The selected container is brought to the front so its border is not covered.
     * Skipped in single-view SD card or cloud playback, where setMediaType hides the mini
     * container.
     */
    void highlightSelectedPlayer() {
        if (isSdcardPlayback() || isCloudPlayback()) return;

        if (isFirstPlayer()) {
            mainContainer.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
            mainContainer.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
            miniContainer.setBackgroundColor(Color.TRANSPARENT);
            mainContainer.bringToFront();
            miniContainer.setPadding(0, 0, 0, 0);
        } else {
            mainContainer.setBackgroundColor(Color.TRANSPARENT);
            miniContainer.setBackgroundResource(R.drawable.player_view_pip_vertical_selected);
            miniContainer.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
            miniContainer.bringToFront();
            mainContainer.setPadding(0, 0, 0, 0);
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.layout_camera_player_pip_vertical;
    }

    /**
     * The requested index is returned unchanged; this layout needs no remapping between player
     * index and layout slot.
     */
    @Override
    protected int resolveLayoutIndex(int index) {
        return index;
    }

    @Override
    protected int getPiPType() {
        return 1;
    }

    /**
     * 主播放器容器视图（全屏）
     */
    private RelativeLayout mainContainer;

    /**
     * 小窗口播放器容器视图
     */
    private RelativeLayout miniContainer;

    /**
     * 全屏模式（主屏）播放器video背景视图，当播放器未画面显示时同步显示snapshot
     */
    private ImageView mainBgImage;

    /**
     * 小窗口播放器video背景视图，当播放器未画面显示时同步显示snapshot
     */
    private ImageView miniBgImage;

    /**
     * Root constraint layout. clearLayoutMargins casts its params to FrameLayout params, so it
     * must sit in a FrameLayout parent.
     */
    private       ConstraintLayout cameraLayout;
    /**
     * 点位缩放控制
     */
    private       ZoomView         zoomView1;
    /**
     * 点位缩放控制
     */
    private       ZoomView         zoomView2;
    /**
     * 通道1 显示缩放倍数的控制
     */
    private       TextView         zoomText1;
    /**
     * 通道2 显示缩放倍数的控制
     */
    private       TextView         zoomText2;
    /**
     * 预览视图选中状态的边距
     */
    private       int              selectedPadding;

    /**
     * Overlay for the second channel, sized with the mini texture view; its drag moves are
     * reported as channel 1 by dispatchForeSightMove.
     */
    protected ForeSightView foreSightView2;

    private OnSwitchPlayerListener onSwitchPlayerListener;

    /**
     * Filled before super.initDecoders runs, so it already exists for anything that call reaches.
     * Landscape widths, mini margins and portrait widths are computed from these screen metrics
     * rather than from this view's size.
     */
    protected DisplayMetrics displayMetrics;

    public CameraPlayerPiPVerticalView(@NonNull Context context) {
        super(context);
    }

    public CameraPlayerPiPVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPlayerPiPVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every child is looked up by id. Later methods use these fields without null checks, except
     * the fore-sight views in a few places, so the inflated layout must contain each id.
     */
    @Override
    protected void bindChildViews(@NonNull View parentView) {
        mainContainer = parentView.findViewById(R.id.player_view_pip_vertical_main);
        miniContainer = parentView.findViewById(R.id.player_view_pip_vertical_mini);
        mainBgImage = parentView.findViewById(R.id.camera_player_pip_view_vertical_bg_main);
        miniBgImage = parentView.findViewById(R.id.camera_player_pip_view_vertical_bg_mini);
        cameraLayout = parentView.findViewById(R.id.camera_player_view_layout);

        zoomView1 = parentView.findViewById(R.id.camera_player1_zoomview);
        zoomView2 = parentView.findViewById(R.id.camera_player2_zoomview);
        zoomText1 = parentView.findViewById(R.id.tv_zoom1);
        zoomText2 = parentView.findViewById(R.id.tv_zoom2);
        foreSightView = parentView.findViewById(R.id.camera_player1_fore_sight_view);
        foreSightView2 = parentView.findViewById(R.id.camera_player2_fore_sight_view);
    }

    /**
     * selectedPadding is 2dp converted to pixels, for example 6 px at density 3. It is the border
     * width used by highlightSelectedPlayer.
     */
    @Override
    protected void initDecoders(Context context) {
        initDisplayMetrics();
        super.initDecoders(context);
        selectedPadding = DensityUtil.dpToPx(context, 2f);
    }

    private void initDisplayMetrics() {
        displayMetrics = getResources().getDisplayMetrics();
    }


    /**
     * Taps on either snapshot background go to the same base click listener as the rest of the
     * view.
     */
    @Override
    protected void initClickListener() {
        super.initClickListener();
        mainBgImage.setOnClickListener(clickListener);
        miniBgImage.setOnClickListener(clickListener);
    }

    /**
     * Returns early while SD card or cloud playback has its PiP flag set. Otherwise the PiP button
     * and both texture views are hidden. They stay hidden until frames arrive and onVideoFrame or
     * onSubVideoFrame make them visible again. If player 1 was selected with the overlap open,
     * selection goes back to player 0.
     */
    @Override
    public void onPlayerReady() {
        super.onPlayerReady();

        if (isSdcardPipShown()) return;
        if (isCloudPipShown()) return;

        setPipBtnVisibility(View.GONE);
        TgLogger.debug(TAG, "textureViewMini.setVisibility 00 >> " + currentPlayer);

        // 默认隐藏画中画
        miniTextureView.setVisibility(View.GONE);
        textureView.setVisibility(View.GONE);

        TgLogger.debug(TAG, "viewWidth " + getWidth() + " videoWidth: " + textureView.getWidth());
        if (!isFirstPlayer() && !isOverlapClosed()) {
            switchPlayer(0);
        }
    }

    /**
     * Resets both views to no drag and a fixed 1x zoom, then installs one zoom listener per view.
     * Zoom-value changes are passed on unchanged. Zoom-state changes decide the selection, as
     * described in each listener.
     */
    @Override
    public void onRelease() {
        super.onRelease();

        textureView.setDrag(false);
        miniTextureView.setDrag(false);
        textureView.setZoomRange(1f, 1f);
        miniTextureView.setZoomRange(1f, 1f);

        textureView.setOnZoomViewListener(new ZoomListener() {
                                              @Override
                                              public void onZoomChanged(float osdZoomValue) {
                                                  if (zoomViewListener != null) {
                                                      zoomViewListener.onZoomChanged(osdZoomValue);
                                                  }
                                              }

                                              // Gesture on the main view. In stacked portrait, if
                                              // player 1 was selected, selection moves to 0 and
                                              // the state is passed on; this is refused with a
                                              // toast while recording. In other modes the state is
                                              // passed on only when player 0 is already selected.
                                              // Otherwise it switches to player 0, unless
                                              // canSwitchPlayer blocks it, and passes nothing on.
                                              @Override
                                              public void onZoomStateChanged(boolean show) {
                                                  TgLogger.debug("ZoomView", "textureView showZoom1 = " + showZoom1 + ", showZoom2 = "  + showZoom2);
                                                  if (isLivePortraitActive()) {
                                                      if (!isFirstPlayer()) {
                                                        if (recording) {
                                                            ToastUtils.showToastFromRes(getContext(), R.string.camera_player_screencap);
                                                            return;
                                                        }
                                                        currentPlayer = 0;
                                                        applyPlayerSelection(true);
                                                        // Forces the outer listener to show zoom controls
                                                        // for the newly selected player, whatever state the
                                                        // gesture reported.
                                                        show = true;
                                                    }

                                                      if (zoomViewListener == null) return;
                                                      zoomViewListener.onZoomStateChanged(show);
                                                  } else {
                                                      if (isFirstPlayer()) {
                                                          if (zoomViewListener == null) return;
                                                          zoomViewListener.onZoomStateChanged(show);
                                                      } else {
                                                          if (canSwitchPlayer()) {
                                                              switchPlayer(0);
                                                          }
                                                      }
                                                  }
                                              }
                                          }
        );

        miniTextureView.setOnZoomViewListener(new ZoomListener() {
                                                  @Override
                                                  public void onZoomChanged(float osdZoomValue) {
                                                      if (zoomViewListener != null) {
                                                          zoomViewListener.onZoomChanged(osdZoomValue);
                                                      }
                                                  }

                                                  // Mirror of the main-view listener for player 1. The
                                                  // difference is that in stacked portrait a gesture
                                                  // during single-view SD card or cloud playback is
                                                  // ignored entirely.
                                                  @Override
                                                  public void onZoomStateChanged(boolean show) {
                                                      TgLogger.debug("ZoomView", "textureViewMini showZoom1 = " + showZoom1 + ", showZoom2 = "  + showZoom2);
                                                      if (isLivePortraitActive()) {
                                                          if (isPlaybackLayout()) return;
                                                          if (isFirstPlayer()) {
                                                              if (recording) {
                                                                  ToastUtils.showToastFromRes(getContext(), R.string.camera_player_screencap);
                                                                  return;
                                                              }
                                                              currentPlayer = 1;
                                                              applyPlayerSelection(true);
                                                              show = true;
                                                          }
                                                          if (zoomViewListener == null) return;
                                                          zoomViewListener.onZoomStateChanged(show);
                                                      } else {
                                                          if (!isFirstPlayer()) {
                                                              if (zoomViewListener == null) return;
                                                              zoomViewListener.onZoomStateChanged(show);
                                                          } else {
                                                              if (canSwitchPlayer()) {
                                                                  switchPlayer(1);
                                                              }
                                                          }
                                                      }
                                                  }
                                              }
        );

    }

    /**
     * Reads global object 7 from AppContextHolder. Switching is refused only in landscape, and
     * only when that object is a Boolean equal to true. A null or non-Boolean value, or portrait,
     * allows switching.
     */
    private boolean canSwitchPlayer() {
        Object inputLock = AppContextHolder.getInstance().getGlobalObject(7);
        if (inputLock instanceof Boolean) {
            if (isLandscape()) {
                if ((boolean) inputLock) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Set after super.setAnchorView, so this handler replaces any click listener the base class
     * put on pipOverlapControl; a tap toggles the selected player.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        pipOverlapControl.setOnClickListener(this::onMiniClicked);
    }

    /**
     * 切换主屏 & 小屏
     *
     * @param view
     */
    private void onMiniClicked(View view) {
        togglePlayer();
    }

    /**
     * Goes through switchPlayer, so the same-index and recording guards apply.
     */
    public void togglePlayer() {
        TgLogger.debug(TAG, "switchPlayer currentPlayer " + currentPlayer);
        if (isFirstPlayer()) {
            switchPlayer(1);
        } else {
            switchPlayer(0);
        }
    }

    /**
     * 切换当前选中的播放器
     *
     * @param index 目标播放器下标
     */
    public void switchPlayer(int index) {
        // Selecting the already selected index does nothing, so listeners are not notified again.
        if (currentPlayer == index) return;
        // Switching during recording is refused with a toast, and nothing changes.
        if (recording) {
            ToastUtils.showToastFromRes(getContext(), R.string.camera_player_screencap);
            return;
        }
        // Lets updatePlayerViewSize apply video sizes again from now on.
        updateViewSizeEnable = true;
        TgLogger.debug(TAG, "switchPlayer currentPlayer2 : " + currentPlayer + " viewId: " + index);
        currentPlayer = index;
        // The outer player listener hears the new index before any relayout happens.
        CameraPlayerPiPView.OnCameraPlayerListener listener = cameraPlayerListener;
        if (listener != null) {
            listener.onCameraPlayerEvent(index);
        }
        // Portrait SD card single-view playback uses the overlap small-window layout. Every other
        // case uses setMiniLayout with swap true, which moves the small window's drag offset onto
        // the view that now becomes the small window.
        if (isSdcardPlayback() && !isLandscape()) {
            setLivePortraitOverlapLayout();
        } else {
            setMiniLayout(isLandscape(), true);
        }
        // Listeners, video views and zoom widgets are then refreshed for the new index, in that
        // order.
        notifySwitchPlayer(true);
        refreshVideoView();
        refreshZoomView(index);
    }

    public void setOnSwitchPlayerListener(OnSwitchPlayerListener listener) {
        onSwitchPlayerListener = listener;
    }

    /**
     * The second argument reaches the listener's second parameter. switchPlayer passes true, and
     * applyPlayerSelection passes its caller's value.
     */
    private void notifySwitchPlayer(boolean switchVideoView) {
        OnSwitchPlayerListener listener = onSwitchPlayerListener;
        if (listener != null) {
            listener.onSwitchPlayer(currentPlayer, switchVideoView);
        }
    }


    /**
     * 获取全屏模式下得width
     *
     * @return
     */
    private int getLandscapeWidth() {
        int width = (int) (displayMetrics.widthPixels * getAspectRatio());
        if (width < displayMetrics.heightPixels) {
            return width;
        }
        return displayMetrics.heightPixels;
    }

    /**
     * The player_height dimension resource, truncated to whole pixels.
     */
    private int getPlayerHeight() {
        return (int) getResources().getDimension(R.dimen.player_height);
    }

    /**
     * Half of this view's height. It is 0 before the first layout, which is why refreshLiveLayout
     * defers the stacked layout to globalLayoutListener.
     */
    protected float getHalfHeight() {
        return getHeight() * 1F / 2F;
    }

    /**
     * 获取非播放回放状态下的宽度
     *
     * @return
     */
    private int getVideoWidth() {
        if (!isSdcardPlayback() && !isCloudPlayback()) {
            return Math.min((int) (getHalfHeight() * getAspectRatio()), getWidth());
        }
        return displayMetrics.widthPixels;
    }

    /**
     * 清除视图偏移量
     */
    protected void clearLayoutMargins() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        cameraLayout.setLayoutParams(layoutParams);
    }

    /**
     * 重置主屏和子屏的layout
     */
    private void resetLayout() {
        // 去除背景色
        mainContainer.setBackgroundColor(Color.TRANSPARENT);
        miniContainer.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = getCenteredLayoutParams();

        if (isLandscape()) {
            params.width = getLandscapeWidth();
            TgLogger.debug("CameraPlayerPiPVerticalView", "displayMetrics 2 width :" + displayMetrics.widthPixels + " dis: " + getLandscapeWidth());
        } else {
            params.width = displayMetrics.widthPixels;
            params.height = getPlayerHeight();
        }

        TgLogger.debug("CameraPlayerPiPVerticalView", "displayMetrics width :" + displayMetrics.widthPixels + " dis: " + displayMetrics.heightPixels +
                " video height: " + params.height);

        ConstraintLayout.LayoutParams constraintMainParams = getFullConstraintLayoutParams();
        mainContainer.setLayoutParams(constraintMainParams);
        // One params object is shared by both containers. setMiniPlayerLayout later gives the
        // unselected container a fresh instance.
        miniContainer.setLayoutParams(constraintMainParams);
        miniContainer.setPadding(0, 0, 0, 0);
        mainContainer.setPadding(0, 0, 0, 0);

        setLayout(params);
    }

    @NonNull
    private RelativeLayout.LayoutParams getCenteredLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return params;
    }

    /**
     * 重置主屏和子屏的宽高
     *
     * @param params
     */

    private void setLayout(RelativeLayout.LayoutParams params) {
        if (isFirstPlayer()) {
            mainBgImage.setLayoutParams(params);
            mainBgImage.setVisibility(View.VISIBLE);

            textureView.setLayoutParams(params);
            TgLogger.debug("CameraPlayerPiPVerticalView", "textureView w:" + params.width + " H: " + params.height);
            if (!miniOpen) {
                miniTextureView.setVisibility(View.GONE);
            }
        } else {
            miniBgImage.setLayoutParams(params);
            miniBgImage.setVisibility(View.VISIBLE);
            TgLogger.debug("CameraPlayerPiPVerticalView", "textureViewMini w:" + params.width + " H: " + params.height);
            miniTextureView.setLayoutParams(params);

            if (!miniOpen) {
                textureView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 竖屏叠加模式下的小窗口布局
     */
    private void setLivePortraitOverlapLayout() {
        TgLogger.debug(TAG, "setLivePortraitOverlapLayout");
        int width = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width);
        int height = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height);
        clearLayoutMargins();
        resetLayout();
        setTextureViewTranslationX(false);
        int bottomMargin = (int) ((getResources().getDimension(R.dimen.camera_view_player_height) - getPlayerHeight()) / 2F);
        setMiniPlayerLayout(width, height, 0, isSdcardPlayback() ? bottomMargin - DensityUtil.dpToPx(context, 25F) : bottomMargin);
        updateDragAndZoom();
    }

    /**
     * 画中画小窗口布局
     *
     * @param landscape 是否为横屏尺寸
     * @param swap      是否转移平移量
     */
    private void setMiniLayout(boolean landscape, boolean swap) {
        int width = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width);
        int height = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height);
        int rightMargin;
        if (landscape) {
            width = (int) getResources().getDimension(R.dimen.camera_player_view_mini_width_land);
            height = (int) getResources().getDimension(R.dimen.camera_player_view_mini_height_land);
            rightMargin = (displayMetrics.heightPixels - getLandscapeWidth()) / 2;
        } else {
            rightMargin = 0;
        }
        clearLayoutMargins();
        resetLayout();
        setTextureViewTranslationX(swap);
        setMiniPlayerLayout(width, height, rightMargin, 0);
        updateDragAndZoom();
        foreSightView2.setVisibility(View.GONE);
        foreSightView.setVisibility(View.GONE);
    }

    /**
     * 将未选中的播放器放到右下角小窗口
     */
    private void setMiniPlayerLayout(int width, int height, int rightMargin, int bottomMargin) {
        ConstraintLayout.LayoutParams constraintParams = getFullConstraintLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
        if (isFirstPlayer()) {
            miniBgImage.setVisibility(View.GONE);
            miniContainer.setLayoutParams(constraintParams);
            miniTextureView.setLayoutParams(params);
            miniContainer.bringToFront();
            TgLogger.debug(TAG, "textureViewMini1  w:" + params.width + " H: " + params.height);
        } else {
            mainBgImage.setVisibility(View.GONE);
            mainContainer.setLayoutParams(constraintParams);
            textureView.setLayoutParams(params);
            mainContainer.bringToFront();
            TgLogger.debug(TAG, "textureView1 w:" + params.width + " H: " + params.height);
        }
    }

    /**
     * 选中的播放器可缩放，小窗口可拖动
     */
    private void updateDragAndZoom() {
        if (isFirstPlayer()) {
            textureView.setZoomRange(1f, 4f);
            textureView.setDrag(false);
            miniTextureView.setZoomRange(1f, 1f);
            miniTextureView.setDrag(true);
        } else {
            miniTextureView.setZoomRange(1f, 4f);
            miniTextureView.setDrag(false);
            textureView.setZoomRange(1f, 1f);
            textureView.setDrag(true);
        }
    }

    /**
     * 横竖屏切换的时候通知外层更新UI
     *
     * @param newConfig The new device configuration.
     */
    @Override
    protected void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustForOrientation(newConfig.orientation);
    }

    private void adjustForOrientation(int orientation) {
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) pipOverlapControl.getLayoutParams();

        // Only portrait takes this branch. Every other value gets the landscape small-window
        // layout and the wider 30dp control margin.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: 15dp control margin, then the live layout for the current overlap state.
            // With the overlap closed, the PiP button is hidden and the second fore-sight overlay
            // reappears if it is enabled.
            constraintLayoutParams.leftMargin = DensityUtil.dpToPx(context, 15F);

            refreshLiveLayout();
            if (isOverlapClosed()) {
                setPipBtnVisibilityAnimation(View.GONE);
                if (foreSightSubEnabled) {
                    foreSightView2.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Landscape: the PiP button is shown with 30dp margin, and the small-window layout is
            // applied without moving translations; the second overlay stays hidden.
            setPipBtnVisibilityAnimation(View.VISIBLE);
            constraintLayoutParams.leftMargin = DensityUtil.dpToPx(context, 30F);
            // 横屏状态下显示画中画，实现“小屏模式”（全屏小窗）的展示
            setMiniLayout(true, false);
            foreSightView2.setVisibility(View.GONE);
        }
        // The changed params are set back so the margin takes effect.
        pipOverlapControl.setLayoutParams(constraintLayoutParams);
    }

    /**
     * With the overlap closed, it attaches globalLayoutListener so the stacked layout is built on
     * the next layout pass. If the live view is shown and a selection was saved, that selection is
     * restored. The selection is then reapplied without switching video views. With the overlap
     * open, it detaches the listener and uses the portrait small-window layout.
     */
    private void refreshLiveLayout() {
        if (isOverlapClosed()) {
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            if (isOverlapClosed()) {
                if (liveViewShow) {
                    if (savedPlayerIndex != -1) {
                        currentPlayer = savedPlayerIndex;
                    }
                }
                applyPlayerSelection(false);
            }
        } else {
            TgLogger.debug("CameraPlayerPiPVerticalView", "setLiveViewShow onGlobalLayout2 " + JSON.toJSONString(overlapOpen));
            if (overlapOpen) {
                if (globalLayoutListener != null) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
                setMiniLayout(false, false);
            }
        }
    }

    /**
     * 判断设备状态是否改变的时候更新UI
     */
    @Override
    public void onDeviceStateChanged() {
        TgLogger.debug(TAG, "updateView live2Playback  " + (liveViewShow ? " true" : " false"));
        pendingLive2Playback = false;
        adjustForOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * After the decoders are cleared, each texture view is removed and added back to the same
     * container with its previous params. It stays hidden until new frames make it visible.
     */
    @Override
    public void resetTextureView() {
        TgLogger.logStackTrace("playerHide");
        clearDecoders();
        ViewGroup.LayoutParams mainViewLayoutParams = textureView.getLayoutParams();
        mainContainer.removeView(textureView);
        textureView.setVisibility(View.GONE);
        mainContainer.addView(textureView, mainViewLayoutParams);

        ViewGroup.LayoutParams miniViewLayoutParams = miniTextureView.getLayoutParams();
        miniTextureView.setVisibility(View.GONE);
        miniContainer.removeView(miniTextureView);
        miniContainer.addView(miniTextureView, miniViewLayoutParams);

    }

    /**
     * An unchanged value clears the pending live-to-playback flag. In landscape the rest is
     * skipped, including the base update, so liveViewShow keeps its old value until a call arrives
     * in portrait.
     */
    @Override
    public void setLiveViewShow(boolean canShow) {
        TgLogger.infoWithProcess("CameraPlayerPiPVerticalView", "setLiveViewShow " + (canShow ? "true" : "false"));
        if (canShow == liveViewShow) {
            pendingLive2Playback = false;
        }
        if (!isLandscape()) {
            super.setLiveViewShow(canShow);
            refreshLiveLayout();
        }
    }

    /**
     * While still of playback type, before the base update, the current selection is saved, and a
     * change of type marks a pending live-to-playback change. After the update, with the overlap
     * closed, the first branch hides the mini container and clears the main highlight. Because
     * isSdcardPlayback requires isPlaybackType, only cloud single-view playback can reach that
     * branch. Otherwise a hidden mini container is shown again and re-highlighted.
     */
    @Override
    public void setMediaType(int mediaType) {
        TgLogger.infoWithProcess("CameraPlayerPiPVerticalView", "setMediaType " + mediaType);
        if (isPlaybackType()) {
            savedPlayerIndex = currentPlayer;
            if (mediaType != this.mediaType) {
                pendingLive2Playback = true;
                TgLogger.debug("CameraPlayerPiPVerticalView", "live2Playback");
            } else {
                pendingLive2Playback = false;
            }
        }
        super.setMediaType(mediaType);
        if (isOverlapClosed()) {
            if (!isPlaybackType() && (isSdcardPlayback() || isCloudPlayback())) {
                // 视图只需要显示一个视频播放器界面
                miniContainer.setVisibility(View.GONE);
                mainContainer.setPadding(0, 0, 0, 0);
                mainContainer.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (miniContainer.getVisibility() == View.GONE) {
                    miniContainer.setVisibility(View.VISIBLE);
                    highlightSelectedPlayer();
                }
            }
        }
    }

    @Override
    protected void setBackgroundViewDrawable(Drawable drawable) {
        mainBgImage.setBackground(drawable);
        miniBgImage.setBackground(drawable);
    }

    /**
     * Loads the device image into both snapshot backgrounds. It then restores both PiP flags from
     * preferences, under keys built from device.uuid, so device must be non-null once the base
     * call returns.
     */
    @Override
    public void setDevice(@NonNull DeviceItem deviceItem) {
        super.setDevice(deviceItem);
        ImageUtils.setBackgroundImage(context, mainBgImage, deviceItem.image_path, false);
        ImageUtils.setBackgroundImage(context, miniBgImage, deviceItem.image_path, false);

        pipPending = PreferenceUtils.getBoolean(context, getCloudPipKey());
        pipForced = PreferenceUtils.getBoolean(context, getSdcardPipKey());
    }

    /**
     * 通知播放器切换并刷新选中状态
     */
    void applyPlayerSelection(boolean switchVideoView) {
        notifySwitchPlayer(switchVideoView);
        refreshVideoView();
        highlightSelectedPlayer();
    }

    /**
     * The mini stream has its own sync object, which is paused here after the base pause.
     */
    @Override
    public void pausePlayback() {
        super.pausePlayback();
        mediaSyncMini.pause();
    }

    /**
     * The mini stream's sync object is resumed after the base resume.
     */
    @Override
    public void resumePlayback() {
        super.resumePlayback();
        mediaSyncMini.resume();
    }

    /**
     * Re-enables the unselected channel's zoom seek bar that startRecord disabled.
     */
    @Override
    public void stopRecord() {
        super.stopRecord();
        setSeekBarEnabled(true);
    }

    /**
     * While recording, the unselected channel's zoom seek bar is disabled.
     */
    @Override
    public void startRecord() {
        super.startRecord();
        setSeekBarEnabled(false);
    }

    /**
     * Null is ignored. Feature index 0 goes to the first ZoomView, and any other index to the
     * second.
     */
    public void applyZoomFeature(DeviceFeature.ZoomFeature zoomFeature) {
        if (zoomFeature == null) return;
        if (zoomFeature.index == 0) {
            zoomView1.setZoomFeature(zoomFeature);
        } else {
            zoomView2.setZoomFeature(zoomFeature);
        }

    }

    /**
     * Sizes are applied only while updateViewSizeEnable is set; switchPlayer sets it. A view that
     * is neither texture view is ignored.
     */
    @Override
    protected void updatePlayerViewSize(ZoomPanTextureView view, int width, int height) {
        TgLogger.debug("CameraPlayerPiPVerticalView", "isUpdateViewSizeEnable " + JSON.toJSONString(updateViewSizeEnable));
        if (!updateViewSizeEnable) return;

        if (textureView == view) {
            TgLogger.debug("CameraPlayerPiPVerticalView", "updatePlayerViewSize textureView: " + width + " height: " + height);
            textureView.setVideoSize(width, height);
        } else if (miniTextureView == view) {
            TgLogger.debug("CameraPlayerPiPVerticalView", "updatePlayerViewSize textureViewMini: " + width + " height: " + height);
            miniTextureView.setVideoSize(width, height);
        }
    }

    /**
     * 展示直播播放器界面
     * 当前方向界面，并同步播放器实际播放宽高比，调整界面使得播放器界面比例与实际画面比例一致
     */
    public void setLivePortraitLayout() {
        TgLogger.debug("CameraPlayerPiPVerticalView", "setLivePortraitLayout");

        // 清除顶/底部偏移
        clearLayoutMargins();
        // Each container's share of the height in the two-slot case.
        int height = (int) getHalfHeight();

        int playerHeight = getPlayerHeight();
        int width = getVideoWidth();
        // Video height that keeps the aspect ratio at that width, for example 1080 / 1.778 = 607.
        int layoutHeight = (int) (width / getAspectRatio());

        // Single layout when the view is shorter than 1.2 player heights. Example: player height
        // 600 and view height 700 give 700 < 720, so single.
        boolean isSingleLayout = getHeight() < playerHeight * 1.2f;
        TgLogger.debug("CameraPlayerPiPVerticalView", "setLivePortraitLayout height: " + height + " " + getAspectRatio());

        TgLogger.debug("CameraPlayerPiPVerticalView", "setLivePortraitLayout " + width);

        TgLogger.debug("CameraPlayerPiPVerticalView", "setLivePortraitLayout height: " + layoutHeight);

        // 垂直排列上下显示：主播放器视图（直播）和小窗口播放器视图（回放）
        ConstraintLayout.LayoutParams mainParams = getMainLayoutParams();
        // Single: the main container takes 90 percent of the player height (540 in the example),
        // and the video width becomes the full screen width. Two-slot: each container gets half
        // the height with equal vertical weights.
        if (isSingleLayout) {
            mainParams.height = playerHeight * 9 / 10;
            width = displayMetrics.widthPixels;
        } else {
            mainParams.height = height;
            mainParams.verticalWeight = 1;
        }
        mainParams.width = displayMetrics.widthPixels;
        mainContainer.setLayoutParams(mainParams);


        ConstraintLayout.LayoutParams miniParams = getMiniLayoutParams();
        if (isSingleLayout) {
            // The mini container gets the rest of the full height: 2 × 350 − 540 = 160 in the
            // example.
            miniParams.height = height * 2 - mainParams.height;
        } else {
            miniParams.height = height;
            miniParams.verticalWeight = 1;
        }
        miniParams.width = displayMetrics.widthPixels;
        miniContainer.setLayoutParams(miniParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, layoutHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // In single layout the main video takes the container's height instead of layoutHeight.
        if (isSingleLayout) {
            params.height = mainParams.height;
        } else {
            params.height = layoutHeight;
        }

        mainBgImage.setLayoutParams(params);
        textureView.setLayoutParams(params);
        if (foreSightEnabled && foreSightView != null) {
            foreSightView.setLayoutParams(params);
        }
        mainBgImage.setVisibility(View.VISIBLE);
        TgLogger.debug("CameraPlayerPiPVerticalView", "setLivePortraitLayout m width：" + width + " height :" + params.height);

        // A new params object, so changing its height does not also change the main views' params.
        params = new RelativeLayout.LayoutParams(width, layoutHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (isSingleLayout) {
            TgLogger.debug("CameraPlayerPiPVerticalView", "===>>>>>  :");
            params.height = miniParams.height;
        } else {
            params.height = layoutHeight;
            TgLogger.debug("CameraPlayerPiPVerticalView", "===>>>>> dddddddddddddddddddddd :");
        }
        miniBgImage.setLayoutParams(params);
        miniBgImage.setVisibility(View.VISIBLE);

        miniTextureView.setLayoutParams(params);

        if (foreSightSubEnabled && foreSightView2 != null) {
            foreSightView2.setLayoutParams(params);
        }

        TgLogger.debug("CameraPlayerPiPVerticalView", "setLivePortraitLayout s width：" + width + " height :" + params.height);

        // Drag offsets from the small-window mode are cleared, so both stacked videos sit
        // centered.
        int padding = DensityUtil.dpToPx(context, 2F);
        textureView.setTranslationX(0F);
        textureView.setTranslationY(0F);
        miniTextureView.setTranslationX(0F);
        miniTextureView.setTranslationY(0F);

        // With a fore-sight overlay, the channel's zoom is locked at 1x, and the overlay is raised
        // above the video while the live view shows. Without one, pinch zoom goes up to 4x.
        // Neither view can be dragged in this mode.
        if (foreSightEnabled) {
            textureView.setZoomRange(1f, 1f);
            if (liveViewShow) {
                foreSightView.bringToFront();
            }
        } else {
            textureView.setZoomRange(1f, 4f);
        }

        textureView.setDrag(false);

        if (foreSightSubEnabled) {
            miniTextureView.setZoomRange(1f, 1f);
            if (liveViewShow) {
                foreSightView2.bringToFront();
            }
        } else {
            miniTextureView.setZoomRange(1f, 4f);
        }

        miniTextureView.setDrag(false);
        // The selected container gets the 2dp padding that frames its highlight.
        if (isFirstPlayer()) {
            mainContainer.setPadding(padding, padding, padding, padding);
        } else {
            miniContainer.setPadding(padding, padding, padding, padding);
        }
    }

    @NonNull
    public ConstraintLayout.LayoutParams getMainLayoutParams() {
        ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // 垂直居中
        constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.bottomToTop = R.id.player_view_pip_vertical_mini;
        // 水平居中
        constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        return constraintLayoutParams;
    }

    @NonNull
    public ConstraintLayout.LayoutParams getMiniLayoutParams() {
        ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // 垂直居中
        constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.topToBottom = R.id.player_view_pip_vertical_main;
        // 水平居中
        constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        return constraintLayoutParams;
    }

    @NonNull
    private ConstraintLayout.LayoutParams getFullConstraintLayoutParams() {
        ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.width = 0;
        constraintLayoutParams.height = 0;
        return constraintLayoutParams;
    }

    /**
     * True in single-view playback: SD card or cloud playback whose PiP flag is not set.
     */
    public boolean isPlaybackLayout() {
        return isSdcardPlayback() || isCloudPlayback();
    }

    @Override
    public void onVideoFrame(@NonNull AVFrames frame) {
        int decode = frame.getMediaCodec();
        if (decode != 0) {
            createMediaSyncOnce(decode);
            this.decodeCount = decode;
            if (shouldDeferFrames(true)) {
                ThreadUtils.runOnUiThread(this::hideMainView);
                return;
            }
            // 将视频数据传送到解码器
            videoDecoder.addVideo(frame);
            if (textureView.getVisibility() != View.VISIBLE) {
                ThreadUtils.runOnUiThread(this::showTextureView);
            }
        }
    }

    /**
     * 当前帧对应的视图是否需要隐藏
     *
     * @param checkMini true为主视图的帧，false为小窗口视图的帧
     * @return 返回true表示当前帧对应的视图不需要展示
     */
    private boolean shouldDeferFrames(boolean checkMini) {
        if (isLivePortraitActive()) return false;
        if (isFirstPlayer() == checkMini) return false;
        return !getPipShowStatus();
    }

    private void hideMainView() {
        textureView.setVisibility(View.GONE);
    }

    @Override
    public void onSubVideoFrame(@NonNull AVFrames frames) {
        int decode = frames.getMediaCodec();
        if (decode != 0) {
            createMediaSyncOnce(decode);
            this.mediaSyncFlag = decode;
            if (frames.isPlayback()) {
                if (isSdcardPlayback()) {
                    pipForced = true;
                    if (device != null) {
                        PreferenceUtils.putBooleanAsync(context, getSdcardPipKey(), pipForced);
                    }
                    ThreadUtils.runOnUiThread(this::updatePlaybackSelection);
                } else if (isCloudPlayback()) {
                    pipPending = true;
                    if (device != null) {
                        PreferenceUtils.putBooleanAsync(context, getCloudPipKey(), pipPending);
                    }
                    ThreadUtils.runOnUiThread(this::updatePlaybackSelection);
                }
            }
            if (shouldDeferFrames(false)) {
                ThreadUtils.runOnUiThread(this::hideMiniView);
                return;
            }
            // Frames then go to the mini sync object, and the mini view is shown on the UI thread
            // if it is hidden.
            mediaSyncMini.addVideo(frames);
            // 小窗口未显示时，切到UI线程显示
            if (!isMiniVisible()) {
                TgLogger.debug(TAG, "textureViewMini.getVisibility() " + miniTextureView.getVisibility());
                // frames is captured by the posted task, which only uses it for logging.
                ThreadUtils.runOnUiThread(() -> showMiniTextureView(frames));
            }
        }
    }

    private boolean isMiniVisible() {
        return miniTextureView.getVisibility() == View.VISIBLE;
    }

    /**
     * SD card single-view playback: playback type without the forced PiP flag.
     */
    private boolean isSdcardPlayback() {
        return isPlaybackType() && !pipForced;
    }

    /**
     * Cloud single-view playback: cloud type without the pending PiP flag.
     */
    private boolean isCloudPlayback() {
        return isCloudType() && !pipPending;
    }

    private void hideMiniView() {
        miniTextureView.setVisibility(View.GONE);
    }

    /**
     * 判断sdcard可以显示的状态为是否为回放状态
     *
     * @return isSdcardType为true并且pipForced为true的是为回放
     */
    private boolean isSdcardPipShown() {
        return isPlaybackType() && pipForced;
    }

    /**
     * 判断cloud可以显示的状态是否为回放
     *
     * @return isCloudType()为true并且pipPending的时候为回放
     */
    private boolean isCloudPipShown() {
        return isCloudType() && pipPending;
    }

    /**
     * Per-device preference key, for example uuid abc gives abc_cloud_pip. It dereferences device,
     * so it needs a non-null device.
     */
    private String getCloudPipKey() {
        return String.format("%s_cloud_pip", device.uuid);
    }

    /**
     * Same scheme with the _sdcard_pip suffix.
     */
    private String getSdcardPipKey() {
        return String.format("%s_sdcard_pip", device.uuid);
    }

    /**
     * 显示小窗口播放器视图
     *
     * @param frames 当前视频帧
     */
    private void showMiniTextureView(AVFrames frames) {
        TgLogger.debug(TAG, "textureViewMini.setVisibility 1: " + JSON.toJSONString(frames.isPlayback()));
        miniTextureView.setVisibility(View.VISIBLE);
        refreshVideoView();
    }

    /**
     * 显示主播放器视图
     */
    private void showTextureView() {
        textureView.setVisibility(View.VISIBLE);
        refreshVideoView();
    }

    /**
     * Channel 0 goes to the first ZoomView; any other channel goes to the second.
     */
    public void setZoomFactor(float factor, int channel) {
        TgLogger.debug("ZoomView", "CameraPlayerPiPVerticalView = " + factor + ", channel = " + channel);
        if (channel == 0) {
            zoomView1.setZoomFactor(factor);
        } else {
            zoomView2.setZoomFactor(factor);
        }
    }

    /**
     * 显示指定channel的缩放倍数文本
     *
     * @param factor
     * @param channel
     */
    public void setZoomText(String factor, int channel) {
        if (channel == 0) {
            zoomText1.setVisibility(View.VISIBLE);
            zoomText1.setText(factor);
        } else {
            zoomText2.setVisibility(View.VISIBLE);
            zoomText2.setText(factor);
        }
    }

    /**
     * 设置指定channel的zoomwidget的缩放回调
     *
     * @param cameraZoomCallback 外部定义的接口
     * @param channel            zoomwidget的channel下标，0为第一个ZoomwidgetView
     */
    public void setCameraZoomListener(ZoomCallback cameraZoomCallback, int channel) {
        if (channel == 0) {
            zoomView1.setOnCameraZoomListener(cameraZoomCallback);
        } else {
            zoomView2.setOnCameraZoomListener(cameraZoomCallback);
        }
    }

    @Override
    protected void onMediaTypeChanged() {
        super.onMediaTypeChanged();
        if (!isPlaybackType() && foreSightSubEnabled) {
            foreSightView2.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏指定channel的缩放倍数文本
     *
     * @param channel
     */
    public void hideZoomText(int channel) {
        if (channel == 0) {
            zoomText1.setVisibility(View.GONE);
        } else {
            zoomText2.setVisibility(View.GONE);
        }
    }

    /**
     * Works only on multi-channel devices. Type 0 slides the flagged ZoomViews back over 240 ms
     * and raises both channels' widgets. In landscape it then hides the unselected channel's
     * widget and text. Any other type slides each visible ZoomView 80dp toward the end edge
     * (negative in RTL) and hides it with its text when the animation ends.
     */
    public void setZoomView(int type) {
        if (!DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            return;
        }

        int layoutDirection = getLayoutDirection();
        if (type == 0) {
            if (showZoom1) {
                zoomView1.setVisibility(View.VISIBLE);
                // setListener(null) drops a hide-on-end listener left from an earlier slide-out;
                // otherwise it would hide the view again after it slides back.
                zoomView1.animate().translationX(0).setDuration(240).setListener(null).start();
            }
            if (showZoom2) {
                zoomView2.setVisibility(View.VISIBLE);
                zoomView2.animate().translationX(0).setDuration(240).setListener(null).start();
            }
            // Channel 1's widgets are raised last, so they end up on top.
            bringZoomViewToFront(0);
            bringZoomViewToFront(1);

            // 横屏时只保留当前播放器的ZoomView
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isFirstPlayer()) {
                    hideZoomAndText(zoomView2, zoomText2);
                } else {
                    hideZoomAndText(zoomView1, zoomText1);
                }
            }
        } else {
            if (zoomView1.getVisibility() == View.VISIBLE) {
                int dp80 = DensityUtil.dpToPx(context, 80f);
                int target = layoutDirection == View.LAYOUT_DIRECTION_RTL ? -dp80 : dp80;
                zoomView1.animate().translationX(target).setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                hideZoomAndText(zoomView1, zoomText1);
                            }
                        }).start();
            }
            if (zoomView2.getVisibility() == View.VISIBLE) {
                int dp80 = DensityUtil.dpToPx(context, 80f);
                int target = layoutDirection == View.LAYOUT_DIRECTION_RTL ? -dp80 : dp80;
                zoomView2.animate().translationX(target).setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                hideZoomAndText(zoomView2, zoomText2);
                            }
                        }).start();
            }
        }
    }

    /**
     * Hides both views at once, so a widget and its text stay in step.
     */
    private void hideZoomAndText(LinearLayout zoomView, TextView textView) {
        TgLogger.debug("ZoomView", "zoomView" + zoomView + ", zoomTextView = " + textView);
        zoomView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    /**
     * Works only on multi-channel devices. Selecting channel 0 shows its ZoomView, makes the mini
     * texture view visible and raises it, and its overlay, above its siblings. The other channel's
     * widget is hidden. Channel 1 mirrors this with the main texture view. Finally the other
     * channel's widgets, then the selected channel's, are raised, so the selected ones end on top.
     */
    public void refreshZoomView(int currentChannel) {
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            if (currentChannel == 0) {
                if (showZoom1) {
                    zoomView1.setVisibility(View.VISIBLE);
                    miniTextureView.setVisibility(View.VISIBLE);
                    miniTextureView.bringToFront();
                    if (foreSightSubEnabled) {
                        foreSightView2.bringToFront();
                    }
                }

                if (showZoom2) {
                    hideZoomAndText(zoomView2,zoomText2);
                }
            } else {
                if (showZoom2) {
                    zoomView2.setVisibility(View.VISIBLE);
                    textureView.setVisibility(View.VISIBLE);
                    textureView.bringToFront();
                    if (foreSightEnabled && foreSightView != null) {
                        foreSightView.bringToFront();
                    }
                }

                if (showZoom1) {
                    hideZoomAndText(zoomView1,zoomText1);
                }
            }
            bringZoomViewToFront(1 - currentChannel);
            bringZoomViewToFront(currentChannel);
        }
    }

    /**
     * Raises a channel's ZoomView and then its text, so the text draws above the widget.
     */
    public void bringZoomViewToFront(int channel){
        if (channel == 0){
            zoomView1.bringToFront();
            zoomText1.bringToFront();
        } else {
            zoomView2.bringToFront();
            zoomText2.bringToFront();
        }
    }

    /**
     * A non-null feature marks its own index (0, or any other value for the second channel) as
     * having zoom and applies it. Null clears the flag for currentChannel and hides that ZoomView.
     * So the non-null path follows the feature's index, while the null path follows
     * currentChannel.
     */
    public void updateZoomFeature(DeviceFeature.ZoomFeature zoomFeature, int currentChannel) {
        TgLogger.debug("ZoomView", "mShowZoom1 = " + showZoom1 + ", mShowZoom2 = "  + showZoom2 + ", index = " + currentChannel + ", zoomFeature = " + zoomFeature);
        if (zoomFeature != null) {
            if (zoomFeature.index == 0) {
                showZoom1 = true;
                zoomView1.applyZoomFeature(zoomFeature);
            } else {
                showZoom2 = true;
                zoomView2.applyZoomFeature(zoomFeature);
            }
        } else if (currentChannel == 0) {
            showZoom1 = false;
            zoomView1.setVisibility(View.GONE);
        } else {
            showZoom2 = false;
            zoomView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onZoomPan(float scale, float baseScale, int zoomState, int index) {
        if (alignReady) {
            if (index == 0) {
                textureView.zoomTo(scale, 2000, true);
            } else {
                miniTextureView.zoomTo(scale, 2000, true);
            }
        }
    }

    @Override
    public void onPtzCommand(float zoom, boolean animate, int time, int index, String type) {
        if (!alignReady && !StringUtils.equalsSafe(type, "zoom_init")) {
            TgLogger.debug(TAG, "analogZoom analogZoomScale " + zoom);
        } else {
            TgLogger.debug(TAG, "analogZoom ==> " + zoom);
            if (index == 0) {
                textureView.zoomTo(zoom, time, animate);
            } else {
                miniTextureView.zoomTo(zoom, time, animate);
            }
        }
    }

    /**
     * Stores the flag and reapplies the fore-sight setup.
     */
    public void setForeSightSubEnable(boolean enabled) {
        foreSightSubEnabled = enabled;
        updateForeSight();
    }

    /**
     * player is the new selection. The second value is true from switchPlayer, or
     * applyPlayerSelection's argument.
     */
    public interface OnSwitchPlayerListener {
        void onSwitchPlayer(int player, boolean isAuto);
    }

    @Override
    public void setOpenOverlap(boolean open) {
        super.setOpenOverlap(open);
    }

    @Override
    protected void updateForeSight() {
        super.updateForeSight();
        if (foreSightSubEnabled && foreSightView2 != null) {
            foreSightView2.setVisibility(View.GONE);
            miniTextureView.setZoomRange(1f, 1f);
            foreSightView2.setListener((dx, dy) -> dispatchForeSightMove(dx, dy));
        }
    }

    /**
     * Second-overlay moves are reported as channel 1.
     */
    private void dispatchForeSightMove(float dx, float dy) {
        if (foreSightListener != null) {
            foreSightListener.onForeSightMove(1, dx, dy);
        }
    }

    /**
     * Posted from onSubVideoFrame. Shows the PiP button with animation when the float view is
     * visible. With the overlap closed and outside playback type, it shows and highlights the mini
     * container again.
     */
    private void updatePlaybackSelection() {
        View pip = floatView;
        if (pip != null && pip.getVisibility() == View.VISIBLE) {
            setPipBtnVisibilityAnimation(View.VISIBLE);
        }
        if (isOverlapClosed() && !isPlaybackType()) {
            miniContainer.setVisibility(View.VISIBLE);
            highlightSelectedPlayer();
        }
    }

    /**
     * Acts on the unselected channel's ZoomView, and only when that channel has a zoom feature.
     */
    private void setSeekBarEnabled(boolean enabled) {
        if (isFirstPlayer()) {
            if (showZoom2) {
                zoomView2.setSeekBarEnabled(enabled);
            }
        } else {
            if (showZoom1) {
                zoomView1.setSeekBarEnabled(enabled);
            }
        }
    }

    /**
     * 切换主屏和小屏时转移平移量
     *
     * @param swap 是否转移平移量
     */
    private void setTextureViewTranslationX(boolean swap) {
        float textX = 0F;
        float textY = 0F;
        float miniX = 0F;
        float miniY = 0F;
        if (swap) {
            if (isFirstPlayer()) {
                miniX = textureView.getTranslationX();
                miniY = textureView.getTranslationY();
            } else {
                textX = miniTextureView.getTranslationX();
                textY = miniTextureView.getTranslationY();
            }
        }
        textureView.setTranslationX(textX);
        textureView.setTranslationY(textY);

        miniTextureView.setTranslationX(miniX);
        miniTextureView.setTranslationY(miniY);
    }
}
