/*
 * Linear RecyclerView layout manager that adds a switch for vertical scrolling, a layout pass that
 * logs and drops index-out-of-range errors, and a smooth scroll to an adapter position with a
 * caller-chosen snap edge and an extra pixel offset. smoothScrollWithSnap is the zero-offset form
 * of startSmoothScrollTo, which builds a one-off LinearSmoothScroller and passes it to
 * startSmoothScroll.
 */
package com.tg.app.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.appcommon.android.TgLogger;

public class ACLinearLayoutManager extends LinearLayoutManager{

    private static final String TAG = "ACLinearLayoutManager";

    private final float verticalOffset = 0.15f;
    private final float smoothScrollFactor = 0.9f;
    private boolean verticalScrollEnabled = true;

    public ACLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the base layout pass is logged and not rethrown, so
        // the pass ends quietly instead of propagating it.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            TgLogger.error(TAG, "meet a IOOBE in RecyclerView");
        }
    }

    /**
     * Negative positions are ignored; any other position is found through this manager's own
     * scroll vector and then settled against the snap edge.
     */
    public void startSmoothScrollTo(RecyclerView recyclerView, final int position, final int snap, final int offset) {
        if (position < 0) return;

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ACLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // The base value is how far the target view must move to meet the snap edge, and
                // offset shifts where it stops. Example: SNAP_TO_START, view top 300 px below the
                // start edge, offset 20 gives -300 + 20 = -280, so the view ends 20 px below that
                // edge.
                return super.calculateDyToMakeVisible(view, snapPreference) + offset;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is about 0.052 ms, so a 1000 px run
                // takes about 52 ms.
                return 25f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return snap;
            }
        };
        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);
    }

    public ACLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ACLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // 根据 verticalScrollEnabled 控制垂直方向的滑动
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    /**
     * 平滑滚动到指定位置，并设置滚动锚点
     * @param recyclerView RecyclerView实例
     * @param position 目标位置
     * @param snapPreference 滚动锚点，通常是 SNAP_TO_START 或 SNAP_TO_END
     */
    public void smoothScrollWithSnap(RecyclerView recyclerView, int position, int snapPreference) {
        startSmoothScrollTo(recyclerView, position, snapPreference, 0);
    }
    /**
     * Read on every canScrollVertically call; false makes that method report no vertical scrolling
     * whatever the orientation.
     */
    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

}
