/*
 * Gives a camera zoom control that is either a vertical stepped seek bar or a pair of zoom
 * buttons, chosen in applyZoomFeature by whether the feature's maxFactor is above 1. Seek bar
 * progress runs from 1 to the controller's max factor and is snapped to its step count. updateZoom
 * turns that progress into a 0 to 1 level for the ZoomCallback, and setZoomFactor does the
 * reverse. In button mode a tap sends a direction command, a long press sends a continuous zoom
 * code, and release sends DIRECTION_NONE. Zoom ranges, steps, level and channel index come from
 * the ZoomController.
 */
package com.tg.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.appcommon.android.TgLogger;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;
import com.widget.VerticalRangeSeekBar;

import java.math.BigDecimal;

import zoom.ZoomCallback;

public class ZoomView extends LinearLayout
{
    public static final String TAG = "ZoomView";

    private VerticalRangeSeekBar seekBar;

    private ZoomCallback zoomCallback;
    /**
     * DIRECTION_STOP and DIRECTION_NONE share the value 0.
     */
    public static final int DIRECTION_STOP   = 0;
    public static final int DIRECTION_IN   = 1;
    public static final int DIRECTION_NONE   = 0;
    public static final int PTZ_ZOOM_OUT = 24;
    public static final int PTZ_ZOOM_IN = 23;

    private LinearLayout zoomLayout;

    /**
     * Set by a long press so that the next release sends exactly one DIRECTION_NONE command.
     */
    private boolean longPressed = false;

    private final ZoomController zoomModel = new ZoomController();

    public void setOnCameraZoomListener(ZoomCallback callback)
    {
        zoomCallback = callback;
    }

    public ZoomView(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * ACTION_DOWN both handles a tap and runs the release check. Returning false lets the button's
     * own touch handling run, which is what triggers the long-click listeners.
     */
    private boolean onZoomButtonTouch(View view, MotionEvent motionEvent){
        int action = motionEvent.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                onZoomButtonClick(view);
                // falls through: a pending long press is also released on a new press
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (longPressed) {
                    sendZoomCommand(DIRECTION_NONE);
                    longPressed = false;
                }
                break;
        }
        return false;
    }
    /**
     * Returning false does not consume the long click; the release is handled in
     * onZoomButtonTouch.
     */
    private boolean onZoomInLongClick(View view) {
        sendZoomCommand(PTZ_ZOOM_IN);
        longPressed = true;
       return false;
    }

    private boolean onZoomOutLongClick(View view) {
        sendZoomCommand(PTZ_ZOOM_OUT);
        longPressed = true;
        return false;
    }

