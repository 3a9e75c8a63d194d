/*
 * Shows a battery icon and a text field from one inflated layout, with the text visible only when
 * the app's locale is simplified Chinese. setText also hides the field in other locales when the
 * new text equals the device_hibernate string resource.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ResourceUtil;

public class HibernateCountdownView extends LinearLayout {
    private ImageView ivBattery;
    private TextView textView;
    private int recordType = 0;

    public HibernateCountdownView(Context context) {
        super(context);
        initViews(context);
    }

    public HibernateCountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HibernateCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.passive_device_home_countdown, this, true);
        ivBattery = view.findViewById(R.id.iv_battery);
        textView = view.findViewById(R.id.tv_text);
        // Locale is read from the application context, not the view's own context, so the choice
        // follows the app-wide locale at inflation time.
        textView.setVisibility(LocaleUtil.isSimplifiedChinese(AppContextHolder.getAppContext()) ? VISIBLE : GONE);
    }

    /**
     * Returns the field's current text even while the field is hidden.
     */
    public String getText() {
        return textView.getText().toString();
    }

    public TextView getTextView() {
        return textView;
    }

    public void setImageResource(@DrawableRes int id) {
        ivBattery.setImageResource(id);
    }

    public void setRecordType(int type) {
        this.recordType = type;
    }

    public void setText(String text) {
        textView.setText(text);
        // The text is set before this check, so getText returns it even when the field ends up
        // hidden; in simplified Chinese the branch is skipped and visibility stays as initViews
        // left it.
        if (!LocaleUtil.isSimplifiedChinese(AppContextHolder.getAppContext()) && StringUtils.equalsSafe(text, ResourceUtil.getString(R.string.device_hibernate))) {
            textView.setVisibility(GONE);
        }
    }
}
