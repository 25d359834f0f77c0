/*
 * Builds a tappable list of language labels and applies the one the user picks. The tap handler
 * highlights the chosen row, saves its label under "selectedLang" in the "MANDALA KIT LANG"
 * preferences, and then calls setLanguage. setLanguage reads the label back and maps it to a
 * locale code and an English name. It then moves the push-topic subscription, logs analytics,
 * updates the resource configuration and clears the first-launch flag before leaving the screen.
 * The lifecycle hooks only record screen entry and exit events.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.onboarding.OnBoardingActivity;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Language picker screen. The choice is persisted before it is applied, so setLanguage can work
 * from preferences alone.
 */
public class LanguageSelectionActivity extends BaseActionBarActivity {

    private static final String TAG ="LanguageSelection" ;
    /**
     * Holds one row per language in array order. The click handler reaches row k with
     * getChildAt(k), so nothing else may be added to this container.
     */
    private LinearLayout ll_selectLang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        LayoutInflater inflater = getLayoutInflater();
        // The row container comes from a separately inflated layout. It is attached under
        // layout_languages only after the loop has filled it.
        View rootViewLang = inflater.inflate(R.layout.lang_select, null, false);
        ll_selectLang = (LinearLayout) rootViewLang.findViewById(R.id.ll_select_lang);
        // The size of this copy drives both the loop that builds the rows and the loop that resets
        // their colours on every tap.
        final List<String> langArr = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.lang_arr_new)));
        for (int i = 0; i < langArr.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.text_lang_item_splash, null);
            view.setTag(i);
            final TextView txtLang = (TextView) view.findViewById(R.id.tv_lang);
            // Every row starts in the highlight colour. The first tap turns them all white before
            // it highlights the chosen one.
            txtLang.setTextColor(Color.parseColor("#fbf9a7"));
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_lang);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This walks exactly langArr.size() children. That matches because the build
                    // loop adds exactly one view per array entry to ll_selectLang.
                    for (int k = 0; k < langArr.size(); k++) {
                        View rle = ll_selectLang.getChildAt(k);
                        TextView textViewOtherLangs = (TextView) rle.findViewById(R.id.tv_lang);
                        textViewOtherLangs.setTextColor(Color.WHITE);
                    }
                    // v is the tapped rl_lang layout, so this finds the same TextView that txtLang
                    // captured for this row.
                    TextView tv = (TextView) v.findViewById(R.id.tv_lang);
                    tv.setTextColor(Color.parseColor("#fbf9a7"));
                    // The saved value is the visible label, for example "Español". setLanguage
                    // therefore matches both English and native spellings.
                    String val = txtLang.getText().toString();
                    SharedPreferences prefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("selectedLang", val);
                    // apply() updates the in-memory preferences at once, so the read in
                    // setLanguage sees the new value even though the disk write finishes later.
                    editor.apply();
                    setLanguage();
                }
            });
            txtLang.setText(langArr.get(i));

            ll_selectLang.addView(view);
        }
        LinearLayout layoutLang = (LinearLayout) findViewById(R.id.layout_languages);
        layoutLang.addView(rootViewLang);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_language_selection",this.getClass().getSimpleName());
        logEvent("language_screen_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("language_screen_exit", null);
    }

    /**
     * Turns the saved label into a locale and moves on to the next screen. For example, "Español"
     * gives lang_code "es" and lang "Spanish", and calls updateFCMTopic("Spanish"). It then logs
     * the label and name, sets Locale "es" as the default, and updates the base context resources.
     */
    void setLanguage(){

        SharedPreferences prefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
        // If no language has been saved yet, the label defaults to "English".
        String lang_str = prefs.getString("selectedLang", "English");
        String lang_code="e";
        String lang="English";
        Log.d(TAG, "setLanguage: "+lang_str);
        switch (lang_str){
            case "English":
                lang_code="e";
                lang="English";
                updateFCMTopic("English");
                break;

            case "French":
            case "français":
                lang_code= "fr";
                lang="French";
                updateFCMTopic("French");
                break;

            case "Spanish":
            case "Español":
                lang_code= "es";
                lang="Spanish";
                updateFCMTopic("Spanish");
                break;

            case "Russian":
            case "русский":
                lang_code= "ru";
                lang="Russian";
                updateFCMTopic("Russian");
                break;

            case "Chinese":
            case "中文":
                lang_code= "zh";
                lang="Chinese";
                updateFCMTopic("Chinese");
                break;

            // Any label not listed above falls back to code "e" and the English topic. lang keeps
            // its initial value "English".
            default:
                lang_code="e";
                updateFCMTopic("English");
        }
        // If analytics logging throws, the exception is only printed, and the locale change and
        // navigation still happen.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Selected_language", lang_str);
            logEvent("Android_Selected_language", bundle);
            logAction(1, lang);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Locale locale=new Locale(lang_code);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the new locale. It is applied to the base context's
        // resources, which strings loaded afterwards will use.
        Configuration config=new Configuration();
        config.locale=locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        // The first_launch flag is written to the "MANDALA KIT LANG" file that prefs points to,
        // not to "MANDALA KIT".
        prefs.edit().putBoolean("first_launch",false).apply();
        logEvent("language_screen_language_selection", null);
        // The onboarding pages come once, before the introduction video.
        gotoClass(getSharedPreferences("MANDALA KIT", MODE_PRIVATE).getBoolean(Constants.ON_BOARDING_SHOWN, false)
                ? VideoIntroductionExoActivity.class : OnBoardingActivity.class);
    }

    /**
     * Subscribes the device to one of five language topics and unsubscribes it from the other
     * four. English and any unknown value go to mandala_english. For example, "Russian" keeps only
     * mandala_russian. Native spellings are also accepted, although setLanguage passes only
     * English names. Any exception is printed and swallowed, so language selection continues.
     */
    private void updateFCMTopic(String language) {
        try {
            switch (language) {
                case "Chinese":
                case "中文":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_chinese");
                    break;

                case "Russian":
                case "русский":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "Spanish":
                case "Español":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "French":
                case "français":
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
                case "English":
                default:
                    FirebaseMessaging.getInstance().subscribeToTopic("mandala_english");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
                    break;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
