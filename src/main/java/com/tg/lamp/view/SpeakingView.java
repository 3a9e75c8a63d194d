/*
 * Inflates a speaking control with a microphone area, a record button, a breathing light, record
 * and voice icons and a shadow. It picks a horizontal or vertical layout from an orientation given
 * by a constructor argument or an XML attribute. The child views are exposed as public fields for
 * callers to drive.
 */
package com.tg.lamp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zaldefen.view.BreathingLightView;
import com.zaldefen.view.RecordAudioView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.tg.lamp.R;

public class SpeakingView extends RelativeLayout {
    protected View contentView;

    public RelativeLayout micphoneLayout;

    public RecordAudioView recordAudioView;

    public BreathingLightView breathingLightView;

    public ImageView recordIcon;

    public ImageView voiceIcon;

    public ShadowLayout shadowLayout;


    public SpeakingView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 0 picks layout_speaking_hor and anything else picks layout_speaking_ver. This initializer
     * runs before any constructor body, so values set in constructors survive.
     */
    private int orientation = 0;

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(orientation == 0 ?
                R.layout.layout_speaking_hor : R.layout.layout_speaking_ver, this, true);

        micphoneLayout = contentView.findViewById(R.id.rel_camera_live_micphone);

        recordAudioView = contentView.findViewById(R.id.btn_camera_live_speaking);

        breathingLightView = contentView.findViewById(R.id.camera_live_light_view);
        // The breathing light is drawn as a filled shape in breathing_light_color and is given the
        // record button through setParentView.
        breathingLightView.setStyle(Paint.Style.FILL);
        breathingLightView.setColor(getContext().getResources().getColor(R.color.breathing_light_color));
        breathingLightView.setParentView(recordAudioView);

        recordIcon =contentView.findViewById(R.id.record_view_icon_inside);
        voiceIcon = contentView.findViewById(R.id.voice_view_icon_inside);

        shadowLayout = contentView.findViewById(R.id.yc_shadow_layout);
    }

    public SpeakingView(Context context, @Nullable AttributeSet attrs) {
        // Passes 0 as the default style attribute rather than chaining to the three-argument
        // constructor. Attributes are then read before initView, so the orientation picks the
        // layout.
        super(context, attrs,0);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Sets orientation before initView so the matching layout is inflated.
     */
    public SpeakingView(Context context, int ptzOrientation) {
        super(context);
        orientation = ptzOrientation;
        initView(context);
    }

    public SpeakingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpeakingView);
        // Defaults to 0, the horizontal layout, when the attribute is absent.
        orientation = array.getInt(R.styleable.SpeakingView_speaking_orientation, 0);
        array.recycle();
    }

}
