/*
 * Drives the bead-counting screen with synthetic swipes for a signed-in user. A swipe adds one
 * bead and, while vibration is on, buzzes for 150 ms; the extra option button turns vibration off
 * in preferences. Leaving the screen posts the count and clears chant_count. A chant_count left in
 * preferences is posted when the screen next opens and added to the today and lifetime totals;
 * offline, a swipe adds to it instead.
 */
package com.ralbedor.thedailywheel.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeditationTest {

    /** A quick upward swipe across the screen. */
    private static void swipe(MeditationActivity beads) {
        long down = SystemClock.uptimeMillis();
        // Down at y 900, a move to 600 and up at 300 within 20 ms: a 600 px upward stroke fed
        // straight to onTouchEvent.
        beads.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 900, 0));
        beads.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 300, 600, 0));
        beads.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 300, 300, 0));
    }

    private static String text(MeditationActivity beads, int id) {
        return ((TextView) beads.findViewById(id)).getText().toString();
    }

    private static MeditationActivity open() {
        return (MeditationActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), MeditationActivity.class).putExtra("Ideas", 4));
    }

    @Test
    public void swipesCountBeadsWithVibrationAndTheCountIsSavedOnLeaving() {
        Host.signIn("pia@example.org", "Pia Lund", "secret8");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MANDALA KIT", 0);
        MeditationActivity beads = open();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.skip)).setChecked(true);
        Host.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("checked", prefs.getString("skipMessage", null));

        Vibrator vibrator = (Vibrator) beads.getSystemService(Context.VIBRATOR_SERVICE);
        swipe(beads);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        // Advancing the main looper 200 ms, past the 150 ms buzz, lets the vibration end, so the
        // later not-vibrating check reflects the switched-off setting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        beads.findViewById(R.id.iv_extra_option).performClick();
        // The default is true, so reading false means the toggle wrote it.
        assertFalse(prefs.getBoolean("vibration_enabled", true));
        swipe(beads);
        swipe(beads);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Three swipes in all, one with vibration and two without, give 3 for the session and for
        // today.
        assertEquals("3", text(beads, R.id.tv_counter));
        assertEquals("Today: 3", text(beads, R.id.tv_dailycount));

        beads.onBackPressed();
        Host.settle();
        assertEquals(beads.getString(R.string.str_count_saved), ShadowToast.getTextOfLatestToast());
        // No chant_count left means the count was posted, not kept for later.
        assertNull(prefs.getString("chant_count", null));

        // A session that ended without its post leaves its count, which the next visit sends first.
        prefs.edit().putString("chant_count", "2").apply();
        MeditationActivity again = open();
        // Today and lifetime are both 5: the 3 posted on leaving plus the 2 left over, while the
        // session counter starts again at 0.
        assertEquals("Today: 5", text(again, R.id.tv_dailycount));
        assertEquals("Lifetime: 5", text(again, R.id.tv_lifetimecount));
        assertNull(prefs.getString("chant_count", null));
        assertEquals("0", text(again, R.id.tv_counter));

        // Offline, a swipe adds to the count left unsent.
        prefs.edit().putString("chant_count", "2").apply();
        ConnectivityManager connectivity = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        swipe(open());
        assertEquals("3", prefs.getString("chant_count", null));
    }
}
