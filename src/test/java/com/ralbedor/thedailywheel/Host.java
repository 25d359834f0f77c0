package com.ralbedor.thedailywheel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the device does between the user's steps: the main looper runs what the app posted, while
 * the app's background work (HTTP to the backend replacement, downloads) goes on in real time.
 */
public final class Host {
    private Host() {
    }

    /** Runs the main looper until it has had nothing to do for a while (at most ten seconds). */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            boolean busy = !looper.isIdle();
            looper.idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
