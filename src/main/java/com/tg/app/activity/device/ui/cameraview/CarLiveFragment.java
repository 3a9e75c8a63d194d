/*
 * Car-mode live view that places the camera's talk controls beside an embedded map. onCreateView
 * inflates the layout, creates the map through the map module and hides its container when none is
 * returned, then wires the portrait and landscape talk buttons to the base class's record
 * callbacks. Each lifecycle step is passed on to the map view when one exists, and onResume
 * requests the drive position for the device's uuid. Orientation changes swap the map card and the
 * portrait talk button for the landscape speaking layout. Talk controls are enabled from
 * connectivity, not from the flag the callers pass.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.map.view.TGMapView;

public class CarLiveFragment extends CameraLiveViewFragment {

    private static final String TAG_CAR_LIVE = "CarLiveFragment";
    private View mapCardView;
    private View landSpeakingLayout;


    /**
     * Null when the map module returns no view; every use below checks for null first.
     */
    private com.tg.appcommon.car.IMapView mapView;

    /**
     * Must run after mapView is created in onCreateView; it passes the saved state to the map's
     * onCreate before attaching the move listener.
     */
    private void initMapView(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            // Each requestLocationPermission query creates a new PermissionHelper and returns the result of the
            // basic-permission request.
            mapView.setTGMapViewMoveListener(new com.tg.appcommon.car.IMapView.MapViewMoveListener() {
                @Override
                public void onSpeedChanged(double speed) {

                }

                @Override
                public boolean requestLocationPermission() {
                    PermissionHelper permissionHelper = new PermissionHelper(getActivity());
                    return permissionHelper.requestBasicPermissions(getActivity());
                }
            });
        }
    }

    /**
     * The arguments come from createArguments, so the base onCreate restores the feature and
     * device from them.
     */
    public static CarLiveFragment newInstance(DeviceFeature deviceFeature, DeviceItem deviceItem) {
        CarLiveFragment fragment = new CarLiveFragment();
        Bundle args = createArguments(deviceFeature, deviceItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // deviceItem is already set here because the base onCreate restored it from the arguments
        // earlier in the lifecycle.
        if (mapView != null) {
            mapView.setDeviceItem(deviceItem);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_live, container, false);
        cameraView = view.findViewById(R.id.cameraview);

        FrameLayout mapLayout = view.findViewById(R.id.fl_map_container);
        // Created with the tag "map_from_car"; a null result hides the container and leaves the
        // fragment without a map.
        mapView = ModuleProvider.getMapModule().createMapView(getContext(), "map_from_car");
        if (mapView != null) {
            mapLayout.addView(mapView);
        } else {
            mapLayout.setVisibility(View.GONE);
        }
        initMapView(savedInstanceState);

        micphoneLayout = view.findViewById(R.id.rel_camera_live_micphone);
        recordAudioView = view.findViewById(R.id.btn_camera_live_speaking);
        // Called right after recordAudioView is found, because setupTouchListener installs nothing
        // on a null view.
        setupTouchListener();
        recordViewIcon = view.findViewById(R.id.record_view_icon_inside);
        shadowLayout = view.findViewById(R.id.yc_shadow_layout);
        // Both buttons report to this fragment, so portrait and landscape share onRecordStart and
        // onRecordStop.
        recordAudioView.setRecordAudioListener(this);
        landRecordAudioView = view.findViewById(R.id.btn_camera_live_speaking_land);
        landRecordAudioView.setRecordAudioListener(this);

        breathingLightView = view.findViewById(R.id.camera_live_light_view);
        breathingLightView.setStyle(Paint.Style.FILL);
        breathingLightView.setColor(getContext().getResources().getColor(R.color.breathing_light_color));
        breathingLightView.setParentView(recordAudioView);
        mapCardView = view.findViewById(R.id.rel_map_cardView);
        landSpeakingLayout = view.findViewById(R.id.camera_live_speaking_land_layout);
        resolutionLandLayout = view.findViewById(R.id.camera_live_player_resolution_land_layout);

        // Calls the override below, which decides from connectivity, so the buttons may start
        // enabled despite the false argument.
        setRecordControlsEnabled(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is the only one handled. On denial a settings dialog about location
            // is shown. On grant, onClickPhoneLocation runs at once if the map is ready, which
            // requires mapView to be a TGMapView; otherwise the flag is set on the map view.
            case 0:
                if (!PermissionHelper.allGranted(grantResults)) {
                    PermissionHelper permissionHelper = new PermissionHelper(getContext());
                    permissionHelper.showGoToSettingsDialog(getResources().getString(R.string.permission_settings_title),
                            getResources().getString(R.string.permission_settings_location));
                } else {
                    if (mapView != null) {
                        if (mapView.isMapReady()) {
                            ((TGMapView) mapView).onClickPhoneLocation();
                        } else {
                            mapView.setLocationSuccessPhone(true);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.setAllGesturesEnabled(true);
            TgLogger.infoWithProcess(TAG_CAR_LIVE, "onResume ");
            // deviceItem must be non-null whenever a map view exists, since its uuid is read
            // directly.
            mapView.requestDrivePosition(false, deviceItem.uuid);
        }

        updateMicVisibility();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void updatePlaybackState(boolean isPlaying) {
    }

    @Override
    public int getLiveViewType() {
        return 8;
    }

    @Override
    public void onRecordStop() {
        // After the base stop, the gray icon and default shadow are set again, the same values
        // resetMicIcon applies.
        super.onRecordStop();
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_gray);
        }

        if (shadowLayout != null) {
            shadowLayout.setShadowColor(getResources().getColor(R.color.white_rounded_btn_shadow_color));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Orientation handling and the recording stop happen in the base call, which in turn
        // invokes the override below.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        // Requires the views from onCreateView. Landscape hides the map card and the portrait talk
        // button and shows the landscape speaking layout; portrait reverses this.
        if (isLandscape) {
            mapCardView.setVisibility(View.GONE);
            recordAudioView.setVisibility(View.GONE);
            landSpeakingLayout.setVisibility(View.VISIBLE);

        } else {
            mapCardView.setVisibility(View.VISIBLE);
            recordAudioView.setVisibility(View.VISIBLE);
            landSpeakingLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void setRecordControlsEnabled(boolean enabled) {
        CameraViewActivity cameraActivity = (CameraViewActivity) getActivity();
        // The argument is not consulted. Controls turn off only when deviceItem is offline, the
        // host activity exists and it is not locally connected; in every other case, including a
        // fragment with no activity, they are enabled. The cast requires the host to be a
        // CameraViewActivity.
        if (!DeviceHelper.isOnline(deviceItem) && cameraActivity != null && !cameraActivity.isLocalConnect()) {
            super.setRecordControlsEnabled(false);
        } else {
            super.setRecordControlsEnabled(true);
        }
    }
}
