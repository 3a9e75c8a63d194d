package com.tg.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;

/**
 * Banner over the live picture of a 4G device: tells whether its SIM data service has run out or
 * was never bought, and opens the service page when tapped.
 */
public class SimServicePayBanner extends LinearLayout {
    private final TextView textView;
    private DeviceItem deviceItem;

    public SimServicePayBanner(Context context) {
        this(context, null);
    }

    public SimServicePayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (deviceItem != null && getContext() instanceof Activity) {
                DeviceHelper.openServiceBuyPage(deviceItem, (Activity) getContext());
            }
        });
    }

    public void bindDevice(DeviceItem item) {
        deviceItem = item;
        textView.setText(item.getSimServerData() == null ? R.string.playback_sim_none_cloud : R.string.sim_service_expired);
        setVisibility(VISIBLE);
    }
}
