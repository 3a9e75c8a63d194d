/*
 * Overlay playback controller that inflates a control layout into itself, binds pause, next and
 * fullscreen buttons, a seek bar and two time labels, and drives them from the MediaPlayerControl
 * given to setMediaPlayer. A Handler on the constructing thread's looper runs a progress refresh
 * once per second while shown, plus a delayed fade-out. Touches, keys and seek-bar drags all lead
 * into show, hide or doPauseResume; these call the player and then refresh the pause icon. The
 * shared showing and dragging flags decide whether the refresh loop keeps going. setMediaPlayer
 * must be called before key or fullscreen input arrives, because those paths call the player
 * without a null check.
 */
package com.tg.app.view.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.appcommon.android.TgLogger;

import java.util.Formatter;
import java.util.Locale;

public class ACMediaController extends FrameLayout {

    /**
     * Set only through setMediaPlayer; every time, position and buffer value shown is read from it
     * on demand.
     */
    private MediaPlayerControl player;
    private Context context;
    private View controllerView;
    private ProgressBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton pauseButton;

    private ImageButton nextButton;
    private ImageButton fullscreenButton;
    StringBuilder formatBuilder;
    Formatter formatter;

    /**
     * Milliseconds the controls stay up after an interaction before MSG_FADE_OUT hides them.
     */
    private static final int DEFAULT_TIMEOUT = 4000;
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;

    private static final int MSG_SHOW = 3;
    private static final int MSG_POST_STATE = 4;

    private static final int MSG_SHOW_AGAIN = 5;
    private static final int MSG_EXTRA_SIX = 6;
    private static final int MSG_EXTRA_SEVEN = 7;

    private boolean dragging;
    /**
     * Starts true because the inflated controls are visible at first, so the first show call skips
     * its first-display block.
     */
    private boolean showing = true;
    /**
     * Read from the ac_scalable attribute by the two-argument constructor before bindViews runs;
     * it decides whether the fullscreen button is shown and wired.
     */
    private boolean scalable = false;

    private boolean fullscreen = false;

    private VisibilityListener visibilityListener;

