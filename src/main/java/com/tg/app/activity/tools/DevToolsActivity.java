/*
 * Builds a developer settings screen; initView wires every row, reading each control's current
 * state from PreferenceUtils, static fields or helpers before it attaches that control's listener.
 * Listeners write the new value back, mostly to preferences and sometimes to in-memory statics
 * such as ApiUrl.staticHost and saveVideoDataEnabled. A change of environment also resets
 * BizApiProvider before EnvManager switches. restartApp schedules a relaunch and then ends the
 * process.
 */
package com.tg.app.activity.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.base.BaseActivity;
import com.zaldefen.view.MoreClickView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.Env;
import com.brirolin.core.backend.service.environment.EnvManager;
import com.brirolin.module.log.collection.AppLogUploader;
import com.tg.app.R;
import com.tg.app.activity.device.add.SelectDeviceActivity;
import com.tg.app.fragment.BlurDialogFragment;
import com.tg.app.helper.PlayerViewHelper;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;

import java.util.ArrayList;

import api.ApiUrl;
import tg.http.biz.BizApiProvider;
import app.httplog.HttpLogInterceptor;

public class DevToolsActivity extends BaseActivity {
    /**
     * A static field, so it resets whenever the process restarts, as the toast in
     * onSaveVideoDataChanged warns.
     */
    public static boolean saveVideoDataEnabled = false;
    private static final String TAG = "DevToolsActivity_";

    /**
     * Needs no activity state: it stores the choice and toasts whether it is now on or off.
     */
    private static void onApAddSwitchChanged(CompoundButton button, boolean checked) {
        // The same key is read back in initView to restore the switch.
        PreferenceUtils.putBoolean(AppContextHolder.getApplication(),
                "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE", checked);
        if (checked) {
            ToastUtils.showToastTextOnUi("已开启");
        } else {
            ToastUtils.showToastTextOnUi("已关闭");
        }
    }

    /**
     * Finishes the whole activity after saving, not only the dialog, so the user leaves the tools
     * screen.
     */
    private void saveHost(EditText editText, View view) {
        String host = editText.getText().toString().trim();
        // The write is async, but ApiUrl.staticHost is set in memory at once, so the change
        // applies without a restart. An empty trimmed input is saved too.
        PreferenceUtils.putStringAsync(AppContextHolder.getApplication(), "DEV_TOOLS_CUSTOM_H5_HOST", host);
        ToastUtils.showToastTextOnUi("已保存：\n" + host + "\n立即生效");
        ApiUrl.staticHost = host;

        finish();
    }

    private void showHostDialog() {
        BlurDialogFragment blurDialogFragment = BlurDialogFragment.newInstance();
        // The dialog's fields can only be wired once its view is inflated, so setup runs from this
        // listener.
        blurDialogFragment.setOnViewInflatedListener(view -> initHostDialog(view));
        blurDialogFragment.show(getFragmentManager(), SelectDeviceActivity.class.getSimpleName());
    }

    /**
     * HttpLogInterceptor.setEnabled gets this activity as context. Only turning it on shows the
     * reminder about notification permission; turning it off is silent.
     */
    private void onHttpInterceptChanged(CompoundButton button, boolean checked) {
        HttpLogInterceptor.setEnabled(this, checked);
        if (checked) {
            ToastUtils.showToastOnUi(this, "注意打开 消息通知 权限！");
        }
    }

    private static void onSaveVideoDataChanged(CompoundButton button, boolean checked) {
        // Turning it off shows no toast.
        saveVideoDataEnabled = checked;
        if (checked) {
            ToastUtils.showToastTextOnUi("已开启，将在APP重启后失效，有需要请重启后再次设置。");
        }
    }

    private void restartApp() {
        // 500ms 后由系统重新拉起 APP，随后结束当前进程
        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        // FLAG_IMMUTABLE is passed only from API 23 (M) on; older releases get flags of 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device, so the relaunch can wait
        // until the device wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        // Ends the process right after scheduling; in-memory statics such as saveVideoDataEnabled
        // reset in the new process.
        System.exit(0);
    }

