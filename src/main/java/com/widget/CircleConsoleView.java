package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round pan/tilt pad. Each redraw reads the finger position from its HandleReaction and
 * reports which quarter of the circle it is in: 1 left, 2 right, 3 top, 4 bottom. With no finger
 * down nothing is reported: the host has reset itself on release, and a report then would start
 * the move again.
 */
public class CircleConsoleView extends View {

    public interface HandleReaction {
        /**
         * The finger position in this view's coordinates, or null when no finger is down.
         */
        float[] getTouchPosition();

        void onHandleDirection(int quadrant);
    }

    private HandleReaction handleReaction;
    private int lastQuadrant = 0;

    public CircleConsoleView(Context context) {
        super(context);
    }

    public CircleConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHandleReaction(HandleReaction handleReaction) {
        this.handleReaction = handleReaction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (handleReaction == null) {
            return;
        }
        float[] position = handleReaction.getTouchPosition();
        if (position != null) {
            float dx = position[0] - getWidth() / 2f;
            float dy = position[1] - getHeight() / 2f;
            if (Math.abs(dx) >= Math.abs(dy)) {
                lastQuadrant = dx < 0 ? 1 : 2;
            } else {
                lastQuadrant = dy < 0 ? 3 : 4;
            }
            handleReaction.onHandleDirection(lastQuadrant);
        }
    }
}
