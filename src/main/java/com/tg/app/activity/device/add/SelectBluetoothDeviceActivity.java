/*
 * Finds nearby Bluetooth devices whose names start with AICAM and hands the chosen one to
 * BluetoothDeviceSetWifiActivity. onResume lets scanning start only when location services are on,
 * fine location is granted and Bluetooth is on. startScanning then checks the Bluetooth runtime
 * permissions and runs a library search that mixes LE and classic phases. If a search ends with
 * nothing found, a platform LE scan runs for up to ten seconds as a fallback. Both scan paths fill
 * the same searchResults list that backs the adapter, and goToSetWifi, reached by a tap or
 * automatically, stops both scans and closes this screen.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.BluetoothClientImpl;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.R;
import com.tg.app.adapter.BluetoothSearchAdapter;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;

import java.util.ArrayList;


public class SelectBluetoothDeviceActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "SelectBluetoothDeviceActivity";
    /**
     * Shared by the library search callback, the fallback LE callback and the list adapter, which
     * is built over this same list, so each add or clear is followed by notifyDataSetChanged to
     * redraw the rows.
     */
    private final ArrayList<SearchResult> searchResults = new ArrayList<>();
    private ListView deviceListView;
    private ImageView searchIcon;
    private BluetoothSearchAdapter cameraAdapter;
    /**
     * Set by goToSetWifi before it navigates; the delayed and UI-thread auto-connect tasks check
     * it, so only one navigation starts even when several tasks are queued.
     */
    private boolean autoConnected = false;
    /**
     * Remembers a successful permission check so later startScanning calls, for example from
     * onResume or a Bluetooth state change, go straight to search without asking again.
     */
    private boolean hasPermission = false;

    /**
     * Keeps the search icon and the turn-on-Bluetooth panel in step with the adapter state, and
     * starts scanning as soon as Bluetooth turns on.
     */
    private final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            searchIcon.setVisibility(openOrClosed ? View.VISIBLE : View.GONE);
            findViewById(R.id.ll_open_bluetooth).setVisibility(openOrClosed ? View.GONE : View.VISIBLE);
            TgLogger.debug(TAG, "MainActivity.openOrClosed = " + openOrClosed);
            if (openOrClosed) {
                startScanning();
            }
        }
    };

    /**
     * 搜索蓝牙的回调
     */
    private final SearchResponse searchCallback = new SearchResponse() {
        @Override
        public void onDeviceFounded(SearchResult searchResult) {
            TgLogger.debug(TAG, "onDeviceFounded = " + searchResult + ", ap_prefix = AICAM");
            if (searchResult != null) {
                TgLogger.debug(TAG, "onDeviceFounded name = " + searchResult.getName() + ", address = " + searchResult.getAddress() + "， mDevices.size = " + searchResults.size());
                // Only names starting with AICAM are kept, and contains relies on SearchResult
                // equality to skip a device reported more than once in the same search.
                if ((searchResult.getName().startsWith("AICAM"))
                        && !searchResults.contains(searchResult)) {
                    searchResults.add(searchResult);
                    cameraAdapter.notifyDataSetChanged();
                }
            }

            // Each callback while the list is non-empty posts another auto-connect check five
            // seconds ahead, and each check reads the list as it is then. Example: one AICAM
            // device and no other within five seconds opens the Wi-Fi step for it; a second one
            // found in that window makes the size 2, so the user must pick.
            if (searchResults.size() > 0) {
                ThreadUtils.runOnUiThread(this::hideSearchIcon);
                ThreadUtils.runOnUiThreadDelayed(this::autoConnectSingleResult, 5000);
            }
        }

        private void hideSearchIcon() {
            searchIcon.setVisibility(View.GONE);
        }

        private void autoConnectSingleResult() {
            // The posted task can outlive the screen or follow a tap, so it does nothing once
            // autoConnected is set or the activity is finishing or destroyed.
            if (searchResults.size() == 1 && !autoConnected && !ActivityUtils.isFinishingOrDestroyed(SelectBluetoothDeviceActivity.this)) {
                SearchResult searchResult = searchResults.get(0);
                goToSetWifi(searchResult);
            }
        }

        @Override
        public void onSearchCanceled() {
            TgLogger.debug(TAG, "MainActivity.onSearchCanceled");
            // Only a search that found no AICAM device falls back to the LE scan; with results
            // present, nothing more runs until a tap or an auto-connect fires.
            if (searchResults.size() == 0) {
                restartLeScan();
            }
        }

        @Override
        public void onSearchStopped() {
            TgLogger.debug(TAG, "MainActivity.onSearchStopped");
            if (searchResults.size() == 0) {
                restartLeScan();
            }
        }

        @Override
        public void onSearchStarted() {
            TgLogger.debug(TAG, "MainActivity.onSearchStarted");
            // A new search starts from an empty list, so results from an earlier run, for example
            // one stopped by onPause, are dropped.
            searchResults.clear();
            cameraAdapter.notifyDataSetChanged();
        }
    };

    private void search() {
        TgLogger.debug(TAG, "startSearch -- search");
        // Three phases are built, 3000 ms LE, 5000 ms classic and 2000 ms LE, about ten seconds in
        // all, and their results all reach searchCallback.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        BluetoothClientImpl.getInstance(this).search(request, searchCallback);
    }

    private void restartLeScan() {
        // Scheduling the stop before starting bounds the fallback scan to ten seconds even if
        // nothing is found; goToSetWifi may stop it sooner.
        ThreadUtils.runOnPoolDelayed(this::stopLeScan, 10000);
        startLeScan();
    }

    /**
     * A true result is taken as permission already held, so startScanning caches it and searches
     * at once; on false, the search is left to onRequestPermissionsResult under request code 999.
     */
    private boolean requestBluetoothPermissions() {
        String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
        PermissionHelper permissionHelper = new PermissionHelper(this);
        return permissionHelper.requestPermissions(this, 999, permissions);
    }

    private void onDeviceItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The bounds check covers a tap that arrives after a new search start has cleared the
        // list.
        if (searchResults.size() > 0 && position >= 0 && position < searchResults.size()) {
            SearchResult searchResult = searchResults.get(position);
            TgLogger.debug(TAG, "getName:" + searchResult.getName() + ", getAddress:" + searchResult.getAddress());
            goToSetWifi(searchResult);
        }
    }

    private void startScanning() {
        if (hasPermission) {
            search();
            return;
        }

        if (requestBluetoothPermissions()) {
            //已有权限
            hasPermission = true;
            TgLogger.debug(TAG, "startSearch -- yes");
            search();
        } else {
            TgLogger.debug(TAG, "startSearch no");
        }
    }

    private void stopLeScan() {
        TgLogger.debug(TAG, "stopLeScan");
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Passes the same leScanCallback instance that startLeScan registered, since the adapter
        // stops the scan tied to that callback.
        bluetoothManager.getAdapter().stopLeScan(leScanCallback);
    }

    private void startLeScan() {
        TgLogger.debug(TAG, "startLeScan");
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothManager.getAdapter().startLeScan(leScanCallback);
    }

    /**
     * Fallback callback on the platform LE API; unlike the library search, a match here leads to
     * navigation at once rather than after five seconds.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                TgLogger.debug(TAG, "onLeScan name = " + device.getName() + ", address = " + device.getAddress() + "， mDevices.size = " + searchResults.size());
                int newDevices = 0;

                // Unnamed devices are skipped before the prefix test. A device counts as new
                // unless it equals the first stored result in both name and address; for example,
                // the same camera advertising again matches entry 0 and adds nothing.
                if (!StringUtils.isEmpty(device.getName())
                        && device.getName().startsWith("AICAM")) {
                    newDevices += (searchResults.size() > 0
                            && StringUtils.equalsSafe(searchResults.get(0).getName(), device.getName())
                            && StringUtils.equalsSafe(device.getAddress(), searchResults.get(0).getAddress()) ? 0 : 1);

                    if (newDevices != 0) {
                        SearchResult searchResult = new SearchResult(device, rssi, scanRecord);
                        searchResults.add(searchResult);
                        cameraAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (searchResults.size() > 0) {
                ThreadUtils.runOnUiThread(this::hideIconAndAutoConnect);
            }
        }

        private void hideIconAndAutoConnect() {
            searchIcon.setVisibility(View.GONE);
            // Opens the Wi-Fi step for the first stored result as soon as the list is non-empty,
            // unless a navigation already happened or the activity is going away.
            if (!autoConnected && !ActivityUtils.isFinishingOrDestroyed(SelectBluetoothDeviceActivity.this)) {
                SearchResult searchResult = searchResults.get(0);
                goToSetWifi(searchResult);
            }
        }
    };

    private void goToSetWifi(SearchResult searchResult) {
        // Set first so any auto-connect task that runs after this point sees it and does nothing.
        autoConnected = true;
        stopLeScan();
        BluetoothClientImpl.getInstance(this).stopSearch();
        // The token is and_ plus five random characters, nine characters in all, and the same
        // value is sent under both uuid and wifi_uuid.
        String uuid = String.format("and_%s", StringUtils.randomString(5));
        TgLogger.debug(TAG, "goToBluetoothDeviceSetWifiActivity isAutoConnected = " + autoConnected + "， mUUID = " + uuid);

        Intent intent = new Intent(SelectBluetoothDeviceActivity.this, BluetoothDeviceSetWifiActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("wifi_uuid", uuid);
        // The chosen SearchResult itself goes along as an extra, with device_type fixed to
        // lockbell.
        intent.putExtra("device_bluetooth", searchResult);
        intent.putExtra("device_type", "lockbell");
        startActivity(intent);
        // Finishing here leads to onPause and onDestroy, which stop the library search again and
        // unregister the state listener.
        finish();
    }

    @Override
    protected void initView() {
        deviceListView = findViewById(R.id.device_add_ap_camera_list);
        searchIcon = findViewById(R.id.icon_device_ap_add_search);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        // Initial visibility matches the state listener: the search icon when Bluetooth is on, the
        // turn-on panel when it is off. That panel's button asks the library to switch Bluetooth
        // on, and the listener reacts once it does.
        boolean openOrClosed = BluetoothClientImpl.getInstance(this).isBluetoothOpened();
        searchIcon.setVisibility(openOrClosed ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_open_bluetooth).setVisibility(openOrClosed ? View.GONE : View.VISIBLE);
        findViewById(R.id.hear_tips_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothClientImpl.getInstance(SelectBluetoothDeviceActivity.this).openBluetooth();
            }
        });
        cameraAdapter = new BluetoothSearchAdapter(searchResults, this);
        deviceListView.setAdapter(cameraAdapter);
        deviceListView.setOnItemClickListener(this::onDeviceItemClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TgLogger.debug(TAG, "requestCode == " + requestCode + ", resultCode " + resultCode);
        // Answer from the LocationGrantGuideActivity that onResume starts when fine location is
        // missing: cancelling closes this screen, OK starts scanning.
        if (requestCode == LocationGrantGuideActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                startScanning();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_bluetooth);
        hideActionBar();
        TgLogger.debug(TAG, "onCreate initView");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothClientImpl.getInstance(this).stopSearch();
        BluetoothClientImpl.getInstance(this).unregisterBluetoothStateListener(bluetoothStateListener);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the library search whenever the screen leaves the foreground; onResume may start
        // it again.
        BluetoothClientImpl.getInstance(this).stopSearch();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TgLogger.debug(TAG, "onRequestPermissionsResult");
        if (requestCode == 999) {
            // Set only when every permission was granted; before Android 12 these permissions do
            // not exist and come back denied, and the search needs none of them. Denied ones are
            // logged, no search runs and the screen closes, as when Bluetooth is not turned on.
            hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionHelper.allGranted(grantResults);
            if (PermissionHelper.allGranted(grantResults)) {
                TgLogger.debug(TAG, "授权成功");
            } else {
                for (int x : grantResults) {
                    if (x != PackageManager.PERMISSION_GRANTED) {
                        TgLogger.debug(TAG, "没有授权：" + x);
                    }
                }
            }
            if (hasPermission) {
                search();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TgLogger.debug(TAG, "onResume");
        // With location services off, only the GPS dialog is shown and the method returns, so no
        // scan starts and the state listener is not registered on this pass.
        if (!WifiScanHolder.getInstance().isLocationEnabled(this)) {
            PermissionDialogs.showGpsDialog(this);
            return;
        }

        // Without fine location, LocationGrantGuideActivity is opened and scanning waits for its
        // result in onActivityResult.
        boolean isLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean isBluetoothOpened = BluetoothClientImpl.getInstance(this).isBluetoothOpened();
        TgLogger.debug(TAG, ("isLocationGranted  = " + isLocationGranted + ", version = " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)));
        if (!isLocationGranted) {
            LocationGrantGuideActivity.start(this);
        } else {
            TgLogger.debug(TAG, "isBluetoothOpened  = " + isBluetoothOpened);
            if (isBluetoothOpened) {
                startScanning();
            }
        }
        // Registered on every resume that reaches here and unregistered only in onDestroy.
        BluetoothClientImpl.getInstance(this).registerBluetoothStateListener(bluetoothStateListener);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
