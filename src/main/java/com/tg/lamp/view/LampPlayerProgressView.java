/*
 * Shows a playback bar for a recorded time span, made of a seek bar measured in milliseconds from
 * startTs, a pause/resume button and a full-screen button. setTimeRange must run first, because
 * setProgress and the end checks depend on the start and range it sets. While the user drags, the
 * caller sets trackingTouch so that playback updates don't move the thumb. show and hide both use
 * the view's one animator, which keeps its listener between runs.
 */
package com.tg.lamp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.TimeUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.lamp.R;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

public class LampPlayerProgressView extends LinearLayout {

    private ImageButton playerFull;
    private ImageButton playerPause;
    private RangeSeekBar seekBar;

    private long startTs;
    private long endTs;

    private boolean trackingTouch =false;
    private boolean paused = false;

    public LampPlayerProgressView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.lamp_player_progress, this, true);
        playerPause = content.findViewById(R.id.lamp_play_pause);
        playerFull = content.findViewById(R.id.btn_lamp_player_screen);
        seekBar = content.findViewById(R.id.lamp_sb_single);
    }

    /**
     * Only records the flag and swaps the icon; the resume icon is shown while paused.
     */
    public void setPause(boolean isPause) {
        paused = isPause;
        playerPause.setImageResource(isPause ? R.drawable.ic_brirolin_global_icon_play_resume_white : R.drawable.ic_brirolin_global_icon_play_pause_white);
    }

    /**
     * times is an absolute timestamp that becomes an offset from startTs, clamped at 0, so times
     * 12000 with startTs 10000 gives 2000.
     */
    public void setProgress(long times) {
        TgLogger.debug("LampVideoTabFragment","isTrackingTouch  = "+ trackingTouch+", times = "+ times);

        if (trackingTouch) return;

        long progress = times - startTs;
        TgLogger.debug("LampVideoTabFragment","progress = "+ progress+", times = "+ times);
        if (progress < 0 ) {
            progress = 0;
        }
        seekBar.setProgress(progress);
    }

    public void show() {
        // The listener is cleared because the animator keeps the one set by hide, which would
        // otherwise make this view GONE when showing ends.
        this.animate().translationY(0).alpha(1.0F).setDuration(240).setListener(null).start();
        setVisibility(View.VISIBLE);
    }

    public void setTimeRange(long start, long end) {

        startTs = TimeUtils.floorToFiveSeconds(start - 5000L);
        endTs = end;
        // Round the end up to a whole number of 5-second steps after the start
        if((end - startTs) % 5000L > 0) {
            // For startTs 10000 and end 22000, the span 12000 leaves 2000, so endTs becomes 10000
            // + 3 * 5000 = 25000; a span that is already a multiple stays unchanged.
            endTs = startTs + ((end - startTs)/5000L + 1)* 5000L;
        }

        TgLogger.debug("LampVideoTabFragment","this.startTs == "+ this.startTs);

        TgLogger.debug("LampVideoTabFragment","end===== "+ (endTs- startTs));

        float duration = endTs - startTs;
        // If end is not after startTs, the remainder is zero or negative, endTs stays at end and
        // the duration falls back to 5000, so the bar never gets an empty range.
        if(duration <= 0){
            duration = 5000.0F;
        }
        seekBar.setRange(0, duration);

        setPause(false);
    }

    public void hide() {
        // Slides down by the current height and sets GONE only when the animation ends, so the
        // layout space is freed after the slide.
        int height = getHeight();
        this.animate()
                .translationY(height)
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                    }
                })
                .start();
    }
    public LampPlayerProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampPlayerProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public int getMaxProgress() {
        return (int) seekBar.getMaxProgress();
    }

    public ImageButton getPlayerFull() {
        return playerFull;
    }

    public ImageButton getPlayerPause() {
        return playerPause;
    }

    public int getProgress() {
        return (int) seekBar.getLeftSeekBar().getProgress();
    }

    public long getStartTs() {
        return startTs;
    }

    public boolean getTrackingTouch() {
        return trackingTouch;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener seekbarChangeCallback) {
        seekBar.setOnRangeChangedListener(seekbarChangeCallback);
    }

    public void setTrackingTouch(boolean trackingTouch) {
        this.trackingTouch = trackingTouch;
    }

    public boolean isPause() {
        return paused;
    }

    public void reset() {
        // Moves the thumb to the maximum, which makes isAtEnd true.
        seekBar.setProgress(seekBar.getMaxProgress());
    }

    public boolean isAtEnd() {
        // Both values are cast to int before they are compared.
        return getProgress() == getMaxProgress();
    }
}
