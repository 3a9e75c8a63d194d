/*
 * A camera player toolbar that inflates its own layout, binds its buttons, and forwards every
 * click through one onClick to a single ToolbarViewClickListener. The host sets the listener and
 * the device helpers, then drives visibility, icons and enabled state through the public setters.
 * showLimitedToolbar and resetToolbar switch between a reduced button set and the full one. On
 * narrow screens initView shrinks the buttons to squares. onConfigurationChanged moves the control
 * group between its portrait and landscape anchors, and showToolbar/hideToolbar slide the whole
 * view in and out.
 */
package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.UIUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.helper.DeviceFlags;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ResourceUtil;

/**
 * <p>
 *     设备播放界面的工具栏
 * </p>
 * <p>
 * - setDateLine 设置回放时间<br/>
 * - disableScreencap 禁用截屏按钮<br/>
 * - enableScreencap 恢复截屏按钮<br/>
 */
public class CameraPlayerToolbarView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives toolbar clicks: onClick calls exactly one of these per click, and only while a
     * listener is set. The resolution and speed callbacks also get the clicked view.
     */
    public interface ToolbarViewClickListener {
        void onMuteClicked();

        void onResolutionClicked(View v);

        void onScreenClicked();

        void onScreenshotClicked();

        void onScreencapClicked();

        void onControlClicked();

        void onMicrophoneClicked();

        void onSpeedClicked(View view);

        void onTimelineClicked();
    }

    private static final String TAG = "CameraPlayerToolbarView";

    /**
     * Bound once in initView from the inflated layout; every public method dereferences them, so
     * none may run before a constructor has finished.
     */
    private ImageButton btnMute;
    private ImageButton btnResolution;
    private ImageButton btnScreen;
    private ImageButton btnScreenshot;
    private ImageButton btnScreencap;
    private ImageButton btnControl;
    private ImageButton btnMicrophone;
    private ImageButton btnSpeed;
    private ImageView timelineIcon;
    private LinearLayout timelineLayout;
    private TextView timelineText;
    private View controlToolbar;

    /**
     * Null until setToolbarViewClickListener is called; while it is null, onClick drops every
     * click.
     */
    private ToolbarViewClickListener toolbarViewClickListener;

    private DeviceFeature deviceFeature;

    /**
     * Read only in the landscape branch of onConfigurationChanged, where index 0 anchors the
     * control group at the parent's end instead of before the timeline.
     */
    private DeviceFlags deviceUIHelper;

    /**
     * Values matched by setSpeedIcon after every "X" is removed; SPEED_1 has no case of its own,
     * so "1X" gets the default icon.
     */
    public static final String SPEED_1 = "1";
    public static final String SPEED_2 = "2";
    public static final String SPEED_4 = "4";
    public static final String SPEED_8 = "8";

    /**
     * Every constructor calls initView after super, so the layout is inflated however the view is
     * created, including from XML through the two-argument form.
     */
    public CameraPlayerToolbarView(Context context) {
        super(context);
        initView(context);
    }

    public CameraPlayerToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerToolbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 获取回放速度描述
     *
     * @return 获取回放速度描述
     */
    public String getSpeedDescription() {
        // Reads back the text setSpeedIcon last stored as the content description, for example
        // "2X"; before any call it holds whatever the layout sets.
        return btnSpeed.getContentDescription().toString();
    }

    public void setDeviceFeature(@NonNull DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
    }

    public void setDeviceUIHelper(DeviceFlags deviceUIHelper) {
        this.deviceUIHelper = deviceUIHelper;
    }

    /**
     * 设置分辨率图标
     *
     * @param resId R.drawable.icon
     */
    public void setResolutionImageResource(int resId) {
        btnResolution.setImageResource(resId);
    }

    /**
     * 设置分辨率图标是否可见
     *
     * @param show 可见
     */
    public void setResolutionVisibility(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button also gives up its space in the row.
        btnResolution.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置播放速度按钮是否可见
     *
     * @param show 可见
     */
    public void setSpeedVisibility(boolean show) {
        btnSpeed.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * toolbar 点击回调
     *
     * @param callback 点击回调
     */
    public void setToolbarViewClickListener(ToolbarViewClickListener callback) {
        this.toolbarViewClickListener = callback;
    }

    /**
     * 展示喊话按钮
     */
    public void showMicrophone() {
        btnMicrophone.setVisibility(VISIBLE);
    }

    /**
     * 设置静音按钮可见性
     *
     * @param show 可见
     */
    public void setMuteVisible(boolean show) {
        btnMute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏播放、停止按钮
     */
    public void hideControl() {
        btnControl.setVisibility(GONE);
    }

    /**
     * 显示播放、停止按钮
     */
    public void showControl() {
        btnControl.setVisibility(VISIBLE);
    }

    /**
     * 设置按钮icon
     *
     * @param mute 静音
     */
    public void setMuteIcon(boolean mute) {
        // true shows the "mute on" icon; only the image changes, not the enabled state (see
        // setMuteEnable).
        btnMute.setImageResource(mute ? R.drawable.ic_brirolin_global_icon_mute_on_white
                : R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    /**
     * All nine clickable views share this view as their listener, so onClick has to tell them
     * apart by view id.
     */
    private void setClickListeners() {
        btnMute.setOnClickListener(this);
        btnResolution.setOnClickListener(this);
        btnScreen.setOnClickListener(this);
        btnScreenshot.setOnClickListener(this);
        btnScreencap.setOnClickListener(this);
        btnControl.setOnClickListener(this);
        btnMicrophone.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
        timelineLayout.setOnClickListener(this);
    }

    /**
     * Gives the view equal pixel width and height. The instanceof check fails only when the view
     * has no layout params yet (null), and then nothing changes.
     */
    private void setViewSquareSize(View view, int size) {
        if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            view.setLayoutParams(layoutParams);
        }
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout to the toolbar and returns the toolbar
        // itself, so the lookups below search its children.
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_camera_player_toolbar_view, this);
        btnMute = rootView.findViewById(R.id.btn_camera_player_mute);
        btnResolution = rootView.findViewById(R.id.btn_camera_player_resolution);
        btnScreen = rootView.findViewById(R.id.btn_camera_player_screen);
        btnScreenshot = rootView.findViewById(R.id.btn_camera_player_screenshot);
        btnScreencap = rootView.findViewById(R.id.btn_camera_player_screencap);
        btnControl = rootView.findViewById(R.id.btn_camera_player_control);
        btnMicrophone = rootView.findViewById(R.id.btn_camera_player_micphone);
        btnSpeed = rootView.findViewById(R.id.btn_camera_player_speed);
        controlToolbar = rootView.findViewById(R.id.ll_camera_player_control_toolbar);
        timelineLayout = rootView.findViewById(R.id.ll_camera_player_timeline);
        timelineText = rootView.findViewById(R.id.tv_camera_player_timeline);
        timelineIcon = rootView.findViewById(R.id.ll_camera_player_timeline_iv);

        // Must come after every field is bound, because it dereferences all nine views.
        setClickListeners();

        // 根据屏幕宽度动态设置按钮宽度
        int screenWidthDP = UIUtil.getScreenWidthDp(getContext());
        // Screens narrower than 370 dp get smaller buttons; targetButtonWidth is only logged,
        // never applied.
        int targetMinWidthDP = 330 + 40;
        int targetButtonWidth = UIUtil.dpToPx(getContext(), 50.0);
        Log.i(TAG, "initView: screenWidthDP = " + screenWidthDP);
        Log.i(TAG, "initView: targetMinWidthDp = " + targetMinWidthDP);
        Log.i(TAG, "initView: targetButtonWidth = " + targetButtonWidth);

        if (screenWidthDP < targetMinWidthDP) {
            // Splits what remains after five 14 dp gaps across six slots; for example, 360 dp
            // gives (360 - 70) / 6 = 48 dp, since integer division rounds down.
            int recalculatedWidthDP = (screenWidthDP - 5 * 14) / 6;
            // Converted to pixels once, and the same square size is applied to all nine views
            // below.
            int recalculatedWidth = UIUtil.dpToPx(getContext(), recalculatedWidthDP);
            Log.i(TAG, "initView: need to resize, newWidthDP = " + recalculatedWidthDP);
            setViewSquareSize(btnMute, recalculatedWidth);
            setViewSquareSize(btnScreencap, recalculatedWidth);
            setViewSquareSize(btnScreenshot, recalculatedWidth);
            setViewSquareSize(btnResolution, recalculatedWidth);
            setViewSquareSize(btnControl, recalculatedWidth);
            setViewSquareSize(btnScreen, recalculatedWidth);
            setViewSquareSize(timelineIcon, recalculatedWidth);
            setViewSquareSize(btnSpeed, recalculatedWidth);
            setViewSquareSize(btnMicrophone, recalculatedWidth);
        } else {
            Log.i(TAG, "initView: no need to resize");
        }
    }

    @Override
    public void onClick(View view) {
        // Exactly one callback fires per click, chosen by view id; ids not listed here are
        // ignored.
        if (toolbarViewClickListener != null) {
            int viewId = view.getId();
            if (viewId == R.id.btn_camera_player_mute) {
                toolbarViewClickListener.onMuteClicked();
            } else if (viewId == R.id.btn_camera_player_micphone) {
                toolbarViewClickListener.onMicrophoneClicked();
            } else if (viewId == R.id.btn_camera_player_screencap) {
                toolbarViewClickListener.onScreencapClicked();
            } else if (viewId == R.id.btn_camera_player_screen) {
                toolbarViewClickListener.onScreenClicked();
            } else if (viewId == R.id.btn_camera_player_screenshot) {
                // 截图按钮
                toolbarViewClickListener.onScreenshotClicked();
            } else if (viewId == R.id.btn_camera_player_resolution) {
                // 切换分辨率按钮
                toolbarViewClickListener.onResolutionClicked(view);
            } else if (viewId == R.id.btn_camera_player_speed) {
                toolbarViewClickListener.onSpeedClicked(view);
            } else if (viewId == R.id.btn_camera_player_control) {
                toolbarViewClickListener.onControlClicked();
            } else if (viewId == R.id.ll_camera_player_timeline) {
                // The id belongs to the whole timeline row, so taps on its text or icon also land
                // here.
                toolbarViewClickListener.onTimelineClicked();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        TgLogger.debug(TAG, "onConfigurationChanged");
        // The cast assumes controlToolbar sits in a RelativeLayout. Portrait shows the full-screen
        // button, hides the microphone, and clears both landscape anchors before anchoring after
        // the left group, so no stale rule competes with END_OF.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式
            btnScreen.setVisibility(VISIBLE);
            btnMicrophone.setVisibility(GONE);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlToolbar.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.removeRule(RelativeLayout.START_OF);
            params.addRule(RelativeLayout.END_OF, R.id.ll_camera_player_left);
            // Reassigning the mutated params is what makes the new rules take effect on the next
            // layout.
            controlToolbar.setLayoutParams(params);
        } else {
            // 横屏模式
            btnScreen.setVisibility(GONE);
            // Landscape drops the portrait anchor and places the group before the timeline. The
            // microphone's visibility is left as it was.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlToolbar.getLayoutParams();
            params.removeRule(RelativeLayout.END_OF);
            params.addRule(RelativeLayout.START_OF, R.id.ll_camera_player_timeline);
            // With flags index 0, the START_OF rule just added is removed again and the group is
            // pinned to the parent's end instead.
            if (deviceUIHelper != null && deviceUIHelper.getIndex() == 0) {
                params.removeRule(RelativeLayout.START_OF);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            controlToolbar.setLayoutParams(params);
        }
    }

    /**
     * 更新回放时间
     *
     * @param dateLine 时间
     */
    public void setDateLine(String dateLine) {
        // Shows the date without its year. The "today" check compares the full dateLine, not
        // displayDate, so dateLine must be in the same format getTodayDate returns.
        String displayDate = TimeUtils.stripYear(dateLine);
        timelineText.setText(displayDate);
        if (TextUtils.equals(dateLine, TimeUtils.getTodayDate()) && LocaleUtil.isSimplifiedChinese(getContext())) {
            // Replaces the date text only when the locale is Simplified Chinese; other locales
            // keep the year-less date.
            timelineText.setText(R.string.date_today_record);
        }
    }

    /**
     * 设置静音是否可用
     *
     * @param enable 可用
     */
    public void setMuteEnable(boolean enable) {
        // Enabled and clickable always follow the same flag.
        btnMute.setEnabled(enable);
        btnMute.setClickable(enable);
    }

    /**
     * 设备是否处于回放界面
     *
     * @param isPlayback true 回放界面
     */
    public void setPlayback(boolean isPlayback) {
        // Only hides buttons: passing false does not restore them. resetToolbar, showControl or
        // showMicrophone bring them back.
        if (isPlayback) {
            // 隐藏暂停、喊话按钮
            btnControl.setVisibility(GONE);
            btnMicrophone.setVisibility(GONE);
        }
    }

    /**
     * 设置回放速度图标
     *
     * @param speedText String, 根据文本设置图标
     */
    public void setSpeedIcon(String speedText) {
        // Returns early on empty text, leaving both the icon and the description as they were.
        if (StringUtils.isEmpty(speedText)) {
            return;
        }
        int iconRes = R.mipmap.icon_camera_playback_speed_left;
        // Removing "X" lets "4X" match SPEED_4; "1X" and any other value, for example "16X", keep
        // the default icon.
        switch (speedText.replace("X", "")) {
            case SPEED_2:
                iconRes = R.mipmap.icon_camera_playback_speed_left2;
                break;
            case SPEED_4:
                iconRes = R.mipmap.icon_camera_playback_speed_left4;
                break;
            case SPEED_8:
                iconRes = R.mipmap.icon_camera_playback_speed_left8;
                break;
            default:
                break;
        }
        btnSpeed.setImageDrawable(ResourceUtil.getDrawable(iconRes));
        // The unstripped text is stored, so getSpeedDescription returns it exactly as it was
        // passed in.
        btnSpeed.setContentDescription(speedText);
    }

    /**
     * Lays the toolbar out for the orientation: the full-screen button shows its "leave" state in
     * landscape, and the capture buttons only work while the device is connected.
     */
    public void setOrientationLayout(int orientation, boolean isConnect) {
        // Selected only for ORIENTATION_LANDSCAPE; any other orientation value clears the
        // selection.
        btnScreen.setSelected(orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        if (isConnect) {
            enableScreencap();
        } else {
            disableScreencap();
        }
    }

    /**
     * Brings back the full toolbar after showLimitedToolbar. The speed button is left to
     * setSpeedVisibility, which follows the camera type, as this also runs on live view.
     */
    public void resetToolbar() {
        // Unlike showLimitedToolbar, this also resets clickability and the screencap enabled
        // state, so buttons disabled earlier come back usable.
        btnMute.setVisibility(VISIBLE);
        btnScreencap.setVisibility(VISIBLE);
        btnScreenshot.setVisibility(VISIBLE);
        btnResolution.setVisibility(VISIBLE);
        btnScreen.setVisibility(VISIBLE);
        btnControl.setVisibility(VISIBLE);
        btnMicrophone.setVisibility(VISIBLE);
        controlToolbar.setVisibility(VISIBLE);
        timelineLayout.setVisibility(VISIBLE);
        timelineText.setVisibility(VISIBLE);
        timelineIcon.setVisibility(VISIBLE);
        enableClickableButtons();
        enableScreencap();
    }

    public void disableScreencap() {
        // Dims to 40% opacity and disables the button so it takes no clicks; enableScreencap
        // reverses both.
        btnScreencap.setEnabled(false);
        btnScreencap.setAlpha(0.4F);
    }

    /**
     * 展示简易工具栏
     */
    public void showLimitedToolbar() {
        // Keeps only mute, screencap and screenshot, and hides the whole control group and
        // timeline. Enabled and clickable states are left untouched.
        btnMute.setVisibility(VISIBLE);
        btnScreencap.setVisibility(VISIBLE);
        btnScreenshot.setVisibility(VISIBLE);
        btnResolution.setVisibility(GONE);
        btnScreen.setVisibility(GONE);
        btnControl.setVisibility(GONE);
        btnMicrophone.setVisibility(GONE);
        btnSpeed.setVisibility(GONE);
        controlToolbar.setVisibility(GONE);
        timelineLayout.setVisibility(GONE);
        timelineText.setVisibility(GONE);
        timelineIcon.setVisibility(GONE);
    }

    public void setTimelineVisibility(int streamType, boolean show) {
        // Stream type 1 always hides the timeline, whatever show says. Other types show it only
        // when show is true and ActivityUtils.isActivityAlive accepts the application context.
        if (streamType == 1) {
            timelineLayout.setVisibility(GONE);
        } else {
            timelineLayout.setVisibility(show && ActivityUtils.isActivityAlive(AppContextHolder.getAppContext()) ? VISIBLE : GONE);
        }
    }

    public void enableClickableButtons() {
        // Restores clickability for these three buttons only; it does not change enabled state or
        // alpha.
        btnScreencap.setClickable(true);
        btnScreenshot.setClickable(true);
        btnResolution.setClickable(true);
    }

    public void enableScreencap() {
        btnScreencap.setEnabled(true);
        btnScreencap.setAlpha(1.0F);
    }

    public void showToolbar() {
        // Slides back to the resting position at full opacity over 240 ms. Clearing the listener
        // matters because animate() returns the same animator that hideToolbar uses, and its end
        // listener would otherwise set the view GONE after this show.
        animate()
            .translationY(0)
            .alpha(1.0f)
            .setDuration(240)
            .setListener(null)
            .start();
        // Runs at once rather than on animation end, so the view is visible while it slides in.
        setVisibility(VISIBLE);
    }

    public void hideToolbar() {
        // Slides down by the view's own current height, with alpha unchanged. If the height is 0
        // because layout has not run yet, the view does not move but still becomes GONE after 240
        // ms.
        int windowHeight = getHeight();
        animate()
            .translationY(windowHeight)
            .setDuration(240)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Set only at the end, so the slide-out stays visible while it runs.
                    setVisibility(GONE);
                }
            })
            .start();
    }
}
