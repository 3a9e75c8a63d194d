/*
 * Lets the user pick one of three night-light modes for a camera and plays a looping preview
 * animation for the chosen mode. A list click sends the mode code to the camera through
 * sendDoubleLightMode, starts the matching animation and marks the row. List rows and mode codes
 * are numbered differently, so onListItemClicked and applyMode translate between them. A camera
 * reply of type 32789 saves the last sent mode into settingsInfo and broadcasts it, while
 * resetState reapplies previousMode. Every animation step goes through animationHandler, and each
 * start method clears it first, so only one sequence is queued at a time.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appbase.custom.base.SettingData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.transform.GrayscaleTransformation;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class DoubleLightAutoActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Settings passed in the intent; when the extra is missing this stays null, the camera stays
     * null and the mode defaults to 0.
     */
    DeviceSettingsInfo settingsInfo;
    Camera camera;
    private SettingsListAdapter adapter;
    private final ArrayList<SettingData> settingDataList = new ArrayList<>();

    private View lightLayout;//    补光灯开关布局
    private SelectableRoundedImageView nightImage;//   红外全彩背景图
    private SelectableRoundedImageView nightMaskImage;//  红外全彩背景图遮罩
    private ImageView lightImage;//    补光灯开关图片
    private TextView tipsText;//   红外全彩提示语

    /**
     * Mode code last sent to the camera (0, 1 or 2, not a row index); saveSettings copies it into
     * settingsInfo.
     */
    private int doubleLightMode;

    /**
     * Row currently marked: row 0 goes with mode 2, row 1 with mode 0 and row 2 with mode 1.
     */
    private int selectedIndex;
    /**
     * Mode in effect before the last send, reapplied by resetState.
     */
    private int previousMode;

    /**
     * Message codes for animationHandler; a light-on or light-off loop runs NIGHT at 0 ms, BODY at
     * 2000 ms and LIGHT_ON or LIGHT_OFF at 3000 ms.
     */
    private static final int MSG_LIGHT_ON = 2;
    private static final int MSG_LIGHT_OFF = 3;
    private static final int MSG_NIGHT = 0;
    private static final int MSG_BODY = 1;

    @Override
    protected void initView() {
        modifyToolBar(R.string.settings_double_light);
        adapter = new SettingsListAdapter(settingDataList, this);
        adapter.setSelectable(true);
        ListView doubleLightList = findViewById(R.id.double_light_list);
        doubleLightList.setAdapter(adapter);
        doubleLightList.setOnItemClickListener((parent, view, position, id) -> onListItemClicked(parent, view, position, id));
        nightImage = findViewById(R.id.night_vision_night);
        nightMaskImage = findViewById(R.id.night_vision_night_mask);
        lightLayout = findViewById(R.id.night_vision_night_light_layout);
        lightImage = findViewById(R.id.night_vision_night_light);
        tipsText = findViewById(R.id.night_vision_night_tips);
    }

    /**
     * When the camera is offline the click only shows a toast, and the mode, the animation and the
     * marked row all stay unchanged. Otherwise row 0 sends mode 2 with the light-on loop, row 1
     * sends mode 0 with the light-off loop, and row 2 sends mode 1 with the static always-on
     * picture.
     */
    private void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        selectedIndex = position;
        switch (selectedIndex) {
            case 0:
                selectAutoMode();
                startLightOnSequence();
                break;
            case 1:
                selectOffMode();
                startLightOffSequence();
                break;
            case 2:
                selectAlwaysMode();
                setAlwaysOn();
                break;
            default:
                break;
        }

        updateSelection(selectedIndex);
    }

    /**
     * Builds the three rows and marks the one that matches the stored mode. Without settingsInfo
     * the mode starts as -1, becomes 0 and is also sent to the camera. Both previousMode and
     * doubleLightMode then start equal, so a resetState before any click reapplies the same mode.
     */
    private void initSettingData() {

        int doubleLight = -1;
        if (settingsInfo != null) {
            doubleLight = settingsInfo.doubleLight;
        }
        SettingData closeDoubleLightItem = new SettingData(getString(R.string.settings_double_light_infrared), 0);
        SettingData openDoubleLightItem = new SettingData(getString(R.string.settings_double_light_double), 0);
        SettingData alwaysLightItem = new SettingData(getString(R.string.settings_double_light_full_color), 0);


        // This row order fixes the index mapping used in onListItemClicked and applyMode; change
        // them together.
        settingDataList.add(openDoubleLightItem);
        settingDataList.add(closeDoubleLightItem);
        settingDataList.add(alwaysLightItem);
        if (doubleLight == -1) {
            doubleLight = 0;
            selectOffMode();
        }
        previousMode = doubleLight;
        doubleLightMode = doubleLight;
        applyMode(doubleLight);
    }

    /**
     * Clears any running loop, then shows the plain night picture at once, the body picture at 2 s
     * and the light-off state at 3 s. The MSG_LIGHT_OFF case restarts this method 2 s later, so
     * the loop repeats every 5 s until the handler is cleared.
     */
    void startLightOffSequence() {
        animationHandler.removeCallbacksAndMessages(null);
        animationHandler.sendEmptyMessage(MSG_NIGHT);
        animationHandler.sendEmptyMessageDelayed(MSG_BODY, 2000);
        animationHandler.sendEmptyMessageDelayed(MSG_LIGHT_OFF, 3000);
    }

    /**
     * Uses the same timing as startLightOffSequence but ends in the light-on state, also repeating
     * every 5 s.
     */
    void startLightOnSequence() {
        animationHandler.removeCallbacksAndMessages(null);
        animationHandler.sendEmptyMessage(MSG_NIGHT);
        animationHandler.sendEmptyMessageDelayed(MSG_BODY, 2000);
        animationHandler.sendEmptyMessageDelayed(MSG_LIGHT_ON, 3000);
    }

    /**
     * Clearing first stops a pending delayed step from overwriting the static always-on picture.
     */
    void setAlwaysOn() {
        animationHandler.removeCallbacksAndMessages(null);
        showLightAlwaysState();
    }

    @SuppressLint("CheckResult")
    private void loadNightImage(int resId) {
        // Skips loading once the activity is finishing, so no image request starts for a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        RequestOptions options = new RequestOptions().dontAnimate();
        // Images loaded through here are shown in grayscale; the light-on and always-on states set
        // their resource directly and show it without this filter.
        options.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        // The target only applies the drawable once it is ready; a failed load leaves nightImage
        // showing its previous picture.
        Glide.with(this).load(resId).apply(options).into(new CustomViewTarget<ImageView, Drawable>(nightImage) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                nightImage.setImageDrawable(resource);
            }
        });
    }

    /**
     * First step of every loop: hides the mask and the light switch row so each cycle starts from
     * the dark scene.
     */
    private void showDefaultState() {
        loadNightImage(R.mipmap.night_vision_night);
        nightMaskImage.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
    }

    private void showNightBody() {
        loadNightImage(R.mipmap.night_vision_night_body);
    }


    /**
     * Built during construction with the no-argument constructor, so it uses the main thread's
     * looper and its cases may touch views directly.
     */
    private final Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NIGHT:
                    showDefaultState();
                    break;
                case MSG_BODY:
                    showNightBody();
                    break;
                case MSG_LIGHT_ON:
                    showLightOnState();
                    // The restart is posted as a runnable, not a message, but
                    // removeCallbacksAndMessages(null) in each start method and in onStop clears
                    // it too.
                    animationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLightOnSequence();
                        }
                    }, 2000);
                    break;
                case MSG_LIGHT_OFF:
                    showLightOffState();
                    animationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLightOffSequence();
                        }
                    }, 2000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The light switch row is made visible only for simplified-Chinese locales; in other locales
     * it stays hidden as showDefaultState left it.
     */
    private void showLightOnState() {
        nightImage.setImageResource(R.mipmap.night_vision_night_body);
        nightMaskImage.setVisibility(View.VISIBLE);
        if (LocaleUtil.isSimplifiedChineseLanguage(this)) {
            lightLayout.setVisibility(View.VISIBLE);
        }
        lightImage.setImageResource(R.mipmap.night_vision_night_light_on);
        tipsText.setText(R.string.night_vision_night_tips_light_on);
    }

    private void showLightAlwaysState() {
        nightImage.setImageResource(R.mipmap.night_vision_night);
        nightMaskImage.setVisibility(View.VISIBLE);
        if (LocaleUtil.isSimplifiedChineseLanguage(this)) {
            lightLayout.setVisibility(View.VISIBLE);
        }
        lightImage.setImageResource(R.mipmap.night_vision_night_light_on);
        tipsText.setText(R.string.night_vision_night_tips_light_always);
    }

    /**
     * Keeps the grayscale body picture from the previous step and only removes the mask, so the
     * scene appears unlit.
     */
    private void showLightOffState() {
        nightMaskImage.setVisibility(View.GONE);
        if (LocaleUtil.isSimplifiedChineseLanguage(this)) {
            lightLayout.setVisibility(View.VISIBLE);
        }
        lightImage.setImageResource(R.mipmap.night_vision_night_light_off);
        tipsText.setText(R.string.night_vision_night_tips_light_off);
    }

    @Override
    protected void onCreate(@SuppressLint("UnknownNullness") @Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so the no-title
        // request comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_light_auto);
        initView();
        // The views exist before the settings are read, and the camera is looked up before
        // initSettingData because that method may send mode 0 to it.
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = settingsInfo != null ? CameraHub.getInstance().findCamera(settingsInfo.uuid) : null;
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        initSettingData();
        initBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the looping preview while hidden; onResume does not restart it, so the picture
        // keeps its last frame until a row is clicked.
        animationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        // Only reply type 32789 is handled, and the work is moved to the UI thread before it
        // touches the timeout and the settings.
        if (type == 32789) {
            runOnUiThread(this::saveSettings);
        }
    }

    /**
     * Cancels the pending timeout, records the last sent mode code and broadcasts the settings;
     * with no settingsInfo, null is broadcast.
     */
    private void saveSettings() {
        cancelTimeout();
        if (settingsInfo != null) {
            settingsInfo.doubleLight = doubleLightMode;
        }
        broadcastSettings(settingsInfo);
    }


    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debugLegacy("state = " + state);
    }

    /**
     * Maps a mode code to its row and starts the matching preview: mode 2 gives row 0 with the
     * light-on loop, mode 1 gives row 2 with the always-on picture, and mode 0 gives row 1 with
     * the light-off loop. Any other code, for example 5, leaves selectedIndex at 5, starts no
     * animation, and updateSelection then marks no row.
     */
    private void applyMode(int mode) {
        selectedIndex = mode;
        if (mode == 2) {
            selectedIndex = 0;
            startLightOnSequence();
        } else if (mode == 1) {
            setAlwaysOn();
            selectedIndex = 2;
        } else if (mode == 0) {
            startLightOffSequence();
            selectedIndex = 1;
        }
        updateSelection(selectedIndex);
    }

    @Override
    protected void resetState() {
        doubleLightMode = previousMode;
        applyMode(previousMode);
    }

    /**
     * Without a camera nothing is sent and both mode fields stay as they were, so previousMode
     * moves on only with real sends. The mode is encoded by AVIOCTRLDEFs.IntHeaderRecord and sent
     * under command 32788.
     */
    private void sendDoubleLightMode(int newMode) {
        if (camera != null) {
            previousMode = this.doubleLightMode;
            this.doubleLightMode = newMode;
            camera.sendIOCtrl(32788, AVIOCTRLDEFs.IntHeaderRecord.encodeHeaderRecord(newMode));
        }
    }

    void selectAlwaysMode() {
        sendDoubleLightMode(1);
    }

    void selectOffMode() {
        sendDoubleLightMode(0);
    }

    void selectAutoMode() {
        sendDoubleLightMode(2);
    }

    /**
     * Gives flag 1 to the given row and flag 0 to every other row; an index outside 0..2 leaves
     * all rows unmarked.
     */
    private void updateSelection(int selected) {
        if (settingsInfo != null) {
            settingsInfo.doubleLight = selected;
        }
        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == selected) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
