/*
 * Draws and edits one circular geofence for a device on a GoogleMap. A flag marker with a shaded
 * circle marks the fence, and separate markers show the device (car) and the phone. The host
 * supplies the map and device through bindMap, the warning icon through setWarningImageView and
 * the phone position through setLocation, all before any drawing call. Editing is gated by
 * mEditMode: toggleEditMode unlocks the switch, the radius seek bar then resizes the circle, and
 * saveFence uploads the flag position, radius and switch state. getCarFence loads the stored fence
 * through DriveHttpApi, and the notification config decides whether the warning icon shows.
 */
package com.tg.map.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.ggmap.R;
import com.tg.mapex.helper.DriveHttpApi;

import util.MapUtil;

public class ElectricFenceView extends RelativeLayout {

    public static final String PERMISSIONS_SHOWED_DIALOG = "permissions_showed_dialog";
    private static final String DEFAULT_RADIUS_TEXT = "2000";
    /**
     * Metres of radius per zoom level step in getZoomByRadius.
     */
    private static final float RADIUS_PER_ZOOM_LEVEL = 1500f;
    /**
     * Fence on/off switch; initView makes it non-clickable, and only toggleEditMode or
     * setElectricFenceEnabled make it clickable again.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch mSwEle;

    /**
     * Marker kinds; createMarkerOptions also uses each value as the marker's zIndex, so the flag
     * (3) draws above the car (2) and the phone (1).
     */
    public static final int MODE_PHONE = 1;
    public static final int MODE_CAR = 2;
    public static final int MODE_FLAG = 3;
    /**
     * Takes fitCamera when showFenceAtLocation falls back to the default coordinate, and is
     * cleared when a real position is shown; requestLocate passes it on as its fitCamera.
     */
    private boolean isUserSet = false;
    /**
     * Phone position from setLocation; null until the host supplies one.
     */
    private LatLng mLatLng;
    private Marker mPhoneMaker;
    private Marker mCarrMaker;
    private static final int MIN_RADIUS = 500;
    private Marker mFlagMaker;
    /**
     * Fallback coordinate used when neither a phone nor a device position is known.
     */
    private static final LatLng mDefaultLatLng = new LatLng(39.90881451, 116.39731407);
    /**
     * Cached device position; once filled it is not recomputed, even after setDeviceItem.
     */
    private LatLng mDeviceLatLng;
    private Circle mCircle;
    private boolean mGetLocation = false;
    /**
     * Chooses where refreshByMode and onCameraChangeFinish place the fence; set by setMode.
     */
    private int mode = MODE_FLAG;
    private View mRelSeekLayout;
    private SeekBar seekBar;
    private boolean mEditMode = false;
    private TextView mTvRadius;
    private ImageView mBtnEleceWarning;
    /**
     * Number of "efence-in" and "efence-out" entries in the push params; 0 shows the warning icon,
     * and saveWarnConfig sets it to 2.
     */
    private int state = 0;
    private NotifyConfigBean mNotifyConfigBean;
    /**
     * Set by the host through setTouched; while true, onCameraChangeFinish leaves the markers
     * where they are.
     */
    private boolean isTouched = false;
    /**
     * Makes zoomInitially zoom the camera only once.
     */
    private boolean mLargeZoom = false;
    private static final float mDefaultZoom = 15;
    private GoogleMap mMap;
    private DeviceItem deviceItem;
    private FenceBean bean;
    /**
     * Stays true only when requestLocate found a phone position, which lets locateIfPending show
     * it again after permission is granted.
     */
    private boolean requestLocation = false;

    public ElectricFenceView(Context context) {
        super(context);
        initView(context);
    }

