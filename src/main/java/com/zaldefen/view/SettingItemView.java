/*
 * Shows a selectable settings row with a name, an optional mark text and a radio image that
 * follows the checked flag. The three-argument constructor reads the attributes, then initViews
 * inflates the settings_item layout into this view and fills it. The one-argument constructor
 * skips the attribute read, so the texts are null and the sizes and mark color stay 0. setCheck
 * keeps the flag and the image in step.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;

public class SettingItemView extends RelativeLayout {

    private TextView nameView;

    private TextView markView;
    private String markText;
    private int markColor;
    private float markTextSize;

    private String nameText;
    private float nameTextSize;

    private boolean checked;


    private ImageView checkImage;

    public SettingItemView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initViews(context);
    }

    /**
     * Both branches leave the image visible; only the drawable switches between the yes and no
     * radio icons.
     */
    private void updateCheckImage() {
        if (checked) {
            checkImage.setVisibility(View.VISIBLE);
            checkImage.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
        } else {
            checkImage.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_no);
            checkImage.setVisibility(View.VISIBLE);
        }
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);

        // Read as plain floats and later passed to setTextSize, so they are sp values: 14 for the
        // name and 10 for the mark by default.
        nameTextSize = typedArray.getFloat(R.styleable.SettingItemView_item_text_size, 14);
        markTextSize = typedArray.getFloat(R.styleable.SettingItemView_mark_text_size, 10);
        nameText = typedArray.getString(R.styleable.SettingItemView_item_text_name);
        markText = typedArray.getString(R.styleable.SettingItemView_item_text_mark);
        markColor = typedArray.getColor(R.styleable.SettingItemView_text_mark_color, context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        typedArray.recycle();
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);

        nameView = view.findViewById(R.id.item_resolution);
        checkImage = view.findViewById(R.id.imageButton2);
        markView = view.findViewById(R.id.settings_item_mark);

        nameView.setText(nameText);
        nameView.setTextSize(nameTextSize);
        markView.setTextSize(markTextSize);
        // The mark is only made visible when it has text; otherwise it keeps the visibility set in
        // the layout.
        if (!StringUtils.isEmpty(markText)) {
            markView.setText(markText);
            markView.setVisibility(View.VISIBLE);
        }

        markView.setTextColor(markColor);

        // Runs last so the radio image shows the unchecked state, since checked is false at
        // construction.
        updateCheckImage();
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        updateCheckImage();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setMarkVisible(boolean visible) {
        markView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