    /**
     * In seek-bar mode a tap moves progress by 1 within 0 and the max progress; in button mode it
     * sends DIRECTION_IN or -1 through sendZoomCommand.
     */
    private void onZoomButtonClick(View view) {
        int progress;
        int id = view.getId();
        if (id == R.id.iv_zoom_in) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                progress = (int) seekBar.getLeftSeekBar().getProgress() + 1;
                if (progress <= seekBar.getMaxProgress()) {
                    seekBar.setProgress(progress);
                    updateZoom(false);
                }
            } else {
                sendZoomCommand(DIRECTION_IN);
            }
        } else if (id == R.id.iv_zoom_out) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                progress = (int) seekBar.getLeftSeekBar().getProgress() - 1;
                if (progress >= 0) {
                    seekBar.setProgress(progress);
                    updateZoom(false);
                }
            } else {
                sendZoomCommand(-1);
            }
        }
    }
    /**
     * Every button-mode command passes DIRECTION_STOP as the first argument and the direction code
     * as the second, with the controller's channel index.
     */
    private void sendZoomCommand(int direction){
        if (zoomCallback != null) {
            zoomCallback.notifyZoom(DIRECTION_STOP, direction, false, zoomModel.getIndex());
        }
    }
    private void showZoomButtons() {
        zoomLayout.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
    }
    /**
     * Maps progress to a level: with a max factor of 4, a progress of 2.5 gives (2.5 - 1) / 3 =
     * 0.5, rounded to 6 decimals with ties rounded down, then stored in the controller before both
     * callbacks.
     */
    private void updateZoom(boolean isSeekbar)
    {
        float progress = seekBar.getLeftSeekBar().getProgress();
        TgLogger.debug(TAG, "updateZoom =  borderFactor " + zoomModel.getBorderFactor() + ", zoomFactor = "
                + zoomModel.getZoomLevel() + ", progress = " + progress + ", isSeekbar = " + isSeekbar);
        if (zoomCallback != null)
        {
            float p = (progress - 1.0f) / (zoomModel.getMaxFactor() - 1.0f);
            p = new BigDecimal(p).setScale(6, BigDecimal.ROUND_HALF_DOWN).floatValue();
            zoomModel.setZoomLevel(p);
            zoomCallback.notifyZoom(DIRECTION_IN,
                    zoomModel.getZoomLevel(),
                    isSeekbar, zoomModel.getIndex());
            // The border callback gets the raw progress, not the normalised level.
            zoomCallback.notifyBorder(zoomModel.getBorderFactor(), progress, zoomModel.getIndex());
        }
    }

    /**
     * Does the reverse of updateZoom: a factor of 0.5 with a max of 4 gives 0.5 * 3 + 1 = 2.5. The
     * level is stored even when the seek bar is hidden.
     */
    public void setZoomFactor(float factor)
    {
        zoomModel.setZoomLevel(factor);
        if (seekBar.getVisibility() == View.VISIBLE)
        {
            float progress = factor * (zoomModel.getMaxFactor() - 1.0f) + 1.0f;

            // A negative progress is replaced by 1, the bottom of the range, before snapping.
            progress = snapProgress(!(progress < 0) ? progress : 1.0f);
            TgLogger.debug(TAG, "zoomFactor = " + factor
                    + ",zoomFactor = " + zoomModel.getMaxFactor()
                    + ", zoomview Visible = " + getVisibility()
                    + ", progress =" + progress
                    + ", channel =" + zoomModel.getIndex());
            seekBar.setProgress(progress);
        }
    }

    /**
     * Rounds p to the nearest step: with a max of 4 and 6 steps, nStep is 0.5, so 2.3 gives 1.3 /
     * 0.5 = 2.6, which rounds to 3, and the result is 3 * 0.5 + 1 = 2.5, kept to one decimal.
     */
    public float snapProgress(float p)
    {
        float nStep = (zoomModel.getMaxFactor() - 1.0f)/ zoomModel.getSteps();
        try
        {
            float tmp = (p - 1.0f) / nStep;
            tmp = new BigDecimal(tmp).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            TgLogger.debug(TAG, "progress = " + p + ",nStep = " + nStep + ", tmp = " + tmp);
            return new BigDecimal(tmp * nStep + 1.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        catch (Exception e)
        {
            // BigDecimal throws NumberFormatException for NaN or infinite values. With zero steps,
            // for example, nStep is infinite and tmp * nStep is NaN, so the method falls back to
            // 1.
            return 1.0f;
        }
    }

    private void initView(Context context){
        // The layout is inflated without a root and then added as this view's only child, so
        // findViewById searches the inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_zoom, null);
        seekBar = view.findViewById(R.id.seekbar_zoom);
        addView(view);
        View ivZoomIn = view.findViewById(R.id.iv_zoom_in);
        View ivZoomOut = view.findViewById(R.id.iv_zoom_out);
        zoomLayout = view.findViewById(R.id.ll_1);
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener()
        {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                TgLogger.debugLegacy( "isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = "
                        + view.getLeftSeekBar().getProgress());
                // Only user drags send applyZoom, with the snapped value, so progress set by
                // setZoomFactor does not call the callback back.
                if (isFromUser && zoomCallback !=null) {
                    float snapProgress = snapProgress(leftValue);
                    TgLogger.debugLegacy("onRangeChanged = " + snapProgress);
                    zoomCallback.applyZoom(snapProgress, zoomModel.getIndex());
                }
            }

            // Snaps the progress through snapProgress, so the seek bar moves only in whole steps.
            public float onModifyProgress(float progress)
            {
                float snapProgress = snapProgress(progress);
                TgLogger.debugLegacy("onModifyProgress = " + snapProgress);
                return snapProgress;
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft)
            {
                TgLogger.debugLegacy( "isLeft = " + isLeft);
                if (isLeft) {
                    TgLogger.debugLegacy("val = " + view.getLeftSeekBar().getProgress());
                }
                // Sends the current, pre-drag progress as a seek-bar zoom when a drag starts.
                updateZoom(true);
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft)
            {

            }
        });
        // Both buttons share one touch handler, which tells them apart by view id.
        OnTouchListener onTouchListener = (v, motionEvent) -> onZoomButtonTouch(v, motionEvent);
        ivZoomIn.setOnTouchListener(onTouchListener);
        ivZoomOut.setOnTouchListener(onTouchListener);
        ivZoomIn.setOnLongClickListener(v -> onZoomInLongClick(v));
        ivZoomOut.setOnLongClickListener(v -> onZoomOutLongClick(v));
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setSeekBarEnabled(boolean enabled)
    {
        seekBar.setEnabled(enabled);
    }

    /**
     * The seek bar is hidden first, so a null feature leaves it hidden and leaves the button
     * layout as it is.
     */
    public void applyZoomFeature(DeviceFeature.ZoomFeature zoomFeature) {
        seekBar.setVisibility(GONE);

        if (zoomFeature == null)return;
        zoomModel.loadFeature(zoomFeature);
        if (zoomFeature.maxFactor > 1.0f) {
            seekBar.setSteps(zoomModel.getSteps());
            // The range is set only when there are steps; the max is at least 1 so the range is
            // never inverted.
            if (zoomModel.getSteps() != 0) {
                seekBar.setRange(1.0f, Math.max(zoomModel.getMaxFactor(),1.0f));
            }
            seekBar.setVisibility(VISIBLE);
            zoomLayout.setVisibility(GONE);
        } else {
            showZoomButtons();
        }
    }

    public void setZoomFeature(DeviceFeature.ZoomFeature zoomFeature) {
        // Loads the feature without changing which control is visible.
        zoomModel.loadFeature(zoomFeature);
    }

    public boolean isValidZoom(float factor) {
       return zoomModel.isBeyondBorder(factor);
    }
}
