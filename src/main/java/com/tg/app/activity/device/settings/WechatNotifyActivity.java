/*
 * Shows a third-party push-notification guide for one device, with a title, content text and an
 * image fetched from the backend by device uuid, and a button that saves that image to the photo
 * album. onCreate reads the device from the intent and starts the query. The reply fills the views
 * and stores img_url in imageUrl, which the save path reads later. Saving first checks storage
 * write permission, then calls ImageUtils.saveImage on a worker thread and shows a toast with the
 * outcome.
 */
package com.tg.app.activity.device.settings;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.WechatInfoBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

import java.util.HashMap;

public class WechatNotifyActivity extends BaseActivity {

    private static final int REQUEST_CODE = 1208;

    private static final String LOG_TAG = "AddPicBirdActivity";

    private LinearLayout container;

    private SelectableRoundedImageView imageView;

    private TextView titleText;

    private TextView contentText;

    private DeviceItem deviceItem;

    private Button submitButton;

    private DeviceSettingsInfo settingsInfo;

    /**
     * Null until the query reply arrives, then set from img_url even when that is empty.
     */
    private String imageUrl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        setContentView(R.layout.activity_wechat_pic);
        hideActionBar();
        initView();
        // Requires the ext_device_info extra, because uuid is read from it directly.
        queryWechatInfo(deviceItem.uuid);
    }

    @Override
    public void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        imageView = findViewById(R.id.iv_image);
        titleText = findViewById(R.id.tv_device_title);
        contentText = findViewById(R.id.tv_device_content);
        submitButton = findViewById(R.id.btn_submit);
        // Each tap starts the permission check and then the album save.
        submitButton.setOnClickListener(new CancelOnClickListener());
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void queryWechatInfo(String uuid) {
        // The request identifies the device by uuid and the push platform by the third_platform
        // value.
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("third_platform", "wechat");
        // The request runs on the io scheduler and its callbacks run on the main thread, so views
        // are updated directly in onData.
        BizApiProvider.getApi().getThirdPartyPushInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ClientObserver<WechatInfoBean>() {
                @Override
                protected void onData(WechatInfoBean wechatInfoBean) {
                    if (null != wechatInfoBean) {
                        // Empty fields leave the layout's default text and image in place.
                        if (!StringUtils.isEmpty(wechatInfoBean.title)) {
                            titleText.setText(wechatInfoBean.title);
                        }
                        if (!StringUtils.isEmpty(wechatInfoBean.content)) {
                            contentText.setText(wechatInfoBean.content);
                        }
                        if (!StringUtils.isEmpty(wechatInfoBean.img_url)) {
                            loadImage(imageView, wechatInfoBean.img_url, null);
                        }
                        // Assigned even when empty, so a later save uses whatever the server
                        // returned.
                        imageUrl = wechatInfoBean.img_url;
                    }

                }
                @Override
                protected void showErrorCode(int errorCode, String errorInfo) {
                    String info = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                    TgLogger.infoWithProcess(LOG_TAG, "[query][onResponseError] " + info);
                }

                @Override
                protected void showError(String error) {
                    TgLogger.infoWithProcess(LOG_TAG, "[query][onOtherError] " + error);
                }
            });
    }

    /**
     * Click handler for the submit button; each click calls requestSaveToAlbum.
     */
    private class CancelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
                requestSaveToAlbum();

        }
    }


    public void requestSaveToAlbum() {
        // The first string is shown when permission is refused; the second is the prompt to enable
        // it in settings.
        String noPermission = ResourceUtil.getString(com.module.appcommon.R.string.no_storage_permission_to_finish);
        String settings = ResourceUtil.getString(com.module.appcommon.R.string.enable_permission_storage);
        PermissionHelper permission = new PermissionHelper(WechatNotifyActivity.this);
        // saveImageToAlbum runs only after WRITE_EXTERNAL_STORAGE is granted.
        permission.checkPermissionWithSettings(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> {
            saveImageToAlbum();
        }, noPermission, settings);
    }


    public void loadImage(ImageView target, final String url, ImageUtils.BitmapCallback callback) {
        RequestOptions options;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        boolean skipMemoryCache = false;
        // local file paths use a different cache setup
        if (url.startsWith("/")) {
            skipMemoryCache = true;
            diskCacheStrategy = DiskCacheStrategy.NONE;
        }
        options = new RequestOptions().skipMemoryCache(skipMemoryCache)
            .diskCacheStrategy(diskCacheStrategy).dontAnimate()
            .placeholder(com.module.appcommon.R.mipmap.video_play_back_default_bg);

        if (target != null) {
            // Tagging the view with the url lets the target below drop a result meant for an
            // earlier url.
            target.setTag(com.module.appcommon.R.id.image_load_tag, url);
        }

        final ImageView finalView = target;
        // Glide first shows a half-size thumbnail, then the full image, and delivers both to the
        // target.
        Glide.with(this).load(url).thumbnail(0.5f).apply(options).into(
            new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(@NonNull Drawable drawable,
                                            @Nullable Transition<? super Drawable> transition) {

                    if (finalView != null && finalView.getTag(com.module.appcommon.R.id.image_load_tag) != null
                        && finalView.getTag(com.module.appcommon.R.id.image_load_tag) instanceof String) {
                        String tag = (String) finalView.getTag(com.module.appcommon.R.id.image_load_tag);
                        // The drawable is applied only if the view's tag still equals this url, so
                        // the most recent loadImage call on a view wins.
                        if (tag != null && tag.equals(url)) {
                            finalView.setImageDrawable(drawable);
                            // The callback receives a bitmap only for BitmapDrawable results, and
                            // null when loading fails.
                            if (callback != null && drawable instanceof BitmapDrawable) {
                                callback.onBitmapLoaded(((BitmapDrawable) drawable).getBitmap());
                            }
                        }
                    }
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onBitmapLoaded(null);
                    }
                }

            });
    }

    private void saveImageToAlbum() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The toast text is chosen from the flag that saveImage returns.
                boolean success = ImageUtils.saveImage(imageUrl);
                showToast(success ? R.string.video_is_saved_to_album : R.string.video_is_download_failed);
            }
        });
    }

    private void onBackClick(View view) {
        // Back simply closes the screen and returns no result.
        finish();
    }
}
