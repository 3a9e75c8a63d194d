/*
 * Lists the time zones the server offers for a device and sends the one the user picks back to the
 * server. onCreate builds the list, reads the device settings, then loads the zones. A row
 * selected in the adapter calls setTimeZone with its position. On success only the chosen entry is
 * marked and a tip is shown. Both requests show a loading indicator, hide it in onFinish, and
 * toast the error text they receive.
 */
package com.tg.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.adapter.TimeZoneAdapter;
import com.tg.app.view.TipView;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeZoneBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

public class TimeZoneActivity extends BaseActivity {
    private TimeZoneAdapter adapter;
    private DeviceSettingsInfo deviceInfo;
    /**
     * This is the list handed to the adapter in initView. The requests fill and mark it in place
     * instead of assigning a new list.
     */
    private List<TimeZoneBean> zoneList = new ArrayList<>();

    /**
     * position indexes zoneList, and that entry's time and zone are sent with the device id. The
     * selection changes locally only after the server accepts it, so a failed request leaves the
     * previous mark.
     */
    private void setTimeZone(int position) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceInfo.deviceID));
        params.put("time", zoneList.get(position).getTime());
        params.put("zone", zoneList.get(position).getZone());

        BizApiProvider.getApi().setDeviceTimezone(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String string) {
                        // Marks exactly one row. For example, three zones and position 1 give
                        // selected values 0, 1, 0.
                        for (int i = 0; i < zoneList.size(); i++) {
                            if (position == i) {
                                zoneList.get(i).setSelected(1);
                            } else {
                                zoneList.get(i).setSelected(0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        TipView.show(TimeZoneActivity.this);
                    }

                    @Override
                    protected void showError(String e) {
                        showToast(e);
                    }

                    // The server message and the network error text are shown as is.
                    @Override
                    protected void showErrorCode(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Requests the zone list for this device with language "zh-cn" and appends the result to
     * zoneList.
     */
    private void loadTimeZones() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("language", "zh-cn");
        params.put("device_id", String.valueOf(deviceInfo.deviceID));

        BizApiProvider.getApi().getTimeZoneList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ArrayList<TimeZoneBean>>() {
                    @Override
                    protected void onData(ArrayList<TimeZoneBean> timeZoneBeans) {
                        // Adds to whatever zoneList already holds. It is called only once, from
                        // onCreate, so each zone appears once.
                        zoneList.addAll(timeZoneBeans);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void showError(String e) {
                        showToast(e);
                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void initView() {
        RecyclerView rv = findViewById(R.id.recycleview);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the list before any data arrives, so it starts empty.
        adapter = new TimeZoneAdapter(this, zoneList);
        adapter.setListener(new TimeZoneAdapter.OnZoneSelectListener() {
            @Override
            public void onZoneSelected(int position) {
                setTimeZone(position);
            }
        });
        rv.setAdapter(adapter);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = findViewById(R.id.device_name);
        title.setText(R.string.setting_time_zone);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_timezone);
        hideActionBar();
        initView();
        // deviceInfo is read after initView but before loadTimeZones. Only the requests use it;
        // initView does not.
        deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        loadTimeZones();
    }
}
