/*
 * Shows one drive record in two ways: native text fields filled from a DriveRecord, and a WebView
 * page for the same record. The record first comes from the intent extra, and bindRecord shows it
 * at once. loadRecordDetail then fetches a fresh copy and binds it again when the request
 * succeeds. onResume builds the page URL from the static host, client parameters and the record's
 * id and uuid, and loads it again on every resume.
 */
package com.tg.car.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.car.R;
import com.tg.data.http.entity.DriveRecord;
import com.tg.mapex.helper.DriveHttpApi;

import api.ApiUrl;

public class DriveRecordDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which callers pass the DriveRecord parcelable.
     */
    public static final String EXTRA_DRIVE_RECORD = "drive_record";
    private WebView webView;

    private DriveRecord driveRecord;
    private TextView datetimeView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView startAddressView;
    private TextView endAddressView;
    private TextView totalTimeView;
    private TextView mileageView;
    private TextView maxSpeedView;
    private TextView averSpeedView;

    @SuppressLint("SetTextI18n")
    private void bindRecord() {
        // Does nothing while no record is held, so it can be called safely from onCreate and from
        // the fetch callback.
        if (driveRecord != null) {
            datetimeView.setText(driveRecord.getStart_time_unix() + " ");
            // Characters 11 to 15 of the start and end time strings are shown. Both strings must
            // be at least 16 characters long, or substring throws.
            startTimeView.setText(driveRecord.getStart_time_unix().substring(11, 16));
            endTimeView.setText(driveRecord.getEnd_time_unix().substring(11, 16));
            startAddressView.setText(driveRecord.getStart_addr());
            endAddressView.setText(driveRecord.getEnd_addr());
            totalTimeView.setText(TimeUtils.formatSecondsOfDay(driveRecord.getTotal_time()));
            // The speeds are multiplied by 3.6 and truncated, so a stored 10.0 shows as 36 and
            // 12.9 shows as 46.
            int maxSpeed = (int) (driveRecord.getMax_speed() * 3.6);
            int averSpeed = (int) (driveRecord.getAver_speed() * 3.6);
            // Integer division truncates the value, so a distance of 2500 shows as 2 and anything
            // under 1000 shows as 0.
            String distance = String.valueOf((int) (driveRecord.getDistance() / 1000.0)); // to 公里
            mileageView.setText("" + distance);
            maxSpeedView.setText("" + maxSpeed);
            averSpeedView.setText("" + averSpeed);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        datetimeView = findViewById(R.id.drive_record_detail_datetime);
        startTimeView = findViewById(R.id.drive_record_detail_start_time);
        endTimeView = findViewById(R.id.drive_record_detail_end_time);
        startAddressView = findViewById(R.id.drive_record_detail_start_address);
        endAddressView = findViewById(R.id.drive_record_detail_end_address);
        totalTimeView = findViewById(R.id.drive_record_detail_total_time);
        mileageView = findViewById(R.id.drive_record_detail_mileage);
        maxSpeedView = findViewById(R.id.drive_record_detail_max_speed);
        averSpeedView = findViewById(R.id.drive_record_detail_aver_speed);

        webView = findViewById(R.id.drive_record_detail_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setAllowFileAccess(false);//不允许访问文件
        webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
        // LOAD_NO_CACHE makes every page load go to the network. Compatibility mode lets the
        // WebView load some insecure resources on a secure page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(true);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_drive_record_detail);
        hideActionBar();
        driveRecord = getIntent().getParcelableExtra(EXTRA_DRIVE_RECORD);
        initView();
        // Binding runs right after the request starts, so the intent's copy shows immediately and
        // the callback later replaces it.
        if (driveRecord != null) {
            loadRecordDetail();
        }
        bindRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static host is configured before ApiUrl.staticHost is read below.
        HostConfig.configureStaticUrl();
        String platform = "android";
        String version = ActivityUtils.getVersionName(this);
        String token = PreferenceUtils.getString(this, "pre_token");
        // Every value is passed through Uri.encode, so characters such as & or spaces in the token
        // or version cannot split the query.
        String param = String.format("platform=%s&version=%s&token=%s", Uri.encode(platform), Uri.encode(version), Uri.encode(token));
        if (driveRecord != null) {
            // The record id is formatted with %d and the uuid is encoded. Because this runs in
            // onResume, the page reloads each time the activity returns to the foreground.
            String url = String.format("%s%s?%s&car_route_id=%d&uuid=%s", ApiUrl.staticHost, "/car_route/car_route_detail.html", param, driveRecord.getId(), Uri.encode(driveRecord.getUuid()));
            webView.loadUrl(url);
        }
    }

    protected void loadRecordDetail() {
        if (driveRecord == null) {
            return;
        }
        boolean isInit = false;
        // isInit is passed as false. On success the returned record replaces the field, and the
        // same rebinding path used in onCreate updates the text fields.
        DriveHttpApi.getDriveRecord(driveRecord, isInit, new DriveHttpApi.ResultCallback<DriveRecord>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(DriveRecord driveRecord) {
                DriveRecordDetailActivity.this.driveRecord = driveRecord;
                bindRecord();
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }
}
