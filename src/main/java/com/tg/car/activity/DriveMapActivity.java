/*
 * Shows a car device on a map screen that has two modes. In location mode the map view follows the
 * car and reports its speed, and in record mode a paged list of past drives is fetched through
 * DriveHttpApi and shown below the map. onClick switches between the modes and slides an indicator
 * with one reused animator, while onResume refreshes whichever mode is active. The records list,
 * the page counter and isLocationMode are shared by the click handler, the fetch callbacks and the
 * endless-scroll listener. A device without a car server gets an overlay with an open-service
 * button, and its map gestures are disabled.
 */
package com.tg.car.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.zaldefen.view.RecyclerViewSpaceItemDecoration;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.car.IMapView;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.car.R;
import com.tg.car.adapter.MapDriveRecordAdapter;
import com.tg.car.listener.EndlessRecyclerOnScrollListener;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.DriveRecord;
import com.tg.map.view.TGMapView;
import com.tg.mapex.helper.DriveHttpApi;

import java.util.ArrayList;
import java.util.List;

public class DriveMapActivity extends BaseActivity implements View.OnClickListener {
    private static final int PAGE_SIZE = 10;
    /**
     * Next page to request. Each non-empty response advances it, and a non-load-more response
     * first resets it to 1, so after a refresh it holds 2.
     */
    private int page = 1;
    /**
     * Slide distance of the mode indicator in pixels, equal to 50dp.
     */
    private static final int ANIMATION_DISTANCE;

    public static final String TAG = DriveMapActivity.class.getSimpleName();
    private TGMapView mapView;

    private DeviceItem deviceItem;

    private View animationView;
    private final List<DriveRecord> records = new ArrayList<>();
    private MapDriveRecordAdapter recordAdapter;

    private TextView speedText;
    private RelativeLayout drivingTrackLayout;
    private boolean isLocationMode = true;
    private ObjectAnimator translationAnimator;
    /**
     * Set by onActivityResult so that the following onResume in record mode skips one reload, and
     * then cleared there.
     */
    private boolean resultReturned = false;