    /**
     * Bound to the looper of the thread that builds the view, so all queued show, fade and
     * progress work runs on that thread in order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case MSG_SHOW:
                    showDefaultTimeout();
                    break;
                case MSG_SHOW_AGAIN:
                    showDefaultTimeout();
                    break;
                case MSG_FADE_OUT:
                    hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    pos = updateProgress();
                    if (!dragging && showing) {
                        msg = obtainMessage(MSG_SHOW_PROGRESS);
                        // The next refresh is aligned to the next whole second of playback: at pos
                        // 2350 the delay is 1000 - 350 = 650 ms, so the label changes close to the
                        // second boundary. The loop stops once dragging is set or the controls are
                        // hidden.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    public ACMediaController(Context context) {
        super(context);
        initView(context);
    }

    public ACMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ACMediaController);
        // Must be read before initView, since bindViews uses scalable to decide whether the
        // fullscreen button is shown.
        scalable = array.getBoolean(R.styleable.ACMediaController_ac_scalable, false);
        array.recycle();
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root and no attach flag, inflate attaches the layout and returns the root, so
        // controllerView is this view itself; hiding it hides the whole controller.
        controllerView = inflate.inflate(R.layout.layout_doorbell_media_controller, this);
        controllerView.setOnTouchListener(touchListener);
        bindViews(controllerView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a key press, so auto-repeats and key-ups are
        // consumed without toggling playback again.
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {

            // Volume and camera keys pass through without re-showing the controls, so adjusting
            // volume does not bring them up.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            return true;
        }

        // Any other key keeps the controls up for another timeout before normal dispatch.
        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Set by touchListener when a down touch hides the controls, so that the matching ACTION_UP in
     * onTouchEvent does not show them again at once.
     */
    boolean touchDown = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A timeout of 0 schedules no fade-out, so the controls stay up while the finger
                // is down; the release re-arms the normal timeout.
                show(0);
                touchDown = false;
                break;
            case MotionEvent.ACTION_UP:
                if (touchDown) {
                    return true;
                }
                touchDown = false;
                show(DEFAULT_TIMEOUT);
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(DEFAULT_TIMEOUT);
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // The fullscreen button is only enabled or disabled in scalable mode.
        if (scalable) {
            fullscreenButton.setEnabled(enabled);
        }
    }


    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    public void setNextListeners(OnClickListener next) {
        if (nextButton != null) {
            nextButton.setOnClickListener(next);
            // With a null listener the button is disabled as well as left without a click handler.
            nextButton.setEnabled(next != null);
        }
    }
    public void setMediaPlayerControlVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }


    /**
     * Refreshes the icons and labels, makes every control visible, notifies the listener and
     * restarts the progress loop. A non-zero timeout replaces any pending fade-out with a new one;
     * a zero timeout leaves any already-queued fade-out in place.
     */
    public void show(int timeout) {
        if (!showing) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            disablePauseIfUnsupported();
            showing = true;
        }
        updatePausePlay();
        updateFullscreenButton();
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        totalTimeView.setVisibility(VISIBLE);
        currentTimeView.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        pauseButton.setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

        Message msg = handler.obtainMessage(MSG_FADE_OUT);
        if (timeout != 0) {
            handler.removeMessages(MSG_FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Stops the progress loop after one refresh and queues no fade-out, so the shown values stay
     * fixed until something restarts the loop.
     */
    public void showPermanently() {
        handler.removeMessages(MSG_SHOW_PROGRESS);
        updateProgress();
        updatePausePlay();
        controllerView.setVisibility(VISIBLE);
        showing = true;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
    }

    public void hideControlsContent() {
        progressBar.setVisibility(GONE);
        totalTimeView.setVisibility(GONE);
        currentTimeView.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
    }

    public void resetToStart() {
        // Sets the labels, bar and play icon to a zero state, hides the pause button and makes the
        // view visible.
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");
        progressBar.setProgress(0);
        pauseButton.setImageResource(R.mipmap.ic_media_play);
        pauseButton.setVisibility(GONE);
        setVisibility(VISIBLE);
        postStateMessage();
    }

    public void showPauseIcon() {
       pauseButton.setImageResource(R.mipmap.ic_media_pause);
       nextButton.setVisibility(GONE);
    }
    public void showPlayIcon() {
        pauseButton.setImageResource(R.mipmap.ic_media_play);
        nextButton.setVisibility(GONE);
    }

    /**
     * Does nothing while a player is attached and paused, so the controls stay up whenever
     * playback is stopped. With no player attached they can still be hidden.
     */
    public void hide() {
        if (showing) {
            if (player != null && !player.isPlaying()) {
                return;
            }
            TgLogger.logStackTrace("hide");
            handler.removeMessages(MSG_SHOW_PROGRESS);
            controllerView.setVisibility(GONE);
            showing = false;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Lets outside code set the fullscreen state without calling back into the player, unlike the
     * fullscreen click handler.
     */
    void setFullscreenState(boolean fullscreen) {
        this.fullscreen = fullscreen;
        notifyFullscreenChanged();
        updateFullscreenButton();
    }

    private void disablePauseIfUnsupported() {
        try {
            if (pauseButton != null && player != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ignored) {
            // Pausing stays enabled if canPause is unavailable.
        }
    }

    /**
     * Times of an hour or more get an hour field: 3725000 ms is 3725 s, shown as 1:02:05, while
     * 65000 ms gives 01:05.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so the shared buffer is cleared each time;
        // otherwise earlier results would be prefixed to the new text.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Starting playback also re-arms the timeout, but pausing does not, and hide leaves the
     * controls up while paused anyway.
     */
    private void doPauseResume() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
            show(DEFAULT_TIMEOUT);
        }
        updatePausePlay();
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        int newPosition = 0;
        boolean seekPending = false;
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (player == null) {
                return;
            }
            if (fromuser) {
                // The bar runs 0..1000, so progress 250 on a 120000 ms clip gives 30000 ms. The
                // multiply is done in long because an hour-long duration times 1000 exceeds the
                // int range.
                newPosition = (int) (((long) player.getDuration() * progress) / 1000L);
                // The seek is only remembered here and done once on release, so dragging does not
                // issue a seekTo for every step.
                seekPending = true;
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            if (player == null) {
                return;
            }

            // A one-hour timeout keeps the controls up for the whole drag; the release replaces it
            // with the normal timeout.
            show(3600000);

            dragging = true;

            // Stops the refresh loop so the player's position does not move the thumb under the
            // finger; updateProgress also returns early while dragging.
            handler.removeMessages(MSG_SHOW_PROGRESS);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (player == null) {
                return;
            }
            if (seekPending) {
                seekPending = false;
                // The current-time label is set straight to the target because the player's
                // reported position may not reflect the seek yet.
                player.seekTo(newPosition);
                if (currentTimeView != null) {
                    currentTimeView.setText(formatTime(newPosition));
                }
            }
            dragging = false;
            updateProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
            showing = true;
            // Restarts the refresh loop that onStartTrackingTouch stopped.
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    };

    /**
     * Returns the current position in ms for the handler's second alignment, or 0 when no player
     * is attached or a drag is in progress, leaving the bar alone.
     */
    private int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // Scales the position to the 0..1000 bar: 30000 of 120000 ms gives 250. Skipped
                // when the duration is not positive, to avoid division by zero.
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percent 0..100 maps onto the 1000-step bar, so 40 becomes 400.
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
        return position;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap on the visible controls hides them and is consumed here, so onTouchEvent never
            // sees that ACTION_DOWN.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (showing) {
                    hide();
                    touchDown = true;
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Chooses one of three icons: pause while playing, resume with the next button shown when the
     * bar is at its maximum, and play otherwise.
     */
    private void updatePausePlay() {
        if (player != null) {
            TgLogger.logStackTrace("updatePausePlay " + (player.isPlaying() ? " false" : " true") + " ");
            if (player.isPlaying()) {
                pauseButton.setImageResource(R.mipmap.ic_media_pause);
                nextButton.setVisibility(GONE);
            } else if (isAtEnd()) {
                pauseButton.setImageResource(R.mipmap.ic_media_resume);
                nextButton.setVisibility(VISIBLE);
            } else {
                pauseButton.setImageResource(R.mipmap.ic_media_play);
                nextButton.setVisibility(GONE);
            }
        }
    }

    void updateFullscreenButton() {
        // The button is hidden while in fullscreen and shown otherwise.
        fullscreenButton.setVisibility(fullscreen ? GONE : VISIBLE);
    }

    private OnClickListener pauseClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (player != null) {

                doPauseResume();
            }
        }
    };

    private OnClickListener fullscreenClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Toggles the local flag first so the button and the player get the same new state.
            fullscreen = !fullscreen;
            notifyFullscreenChanged();
            updateFullscreenButton();
            player.setFullscreen(fullscreen);
        }
    };


    private OnClickListener exitFullscreenClickListener = new OnClickListener() {
        public void onClick (View v) {
            if (fullscreen) {
                fullscreen = false;
                notifyFullscreenChanged();
                updateFullscreenButton();
                player.setFullscreen(false);
            }
        }
    };

    /**
     * Any view missing from the layout stays null; the pause button, bar and time labels are
     * null-checked here, but show and hideControlsContent use them directly.
     */
    private void bindViews(View v) {
        pauseButton = v.findViewById(R.id.pause);
        nextButton = v.findViewById(R.id.next);
        fullscreenButton = v.findViewById(R.id.doorbell_fullscreen);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        if (scalable) {
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(VISIBLE);
                fullscreenButton.setOnClickListener(fullscreenClickListener);
            }
        } else {
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(GONE);
            }
        }


        progressBar = v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // A 1000-step scale gives 0.1 percent resolution; updateProgress, the seek mapping and
            // isAtEnd all assume this maximum.
            progressBar.setMax(1000);
        }
        totalTimeView = v.findViewById(R.id.time);
        currentTimeView = v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        // Formats with the default locale, so digits follow the device's locale.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

    }

    void notifyFullscreenChanged() {
    }

    /**
     * Times are milliseconds, as formatTime treats them; getBufferPercentage is expected to be
     * 0..100 because updateProgress multiplies it by 10.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        void setFullscreen(boolean fullscreen);
        void onBufferingChanged(boolean show, int percent);
        void onPlaybackCompleted();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }


    public void noOp() {

    }
    public void postStateMessage() {
        handler.sendEmptyMessage(MSG_POST_STATE);
    }
    /**
     * Defers showDefaultTimeout to the handler's looper rather than running it inside the caller.
     */
    public void postShowMessage() {
        handler.sendEmptyMessage(MSG_SHOW);
    }
    public boolean isShowing() {
        return showing;
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    public void showDefaultTimeout() {
        show(DEFAULT_TIMEOUT);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isAtEnd() {
        // Compares the bar, not the player, so it only tracks the end as of the last refresh; with
        // a non-positive duration the bar is never set and this stays false.
        return progressBar.getProgress() == progressBar.getMax();
    }

    /**
     * Queues MSG_SHOW_AGAIN, which the handler treats the same as MSG_SHOW.
     */
    public void postShowWithTimeout() {
        handler.sendEmptyMessage(MSG_SHOW_AGAIN);
    }



}
