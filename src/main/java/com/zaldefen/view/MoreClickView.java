/*
 * Counts down taps and reports each one to an OnMoreClickListener, flagging the tap that takes the
 * count from 5 to 0. Every press cancels the pending reset and schedules a new one a second later,
 * so each press must come within a second of the previous one to keep counting.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TgLogger;

public class MoreClickView extends View {
    /**
     * Remaining taps; starts at MAX_CLICK_COUNT, drops by one on each release, and goes below zero
     * if taps continue without a one-second pause.
     */
    private int clickCount = MAX_CLICK_COUNT;
    private static final int MAX_CLICK_COUNT = 5;
    private OnMoreClickListener moreClickListener;

    /**
     * 重置剩余点击次数
     */
    @SuppressLint("HandlerLeak")
    private final Handler resetHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Built without a Looper argument, the Handler uses the constructing thread's looper,
            // so this reset runs on that thread's message queue.
            clickCount = MAX_CLICK_COUNT;
        }
    };

    public MoreClickView(Context context) {
        super(context);
    }

    public MoreClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Removing the pending message first restarts the one-second window on every press
            // instead of letting an earlier reset fire mid-sequence.
            resetHandler.removeMessages(0);
            resetHandler.sendEmptyMessageDelayed(0, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: five taps each pressed within a second of the last give counts 4, 3, 2, 1,
            // 0, and only the fifth has clickValid true; a sixth gives -1 and false. A one-second
            // gap resets to 5.
            clickCount--;
            TgLogger.debugLegacy("onTouchEvent " + clickCount);
            if (moreClickListener != null) {
                moreClickListener.onMoreClick(clickCount, clickCount == 0);
            }
        }
        // Consuming every event, the down included, is what lets this view receive the matching
        // up.
        return true;
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public interface OnMoreClickListener {
        /**
         * 多次点击监听
         *
         * @param count      剩余点击次数
         * @param clickValid 是否有效点击
         */
        void onMoreClick(int count, boolean clickValid);
    }
}
