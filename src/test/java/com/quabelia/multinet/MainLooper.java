package com.quabelia.multinet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper's tasks, to which the server and the SDK's threads post. */
public final class MainLooper {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, checked after each idle.
        long end = System.currentTimeMillis() + 10000;
        // Each check is preceded by an idle, so tasks posted by other threads run. The sleep gives
        // those threads time.
        for (idle(); !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
