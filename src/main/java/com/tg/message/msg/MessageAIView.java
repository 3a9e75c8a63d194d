/*
 * Renders the AI event card for one message: icon, label, device name, split date and time, and a
 * live or playback caption. All of it is read from a MessageDataHolder, which must be set with
 * setMessagePlayManager before bindData or any click, since each of them dereferences it. bindData
 * also sets the isLive flag that openDetail later passes on. Taps route to the car module: the
 * full-video row opens either the message detail or a notice URL, the buy button opens the
 * purchase page, and the alert-setting link opens a settings page chosen by the message tag. The
 * (Activity) casts need the view to sit in an Activity context.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsEventNames;
import app.analytics.BizEventReporter;

import com.tg.appcommon.android.WebPageHelper;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.R;

import modules.CarModule;

public class MessageAIView extends FrameLayout {
    private static final String LOG_TAG = MessagePlayActivity.LOG_PREFIX + "MessageAIView";
    private MessageDataHolder playManager;
    private ImageView iconView;
    private TextView labelText;
    private TextView deviceNameText;
    private TextView dateText;
    private TextView timeText;
    private View fullVideoLineView;
    private View buyView;
    private TextView alertSettingText;

    private static final int MAX_ITEMS = 4;
    private boolean isLive = false;

    public MessageAIView(Context context) {
        super(context);
        initViews(context);
    }

    public MessageAIView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessageAIView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * With no URL on the message, the detail page opens with the isLive value from the last
     * bindData, and a missing device stops it with a toast. With a URL, only "notice" messages go
     * anywhere; any other type with a URL does nothing.
     */
    private void openDetail() {
        if (playManager.getEventMessage() == null) {
            return;
        }
        if (playManager.getEventMessage() == null || TextUtils.isEmpty(playManager.getEventMessage().getUrl())) {
            if (playManager.getDevice() == null) {
                ToastUtils.showToastResOnUi(R.string.message_device_no_found);
                return;
            }
            ModuleProvider
                    .getCarModule()
                    .openMessageDetail((Activity) getContext(), isLive, playManager.getDevice(), playManager.getEventMessage());
        } else {
            if (TextUtils.equals(playManager.getEventMessage().getMessage_type(), "notice")) {
                // device_id goes through Long.parseLong, which throws NumberFormatException for a
                // null or non-numeric id.
                ModuleProvider
                        .getCarModule()
                        .openActivityWithArgs((Activity) getContext(), playManager.getEventMessage().getUrl(), Long.parseLong(playManager.getEventMessage().getDevice_id()), 0, 1);
            }

        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_message_super_ai, this);
        TextView topTitleView = findViewById(R.id.top_title);
        // The title string is parsed as HTML, so markup in that resource is rendered as styled
        // text.
        topTitleView.setText(Html.fromHtml(getResources().getString(R.string.present_by_super_ai_push)));
        iconView = findViewById(R.id.message_icon);
        labelText = findViewById(R.id.message_label);
        deviceNameText = findViewById(R.id.tv_device_name);
        dateText = findViewById(R.id.tv_date);
        timeText = findViewById(R.id.tv_time);
        fullVideoLineView = findViewById(R.id.line_full_video);
        buyView = findViewById(R.id.buy);
        alertSettingText = findViewById(R.id.tv_alert_setting);
        buyView.setOnClickListener(this::onBuyClick);
        fullVideoLineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });

        // The existing label text is wrapped into a clickable spannable. Setting
        // LinkMovementMethod on the next line is what lets those spans receive taps.
        alertSettingText.setText(WebPageHelper.createTipSpannable(alertSettingText.getText().toString(),
                this::onAlertSettingClick));
        alertSettingText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the purchase page for the holder's device and reports one pay-button click event.
     */
    private void onBuyClick(View v) {
        ModuleProvider.getCarModule().openSuperAiBuy(getContext(), playManager.getDevice());
        BizEventReporter.reportEvent(getContext(), AnalyticsEventNames.superAiIdlePushPayBtnClickCount);
    }

    private void onAlertSettingClick(View v) {
        // A missing device gives the network error toast. A present device with a null message
        // returns silently.
        if (playManager.getDevice() != null) {
            CarModule carModule = ModuleProvider.getCarModule();
            if (playManager.getEventMessage() == null) {
                return;
            }

            // Temperature and humidity alerts open the sensor history
            if (TextUtils.equals(playManager.getEventMessage().getTag(), "tempL") ||
                    TextUtils.equals(playManager.getEventMessage().getTag(), "tempH") ||
                    TextUtils.equals(playManager.getEventMessage().getTag(), "humidL") ||
                    TextUtils.equals(playManager.getEventMessage().getTag(), "humidH")) {
                carModule.openDeviceSettingsInfo((Activity) getContext(), playManager.getDevice(), playManager.getDeviceSettings());
            } else {
                carModule.openDeviceFeature((Activity) getContext(), playManager.getDevice(), playManager.getDeviceSettings());
            }

        } else {
            ToastUtils.showToastResOnUi(R.string.network_error);
        }
    }

    /**
     * Returns early, leaving the views as inflated, when there is no message or the tag is a
     * sensor alert. Otherwise the registry entry supplies the icon and default label, and a
     * non-empty tag_msg overrides the label. Unregistered tags get the generic unknown icon and
     * text. Each call reports one view event.
     */
    public void bindData() {
        MessageDataBean.ItemsBean eventMessage = playManager.getEventMessage();
        if (eventMessage == null) {
            return;
        }

        if (MessageTypeRegistry.isSensorAlert(eventMessage.getTag())) {
            return;
        }

        MessageTypeInfo typeInfo = MessageTypeRegistry.getTypeInfo(eventMessage.getTag());
        if (typeInfo != null) {
            iconView.setImageResource(typeInfo.iconRes);
            CharSequence label = TextUtils.isEmpty(eventMessage.getTag_msg())
                    ? getResources().getText(typeInfo.eventTextRes) : eventMessage.getTag_msg();
            labelText.setText(label);
        } else {
            iconView.setImageResource(R.drawable.ic_brirolin_global_icon_unknown);
            CharSequence label = TextUtils.isEmpty(eventMessage.getTag_msg())
                    ? getResources().getText(R.string.message_event_unknown) : eventMessage.getTag_msg();
            labelText.setText(label);
        }
        // An empty nickname falls back to a fixed built-in label rather than a resource string.
        String deviceName = TextUtils.isEmpty(eventMessage.getNickname()) ? "未知设备" :
                eventMessage.getNickname();
        deviceNameText.setText(deviceName);
        if (!TextUtils.isEmpty(eventMessage.getStart_time())) {
            // Only a value with exactly one space is used. "yyyy-MM-dd HH:mm:ss" shows date
            // "yyyy.MM.dd" and time "HH:mm:ss"; a value with no space or more spaces leaves both
            // fields unchanged.
            String[] startTime = eventMessage.getStart_time().split(" ");
            if (null != startTime && startTime.length == 2) {
                String date = startTime[0].replace("-", ".");
                String time = startTime[1];
                dateText.setText(date);
                timeText.setText(time);
            }
        }
        // Both values are in seconds. The result is kept in the field so openDetail uses the same
        // answer as the caption set below.
        isLive = isLive(System.currentTimeMillis() / 1000, playManager.getEventMessage().getStart_ts());
        TextView tvFullVideo = findViewById(R.id.full_video_tv);
        tvFullVideo.setText(isLive ? R.string.message_play_live : R.string.message_cloud_service_playback);
        BizEventReporter.reportEvent(getContext(), AnalyticsEventNames.superAiIdlePushViewCount);
    }

    // An event that started at most 60 seconds ago counts as live
    public static boolean isLive(long nowSeconds, long startSeconds) {
        // With now 1000 and start 950 the gap is 50, so it is live; with start 900 the gap is 100,
        // so it is not. A start later than now gives a negative gap and also counts as live.
        return nowSeconds - startSeconds <= 60L;
    }

    public void setMessagePlayManager(MessageDataHolder playManager) {
        this.playManager = playManager;
    }
}
