/*
 * Tests of the launch sequence, starting from the splash screen each time. launch() opens
 * SplashScreenActivity, advances the main looper two seconds so the splash delay runs out, and
 * returns the activity the splash started. A first run goes from language selection to onboarding,
 * then the video intro, then Home; the flags stored along the way decide where a later launch()
 * lands. Tests read each next screen with Host.next from the screen before it.
 */
package com.ralbedor.thedailywheel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.LanguageSelectionActivity;
import com.ralbedor.thedailywheel.activity.ui.SplashScreenActivity;
import com.ralbedor.thedailywheel.activity.ui.VideoIntroductionExoActivity;
import com.ralbedor.thedailywheel.onboarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Activity launch() {
        Activity splash = Host.open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        // Two seconds of virtual time is long enough for the splash to start the next screen;
        // without it Host.next would find nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Host.next(splash);
    }

    @Test
    public void firstLaunchChoosesALanguageShowsOnboardingAndTheIntroThenHome() {
        LanguageSelectionActivity languages = (LanguageSelectionActivity) launch();
        languages.findViewById(R.id.layout_languages).findViewWithTag(1).findViewById(R.id.rl_lang).performClick();
        // The row tagged 1 is picked, and its language name is stored under "selectedLang" in the
        // language preferences.
        assertEquals("français", languages.getSharedPreferences("MANDALA KIT LANG", 0).getString("selectedLang", null));

        OnBoardingActivity onboarding = Host.next(languages);
        onboarding.findViewById(R.id.text_skip).performClick();
        VideoIntroductionExoActivity intro = Host.next(onboarding);
        assertEquals("Bienvenue - Les hôtes", ((TextView) intro.findViewById(R.id.customTextView)).getText().toString());
        // The intro's French title and its configuration locale show that the choice reached the
        // app's resources.
        assertEquals("fr", intro.getResources().getConfiguration().locale.getLanguage());
        // "Don't show again" is remembered, so the launch at the end of this test skips the intro
        // and goes straight to Home.
        intro.findViewById(R.id.text_dont_show_again).performClick();
        assertTrue(Host.next(intro) instanceof Home);

        // The next launch goes straight to Home.
        assertTrue(launch() instanceof Home);
    }

    @Test
    public void skipOpensHomeAndTheIntroComesAgainNextTime() {
        // Marking first_launch as false skips language selection and onboarding, so this launch
        // lands on the intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("MANDALA KIT LANG", 0).edit().putBoolean("first_launch", false).apply();
        VideoIntroductionExoActivity intro = (VideoIntroductionExoActivity) launch();
        // Back asks before leaving the app.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(intro.getString(R.string.INFO_EXIT_APP), Host.dialogMessage());
        // The exit question is shown and the activity is not finishing; the negative button keeps
        // the user in the app.
        assertFalse(intro.isFinishing());
        Host.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        intro.findViewById(R.id.text_skip).performClick();
        assertTrue(Host.next(intro) instanceof Home);
        // Skip, unlike "don't show again", stores nothing, so the next launch shows the intro
        // again.
        assertTrue(launch() instanceof VideoIntroductionExoActivity);
    }
}
