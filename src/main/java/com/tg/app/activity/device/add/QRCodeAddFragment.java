/*
 * Collects the Wi-Fi name and password that the guide callback turns into a QR code. Each resume
 * clears the name field and refills it from the connected network, through NetworkUtils.getWifiAp.
 * Below Android O this needs no permission; on O and later it needs both location permissions and
 * also schedules a spoken prompt. Text watchers on both fields keep the next-step button, the
 * clear button and the show-password box in step with the input, and an access point whose
 * encryption flag is 1 keeps the button disabled while the password is empty. Pausing cancels any
 * queued prompt and releases the sound player.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.base.toolkit.NetworkUtils;
import com.tg.app.R;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;

import zoom.GuideCallback;

public class QRCodeAddFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "QRCodeAddFragment";
    private Activity hostActivity;
    private EditText wifiNameView;
    private EditText passwordView;
    private Button nextStepButton;
    private ImageButton clearPasswordButton;
    private CheckBox showPasswordCheckBox;
    /**
     * Read in autoFillWifi; the password watcher checks its encryption flag, and it stays null
     * until the first auto-fill.
     */
    private WifiAp currentWifi;
    /**
     * Main-looper handler holding only the delayed prompt playback, so stopPrompt can clear
     * everything it holds with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GuideCallback callback;
    /**
     * Replaced on each startPrompt, which destroys the previous one first; stopPrompt destroys it
     * on pause.
     */
    private SoundPlayerManager soundPlayer;
    /**
     * Clears pending delayed playback too, so a prompt queued by startPrompt cannot start after
     * the fragment has paused.
     */
    private void stopPrompt() {
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }


    /**
     * Binds the layout widgets and attaches every listener; it runs from onCreateView, so the
     * fields that onResume and autoFillWifi use are set before they are touched.
     */
    private void initViews(View view) {
        wifiNameView = view.findViewById(R.id.wifi_name);
        View wifiListView = view.findViewById(R.id.wifi_ls);
        wifiListView.setOnClickListener(this);
        passwordView = view.findViewById(R.id.wifi_password);
        nextStepButton = view.findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(this);
        clearPasswordButton = view.findViewById(R.id.cleanpwd);
        clearPasswordButton.setOnClickListener(this);
        showPasswordCheckBox = view.findViewById(R.id.seapwd);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password in plain text, unchecked masks it again.
                if (isChecked) {
                    passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The cursor goes after the trimmed text, so for "abc  " (5 characters, 3 after
                // trimming) it lands at index 3, before the spaces.
                int length = passwordView.getText().toString().trim().length();
                if (length > 0) {
                    passwordView.setSelection(length);
                }
            }
        });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed password unlocks the next step and shows the clear and reveal
                // controls.
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    showPasswordCheckBox.setVisibility(View.VISIBLE);
                    nextStepButton.setEnabled(true);
                } else {
                    // With the field empty the controls are hidden, while the button keeps its
                    // state on an open network or when no access point has been read yet.
                    clearPasswordButton.setVisibility(View.GONE);
                    showPasswordCheckBox.setVisibility(View.GONE);
                    // An encrypted network cannot be joined without a password
                    if (currentWifi != null && currentWifi.encryption == 1) {
                        nextStepButton.setEnabled(false);
                    }
                }
            }
        });

        wifiNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name always disables the next step; a non-empty name enables it, even
                // when the password watcher had disabled it.
                if (s.length() > 0) {
                    nextStepButton.setEnabled(true);
                } else {
                    nextStepButton.setEnabled(false);
                }
            }
        });

    }


    /**
     * Destroys any earlier player, gets one from SoundPlayerManager.getInstance and posts
     * playPrompt one second later; when detached it returns without scheduling anything.
     */
    private void startPrompt(String url) {
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        if(getActivity() == null) {
            return;
        }
        soundPlayer = SoundPlayerManager.getInstance(getActivity());
        handler.postDelayed(() -> playPrompt(url), 1000);
    }


    /**
     * Launches the platform network picker through the android.net.wifi.PICK_WIFI_NETWORK action;
     * on return, onResume clears and re-reads the name.
     */
    private void openWifiPicker() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(intent);
    }

    /**
     * Checks attachment again because it runs a second after being scheduled, and the fragment may
     * have been detached by then.
     */
    private void playPrompt(String url) {
        if(getActivity() == null) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.playUrl(url, true);
        }
    }

    /**
     * Fills only an empty name field, which onResume guarantees by clearing it first. setText
     * fires the name watcher, which enables the button, so the encryption check comes afterwards
     * and has the final say: flag 1 disables the button, any other value enables it.
     */
    private void autoFillWifi() {
        if (TextUtils.isEmpty(wifiNameView.getText())) {
            currentWifi = NetworkUtils.getWifiAp(getContext());
            wifiNameView.setText(currentWifi.ssid);
            if (currentWifi.encryption == 1) {
                nextStepButton.setEnabled(false);
            } else {
                nextStepButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The raw, untrimmed texts go to the callback, and an empty password is allowed; with an
        // empty name or no callback set, the click does nothing.
        if (id == R.id.next_step) {
            String ssid = wifiNameView.getText().toString();
            String password = passwordView.getText().toString();
            if (ssid.length() > 0 && callback != null) {
                callback.showQRCodeImage(ssid, password, null);
            }
        } else if (id == R.id.cleanpwd) {
            // Emptying the field triggers the password watcher, which hides the clear and reveal
            // controls.
            passwordView.setText("");
        } else if (id == R.id.wifi_ls) {
            openWifiPicker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_add, container, false);
        hostActivity = getActivity();
        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPrompt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the name forces autoFillWifi to re-read the current network on every resume,
        // for example after returning from the picker.
        wifiNameView.setText("");
        // From Android O on, both fine and coarse location must be granted before the network is
        // read and the prompt started; otherwise a settings dialog appears and the name stays
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PermissionHelper permissionHelper = new PermissionHelper(getActivity());
            if (permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                autoFillWifi();
                startPrompt(SoundPrompts.getWifiChooseUrl(getActivity()));
            } else {
                permissionHelper.showGoToSettingsDialog(getResources().getString(R.string.permission_settings_title),
                        getResources().getString(R.string.permission_settings_location));
            }
        } else {
            autoFillWifi();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Until this is called, the next-step button has no effect.
     */
    public void setCallback(GuideCallback callback) {
        this.callback = callback;
    }
}
