/*
 * Copies indicator attributes from XML into an IndicatorConfig. When an AttributeSet is given, it
 * reads slide mode, style, two colours, orientation and a radius, using a default for each unset
 * one. It then writes them into config and recycles the TypedArray. A null AttributeSet leaves
 * config untouched.
 */
package app.ui.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DensityUtil;
import com.module.commonui.R;

/**
 * 指示器样式工具：
 * <ul>
 *   <li>负责根据 AttributeSet 应用样式</li>
 * </ul>
 */
public class IndicatorStyler {

    public static void apply(@NonNull Context context, @Nullable AttributeSet attrs, IndicatorConfig config) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            // The integer attributes (slide mode, style and orientation) default to 0 when unset.
            int slideMode = array.getInt(R.styleable.IndicatorView_vpi_slide_mode, 0);
            int style = array.getInt(R.styleable.IndicatorView_vpi_style, 0);
            int checkedColor = array.getColor(R.styleable.IndicatorView_vpi_slider_checked_color, Color.parseColor("#6C6D72"));
            int normalColor = array.getColor(R.styleable.IndicatorView_vpi_slider_normal_color, Color.parseColor("#8C18171C"));
            int orientation = array.getInt(R.styleable.IndicatorView_vpi_orientation, 0);
            float radius = array.getDimension(R.styleable.IndicatorView_vpi_slider_radius, DensityUtil.dp(8.0F));

            config.setCheckedColor(checkedColor);
            config.setNormalColor(normalColor);
            config.setOrientation(orientation);
            config.setStyle(style);
            config.setSlideMode(slideMode);
            // Width and height are both twice the radius, so a radius of 8 gives a 16 by 16 slider
            // in the same unit.
            config.setSliderSize(radius * 2, radius * 2);
            // Recycled only after every value has been read, because the array must not be used
            // after this call.
            array.recycle();
        }
    }
}
