/*
 * Inflates a fixed GPS warning layout into itself; the constructors add no other behavior.
 */
package com.tg.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tg.map.R;

public class MapGPSWarningView extends RelativeLayout {
    private static final String TAG = MapGPSWarningView.class.getSimpleName();

    public MapGPSWarningView(Context context) {
        super(context);
        initView(context);
    }

    public MapGPSWarningView(Context context, @Nullable AttributeSet attrs) {
        // Delegates with a zero default style, so initView runs exactly once for this path.
        this(context, attrs, 0);
    }

    public MapGPSWarningView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_map_gps_view, this, true);
    }
}
