/*
 * Custom Android map view built on the Google Maps MapView that draws a tracked device's position,
 * the phone's own location, recorded drive trails and, in device mode, an electric fence editor.
 * The layout and visible buttons are chosen once at construction from the inherited modeFunc. The
 * host must forward lifecycle calls: onCreate initializes the SDK, requests the map asynchronously
 * and builds the GoogleApiClient that onStart later connects. onMapReady then checks permissions,
 * fetches the last known location and checks location settings, which leads to periodic location
 * updates. Device positions arrive through onDriveMove or onDriveMoveFailed, are stored raw in
 * drivePosition and converted by MapUtil.convertLatLng only when drawn; camera moves then refresh
 * the button icons.
 */
package com.tg.map.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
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

import com.appbase.custom.base.DrivePostion;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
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
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.DriveRecordItem;
import com.tg.ggmap.R;

import java.util.ArrayList;
import java.util.List;

import app.geo.CoordUtils;

import util.MapUtil;
import mapkit.MapMarkerHelper;

public class TGMapView extends MapViewData implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Log tag, and the key under which a nested Bundle is ensured in the saved state before the
     * MapView writes into it.
     */
    private static final String TAG = TGMapView.class.getSimpleName();
    private final static String BUNDLE_KEY_MAP_VIEW = "MapViewBundleKey";

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Values of the inherited modeFunc that this class handles specially; modes 0 and 100 get the
     * plain map layout, a selection bar and no phone marker.
     */
    private static final int MODE_TRAIL = 1;
    private static final int MODE_DEVICE = 2;
    /**
     * Set only in initMapsSdk from Play services availability; it gates showDriveRecord,
     * moveCamera and showDeviceMarker.
     */
    private boolean mapSupported = false;
    /**
     * Makes onDriveMove zoom to level 15 only for the first non-null position, so later updates
     * keep the user's zoom.
     */
    private boolean zoomInitialized = false;
    private final MapMarkerHelper pathHelper = new MapMarkerHelper();
    /**
     * Becomes true on the first onLocationChanged and is what isMapReady reports.
     */
    private boolean locationReceived = false;
    /**
     * When true, the next location update recenters on phone and device once; any device click,
     * distance click or camera move clears it.
     */
    private boolean locationPending = false;
    /**
     * Starts true and is rewritten by checkLocationPermission; getDeviceLocation reads it, so the
     * permission check must run first.
     */
    private boolean hasLocationPermission = true;
    /**
     * Fallback coordinate kept in raw form for drivePosition, because drawing code converts
     * drivePosition itself; DEFAULT_LOCATION is the already converted form used to move the camera
     * directly.
     */
    private static final LatLng DEFAULT_RAW_LOCATION = new LatLng(39.908814510, 116.397314070);
    private static final LatLng DEFAULT_LOCATION =
            MapUtil.convertLatLng(DEFAULT_RAW_LOCATION);

    private MapView mapView;
    private ImageView deviceImage;
    private ImageView distanceImage;
    private ImageView editToolbar;
    private ElectricFenceView electricFenceView;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private GoogleMap googleMap;
    /**
     * Each marker reference is kept so the old marker can be removed before a replacement is
     * added, leaving one of each on the map.
     */
    private Marker deviceMarker;
    private Marker locationMarker;
    private Marker carMarker;

    /**
     * This constructor skips initAttributes, so the layout follows whatever modeFunc and flags the
     * base class starts with.
     */
    public TGMapView(Context context) {
        super(context);
        initView(context);
    }

    public TGMapView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout for the current mode and wires the buttons. Only modeFunc values 0, 1, 2
     * and 100 inflate a layout, and every lookup below reads from the inflated view. Mode 2 shows
     * the fence toolbar and the device and distance buttons. Mode 1 shows the same pair but hides
     * device_location_btn. Other modes show the select bar and use device_location_btn as
     * deviceImage, leaving distanceImage null.
     */
    private void initView(Context context) {
        View viewContent = null;
        int func = modeFunc;
        // modes 0, 2 and 100 use the default map layout
        if (func == 0 || func == 100 || func == MODE_DEVICE) {
            viewContent = LayoutInflater.from(context).inflate(R.layout.map_layout_content, this, true);
        } else if (func == MODE_TRAIL) {
            viewContent = LayoutInflater.from(context).inflate(R.layout.map_trail_layout_content, this, true);
        }
        mapView = viewContent.findViewById(R.id.map);
        // 电子围栏
        electricFenceView = viewContent.findViewById(R.id.rel_electric_fence_layout);
        //电子围栏
        electricFenceView.setVisibility(View.GONE);
        editToolbar = viewContent.findViewById(R.id.edit_toolbar);
        gpsWarningView = viewContent.findViewById(R.id.warning_gps);
        editToolbar.setOnClickListener(this::onEditToolbarClick);

        View select = viewContent.findViewById(R.id.ll_select_location);
        if (modeFunc == MODE_DEVICE) {
            editToolbar.setVisibility(View.VISIBLE);
            if (select != null) {
                select.setVisibility(View.GONE);
            }
            viewContent.findViewById(R.id.ll_location).setVisibility(View.VISIBLE);
            deviceImage = viewContent.findViewById(R.id.image_device);
            distanceImage = viewContent.findViewById(R.id.image_distance);
        } else {
            editToolbar.setVisibility(View.GONE);
            if (modeFunc == MODE_TRAIL) {
                if (select != null) {
                    select.setVisibility(View.GONE);
                }
                viewContent.findViewById(R.id.device_location_btn).setVisibility(View.GONE);
                viewContent.findViewById(R.id.ll_location).setVisibility(View.VISIBLE);
                deviceImage = viewContent.findViewById(R.id.image_device);
                distanceImage = viewContent.findViewById(R.id.image_distance);
            } else {
                viewContent.findViewById(R.id.ll_location).setVisibility(View.GONE);
                if (select != null) {
                    select.setVisibility(View.VISIBLE);
                }
                deviceImage = viewContent.findViewById(R.id.device_location_btn);
                deviceImage.setVisibility(View.VISIBLE);
            }
        }
        deviceImage.setOnClickListener(this::onDeviceClick);
        if (distanceImage != null) {
            distanceImage.setOnClickListener(this::onDistanceClick);
        }
        // These two inherited flags run last, so they override the visibility set by the mode
        // branches above.
        gpsWarningView.setVisibility(showGpsWarning ? View.VISIBLE : View.GONE);
        deviceImage.setVisibility(showDeviceLocation ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the fence before toggling edit mode, then shows the save icon while editing and the
     * edit icon otherwise.
     */
    private void onEditToolbarClick(View view) {
        electricFenceView.saveFence();
        electricFenceView.toggleEditMode();
        editToolbar.setImageResource(electricFenceView.isEditMode() ? R.mipmap.map_save : R.mipmap.map_edit);
    }

    /**
     * Passes isLoop true, so updateDeviceCamera recenters only in car or fence mode and otherwise
     * hands the raw position to pathHelper.
     */
    private void onDeviceClick(View view) {
        locationPending = false;
        updateDeviceCamera(true);
    }

    /**
     * Fits the camera to phone and device first, then lets the listener ask for location
     * permission in case no phone location exists yet.
     */
    private void onDistanceClick(View view) {
        locationPending = false;
        onClickPhoneLocation();
        if (moveListener != null) {
            moveListener.requestLocationPermission();
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Within this class the drive timer is started again only by onDriveMove and
        // onDriveMoveFailed, not by onResume.
        mapView.onPause();
        stopDriveTimer();
    }

    @Override
    public void onStop() {
        // Disconnects the location client so no updates arrive while stopped; onStart connects it
        // again.
        mapView.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        if (deviceMarker != null) {
            deviceMarker.remove();
        }
        if (locationMarker != null) {
            locationMarker.remove();
        }
        stopDriveTimer();
        mapView.onDestroy();
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        if (outState.getBundle(BUNDLE_KEY_MAP_VIEW) == null) {
            outState.putBundle(BUNDLE_KEY_MAP_VIEW, new Bundle());
        }
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Must run before onStart, which calls connect on the client built here. The map arrives later
     * through onMapReady, and the MapView is resumed right away.
     */
    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        initMapsSdk();
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        buildApiClient();
    }

    /**
     * Builds the client only once, so repeated onCreate calls reuse the same connection and
     * callbacks.
     */
    private void buildApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * isMapInitialized is inherited and set only after initialize succeeds, so a failed attempt is
     * retried on the next call; mapSupported is refreshed only in that successful pass.
     */
    private void initMapsSdk() {
        if (!isMapInitialized) {
            try {
                MapsInitializer.initialize(AppContextHolder.getAppContext());
                isMapInitialized = true;
                mapSupported = MapUtil.isGooglePlayAvailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map){
        TgLogger.debugLegacy("onMapReady : " + map);
        initMapsSdk();
        googleMap = map;
        if (modeFunc == MODE_DEVICE && electricFenceView != null) {
            electricFenceView.bindMap(googleMap, deviceItem);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        refreshLocationPermission();
        getDeviceLocation();
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        setupMap();
        checkLocationSettings();
        setupCameraListener();
        if (drivePosition != null) {
            showDeviceMarker(false);
        }
    }

    /**
     * Hides the built-in location button. Without either location permission it returns before the
     * night style is considered. The style is loaded only when the inherited mapStyle is non-zero.
     */
    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(false);
        if (mapStyle != 0) {
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.mapstyle_night);
            googleMap.setMapStyle(style);
        }
    }

    /**
     * Skips the check until the map exists, because checkLocationPermission calls into googleMap.
     */
    private void refreshLocationPermission() {
        if (googleMap != null) {
            checkLocationPermission();
        }
    }

    /**
     * Either fine or coarse permission is enough to set hasLocationPermission; the map's own
     * location layer stays off because this class draws its own phone marker.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = false;
            return;
        }
        hasLocationPermission = true;
        googleMap.setMyLocationEnabled(false);
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    private void setupCameraListener() {
        googleMap.setOnCameraMoveListener(this::onCameraMove);
    }

    /**
     * Trail mode toggles the location button row, and other modes toggle the optional select bar.
     */
    public void setLocationVisibility(boolean show) {
        if (modeFunc == MODE_TRAIL) {
            findViewById(R.id.ll_location).setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            View select = findViewById(R.id.ll_select_location);
            if (select != null) {
                select.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        mapView.onStart();
        apiClient.connect();
    }

    @Override
    public void requestDrivePosition(boolean fromUser, String uuid) {
        initMapsSdk();
        if (!MapUtil.isGooglePlayAvailable()) {
            hideDeviceViews();
            ToastUtils.showToastResOnUi(R.string.txt_googleplay_invalid);
        } else {
            super.requestDrivePosition(fromUser, uuid);
        }

    }

    /**
     * Builds a high-accuracy request every 10000 ms, and no faster than every 5000 ms. The
     * settings result is handled asynchronously by onLocationSettingsResult, and the same
     * locationRequest object is reused when updates are requested.
     */
    protected void checkLocationSettings() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

        result.setResultCallback(this::onLocationSettingsResult);
    }

    /**
     * Does nothing without fine or coarse permission; updates are delivered to onLocationChanged.
     */
    protected void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int status) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    /**
     * Replaces the previous phone marker and records the fix. Modes 0 and 100 draw no phone
     * marker. A pending request set through setLocationSuccessPhone is served once here and then
     * cleared.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (locationMarker != null) {
            locationMarker.remove();
        }
        lastLocation = location;
        locationReceived = true;
        TgLogger.debugLegacy("定位成功:" + googleMap.getCameraPosition().toString());
        if (modeFunc != 0 && modeFunc != 100) {
            showPhoneLocationMarker(location);
        }
        if (locationPending) {
            locationPending = false;
            onClickPhoneLocation();
        }
    }

    /**
     * Asks the fused provider for its cached last location; the result, which may be null, is
     * handled in onLastLocationResult.
     */
    private void getDeviceLocation() {
        TgLogger.debugLegacy("getDeviceLocation == ");
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            if (hasLocationPermission) {
                Task<Location> locationResult = fusedLocationClient.getLastLocation();
                locationResult.addOnCompleteListener(this::onLastLocationResult);
            }
        } catch (SecurityException e) {
            TgLogger.debugLegacy("Exception: " + e.getMessage());
        }
    }

    /**
     * Places the phone icon centered on the fix, with no coordinate conversion, and rotates it
     * from 0 to the fix's bearing.
     */
    private void showPhoneLocationMarker(Location location) {
        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        options.position(latLng);
        options.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(locationDrawable)));
        options.anchor(0.5F, 0.5F);
        locationMarker = googleMap.addMarker(options);
        MapUtil.rotateMarker(locationMarker, 0.0f, location.getBearing());
    }

    /**
     * Frames both the converted device position and the unconverted phone position, or zooms to 15
     * on whichever one exists. The extra corner and middle points lie inside the box of the two
     * positions. For example, device (30.0, 120.0) and phone (30.2, 119.8) give bounds from 30.0
     * to 30.2 and 119.8 to 120.0, drawn with 200 px padding.
     */
    private void fitCameraToLocations() {
        if (googleMap == null) {
            return;
        }
        checkLocationPermission();
        LatLng deviceLatLng = (drivePosition == null) ? null : MapUtil.convertLatLng(new LatLng(drivePosition.getLatitude(), drivePosition.getLongitude()));
        LatLng phoneLatLng = (lastLocation == null) ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        if (deviceLatLng != null && phoneLatLng != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng southwest = new LatLng(Math.min(deviceLatLng.latitude, phoneLatLng.latitude), Math.min(deviceLatLng.longitude, phoneLatLng.longitude));
            LatLng middlelatSW = new LatLng(Math.max(deviceLatLng.latitude, phoneLatLng.latitude), Math.min(deviceLatLng.longitude, phoneLatLng.longitude));
            LatLng middlelonSW = new LatLng(Math.min(deviceLatLng.latitude, phoneLatLng.latitude), Math.max(deviceLatLng.longitude, phoneLatLng.longitude));
            LatLng northeast = new LatLng(Math.max(deviceLatLng.latitude, phoneLatLng.latitude), Math.max(deviceLatLng.longitude, phoneLatLng.longitude));
            LatLng middle = new LatLng((deviceLatLng.latitude + phoneLatLng.latitude) / 2, (deviceLatLng.longitude + phoneLatLng.longitude) / 2);
            builder.include(deviceLatLng);
            builder.include(phoneLatLng);
            builder.include(southwest);
            builder.include(middlelatSW);
            builder.include(middlelonSW);
            builder.include(northeast);
            builder.include(middle);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
        } else if (phoneLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(phoneLatLng, 15));
        } else if (deviceLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(deviceLatLng, 15));
        }
    }

    /**
     * Only SUCCESS starts location updates; RESOLUTION_REQUIRED is just logged, so no settings
     * dialog appears and no updates are requested in that case.
     */
    private void onLocationSettingsResult(LocationSettingsResult r) {
        final Status status = r.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                TgLogger.debugLegacy("LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                break;
            default:
                break;
        }
    }

    /**
     * A successful task can still carry a null location, which draws nothing. A failed task moves
     * the camera to DEFAULT_LOCATION at zoom 15.
     */
    private void onLastLocationResult(Task<Location> task) {
        if (task.isSuccessful()) {
            lastLocation = task.getResult();
            TgLogger.debugLegacy("moveCamera lastKnownLocation =. +" + lastLocation + modeFunc);
            if (lastLocation != null && modeFunc != 0 && modeFunc != 100) {
                showPhoneLocationMarker(lastLocation);
            }
        } else {
            TgLogger.debug(TAG, "Current location is null. Using defaults.");
            TgLogger.debug(TAG, "Exception: " + task.getException());
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(DEFAULT_LOCATION, 15));
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    @Override
    public void onDriveMove(final DrivePostion newDrivePos, boolean isLoop) {
        drivePosition = newDrivePos;
        TgLogger.debugLegacy("doDriveMoveInfo mDrivePosition = " + drivePosition + ", gMap = " + googleMap);

        if (null != newDrivePos) {
            timerMultiplier = 1;
            if (!zoomInitialized && googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
                zoomInitialized = true;
            }
            if (moveListener != null) {
                moveListener.onSpeedChanged(newDrivePos.getSpeed());
            }
            startDriveTimer();

            TgLogger.debug(TAG, "mLat = " + drivePosition.getLatitude()
                    + ", mLng = " + drivePosition.getLongitude() +
                    ", direction = " + drivePosition.getDirection() +
                    ", speed = " + drivePosition.getSpeed());

            // GPS弱提醒
            String gpsSignal = newDrivePos.getGps_signal();
            // With warnings enabled, any non-empty gps_signal string shows the warning, whatever
            // its content.
            if (showGpsWarning) {
                if (!StringUtils.isEmpty(gpsSignal)) {
                    gpsWarningView.setVisibility(VISIBLE);
                } else {
                    gpsWarningView.setVisibility(GONE);
                }
            }

            // 更新位置
            showDeviceMarker(isLoop);
            if (isFenceMode) {
                fitCameraToLocations();
                updateDeviceIcon(false, true);
            }
        } else {
            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(DEFAULT_LOCATION, 15));
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    /**
     * Needs onMapReady to have run, since googleMap is used without a check. Each call adds a new
     * polyline and markers without removing earlier ones. The points are converted, the camera
     * fits them with 200 px padding, and a 21 px single-color polyline plus start and end markers
     * are drawn.
     */
    public void showDriveRecord(final DriveRecord driveRecord) {
        if (!mapSupported) {
            return;
        }
        final List<DriveRecordItem> driveRecordItems = driveRecord.getGps_set();
        if (driveRecordItems == null || driveRecordItems.size() == 0) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> latLngs = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        for (int i = 0; i < driveRecordItems.size(); i++) {
            LatLng latLng = MapUtil.convertLatLng(new LatLng(driveRecordItems.get(i).getLatitude(), driveRecordItems.get(i).getLongitude()));
            latLngs.add(latLng);
            builder.include(latLng);
            TgLogger.debug(TAG, "speed = " + driveRecordItems.get(i).getSpeed());
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));

        for (int i = 0; i < driveRecordItems.size(); i++) {
            colors.add(getResources().getColor(R.color.map_record_speed));
        }

        PolylineOptions polyOptions = new PolylineOptions();
        polyOptions.addAll(latLngs);
        polyOptions.width(21);
        polyOptions.color(getResources().getColor(R.color.map_record_speed));
        googleMap.addPolyline(polyOptions);

        LatLng latLngStart = MapUtil.convertLatLng(new LatLng(driveRecordItems.get(0).getLatitude(), driveRecordItems.get(0).getLongitude()));
        MarkerOptions markerStart = new MarkerOptions();
        markerStart.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_start)));
        markerStart.position(latLngStart);
        // Anchor 0.8 puts the marker's point 80% down the icon, so the pin tip sits on the
        // coordinate.
        markerStart.anchor(0.5f, 0.8f);
        googleMap.addMarker(markerStart);

        LatLng latLngEnd = MapUtil.convertLatLng(new LatLng(driveRecordItems.get(driveRecordItems.size() - 1).getLatitude(), driveRecordItems.get(driveRecordItems.size() - 1).getLongitude()));
        MarkerOptions markerEnd = new MarkerOptions();
        markerEnd.position(latLngEnd);
        // an id of -1 marks the record of the current position
        if (driveRecord.getId() == -1L) {
            markerEnd.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_online_car)));
        } else {
            markerEnd.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_end)));
        }
        markerEnd.anchor(0.5f, 0.8f);
        Marker markEnd = googleMap.addMarker(markerEnd);
        // For a record with id -1, MapUtil.setRecordEndMarker receives the last point and the
        // camera bearing.
        if (driveRecord.getId() == -1L) {
            MapUtil.setRecordEndMarker(markEnd, driveRecordItems.get(driveRecordItems.size() - 1), googleMap.getCameraPosition().bearing);
        }

    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    @Override
    public void moveCamera(double latitude, double longitude, float direction) {
        if (!mapSupported) {
            hideDeviceViews();
            return;
        }
        LatLng latLng = MapUtil.convertLatLng(new LatLng(latitude, longitude));
        if (MapUtil.isValidLatLng(latLng)) {
            drivePosition = new DrivePostion();
            drivePosition.setLatitude(latitude);
            drivePosition.setLongitude(longitude);
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_online_car));
            if (googleMap != null) {
                if (carMarker != null) {
                    carMarker.remove();
                }
                carMarker = googleMap.addMarker(options);
                TgLogger.debugLegacy("moveCamera showMarker =. +" + direction + latitude);
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(latLng, 15));
                MapUtil.rotateMarker(carMarker, direction, googleMap.getCameraPosition().bearing);
            }
        }
    }

    @Override
    public void onDriveMoveFailed(boolean isLoop) {
        timerMultiplier++;
        TgLogger.debugLegacy("gotoDeviceLocation mDrivePosition = " + drivePosition + ", gMap = " + googleMap);
        drivePosition = new DrivePostion();

        if (deviceItem != null && deviceItem.lat != 0 && deviceItem.lng != 0) {
            drivePosition.setLatitude(deviceItem.lat);
            drivePosition.setLongitude(deviceItem.lng);
        } else {
            drivePosition.setLatitude(DEFAULT_RAW_LOCATION.latitude);
            drivePosition.setLongitude(DEFAULT_RAW_LOCATION.longitude);
        }
        if (deviceItem != null && !CoordUtils.isInChina(deviceItem.lat, deviceItem.lng)) {
            drivePosition.setLatitude(DEFAULT_RAW_LOCATION.latitude);
            drivePosition.setLongitude(DEFAULT_RAW_LOCATION.longitude);
        }
        if (deviceItem != null) {
            drivePosition.setSpeed(deviceItem.speed);
        }

        showDeviceMarker(isLoop);
        startDriveTimer();
    }


    /**
     * Passes false and true to the inherited setModeFlags, fits the camera to phone and device,
     * and highlights the phone icon.
     */
    public void onClickPhoneLocation() {
        TgLogger.debugLegacy("onClickPhoneLocation");
        setModeFlags(false, true);
        fitCameraToLocations();
        updateDeviceIcon(false, true);
    }


    /**
     * Requires drivePosition to be non-null. It removes the old device marker and, for a valid
     * converted point, adds a centered marker with the online or offline drawable rotated by the
     * device direction. With isLoop true it recenters through updateDeviceCamera(false). Otherwise
     * it moves the camera only when neither car nor fence mode is set.
     */
    private void showDeviceMarker(boolean isLoop) {
        if (!mapSupported) {
            hideDeviceViews();
            return;
        }
        if (deviceMarker != null) {
            deviceMarker.remove();
        }
        LatLng destLatLng = MapUtil.convertLatLng(new LatLng(drivePosition.getLatitude(), drivePosition.getLongitude()));
        if (MapUtil.isValidLatLng(destLatLng)) {
            if (isLoop) {
                updateDeviceCamera(false);
            } else {
                if (!isCarMode && !isFenceMode && googleMap != null) {
                    TgLogger.debugLegacy("showMarker moveCamera gotoDeviceLocation latLng === " + destLatLng);
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(destLatLng, 15));
                }
            }
            TgLogger.debugLegacy(" == latLng.latitude = " + destLatLng.latitude
                    + ", latLng.longitude = " + destLatLng.longitude);

            MarkerOptions options = new MarkerOptions();
            options.position(destLatLng);
            if (DeviceItemHelper.isOnline(deviceItem)) {
                options.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(onlineDrawable)));
            } else {
                options.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(offlineDrawable)));
            }
            options.anchor(0.5f, 0.5f);
            if (googleMap != null) {
                deviceMarker = googleMap.addMarker(options);
                MapUtil.rotateMarker(deviceMarker, drivePosition == null ? 0 : drivePosition.getDirection(), googleMap.getCameraPosition().bearing);
            }
        }
    }

    /**
     * Trail mode swaps both the device and phone button images. In other modes only the device
     * image changes and phoneActive is ignored. The logging call before it records the caller's
     * stack trace.
     */
    private void updateDeviceIcon(boolean deviceActive, boolean phoneActive) {
        TgLogger.logStackTraceDefault();
        if (modeFunc == MODE_TRAIL) {
            deviceImage.setImageResource(deviceActive ? (R.mipmap.map_record_car) : (R.mipmap.map_record_car1));
            distanceImage.setImageResource(phoneActive ? (R.mipmap.map_device_location) : (R.mipmap.map_device_location1));
        } else {
            deviceImage.setImageResource(deviceActive ? (R.mipmap.map_car) : (R.mipmap.map_car1));
        }
    }

    /**
     * Called with false, it always clears both mode flags, recenters on the device and highlights
     * the device icon. Called with true outside car and fence mode, it hands the raw, unconverted
     * position to pathHelper instead.
     */
    private void updateDeviceCamera(boolean isLoop) {
        if (isCarMode || isFenceMode || !isLoop) {
            setModeFlags(false, false);
            moveCameraToDevice();
            updateDeviceIcon(true, false);
        } else {
            if (drivePosition != null) {
                pathHelper.showLocationOnMap(new LatLng(drivePosition.getLatitude(), drivePosition.getLongitude()), googleMap);
            }
        }
    }

    /**
     * When drivePosition is null, 0.0 is used for both coordinates. The camera moves only if
     * MapUtil.isValidLatLng accepts the converted point and the map exists.
     */
    public void moveCameraToDevice() {
        LatLng latLng = MapUtil.convertLatLng(new LatLng(drivePosition == null ? 0.0 : drivePosition.getLatitude(),
                drivePosition != null ? drivePosition.getLongitude() : 0.0));
        if (MapUtil.isValidLatLng(latLng) && googleMap != null) {
            TgLogger.debugLegacy("moveCamera moveCamera = ");
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Null checks allow this to run whichever mode left some of these views unset.
     */
    private void hideDeviceViews() {
        if (gpsWarningView != null) {
            gpsWarningView.setVisibility(View.GONE);
        }
        if (deviceImage != null) {
            deviceImage.setVisibility(View.GONE);
        }
        if (distanceImage != null) {
            distanceImage.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every camera move. It passes true and false to setModeFlags, cancels any pending
     * phone recenter, and highlights the device icon only while the camera target matches the
     * converted device position per CoordUtils.isSamePoint. It then rotates the device marker
     * against the new camera bearing.
     */
    private void updateDeviceState() {
        setModeFlags(true, false);
        locationPending = false;
        boolean deviceClick = false;
        if (googleMap != null && drivePosition != null) {
            LatLng latLng1 = googleMap.getCameraPosition().target;
            TgLogger.debugLegacy("moveInfo latLng = " + latLng1);
            if (MapUtil.isValidLatLng(latLng1)) {
                LatLng latLng2 = MapUtil.convertLatLng(new LatLng(drivePosition.getLatitude(), drivePosition.getLongitude()));
                TgLogger.debugLegacy("moveInfo latLng1 = " + latLng2);
                deviceClick = CoordUtils.isSamePoint(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude);
            }
        }
        TgLogger.debugLegacy("deviceClick = " + deviceClick);
        updateDeviceIcon(deviceClick, false);
        MapUtil.rotateMarker(deviceMarker, drivePosition == null ? 0 : drivePosition.getDirection(), googleMap.getCameraPosition().bearing);
    }

    private void onCameraMove() {
        TgLogger.debug("TG#", "setOnCameraMoveListener onCameraChange");
        updateDeviceState();
    }


    @Override
    public void setDeviceItem(Parcelable item) {
        super.setDeviceItem(item);
        if (modeFunc == MODE_DEVICE && electricFenceView != null) {
            electricFenceView.setDeviceItem(this.deviceItem);
        }
    }

    @Override
    public void setLocationSuccessPhone(boolean success) {
        locationPending = success;
    }

    @Override
    public boolean isMapReady() {
        return locationReceived;
    }
}
