/*
 * Advances the main looper in 100 ms steps, checking a condition after each step and sleeping 20
 * ms of real time so background threads can post their results.
 */
package com.lz.localgamefylxl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper in steps of 100 ms of clock time while real threads (the network) work. */
public final class Idle {
    private Idle() {
    }

    public static boolean until(BooleanSupplier condition, long clockMillis) throws InterruptedException {
        // The loop includes clockMillis itself, so until(c, 300) runs up to four steps, 400 ms of
        // clock.
        for (long t = 0; t <= clockMillis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    public static void run(long clockMillis) throws InterruptedException {
        // A condition that is never true turns this into a plain timed run.
        until(() -> false, clockMillis);
    }
}
