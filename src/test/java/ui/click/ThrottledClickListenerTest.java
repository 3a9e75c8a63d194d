/*
 * A throttled listener lets the first click through and drops another click made inside its
 * interval.
 */
package ui.click;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThrottledClickListenerTest {

    @Test
    public void secondClickWithinIntervalIsDropped() {
        int[] clicks = new int[1];
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new ThrottledClickListener(60_000) {
            @Override
            public void onThrottledClick(View v) {
                clicks[0]++;
            }
        });
        // Both clicks run back to back, far inside the 60_000 interval, so the count stays at one.
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
    }
}
