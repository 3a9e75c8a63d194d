/*
 * Shows a device's current firmware version, fetches the latest version and its notes from the
 * server, and lets the user request an upgrade to it. onCreate reads the device settings from the
 * intent, builds the views, then calls loadVersionInfo. That call stores its result in
 * versionBean, which startUpgrade needs, so a tap before the load succeeds does nothing. A
 * successful upgrade request writes a fresh FirmwareUpgrade record for the device to the local
 * ObjectBox store and shows a confirmation dialog. The toolbar back button, system back and the
 * dialog's confirm button all leave through finishWithResult, so the caller receives
 * RESULT_UPDATED.
 */
package com.tg.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.VersionBean;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;

public class DeviceUpdateActivity extends BaseActivity {
    public static final String KEY_DEVICE_ID = "key_deviceid";
    public static final String KEY_NOW_VERSION = "key_now_version";
    public static final String KEY_VERSION_BEAN = "key_version_bean";
    /**
     * Result code set by finishWithResult on each way out of this screen: system back, toolbar
     * back and the dialog confirm.
     */
    public static final int RESULT_UPDATED = 101;

    TextView nowVersionText;
    TextView newVersionText;
    TextView contentText;
    View updateLayout;

    private void onUpdateClick(View view) {
        startUpgrade();
    }

    private DeviceSettingsInfo deviceInfo;
    /**
     * Latest version from loadVersionInfo. It stays null until that request delivers a non-null
     * body, and startUpgrade sends its version_no.
     */
    private VersionBean versionBean;

    /**
     * Sends the device id and the target version_no to the server. The local upgrade record is
     * written only in onData, so a failed request leaves any earlier record as it was.
     */
    private void startUpgrade() {
        if (versionBean == null) {
            return;
        }
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceInfo.deviceID));
        params.put("version_no", versionBean.getVersion_no());
        BizApiProvider.getApi().updateVersion(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String s) {
                        // Looks up the first stored record whose deviceId matches and removes it
                        // before the new one is put, so each request replaces the device's
                        // previous record.
                        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgradeBox();
                        FirmwareUpgrade oldUpgrade = box.query().equal(FirmwareUpgrade_.deviceId, deviceInfo.deviceID).build().findFirst();
                        if (oldUpgrade != null) {
                            box.remove(oldUpgrade);
                        }

                        // The new record starts at progress 0 and status 0, with created_at in
                        // epoch milliseconds. It holds both the numeric device id and the device
                        // uuid, plus the target version_no.
                        FirmwareUpgrade upgrade = new FirmwareUpgrade();
                        upgrade.deviceId = deviceInfo.deviceID;
                        upgrade.progress = 0;
                        upgrade.status = 0;
                        upgrade.created_at = System.currentTimeMillis();
                        upgrade.targetVersion_no = versionBean.getVersion_no();
                        upgrade.deviceUuid = deviceInfo.uuid;

                        TgLogger.infoWithProcess("UpgradeService", "[upgrade] start ... target version is  = " + upgrade.targetVersion_no);
                        TgLogger.infoWithProcess("UpgradeService", "upgrade = " + JSON.toJSONString(upgrade));

                        box.put(upgrade);

                        CustomDialog dialog = new CustomDialog(DeviceUpdateActivity.this);
                        dialog.useCustomLayout()
                                .setMessage(R.string.upgrade_tip)
                                .setPositiveButton(R.string.confirm, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming opens DeviceListActivity and closes this
                                        // screen through finishWithResult(), like the back path.
                                        Intent intent = new Intent(DeviceUpdateActivity.this, DeviceListActivity.class);
                                        startActivity(intent);
                                        finishWithResult();
                                    }
                                }).show();

                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        // Server codes 60011 to 60015 each map to their own string resource. Any
                        // other code leaves stringId at 0, so no toast is shown.
                        int stringId = 0;
                        switch (code) {
                            case 60011:
                                stringId = R.string.deviceid_empty;
                                break;
                            case 60012:
                                stringId = R.string.notfind_deviceid;
                                break;
                            case 60013:
                                stringId = R.string.device_notyou;
                                break;
                            case 60014:
                                stringId = R.string.versionno_empty;
                                break;
                            case 60015:
                                stringId = R.string.notfind_version;
                                break;
                        }
                        if (stringId != 0)
                            showToast(stringId);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Asks the server for this device's version data. A non-null result fills the new-version
     * label and the release notes and becomes versionBean, which enables startUpgrade. A null body
     * changes nothing on screen.
     */
    private void loadVersionInfo() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceInfo.deviceID));
        BizApiProvider.getApi().getVersionList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<VersionBean>() {
                    @Override
                    protected void onData(VersionBean versionBean) {
                        if (versionBean != null) {
                            DeviceUpdateActivity.this.versionBean = versionBean;
                            // The label shows version_code, while startUpgrade sends version_no.
                            newVersionText.setText(versionBean.getVersion_code());
                            Spanned spanned;
                            // Release notes arrive as HTML. API 24 and later use the two-argument
                            // fromHtml with legacy mode; older releases use the one-argument form,
                            // which API 24 deprecated.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                spanned = Html.fromHtml(versionBean.getContent(), Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                spanned = Html.fromHtml(versionBean.getContent());
                            }
                            contentText.setText(spanned);
                        }
                    }

                    @Override
                    protected void showError(String e) {
                        showToast(R.string.network_error);
                        DeviceUpdateActivity.this.hideLoading();
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        // Unlike startUpgrade, any error code is shown raw as code and message
                        // joined by " , ", for example "500 , error".
                        showToast(code + " , " + msg);
                    }
                });
    }

    /**
     * setResult runs before finish so the result code reaches the activity that started this
     * screen.
     */
    private void finishWithResult() {
        setResult(RESULT_UPDATED);
        finish();
    }

    @Override
    protected void initView() {
        modifyToolBar(R.string.device_firmware_version);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        nowVersionText = findViewById(R.id.nowversiontv);
        newVersionText = findViewById(R.id.newversiontv);
        contentText = findViewById(R.id.contenttv);
        updateLayout = findViewById(R.id.updatelayout);
        updateLayout.setOnClickListener(view -> onUpdateClick(view));
        // The current version comes from the passed device settings and is converted with
        // StringUtils.hexToIp before display. deviceInfo must already be set here, and onCreate
        // assigns it before calling initView.
        nowVersionText.setText(StringUtils.hexToIp(deviceInfo.version));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content;
        // calling it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deviceupdate);
        hideActionBar();
        // Device settings parcel read under "settings_ext_device_info". initView, loadVersionInfo
        // and startUpgrade all dereference it.
        deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        initView();
        loadVersionInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_UPDATED);
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        // System back returns the same RESULT_UPDATED as the toolbar back button.
        finishWithResult();
    }
}
