/*
 * Settings hub that opens the account-and-safety and toolbox screens and holds an AI sound switch.
 * The switch's state is stored under "SETTINGS_ai_sound". Each click both saves it and passes it
 * to MediaDecoderConfig, so the decoder setting follows the switch at once.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.media.MediaDecoderConfig;

public class AccountSettingsActivity extends BaseActivity {

    private void openToolBox(View v) {
        startActivity(new Intent(getBaseContext(), ToolBoxActivity.class));
    }

    private void openAccountAndSafe(View v) {
        startActivity(new Intent(getBaseContext(), AccountAndSafeActivity.class));
    }

    @Override
    protected void initView() {
        findViewById(R.id.account_user).setOnClickListener(this::openAccountAndSafe);
        findViewById(R.id.account_toolbox).setOnClickListener(this::openToolBox);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);

        // Defaults to false when the key has never been written, so the switch starts off on first
        // use.
        boolean selected = PreferenceUtils.getBoolean(AppContextHolder.getAppContext(), "SETTINGS_ai_sound", false);
        Switch sound = findViewById(R.id.sw_settings_ai_sound);
        sound.setChecked(selected);
        // A click listener is used, and by the time it runs the Switch has already toggled. So
        // isChecked() returns the new state.
        sound.setOnClickListener((v) -> onAiSoundClicked(sound, v));
    }

    private static void onAiSoundClicked(Switch sound, View v) {
        // The preference is written asynchronously, while the decoder config is updated right away
        // on this thread.
        PreferenceUtils.putBooleanAsync(AppContextHolder.getAppContext(), "SETTINGS_ai_sound", sound.isChecked());
        MediaDecoderConfig.getInstance().setUseAudioAIDecoder(sound.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_settings);
        hideActionBar();
        initView();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
