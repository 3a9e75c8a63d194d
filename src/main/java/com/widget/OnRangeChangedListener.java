package com.widget;

/**
 * Progress reports from a RangeSeekBar.
 */
public interface OnRangeChangedListener {

    /**
     * @param isFromUser true while the user drags, false when the value was set in code
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
