/*
 * Screen shown when re-adding a device fails, keyed by the wifi_uuid extra. onCreate builds the
 * layout, reads the uuid and starts two Rx requests on the io scheduler with results delivered on
 * the main thread. The owner query writes formatted text into a view, and the share-image query
 * stores a URL and saves that image on a background task. The second button sends a share update
 * that opens ShareFinishActivity on success. The add button opens the reset-device flow for the
 * same uuid, and back returns to the device list.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.http.entity.EmptyBean;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import rating.RatingHelper;

import java.util.HashMap;

public class ReAddFaildActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to SHARE_IMAGE_URL at the end of onCreate and replaced by the share-image response,
     * which arrives later through the main-thread scheduler; on an error response the constant
     * remains and is what gets saved.
     */
    private String imageUrl;
    /**
     * Written from the background task in saveImagePath.
     */
    private String filePath;
    private String wifiUuid;
    private TextView ownerInfoView;

    @Override
    protected void initView() {
        ownerInfoView = findViewById(R.id.app_name);
        findViewById(R.id.back_toolbar).setOnClickListener((view) -> onBackClick(view));
        findViewById(R.id.add).setOnClickListener((view) -> onAddClick(view));
        findViewById(R.id.add_wechat).setOnClickListener((view) -> onAddWechatClick(view));
        modifyToolBar(null, false);

        // A non-empty language that does not start with "zh-cn" switches the second button to a
        // mail request with a mail icon; an empty language keeps the default.
        String language = LocaleUtil.getLanguage(AppContextHolder.getAppContext());
        if (!TextUtils.isEmpty(language) && !language.startsWith("zh-cn")) {
            Button weChat = findViewById(R.id.add_wechat);
            weChat.setText(R.string.txt_mail_request);
            weChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_mail), null, null, null);
        }

    }

    private void onAddWechatClick(View view) {
        finishShare();
    }

    /**
     * Sends the uuid; non-null data is inserted into the txt_device_owner_info_1 format, null
     * leaves the view unchanged, and a coded error shows a toast.
     */
    private void loadOwnerInfo() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("uuid", wifiUuid);
        BizApiProvider.getApi().queryDeviceOwner(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String data) {
                        TgLogger.debugLegacy("content = " + data);
                        if (data != null) {
                            String ownInfo = String.format(getString(R.string.txt_device_owner_info_1), data);
                            ownerInfoView.setText(ownInfo);
                        }
                    }

                    @Override
                    protected void showErrorCode(int code, String errorInfo) {
                        showToast(errorInfo);
                    }
                });
    }

    /**
     * Success and error both end in resolveImageInBackground, so an image save is attempted either
     * way.
     */
    private void loadImageUrl() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("uuid", wifiUuid);
        BizApiProvider.getApi().getDeviceShareImage(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String data) {
                        imageUrl = data;
                        resolveImageInBackground();
                    }

                    @Override
                    protected void showErrorCode(int code, String errorInfo) {
                        resolveImageInBackground();
                    }
                });
    }

    private void resolveImageInBackground() {
        // ThreadUtils.execute runs the save as a separate task, so the main-thread callback
        // returns at once. filePath is written from that task.
        ThreadUtils.execute(() -> saveImagePath());
    }

    /**
     * Success opens ShareFinishActivity without finishing this screen; coded errors show a toast,
     * and other errors are only logged.
     */
    private void finishShare() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("uuid", wifiUuid);
        BizApiProvider.getApi().updateDeviceShare(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean data) {
                        TgLogger.debugLegacy("EmptyBean = " + data);
                        Intent intent = new Intent(ReAddFaildActivity.this, ShareFinishActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    protected void showErrorCode(int code, String errorInfo) {
                        TgLogger.debugLegacy("errorInfo = " + errorInfo);
                        ToastUtils.showToastTextOnUi(errorInfo);
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.debugLegacy("error = " + error);
                    }

                    @Override
                    protected void onFinish() {
                    }
                });
    }

    private void onBackClick(View view) {
        DeviceIntentHelper.openDeviceList(this);
    }

    /**
     * Opens the reset flow for the same uuid, passing null as the third argument.
     */
    private void onAddClick(View view) {
        DeviceIntentHelper.openResetDevice(this, wifiUuid, null);
    }

    private static final String SHARE_IMAGE_URL = "https://cdn.example/cloud_server/app/images/device_share/2021/04/23/客厅-share_device_to_an_account.png";

    /**
     * Runs on the task started by resolveImageInBackground, so the save does not block the main
     * thread.
     */
    private void saveImagePath() {
        filePath = ImageUtils.saveImageAndGetPath(imageUrl);
        TgLogger.debugLegacy("path ===" + filePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_toolbar:
                finish();
                break;
            case R.id.rl_about_layout:
                // The market intent starts only when rating is available and some installed
                // activity resolves it, so startActivity never receives an intent nothing can
                // handle.
                if (RatingHelper.isRatingAvailable()) {
                    //评分
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    if (rateIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(rateIntent);
                    }
                }
                break;
            // The agreement passes 1 and the policy passes 0 to the same helper.
            case R.id.agreementtv:
                DeviceIntentHelper.openPrivacyOrAgreement(this, 1);
                break;
            case R.id.policytv:
                DeviceIntentHelper.openPrivacyOrAgreement(this, 0);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The screen height is stored before the layout is inflated.
        DensityUtil.setScreenHeight(this, displayMetrics.heightPixels);
        setContentView(R.layout.activity_faild_readd_device);
        this.initView();

        // The uuid is read before the two requests below, which both send it.
        if (getIntent() != null) {
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
        }

        loadImageUrl();
        hideActionBar();
        loadOwnerInfo();

        // Runs before any response can arrive, so a successful share-image response overwrites
        // this value and an error leaves it in place.
        imageUrl = SHARE_IMAGE_URL;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