    /**
     * Fills the host dialog: the hint line shows the host now in memory, and the field is
     * pre-filled only when a saved host is not empty, so it can start empty while the hint still
     * shows a host.
     */
    private void initHostDialog(View layout) {
        View scanOK = layout.findViewById(R.id.btn_scan_qrcode_next);
        EditText editText = layout.findViewById(R.id.edt_scan_qrcode_uuid);
        editText.setTextIsSelectable(true);
        editText.setTextSize(12);
        // ApiUrl.staticHost goes to Retrofit.baseUrl in NetworkDetectionActivity, and Retrofit
        // requires a base URL ending in "/".
        editText.setHint("输入域名，以http(s)开头，以 / 结尾");
        TextView tvHint = layout.findViewById(R.id.tv_scan_qrcode_uuid_error);
        tvHint.setText("当前域名：" + ApiUrl.staticHost);
        tvHint.setVisibility(View.VISIBLE);
        // Longer input is cut at 200 characters, so saveHost never reads more than that.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        String host = PreferenceUtils.getString(AppContextHolder.getApplication(), "DEV_TOOLS_CUSTOM_H5_HOST");
        if (!TextUtils.isEmpty(host)) {
            editText.setText(host);
        }
        scanOK.setOnClickListener(v -> saveHost(editText, v));
    }

