/*
 * Shows either a pause or a resume button for playback and reports taps to a listener as one
 * boolean. Each constructor inflates the layout and wires both buttons. showPause and showResume
 * make the bar visible and swap which button is shown. A tap on pause reports true and a tap on
 * resume reports false. Taps made before setClickListener, or after it is given null, are dropped.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tg.app.R;
import com.tg.appcommon.android.TgLogger;

public class CameraPlayerPlayBackControlView extends LinearLayout {
    private static final String TAG = "CameraPlayerPlayBackControlView";
    private ImageButton pauseButton;
    private ImageButton resumeButton;
    private OnPlaybackControlListener playbackListener;

    public interface OnPlaybackControlListener {
        void onPlaybackRequested(boolean isPause);
    }

    public CameraPlayerPlayBackControlView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_camera_player_playback_control_view, this);
        pauseButton = layout.findViewById(R.id.ib_camera_player_playback_control_play_pause);
        resumeButton = layout.findViewById(R.id.ib_camera_player_playback_control_play_resume);
        pauseButton.setOnClickListener(this::onPauseClick);
        resumeButton.setOnClickListener(this::onResumeClick);
    }

    private void onResumeClick(View v) {
        if (playbackListener != null) {
            playbackListener.onPlaybackRequested(false);

        }
    }

    private void onPauseClick(View v) {
        if (this.playbackListener != null) {
            this.playbackListener.onPlaybackRequested(true);
        }
    }

    /**
     * Showing one button always hides the other, so only one action is offered at a time; neither
     * method ever hides the bar itself.
     */
    public void showPause() {
        this.setVisibility(View.VISIBLE);
        TgLogger.debug(TAG, "showPlaybackControl showPause");
        pauseButton.setVisibility(View.VISIBLE);
        resumeButton.setVisibility(View.GONE);
    }

    public void showResume() {
        TgLogger.debug(TAG, "showPlaybackControl showResume");
        this.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.VISIBLE);
    }

    public CameraPlayerPlayBackControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerPlayBackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setClickListener(OnPlaybackControlListener playbackControlListener) {
        this.playbackListener = playbackControlListener;
    }
}
