/*
 * Builds a developer screen of one switch and several spinners. Each control restores its current
 * value from LayoutCustomPrefs and writes the new value back whenever the user changes it. Every
 * spinner except the login layout one saves the list position itself as the style value; the login
 * layout spinner saves the chosen entry string. The mine page spinner's list depends on the home
 * page style, so picking a home style rebuilds it. The restart text finishes the screen, schedules
 * a relaunch and ends the process.
 */
package com.tg.app.activity.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.login.activity.LoginActivity;

/**
 * Developer screen that stores page and element style choices in LayoutCustomPrefs. The choices
 * take effect once the app is restarted from here.
 */
public class PageDevToolsActivity extends BaseActivity {

    /**
     * The mine page spinner is set up after the home page spinner here, and is built again from
     * the home spinner's listener each time the home style changes.
     */
    @Override
    protected void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(v -> finish());

        //登录、注册页面UI样式控制
        initPageUiLayoutSwitch();
        initLoginLayoutSpinner();
        //登录页面元素UI样式控制
        initPageElementButtonSpinner();
        initPageElementWechatButtonSpinner();
        initPageElementEditTextSpinner();

        //首页UI风格设置
        initHomePageStyleSpinner();
        initDeviceListPageStyleSpinner();

        initMinePageStyleSpinner();
        // finish is called first because restartApp ends the process with System.exit and never
        // returns to this handler.
        findViewById(R.id.restart_app_tv).setOnClickListener(
                v -> {
                    finish();
                    restartApp();
                }
        );
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; Android throws if a
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_page_dev_tools);
        hideActionBar();
        // initView runs only after the layout is inflated, since every init method looks its views
        // up by id.
        initView();
    }

    /**
     * Relaunches the app by having AlarmManager fire the package's launch intent half a second
     * from now, then killing the current process so the app comes back in a fresh one.
     */
    private void restartApp() {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getApplication().getPackageName());
        PendingIntent restartIntent;
        // FLAG_IMMUTABLE is used only from API 23 (M) on, so older releases pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            restartIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            restartIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        // The alarm must be registered before System.exit, since nothing in this process runs
        // afterwards; RTC does not wake a sleeping device, so the relaunch waits until the device
        // is awake.
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 0.5秒钟后重启应用
        System.exit(0);
    }

    /**
     * Chooses the entry list by home page style: 0 gives the standard list, any other value the
     * double-mode list. The saved mine style is a position, so after the home style changes the
     * same number is read as a position in the other list.
     */
    private void initMinePageStyleSpinner() {
        Spinner spinner = findViewById(R.id.mine_page_style_select);
        int minePageStyle = LayoutCustomPrefs.getMinePageElement(this);
        int homePageStyle = LayoutCustomPrefs.getHomePageElement(this);
        String[] styleNames;
        if (homePageStyle == 0) {
            styleNames = getResources().getStringArray(R.array.mine_page_style_list_standard);
        } else {
            styleNames = getResources().getStringArray(R.array.mine_page_style_list_double_mode);
        }
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, styleNames));
        spinner.setSelection(minePageStyle);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LayoutCustomPrefs.setMinePageElement(PageDevToolsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 首页样式选择
     */
    private void initHomePageStyleSpinner() {
        // The saved home style is the list position, and position 0 is the value that makes the
        // mine spinner use its standard list.
        Spinner spinner = findViewById(R.id.home_page_style_select);
        spinner.setSelection(LayoutCustomPrefs.getHomePageElement(this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LayoutCustomPrefs.setHomePageElement(PageDevToolsActivity.this, position);
                // Rebuilds the mine page spinner so its entries match the new home style; this
                // rereads both prefs and replaces its adapter and listener.
                initMinePageStyleSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 设备列表展示样式选择
     */
    private void initDeviceListPageStyleSpinner() {
        // Because the index itself is saved, reordering this spinner's entries changes what every
        // stored value means; the same holds for the other position-based spinners.
        Spinner spinner = findViewById(R.id.device_list_page_style_select);
        spinner.setSelection(LayoutCustomPrefs.getDeviceListPageElement(this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LayoutCustomPrefs.setDeviceListPageElement(PageDevToolsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initPageElementEditTextSpinner() {
        Spinner spinner = findViewById(R.id.page_element_style_edittext_select);
        spinner.setSelection(LayoutCustomPrefs.getLoginEditTextElement(this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LayoutCustomPrefs.setLoginEditTextElement(PageDevToolsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initPageUiLayoutSwitch() {
        Switch mSwitch = findViewById(R.id.page_ui_layout_switch);
        mSwitch.setChecked(LayoutCustomPrefs.isCustomizeSwitchOn(this));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The saved flag is what isCustomizeSwitchOn reads back to set the switch's
                // checked state when this screen opens.
                LayoutCustomPrefs.setCustomizeSwitch(buttonView.getContext(), isChecked);
            }
        });

    }

    private void initPageElementWechatButtonSpinner() {
        Spinner spinner = findViewById(R.id.page_element_style_wechat_button_select);
        spinner.setSelection(LayoutCustomPrefs.getLoginWechatButtonElement(this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                LayoutCustomPrefs.setLoginWechatButtonElement(PageDevToolsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initPageElementButtonSpinner() {
        Spinner spinner = findViewById(R.id.page_element_style_button_select);
        spinner.setSelection(LayoutCustomPrefs.getLoginButtonElement(this));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                LayoutCustomPrefs.setLoginButtonElement(PageDevToolsActivity.this, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initLoginLayoutSpinner() {
        Spinner spinner = findViewById(R.id.login_layout_select);
        // The login override is keyed by LoginActivity's simple class name.
        String currentLayout = LayoutCustomPrefs.getLayoutOverride(this, LoginActivity.class.getSimpleName());
        String[] strArray = getResources().getStringArray(R.array.login_layout_list);
        // Maps the saved layout name back to its index. A name not in the array, null included,
        // leaves the selection at 0. For example, with entries {a, b, c} and a saved b, the loop
        // stops at index 1.
        int currentDataIndex = 0;
        for (int i = 0; i < strArray.length; i++) {
            if (strArray[i].equals(currentLayout)) {
                currentDataIndex = i;
                break;
            }
        }
        spinner.setSelection(currentDataIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the entry string rather than the index, so a saved choice survives
                // reordering of login_layout_list as long as the name stays the same.
                LayoutCustomPrefs.setLayoutOverride(PageDevToolsActivity.this, LoginActivity.class.getSimpleName(), strArray[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
