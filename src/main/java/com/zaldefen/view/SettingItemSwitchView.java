/*
 * A settings row with a label and a Switch, built like the checkbox row, except the layout can be
 * chosen per instance through the switch_item_layout attribute and defaults to getLayoutResID. It
 * can also apply a background to switch_bg, a drawable at the left of the label, and a wiki icon
 * at its right. setOnClickListener goes to the switch, while setOnItemClickListener goes to the
 * row's background container.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.tg.appcommon.android.ResourceUtil;

public class SettingItemSwitchView extends SettingItemLineView {

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch switchView;
    protected View itemView;
    /**
     * Must be set before initViews; one constructor takes it from the attributes and the other
     * from getLayoutResID.
     */
    private int layoutResId;
    private TextView textView;
    private String textName;
    private Drawable itemBackground;
    private boolean lineVisible = false;
    private int textColor;
    private int textSize = 14;
    private Drawable drawableLeft;

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchView);
        // The default comes from the overridable getLayoutResID, so a subclass changes the
        // fallback layout without the attribute.
        layoutResId = t.getResourceId(R.styleable.SettingItemSwitchView_switch_item_layout, getLayoutResID());
        textName = t.getString(R.styleable.SettingItemSwitchView_switch_text_name);
        lineVisible = t.getBoolean(R.styleable.SettingItemSwitchView_switch_line_visibility, false);
        textColor = t.getColor(R.styleable.SettingItemSwitchView_switch_text_color, context.getResources().getColor(R.color.global_customize_fixed_color_black));
        textSize = t.getInt(R.styleable.SettingItemSwitchView_switch_text_name_size, textSize);
        itemBackground = t.getDrawable(R.styleable.SettingItemSwitchView_switch_item_background);
        drawableLeft = t.getDrawable(R.styleable.SettingItemSwitchView_switch_text_drawableLeft);

        t.recycle();
    }

    private void inflateLayout(Context context) {
        if (itemView == null) {
            // A custom layout must provide tv_item_text_name, sw_settings_content and rl_line;
            // switch_bg is needed whenever a background or item click listener is set.
            itemView = LayoutInflater.from(context).inflate(layoutResId, this, true);
        }
    }

    private void initViews(Context context) {
        inflateLayout(context);
        textView = itemView.findViewById(R.id.tv_item_text_name);
        textView.setText(textName);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        switchView = itemView.findViewById(R.id.sw_settings_content);
        lineView = itemView.findViewById(R.id.rl_line);
        if (itemBackground != null) {
            itemView.findViewById(R.id.switch_bg).setBackground(itemBackground);
        }
        if (drawableLeft != null) {
            // Only the left drawable is set here; the right side is handled later by
            // setWikiIconVisible.
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }
        hideLine(lineVisible);
    }

    public SettingItemSwitchView(Context context) {
        super(context);
        // no attributes are read here, so fall back to the default layout
        layoutResId = getLayoutResID();
        initViews(context);
    }

    public SettingItemSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    public int getLayoutResID() {
        return R.layout.settings_item_switch;
    }

    /**
     * CompoundButton calls a registered OnCheckedChangeListener when the state actually changes,
     * so setting this in code also triggers that listener.
     */
    public void setChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener changeListener) {
        switchView.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        switchView.setOnClickListener(listener);
    }

    public void setOnItemClickListener(@Nullable OnClickListener listener) {
        // This targets the row's background container, so taps outside the switch can be handled
        // separately from the switch itself.
        itemView.findViewById(R.id.switch_bg).setOnClickListener(listener);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Shows the wiki icon at the right of the label, as SettingItemTextView does.
     */
    public void setWikiIconVisible(boolean visible) {
        // drawableLeft is passed again on each call because this replaces all four compound
        // drawables; otherwise the left icon would be lost and the top and bottom slots are
        // cleared.
        if (visible) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_wiki), null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }
    }
}
