/*
 * Shows the details of one event message: its type, time, device, address or map position, a
 * download row and the AI similarity or feedback controls. The host calls setActivity,
 * setMessagePlayerView and setSavedInstanceState, then calls bind with a MessageDataHolder. bind
 * picks one of three layouts by display type and starts network requests whose results update the
 * views on the main thread. Download taps go through saveCover to the player view, and the outcome
 * reaches updateDownloadStatus. The map lifecycle methods forward to the map view that bind may
 * create, and the similarity dialog's input box sends a corrected label through submitLabel.
 */
package com.tg.message.msg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.fragment.BlurDialogFragment;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.WebPageHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.car.IMapView;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ShouldAiFeedbackBean;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.message.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsEventNames;
import app.analytics.BizEventReporter;
import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import modules.CarModule;

@SuppressLint({"ResourceType", "UseCompatLoadingForDrawables"})
public class MessageInfoView extends FrameLayout {

    // Tag passed to TgLogger for the download and label-submission traces in this view.
    private static final String LOG_TAG = "MessagePlay#MessageInfoView";
    private ImageView aiIcon;
    private TextView eventTypeView;
    // Handed to the map view's onCreate inside bind, so setSavedInstanceState has to run before
    // bind for the map to restore its state.
    private Bundle savedState;
    private TextView addressView;
    private View aiFeedbackView;
    private View feedbackYesView;
    private View feedbackNoView;
    // Dialog opened by showSimilarityDialog. The submitLabel callbacks dismiss it and reset it to
    // null, so it is non-null only while a dialog may still be showing.
    private BlurDialogFragment similarityDialog;
    // Set through setActivity. showSimilarityDialog takes its fragment manager, so this must be
    // set before the inaccurate control is tapped.
    private Activity activity;
    private AISimilarityView similarityView;
    // Created in bind only for the map layout and only when the map module returns a view.
    // Otherwise it stays null, which is why each lifecycle forwarder checks it first.
    private IMapView mapView;
    private ImageView backButton;
    private View topContainer;
    private FrameLayout mapContainer;
    private TextView messageDetailView;
    private View lineAddress;
    private TextView dateView;
    private TextView timeView;
    private ImageView deviceIcon;
    private TextView deviceNameView;
    private TextView downloadTypeView;
    private ImageView downloadArrowIcon;
    private ImageView downloadStatusIcon;
    private View fullVideoLine;
    private View downloadLine;
    private TextView alertSettingView;
    private View deviceLine;
    private Button nextButton;
    private EditText uuidEdit;
    // Assigned by bind. The click handlers and request helpers read it, so they expect bind to
    // have run first.
    private MessageDataHolder messageInfo;

    private View cloudServiceAdView;
    // Does the actual saving of a clip or snapshot for saveCover. While it is null, every download
    // attempt shows the still-downloading toast.
    private MessagePlayerView playerView;
    // Chooses between saving a video clip and a snapshot in saveCover. Only
    // switchToVideoDownloadMode sets it, and nothing in this class clears it.
    private boolean videoDownloadMode;
    // Becomes true only after a successful save result. It then makes download-row taps do nothing
    // and stops switchToVideoDownloadMode from changing the label.
    private boolean downloaded;
    // Worked out in bind from the event start time. It picks the full-video label and is passed on
    // when the message detail page is opened.
    private boolean live;
    // Status bar height in pixels, used as the top margin of the top container so the back button
    // sits below the status bar.
    private int statusBarHeight;
    private static final int STATUS_BAR_MARGIN = 12;

    // Each of the three constructors clears the same three flags and then inflates the layout, so
    // all child views exist before any setter or bind runs.
    public MessageInfoView(Context context) {
        super(context);
        videoDownloadMode = false;
        downloaded = false;
        live = false;
        initView(context);
    }

