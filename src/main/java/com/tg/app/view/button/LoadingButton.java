/*
 * Moves through three states: idle, loading after start, and end after complete or fail; only a
 * loading button can end. onDraw draws the spinner and schedules the next frame only while
 * loading, so the animation stops by itself when the state changes. The restore is a posted
 * runnable, and start and reset remove it, so a pending restore cannot undo a newer run. The
 * setters return the button so calls can be chained.
 */
package com.tg.app.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

/**
 * A button that turns into a spinning ring while work runs (start), then shows a success or
 * failure icon (complete, fail) and, when restoring is enabled, goes back to a plain button.
 */
public class LoadingButton extends AppCompatButton {

    /**
     * Side that takes the end icon. Its ordinal matches the value given to setLoadingPosition,
     * from 0 for LEFT to 3 for BOTTOM.
     */
    public enum Orientation {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * reset during loading calls onCanceled, complete and fail call onEndDrawableAppear, and the
     * delayed restore calls onRestored.
     */
    public interface OnStatusChangedListener {
        void onCanceled();

        void onEndDrawableAppear(boolean success, Orientation orientation);

        void onRestored();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;

    private final Paint loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int state = STATE_IDLE;
    /**
     * In this class it only decides whether start hides the label.
     */
    private boolean enableShrink;
    private boolean enableRestore;
    /**
     * Only used as part of the restore delay, added to endDrawableDuration.
     */
    private long shrinkDuration;
    /**
     * Clamped into 0 to 3 and mapped to an Orientation when the end icon is placed.
     */
    private int loadingPosition;
    private long endDrawableDuration;
    private int successDrawableRes;
    private int failDrawableRes;
    /**
     * Icon side in pixels; 0 or less falls back to the text size.
     */
    private int endDrawableSize;
    /**
     * Advances 8 degrees per drawn frame and wraps at 360.
     */
    private float loadingAngle;
    private OnStatusChangedListener listener;
    /**
     * Label saved by start while shrinking, and null when nothing is hidden, so a second
     * restoreText changes nothing.
     */
    private CharSequence savedText;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingPaint.setStyle(Paint.Style.STROKE);
    }

    public LoadingButton setEnableShrink(boolean enableShrink) {
        this.enableShrink = enableShrink;
        return this;
    }

    public LoadingButton setEnableRestore(boolean enableRestore) {
        this.enableRestore = enableRestore;
        return this;
    }

    public LoadingButton setShrinkDuration(long shrinkDuration) {
        this.shrinkDuration = shrinkDuration;
        return this;
    }

    public LoadingButton setLoadingColor(int color) {
        loadingPaint.setColor(color);
        return this;
    }

    public LoadingButton setLoadingStrokeWidth(int width) {
        loadingPaint.setStrokeWidth(width);
        return this;
    }

    public LoadingButton setLoadingPosition(int position) {
        this.loadingPosition = position;
        return this;
    }

    public LoadingButton setEndDrawableDuration(long duration) {
        this.endDrawableDuration = duration;
        return this;
    }

    public LoadingButton setSuccessDrawable(@DrawableRes int res) {
        this.successDrawableRes = res;
        return this;
    }

    public LoadingButton setFailDrawable(@DrawableRes int res) {
        this.failDrawableRes = res;
        return this;
    }

    public LoadingButton setEndDrawableSize(int size) {
        this.endDrawableSize = size;
        return this;
    }

    public LoadingButton setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the loading ring; the label is hidden while the shrunk button spins. */
    public void start() {
        // Otherwise a restore still pending from an earlier end would reset this new run.
        removeCallbacks(restoreTask);
        state = STATE_LOADING;
        // Disabled while loading; reset and the restore task enable it again.
        setEnabled(false);
        if (enableShrink) {
            // Saved only once, so a second start, made while the label is already empty, does not
            // overwrite the saved label with empty text.
            if (savedText == null) {
                savedText = getText();
            }
            setText("");
        }
        // Starts the onDraw loop that turns the ring.
        postInvalidateOnAnimation();
    }

    public void complete() {
        end(true);
    }

    public void fail() {
        end(false);
    }

    /** Back to a plain button; a run still loading counts as cancelled. */
    public void reset() {
        // Read before the state changes, so onCanceled fires only when a run is cut short.
        boolean wasLoading = state == STATE_LOADING;
        removeCallbacks(restoreTask);
        state = STATE_IDLE;
        setEnabled(true);
        setCompoundDrawables(null, null, null, null);
        restoreText();
        if (wasLoading && listener != null) {
            listener.onCanceled();
        }
        invalidate();
    }

    private void end(boolean success) {
        // complete or fail on an idle or ended button is ignored, so the listener hears of one end
        // per start.
        if (state != STATE_LOADING) {
            return;
        }
        state = STATE_END;
        int res = success ? successDrawableRes : failDrawableRes;
        // A zero resource id means no icon; the button then ends with no drawable, but the
        // listener is still told.
        Drawable icon = res != 0 ? ContextCompat.getDrawable(getContext(), res) : null;
        if (icon != null) {
            // Example: with no size set and 42-pixel text, the icon is 42 x 42.
            int size = endDrawableSize > 0 ? endDrawableSize : (int) getTextSize();
            icon.setBounds(0, 0, size, size);
        }
        // Out-of-range positions are clamped: 7 becomes 3 (BOTTOM) and -1 becomes 0 (LEFT).
        Orientation orientation = Orientation.values()[Math.max(0, Math.min(loadingPosition, 3))];
        setCompoundDrawables(orientation == Orientation.LEFT ? icon : null, orientation == Orientation.TOP ? icon : null,
                orientation == Orientation.RIGHT ? icon : null, orientation == Orientation.BOTTOM ? icon : null);
        if (listener != null) {
            listener.onEndDrawableAppear(success, orientation);
        }
        if (enableRestore) {
            // Example: an end drawable duration of 1000 ms and a shrink duration of 300 ms restore
            // the button after 1300 ms. Without restore, the button stays in the end state until
            // reset.
            postDelayed(restoreTask, endDrawableDuration + shrinkDuration);
        }
        invalidate();
    }

    /**
     * Unlike reset, it never reports a cancel, because end is the only place that posts it.
     */
    private final Runnable restoreTask = new Runnable() {
        @Override
        public void run() {
            state = STATE_IDLE;
            setEnabled(true);
            setCompoundDrawables(null, null, null, null);
            restoreText();
            if (listener != null) {
                listener.onRestored();
            }
        }
    };

    /**
     * Only puts back a label that start saved; if shrinking was off, the text was never cleared.
     */
    private void restoreText() {
        if (savedText != null) {
            setText(savedText);
            savedText = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_LOADING) {
            // The ring's radius is a quarter of the shorter side and it is centred in the button.
            // Example: a 200 x 80 button gets radius 20 around (100, 40).
            float radius = Math.min(getWidth(), getHeight()) / 4f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // 270 of 360 degrees are drawn, so a quarter gap turns with loadingAngle.
            canvas.drawArc(arcBounds, loadingAngle, 270, false, loadingPaint);
            loadingAngle = (loadingAngle + 8) % 360;
            // The next frame is requested only while loading, so the loop ends once the state
            // leaves loading.
            postInvalidateOnAnimation();
        }
    }
}
