/*
 * Extends the checkbox row with a second "mark" text, using a layout that must also contain
 * tv_item_text_mark. The parent constructor inflates that layout through the overridden
 * getLayoutResID, then the mark attributes are read and applied.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;

public class SettingItemCheckBoxViewEx extends SettingItemCheckBoxView {

    /**
     * Field initializers run after the parent constructor returns. That is early enough here
     * because the mark values are read and applied only afterward.
     */
    private int markSize = 10;
    private String mark;

    /**
     * This private method shares the parent's name but does not override it; each class reads only
     * its own styleable.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCheckBoxViewEx);
        mark = t.getString(R.styleable.SettingItemCheckBoxViewEx_checkbox_text_mark);
        markSize = t.getInt(R.styleable.SettingItemCheckBoxViewEx_checkbox_text_mark_size, markSize);
        t.recycle();
    }

    /**
     * Relies on itemView having already been inflated by the parent constructor.
     */
    private void initMark() {
        TextView textMarkView = itemView.findViewById(R.id.tv_item_text_mark);
        textMarkView.setText(mark);
        textMarkView.setTextSize(markSize);
    }

    /**
     * Only the text changes; the mark size set at construction is kept.
     */
    public void setMark(String mark) {
        this.mark = mark;
        TextView textMarkView = itemView.findViewById(R.id.tv_item_text_mark);
        textMarkView.setText(this.mark);
    }

    public SettingItemCheckBoxViewEx(Context context) {
        super(context);
        initMark();
    }

    public SettingItemCheckBoxViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemCheckBoxViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initMark();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.settings_item_checkbox_ex;
    }
}
