/*
 * Adds pan/tilt controls, a tabbed pager of PTZ, cruise and preset-position pages, and a talk
 * (microphone) area on top of the base live view. onCreateView inflates the layout, builds the PTZ
 * view with setupPtzView, fills the pager with setupPagerAdapter and binds the tab bar to it.
 * Device features, orientation, player state and connection status later toggle visibility and
 * enabled state. The camera, IO-control replies and cruise results are passed on to the cruise and
 * preset child views when they exist, and PTZ touch events go to an externally set listener. The
 * pager is rebuilt on feature and visibility changes, and each rebuild inflates fresh cruise and
 * preset views.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zaldefen.view.PtzView;
import com.zaldefen.view.TGTabSwitchView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.app.adapter.TGViewPagerAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.widget.CruiseControlView;
import com.tg.app.widget.PrePositionControlView;
import com.tg.app.widget.PtzControlView;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.lamp.view.PtzDirectionView;

import java.util.ArrayList;

public class CameraLiveFragment extends CameraLiveViewFragment implements PtzView.PtzControlListener {
    protected PtzView ptzView;
    protected ViewPager viewPager;
    protected TGTabSwitchView tabSwitchView;
    /**
     * Receives the PTZ start, move and stop events that this fragment gets as the PTZ view's touch
     * listener; while null, those events are dropped.
     */
    protected PtzView.PtzControlListener ptzListener;
    /**
     * Created only by setupPagerAdapter when the activity reports cruise support, so it stays null
     * on other devices and every use is null-checked.
     */
    private CruiseControlView cruiseView;
    private static final String TAG = "CameraPlayerView";
    /**
     * Created by setupPagerAdapter in both its cruise branch and its preset branch, and replaced
     * on every rebuild.
     */
    private PrePositionControlView prePositionView;
    /**
     * Holds the talk button for landscape, shown or hidden only by updateControlsVisibility while
     * in landscape.
     */
    protected View speakingLandLayout;

    /**
     * The arguments are built by the base class, so the base class restores deviceFeature and
     * deviceItem from them.
     */
    public static CameraLiveFragment newInstance(DeviceFeature feature, DeviceItem deviceItem) {
        var fragment = new CameraLiveFragment();
        var args = CameraLiveViewFragment.createArguments(feature, deviceItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewPager and tabSwitchView already exist, which
        // setDeviceFeature and setPtzVisibility dereference without checks.
        setDeviceFeature(deviceFeature);
        TgLogger.infoWithProcess(TAG, "onActivityCreated");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TgLogger.infoWithProcess(TAG, "Orientation");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The simplified-Chinese locale gets its own layout; both layouts must contain every id
        // looked up below.
        int layoutId = R.layout.camera_live_fragment;
        if (LocaleUtil.isSimplifiedChinese(getContext())) {
            layoutId = R.layout.camera_live_fragment_chinese;
        }
        var rootView = inflater.inflate(layoutId, container, false);
        cameraView = rootView.findViewById(R.id.cameraview);
        tabSwitchView = rootView.findViewById(R.id.switchTab);
        viewPager = rootView.findViewById(R.id.viewPager);
        // The PTZ view must exist before setupPagerAdapter, because it becomes page 0 of the
        // pager.
        setupPtzView(deviceFeature, this);
        // The listener is attached before the pager is bound, so page changes raised during
        // binding reach onPageSelectedAt.
        tabSwitchView.setTabEventListener(tabEventListener);
        setupPagerAdapter();
        tabSwitchView.setViewPager(viewPager);
        micphoneLayout = rootView.findViewById(R.id.rel_camera_live_micphone);
        recordAudioView = rootView.findViewById(R.id.btn_camera_live_speaking);
        setupTouchListener();
        recordViewIcon = rootView.findViewById(R.id.record_view_icon_inside);
        shadowLayout = rootView.findViewById(R.id.yc_shadow_layout);
        landRecordAudioView = rootView.findViewById(R.id.btn_camera_live_speaking_land);
        // Both the portrait and the landscape talk buttons report to this fragment through the
        // same listener.
        recordAudioView.setRecordAudioListener(this);
        landRecordAudioView.setRecordAudioListener(this);
        breathingLightView = rootView.findViewById(R.id.camera_live_light_view);

        speakingLandLayout = rootView.findViewById(R.id.camera_live_speaking_land_layout);
        resolutionLandLayout = rootView.findViewById(R.id.camera_live_player_resolution_land_layout);
        // Recording starts disabled; onResume calls refreshViews, which enables it only once a
        // connected camera is present.
        setRecordControlsEnabled(false);
        breathingLightView.setStyle(Paint.Style.FILL);
        breathingLightView.setColor(getContext().getResources().getColor(R.color.breathing_light_color));
        // The breathing light is tied to the portrait talk button.
        breathingLightView.setParentView(recordAudioView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the global object stored under the preset adapter's tag, so it does not outlive
        // this fragment.
        AppContextHolder.getInstance().removeGlobalObject(PrePositionFragmentAdapter.TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        var cameraActivity = (CameraViewActivity) getActivity();
        // When this branch runs, an existing preset view is reset and told whether PTZ zoom is
        // supported, so that it can offer a PTZ reset.
        if (cameraActivity.isPresetPosSupported() && StringUtils.equalsSafe("default", "HSAB")) {
            if (prePositionView != null) {
                prePositionView.resetViewState();
                prePositionView.setSupportPTZReset(cameraActivity.isPtzZoomSupported());
            }
        }
        refreshViews();
    }

    /**
     * The same command type and payload go to both the preset view and the cruise view, for
     * whichever of them exists.
     */
    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        if (prePositionView != null) {
            prePositionView.onCommandReceived(type, data);
        }
        if (cruiseView != null) {
            cruiseView.onDeviceData(type, data);
        }
    }

    /**
     * PTZ touch events are relayed as they are; start, move and stop all follow this pattern.
     */
    @Override
    public void onPtzStart(int type) {
        if (ptzListener != null) {
            ptzListener.onPtzStart(type);
        }
    }

    /**
     * The camera is also stored, so cruise and preset views inflated later by setupPagerAdapter
     * can be bound to it; views that exist now are bound here.
     */
    public void setCamera(@NonNull Camera camera) {
        this.camera = camera;

        if (prePositionView != null) {
            prePositionView.setCamera(camera);
        }
        if (cruiseView != null) {
            cruiseView.bindCamera(camera, getActivity());
        }
    }

    /**
     * Offline devices get a gray microphone icon and the plain white-button shadow color.
     */
    @Override
    public void onDeviceOff() {
        super.onDeviceOff();
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_gray);
        }

        if (shadowLayout != null) {
            shadowLayout.setShadowColor(getResources().getColor(R.color.white_rounded_btn_shadow_color));
        }
    }

    /**
     * Picks one of three PTZ layouts and keeps the current view when it already matches. For
     * example, on a vertical-only device a PtzDirectionView with orientation 1 is kept and one
     * with orientation 0 is inflated again; on a horizontal-only device the rule is reversed. A
     * new view is not attached to any parent here, and it only appears once setupPagerAdapter uses
     * it as page 0. The touch listener is set again on every call.
     */
    public void setupPtzView(DeviceFeature deviceFeature, PtzView.PtzControlListener ptzPressListener) {
        if (DeviceFeatureUtils.isVertOnly(deviceFeature)) {
            if (ptzView == null || !(ptzView instanceof PtzDirectionView) || ((PtzDirectionView) ptzView).getOrientation() == 0) {
                ptzView = (PtzDirectionView) View.inflate(getContext(), R.layout.layout_ver_ptz_view, null);
            }
        } else if (DeviceFeatureUtils.isHorZOnly(deviceFeature)) {
            if (ptzView == null || !(ptzView instanceof PtzDirectionView) || ((PtzDirectionView) ptzView).getOrientation() == 1) {
                ptzView = (PtzDirectionView) View.inflate(getContext(), R.layout.layout_hor_ptz_view, null);
            }
        } else {
            if (ptzView == null || !(ptzView instanceof PtzControlView)) {
                ptzView = (PtzControlView) View.inflate(getContext(), R.layout.layout_ptz_view, null);
            }
        }

        ptzView.setOnPtzControlTouchListener(ptzPressListener);
    }

    private void refreshViews() {
        updateMicLayoutVisibility();
        // Record controls are enabled only when a camera is set and connected.
        setRecordControlsEnabled(camera != null && camera.isConnected());
    }

    public void onCruiseResult(Intent trackResult) {
        if (cruiseView != null) {
            cruiseView.onTrackListResult(trackResult);
        }
    }

    @Override
    protected void updateMicLayoutVisibility() {
        super.updateMicLayoutVisibility();
        // After the base logic, the microphone area is shown only while the first pager page (the
        // PTZ page) is current.
        micphoneLayout.setVisibility(tabSwitchView.getCurPageIndex() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        TgLogger.debugLegacy("configurationView" + DeviceFeatureUtils.isPtzSupported(deviceFeature));
        TgLogger.logStackTraceDefault();
        // Both branches below null-check ptzView, because a device without PTZ support may never
        // have one.
        if (ptzView != null) {
            ptzView.setLandscape(isLandscape);
        }

        // In landscape with PTZ support, the call below shows PTZ and hides the landscape talk and
        // resolution layouts. In portrait, the portrait background is restored and microphone
        // visibility is worked out again.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ptzView != null) {
                ptzView.setImageView(R.mipmap.ptz_control_bg_land);
            }
            if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
                viewPager.setVisibility(View.VISIBLE);
                if (ptzView != null) {
                    ptzView.setVisibility(View.VISIBLE);
                }
                updateControlsVisibility(false, true, false);
            }
        } else {
            if (ptzView != null) {
                ptzView.setImageView(R.mipmap.ptz_control_bg_new);
            }
            updateMicLayoutVisibility();
        }
    }

    @Override
    public void setDeviceFeature(DeviceFeature deviceFeature) {
        super.setDeviceFeature(deviceFeature);
        TgLogger.infoWithProcess(TAG, "updateDeviceFeature " + DeviceFeatureUtils.isPtzSupported(deviceFeature) + ", " + DeviceFeatureUtils.isMultiChannel(deviceFeature));
        TgLogger.logStackTraceDefault();
        // A multi-channel device hides the PTZ area even when PTZ is supported.
        if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
            setupPtzView(deviceFeature, this);
            setPtzVisibility(View.VISIBLE);
            if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                setPtzVisibility(View.GONE);
            }
        } else {
            // This branch requires viewPager to exist, so this method must not run before
            // onCreateView.
            viewPager.setVisibility(View.GONE);
            if (ptzView != null) {
                ptzView.setVisibility(View.GONE);
            }
        }

        updateMicLayoutVisibility();
        // The pager is rebuilt after setupPtzView, so that page 0 is the current PTZ view.
        setupPagerAdapter();
    }

    /**
     * Tab taps and page swipes use the same rule as updateMicLayoutVisibility, but with the
     * reported position.
     */
    public void onPageClick(int position) {
        TgLogger.debugLegacy("TGTabSwitchView onPageClick position = " + position);
        micphoneLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPtzStop() {
        if (ptzListener != null) {
            ptzListener.onPtzStop();
        }
    }

    public void onPageSelectedAt(int position) {
        TgLogger.debugLegacy("TGTabSwitchView onPageSelected position = " + position);
        micphoneLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The PTZ position is passed on to the preset view when one exists.
     */
    public void setPtzPosition(AVIOCTRLDEFs.Vector3f pos) {
        if (prePositionView != null) {
            prePositionView.setPtzPos(pos);
        }
    }

    @Override
    public void onPlayerStatusChanged(boolean playState) {
        // Visibility follows the player state only for single-channel devices with PTZ support.
        if (ptzView != null) {
            TgLogger.debugLegacy("setPtzControlViewVisible show = " + playState);
            // For example, a playing stream on a multi-channel PTZ device gives false here, so the
            // PTZ area is hidden.
            boolean ptzShown = DeviceFeatureUtils.isPtzSupported(deviceFeature) && !DeviceFeatureUtils.isMultiChannel(deviceFeature);
            setPtzVisibility(playState && ptzShown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setRecordControlsEnabled(boolean enable) {
        CameraBaseActivity cameraViewActivity = (CameraViewActivity) getActivity();
        // Offline devices are forced to disabled unless the activity uses a local connection; if
        // the activity is null, the caller's value stands. For example, an offline device on a
        // remote connection asked for true ends with false, a non-clickable PTZ view and the
        // disabled background.
        if (!DeviceHelper.isOnline(deviceItem) && cameraViewActivity != null && !cameraViewActivity.isLocalConnect()) {
            enable = false;
            super.setRecordControlsEnabled(false);
        } else {
            super.setRecordControlsEnabled(enable);
        }

        TgLogger.debug(TAG, "enable2 = " + enable);
        if (ptzView != null) {
            // The PTZ view's clickability and background follow the final enable value.
            ptzView.setClickable(enable);
            if (enable) {
                ptzView.setImageView(R.mipmap.ptz_control_bg_new);
            } else {
                ptzView.setImageView(R.mipmap.ptz_control_bg_disable_new);
            }
        }
    }

    /**
     * The pager and the PTZ view always share one visibility, so hiding PTZ also hides the cruise
     * and preset pages.
     */
    protected void setPtzVisibility(int visibility) {
        if (ptzView != null) {
            ptzView.setVisibility(visibility);
        }
        viewPager.setVisibility(visibility);
    }

    public void setPtzClickable(boolean clickable) {
        if (ptzView != null) {
            ptzView.setClickable(clickable);
        }
    }

    /**
     * Page 0 is always ptzView. With cruise support, cruise and preset pages follow for three
     * pages in total; in the preset branch a preset page follows for two; otherwise there is only
     * one page and the tab bar is hidden. Cruise and preset views are inflated again on each call
     * and bound to the camera if one is set. If the activity is null, the method returns before
     * any adapter is set.
     */
    public void setupPagerAdapter() {
        TgLogger.debugLegacy("setPagerAdapter");
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(ptzView);
        var cameraViewActivity = (CameraViewActivity) getActivity();
        if (cameraViewActivity == null) {
            return;
        }

        if (cameraViewActivity.isCruiseSupported()) {
            var layoutParams = (RelativeLayout.LayoutParams) tabSwitchView.getLayoutParams();
            if (layoutParams != null) {
                // With cruise support, the tab bar is widened to 250 dp, converted to pixels for
                // the current screen density.
                layoutParams.width = DensityUtil.dpToPx(getContext(), 250.0F);
                tabSwitchView.setLayoutParams(layoutParams);
                tabSwitchView.setVisibility(View.VISIBLE);
                tabSwitchView.setTabTitles(getString(R.string.txt_cruise_and_presetpos), getContext());
            }
            cruiseView = (CruiseControlView) View.inflate(getContext(), R.layout.layout_view_cruise, null);
            viewList.add(cruiseView);
            if (camera != null) {
                cruiseView.bindCamera(camera, getActivity());
            }

            prePositionView = (PrePositionControlView) View.inflate(getContext(), R.layout.layout_prepostion_view_cruise, null);
            viewList.add(prePositionView);
            if (camera != null) {
                prePositionView.setCamera(camera);
            }
            prePositionView.setSupportWatchPos(cameraViewActivity.isSupportLenses());
        } else if (cameraViewActivity.isPresetPosSupported() && StringUtils.equalsSafe("default", "HSAB") && !isLandscape) {
            TgLogger.debugLegacy("setPagerAdapter true");
            tabSwitchView.setVisibility(View.VISIBLE);
            setPtzVisibility(View.VISIBLE);
            prePositionView = (PrePositionControlView) View.inflate(getContext(), R.layout.layout_prepostion_view, null);
            viewList.add(prePositionView);
            if (camera != null) {
                prePositionView.setCamera(camera);
            }
            prePositionView.setSupportWatchPos(cameraViewActivity.isSupportLenses());
        } else {
            tabSwitchView.setVisibility(View.GONE);
        }

        // Landscape hides the tab bar whatever branch ran above.
        if (isLandscape) {
            tabSwitchView.setVisibility(View.GONE);
        }

        // A new adapter replaces the old one, together with any previously inflated pages.
        viewPager.setAdapter(new TGViewPagerAdapter(viewList));
    }

    @Override
    public void onPtzMove(int type) {
        if (ptzListener != null) {
            ptzListener.onPtzMove(type);
        }
    }

    @Override
    public void updateControlsVisibility(boolean showRecord, boolean showPtz, boolean showPreset) {
        super.updateControlsVisibility(showRecord, showPtz, showPreset);
        // Talk controls also require the device to have a speaker. The landscape-only layouts are
        // toggled just while in landscape, but the tab bar visibility and the pager rebuild happen
        // in both orientations.
        showRecord = showRecord && DeviceFeatureUtils.hasSpeaker(deviceFeature);
        if (isLandscape) {
            speakingLandLayout.setVisibility(showRecord ? View.VISIBLE : View.GONE);
            setPtzVisibility(showPtz ? View.VISIBLE : View.GONE);
            resolutionLandLayout.setVisibility(showPreset ? View.VISIBLE : View.GONE);
        }
        tabSwitchView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        setupPagerAdapter();
    }

    @Override
    public void updatePlaybackState(boolean isPlayerConnected) {
        // Requires ptzView to exist; this tells the PTZ view whether to send PTZ commands.
        ptzView.setSendPTZCmd(isPlayerConnected);
    }

    @Override
    public int getLiveViewType() {
        // Reports the PTZ view's visibility, and GONE when there is no PTZ view.
        if (ptzView == null) {
            return View.GONE;
        } else {
            return ptzView.getVisibility();
        }
    }

    public void setPtzListener(PtzView.PtzControlListener listener) {
        this.ptzListener = listener;
    }

    /**
     * Routes both page swipes and tab taps to the microphone-visibility handlers.
     */
    protected final TGTabSwitchView.TabEventListener tabEventListener = new TGTabSwitchView.TabEventListener() {
        @Override
        public void onPageSelected(int position) {
            onPageSelectedAt(position);
        }

        @Override
        public void onTabSelected(int position) {
            onPageClick(position);
        }
    };

}
