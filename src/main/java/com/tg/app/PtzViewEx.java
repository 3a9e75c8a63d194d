/*
 * Inflates one of three lamp control layouts into this LinearLayout and exposes its direction-pad
 * and speaking child views. The layout is chosen once, at construction, from layoutType. Each
 * constructor sets layoutType before calling init, because init reads it.
 */
package com.tg.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaldefen.view.PtzView;
import com.tg.app.R;
import com.tg.lamp.view.SpeakingView;

public class PtzViewEx extends LinearLayout {
    private PtzView ptzView;
    private SpeakingView speakingView;
    private int layoutType;

    public PtzViewEx(Context context) {
        super(context);
        layoutType = 0;
        init(context);
    }

    private void init(Context context) {
        // 0 = horizontal, 1 = vertical, 2 = ptz layout
        int layoutId = R.layout.layout_lamp_hor;
        int type = layoutType;
        // Any value other than 1 or 2 keeps the horizontal layout.
        if (type == 1) {
            layoutId = R.layout.layout_lamp_ver;
        } else if (type == 2) {
            layoutId = R.layout.layout_lamp_ptz;
        }
        // With attachToRoot true the inflated layout becomes this view's child, so the lookups
        // below search it.
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        ptzView = view.findViewById(R.id.ptz_direction);
        // If the chosen layout lacks either id, findViewById returns null, and so does the
        // matching getter.
        speakingView = view.findViewById(R.id.view_speaking);
    }

    public PtzViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML inflation always uses the horizontal layout, because layoutType is fixed at 0.
     */
    public PtzViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutType = 0;
        init(context);
    }

    public PtzViewEx(Context context, int layoutType) {
        super(context);
        this.layoutType = layoutType;
        init(context);
    }

    public PtzView getPtzControlView() {
        return ptzView;
    }

    public SpeakingView getSpeakingView() {
        return speakingView;
    }
}
