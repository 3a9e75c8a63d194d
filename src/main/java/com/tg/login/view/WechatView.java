/*
 * Hosts a WeChat login button by inflating one of five button layouts into this LinearLayout. The
 * layout is picked from two resource integers, a page style and a button mode, and
 * layout-customization preferences can override both. After inflation the button container is
 * widened to the screen width minus 60dp. The text view is kept so later setText calls can change
 * its label.
 */
package com.tg.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.UIUtil;

import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.login.R;

public class WechatView extends LinearLayout {
    private int layoutType = 0;
    private TextView locationText;

    public WechatView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public WechatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before inflation, so layoutType already holds the XML value (or 0)
        // when inflateLayout runs.
        readAttributes(context,attrs);
        inflateLayout(context);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WechatView);
        // If the XML does not set the attribute, the current field value 0 is kept as the default.
        layoutType = typedArray.getInteger(R.styleable.WechatView_layout_type, layoutType);
        typedArray.recycle();
    }

    public void initViews(View view) {
        locationText = view.findViewById(R.id.text_location);
        View wechatView = view.findViewById(R.id.wechat_button_container);
        if (wechatView != null) {
            ViewGroup.LayoutParams params = wechatView.getLayoutParams();
            // For example, a 1080px-wide screen at density 3 gives 1080 - 180 = 900px, which
            // leaves 30dp of margin on each side.
            params.width = UIUtil.getScreenWidthPx(getContext()) - UIUtil.dpToPx(getContext(), 60.0);
            wechatView.setLayoutParams(params);
        }

    }

    public void inflateLayout(Context context) {
        int layoutId = R.layout.layout_wetchat_button;
        int style = context.getResources().getInteger(R.integer.layout_brirolin_global_login_page_style);
        int wechatMode = context.getResources().getInteger(R.integer.layout_brirolin_global_login_page_wechat_style);
        // The override applies only when both checks pass. Any login mode other than "standard" or
        // "background" keeps the style from resources, but the button mode is still replaced.
        if (LayoutCustomPrefs.isRedirectEnabled() && LayoutCustomPrefs.isCustomizeSwitchOn(context)) {
            String loginMode = LayoutCustomPrefs.getLayoutOverride(context, "LoginActivity");
            if ("standard".equals(loginMode)) {
                style = 0;
            } else if ("background".equals(loginMode)) {
                style = 1;
            }
            wechatMode = LayoutCustomPrefs.getLoginWechatButtonElement(context);
        }
        // Only style 0 or 1 combined with mode 0 or 1 swaps the layout. For example, style 1 with
        // mode 1 gives layout_wetchat_button2, while style 2 or mode 5 keeps
        // layout_wetchat_button.
        if (style == 0) {
            if (wechatMode == 0) {
                layoutId = R.layout.layout_wetchat_button_white;
            } else if (wechatMode == 1) {
                layoutId = R.layout.layout_wetchat_button_green;
            }
        } else if (style == 1) {
            if (wechatMode == 0) {
                layoutId = R.layout.layout_wetchat_button1;
            } else if (wechatMode == 1) {
                layoutId = R.layout.layout_wetchat_button2;
            }
        }
        // With attachToRoot set to true, inflate returns this view itself, so initViews searches
        // the whole inflated tree under it.
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        initViews(view);
    }

    public void setText(@StringRes int resid) {
        // locationText is set by inflateLayout, which every constructor calls before this can run.
        locationText.setText(resid);
    }
}
