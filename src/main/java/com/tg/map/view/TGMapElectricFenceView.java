/*
 * Google Maps screen for editing a device's electric fence, built on MapViewData. The host must
 * forward lifecycle calls in order. onCreate initializes the Maps SDK, creates the MapView,
 * requests the map asynchronously and builds the GoogleApiClient; onStart then connects that
 * client and onStop disconnects it. When onMapReady delivers the map, it fetches the last known
 * location, binds the map to ElectricFenceView, installs camera listeners and starts a
 * location-settings check. A SUCCESS result from that check requests continuous updates, which
 * arrive in onLocationChanged. Button clicks are forwarded to ElectricFenceView; they only act
 * when initMapsSdk found Google Play services available.
 */
package com.tg.map.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.Task;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.ggmap.R;

import java.lang.ref.WeakReference;

import util.MapUtil;

/**
 * 电子围栏的 Google 地图视图。
 * 托管 GoogleMap/MapView，协调 FusedLocationProviderClient/GoogleApiClient，
 * 并将围栏交互委托给 ElectricFenceView。
 */
public class TGMapElectricFenceView extends MapViewData implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = TGMapElectricFenceView.class.getSimpleName();
    /**
     * Camera target used at zoom 15 when the last-location task fails.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(39.90881451, 116.39731407);

    // 位置权限是否已授予
    private boolean hasLocationPermission = true;
    /**
     * Only set inside initMapsSdk after a successful initialize; if initialize throws, it stays
     * false and every fence button shows the Play-services-invalid toast.
     */
    private boolean isPlayServiceValid = false;

    private ElectricFenceView electricFenceView;
    private ShowServeMapView serveMapView;
    private GoogleMap googleMap;
    private MapView mapView;

    private Location currentLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    private LocationSource.OnLocationChangedListener locationChangedListener;
    private ImageView editButton;
    private ImageView warnImageView;

    /**
     * Weak, so this view does not keep the Activity alive; startCarFence sets it and showCarFence
     * reads it.
     */
    private WeakReference<Activity> activityRef;
    private boolean isLocationSettingsOk;
    /**
     * Becomes true on the first location update, not when the map arrives; isMapReady reports this
     * flag.
     */
    private boolean mapReady = false;


    /**
     * This constructor skips initAttributes, so modeFunc and mapStyle stay 0 and the marker
     * drawables stay null.
     */
    public TGMapElectricFenceView(Context context) {
        super(context);
        initView(context);
    }

    public TGMapElectricFenceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGMapElectricFenceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initView(context);
    }

    /**
     * Needs fusedLocationClient, which onMapReady assigns just before calling this. With no
     * permission it does nothing; the catch covers permission being revoked between the check and
     * the call.
     */
    private void getDeviceLocation() {
        TgLogger.debugLegacy("getDeviceLocation == ");
        try {
            if (hasLocationPermission) {
                Task<Location> locationResult = fusedLocationClient.getLastLocation();
                locationResult.addOnCompleteListener((Task<Location> task) -> {
                    onLastLocationComplete(task);
                });
            }

        } catch (SecurityException e) {

            TgLogger.debugLegacy("Exception: " + e.getMessage());
        }
    }


    private void showWarningDialog(View view){
        // Confirm runs onWarnConfirmClick; the cancel action is null.
        PermissionDialogs.showConfirmDialog(getContext(), ResourceUtil.getString(R.string.electric_fence_message), null, ResourceUtil.getString(R.string.dialog_confirm), ResourceUtil.getString(R.string.dialog_cancel), this::onWarnConfirmClick, null);

    }

    private void initView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.map_electricfence_layout_content, this, true);
        mapView = content.findViewById(R.id.map);
        electricFenceView = content.findViewById(R.id.rel_electric_fence_layout);
        electricFenceView.setVisibility(View.VISIBLE);
        serveMapView = content.findViewById(R.id.electric_rl_bkg);
        editButton = content.findViewById(R.id.edit_toolbar);
        editButton.setOnClickListener(this::onEditClick);
        warnImageView =  content.findViewById(R.id.edit_warn);
        // The fence view receives the warning icon so it can update it itself; the click below
        // opens the confirm dialog.
        electricFenceView.setWarningImageView(warnImageView);
        warnImageView.setOnClickListener(this::showWarningDialog);
        ImageView imageDevice = content.findViewById(R.id.image_device);
        ImageView imageDistance = content.findViewById(R.id.image_distance);
        imageDevice.setOnClickListener(this::onDeviceClick);
        imageDistance.setOnClickListener(this::onDistanceClick);
    }


    private void setCameraListeners() {
        // googleMap must already be assigned; onMapReady calls this as its last step.
        googleMap.setOnCameraMoveListener(() -> onCameraMove());
        googleMap.setOnCameraIdleListener(() -> onCameraIdle());
        googleMap.setOnCameraMoveStartedListener(reason -> onCameraMoveStarted(reason));
    }

    private void onDeviceClick(View view) {
        if(isPlayServiceValid) {
            // With Play services available, puts the fence view into mode 2 and asks it to show
            // the device location; otherwise only a toast appears.
            electricFenceView.setMode(2);
            electricFenceView.showDeviceLocation();
        }else {
            ToastUtils.showToastResOnUi(R.string.txt_googleplay_invalid);
        }
    }


    private void initMapsSdk() {
       // onCreate and onMapReady both reach this, but the inherited flag limits setup to one run;
       // if initialize throws, the flag stays false and the next call tries again.
       if(!isMapInitialized){
        try {
            MapsInitializer.initialize(AppContextHolder.getAppContext());
            isMapInitialized = true;
            isPlayServiceValid = MapUtil.isGooglePlayAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

 

    private void onCameraMoveStarted(int reason) {
        TgLogger.debug("TG#", "onCameraMoveStarted" + reason);
        if (electricFenceView != null) {
            // Fires for any start reason the map reports (gesture, API call or animation), and
            // every one marks the fence view as touched.
            electricFenceView.setTouched(true);
        }
    }


    private void onEditClick(View view) {
        if(isPlayServiceValid) {
            // saveFence runs before the toggle on every click, whether entering or leaving edit
            // mode. The icon is then picked from the new state: map_save while editing, map_edit
            // otherwise.
            electricFenceView.saveFence();
            electricFenceView.toggleEditMode();
            electricFenceView.setMode(3);
            editButton.setImageResource(electricFenceView.isEditMode() ? R.mipmap.map_save : R.mipmap.map_edit);
            electricFenceView.refreshByMode();
        }else {
            ToastUtils.showToastResOnUi(R.string.txt_googleplay_invalid);
        }
    }

    private void enableLocationIfPermitted() {
        // Nothing to update until the map exists.
        if (googleMap == null) {
            return;
        }
        updatePermissionState();
    }


    private void onCameraMove() {
        TgLogger.debug("TG#", "setOnCameraMoveListener onCameraChange");
        if (electricFenceView != null) {
            // Fires repeatedly during a move so the fence markers follow the camera.
            electricFenceView.placeMarkersAtCamera();
        }
    }

    private void setupMapUi() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The night style needs both permissions granted and a nonzero mapStyle. For example,
        // mapStyle 1 with only coarse location granted keeps the default style.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
            if (mapStyle != 0) {
                MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.mapstyle_night);
                googleMap.setMapStyle(styleOptions);
            }
        }
    }

    private void onLastLocationComplete(Task<Location> task) {
        // A successful task can still carry a null result when no fix is cached; then nothing
        // moves and the camera stays at the zoom 3 set in onMapReady.
        if (task.isSuccessful()) {
            currentLocation = task.getResult();
            TgLogger.debugLegacy("getDeviceLocation = " + currentLocation);
            if (currentLocation != null) {
                if (electricFenceView != null) {
                    electricFenceView.setLocation(currentLocation);
                }
                updateFenceLocation(currentLocation);
            }
        } else {
            TgLogger.debugLegacy("Current location is null. Using defaults.");
            TgLogger.debugLegacy("Exception: " + task.getException());
            if (googleMap != null) {
                // The completion listener is posted back to the main thread, so this zoom-15 move
                // lands after the zoom 3 from onMapReady.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, 15));
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            }
        }
    }

    private void updateFenceLocation(Location location) {
        // Converts the Location to the LatLng the fence view expects for the phone marker.
        electricFenceView.updatePhoneMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * 仅检查位置权限状态，不请求权限。
     */
    private void updatePermissionState() {
        // Both fine and coarse permission must be granted; coarse alone sets hasLocationPermission
        // to false.
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            hasLocationPermission = true;
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);
            }
        } else {
            hasLocationPermission = false;
        }
    }

    private void onCameraIdle() {
        TgLogger.debugLegacy("onCameraIdle");
        if (electricFenceView != null) {
            // Runs once each time the camera settles, after a gesture or a programmatic move.
            electricFenceView.requestLocate();
        }
    }

    private void onLocationSettingsResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        TgLogger.debugLegacy("status = " + status.getStatusCode());
        // Only SUCCESS starts location updates. RESOLUTION_REQUIRED is only logged, and any other
        // code falls through, so in both cases updates stay off.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                isLocationSettingsOk = true;
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                TgLogger.debugLegacy("LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                break;
        }
    }

    private void buildGoogleApiClient() {
        // Built once; a later onCreate reuses the existing client.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        // The MapView needs each host lifecycle event forwarded to it, so the overrides below pass
        // them straight through.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        // Initializes the SDK before the MapView is created. The explicit onResume lets the map
        // resume without waiting for the host's onResume, and onMapReady runs later through
        // getMapAsync.
        initMapsSdk();
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        buildGoogleApiClient();
    }

    @Override
    public void moveCamera(double lat, double lon, float direction) {

    }

    @Override
    public void setLocationSuccessPhone(boolean isSuccess) {

    }

    public void showCarFence() {
        // Enters fence mode 1 and asks for location permission. If startCarFence was never called,
        // or its Activity was collected, it falls back to the app's current activity.
        if(isPlayServiceValid) {
            electricFenceView.setMode(1);
            electricFenceView.showFenceAtLocation(1, true);
            Activity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                activity = AppContextHolder.getInstance().getCurrentActivity();
            }
            electricFenceView.requestLocationPermission(activity, true);
        }else {
            ToastUtils.showToastResOnUi(R.string.txt_googleplay_invalid);
        }
    }

    public void startCarFence(Activity activity) {
        // Without Play services it does nothing at all, not even the toast shown by the other
        // fence actions.
        if(isPlayServiceValid) {
            this.activityRef = new WeakReference<>(activity);
            if (electricFenceView != null) {
                electricFenceView.getCarFence();
            }
        }
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for updates every 10000 ms, at most every 5000 ms, with high accuracy; the settings
        // check decides whether they start.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                addLocationRequest(locationRequest);
        // Needs googleApiClient, which onCreate builds before requesting the map, so it exists
        // by the time onMapReady calls this.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).
                setResultCallback(locationSettingsResult -> onLocationSettingsResult(locationSettingsResult));
    }

    protected void startLocationUpdates() {
        // Permission is checked again because this runs from the asynchronous settings callback,
        // possibly long after onMapReady. Without both permissions it silently requests nothing.
        if ((ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            TgLogger.debugLegacy("startLocationUpdates");
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }


    @Override
    public void setDeviceItem(Parcelable item) {
        // If item is not a DeviceItem, the fence view receives the previous deviceItem. Shared
        // devices lose the warning button.
        super.setDeviceItem(item);
        if(DeviceItemHelper.isShare(deviceItem)){
            warnImageView.setVisibility(View.GONE);
        }
        if(electricFenceView!=null)
        electricFenceView.setDeviceItem(deviceItem);
    }

    @Override
    public boolean isMapReady() {
        return this.mapReady;
    }

    @Override
    public void onStart() {
        mapView.onStart();
        // googleApiClient is only created in buildGoogleApiClient via onCreate, so that must
        // run before onStart.
        googleApiClient.connect();
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        // Before the map arrives this is a no-op, so gestures keep their defaults once the map
        // appears.
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    @Override
    public void onStop() {
        mapView.onStop();
        // The guard covers an onStop that arrives before the client ever connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    private void onDistanceClick(View view) {
        showCarFence();
    }

    private void onWarnConfirmClick(View view) {
        electricFenceView.saveWarnConfig();
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // googleMap is safe to use here: updates only start from createLocationRequest, which
        // onMapReady calls after assigning the map.
        TgLogger.debugLegacy("定位成功:" + googleMap.getCameraPosition().toString());
        mapReady = true;
        currentLocation = location;
        if (electricFenceView != null) {
            electricFenceView.setLocation(location);
        }
        if (locationChangedListener != null) {
            mapReady = true;
            if (electricFenceView != null) {
                electricFenceView.onCameraChangeFinish();
            }
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {

        TgLogger.debugLegacy("onMapReady : "+map);
        initMapsSdk();

        // googleMap and fusedLocationClient must be assigned before enableLocationIfPermitted and
        // getDeviceLocation, which depend on them. The permission update also runs before the
        // location fetch, so the fetch sees the real permission state.
        googleMap = map;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        enableLocationIfPermitted();
        getDeviceLocation();
        electricFenceView.bindMap(googleMap, deviceItem);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(3));
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        setupMapUi();
        createLocationRequest();
        setCameraListeners();
    }

    public boolean isFenceEditing() {
        return electricFenceView != null && electricFenceView.isEditMode();
    }

    /** 显示开通服务视图 */
    public void showServeView(Activity activity){
        // deviceItem must be set before this call because its id is passed on. Gestures and the
        // fence are disabled, and the location and edit controls are hidden, while the serve panel
        // is shown.
        setAllGesturesEnabled(false);
        if (serveMapView != null) {
            serveMapView.setVisibility(VISIBLE);
            serveMapView.showOpenService(activity,deviceItem.id);
        }
        if(electricFenceView!=null){
            electricFenceView.setElectricFenceEnabled(false);
        }
        findViewById(R.id.ll_location).setVisibility(View.GONE);
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
    }

    /** GoogleApiClient 连接回调 */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only logs; location updates do not wait for this callback but start from the settings
        // check.
        TgLogger.debugLegacy("onConnected = "+bundle);
    }

    /** GoogleApiClient 挂起回调 */
    @Override
    public void onConnectionSuspended(int cause) {
        TgLogger.debugLegacy("onConnectionSuspended = "+cause);
    }

    /** GoogleApiClient 连接失败回调 */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        TgLogger.debugLegacy("onConnectionFailed = "+connectionResult);
    }
}
