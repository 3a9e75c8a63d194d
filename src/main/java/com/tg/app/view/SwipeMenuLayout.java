/*
 * Shows the menu by scrolling the whole layout sideways rather than moving its children. A
 * positive scrollX reveals content past the right edge and a negative one content past the left.
 * onInterceptTouchEvent takes a gesture from the children once the finger has moved sideways more
 * than the touch slop. onTouchEvent then drags within the menu width and snaps on release.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A row whose last child is a menu (for example a delete button) that a horizontal swipe slides
 * into view: a swipe to the left opens a menu on the right, a swipe to the right one on the left.
 * Each direction, and swiping as a whole, can be switched off.
 */
public class SwipeMenuLayout extends FrameLayout {
    private boolean swipeEnable = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    /**
     * Least distance, in pixels, before a move counts as a swipe rather than a tap.
     */
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Turning swiping off also closes any open menu.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            scrollTo(0, 0);
        }
    }

    public void setLeftSwipeEnabled(boolean leftSwipeEnabled) {
        this.leftSwipeEnabled = leftSwipeEnabled;
    }

    public void setRightSwipeEnabled(boolean rightSwipeEnabled) {
        this.rightSwipeEnabled = rightSwipeEnabled;
    }

    private int menuWidth() {
        // The last child counts as the menu only when there are at least two children; with one
        // child the width is 0 and the row cannot move.
        View menu = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        return menu == null ? 0 : menu.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        // The down event is recorded but not intercepted, so taps still reach the children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        int width = menuWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // A finger moving left makes lastX - x positive and scrolls right. Example: at
                // scrollX 0, a 20-pixel move to the left gives a target of 20.
                int target = getScrollX() + (int) (lastX - ev.getX());
                // A disabled direction pins its bound at 0. Example: a 120-pixel menu with only
                // left swipes allowed gives the range 0 to 120.
                int min = rightSwipeEnabled ? -width : 0;
                int max = leftSwipeEnabled ? width : 0;
                scrollTo(Math.max(min, Math.min(max, target)), 0);
                lastX = ev.getX();
                dragging = true;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Snaps open when dragged past half the menu, else closes.
                int x = getScrollX();
                // Example: with a menu width of 120, half is 60, so scrollX 70 snaps to 120 and
                // scrollX -50 closes to 0.
                if (Math.abs(x) > width / 2) {
                    scrollTo(x > 0 ? width : -width, 0);
                } else {
                    scrollTo(0, 0);
                }
                dragging = false;
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
