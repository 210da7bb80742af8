/*
 * Checks PausableCountDownTimer on the Robolectric main looper through a subclass that records
 * each onTick value and counts onFinish calls. The cases cover a run to the end, a cancel partway
 * through and a zero length.
 */
package com.elrivio.anekdot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PausableCountDownTimerTest {

    private static class Recorder extends PausableCountDownTimer {
        final List<Long> ticks = new ArrayList<Long>();
        int finishes;

        Recorder(long millisInFuture) {
            // The interval is fixed at 1000 ms, so each tick reports a second less than the one
            // before.
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticks.add(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    }

    @Test
    public void ticksEachSecondThenFinishesOnce() {
        Recorder timer = new Recorder(2500);
        timer.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        // From 2500 ms, ticks come at 2500 and 1500 remaining; the last 500 ms is less than an
        // interval, so no tick comes and onFinish runs once.
        assertEquals(List.of(2500L, 1500L), timer.ticks);
        assertEquals(1, timer.finishes);
    }

    @Test
    public void cancelStopsTicksAndFinish() {
        Recorder timer = new Recorder(5000);
        timer.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.cancel();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        // In 1500 ms the ticks at 5000 and 4000 remaining have come; after cancel none follow and
        // onFinish never runs.
        assertEquals(2, timer.ticks.size());
        assertEquals(0, timer.finishes);
    }

    @Test
    public void zeroDurationFinishesInsideStart() {
        Recorder timer = new Recorder(0);
        timer.start();

        // With nothing left, start() calls onFinish at once, before the looper runs, and makes no
        // tick.
        assertEquals(0, timer.ticks.size());
        assertEquals(1, timer.finishes);
    }
}
