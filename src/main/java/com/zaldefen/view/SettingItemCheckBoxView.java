/*
 * A settings row with a label, a checkbox and an optional divider, inflated into this
 * RelativeLayout from the layout returned by getLayoutResID. Constructors read the styled
 * attributes first, then inflate and bind the views, so any layout a subclass returns must contain
 * the same ids. setOnClickListener and setOnCheckedChangeListener attach to the checkbox, not to
 * the whole row.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;

public class SettingItemCheckBoxView extends SettingItemLineView {
    public CheckBox checkBox;
    protected View itemView;
    private TextView textView;
    private String textName;
    private boolean lineVisible = false;
    private int textColor;
    private int textSize = 14;
    private Drawable itemBackground;

    /**
     * The one-argument constructor skips this method, so in that case the fields keep their
     * initial values: null text, color 0 and size 14.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCheckBoxView);
        textName = t.getString(R.styleable.SettingItemCheckBoxView_checkbox_text_name);
        lineVisible = t.getBoolean(R.styleable.SettingItemCheckBoxView_checkbox_line_visibility, false);
        textColor = t.getColor(R.styleable.SettingItemCheckBoxView_checkbox_text_color, context.getResources().getColor(R.color.global_customize_fixed_color_black));
        // The size is read as a plain integer and later passed to setTextSize, which treats it as
        // sp.
        textSize = t.getInt(R.styleable.SettingItemCheckBoxView_checkbox_text_name_size, textSize);
        itemBackground = t.getDrawable(R.styleable.SettingItemCheckBoxView_checkbox_item_background);
        t.recycle();
    }

    private void inflateLayout(Context context) {
        if (itemView == null) {
            // With attachToRoot true, inflate returns this view itself, and findViewById below
            // searches the inflated children. getLayoutResID is called during construction, so an
            // override runs before the subclass's own fields are initialized and must not depend
            // on them.
            itemView = LayoutInflater.from(context).inflate(getLayoutResID(), this, true);
        }
    }

    private void initViews(Context context) {
        inflateLayout(context);
        textView = itemView.findViewById(R.id.tv_item_text_name);
        textView.setText(textName);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        checkBox = itemView.findViewById(R.id.checkbox_settings_content);
        // This assigns the divider field inherited from the base class, and it must be set before
        // hideLine runs.
        lineView = itemView.findViewById(R.id.rl_line);
        if (itemBackground != null) {
            itemView.findViewById(R.id.switch_bg).setBackground(itemBackground);
        }
        // Passing true shows the divider and false removes it, despite the method's name.
        hideLine(lineVisible);
    }

    public SettingItemCheckBoxView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingItemCheckBoxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemCheckBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    public int getLayoutResID() {
        return R.layout.settings_item_checkbox;
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener changeListener) {
        checkBox.setOnCheckedChangeListener(changeListener);
    }

    /**
     * Only the checkbox receives clicks; the rest of the row has no click listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
