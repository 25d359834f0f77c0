package com.ralbedor.thedailywheel.activity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.AssetsReader;

public class AboutActivity extends BaseActionBarActivity {

    /**
     * Prefix shared between the entry event in onCreate and the exit event in onPause, for example
     * "about_mandala_screen_".
     */
    private String firebase_event_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmandala);
        Bundle extras_receive_data = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, and 0 matches no case below, so the
        // views keep whatever the layout defines.
        int event = extras_receive_data.getInt("Bundle");

        ImageView image_logo=findViewById(R.id.image_logo);
        ImageView iv_back_btn=findViewById(R.id.iv_back);
        TextView txt_content=findViewById(R.id.txt_content);
        TextView txt_bottom_content=findViewById(R.id.txt_bottom_content);
        TextView tv_title=findViewById(R.id.tv_title);

        // Both the back icon and the system back button simply close this screen without starting
        // another activity.
        iv_back_btn.setOnClickListener(v->finish());
        iv_back_btn.setOnClickListener(v->finish());

        //----Read text file from asset---------
        try {
            // All text comes from plain files under the assets folder "txtfiles/", one file per
            // screen and language.
            AssetsReader assetsReader = new AssetsReader(this);
            SharedPreferences sharedPreferences = getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE);
            // Defaults to "English" when no language has been saved yet, which selects the English
            // files.
            String selected_lang = sharedPreferences.getString("selectedLang", "English");
            // The extra picks the screen; each case sets the title, logs "<prefix>entry" and
            // chooses which family of asset files to load.
            switch (event){
                case 2001:
                    firebase_event_name="about_mandala_screen_";
                    logEvent(firebase_event_name+"entry", null);
                    image_logo.setVisibility(View.GONE);
                    txt_bottom_content.setVisibility(View.GONE);
                    tv_title.setText(getResources().getString(R.string.str_about_mandala));

                    // Matching is exact and case-sensitive on the stored name, so for example
                    // "Français" with a capital F would not match "français" and would fall
                    // through to the English default.
                    switch (selected_lang) {
                        case "English":
                            // The text is set only when the reader returns a non-null result, so
                            // on a missing or unreadable file the view keeps its layout text
                            // instead of being cleared.
                            if (assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt"));
                            }
                            break;
                        case "français":
                            if (assetsReader.getTxtFile("txtfiles/frenchAboutMandala.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/frenchAboutMandala.txt"));
                            }
                            break;
                        case "Español":
                            if (assetsReader.getTxtFile("txtfiles/spanishAboutMandala.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/spanishAboutMandala.txt"));
                            }
                            break;
                        case "русский":
                            if (assetsReader.getTxtFile("txtfiles/russianAboutMandala.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/russianAboutMandala.txt"));
                            }
                            break;
                        case "中文":
                            if (assetsReader.getTxtFile("txtfiles/chineseAboutMandala.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/chineseAboutMandala.txt"));
                            }
                            break;
                        // Any language name not listed above gets the English about text.
                        default:
                            if (assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt"));
                            }
                            break;

                    }
                    break;
                case 2002:
                    firebase_event_name="terms_and_policy_screen_";
                    logEvent(firebase_event_name+"entry", null);
                    image_logo.setVisibility(View.GONE);
                    txt_bottom_content.setVisibility(View.GONE);
                    tv_title.setText(getResources().getString(R.string.str_terms_privacy));
                    // Same language dispatch as the about screen, but over the
                    // TermsAndPrivacyPolicy files.
                    switch (selected_lang) {
                        case "English":
                            if (assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt"));
                            }
                            break;

                        case "français":
                            if (assetsReader.getTxtFile("txtfiles/frenchTermsAndPrivacyPolicy.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/frenchTermsAndPrivacyPolicy.txt"));
                            }
                            break;

                        case "Español":
                            if (assetsReader.getTxtFile("txtfiles/spanishTermsAndPrivacyPolicy.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/spanishTermsAndPrivacyPolicy.txt"));
                            }
                            break;

                        case "русский":
                            if (assetsReader.getTxtFile("txtfiles/russianTermsAndPrivacyPolicy.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/russianTermsAndPrivacyPolicy.txt"));
                            }
                            break;

                        case "中文":
                            if (assetsReader.getTxtFile("txtfiles/chineseTermsAndPrivacyPolicy.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/chineseTermsAndPrivacyPolicy.txt"));
                            }
                            break;
                        // Unlisted languages fall back to the English terms file.
                        default:
                            if (assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt"));
                            }
                            break;
                    }
                    break;
                case 2003:
                    firebase_event_name="mandala_copyright_screen_";
                    logEvent(firebase_event_name+"entry", null);
                    tv_title.setText(getResources().getString(R.string.str_copy_right));
                    // The language dispatch here uses the MandalaRegistration files for the main
                    // text.
                    switch (selected_lang) {
                        case "English":
                            if (assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt"));
                                // The bottom text comes from a string resource, so Android picks
                                // its language from the device locale, not from the saved language
                                // preference. It is set only when the asset loaded.
                                txt_bottom_content.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;

                        case "français":
                            if (assetsReader.getTxtFile("txtfiles/frenchMandalaRegistration.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/frenchMandalaRegistration.txt"));
                                txt_bottom_content.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;

                        case "Español":
                            if (assetsReader.getTxtFile("txtfiles/spanishMandalaRegistration.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/spanishMandalaRegistration.txt"));
                                txt_bottom_content.setText(getResources().getString(R.string.str_copy_right_content));

                            }
                            break;

                        case "русский":
                            if (assetsReader.getTxtFile("txtfiles/russianMandalaRegistration.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/russianMandalaRegistration.txt"));
                                txt_bottom_content.setText(getResources().getString(R.string.str_copy_right_content));

                            }
                            break;

                        case "中文":
                            if (assetsReader.getTxtFile("txtfiles/chineseMandalaRegistration.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/chineseMandalaRegistration.txt"));
                                txt_bottom_content.setText(getResources().getString(R.string.str_copy_right_content));

                            }
                            break;
                        // Unlisted languages fall back to the English registration file.
                        default:

                            if (assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt") != null) {
                                txt_content.setText(assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt"));
                                txt_bottom_content.setText(getResources().getString(R.string.str_copy_right_content));

                            }
                            break;

                    }
                    break;
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every mode reports the same screen name, "android_about". The modes are told apart only
        // by the entry and exit events.
        recordScreenView("android_about",getClass().getSimpleName());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Builds the exit event from the prefix chosen in onCreate, for example
        // "terms_and_policy_screen_exit" when the extra was 2002.
        logEvent(firebase_event_name+"exit", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
