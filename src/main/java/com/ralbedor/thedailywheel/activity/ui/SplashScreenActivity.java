/*
 * Shows the splash layout, waits two seconds, then picks the next screen from stored preferences:
 * language selection on first launch, Home once the introduction has been dismissed for good, and
 * the introduction video otherwise. The static getReplyMessage reads reply text typed into a
 * notification out of an intent.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.RemoteInput;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

public class SplashScreenActivity extends BaseActionBarActivity implements AsyncCallBackInterface {

    private static final String TAG = "SplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setUpFCM();
        // The no-argument Handler binds to the main thread's looper here, so checkPrefs runs on
        // the UI thread after the 2000 ms delay.
        new Handler().postDelayed(() -> checkPrefs(), 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void checkPrefs() {
        SharedPreferences pref = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        String show_introduction = pref.getString("dontShowIntro", "notClicked");
        SharedPreferences prefs = getSharedPreferences("MANDALA KIT LANG",MODE_PRIVATE);
        boolean first_launch = prefs.getBoolean("first_launch", true);
        // first_launch defaults to true when the key is absent, so a fresh install always goes to
        // language selection, whatever the intro flag holds.
        if(first_launch){
            gotoClass(LanguageSelectionActivity.class);
        }
        else {
            // Only the exact value "clicked" skips the intro. The default "notClicked", or any
            // other value, leads to the video.
            if (show_introduction.equals("clicked")) {
                gotoClass(Home.class);
            } else {
                gotoClass(VideoIntroductionExoActivity.class);
            }
        }

    }

    /**
     * Returns null when the intent carries no remote-input results.
     */
    public static CharSequence getReplyMessage(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("mandala_chat_reply");
        }
        return null;
    }
}
