/*
 * A form where the user sets the Wi-Fi name and password that the next step puts into a QR code.
 * Each time the screen resumes, it clears the SSID field and refills it from the connected
 * network. On API 26+ it does this only when both location permissions are granted; otherwise it
 * shows a dialog that points to settings. The change link opens the system Wi-Fi picker, so coming
 * back triggers onResume and a fresh SSID. Next swaps this fragment for BatteryQRCodeFragment in
 * the shared container, but only when the trimmed SSID is not empty.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.base.toolkit.NetworkUtils;
import com.tg.app.R;
import com.tg.appcommon.android.PermissionHelper;

public class BatteryConfigWifiFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = "BatteryConfigWifiFragment";

    private EditText ssidEdit;
    private EditText passwordEdit;
    private WifiAp wifiAp;
    private Button nextButton;

    /**
     * Uses the platform action string for the Wi-Fi picker; after the user switches network and
     * returns, onResume reads the new SSID.
     */
    private void openWifiPicker() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }

    /**
     * Fills the field only while it is empty, and onResume empties it first, so every resume
     * rereads the current network; only the ssid of wifiAp is used here.
     */
    private void updateWifiInfo() {
        if (TextUtils.isEmpty(ssidEdit.getText())) {
            wifiAp = NetworkUtils.getWifiAp(getContext());
            ssidEdit.setText(wifiAp.ssid);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_battery_config_wifi_changed) {
            //更改wifi列表
            openWifiPicker();
        } else if (id == R.id.btn_battery_add_next) {

            // The SSID is trimmed but the password is not, so spaces in a password survive; an
            // empty or all-space SSID makes Next do nothing.
            String ssid = ssidEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (ssid.length() > 0) {
                BatteryQRCodeFragment fragment = new BatteryQRCodeFragment(ssid, password);
                getFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, fragment, "BatteryQRCodeFragment").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_config_wifi, container, false);

        ssidEdit = view.findViewById(R.id.edt_battery_config_wifi_ssid);
        passwordEdit = view.findViewById(R.id.edt_battery_config_wifi_password);
        nextButton = view.findViewById(R.id.btn_battery_add_next);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.tv_battery_config_wifi_changed).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first makes updateWifiInfo always take the network from the system rather than
        // keep an earlier entry.
        ssidEdit.setText("");
        // From API 26 the SSID is read only with both location permissions; without them the field
        // stays empty and only the settings dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionHelper helper = new PermissionHelper(getActivity());
            if (helper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && helper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                updateWifiInfo();
            } else {
                helper.showGoToSettingsDialog(getResources().getString(R.string.permission_settings_title), getResources().getString(R.string.permission_settings_location));
            }
        } else {
            updateWifiInfo();
        }
    }
}
