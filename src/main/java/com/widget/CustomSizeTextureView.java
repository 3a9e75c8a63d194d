/*
 * A TextureView that can be forced to a fixed measured size, set through two setters, instead of
 * the size its parent's measure specs would give.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CustomSizeTextureView extends TextureView {

    // 自定义的宽度和高度
    private int customWidth = 0;
    private int customHeight = 0;

    /**
     * Example: width 640 and height 360 measure as exactly 640x360 whatever the specs; width 640
     * with height 0 falls back to normal measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 如果自定义的宽度和高度都大于0，则使用自定义值，否则使用默认值
        if (customWidth > 0 && customHeight > 0) {
            setMeasuredDimension(customWidth, customHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public CustomSizeTextureView(Context context) {
        super(context);
    }

    public CustomSizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSizeTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 设置自定义的高度
    public void setCustomHeight(int height) {
        // Neither setter requests a layout, so a new value takes effect only on the next measure
        // pass.
        customHeight = height;
    }

    // 设置自定义的宽度
    public void setCustomWidth(int width) {
        customWidth = width;
    }
}