    public ElectricFenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ElectricFenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Converts the device item's coordinate through MapUtil.convertLatLng the first time both lat
     * and lng are non-zero; a zero in either counts as no position, and null is returned.
     */
    private LatLng getDeviceLocation() {
        if (mDeviceLatLng == null) {
            if (deviceItem != null) {
                if (deviceItem != null && deviceItem.lat != 0 && deviceItem.lng != 0) {
                    mDeviceLatLng = MapUtil.convertLatLng(new LatLng(deviceItem.lat, deviceItem.lng));
                }
            }
        }
        if (mDeviceLatLng != null) {
            TgLogger.debug("TG#", "onDeviceLocation latitude = " + mDeviceLatLng.latitude + ", longitude = " + mDeviceLatLng.longitude);
        }
        return mDeviceLatLng;
    }

    /**
     * Blocks the radius seek bar outside edit mode: a press shows a tip toast, and every event is
     * consumed so the bar does not move. In edit mode the event goes to the bar's own handler, and
     * its result is returned.
     */
    private boolean onRadiusTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mEditMode) {
                ToastUtils.showToastTextOnUi(ResourceUtil.getString(R.string.open_edit_tip));
                return true;
            }
        }
        if (mEditMode) {
            return seekBar.onTouchEvent(event);
        } else
            return true;
    }

    /**
     * Places the marker for the given mode, optionally centres the camera at the default zoom, and
     * for the flag also draws the circle. Any mode other than the three constants, such as 999
     * from showFenceAtLocation, draws no marker and keeps isUserSet.
     */
    private void showFenceAt(LatLng latLng, int mode, boolean fitCamera) {
        TgLogger.logStackTraceDefault();
        if (!MapUtil.isValidLatLng(latLng)) {
            return;
        }
        TgLogger.debug("TG#", "mode = " + mode + ",location =" + fitCamera + ",latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
        // Only the first call in the view's life zooms to the default level.
        zoomInitially();
        if (mode == MODE_FLAG) {
            updateFlagMarker(latLng);
        } else if (mode == MODE_CAR) {
            updateCarMarker(latLng);
        } else if (mode == MODE_PHONE) {
            updatePhoneMarker(latLng);
        }
        if (fitCamera) {
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mDefaultZoom));
            }
            if (mode == 999) {

            } else {
                isUserSet = false;
            }
        }
        // Pauses the calling thread for 300 ms, then draws the circle with the seek bar radius and
        // re-zooms the camera to fit it; updateCircleAt needs mMap to be non-null.
        if (mode == MODE_FLAG) {
            SystemClock.sleep(300);
            updateCircle(latLng);
            updateCircleAt();
        }
    }


    /**
     * Same gate as onRadiusTouch, but for the switch; events after a blocked press are still
     * passed to the switch.
     */
    private boolean onSwitchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mEditMode) {
                ToastUtils.showToastTextOnUi(ResourceUtil.getString(R.string.open_edit_tip));
                return true;
            }
        }
        return mSwEle.onTouchEvent(event);
    }

    /**
     * Creates the car marker once, centred on its icon, and afterwards only moves it; nothing is
     * created while mMap is null.
     */
    private void updateCarMarker(LatLng latlng) {
        if (mCarrMaker == null) {
            MarkerOptions options = createMarkerOptions(latlng, MODE_CAR);
            options.anchor(0.5f, 0.5F);
            if (mMap != null)
                mCarrMaker = mMap.addMarker(options);
        } else {
            mCarrMaker.setPosition(latlng);
        }

    }

    /**
     * Picks the icon by kind; the flag and any unknown value get the fence bitmap.
     */
    private MarkerOptions createMarkerOptions(LatLng latLng, int flag) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.draggable(false);
        options.zIndex(flag);
        int bitmapResId = R.mipmap.icon_fence_marker;
        if (flag == MODE_CAR) {
            bitmapResId = R.mipmap.map_offline_car;
        } else if (flag == MODE_PHONE) {
            bitmapResId = R.mipmap.map_phone_maker;
        }
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                bitmapResId)));
        return options;
    }

    /**
     * Uses the first fence in the list; an empty or null list keeps any fence loaded before. The
     * radius is shown in 100 m steps using integer division: 2550 gives progress 25 and text
     * "2500", and a radius of 100 or less becomes progress 1 ("100").
     */
    private void applyFenceList(FenceList list) {
        if (list != null && list.getItems() != null && list.getItems().size() > 0) {
            bean = list.getItems().get(0);
        }
        if (bean != null) {
            int progress = 1;
            if (bean.getRadius() > 100) {
                progress = bean.getRadius() / 100;
                seekBar.setProgress(progress);
                mTvRadius.setText(String.valueOf(progress * 100));
            } else {
                seekBar.setProgress(progress);
                mTvRadius.setText(String.valueOf(progress * 100));
            }
            // Draws the flag and circle at the stored centre first, then the car marker without
            // moving the camera.
            moveToFenceCenter();
            showFenceMode(MODE_CAR, false);
            // Checking the switch fires onSwitchChanged only if it was unchecked before.
            if (bean.getSwitchOn() == 1) {
                mSwEle.setChecked(true);
            } else {
                if (mBtnEleceWarning != null)
                    mBtnEleceWarning.setVisibility(View.GONE);
            }
        } else {
            TgLogger.debugLegacy("fenceBean is null");
            // With no fence, the default is progress 20, which the 100 m step turns into the 2000
            // shown by DEFAULT_RADIUS_TEXT. The flag goes to the device (or phone) position with
            // the camera on it, then the car marker is drawn.
            seekBar.setProgress(20);
            mTvRadius.setText(DEFAULT_RADIUS_TEXT);
            showFenceMode(MODE_FLAG, true);
            showFenceMode(MODE_CAR, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        // Inflates with attach set to true, so the layout's children become children of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_electric_fence_view, this, true);
        mSwEle = view.findViewById(R.id.sw_electric_fence);
        mSwEle.setOnCheckedChangeListener((button, state) -> {
            onSwitchChanged(button, state);
        });
        mSwEle.setOnTouchListener((v, event) -> {
            return onSwitchTouch(v, event);
        });
        mRelSeekLayout = view.findViewById(R.id.rel_electric_fence_setting_layout);
        mTvRadius = view.findViewById(R.id.tv_range_radius);
        mTvRadius.setTypeface(EditTextHintHelper.getDinMediumTypeface());

        seekBar = view.findViewById(R.id.electric_fence_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Programmatic setProgress outside edit mode, as in applyFenceList, leaves the
                // circle and text alone; those callers set the text themselves.
                if (!mEditMode) {
                } else {

                    // Re-centres the circle on the flag with the new radius and re-zooms the
                    // camera to fit it.
                    if (mFlagMaker != null) {
                        updateCircle(mFlagMaker.getPosition());
                        updateCircleAt();
                    }

                    mTvRadius.setText(String.valueOf(progress * 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TgLogger.debug("TG#","onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar.setOnTouchListener((v, event) -> {
            return onRadiusTouch(v, event);
        });
        // The switch starts locked until edit mode is entered.
        setElectricFenceClickable(false);
    }

    /**
     * Requires a bound map, unlike the car and phone markers, which skip creation while mMap is
     * null.
     */
    private void updateFlagMarker(LatLng latlng) {
        if (mFlagMaker == null) {
            TgLogger.debug("TG#", "mFlagMaker == null");
            MarkerOptions options = createMarkerOptions(latlng, MODE_FLAG);
            mFlagMaker = mMap.addMarker(options);
        } else {
            mFlagMaker.setPosition(latlng);
        }
    }

    /**
     * Recounts fence subscriptions in the loaded config: none shows the warning icon, and any
     * hides it.
     */
    private void refreshWarningView() {
        state = 0;
        if (mNotifyConfigBean != null && mNotifyConfigBean.getPush_params() != null) {
            for (String str : mNotifyConfigBean.getPush_params()) {
                if ("efence-in".equals(str)) {// 电子围栏进入
                    state++;
                } else if ("efence-out".equals(str)) { // 电子围栏离开
                    state++;
                }
            }
        }
        mBtnEleceWarning.setVisibility(state == 0 ? VISIBLE : GONE);
    }

    /**
     * Keeps the camera target and sets the zoom from the current radius; the screen-point values
     * are only logged.
     */
    private void updateCircleAt() {
        LatLng center = mMap.getCameraPosition().target;
        Point cp = mMap.getProjection().toScreenLocation(center);
        int radius = seekBar.getProgress() * 100;
        Point pt2 = new Point();
        pt2.y = cp.y;
        int perMi = Math.round(radius / mMap.getCameraPosition().zoom);
        pt2.x = cp.x - perMi;
        TgLogger.debugLegacy("radius = " + radius + ", zoom = " + mMap.getCameraPosition().zoom + ", centerPoint.x = " + cp.x + ", centerPoint.y = " + cp.y + ", perMi = " + perMi);
        TgLogger.debugLegacy("getZoomByRadius(radius) = " + getZoomByRadius(radius));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, getZoomByRadius(radius)));

    }

    /**
     * Maps a radius in metres to a zoom level: it starts at 15 and drops one level per 1500 m
     * above 500, with an extra offset inside 1200..3800. For example, 2000 gives 15 - 1500/1500 -
     * 1 = 13, 1200 gives 15 - 700/1500 - 0.5 ≈ 14.03, 3600 gives 15 - 3100/1500 - 0.5 ≈ 12.43,
     * 4000 gives 15 - 3500/1500 ≈ 12.67, and anything under 500 stays 15.
     */
    private float getZoomByRadius(int radius) {
        float zoom = 15;
        if (radius < MIN_RADIUS) {
            return zoom;
        }
        if (radius >= 1200 && radius <= 3800) {
            if (radius != 1200 && radius < 3500) {
                zoom = zoom - (radius - MIN_RADIUS) / RADIUS_PER_ZOOM_LEVEL - 1;
            } else {
                zoom = zoom - (radius - MIN_RADIUS) / RADIUS_PER_ZOOM_LEVEL - 0.5f;
            }
        } else {
            zoom = zoom - (radius - MIN_RADIUS) / RADIUS_PER_ZOOM_LEVEL;
        }
        return zoom;
    }

    private void zoomInitially() {
        //zoom map initially
        if (!mLargeZoom) {
            mLargeZoom = true;
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.zoomTo(mDefaultZoom));
            }
        }
    }

    /**
     * Creates the circle on first use and otherwise moves and resizes it. The radius is the seek
     * bar progress times 100, in metres, and nothing is created while mMap is null.
     */
    private void updateCircle(LatLng mLatLng) {
        if (null == mCircle) {
            if (mMap != null)
                mCircle = mMap.addCircle(new CircleOptions()
                        .center(mLatLng)
                        .radius(seekBar.getProgress() * 100)
                        .fillColor(Color.parseColor("#33FB5D43"))
                        .strokeWidth(0));
        } else {
            LatLng center = mLatLng;
            double radius = seekBar.getProgress() * 100;
            if (mCircle != null) {
                mCircle.setCenter(center);
                mCircle.setRadius(radius);
            }
        }

    }

    /**
     * Shared devices never show the warning icon. If the config is not loaded yet, getData fetches
     * it, and refreshWarningView sets the icon when it arrives.
     */
    private void updateWarningView() {
        if (DeviceItemHelper.isShare(deviceItem)) {
            mBtnEleceWarning.setVisibility(View.GONE);
        } else {
            if (mNotifyConfigBean != null) {
                mBtnEleceWarning.setVisibility((state == 0) ? View.VISIBLE : View.GONE);
            } else {
                getData();
            }
        }
    }

    /**
     * Acts only in edit mode and only for devices with a car server; a null position is ignored. A
     * new flag created here gets zIndex 3 but no icon, so it shows the map's default marker rather
     * than the fence bitmap.
     */
    private void placeFenceMarkers(LatLng latLng) {
        if (mEditMode) {
            if (latLng == null || !DeviceItemHelper.hasCarServer(deviceItem)) return;
            updateCircle(latLng);
            if (mFlagMaker == null) {
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.draggable(false);
                options.zIndex(3);
                mFlagMaker = mMap.addMarker(options);
            } else {
                mFlagMaker.setPosition(latLng);
            }
        }
    }

    /**
     * Checking shows the radius controls and re-enables all map gestures; unchecking hides the
     * controls and the warning icon. It also runs for programmatic setChecked.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            updateWarningView();
            mRelSeekLayout.setVisibility(VISIBLE);
            if (mMap != null) {
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
        } else {
            mRelSeekLayout.setVisibility(View.GONE);
            mBtnEleceWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for devices without a car server. On failure it falls back to a flag at the
     * device or phone position plus the car marker, as when no fence exists.
     */
    public void getCarFence() {
        if (!DeviceItemHelper.hasCarServer(deviceItem)) return;
        DriveHttpApi.getFenceList(deviceItem.uuid, new DriveHttpApi.ResultCallback<FenceList>() {
            @Override
            public void onSuccess(FenceList bean) {
                applyFenceList(bean);
            }

            @Override
            public void onError(int code, String msg) {
                showFenceMode(MODE_FLAG, true);
                showFenceMode(MODE_CAR, false);
            }
        });
    }

    public void setElectricFenceClickable(boolean clickable) {
        if (mSwEle != null) {
            mSwEle.setClickable(clickable);
        }
    }

    private LatLng getLocation() {
        return mLatLng;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    /**
     * Keeps only latitude and longitude; no conversion is applied here, unlike the device
     * position.
     */
    public void setLocation(@NonNull Location location) {
        mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Disabling also makes the switch non-clickable.
     */
    public void setElectricFenceEnabled(boolean enabled) {
        if (mSwEle != null) {
            mSwEle.setEnabled(enabled);
            mSwEle.setClickable(enabled);
        }
    }

    /**
     * With no phone position, it uses the fallback coordinate under mode 999, which moves the
     * camera but draws no marker, clears requestLocation and stores fitCamera in isUserSet.
     */
    public void showFenceAtLocation(int mode, boolean fitCamera) {
        LatLng latLng = getLocation();
        if (latLng == null) {
            requestLocation = false;
            latLng = mDefaultLatLng;
            isUserSet = fitCamera;
            showFenceAt(latLng, 999, fitCamera);
        } else {
            isUserSet = false;
            showFenceAt(latLng, mode, fitCamera);
        }
    }

    /**
     * Returns true whenever a non-empty centre is stored, even when it does not split into two
     * parts and nothing is drawn; a non-numeric part makes parseDouble throw
     * NumberFormatException.
     */
    public boolean moveToFenceCenter() {
        if (bean != null && !StringUtils.isEmpty(bean.getCenter())) {
            // center is stored as "longitude,latitude"
            String[] split = bean.getCenter().split(",");
            if (split.length == 2) {
                double latitude = Double.parseDouble(split[1]);
                double longitude = Double.parseDouble((split[0]));
                // saveFence stores the flag marker's position, already in the map's frame.
                showFenceAt(new LatLng(latitude, longitude), MODE_FLAG, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Asks for coarse and fine location with a rationale dialog. The result callback does nothing,
     * so locating right away only happens when the permission is already held and locateIfGranted
     * is true.
     */
    public void requestLocationPermission(Activity activity, boolean locateIfGranted) {
        boolean hasLocatePermission = new PermissionHelper(activity).requestPermissionsWithFallback(activity,
                ResourceUtil.getString(R.string.permission_title_sys_location),
                ResourceUtil.getString(R.string.permission_fence_serve_message),
                ElectricFenceView::onPermissionResult, LOCATION_PERMISSIONS);
        if (hasLocatePermission && locateIfGranted) {
            locateIfPending();
        }
    }

    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Shows the phone marker again with the camera on it, but only after an earlier requestLocate
     * found a position.
     */
    public void locateIfPending() {
        if (requestLocation) {
            showFenceAtLocation(MODE_PHONE, true);
        }
    }

    private static void onPermissionResult(boolean granted, boolean isQuestionCancel) {

    }

    /**
     * Flips edit mode and locks or unlocks the switch to match.
     */
    public void toggleEditMode() {
        setElectricFenceClickable(mEditMode = !mEditMode);
    }

    /**
     * Must run before any drawing call; several paths use mMap without checking it.
     */
    public void bindMap(GoogleMap map, DeviceItem deviceItem) {
        mMap = map;
        this.deviceItem = deviceItem;
    }

    /**
     * Acts only in edit mode, moving the flag and circle to the source chosen by setMode. The
     * order is the phone position, then the device position (falling back to the phone), or
     * otherwise the saved fence centre, then the camera target, then the device position.
     */
    public void refreshByMode() {
        if (mEditMode) {
            if (mode == MODE_PHONE) {
                showFenceAtLocation(MODE_FLAG, true);
            } else if (mode == MODE_CAR) {
                showFenceMode(MODE_FLAG, true);
            } else {
                if (!moveToFenceCenter()) {
                    LatLng target = null;
                    if (mMap.getCameraPosition() == null) {
                        target = getDeviceLocation();
                    } else {
                        target = mMap.getCameraPosition().target;
                    }
                    showFenceAt(target, MODE_FLAG, true);
                }
            }
        }
    }

    /**
     * Moves the car marker and camera to the device position if one is known; in edit mode it also
     * places the flag and circle there.
     */
    public void showDeviceLocation() {
        LatLng latLng = getDeviceLocation();
        if (latLng != null)
            showFenceAt(latLng, MODE_CAR, true);
        if (isEditMode()) {
            placeFenceMarkers(latLng);
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * After a camera move the host did not mark as touched, re-pins the flag and circle in edit
     * mode. Car mode tries the device, then the phone, then the fallback coordinate; phone mode
     * tries the phone, then the fallback. Flag mode leaves them alone.
     */
    public void onCameraChangeFinish() {
        TgLogger.debug("TG#", "onCameraChangeFinish isTouched = " + isTouched);
        if (!isTouched) {
            if (mEditMode) {
                TgLogger.debug("TG#", "onCameraChangeFinish mEditMode = true");
                LatLng latLng = null;
                if (mode == MODE_CAR) {
                    latLng = getDeviceLocation();
                    if (latLng == null) {
                        latLng = getLocation();
                        if (latLng == null) {
                            latLng = mDefaultLatLng;
                        }
                    }
                    TgLogger.debug("TG#", "onCameraChangeFinish latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
                    placeFenceMarkers(latLng);
                } else if (mode == MODE_PHONE) {
                    latLng = getLocation();
                    if (latLng == null) {
                        latLng = mDefaultLatLng;
                    }
                    TgLogger.debug("TG#", "onCameraChangeFinish latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
                    placeFenceMarkers(latLng);
                }
            }
        } else {
            // The touched flag is cleared only while the switch is on, so with it off every later
            // camera move is skipped too.
            if (mSwEle.isChecked()) {
                isTouched = false;
            }
        }
    }

    /**
     * Prefers the device position and falls back to the phone position through
     * showFenceAtLocation.
     */
    public void showFenceMode(int mMode, boolean fitCamera) {
        LatLng location = getDeviceLocation();
        if (location == null) {
            showFenceAtLocation(mMode, fitCamera);
        } else {
            showFenceAt(location, mMode, fitCamera);
        }
    }

    /**
     * Same create-once, move-after pattern as the car marker.
     */
    public void updatePhoneMarker(LatLng latLng) {
        if (mPhoneMaker == null) {
            MarkerOptions options = createMarkerOptions(latLng, MODE_PHONE);
            options.anchor(0.5f, 0.5F);
            if (mMap != null)
                mPhoneMaker = mMap.addMarker(options);
        } else {
            mPhoneMaker.setPosition(latLng);
        }
    }

    /**
     * Acts only in edit mode, for car devices with a placed flag. The centre is sent as
     * "longitude,latitude", matching what moveToFenceCenter parses, and the fence id is null when
     * no fence was loaded.
     */
    public void saveFence() {
        if (!mEditMode) {
            return;
        }
        if (DeviceItemHelper.isCar(deviceItem)) {
            if (mFlagMaker == null) {
            } else {
                LatLng latLng = mFlagMaker.getPosition();
                String center = latLng.longitude + "," + latLng.latitude;
                String fenceId = null;
                if(bean != null){
                    fenceId = String.valueOf(bean.getId());
                }
                DriveHttpApi.saveFence(deviceItem.uuid, mSwEle.isChecked(), seekBar.getProgress() * 100, fenceId, center, new DriveHttpApi.ResultCallback<FenceBean>() {
                    @Override
                    public void onSuccess(FenceBean saved) {
                        if (bean == null) {
                            bean = saved;
                        }
                        if (bean != null) {
                            bean.setId(saved.getId());
                            bean.setCenter(center);
                            bean.setSwitchOn(mSwEle.isChecked() ? 1 : 0);
                            bean.setRadius(seekBar.getProgress() * 100);
                        }
                        ToastUtils.showToastTextOnUi(ResourceUtil.getString(R.string.edit_save_success));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToastTextOnUi(msg);
                    }
                });

            }
        }
    }

    /**
     * Needs a bound map; uses its current camera target.
     */
    public void placeMarkersAtCamera() {
        LatLng latLng = mMap.getCameraPosition().target;
        placeFenceMarkers(latLng);
    }

    /**
     * Fetches by deviceItem.id, while the fence calls use deviceItem.uuid. Success with a body
     * stores it and refreshes the icon; an error clears the config and the count but leaves the
     * icon as it is.
     */
    private void getData() {
        DriveHttpApi.getNotifyConfig(deviceItem.id, new DriveHttpApi.ResultCallback<NotifyConfigBean>() {

            @Override
            public void onSuccess(NotifyConfigBean notifyConfigBean) {
                //refresh ui
                if (notifyConfigBean != null) {
                    mNotifyConfigBean = notifyConfigBean;
                    refreshWarningView();
                }
            }

            @Override
            public void onError(int code, String msg) {
                mNotifyConfigBean = null;
                state = 0;
            }
        });
    }

    /**
     * Must be set before any switch, config or fence-list path changes its visibility; only
     * applyFenceList checks it for null.
     */
    public void setWarningImageView(ImageView imageView) {
        mBtnEleceWarning = imageView;
    }

    /**
     * Uploads the current config; on a non-null reply it copies in the returned push params, sets
     * the count to 2 and hides the warning icon.
     */
    public void saveWarnConfig() {
        DriveHttpApi.updateNotifyConfig(deviceItem.id, mNotifyConfigBean, new DriveHttpApi.ResultCallback<ChangeNotifyBean>() {
            @Override
            public void onSuccess(ChangeNotifyBean changeNotifyBean) {
                if (changeNotifyBean != null && mNotifyConfigBean != null) {
                    mNotifyConfigBean.setPush_params(changeNotifyBean.getPush_params());
                    state = 2;
                    mBtnEleceWarning.setVisibility(View.GONE);
                    ToastUtils.showToastTextOnUi(ResourceUtil.getString(R.string.fence_warn_save_success));
                }
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouched(boolean touched) {
        isTouched = touched;
    }

    /**
     * Sets requestLocation and shows the phone marker, reusing isUserSet for the camera fit; if no
     * phone position is known, showFenceAtLocation clears the flag again.
     */
    public void requestLocate() {
        if (!requestLocation) {
            requestLocation = true;
            showFenceAtLocation(MODE_PHONE, isUserSet);
        }
    }
}
