/*
 * Draws a voice-level meter: a line of text centred in the view with ten rounded bars mirrored on
 * each side, whose heights come from levels. pushLevel turns a volume factor into a level, adds it
 * next to the text and drops the farthest entry, so the wave scrolls outward. The list must keep
 * ten entries because onDraw reads indices 0 to 9. The drawing and all state-changing methods are
 * synchronized so that a draw never sees a list half-way through an update.
 */
package com.tg.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tg.app.R;

import java.util.LinkedList;
import java.util.List;

public class LineWaveVoiceView extends View {
    private static final String DEFAULT_TEXT = " 倒计时 9:59 ";
    private static final String TAG = LineWaveVoiceView.class.getSimpleName();
    private int lineColor;
    private Paint paint;

    private float lineWidth;
    private float textSize;
    private int textColor;
    private String text = DEFAULT_TEXT;
    private boolean paused = false;
    /**
     * Fallback bar width in pixels when the attribute is missing. The bar spacing and the height
     * units are both multiples of lineWidth.
     */
    private int defaultLineWidth = 9;
    private int baseLevel = 2;
    private int levelRange = 7;
    /**
     * Ten entries, matching the ten bars drawn on each side.
     */
    private int[] defaultLevels = {2, 3, 4, 3, 2, 2, 2, 2, 2, 2};
    private LinkedList<Integer> pendingLevels = new LinkedList<>();
    private RectF rightBar = new RectF();
    private RectF leftBar = new RectF();

    private void fillList(List<Integer> list, int[] values) {
        list.clear();
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
    }

    // 两侧竖线的高度, levels[0] 靠近文字
    LinkedList<Integer> levels = new LinkedList<>();


    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // The bars are placed from the text's measured half-width, so longer text pushes them
        // outward.
        float textHalfWidth = paint.measureText(text) / 2;

        // Subtracting half of ascent plus descent centres the text vertically on centerY.
        canvas.drawText(text, centerX - textHalfWidth, centerY - (paint.ascent() + paint.descent()) / 2, paint);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        //绘制竖线
        for (int i = 0; i < 10; i++) {
            //绘制控件右侧竖线
            rightBar.left = centerX + textHalfWidth + lineWidth + i * 2 * lineWidth;
            // Bar i is lineWidth wide and levels[i] times lineWidth tall, centred vertically. It
            // starts lineWidth past the text and repeats every 2 * lineWidth. For example, with
            // width 9 and level 5 the bar is 45 pixels tall.
            rightBar.top = centerY - levels.get(i) * lineWidth / 2.0f;
            rightBar.right = centerX + textHalfWidth + 2 * lineWidth + i * 2 * lineWidth;
            rightBar.bottom = centerY + levels.get(i) * lineWidth / 2.0f;

            //左侧
            leftBar.left = centerX - (textHalfWidth + 2 * lineWidth + i * 2 * lineWidth);
            leftBar.top = centerY - levels.get(i) * lineWidth / 2.0f;
            leftBar.right = centerX - (textHalfWidth + lineWidth + i * 2 * lineWidth);
            leftBar.bottom = centerY + levels.get(i) * lineWidth / 2.0f;

            canvas.drawRoundRect(rightBar, 6F, 6F, paint);
            canvas.drawRoundRect(leftBar, 6F, 6F, paint);
        }
    }


    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public synchronized void setText(String text) {
        // Pads the text with a space on each side, matching the default text.
        this.text = String.format(" %s ", text);
        this.postInvalidate();
    }

    public synchronized void pause() {
        paused = true;
    }

    /**
     * Restores the default levels and text, so the meter returns to its starting shape.
     */
    public synchronized void reset() {
        paused = false;
        pendingLevels.clear();
        fillList(levels, defaultLevels);
        text = DEFAULT_TEXT;
        // 重绘
        this.postInvalidate();
    }

    /**
     * 增加一个音量数据
     */
    public synchronized void pushLevel(double factor) {
        int leftSize = levelRange - 2;
        // Maps the factor to a level of baseLevel + round(factor * 5). For example, 0.6 gives 2 +
        // 3 = 5, and factors from 0 to 1 give levels from 2 to 7.
        int levelSize = (int) (baseLevel + Math.round(factor * leftSize));
        levels.add(0, levelSize);
        // Removing the last entry keeps the list at ten entries after each push.
        levels.removeLast();
        this.postInvalidate();
    }


    public LineWaveVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Levels are filled before the first draw, because onDraw reads ten entries.
        fillList(levels, defaultLevels);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LineWaveVoiceView);
        // Styled attributes override the defaults: an orange line colour, width 9, text size 42
        // and grey text.
        lineColor = a.getColor(R.styleable.LineWaveVoiceView_voiceLineColor, Color.parseColor("#ff9c00"));
        lineWidth = a.getDimension(R.styleable.LineWaveVoiceView_voiceLineWidth, defaultLineWidth);
        textSize = a.getDimension(R.styleable.LineWaveVoiceView_voiceTextSize, 42);
        textColor = a.getColor(R.styleable.LineWaveVoiceView_voiceTextColor, Color.parseColor("#666666"));
        a.recycle();
    }
}
