/*
 * Drives TimeoutIdleStrategy and CountingIdleStrategy through tick calls and counts the onIdle and
 * onActive calls they make on a registered IdleListener. The timeout runs on the Robolectric main
 * looper clock, which idleFor advances.
 */
package app.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdleStrategyTest {

    private static class Listener implements IdleStrategy.IdleListener {
        int idle;
        int active;

        @Override
        public void onIdle() {
            idle++;
        }

        @Override
        public void onActive() {
            active++;
        }
    }

    @Test
    public void timeoutStrategyGoesIdleOnceTimeoutPasses() {
        TimeoutIdleStrategy strategy = new TimeoutIdleStrategy(20000);
        Listener listener = new Listener();
        strategy.setCallback(listener);

        assertTrue(strategy.tick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19000));
        assertTrue(strategy.tick());
        assertEquals(0, listener.idle);

        // 1000 ms more makes 20000 ms since the first tick, and onIdle fires even though another
        // tick came at 19000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, listener.idle);
        // A tick while idle returns false; over the three ticks onActive has run twice.
        assertFalse(strategy.tick());
        assertEquals(2, listener.active);
    }

    @Test
    public void timeoutStrategyReenabledStillGoesIdle() {
        TimeoutIdleStrategy strategy = new TimeoutIdleStrategy(5000);
        Listener listener = new Listener();
        strategy.setCallback(listener);

        strategy.tick();
        // Turning the strategy off and on again must leave the timeout working: after 5000 ms
        // onIdle still fires once.
        strategy.setEnabled(false);
        strategy.setEnabled(true);
        strategy.tick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertEquals(1, listener.idle);
        assertFalse(strategy.tick());
    }

    @Test
    public void countingStrategyGoesIdleAtMaxCount() {
        CountingIdleStrategy strategy = new CountingIdleStrategy();
        Listener listener = new Listener();
        strategy.setCallback(listener);
        strategy.setMaxCount(3);

        assertTrue(strategy.tick());
        assertTrue(strategy.tick());
        // With maxCount 3 the third tick returns false and fires onIdle.
        assertFalse(strategy.tick());
        assertEquals(1, listener.idle);

        // After reset counting starts again, so the next tick is active; onActive totals three
        // over the four ticks.
        strategy.reset();
        assertTrue(strategy.tick());
        assertEquals(3, listener.active);
    }
}