    // Records the ad click first, then asks the car module to open the service page for the
    // message's device. Nothing opens if no car module is registered.
    private void openCloudService(MessageDataHolder messageDataHolder, View view) {
        BizEventReporter.reportEvent(getContext(), AnalyticsEventNames.messageDetailAdClickCount);
        CarModule carModule = ModuleProvider.getCarModule();
        if (carModule != null) {
            carModule.openServiceForDevice(view.getContext(), messageDataHolder.getDevice());
        }
    }

    // Returns true when the event is a bird event that has a similarity or subclass string, and
    // bind then skips the generic feedback request. For any other event it hides the similarity
    // view and returns false.
    private boolean bindSimilarity() {
        MessageDataBean.ItemsBean fillItems = messageInfo.getEventMessage();
        if (fillItems == null || !StringUtils.equalsSafe(fillItems.getTag(), "bird")) {
            similarityView.setVisibility(GONE);
            return false;
        }
        if (StringUtils.isEmpty(fillItems.getSimilarityDegree()) && StringUtils.isEmpty(fillItems.getSubclass())) {
            similarityView.setVisibility(GONE);
            return false;
        }
        // The similarity degree is preferred, and the subclass string is used only when the degree
        // is empty.
        String similarityDegree = StringUtils.isEmpty(fillItems.getSimilarityDegree()) ? fillItems.getSubclass() : fillItems.getSimilarityDegree();
        String[] subClasses = similarityDegree.split(",");
        List<String> birdNameArray = new ArrayList<>();
        if (subClasses != null) {
            List<SimilarityBean> similarities = new ArrayList<>();
            for (int i = 0; i < subClasses.length; i++) {
                // Each comma-separated entry must be name_value with exactly one underscore. For
                // example "sparrow_85,finch_10" gives two beans, (sparrow, 85) and (finch, 10). An
                // entry such as "a_b_c" or "sparrow" is dropped.
                String[] similarity = subClasses[i].split("_");
                if (similarity != null && similarity.length == 2) {
                    SimilarityBean bean = new SimilarityBean();
                    bean.setName(similarity[0]);
                    birdNameArray.add(similarity[0]);
                    bean.setProgress(similarity[1]);
                    similarities.add(bean);
                }
            }
            similarityView.setSimilarityList(similarities);
            // If no entry parses, the view is hidden, but the method still returns true, so the
            // feedback request is skipped anyway.
            similarityView.setVisibility(similarities.size() == 0 ? GONE : VISIBLE);
        }
        // Sends the parsed names for a lookup. An empty list is ignored inside uploadBirds.
        uploadBirds(birdNameArray);
        return true;
    }

    // After one successful save the row ignores taps. A failed save leaves downloaded false, so
    // the user can tap again to retry.
    private void onDownloadLineClick(View view) {
        if (!downloaded) {
            saveCover();
        }
    }