    @Override
    protected void initView() {
        findViewById(R.id.layout_logging_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogUploader.getInstance().upload(DevToolsActivity.this);
            }
        });

        findViewById(R.id.modify_web_host).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHostDialog();
            }
        });
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_network_detection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NetworkDetectionActivity adds these after its own fixed first URL. The stored
                // pre_sever_url value is added as read.
                ArrayList<String> urls = new ArrayList<>();
                urls.add(ApiUrl.staticHost);
                String h5Host = PreferenceUtils.getString(AppContextHolder.getApplication(), "pre_sever_url");
                urls.add(h5Host);
                Intent intent = new Intent(getBaseContext(), NetworkDetectionActivity.class);
                intent.putExtra(NetworkDetectionActivity.EXTRA_URLS, urls);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_page_dev_tools).setOnClickListener(v -> startActivity(new Intent(this, PageDevToolsActivity.class)));

        Switch httpInterceptSwitch = findViewById(R.id.http_intercept_switch);
        // Each switch gets its state before its listener is attached, so restoring the state does
        // not run the listener and write the value again.
        httpInterceptSwitch.setChecked(HttpLogInterceptor.enabled);
        httpInterceptSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onHttpInterceptChanged(buttonView, isChecked));

        Switch switchLog = findViewById(R.id.switch_log);
        switchLog.setChecked(PreferenceUtils.getBoolean(AppContextHolder.getApplication(), "com.tg.app.SP_PRE_LOG_ENABLE"));
        switchLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On: the flag is stored and TgLogger goes to verbose. Off: the flag is cleared
                // and TgLogger goes to info.
                PreferenceUtils.putBoolean(AppContextHolder.getApplication(), "com.tg.app.SP_PRE_LOG_ENABLE", isChecked);
                TgLogger.setLogLevel(DevToolsActivity.this, isChecked ? TgLogger.LEVEL_VERBOSE : TgLogger.LEVEL_INFO);
            }
        });

        Switch switchSaveVideoData = findViewById(R.id.save_video_data_switch);
        switchSaveVideoData.setChecked(saveVideoDataEnabled);
        switchSaveVideoData.setOnCheckedChangeListener((buttonView, isChecked) -> onSaveVideoDataChanged(buttonView, isChecked));

        Switch apAddAfterScanSwitch = findViewById(R.id.tv_ap_add_after_qrcode_switch);
        apAddAfterScanSwitch.setChecked(PreferenceUtils.getBoolean(AppContextHolder.getApplication(), "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE"));
        apAddAfterScanSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onApAddSwitchChanged(buttonView, isChecked));

        String curEnv = EnvManager.INSTANCE.getCurrentEnv().name();
        Spinner spinner = findViewById(R.id.server_select);
        spinner.setGravity(Gravity.RIGHT);
        // Position 0 is PRODUCT, 1 is PRE_PRODUCT, and any other env shows position 2.
        if (Env.PRODUCT.name().equals(curEnv)) {
            spinner.setSelection(0);
        } else if (Env.PRE_PRODUCT.name().equals(curEnv)) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(2);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry text is parsed with Env.valueOf, which throws for text that is not an
                // Env constant name. So the spinner entries must be Env names, in the order used
                // above.
                Env selectEnv = Env.valueOf(spinner.getSelectedItem().toString());
                PreferenceUtils.putString(AppContext.getApplication(),
                        "com.tg.app.SP_PRE_CHOSE_API_ENV", selectEnv.name());
                // Order: the preference is saved first, then BizApiProvider is reset, then
                // EnvManager switches. The log line reads the preference back to record what was
                // stored.
                BizApiProvider.reset();
                EnvManager.INSTANCE.setEnv(selectEnv);
                TgLogger.infoWithProcess(TAG, "[env-setting] save = " + PreferenceUtils.getString(AppContext.getApplication(), "com.tg.app.SP_PRE_CHOSE_API_ENV", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final MoreClickView debugEnable = findViewById(R.id.debug_enable);
        final View layoutDebug = findViewById(R.id.layout_debug);
        boolean bPreDebugEnable = PreferenceUtils.getBoolean(AppContextHolder.getApplication(), "pre_debug_enable");
        // This only shows the panel; when the flag is false the panel keeps the visibility set in
        // the layout.
        if (bPreDebugEnable) {
            layoutDebug.setVisibility(View.VISIBLE);
        }

        debugEnable.setOnMoreClickListener(new MoreClickView.OnMoreClickListener() {
            @Override
            public void onMoreClick(int clickValue, boolean result) {
                // Acts only when result is true. Each such call flips the panel: GONE becomes
                // VISIBLE, and any other state becomes GONE. The new state is stored
                // asynchronously.
                if (result) {
                    boolean visible = (layoutDebug.getVisibility() == View.GONE);
                    layoutDebug.setVisibility(visible ? View.VISIBLE : View.GONE);
                    PreferenceUtils.putBooleanAsync(AppContextHolder.getApplication(), "pre_debug_enable", visible);
                }
            }
        });

        findViewById(R.id.restart_app_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp();
            }
        });


        TextView git = findViewById(R.id.git_commit_version__value_tv);
        String gitCommit = ActivityUtils.getCommitVersion(this);
        // Dark gray text only when a commit id exists; otherwise the layout's default color stays.
        if (!TextUtils.isEmpty(gitCommit)) {
            git.setTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        }
        // The DEBUG and CORE values are fixed text in this string, not read at run time.
        git.setText("VERSION:    " + ActivityUtils.getVersionName(this) + " (" + ActivityUtils.getVersionCode(this) + " | " + gitCommit
                + ")\nGOOGLE | DEBUG:    true | false"
                + "\nCORE:    2023.0304.0855.8597"
                + "\nMODEL:    " + Build.MANUFACTURER + "-" + Build.MODEL + "\n");

        Spinner talkBackSp = findViewById(R.id.sp_tv_talk_back2way);
        // Position 1 means two-way talk-back and 0 one-way; the listener below uses the same
        // mapping.
        if (PlayerViewHelper.isTalkBackTwoWay(this)) {
            talkBackSp.setSelection(1);
        } else {
            talkBackSp.setSelection(0);
        }
        talkBackSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 stores true; any other position stores false.
                PlayerViewHelper.setTalkBackTwoWay(DevToolsActivity.this.getBaseContext(), (i == 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dev_tools);
        hideActionBar();

        // Runs after setContentView, because it looks up views from activity_dev_tools.
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
