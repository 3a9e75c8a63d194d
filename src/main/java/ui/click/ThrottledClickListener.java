/*
 * Passes a click on to onThrottledClick only when more than the interval has passed since the last
 * click it passed on, and drops all others.
 */
package ui.click;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private int intervalMillis;
    private long lastClickTime;

    public ThrottledClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        lastClickTime = 0;
    }

    public ThrottledClickListener() {
        this.intervalMillis = 1000;
        lastClickTime = 0;
    }

    @Override
    public void onClick(View v) {
        long timeNow = System.currentTimeMillis();
        // The comparison is strict. With 1000 ms, a click passed at T blocks clicks through T+1000
        // and the next passes at T+1001. Dropped clicks don't restart the window.
        if (timeNow - lastClickTime > intervalMillis) {
            lastClickTime = timeNow;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
