/*
 * Keeps SwipeRefreshLayout's pull-to-refresh interception but hands mostly horizontal drags to
 * child views. Once a move goes past the touch slop sideways and is wider than it is tall,
 * isDragging is set. From then on the gesture is not intercepted until UP or CANCEL.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class TGSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Platform distance in pixels that a finger must travel before a move counts as a drag, scaled
     * for the screen.
     */
    private final int touchSlop;
    private float downY;
    private float downX;
    private boolean isDragging;

    public TGSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                // Existing flag initialisation
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // If already dragging, don't intercept
                if (isDragging) {
                    return false;
                }
                float moveY = event.getY();
                float moveX = event.getX();

                float diffX = Math.abs(moveX - downX);
                float diffY = Math.abs(moveY - downY);
                // Example with a slop of 8 px: dx 20 and dy 5 hands the gesture to the child; dx
                // 6, or dx 20 with dy 30, falls through to the refresh layout.
                if (diffX > touchSlop && diffX > diffY) {
                    // Horizontal movement detected, allow the child to scroll freely
                    isDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset the flag on UP or CANCEL
                isDragging = false;
                break;
        }

        // DOWN, UP and CANCEL always reach super as well, so the refresh layout's own gesture
        // tracking stays in step.
        return super.onInterceptTouchEvent(event);
    }
}
