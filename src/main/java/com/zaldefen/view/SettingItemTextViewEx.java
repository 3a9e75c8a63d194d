/*
 * Adds a mark text and an optional left icon to the text setting row, using its own ex layout
 * through the getLayoutResID override. The parent constructor inflates and fills the shared views
 * first. Only then does this class read its own attributes and fill the mark view. The
 * one-argument constructor skips that read, leaving the mark text null and its color 0, which is
 * fully transparent.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.module.commonui.R;
import com.tg.appcommon.android.ResourceUtil;

public class SettingItemTextViewEx extends SettingItemTextView {

    private TextView markView;
    private ImageView leftArrow;
    private String markText;
    private int markColor;
    /**
     * Mark size in sp, 10 unless ex_text_mark_size is set. The initializer runs after the parent
     * constructor returns.
     */
    private int markSize = 10;
    private boolean leftIconVisible;

    public SettingItemTextViewEx(Context context) {
        super(context);
        initMarkViews();
    }

    public SettingItemTextViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemTextViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initMarkViews();
    }

    private void initMarkViews() {
        // The mark view is used without a null check, so the layout must contain
        // tv_item_text_mark; the left icon is optional.
        markView = rootView.findViewById(R.id.tv_item_text_mark);
        markView.setText(markText);
        markView.setTextColor(markColor);
        markView.setTextSize(markSize);

        leftArrow = rootView.findViewById(R.id.rl_text_bkg_left_arrow);
        if (leftArrow != null) {
            leftArrow.setVisibility(leftIconVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Private, so it does not override the parent's method of the same name; both run, the
     * parent's first.
     */
    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemTextViewEx);

        markText = typedArray.getString(R.styleable.SettingItemTextViewEx_text_mark);
        leftIconVisible = typedArray.getBoolean(R.styleable.SettingItemTextViewEx_left_icon_visibility, false);
        markColor = typedArray.getColor(R.styleable.SettingItemTextViewEx_ex_text_mark_color, context.getResources().getColor(R.color.global_customize_fixed_color_black));
        markSize = typedArray.getInt(R.styleable.SettingItemTextViewEx_ex_text_mark_size, markSize);
        typedArray.recycle();
    }


    public void setMark(String mark) {
        if (markView != null) {
            markView.setText(mark);
        }
    }

    public void setMark(@StringRes final int markRes) {
        final String text = ResourceUtil.getString(markRes);
        setMark(text);
    }

    public void setMarkVisible(boolean visible) {
        if (markView != null) {
            markView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setMarkColor(@ColorInt int color) {
        if (markView != null) {
            markView.setTextColor(color);
        }
    }

    public ImageView getLeftBtn() {
        return leftArrow;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.settings_item_text_ex;
    }
}
