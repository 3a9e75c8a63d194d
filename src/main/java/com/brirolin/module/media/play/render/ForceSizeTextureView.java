/*
 * Lets a caller pin the measured size of a TextureView. Once both custom dimensions are above
 * zero, onMeasure reports exactly those values and ignores the parent's specs; otherwise normal
 * measuring applies.
 */
package com.brirolin.module.media.play.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 使用自定义测量大小的 TextureView，宽/高均大于 0 时按自定义大小测量
 */
public class ForceSizeTextureView extends TextureView {
    private int customWidth = 0;
    private int customHeight = 0;


    public ForceSizeTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting only one value, or zero or a negative value, keeps default measuring. The
        // setters don't call requestLayout, so a change takes effect at the next measure pass.
        if (customWidth > 0 && customHeight > 0) {
            setMeasuredDimension(customWidth, customHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public ForceSizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForceSizeTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }
}
