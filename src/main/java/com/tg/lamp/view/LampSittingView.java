/*
 * Shows the sitting reminder settings: a light-state switch, an add label and a list of bells. The
 * bell list is owned by this view and shared with a BellListAdapter. setList refills that list in
 * place and notifies the adapter, and getBell reads from it by position.
 */
package com.tg.lamp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemSwitchView;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.R;
import com.tg.lamp.helper.BellListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.listener.ConnectionViewCallback;

public class LampSittingView extends LinearLayout {

    /**
     * This list is final and shared by reference with the adapter, so it must be changed in place
     * and never replaced.
     */
    private final List<DeviceBellBean> bells = new ArrayList<>();
    private LinearLayout container;
    public SettingItemSwitchView wifiLightState;
    public ListView settingsList;
    public TextView addText;

    private BellListAdapter bellAdapter;
    public ConnectionViewCallback listener;

    public LampSittingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.lamp_sitting, this, true);
        container = content.findViewById(R.id.ll_layout);
        addText =content.findViewById(R.id.tv_add);
        wifiLightState = content.findViewById(R.id.lamp_wifi_light_state);

        bellAdapter = new BellListAdapter(bells, context);
        // Because the layout is inflated with attachToRoot true, searching from this view finds
        // the same child as searching from content.
        settingsList = findViewById(R.id.settings_list);
        settingsList.setAdapter(bellAdapter);
    }

    public void setList(List<DeviceBellBean> list) {
        bells.clear();
        bells.addAll(list);
        // Without this call, the list view keeps drawing the old rows.
        bellAdapter.notifyDataSetChanged();
    }

    public DeviceBellBean getBell(int i) {
        // Out-of-range positions, negative or past the end, return null instead of throwing, so
        // callers must check the result.
        if (i >= bells.size() || i < 0) {
            return null;
        }
        return bells.get(i);
    }

    public LampSittingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampSittingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * This overload takes a ConnectionViewCallback rather than a View.OnClickListener, and it only
     * stores the callback in the public listener field.
     */
    public void setOnClickListener(ConnectionViewCallback l) {
        listener = l;
    }

    public void setContainerVisible(boolean isVisible) {
        container.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
