/*
 * Shows one drive record as a route on a TGMapView, with text views for the date, the start and
 * end times, the addresses, the duration, the distance and the speeds. onCreate sets up the map
 * with any saved state and reads the DriveRecord passed under EXTRA_DRIVE_RECORD. It then draws
 * the route, binds the labels and asks DriveHttpApi for the record again. On success the fetched
 * record replaces the field, and both the route and the labels are redrawn from it. Both the
 * toolbar button and the system back key set RESULT_OK before finishing, which the caller sees
 * when it used startActivityForResult.
 */
package com.tg.car.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.car.R;
import com.tg.data.http.entity.DriveRecord;
import com.tg.map.view.TGMapView;
import com.tg.mapex.helper.DriveHttpApi;

/**
 * 行车记录详情页面
 */
public class MapDriveRecordDetailActivity extends BaseActivity {
    private static final String TAG = MapDriveRecordDetailActivity.class.getSimpleName();
    /**
     * Intent extra key for the Parcelable DriveRecord; MapDriveRecordAdapter uses it when it opens
     * this page.
     */
    public static final String EXTRA_DRIVE_RECORD = "drive_record";
    private DriveRecord driveRecord;
    private TextView dateTimeView, startTimeView, endTimeView, startAddressView, endAddressView, totalHourView,
            totalMinView, mileageView, maxSpeedView, averSpeedView;
    private TGMapView mapView;

    /**
     * Looks up every label and gives the numeric ones, plus the unit labels beside them, the DIN
     * black italic typeface. Only maxSpeed2 is null-checked, so the layout has to contain every
     * other id looked up here.
     */
    @Override
    protected void initView() {
        dateTimeView = findViewById(R.id.drive_record_detail_datetime);
        dateTimeView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());

        startTimeView = findViewById(R.id.drive_record_item_start_time);
        endTimeView = findViewById(R.id.drive_record_item_end_time);
        startAddressView = findViewById(R.id.drive_record_item_start_address);
        endAddressView = findViewById(R.id.drive_record_item_end_address);

        totalHourView = findViewById(R.id.drive_record_detail_total_hour);
        totalHourView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        totalMinView = findViewById(R.id.drive_record_detail_total_min);
        totalMinView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        mileageView = findViewById(R.id.drive_record_detail_mileage);
        mileageView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        TextView totalMin2 = findViewById(R.id.drive_record_detail_total_min2);
        totalMin2.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        TextView totalHour2 = findViewById(R.id.text_hour);
        totalHour2.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        TextView mileage2 = findViewById(R.id.drive_record_detail_mileage2);
        mileage2.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());

        maxSpeedView = findViewById(R.id.drive_record_detail_max_speed);
        maxSpeedView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        TextView maxSpeed2 = findViewById(R.id.drive_record_detail_max_speed2);
        if (maxSpeed2 != null) {
            maxSpeed2.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        }
        averSpeedView = findViewById(R.id.drive_record_detail_aver_speed);
        averSpeedView.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        TextView averSpeed2 = findViewById(R.id.drive_record_detail_aver_speed2);
        averSpeed2.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());

        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View view) {
        finishWithResult();
    }

    /**
     * Shared by the toolbar button and onBackPressed, so both ways of leaving report RESULT_OK.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map_drive_record_detail);
        mapView = findViewById(R.id.tg_map);
        initMap(savedInstanceState);
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        StatusBarUtils.setStatusBarDark(this, false);
        // 获取传递过来的数据
        driveRecord = getIntent().getParcelableExtra(EXTRA_DRIVE_RECORD);
        TgLogger.debugLegacy("driveRecord = " + driveRecord);
        initView();
        // With no record, nothing is drawn here, and fetchRecord and bindRecord both return early,
        // leaving the layout's default texts.
        if (driveRecord != null) {
            drawRoute();
        } else {
            TgLogger.debugLegacy("driveRecord = null");
        }
        // bindRecord fills the labels from the passed record straight away. fetchRecord's success
        // callback binds them again with the fetched record.
        fetchRecord();
        bindRecord();
    }

    @SuppressLint("SetTextI18n")
    private void bindRecord() {
        if (driveRecord == null) {
            return;
        }
        // Expects start and end times shaped like yyyy-MM-dd HH:mm:ss. Characters 0 to 9 are the
        // date, shown as yyyy.MM.dd, and characters 11 to 15 are the HH:mm time.
        String driveDate = driveRecord.getStart_time_unix().substring(0, 10);
        if (!StringUtils.isEmpty(driveDate)) {
            dateTimeView.setText(driveDate.replace("-", "."));
        }
        String startHour = driveRecord.getStart_time_unix().substring(11, 16);
        startTimeView.setText(startHour);
        String endHour = driveRecord.getEnd_time_unix().substring(11, 16);
        endTimeView.setText(endHour);
        if (!StringUtils.isEmpty(driveRecord.getStart_addr())) {
            startAddressView.setText(driveRecord.getStart_addr());
        }
        if (!StringUtils.isEmpty(driveRecord.getEnd_addr())) {
            endAddressView.setText(driveRecord.getEnd_addr());
        }
        TgLogger.debug(TAG, "Total_time = " + driveRecord.getTotal_time());
        // Total time is in seconds. The hour value and its unit label are only shown or hidden
        // when the total is positive; for zero or less they keep their current visibility.
        // Example: 3725 s gives 3725 / 3600 = 1 hour.
        if (driveRecord.getTotal_time() > 0) {
            int hour = driveRecord.getTotal_time() / 3600;
            if (hour > 0) {
                totalHourView.setVisibility(View.VISIBLE);
                findViewById(R.id.text_hour).setVisibility(View.VISIBLE);
                totalHourView.setText(hour + " ");
            } else {
                totalHourView.setVisibility(View.GONE);
                findViewById(R.id.text_hour).setVisibility(View.GONE);
            }
        }
        // Minutes are set for any total, so 3725 s gives 3725 % 3600 / 60 = 2, and 0 s shows 0.
        int min = driveRecord.getTotal_time() % 3600 / 60;
        totalMinView.setText(min + "");

        // The casts truncate, so a maximum speed of 59.9 shows as 59 and a distance of 12.7 shows
        // as 12.
        int max_speed = (int)driveRecord.getMax_speed();
        int aver_speed = (int) driveRecord.getAver_speed();
        int milage = (int) driveRecord.getDistance();

        mileageView.setText(milage + "");
        maxSpeedView.setText(max_speed + "");
        averSpeedView.setText(aver_speed + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        HostConfig.configureStaticUrl();
    }



    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveState(outState);
    }

    /**
     * Passes the saved Bundle, null on first launch, to the map view's onCreate. onCreate calls it
     * right after the map view is looked up and before any other map call.
     */
    public void initMap(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void drawRoute() {
        if (mapView != null) {
            mapView.showDriveRecord(driveRecord);
        }
    }

    // 重新获取行程详情，成功后刷新路线和界面
    protected void fetchRecord() {
        if (driveRecord == null) {
            return;
        }

        // The second argument is passed as true. In onSuccess the returned record replaces the
        // field, then the route and the labels are rebuilt from it in that order.
        DriveHttpApi.getDriveRecord(driveRecord, true, new DriveHttpApi.ResultCallback<DriveRecord>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(DriveRecord driveRecords) {
                driveRecord = driveRecords;
                drawRoute();
                bindRecord();
            }
        });
    }
}