    // Runs when the similarity dialog inflates its content. The next button starts disabled and
    // stays so until the input box holds at least one character.
    private void initScanView(View view) {
        nextButton = view.findViewById(R.id.btn_scan_qrcode_next);
        setButtonEnabled(nextButton, false);
        uuidEdit = view.findViewById(R.id.edt_scan_qrcode_uuid);
        EditTextHintHelper.resizeHint(uuidEdit, 14);
        uuidEdit.setTextIsSelectable(true);
        nextButton.setOnClickListener(this::onScanSubmit);
        uuidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            // Called after every edit, so clearing the text disables the button again.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                setButtonEnabled(nextButton, !StringUtils.isEmpty(content));
            }
        });
    }

    // Sends the typed text as-is, together with the current event's uuid and image path, to
    // submitLabel.
    private void onScanSubmit(View view) {
        String label = uuidEdit.getText().toString();
        MessageDataBean.ItemsBean eventMessage = messageInfo.getEventMessage();
        submitLabel(eventMessage.getUuid(), eventMessage.getImage_path(), label);
    }

    // Asks the server whether this event should offer AI feedback. It needs a request id,
    // otherwise it does nothing. Any successful response shows the feedback view, and errors are
    // ignored so the view stays hidden as bind left it.
    private void requestFeedbackView() {
        MessageDataBean.ItemsBean fillItems = messageInfo.getEventMessage();
        if (fillItems == null || TextUtils.isEmpty(fillItems.getRequestid())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", fillItems.getDevice_id());
        params.put("request_id", fillItems.getRequestid());
        BizApiProvider.getApi().shouldAffirmAi(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean data) {
                        // The visibility change is queued on the feedback view's message queue
                        // rather than applied inside the callback.
                        aiFeedbackView.post(new Runnable() {
                            @Override
                            public void run() {
                                aiFeedbackView.setVisibility(VISIBLE);
                            }
                        });
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                    }

                    @Override
                    protected void showError(String error) {
                    }
                });
    }

    // A disabled button is also dimmed to 40% opacity, so the state can be seen as well as felt.
    public static void setButtonEnabled(@NonNull Button button, boolean enable) {
        button.setEnabled(enable);
        button.setAlpha(enable ? 1f : 0.4f);
    }

    // Temperature and humidity tags (tempL, tempH, humidL, humidH) open the device settings info
    // page, and every other tag opens the device feature page. Without a device it shows a
    // network-error toast instead.
    private void onAlertSettingClick(View view) {
        if (messageInfo.getDevice() != null) {
            CarModule carModule = ModuleProvider.getCarModule();
            if (messageInfo.getEventMessage() == null) {
                return;
            }
            if (TextUtils.equals(messageInfo.getEventMessage().getTag(), "tempL") || TextUtils.equals(messageInfo.getEventMessage().getTag(), "tempH") || TextUtils.equals(messageInfo.getEventMessage().getTag(), "humidL") || TextUtils.equals(messageInfo.getEventMessage().getTag(), "humidH")) {
                carModule.openDeviceSettingsInfo((Activity) getContext(), messageInfo.getDevice(), messageInfo.getDeviceSettings());
            } else {
                carModule.openDeviceFeature((Activity) getContext(), messageInfo.getDevice(), messageInfo.getDeviceSettings());
            }
        } else {
            ToastUtils.showToastResOnUi(R.string.network_error);
        }
    }

    // Closes the host screen only when the context is an Activity. In any other context the tap
    // does nothing.
    private void onBackClick(View view) {
        Activity activity = getContext() instanceof Activity ? ((Activity) getContext()) : null;
        if (activity != null) {
            activity.finish();
        }
    }

    // Checks the storage permission before anything else. Without it, the helper asks for the
    // permission and the method returns, and the grant callback does nothing, so the user has to
    // tap again. With the permission, the mode picks a clip or a snapshot save. A null player or a
    // false return shows the still-downloading toast, and success marks the row as downloaded.
    private void saveCover() {
        if (!XXPermissions.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getContext().getString(com.module.appcommon.R.string.no_storage_permission_to_finish);
            String setting = getContext().getString(com.module.appcommon.R.string.enable_permission_storage);

            PermissionHelper permissionHelper = new PermissionHelper(getContext());
            permissionHelper.checkPermissionWithSettings(Manifest.permission.WRITE_EXTERNAL_STORAGE, MessageInfoView::onStoragePermissionGranted, message, setting);
            TgLogger.infoWithProcess(LOG_TAG, "saveCoverToSdCard: no permission");
            return;
        }
        TgLogger.infoWithProcess(LOG_TAG, "[download] isVideoDownloadMode = " + videoDownloadMode);
        if (videoDownloadMode) {
            if (playerView == null || !playerView.saveVideoClip()) {
                Toast.makeText(getContext(), R.string.video_is_downloading, Toast.LENGTH_SHORT).show();
            } else {
                updateDownloadStatus(true);
                Toast.makeText(getContext(), R.string.label_video_been_saved, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (playerView == null || !playerView.saveSnapshot()) {
                Toast.makeText(getContext(), R.string.video_is_downloading, Toast.LENGTH_SHORT).show();
            } else {
                updateDownloadStatus(true);
                Toast.makeText(getContext(), R.string.label_picture_been_saved, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Left empty on purpose. Granting the permission does not replay the save that was asked for.
    private static void onStoragePermissionGranted() {
        //ignore
    }

    // Inflates the layout into this FrameLayout, looks up the child views and attaches the click
    // handlers. It does not depend on any message, which is why bind can fill the views in later.
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_message_info, this);
        similarityView = findViewById(R.id.ai_similarity);

        cloudServiceAdView = findViewById(R.id.cloud_service_ad_view);

        deviceLine = findViewById(R.id.line_device);
        lineAddress = findViewById(R.id.line_address);
        addressView = findViewById(R.id.tv_address);
        aiFeedbackView = findViewById(R.id.ai_feedback_view);
        feedbackYesView = findViewById(R.id.ai_feedback_yes);
        feedbackNoView = findViewById(R.id.ai_feedback_no);
        feedbackYesView.setOnClickListener(this::onFeedbackYesClick);
        feedbackNoView.setOnClickListener(this::onFeedbackNoClick);
        backButton = findViewById(R.id.back_btn);
        topContainer = findViewById(R.id.top_container);
        mapContainer = findViewById(R.id.map_container);
        similarityView.getInaccurate().setOnClickListener(this::onInaccurateClick);

        // The app's own dimension is the fallback. It is replaced by the system status_bar_height
        // resource whenever the platform has one, that is, when the identifier is greater than
        // zero.
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The cast requires the top container's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        topContainer.setLayoutParams(layoutParams);

        backButton.setOnClickListener(this::onBackClick);
        messageDetailView = findViewById(R.id.tv_message_detail);
        eventTypeView = findViewById(R.id.tv_event_type);
        aiIcon = findViewById(R.id.icon_ai);
        dateView = findViewById(R.id.tv_date);
        timeView = findViewById(R.id.tv_time);
        deviceIcon = findViewById(R.id.icon_device);
        deviceNameView = findViewById(R.id.tv_device_name);

        downloadLine = findViewById(R.id.line_download);
        downloadTypeView = findViewById(R.id.download_type_tv);
        fullVideoLine = findViewById(R.id.line_full_video);

        downloadStatusIcon = findViewById(R.id.icon_download_status);
        downloadArrowIcon = findViewById(R.id.icon_arrow_download);

        fullVideoLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
        downloadLine.setOnClickListener(this::onDownloadLineClick);
        alertSettingView = findViewById(R.id.tv_alert_setting);
        // Turns the alert-setting text into a tappable span that calls onAlertSettingClick. The
        // LinkMovementMethod on the next line is needed for taps on the span to be delivered.
        alertSettingView.setText(WebPageHelper.createTipSpannable(alertSettingView.getText().toString(), this::onAlertSettingClick));
        alertSettingView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // With a URL, only notice messages act, opening the URL together with the device id. A URL on
    // any other message type does nothing. Without a URL, it opens the message detail page, which
    // needs a known device, otherwise a toast says the device was not found.
    private void openDetail() {
        if (messageInfo.getEventMessage() == null) {
            return;
        }
        if (messageInfo.getEventMessage() != null && !TextUtils.isEmpty(messageInfo.getEventMessage().getUrl())) {
            if (TextUtils.equals(messageInfo.getEventMessage().getMessage_type(), "notice")) {
                // The device id string is parsed as a long, so an id that is not numeric throws
                // NumberFormatException here.
                ModuleProvider.getCarModule().openActivityWithArgs((Activity) getContext(), messageInfo.getEventMessage().getUrl(), Long.parseLong(messageInfo.getEventMessage().getDevice_id()), 0, 1);
            }
        } else {
            if (messageInfo.getDevice() == null) {
                ToastUtils.showToastResOnUi(R.string.message_device_no_found);
                return;
            }
            CarModule carModule = ModuleProvider.getCarModule();
            carModule.openMessageDetail((Activity) getContext(), live, messageInfo.getDevice(), messageInfo.getEventMessage());
        }
    }

    private void onServiceButtonClick(View view) {
        openDetail();
    }

    private void onFeedbackNoClick(View view) {
        submitAiFeedback(false);
    }

    private void onFeedbackYesClick(View view) {
        submitAiFeedback(true);
    }

    private void onInaccurateClick(View view) {
        showSimilarityDialog();
    }

    // A new dialog is made on every call, and initScanView wires its input box once the content
    // inflates. The dialog is shown through the platform fragment manager of the activity given to
    // setActivity.
    private void showSimilarityDialog() {
        similarityDialog = BlurDialogFragment.newInstance();
        similarityDialog.setOnViewInflatedListener(this::initScanView);
        similarityDialog.show(activity.getFragmentManager(), "name");
    }

    // Sends the device id with the bird names and passes the returned name map to the similarity
    // view. A null device is sent as id "0", while device id 42 is sent as "42". A null or empty
    // list sends nothing.
    private void uploadBirds(List<String> birds) {
        if (birds != null && birds.size() > 0) {
            HashMap<String, Object> params = new HashMap<>();
            DeviceItem deviceItem = messageInfo.getDevice();
            params.put("device_id", String.valueOf(deviceItem == null ? 0L : deviceItem.id));
            // Turns the map into a JSONObject so the list can be added as a real JSON array next
            // to the device id.
            JSONObject contract = JSON.parseObject(JSON.toJSONString(params));
            contract.put("birds", birds);
            BizApiProvider.getApi().getWikiHomePage(contract)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<HashMap<String, String>>() {
                        @Override
                        protected void onData(HashMap<String, String> data) {
                            TgLogger.debugLegacy("content = " + data);
                            similarityView.setName(data);
                        }
                    });
        }
    }

    // Like the other map forwarders below, this expects the host to call it from its matching
    // lifecycle step. It does nothing when bind created no map.
    public void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void pauseMap() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void saveMapState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveState(outState);
        }
    }

    public void destroyMap() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    // Can be called from any thread, because the change is posted onto the status icon's queue
    // before any view is touched.
    public void updateDownloadStatus(boolean downloadResult) {
        TgLogger.infoWithProcess(LOG_TAG, "updateDownloadStatus: " + downloadResult);
        if (downloadStatusIcon != null) {
            downloadStatusIcon.post(() -> updateDownloadResult(downloadResult));
        }
    }

    // Success sets downloaded, shows the saved icon and text, and hides the arrow. Failure shows
    // the failed icon and text but leaves downloaded false, so the row still accepts another tap.
    private void updateDownloadResult(boolean downloadResult) {
        if (downloadResult) {
            downloaded = true;
            downloadStatusIcon.setImageResource(R.drawable.brirolin_ic_global_success);
            downloadStatusIcon.setVisibility(VISIBLE);
            downloadTypeView.setText(R.string.video_is_saved_to_album);
            downloadTypeView.setTextColor(getResources().getColor(R.color.global_customize_main_color));
            downloadArrowIcon.setVisibility(GONE);
        } else {
            downloadStatusIcon.setImageResource(R.drawable.brirolin_ic_global_failed);
            downloadStatusIcon.setVisibility(VISIBLE);
            downloadTypeView.setText(R.string.video_is_download_failed);
            downloadTypeView.setTextColor(getResources().getColor(R.color.global_customize_fixed_color_error));
            downloadArrowIcon.setVisibility(GONE);
        }
    }

    // Needs a request id, otherwise it sends nothing. The sub tag is sent as the tag when present,
    // and the main tag otherwise. On success the feedback view is hidden and one of two thank-you
    // toasts appears, depending on the answer. Errors are only logged and the view stays visible.
    public void submitAiFeedback(boolean accurate) {
        MessageDataBean.ItemsBean fillItems = messageInfo.getEventMessage();
        if (fillItems == null || TextUtils.isEmpty(fillItems.getRequestid())) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", fillItems.getDevice_id());
        if (!TextUtils.isEmpty(fillItems.getSub_tag())) {
            params.put("tag", fillItems.getSub_tag());
        } else {
            params.put("tag", fillItems.getTag());
        }
        params.put("image_path", fillItems.getImage_path());
        params.put("request_id", fillItems.getRequestid());
        params.put("ossid", fillItems.getOssid());
        params.put("accurate", accurate);
        BizApiProvider.getApi().affirmAi(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ShouldAiFeedbackBean>() {
                    @Override
                    protected void onData(ShouldAiFeedbackBean data) {
                        Log.i("asdasdasdsadsdds", "onSuccess: content = " + data);
                        aiFeedbackView.post(() -> showSubmitResult(accurate));
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                        Log.i("asdasdasdsadsdds", "onResponseError: errorCode = " + errorCode);
                        Log.i("asdasdasdsadsdds", "onResponseError: errorInfo = " + errorInfo);
                    }

                    @Override
                    protected void showError(String e) {
                        Log.i("asdasdasdsadsdds", "onOtherError: error = " + e);
                    }

                    private void showSubmitResult(boolean accurate) {
                        aiFeedbackView.setVisibility(GONE);
                        if (accurate) {
                            ToastUtils.showToastResOnUi(R.string.label_feedback_been_submit);
                        } else {
                            ToastUtils.showToastResOnUi(R.string.label_feedback_been_submit_2);
                        }
                    }
                });
    }

    public MessageInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        videoDownloadMode = false;
        downloaded = false;
        live = false;
        initView(context);
    }

    public MessageInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoDownloadMode = false;
        downloaded = false;
        live = false;
        initView(context);
    }

    private void setVideoLocalLabel() {
        downloadTypeView.setText(R.string.label_download_video_local);
    }

    // Both values are in seconds and the limit of 60 is inclusive. For example, now 1000 and start
    // 950 gives 50, which counts as live, while start 900 gives 100, which does not. A start time
    // in the future gives a negative difference and also counts as live.
    public static boolean isLive(long nowTs, long startTs) {
        //当前事件的时间与现在时间差小于一分钟
        return (nowTs - startTs) <= 60;
    }

    /**
     * 用于通知视频下载
     */
    public void switchToVideoDownloadMode() {
        // The mode flag is set even when a save has already succeeded. Only the label change is
        // skipped, so a finished save keeps its saved label.
        TgLogger.infoWithProcess(LOG_TAG, "[switchToVideoDownloadMode] ");
        videoDownloadMode = true;
        if (downloaded) {
            TgLogger.infoWithProcess(LOG_TAG, "[switchToVideoDownloadMode] ignore because download before.");
            return;
        }
        downloadTypeView.post(() -> setVideoLocalLabel());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMessagePlayerView(MessagePlayerView playerView) {
        this.playerView = playerView;
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
    }

    // The cloud-service ad is set up before the null-event check, so it can appear even when there
    // is no event to show. The display type then chooses the map, the default text, or the media
    // layout, and the shared fields follow.
    public void bind(MessageDataHolder messageInfo) {
        this.messageInfo = messageInfo;
        if (messageInfo.needsServiceSubscription()) {
            //添加足迹点
            BizEventReporter.reportEvent(getContext(), AnalyticsEventNames.messageDetailAdViewCount);
            cloudServiceAdView.setVisibility(View.VISIBLE);
            cloudServiceAdView.setOnClickListener(view -> openCloudService(messageInfo, view));
        }

        int displayType = messageInfo.getDisplayType();
        MessageDataBean.ItemsBean eventMessage = messageInfo.getEventMessage();
        if (eventMessage == null) {
            return;
        }
        // Map layout: the video and download rows and the feedback view are hidden, the back icon
        // turns white, and a map is embedded when the map module gives one.
        if (displayType == MessageDataHolder.DISPLAY_POS) { //地图
            topContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.top_bar_alpha_bg).setVisibility(View.VISIBLE);
            messageDetailView.setVisibility(View.VISIBLE);
            fullVideoLine.setVisibility(View.GONE);
            downloadLine.setVisibility(View.GONE);
            aiFeedbackView.setVisibility(View.GONE);
            messageDetailView.setVisibility(View.GONE);
            backButton.setImageResource(R.drawable.ic_back_btn_white);

            mapView = ModuleProvider.getMapModule().createMapView(getContext(), "map_from_message");

            if (mapView != null) {
                mapContainer.setVisibility(View.VISIBLE);
                mapView.onCreate(savedState);
                mapContainer.addView(mapView);
                String pos = eventMessage.getPos();
                // pos is read as longitude, latitude, direction. For example "120.5,30.25,90" puts
                // the car at latitude 30.25, longitude 120.5, heading 90. Any other part count
                // leaves the camera alone. A non-numeric part throws NumberFormatException.
                String posList[] = pos.split(",");
                if (posList.length == 3) {
                    double latitude = Double.parseDouble(posList[1]);
                    double longitude = Double.parseDouble(posList[0]);
                    float direction = Float.parseFloat(posList[2]);
                    if (mapView != null) {
                        mapView.moveCamera(latitude, longitude, direction);
                    }
                }
            } else {
                mapContainer.setVisibility(View.GONE);
            }
            // address 位置信息
            if (!TextUtils.isEmpty(eventMessage.getAddr())) {
                lineAddress.setVisibility(View.VISIBLE);
                addressView.setText(eventMessage.getAddr());
            } else {
                lineAddress.setVisibility(GONE);
            }
        } else if (displayType == MessageDataHolder.DISPLAY_DEFAULT) {
            // Default layout: the detail text shows tag_msg when present and is hidden otherwise.
            // The service button appears only when both a button name and a URL exist.
            topContainer.setVisibility(View.VISIBLE);
            messageDetailView.setVisibility(View.VISIBLE);
            messageDetailView.setTypeface(null, Typeface.BOLD);
            eventTypeView.setTypeface(null, Typeface.BOLD);
            fullVideoLine.setVisibility(View.GONE);
            downloadLine.setVisibility(View.GONE);
            aiFeedbackView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(eventMessage.getTag_msg())) {
                messageDetailView.setText(eventMessage.getTag_msg());
            } else {
                messageDetailView.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(eventMessage.getBtn_name()) && !TextUtils.isEmpty(eventMessage.getUrl())) {
                findViewById(R.id.service_btn_layout).setVisibility(View.VISIBLE);
                TextView serviceButton = findViewById(R.id.btn_service);
                serviceButton.setText(eventMessage.getBtn_name());
                serviceButton.setOnClickListener(this::onServiceButtonClick);
            }
            // Notice messages hide the alert-setting link in this layout.
            if (TextUtils.equals(messageInfo.getEventMessage().getMessage_type(), "notice")) {
                alertSettingView.setVisibility(GONE);
            }
        } else {
            // Media layout: the top bar and detail text are hidden, and the full-video and
            // download rows are shown with the picture-download label.
            topContainer.setVisibility(View.GONE);
            messageDetailView.setVisibility(View.GONE);
            fullVideoLine.setVisibility(View.VISIBLE);
            downloadLine.setVisibility(View.VISIBLE);
            aiFeedbackView.setVisibility(GONE);
            downloadTypeView.setText(R.string.label_download_pic);
        }
        //判断是否可以进行全貌视频查看，不能，则隐藏。
        if (!messageInfo.canPlay()) {
            fullVideoLine.setVisibility(GONE);
        }
        if (messageInfo.getDevice() != null) {
            CarModule module = ModuleProvider.getCarModule();
            if (module.isCloudSupported(messageInfo.getDevice())) {
                fullVideoLine.setVisibility(VISIBLE);
            } else {
                if (module.needsCloudCheck(messageInfo.getDevice())) {
                    //判断设备是否有云服务
                    if (!DeviceItemHelper.hasServe(messageInfo.getDevice())) {
                        fullVideoLine.setVisibility(GONE);
                    }
                }
            }
        }
        // Registry entry for the event tag. It may be null, in which case the registry text and AI
        // flag below are skipped.
        MessageTypeInfo typeInfo = MessageTypeRegistry.getTypeInfo(messageInfo.getEventMessage().getTag());

        // The AI icon starts from the message flag. The registry's aiType replaces it only when
        // tag_name is empty and a registry entry exists.
        aiIcon.setVisibility(eventMessage.isIs_ai_tag() ? VISIBLE : GONE);
        // The device icon comes from the type stored for the event uuid: a car, a lock or bell, or
        // the camera icon for anything else.
        String deviceType = DeviceTypeStorage.readDeviceType(getContext(), eventMessage.getUuid());
        if (DeviceTypeHelper.isCar(deviceType)) {
            deviceIcon.setImageResource(R.drawable.ic_brirolin_global_icon_message_device_type_car);
        } else if (DeviceTypeHelper.isLockBell(deviceType)) {
            deviceIcon.setImageResource(R.drawable.ic_brirolin_global_icon_message_device_type_lock);
        } else {
            deviceIcon.setImageResource(R.drawable.ic_brirolin_global_icon_message_device_type_ipc);
        }
        // The event type text uses tag_name first, then tag_msg, then the registry text. If all
        // are missing and there is no registry entry, the layout's default text stays.
        if (!TextUtils.isEmpty(eventMessage.getTag_name())) {
            eventTypeView.setText(eventMessage.getTag_name());
        } else if (typeInfo != null) {
            if (!TextUtils.isEmpty(eventMessage.getTag_msg())) {
                eventTypeView.setText(eventMessage.getTag_msg());
            } else {
                eventTypeView.setText(typeInfo.eventTextRes);
            }
            aiIcon.setVisibility(typeInfo.aiType ? VISIBLE : GONE);
        }
        // A start time of the form "yyyy-MM-dd HH:mm:ss" shows the date as "yyyy.MM.dd" and the
        // time unchanged. Any value that does not split into exactly two parts on spaces leaves
        // both views untouched.
        if (!TextUtils.isEmpty(messageInfo.getEventMessage().getStart_time())) {
            String start_time[] = messageInfo.getEventMessage().getStart_time().split(" ");
            if (start_time != null && start_time.length == 2) {
                String date = start_time[0].replace("-", ".");
                dateView.setText(date);
                timeView.setText(start_time[1]);
            }
        }
        deviceNameView.setText(messageInfo.getEventMessage().getNickname());

        // Messages without a device id hide the whole device row.
        if (messageInfo.hasNoDeviceId()) {
            deviceLine.setVisibility(View.GONE);
        }
        // The current time is turned into seconds to match start_ts, and the result picks the live
        // label or the cloud-playback label.
        live = isLive(System.currentTimeMillis() / 1000, messageInfo.getEventMessage().getStart_ts());
        TextView textView = findViewById(R.id.full_video_tv);
        textView.setText(live ? R.string.message_play_live : R.string.message_cloud_service_playback);
        // A bird event shows its similarity list. Every other event asks the server whether to
        // show the yes/no feedback view.
        if (!bindSimilarity()) {
            requestFeedbackView();
        }

        // Tumble events get a special text color and a special background color for the whole
        // view.
        if (StringUtils.equalsSafe(eventMessage.getTag(), "tumble")) {
            eventTypeView.setTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
            setBackgroundColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_tumble));
        }
    }

    // Success shows a thank-you toast and dismisses the dialog on the UI thread. Either error path
    // only logs and dismisses. The null checks let a later callback run after the dialog is
    // already gone.
    @SuppressLint("CheckResult")
    public void submitLabel(String uuid, String content, String label) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("image_path", content);
        params.put("label", label);
        BizApiProvider.getApi().correctAiLabel(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean data) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastResOnUi(R.string.feedback_birdfeeder);
                                if (similarityDialog != null) {
                                    similarityDialog.dismiss();
                                    similarityDialog = null;
                                }
                            }
                        });
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.infoWithProcess(LOG_TAG, "onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.infoWithProcess(LOG_TAG, "onOtherError: error = " + error);
                        if (similarityDialog != null) {
                            similarityDialog.dismiss();
                            similarityDialog = null;
                        }
                    }
                });
    }
}
