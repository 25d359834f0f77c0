/*
 * Shows the app's languages as tappable rows. Tapping one stores its label, switches the app
 * locale, moves the push-notification topic subscription to that language and opens the
 * introduction video screen. onCreate builds one row per entry of the lang_arr_new string array.
 * Each row's click handler writes the label to the "MANDALA KIT LANG" preferences and calls
 * setLanguage. setLanguage reads the label back, maps it to a locale code and an analytics name,
 * calls updateFCMTopic and then navigates on. The login screen reads the same preference key as
 * the UI language it sends to the server.
 */
package com.ralbedor.thedailywheel.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.VideoIntroductionExoActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageSelectionActivity extends BaseActionBarActivity {
    private static final String TAG = "LanguageSelection";
    /**
     * Holds one inflated row per language. The click handlers reach rows by child position, so it
     * must hold only those rows, in list order.
     */
    private LinearLayout llSelectLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        // The row container is inflated with no parent. It is attached to the screen's
        // layout_languages only at the end of onCreate, after all rows have been added.
        View dialogView = getLayoutInflater().inflate(R.layout.lang_select, null, false);
        llSelectLang = dialogView.findViewById(R.id.ll_select_lang);
        final List<String> langArr;
        // Captured by every row's click handler, where its size bounds the recolouring loop.
        langArr = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.lang_arr_new)));
        for (int index = 0; index < langArr.size(); index++) {
            View view = getLayoutInflater().inflate(R.layout.text_lang_item_splash, null);
            view.setTag(index);
            final TextView txtLang = view.findViewById(R.id.tv_lang);
            // Every row starts in the highlight colour. The first tap turns all rows white and
            // highlights only the tapped one.
            txtLang.setTextColor(Color.parseColor("#fbf9a7"));
            final RelativeLayout layoutLang = view.findViewById(R.id.rl_lang);
            layoutLang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets every row to white by position. Because llSelectLang holds one child
                    // per entry, i runs from 0 to size-1 over exactly those rows.
                    for (int i = 0; i < langArr.size(); i++) {
                        View rldia = llSelectLang.getChildAt(i);
                        TextView tvlang = rldia.findViewById(R.id.tv_lang);
                        tvlang.setTextColor(Color.WHITE);
                    }
                    // The listener's view is the tapped rl_lang layout, so tv_lang is looked up
                    // beneath it to highlight that row.
                    TextView tvlang = view.findViewById(R.id.tv_lang);
                    tvlang.setTextColor(Color.parseColor("#fbf9a7"));
                    // The displayed label from lang_arr_new is what gets stored and later matched
                    // in setLanguage. An entry that matches none of the switch cases there is
                    // treated as English.
                    String selectlang = txtLang.getText().toString();
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so the getString in setLanguage right after already
                    // sees the new value.
                    SharedPreferences.Editor editorSignIn = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE).edit();
                    editorSignIn.putString("selectedLang", selectlang);
                    editorSignIn.apply();
                    setLanguage();
                }
            });
            txtLang.setText(langArr.get(index));
            llSelectLang.addView(view);
        }

        LinearLayout parentLayout = findViewById(R.id.layout_languages);
        parentLayout.addView(dialogView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entry and exit events bracket each visible period of the screen, giving one pair per
        // visit.
        recordScreenView("android_language_selection", getClass().getSimpleName());
        logEvent("language_screen_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("language_screen_exit", null);
    }

    /**
     * Reads the stored label, or "English" when none is saved, and maps it to a locale code and an
     * English analytics name. It then updates the topic subscription, logs the choice, applies the
     * locale and opens the introduction video screen. Example: a stored "Spanish" yields code
     * "es", analytics value "Spanish" and updateFCMTopic("Spanish").
     */
    void setLanguage() {
        SharedPreferences mPrefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
        String defaultlang = "en";
        String selectlang = mPrefs.getString("selectedLang", "English");
        Log.d(TAG, "setLanguage: " + selectlang);
        String actionAnalyticValue = "";
        // Each language is matched by its English name or by a second, escaped spelling. Any other
        // label, including "English" itself, lands in the default branch.
        switch (selectlang) {
            case "fran\u00e7ais":
            case "French":
                defaultlang = "fr";
                actionAnalyticValue = "French";
                updateFCMTopic("French");
                break;
            case "Chinese":
            case "\u4e2d\u6587":
                defaultlang = "zh";
                actionAnalyticValue = "Chinese";
                updateFCMTopic("Chinese");
                break;
            case "Spanish":
            case "Espa\u00f1ol":
                defaultlang = "es";
                actionAnalyticValue = "Spanish";
                updateFCMTopic("Spanish");
                break;
            case "Russian":
            case "\u0440\u0443\u0441\u0441\u043a\u0438\u0439":
                defaultlang = "ru";
                actionAnalyticValue = "Russian";
                updateFCMTopic("Russian");
                break;
            default:
                actionAnalyticValue = "English";
                defaultlang = "e";
                updateFCMTopic("English");
        }

        // Analytics errors are caught and printed, so they cannot stop the locale switch and
        // navigation below.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Selected_language", selectlang);
            logEvent("Android_Selected_language", bundle);
            logAction(1, actionAnalyticValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locale.setDefault changes the process-wide default locale. Only the locale field of the
        // fresh Configuration is set before it is applied.
        Locale locale = new Locale(defaultlang);
        Locale.setDefault(locale);
        Configuration config2 = new Configuration();
        config2.locale = locale;

        // The locale is applied to the base context's resources before the next screen opens.
        // After that, first_launch is stored as false in the same language preference file.
        getBaseContext().getResources().updateConfiguration(config2, getBaseContext().getResources().getDisplayMetrics());

        // Update shared preferences
        mPrefs.edit().putBoolean("first_launch", false).apply();
        logEvent("language_screen_language_selection", null);
        gotoClass(VideoIntroductionExoActivity.class);
    }

    /**
     * Requests a single language topic: each branch subscribes to its own mandala_ topic and
     * unsubscribes from the other four, and an unknown name gets the English set. Example:
     * "Russian" subscribes to mandala_russian and drops english, french, spanish and chinese. The
     * calls only start asynchronous tasks; exceptions thrown while starting them are caught and
     * printed.
     */
    private void updateFCMTopic(String selectlang) {
        try {
            switch (selectlang) {
                case "English":
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "French":
                case "fran\u00e7ais":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "Spanish":
                case "Espa\u00f1ol":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "Russian":
                case "\u0440\u0443\u0441\u0441\u043a\u0438\u0439":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "Chinese":
                case "\u4e2d\u6587":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_chinese");
                    break;
                default:
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
