/*
 * A screen that lets the user pick or take a photo, shows it in a square frame and sends it to be
 * recognized as a bird. onCreate reads the device from the intent, sizes the frame and fetches a
 * relay list whose first URL becomes the upload endpoint. A picker result goes through loadImage,
 * which decodes the file with Glide, and then onBitmapLoaded, which shows the image, shrinks it
 * and posts it as JPEG multipart. The reply is parsed into name and score pairs for the similarity
 * view, and the names are sent again to fetch text that the view sets as names. The
 * recognitionDone flag links one picker result to at most one upload.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.norrator.pick.PickOrTakeImageActivity;
import com.tg.app.R;
import com.tg.appcommon.android.BitmapUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.AdBean;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.message.msg.AISimilarityView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tg.http.biz.BizApiProvider;

public class AddPicBirdActivity extends BaseActivity {
    private static final String logTag = "AddPicBirdActivity";
    /**
     * Upper bound in pixels for the longer side of an uploaded image; a 2416x1208 bitmap is scaled
     * by 0.5 to 1208x604.
     */
    private static final int maxImageSize = 1208;
    private DeviceSettingsInfo deviceInfo;
    /**
     * Set by loadAdImage from the first relay entry; the user token is appended to it to form the
     * upload URL, and no upload starts while it is null or empty.
     */
    private String imageUrl;
    private LinearLayout placeholderLayout;
    private TextView uploadText;
    private SelectableRoundedImageView imageView;
    private AISimilarityView similarityView;
    /**
     * Starts true so that no bitmap delivery uploads before a pick; onActivityResult clears it and
     * onBitmapLoaded sets it again before uploading, so repeated deliveries for one pick start at
     * most one upload.
     */
    private boolean recognitionDone = true;

    /**
     * Request code 0 is not checked on return; onActivityResult looks only at the result code.
     */
    private void openImagePicker() {
        startActivityForResult(new Intent(this, PickOrTakeImageActivity.class), 0);
    }

    /**
     * Failure state, used when the picker returns no path or Glide hands back a null bitmap: only
     * the failure text stays visible.
     */
    private void showUploadFailure() {
        findViewById(R.id.tv_uploadfail).setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
        similarityView.setVisibility(View.GONE);
    }

    /**
     * Fetches relays for this device on the IO scheduler, with results delivered on the main
     * thread. Only the first entry's URL is kept; errors are only logged, leaving imageUrl
     * unchanged, so later picks show the image but do not upload.
     */
    private void loadAdImage() {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_id", String.valueOf(deviceInfo.deviceID));
        BizApiProvider.getApi().getAiRelays(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<AdBean>>() {
                    @Override
                    protected void onData(List<AdBean> list) {
                        // A null or empty list also leaves imageUrl unchanged.
                        if (list != null && list.size() > 0) {
                            AdBean adbean = list.get(0);
                            if (adbean != null) {
                                TgLogger.debug(logTag, "adbean.url = " + adbean.getUrl());
                                imageUrl = adbean.getUrl();
                            }
                        }
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorDesc) {
                        String errorInfo = "errorCode = " + errorCode + " , errorInfo = " + errorDesc;
                        TgLogger.infoWithProcess(logTag, "[query][onResponseError] " + errorInfo);
                    }

                    @Override
                    protected void showError(String errorInfo) {
                        TgLogger.infoWithProcess(logTag, "[query][onOtherError] " + errorInfo);
                    }
                });
    }

    /**
     * Requests content for each recognized name and hands the returned map to
     * similarityView.setName. A null or empty list sends nothing; a missing device sends id 0.
     * Names are passed as found, duplicates included.
     */
    private void submitBirds(List<String> list) {
        if (!(list == null || list.size() <= 0)) {
            //还有鸟要上传
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", String.valueOf(deviceInfo == null ? 0L : deviceInfo.deviceID));
            // Round-trips the map through JSON to get a JSONObject, so the list can be added under
            // "birds" as a JSON array next to device_id.
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(params));
            jsonObject.put("birds", list);
            BizApiProvider.getApi().getWikiHomePage(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<HashMap<String, String>>() {
                        @Override
                        protected void onData(HashMap<String, String> map) {
                            TgLogger.debugLegacy("content = " + map);
                            similarityView.setName(map);
                        }
                    });
        }
    }

    /**
     * Posts the image as a single form part named "image" (file name image.jpg) to imageUrl
     * followed directly by the user token. OkHttp runs the callback on a worker thread, so every
     * view change below is posted to the UI thread.
     */
    private void uploadImageForRecognition(byte[] imageData) {
        TgLogger.infoWithProcess(logTag, "getHubInfo: ...");
        String url = imageUrl + HttpConfigurations.getInstance().getUserToken();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("image", "image.jpg", RequestBody.create(MediaType.parse("multipart/form-data"), imageData));
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        OkHttpClient okHttpClient = HttpClientFactory.getClient();
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                TgLogger.infoWithProcess(logTag, "[uploadLog][onFailure] e.getCause() = " + e.getCause());
                TgLogger.debug(logTag, "[uploadLog][onFailure] e.getMessage() = " + e.getMessage());
                // A network failure replaces the "recognizing" tip with the timeout text in the
                // alert color.
                ThreadUtils.runOnUiThread(() -> similarityView.showEmptyTip(true, ResourceUtil.getString(R.string.ai_recognize_timeout), ResourceUtil.getResources().getColor(R.color.alert_sound_custom_text_time_alert_color)));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ResponseBody body = response.body();
                    Objects.requireNonNull(body);
                    JSONObject object = JSON.parseObject(body.string());
                    TgLogger.infoWithProcess(logTag, "[uploadLog][onResponse] object = " + object);
                    int code = object.getIntValue("code");
                    TgLogger.infoWithProcess(logTag, "[uploadLog][onResponse] succeed = " + code);
                    // The JSON "code" field is checked, not the HTTP status. Any code other than
                    // 200 shows the timeout tip; a 200 with no "data" shows nothing new, so the
                    // "recognizing" tip stays.
                    if (code == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data != null) {
                            JSONArray jsonArray = data.getJSONArray("message_list");
                            TgLogger.infoWithProcess(logTag, "[uploadLog][onResponse] jsonArray = " + jsonArray);
                            List<String> waitSubmitBirds = new ArrayList<>();
                            List<SimilarityBean> similarityBeans = new ArrayList<>();
                            // Each message_list entry is a JSON string whose values hold
                            // comma-separated "name_score" items. For example,
                            // "Sparrow_0.92,Robin_0.05" gives two beans, (Sparrow, 0.92) and
                            // (Robin, 0.05). An item that does not split into exactly two parts on
                            // "_" is dropped, so "Great_tit_0.3" is skipped.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String jos = jsonArray.getString(i);
                                if (!StringUtils.isEmpty(jos)) {
                                    JSONObject objectKey = JSON.parseObject(jos);
                                    if (objectKey != null) {
                                        for (String key : objectKey.keySet()) {
                                            String value = objectKey.getString(key);
                                            if (!StringUtils.isEmpty(value)) {
                                                String[] strs = value.split(",");
                                                for (String s : strs) {
                                                    String[] ss = s.split("_");
                                                    if (ss.length == 2) {
                                                        SimilarityBean similarityBean = new SimilarityBean();
                                                        similarityBean.setName(ss[0]);
                                                        waitSubmitBirds.add(ss[0]);
                                                        similarityBean.setProgress(ss[1]);
                                                        similarityBeans.add(similarityBean);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Called from the OkHttp worker thread; the Rx chain in submitBirds
                            // moves its result onto the main thread itself.
                            submitBirds(waitSubmitBirds);
                            // Even an empty list is set and the view made visible.
                            ThreadUtils.runOnUiThread(() -> showSimilarity(similarityBeans));
                        }
                    } else {
                        ThreadUtils.runOnUiThread(() -> similarityView.showEmptyTip(true, ResourceUtil.getString(R.string.ai_recognize_timeout), ResourceUtil.getResources().getColor(R.color.alert_sound_custom_text_time_alert_color)));
                    }
                } catch (IOException e) {
                    // Reached when body.string() fails while reading; the user sees the same
                    // timeout tip as for a network failure.
                    e.printStackTrace();
                    ThreadUtils.runOnUiThread(() -> similarityView.showEmptyTip(true, ResourceUtil.getString(R.string.ai_recognize_timeout), ResourceUtil.getResources().getColor(R.color.alert_sound_custom_text_time_alert_color)));
                }
            }

            private void showSimilarity(List<SimilarityBean> similarityBeans) {
                similarityView.setSimilarityList(similarityBeans);
                similarityView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Callback from loadImage. A null bitmap means the load was cleared and shows the failure
     * state. Otherwise the image is shown and the panel switches to the "recognizing" tip; the
     * upload runs only while a pick is pending and the endpoint is known.
     */
    private void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            showUploadFailure();
        } else {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
            uploadText.setVisibility(View.VISIBLE);
            similarityView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_uploadfail).setVisibility(View.GONE);
            similarityView.showEmptyTip(true, ResourceUtil.getString(R.string.ai_recognize_ing), ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
            if (!recognitionDone && !StringUtils.isEmpty(imageUrl)) {
                recognitionDone = true;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                TgLogger.debug(logTag, "w = " + w + ", h = " + h);
                // Only images over the bound are scaled, by the longer side: 4000x3000 gives scale
                // 1208/4000 = 0.302, about 1208x906. Smaller images are sent at their own size.
                if (w > maxImageSize || h > maxImageSize) {
                    int maxBitmap = Math.max(w, h);
                    float scale = ((float) maxImageSize) / maxBitmap;
                    bitmap = BitmapUtils.scaleBitmap(bitmap, scale);
                }
                // Compressed at quality 100 on the calling thread, the main thread in this flow,
                // before the asynchronous upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                uploadImageForRecognition(os.toByteArray());
            }
        }
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.pictures_birds);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int padding = DensityUtil.dpToPx(this, 40f);
        int size = screenWidth - padding;
        RelativeLayout rllayout = findViewById(R.id.rl_layout);
        placeholderLayout = findViewById(R.id.ll_layout);
        // The cast requires the frame's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rllayout.getLayoutParams();
        params.width = size;
        params.height = size;
        rllayout.setLayoutParams(params);
        rllayout.setOnClickListener(this::onUploadClick);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        similarityView = findViewById(R.id.ai_similarity);
        imageView = findViewById(R.id.iv_image);
        uploadText = findViewById(R.id.upload_text);
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        similarityView.getInaccurate().setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picked-image result is handled; cancels and other results leave the screen as
        // it was.
        if (resultCode == PickOrTakeImageActivity.RESULT_IMAGE_PICKED && data != null) {
            String imagePath = data.getStringExtra("add_image_path");
            if (!StringUtils.isEmpty(imagePath)) {
                recognitionDone = false;
                loadImage(imageView, imagePath, this::onBitmapLoaded);
            } else {
                showUploadFailure();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        setContentView(R.layout.activity_add_pic);
        hideActionBar();
        initView();
        loadAdImage();
    }

    /**
     * Loads a local path or URL into a Glide target. Paths starting with "/" skip the memory cache
     * and keep only the decoded resource on disk; others use automatic disk caching. The view is
     * tagged with the path so that a result arriving for an older path is ignored. The callback
     * receives a bitmap only when the drawable is a BitmapDrawable.
     */
    public void loadImage(final ImageView imageView, final String localPath, ImageUtils.BitmapCallback callback) {
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
        boolean skipMemoryCache = false;
        if (localPath.startsWith("/")) {
            skipMemoryCache = true;
            diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        }
        final RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(skipMemoryCache)
                .diskCacheStrategy(diskCacheStrategy)
                .centerCrop()
                .placeholder(com.module.appcommon.R.mipmap.video_play_back_default_bg);
        if (imageView != null) {
            imageView.setTag(com.module.appcommon.R.id.image_load_tag, localPath);
        }
        Glide.with(this).load(localPath).thumbnail(0.5f).apply(requestOptions).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                //图片加载回来后确保绑定关系还在
                if (imageView != null && imageView.getTag(com.module.appcommon.R.id.image_load_tag) != null && imageView.getTag(com.module.appcommon.R.id.image_load_tag) instanceof String) {
                    String currentPath = (String) imageView.getTag(com.module.appcommon.R.id.image_load_tag);
                    if (currentPath != null && currentPath.equals(localPath)) {
                        imageView.setImageDrawable(resource);
                        if (callback != null && resource instanceof BitmapDrawable) {
                            callback.onBitmapLoaded(((BitmapDrawable) resource).getBitmap());
                        }
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // A cleared load passes null, which onBitmapLoaded turns into the failure state.
                if (callback != null) {
                    callback.onBitmapLoaded(null);
                }
            }
        });
    }

    private void onUploadClick(View view) {
        openImagePicker();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