    static {
        // Runs once when the class is loaded. It depends on AppContextHolder already holding the
        // application, because the dp to px conversion needs a context before any activity exists.
        Context context = AppContextHolder.getApplication().getApplicationContext();
        ANIMATION_DISTANCE = DensityUtil.dpToPx(context, 50f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReturned = true;
    }

    /**
     * i is a View visibility constant for the "no records" panel. Map gestures are turned off
     * while that panel shows and back on when records are present.
     */
    private void updateEmptyState(int i, boolean enabled) {
        findViewById(R.id.ll_no_drive_recode).setVisibility(i);
        mapView.setAllGesturesEnabled(enabled);
    }

    /**
     * Sliding right moves the indicator from 0 to ANIMATION_DISTANCE, which is the record tab, and
     * sliding left moves it back. Once an animator exists only its values are replaced, so taps
     * never stack up separate animators.
     */
    private void slideAnimation(boolean right) {
        if (animationView == null) {
            return;
        }
        if (translationAnimator == null) {
            if (right) {
                translationAnimator = ObjectAnimator.ofFloat(animationView, "translationX", 0, ANIMATION_DISTANCE);
            } else {
                translationAnimator = ObjectAnimator.ofFloat(animationView, "translationX", ANIMATION_DISTANCE, 0);
            }
        } else {
            if (right) {
                translationAnimator.setFloatValues(0, ANIMATION_DISTANCE);
            } else {
                translationAnimator.setFloatValues(ANIMATION_DISTANCE, 0);
            }
        }
        translationAnimator.setDuration(100);
        translationAnimator.start();
    }

    private void initMap(Bundle savedInstanceState) {
        // The map view must receive onCreate with the saved state before any other map call, which
        // is why initMap runs before checkCarServer and onResume touch the map.
        mapView.onCreate(savedInstanceState);
        mapView.setTGMapViewMoveListener(new IMapView.MapViewMoveListener() {
            @Override
            public boolean requestLocationPermission() {
                // The map view calls this when it needs location access, and the result of the
                // basic permission request is returned to it. The answer itself arrives in
                // onRequestPermissionsResult.
                return new PermissionHelper(DriveMapActivity.this).requestBasicPermissions(DriveMapActivity.this);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSpeedChanged(double speed) {
                // Shows the speed truncated, e.g. 15.7 becomes "15 ".
                speedText.setText(((int) speed) + " ");
            }
        });
    }

    private void checkCarServer() {
        // Without a car server the dim background and the open-service panel are shown, the speed
        // reads "-", and both gestures and the location marker are disabled. A device with a
        // server keeps the layout from initView.
        if (!DeviceItemHelper.hasCarServer(deviceItem)) {
            findViewById(R.id.rl_bkg).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_open_serve).setVisibility(View.VISIBLE);
            speedText.setText("-");
            mapView.setAllGesturesEnabled(false);
            mapView.setLocationVisibility(false);
            findViewById(R.id.btn_map_open_vip).setOnClickListener(this::onOpenVipClick);
        }
    }

    private void loadDriveRecords(boolean loadMore) {
        if (deviceItem == null) {
            return;
        }
        // loadMore chooses between appending the response and replacing the list. In both cases
        // the current page value is sent along with a page size of 10.
        DriveHttpApi.getAllDriveRecords(loadMore, deviceItem.uuid, page, PAGE_SIZE, new DriveHttpApi.ResultCallback<AllDriveRecord>() {
            @Override
            protected void onSuccess(AllDriveRecord allDriveRecord) {
                // A null response changes nothing on screen.
                if (allDriveRecord != null) {
                    List<DriveRecord> contents = allDriveRecord.getItems();
                    // An empty page shows the empty state only when nothing has been loaded yet,
                    // so reaching the end while loading more keeps the rows already listed.
                    if (contents == null || contents.size() == 0) {
                        if (records.size() == 0) {
                            updateEmptyState(View.VISIBLE, false);
                        }
                        return;
                    }
                    TgLogger.debug(TAG, "contents = " + contents.size() + ", mPage = " + page);
                    // A response that arrives after the user has switched to record mode reveals
                    // the track list.
                    if (!isLocationMode) {
                        drivingTrackLayout.setVisibility(View.VISIBLE);
                    }
                    if (contents.size() > 0) {
                        // On a refresh the old rows are dropped and paging starts again. For
                        // example, 10 new rows give records of size 10 and page 2, which the next
                        // load-more requests.
                        if (!loadMore) {
                            records.clear();
                            page = 1;
                        }
                        page++;
                        records.addAll(contents);
                    }
                    if (records.size() > 0) {
                        updateEmptyState(View.GONE, true);
                        TextView record = findViewById(R.id.record_count);
                        // The count text uses the server's total, not records.size(), so it can be
                        // larger than the number of rows loaded so far.
                        record.setText(String.format(getString(R.string.drive_record_count), allDriveRecord.getTotal()));
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        updateEmptyState(View.VISIBLE, false);
                    }
                }
            }

            @Override
            protected void onError(int status, String reason) {
                super.onError(status, reason);
                // Failures leave the rows already loaded on screen and show the empty state only
                // when there are none.
                if (records.size() == 0) {
                    updateEmptyState(View.VISIBLE, false);
                }
            }
        });
    }

    @Override
    public void initView() {
        speedText = findViewById(R.id.text_speed);
        drivingTrackLayout = findViewById(R.id.driving_track);
        RecyclerView drivingTrackList = findViewById(R.id.drive_record_list);

        findViewById(R.id.drive_back).setOnClickListener(this);
        LinearLayout image_location = findViewById(R.id.image_location);
        animationView = findViewById(R.id.view_animation);
        LinearLayout image_drive_record = findViewById(R.id.image_drive_record);

        image_location.setOnClickListener(this);
        image_drive_record.setOnClickListener(this);

        speedText.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        drivingTrackList.setLayoutManager(linearLayoutManager);
        // The 1dp value is only logged, and the decoration itself is created with a spacing of 0.
        int dp = DensityUtil.dpToPx(this, 1f);
        TgLogger.debugLegacy("space = " + dp);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewSpaceItemDecoration(0);
        drivingTrackList.addItemDecoration(itemDecoration);
        recordAdapter = new MapDriveRecordAdapter(records, this);
        drivingTrackList.setAdapter(recordAdapter);
        // Scrolling to the end of the list requests the next page, but only for a device with a
        // car server.
        drivingTrackList.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (DeviceItemHelper.hasCarServer(deviceItem)) {
                    loadDriveRecords(true);
                }
            }
        });

        // Creates the shared animator at rest at 0, so the first slideAnimation call only updates
        // its values.
        translationAnimator = ObjectAnimator.ofFloat(animationView, "translationX", 0, 0);
        translationAnimator.setDuration(100);
        translationAnimator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters here: the content view must be set before the finds, and the device item
        // must be handed to the map view before initView, initMap and checkCarServer run.
        // checkCarServer comes last because it writes to speedText, which initView looks up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.basicmap_activity);
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        // The device is read from the "ext_device_info" extra. Several later paths dereference
        // deviceItem.uuid or id without a null check.
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        mapView = findViewById(R.id.tg_map);

        mapView.setDeviceItem(deviceItem);

        initView();
        initMap(savedInstanceState);
        checkCarServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The remaining lifecycle overrides forward each callback to the map view so that its
        // internal map follows the activity.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Unlike the other forwards, this one checks for null, because low-memory callbacks are
        // not tied to onCreate having finished.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here, and any other code is ignored.
        if (requestCode == 0) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debug(TAG, "onRequestPermissionsResult = false");
                // After a denial a dialog is shown that points the user to the system settings for
                // the location permission.
                new PermissionHelper(this).showGoToSettingsDialog(getResources().getString(R.string.permission_settings_title), getResources().getString(R.string.permission_settings_location));
            } else {
                TgLogger.debug(TAG, "onRequestPermissionsResult = true");
                // When the map is ready, phone location starts immediately. Otherwise
                // setLocationSuccessPhone(true) is passed to the map view instead.
                if (mapView.isMapReady()) {
                    mapView.onClickPhoneLocation();
                } else {
                    mapView.setLocationSuccessPhone(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Gestures are re-enabled on every resume for devices with a car server and disabled for
        // those without.
        mapView.setAllGesturesEnabled(DeviceItemHelper.hasCarServer(deviceItem));
        if (!isLocationMode) {
            // In record mode the first page is reloaded, except directly after returning from an
            // activity result. Clearing the flag afterwards means only one resume is skipped.
            if (!resultReturned) {
                loadDriveRecords(false);
            }
            resultReturned = false;
        } else {
            // In location mode the car position is requested again with false as the first
            // argument. onClick passes true when switching modes.
            mapView.requestDrivePosition(false, deviceItem.uuid);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drive_back) {
            finish();
        } else if (id == R.id.image_location) {
            // Gestures are enabled on this tap even for a device without a car server, and that
            // device otherwise stays in its current layout.
            mapView.setAllGesturesEnabled(true);
            if (DeviceItemHelper.hasCarServer(deviceItem)) {
                // requestDrivePosition and the slide back run only when switching from record mode, not on
                // repeated taps.
                if (!isLocationMode) {
                    mapView.requestDrivePosition(true, deviceItem.uuid);
                    slideAnimation(false);
                }
                isLocationMode = true;
                drivingTrackLayout.setVisibility(View.GONE);
                mapView.setLocationVisibility(true);
                findViewById(R.id.rl_bkg).setVisibility(View.GONE);
                findViewById(R.id.rl_speed).setVisibility(View.VISIBLE);
                findViewById(R.id.record_count).setVisibility(View.GONE);
            }
        } else if (id == R.id.image_drive_record) {
            if (DeviceItemHelper.hasCarServer(deviceItem)) {
                // The slide, the stopped drive timer and the fresh first-page load happen only
                // when coming from location mode. A repeated tap just re-applies the visibility
                // changes and refreshes the adapter.
                if (isLocationMode) {
                    slideAnimation(true);
                    mapView.stopDriveTimer();
                    loadDriveRecords(false);
                }
                findViewById(R.id.rl_bkg).setVisibility(View.VISIBLE);
                isLocationMode = false;
                mapView.setLocationVisibility(false);
                drivingTrackLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_speed).setVisibility(View.GONE);
                recordAdapter.notifyDataSetChanged();
                findViewById(R.id.record_count).setVisibility(View.VISIBLE);
            } else {
                // A device without a car server gets a toast instead of the record list.
                ToastUtils.showToastFromRes(this, R.string.text_open_vip_tip);
            }
        }
    }

    private void onOpenVipClick(View v) {
        // The car module receives this activity and deviceItem.id to open the car service flow.
        ModuleProvider.getCarModule().openCarService(this, deviceItem.id);
    }
}
