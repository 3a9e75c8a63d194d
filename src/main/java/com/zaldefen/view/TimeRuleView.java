/*
 * A vertical one-day ruler view lets the user drag, fling and pinch to pick a second of the day,
 * and draws tagged time ranges beside the ticks. All positioning flows through currentDistance,
 * the pixel offset of the ruler. When it is zero the 24:00 tick sits at marginTop and each earlier
 * time is drawn further down, so the time under marginTop is SECONDS_PER_DAY minus elapsedSeconds.
 * Touch handling and the scroller change currentDistance, updateTime turns it back into
 * elapsedSeconds and reports it to the listener, and onDraw repaints from the same value. Pinching
 * changes scale, tickStep and stepDistance together and rebuilds currentDistance from
 * elapsedSeconds so the chosen time stays in place.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.tg.appcommon.android.TgLogger;
import com.brirolin.base.toolkit.TimeUtils;

import java.util.List;

public class TimeRuleView extends View {
    private static final String TAG = "TimeRuleView";
    private static final String TYPE_BODY = "body";
    private static final String TYPE_SOUND = "sound";
    private static final String TYPE_OTHER = "other";
    public static final int SECONDS_PER_DAY = 86400;
    public static final String TIME_SET_FROM_MANUAL = "time_set_from_manual";
    public static final String TIME_SET_FROM_AUTO = "time_set_from_auto";
    private static final String TYPE_MOTION = "motion";

    /**
     * Receives the ruler time as SECONDS_PER_DAY minus elapsedSeconds, so a larger value is higher
     * on the ruler.
     */
    public interface OnTimeChangeListener {
        /** 回调时间用于显示 **/
        void onTimeUpdated(int second);

        /** 人为滑动停止后的当前时间 **/
        void onTimeChanged(int second);

        /**
         * While this returns false, touches are consumed without effect, updateTime only redraws,
         * and scrollToTime skips its callback.
         */
        boolean isReady();
    }

    /**
     * One range drawn as a coloured segment beside the ticks; its type decides the colour in
     * drawTimeParts, and label is not read within this view.
     */
    public static class TimePart {
        public int startSecond;
        public int endSecond;
        public String label;
        public String type;

        /**
         * Two parts are equal when their start and end seconds match; label and type are ignored.
         */
        @Override
        public boolean equals(Object o) {
            TimePart part = (TimePart) o;
            if (null == part) {
                return false;
            }
            return endSecond == part.endSecond && startSecond == part.startSecond;

        }
    }

    /**
     * Seconds between ticks for each entry of scaleLevels, chosen by scaleIndex; both arrays have
     * 14 entries, so any index findScaleIndex returns is valid here.
     */
    private static int[] TICK_STEPS = new int[]{10, 10, 10, 10, 60, 60, 5 * 60, 5 * 60, 15 * 60, 15 * 60, 15 * 60, 15 * 60,
            15 * 60, 15 * 60};
    /**
     * Seconds between text labels, indexed the same way; at index 6 ticks fall every 300 seconds
     * and labels every 20 minutes.
     */
    private static int[] LABEL_STEPS = new int[]{60, 60, 2 * 60, 4 * 60, 5 * 60, 10 * 60, 20 * 60, 30 * 60, 3600, 2 * 3600,
            3 * 3600, 4 * 3600, 5 * 3600, 6 * 3600};

    private float secondLen;
    private float minuteLen;
    private float hourLen;
    private float gradationWidth;

    private Paint linePaint;
    private Paint partPaint;
    private TextPaint indicatorTextPaint;

    private TextPaint textPaint;

    private Scroller scroller;

    /**
     * initialY is the down position used for the touch slop and nonzero displacement checks; lastY
     * is the previous event's y, used for per-event deltas.
     */
    private int initialY;
    private int lastY;
    /**
     * Pixel distance the ruler is scrolled; zero puts 24:00 at marginTop, and updateTime clamps it
     * to 0..(SECONDS_PER_DAY / tickStep * stepDistance).
     */
    private float currentDistance;

    private float scale = 1.0f;
    /**
     * Zoom factors in descending order; findScaleIndex depends on this order for its binary
     * search, and the first and last entries bound scale in onScale.
     */
    private float[] scaleLevels = new float[]{6.0F, 3.6F, 1.8F, 1.5F, 0.8F, 0.4F, 0.25F, 0.125F, 0.07F, 0.04F,
            0.03F, 0.025F, 0.02F, 0.015F};

    /**
     * Pixels per second at scale 1, so a minute spans 12 dp; onScale keeps pixels per second equal
     * to scale * unitPx whatever tickStep is.
     */
    private final float unitPx = dpToPx(12f) / 60f;
    /**
     * Pixels between adjacent ticks, always paired with tickStep: distance / stepDistance *
     * tickStep converts pixels to seconds.
     */
    private float stepDistance = unitPx * 60;
    private int scaleIndex = 5;
    private int tickStep = TICK_STEPS[scaleIndex];
    private int timeOffset = 0;

    private int bgColor;
    private int gradationColor;//刻度颜色
    private int partColor;
    private int defaultPartColor;
    private int textColor;
    private int currentGradationColor;

    private int landscapeGradationColor;
    private int landscapePartColor;
    private int indicatorColor;

    private int landscapeIndicatorColor;
    private int indicatorLineColor;


    private float partHeight;
    private float partLeft;
    private int gradationTextColor;
    private int landscapeGradationTextColor;
    private float gradationTextSize;
    private final float textHalfWidth;
    private final float textHalfHeight;
    private boolean isFlinging = false;


    /**
     * Seconds counted down from 24:00 to the time at marginTop; getCurrentTime and the callbacks
     * report SECONDS_PER_DAY minus this.
     */
    @IntRange(from = 0, to = SECONDS_PER_DAY)
    private volatile int elapsedSeconds;
    /**
     * onTouchEvent sets TIME_SET_FROM_MANUAL through setCurTimeFrom when a drag ends without a
     * fling; isTimeSetFromAuto reads it.
     */
    private volatile String curTimeFrom = TIME_SET_FROM_AUTO;

    private ScaleGestureDetector scaleDetector;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private OnTimeChangeListener timeChangeListener;

    private VelocityTracker velocityTracker;
    private boolean pendingNotify = false;

    private List<TimePart> timeParts;
    private boolean isScaling;
    private boolean isDragging;
    /**
     * Y position in pixels where the current time lines up; it is re-read from resources on every
     * measure.
     */
    private int marginTop;
    private Context context;
    private int viewHeight;
    private int measuredWidth;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lazily obtains one tracker, which then collects every event passed to onTouchEvent.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Halts a running scroll; if it was a fling, the position reached is reported as a settled
     * change through onTimeChanged.
     */
    private void stopFling() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            if (isFlinging) {
                isFlinging = false;
                currentDistance = scroller.getCurrY();
                updateTime(true);
            }
        }
    }

    /**
     * Binary search over the descending scaleLevels for the index m where scaleLevels[m] <= scale1
     * < scaleLevels[m - 1]. The loop stops before m reaches 0, so index -1 is never read, and a
     * value at or above scaleLevels[0] ends at 0. For scale1 = 1.0, m goes 6, 3, 5, 4, and 4 is
     * returned because 0.8 <= 1.0 < 1.5.
     */
    private int findScaleIndex(float scale1) {
        int l = 0;
        int h = scaleLevels.length - 1;
        int m = (l + h) >> 1;
        do {
            if (scale1 >= scaleLevels[m] && scale1 < scaleLevels[m - 1]) {
                return m;
            }
            if (scale1 >= scaleLevels[m - 1]) {
                h = m;
            } else {
                m += 1;
                l = m;
            }
            m = (l + h) >> 1;
        } while (l < h && m != 0);
        return m;
    }

    /**
     * Draws ticks and labels from 24:00 at the top down to 00:00, one tick per tickStep seconds
     * spaced stepDistance apart, ending each line at partLeft - 10 so it stops short of the range
     * track.
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        canvas.translate(0, partHeight);
        linePaint.setColor(currentGradationColor);
        textPaint.setColor(textColor);
        linePaint.setStrokeWidth(gradationWidth);

        float width = partLeft - 10;
        // Subtracting partHeight cancels the translate, so the 24:00 tick lands at marginTop -
        // currentDistance and the tick for the current time lands at marginTop.
        float y = marginTop - currentDistance - partHeight;
        int tick;
        int labelStep = LABEL_STEPS[scaleIndex];
        for (tick = SECONDS_PER_DAY; tick >= 0; tick -= tickStep, y += stepDistance) {
            float len;
            // Hour multiples get the longest line and minute multiples a medium one; with tickStep
            // 60 or more every tick is a minute multiple, so secondLen only appears at tickStep
            // 10.
            if ((tick % 3600) == 0) {
                len = hourLen;
            } else if ((tick % 60) == 0) {
                len = minuteLen;
            } else {
                len = secondLen;
            }
            canvas.drawLine(width - len, y, width, y, linePaint);
            if (tick % labelStep == 0) {
                // Labels are centred in the space left of the hour ticks and moved down by a
                // quarter of the text height so they sit near their line.
                canvas.drawText(TimeUtils.formatHourMinuteOfDay(tick), (partLeft - hourLen) / 2 - textHalfWidth, y + textHalfHeight / 2, textPaint);
            }

        }
        canvas.restore();
    }

    /**
     * Reads styled attributes, falling back to built-in defaults, and seeds the active colours
     * from the portrait values so applyOrientationColors can later switch between both sets.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeRuleView);
        bgColor = ta.getColor(R.styleable.TimeRuleView_bgColor, Color.parseColor("#EEEEEE"));
        gradationColor = ta.getColor(R.styleable.TimeRuleView_gradationColor, Color.parseColor("#BAD3EC"));
        landscapeGradationColor = ta.getColor(R.styleable.TimeRuleView_landscapeGradationColor, Color.parseColor("#0D0E10"));
        currentGradationColor = gradationColor;
        partHeight = ta.getDimension(R.styleable.TimeRuleView_trv_partHeight, dpToPx(20f));
        partLeft = ta.getDimension(R.styleable.TimeRuleView_trv_partLeft, dpToPx(50f));
        partColor = ta.getColor(R.styleable.TimeRuleView_trv_partColor,
                Color.parseColor("#5C6268"));
        defaultPartColor = partColor;
        landscapePartColor = ta.getColor(R.styleable.TimeRuleView_trv_landscapePartColor,
                Color.parseColor("#0D2F4C"));
        gradationWidth = ta.getDimension(R.styleable.TimeRuleView_trv_gradationWidth, 2);
        secondLen = ta.getDimension(R.styleable.TimeRuleView_trv_secondLen, dpToPx(3f));
        minuteLen = ta.getDimension(R.styleable.TimeRuleView_trv_minuteLen, dpToPx(5f));
        hourLen = ta.getDimension(R.styleable.TimeRuleView_trv_hourLen, dpToPx(10f));
        gradationTextColor = ta.getColor(R.styleable.TimeRuleView_trv_gradationTextColor, Color.GRAY);
        landscapeGradationTextColor = ta.getColor(R.styleable.TimeRuleView_trv_landscapeGradationTextColor, Color.GRAY);
        textColor = gradationTextColor;
        gradationTextSize = ta.getDimension(R.styleable.TimeRuleView_trv_gradationTextSize, spToPx(12f));
        // Stored directly as elapsedSeconds, without the subtraction from SECONDS_PER_DAY that
        // setCurrentTime applies.
        elapsedSeconds = ta.getInt(R.styleable.TimeRuleView_trv_currentTime, 0);
        indicatorColor = ta.getColor(R.styleable.TimeRuleView_indicatorLineColor, Color.parseColor("#FE753E"));
        indicatorLineColor = indicatorColor;
        landscapeIndicatorColor = ta.getColor(R.styleable.TimeRuleView_landscapeIndicatorLineColor, Color.parseColor("#2D9CFC"));
        ta.recycle();
    }

    /**
     * Needs partHeight, currentGradationColor and gradationTextSize, so it has to run after
     * readAttributes; the track paint's stroke width equals partHeight.
     */
    private void initPaints(Context context) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        partPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        partPaint.setStrokeWidth(partHeight);
        partPaint.setColor(currentGradationColor);
        this.context = context;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(gradationTextSize);
        textPaint.setColor(textColor);
        indicatorTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        indicatorTextPaint.setTextSize(spToPx(14));
        indicatorTextPaint.setTextAlign(Paint.Align.CENTER);
        indicatorTextPaint.setColor(Color.WHITE);
        scroller = new Scroller(context);
        Resources res = context.getResources();
        marginTop = res.getDimensionPixelOffset(R.dimen.time_rule_margin_top);
    }

    /**
     * Converts currentDistance into elapsedSeconds and tells the listener; isChanged selects
     * onTimeChanged for a settled position or onTimeUpdated for an intermediate one.
     */
    private void updateTime(boolean isChanged) {
        TgLogger.debugLegacy("isChanged isChanged " + isChanged);

        // Without a ready listener the distance is neither clamped nor converted, so
        // elapsedSeconds keeps its previous value.
        if (timeChangeListener == null || !timeChangeListener.isReady()) {
            invalidate();
            return;
        }

        // Example: tickStep 60 and stepDistance 36 px give maxDistance 1440 * 36 = 51840;
        // currentDistance 720 becomes 720 / 36 * 60 = 1200 elapsed seconds, reported as 85200.
        // Each tick step divides 86400 exactly, so the integer division loses nothing.
        float maxDistance = SECONDS_PER_DAY / tickStep * stepDistance;
        currentDistance = Math.min(maxDistance, Math.max(0, currentDistance));
        elapsedSeconds = (int) (currentDistance / stepDistance * tickStep) + timeOffset;

        int second = SECONDS_PER_DAY - elapsedSeconds;

        TgLogger.debugLegacy("PlayBackFragment computeTime " + second + " " + (isChanged ? "isChanged" : ""));

        if (timeChangeListener != null) {
            if (isChanged) {
                timeChangeListener.onTimeChanged(second);
            } else {
                timeChangeListener.onTimeUpdated(second);
            }

        }
        invalidate();
    }

    /**
     * Draws a track over the full view height at partLeft, then each range over it as a segment of
     * the same width.
     */
    private void drawTimeParts(Canvas canvas) {
        linePaint.setColor(partColor);
        linePaint.setStrokeWidth(partHeight);


        // Pixels per second; after onScale this equals scale * unitPx.
        float perSecondDistanceInPixel = stepDistance / tickStep;
        float left = partLeft;

        canvas.drawLine(left, 0, left, viewHeight, partPaint);

        if (timeParts != null && timeParts.size() > 0) {
            // Walks the list backwards, so earlier entries are painted last and end up on top
            // where ranges overlap.
            for (int i = timeParts.size() - 1; i >= 0; i--) {
                TimePart timePart = null;
                if (i >= 0 && i < timeParts.size()) {
                    try {
                        timePart = timeParts.get(i);
                    } catch (IndexOutOfBoundsException e) {
                        // the list may have changed in between; skip this entry
                    }
                }

                if (timePart == null) {
                    continue;
                }
                // Any part with a non-empty type is drawn in indicatorColor; only a null or empty
                // type falls back to partColor.
                if (TextUtils.equals(timePart.type, TYPE_BODY)) {
                    linePaint.setColor(indicatorColor);
                } else if (TextUtils.equals(timePart.type, TYPE_SOUND)) {
                    linePaint.setColor(indicatorColor);
                } else if (TextUtils.equals(timePart.type, TYPE_MOTION)) {
                    linePaint.setColor(indicatorColor);
                } else if (TextUtils.equals(timePart.type, TYPE_OTHER)) {
                    linePaint.setColor(indicatorColor);
                } else if (!TextUtils.isEmpty(timePart.type)) {
                    linePaint.setColor(indicatorColor);
                } else {
                    linePaint.setColor(partColor);
                }
                if (timeParts.get(i) != null) {
                    // Each end is placed the way a tick would be, SECONDS_PER_DAY - second seconds
                    // below the top, so startSecond lies below endSecond on screen.
                    canvas.drawLine(left, marginTop - currentDistance + (SECONDS_PER_DAY - timeParts.get(
                            i).startSecond) * perSecondDistanceInPixel, left,
                            marginTop - currentDistance + (SECONDS_PER_DAY - timeParts.get(i).endSecond)
                                    * perSecondDistanceInPixel, linePaint);
                }
            }
        }
    }

    /**
     * Follows the scroller only while isFlinging is set: intermediate frames report onTimeUpdated
     * and the last frame reports onTimeChanged. The invalidate inside updateTime brings the next
     * call until the fling finishes. setCurrentTime does not set isFlinging itself.
     */
    @Override
    public void computeScroll() {
        TgLogger.debugLegacy("computeScroll : ");
        if (isFlinging && scroller.computeScrollOffset()) {
            TgLogger.debugLegacy("computeScroll : , mScroller.isFinished() = " + scroller.isFinished());
            currentDistance = scroller.getCurrY();
            boolean finish = scroller.isFinished();
            isFlinging = !finish;
            updateTime(finish);
        }
    }

    /**
     * Paints the background, then the scale, then the ranges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.drawColor(bgColor);

            drawScale(canvas);
            drawTimeParts(canvas);
        } catch (Throwable e) {
        }
    }

    /**
     * Uses the given width unless the parent only gives an upper bound, in which case the width is
     * 60 dp; the height is always the given size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            measuredWidth = dpToPx(60);
        }

        Resources res = context.getResources();
        marginTop = res.getDimensionPixelOffset(R.dimen.time_rule_margin_top);

        setMeasuredDimension(measuredWidth, viewHeight);

    }

    /**
     * Always consumes the event. Pinches go to scaleDetector, one-finger drags move the ruler
     * directly, and on release a fast enough drag turns into a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (timeChangeListener != null) {
            if (!timeChangeListener.isReady()) {
                return true;
            }
        }

        int index = event.getActionIndex();
        int action = event.getActionMasked();
        int y = (int) event.getY();


        // Only multi-pointer events reach the detector, so a pinch is tracked from its second
        // pointer on.
        if (event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
        }
        initVelocityTracker();
        velocityTracker.addMovement(event);
        int dy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                TgLogger.debugLegacy("ACTION_DOWN:" + scroller.isFinished() + ", mIsFlinging:" + isFlinging);
                isDragging = false;
                isScaling = false;
                initialY = y;
                stopFling();
                break;
            // A second finger switches to scaling; isFlinging is cleared without stopping the
            // scroller, so computeScroll stops following it.
            case MotionEvent.ACTION_POINTER_DOWN:
                TgLogger.debugLegacy("ACTION_POINTER_DOWN:" + scroller.isFinished() + ", mIsFlinging:" + isFlinging);
                isScaling = true;
                isDragging = false;
                isFlinging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                TgLogger.debugLegacy("ACTION_MOVE isScaling" + isScaling);
                if (isScaling) {
                    break;
                }
                // Moving the finger down gives a positive dy, which lowers currentDistance and so
                // moves toward later times.
                dy = y - lastY;
                if (!isDragging) {
                    // Movement up to touchSlop from the down point is ignored and only lastY
                    // advances, so the first real delta is measured from the last sub-slop
                    // position.
                    if (Math.abs(y - initialY) > touchSlop) {
                        isDragging = true;
                    } else {
                        lastY = y;
                        return true;
                    }
                }
                currentDistance -= dy;
                TgLogger.debugLegacy("ACTION_UP AmInitialY - y" + (initialY - y) + ", dy = " + dy);
                // Compares against the down point, not the last event.
                if ((initialY - y) != 0) {
                    updateTime(false);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isScaling = false;
                // Re-anchors on the remaining pointer, taken as index 0 or 1.
                int otherIndex = index == 0 ? 1 : 0;
                initialY = (int) event.getY(otherIndex);
                break;
            case MotionEvent.ACTION_UP:
                TgLogger.debugLegacy("ACTION_UP ACTION_UP isScaling" + isScaling);
                if (!isScaling && isDragging) {
                    //如果是滑动情况
                    if ((initialY - y) != 0) {
                        // Velocity in pixels per second, capped at maxFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int yVelocity = (int) velocityTracker.getYVelocity();

                        int maxDistance = (int) (SECONDS_PER_DAY / tickStep * stepDistance);
                        float modifyDistance = Math.min(maxDistance, Math.max(0, currentDistance));

                        // Remaining distance to the 00:00 end of the ruler, after clamping.
                        float distance = Math.abs(maxDistance - modifyDistance);

                        TgLogger.debugLegacy("MIN_VELOCITY" + minFlingVelocity + ", MAX_VELOCITY = " + maxFlingVelocity + ", distance = " + Math.abs(maxDistance - currentDistance) + ", modifyDistance =" + modifyDistance);

                        // A slow release, or one within minFlingVelocity pixels of the 00:00 end,
                        // settles at once as a manual time; otherwise the scroller flings between
                        // 0 and maxDistance and computeScroll reports the result.
                        if (Math.abs(yVelocity) < minFlingVelocity  || distance < minFlingVelocity) {
                            //防止惯性滑动
                            isFlinging = false;

                            setCurTimeFrom(TIME_SET_FROM_MANUAL);

                            updateTime(true);
                        } else {

                            isFlinging = true;
                            TgLogger.debugLegacy("maxDistance：" + maxDistance + ", yVelocity = " + yVelocity + ", mCurrentDistance = " + currentDistance);

                            // The velocity is negated because finger movement and distance run in
                            // opposite directions, matching currentDistance -= dy.
                            scroller.fling(
                                    0,
                                    (int) currentDistance,
                                    0,
                                    -yVelocity,
                                    0,
                                    0,
                                    0,
                                    maxDistance);
                            invalidate();
                        }
                    }
                }

                break;
        }

        lastY = y;
        return true;
    }

    /**
     * Each step multiplies the zoom by the gesture factor within the bounds of scaleLevels, picks
     * tickStep for the new zoom, and rebuilds currentDistance from elapsedSeconds so the time at
     * marginTop does not move. Example: scale 0.25 gives index 6, tickStep 300 and stepDistance 75
     * * unitPx, so a 5-minute tick spans 15 dp and labels fall every 20 minutes.
     */
    private void initScaleDetector(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float maxScale = scaleLevels[0];
                float minScale = scaleLevels[scaleLevels.length - 1];
                TgLogger.debugLegacy("onScale:mScale" + minScale + ", maxScale = " + maxScale + ", scaleFactor= " + factor);
                // Further zooming in at the maximum, or out at the minimum, is dropped without a
                // redraw.
                if (factor > 1f && scale >= maxScale) {
                    return true;
                } else if (factor < 1f && scale <= minScale) {
                    return true;
                }
                scale *= factor;
                scale = Math.max(minScale, Math.min(maxScale, scale));
                scaleIndex = findScaleIndex(scale);
                tickStep = TICK_STEPS[scaleIndex];
                stepDistance = scale * unitPx * tickStep;
                currentDistance = (float) elapsedSeconds / tickStep * stepDistance;

                float maxDistance = SECONDS_PER_DAY / tickStep * stepDistance;
                TgLogger.debugLegacy("onScale:mCurrentDistance" + currentDistance);
                currentDistance = Math.min(maxDistance, Math.max(0, currentDistance));
                TgLogger.debugLegacy("onScale:mScale" + scale + ", mCurrentDistance = " + currentDistance + ", maxDistance = " + maxDistance);
                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

                isScaling = false;
            }
        });
    }

    /**
     * readAttributes must run before initPaints, which reads the attribute fields. The text
     * half-sizes need textPaint, and resetDistance needs elapsedSeconds from the attributes.
     */
    public TimeRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints(context);
        initScaleDetector(context);

        // Half the width of a sample "00:00" label, used to centre every label.
        textHalfWidth = textPaint.measureText("00:00") * 0.5f;
        textHalfHeight = (-textPaint.ascent() + textPaint.descent()) / 2;

        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();

        minFlingVelocity = conf.getScaledMinimumFlingVelocity();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        resetDistance();
    }

    /**
     * elapsedSeconds / tickStep is integer division, so the start position snaps down to a whole
     * tick: 90 seconds at tickStep 60 gives one stepDistance.
     */
    private void resetDistance() {
        currentDistance = elapsedSeconds / tickStep * stepDistance;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


    /**
     * Stores the caller's list reference and redraws; drawTimeParts reads it on every frame.
     */
    public void setTimePartList(List<TimePart> timePartList) {
        timeParts = timePartList;
        postInvalidate();
    }


    /**
     * Returns the second at marginTop; with elapsedSeconds 1200 this is 85200.
     */
    public int getCurrentTime() {
        return SECONDS_PER_DAY - elapsedSeconds;
    }

    public void setCurTimeFrom(String curTimeFrom) {
        this.curTimeFrom = curTimeFrom;
    }

    public boolean isTimeSetFromAuto() {
        return TIME_SET_FROM_AUTO.equals(curTimeFrom);
    }

    /**
     * Jumps without animation and reports onTimeChanged with the passed value directly, bypassing
     * the clamping in updateTime.
     */
    public void scrollToTime(@IntRange(from = 0, to = SECONDS_PER_DAY) int second) {
        elapsedSeconds = SECONDS_PER_DAY - second;
        currentDistance = stepDistance / tickStep * elapsedSeconds;
        postInvalidate();
        if (timeChangeListener != null && timeChangeListener.isReady()) {
            TgLogger.debugLegacy("scrolltoTime = " + second);
            timeChangeListener.onTimeChanged(second);
        }
    }

    /**
     * Moves to the given second. The scroller is started only if it is idle, but currentDistance
     * is set to the target at once, and with notify the position goes through updateTime as a
     * settled change.
     */
    public void setCurrentTime(@IntRange(from = 0, to = SECONDS_PER_DAY) int second, boolean notify) {
        elapsedSeconds = SECONDS_PER_DAY - second;
        float v = stepDistance / tickStep * elapsedSeconds;
        int delta = (int) (v - currentDistance);
        int finalY = (int) currentDistance;
        if (scroller.isFinished()) {
            scroller.startScroll(scroller.getCurrX(), finalY, 0, delta);
        }
        currentDistance = v;
        pendingNotify = notify;
        postInvalidate();
        if (pendingNotify) {
            pendingNotify = false;
            updateTime(true);
        }
    }

    public void setOnTimeChangedListener(OnTimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    /**
     * Switches the active colours between the landscape and portrait sets; they take effect on the
     * next draw, because drawScale and drawTimeParts set the linePaint colours each time.
     */
    public void applyOrientationColors(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentGradationColor = landscapeGradationColor;
            partColor = landscapePartColor;
            indicatorColor = landscapeIndicatorColor;
            textColor = landscapeGradationTextColor;
        } else {
            indicatorColor = indicatorLineColor;
            currentGradationColor = gradationColor;
            partColor = defaultPartColor;
            textColor = gradationTextColor;
        }
        linePaint.setColor(currentGradationColor);
        partPaint.setColor(currentGradationColor);
        linePaint.setColor(partColor);
    }

}
