/*
 * A one-shot trigger that runs a callback on the UI thread after a delay, unless the state has
 * left idle in the meantime. scheduleTrigger resets the state to idle. Its delayed task fires only
 * if the state is still idle, then records that it fired. markPending before the delay ends
 * suppresses the callback, and reset re-arms it.
 */
package com.tg.appcommon.android;

import com.brirolin.base.toolkit.ThreadUtils;

/**
 * @description 延迟触发器
 */
public class DelayedTrigger {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_FIRED = 2;

    private int state = STATE_IDLE;

    /**
     * 调度延迟触发
     * @param callback 触发回调
     * @param delayMillis 延迟时间(毫秒)
     */
    public void scheduleTrigger(Callback callback, long delayMillis) {
        reset();
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Earlier scheduled tasks are not cancelled. If scheduleTrigger runs twice, the
                // first task to expire fires and the other finds STATE_FIRED and does nothing.
                if (state == STATE_IDLE) {
                    state = STATE_FIRED;
                    if (callback != null) {
                        callback.onFired();
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * 判断是否已触发
     * @return 是否已触发
     */
    public boolean isFired() {
        return state == STATE_FIRED;
    }

    /**
     * 标记为等待状态
     */
    public void markPending() {
        state = STATE_PENDING;
    }

    /**
     * 重置触发器状态
     */
    public void reset() {
        state = STATE_IDLE;
    }

    public interface Callback {
        void onFired();
    }
}
