package com.ralbedor.thedailywheel.activity;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.AssetsReader;

/**
 * Shows the About, Terms & Privacy or copyright text in the selected language.
 */
public class AboutActivity extends BaseActionBarActivity {

    /**
     * Analytics event prefix shared by onCreate and onPause. It is assigned only inside the three
     * type cases, so the "exit" event name that onPause builds depends on which case onCreate
     * took.
     */
    private String firebase_event_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmandala);
        Bundle extra = getIntent().getExtras();
        // Screen selector. Only 2001, 2002 and 2003 are handled; any other value leaves the views
        // as the layout defines them and logs no entry event.
        int type = extra.getInt("Bundle");
        ImageView imglogo = findViewById(R.id.image_logo);
        ImageView back = findViewById(R.id.iv_back);
        TextView textView = findViewById(R.id.txt_content);
        TextView txtBottomContent = findViewById(R.id.txt_bottom_content);
        TextView txtTitle = findViewById(R.id.tv_title);
        back.setOnClickListener(view -> finish());
        back.setOnClickListener(v -> finish());

        try {
            AssetsReader assetsReader = new AssetsReader(this);
            // The language comes from a preferences file separate from the "MANDALA KIT" file used
            // by the password screens. When the key is missing, "English" is used.
            SharedPreferences prefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
            String selectedLang = prefs.getString("selectedLang", "English");
            // Each case first sets the analytics prefix and the title, then switches on the
            // language to pick the asset file for that screen.
            switch (type) {
                case 2001:
                    // Text of About Mandala
                    firebase_event_name = "about_mandala_screen_";
                    logEvent(firebase_event_name + "entry", null);
                    imglogo.setVisibility(View.GONE);
                    txtBottomContent.setVisibility(View.GONE);
                    txtTitle.setText(getResources().getString(R.string.str_about_mandala));
                    // A switch on a String compares with equals, so the match is exact. A stored
                    // value such as "english" or "French" falls to default, which shows the
                    // English file.
                    switch (selectedLang) {
                        case "English":
                            // getTxtFile is called twice, once for the null check and once for the
                            // text. A null result leaves the content TextView with its layout
                            // text.
                            if ((assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt")) != null)
                                textView.setText((assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt")));
                            break;
                        case "français":
                            if ((assetsReader.getTxtFile("txtfiles/frenchAboutMandala.txt")) != null)
                                textView.setText((assetsReader.getTxtFile("txtfiles/frenchAboutMandala.txt")));
                            break;
                        case "Español":
                            if ((assetsReader.getTxtFile("txtfiles/spanishAboutMandala.txt")) != null)
                                textView.setText((assetsReader.getTxtFile("txtfiles/spanishAboutMandala.txt")));
                            break;
                        case "русский":
                            if ((assetsReader.getTxtFile("txtfiles/russianAboutMandala.txt")) != null)
                                textView.setText((assetsReader.getTxtFile("txtfiles/russianAboutMandala.txt")));
                            break;
                        case "中文":
                            if ((assetsReader.getTxtFile("txtfiles/chineseAboutMandala.txt")) != null)
                                textView.setText((assetsReader.getTxtFile("txtfiles/chineseAboutMandala.txt")));
                            break;
                        default:
                            if ((assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt")) != null)
                                textView.setText((assetsReader.getTxtFile("txtfiles/englishAboutmandala.txt")));
                            break;
                    }
                    break;
                case 2002:
                    // Text for Terms & privacy
                    firebase_event_name = "terms_and_policy_screen_";
                    logEvent(firebase_event_name + "entry", null);
                    imglogo.setVisibility(View.GONE);
                    txtBottomContent.setVisibility(View.GONE);
                    // The title comes from Android string resources, so its language follows the
                    // device locale, not selectedLang.
                    txtTitle.setText(getResources().getString(R.string.str_terms_privacy));
                    switch (selectedLang) {
                        case "English":
                            if ((assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt")) != null)
                                textView.setText(assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt"));
                            break;
                        case "français":
                            if ((assetsReader.getTxtFile("txtfiles/frenchTermsAndPrivacyPolicy.txt")) != null)
                                textView.setText(assetsReader.getTxtFile("txtfiles/frenchTermsAndPrivacyPolicy.txt"));
                            break;
                        case "Español":
                            if ((assetsReader.getTxtFile("txtfiles/spanishTermsAndPrivacyPolicy.txt")) != null)
                                textView.setText(assetsReader.getTxtFile("txtfiles/spanishTermsAndPrivacyPolicy.txt"));
                            break;
                        case "русский":
                            if ((assetsReader.getTxtFile("txtfiles/russianTermsAndPrivacyPolicy.txt")) != null)
                                textView.setText(assetsReader.getTxtFile("txtfiles/russianTermsAndPrivacyPolicy.txt"));
                            break;
                        case "中文":
                            if ((assetsReader.getTxtFile("txtfiles/chineseTermsAndPrivacyPolicy.txt")) != null)
                                textView.setText(assetsReader.getTxtFile("txtfiles/chineseTermsAndPrivacyPolicy.txt"));
                            break;
                        default:
                            if ((assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt")) != null)
                                textView.setText(assetsReader.getTxtFile("txtfiles/englishTermsAndPrivacyPolicy.txt"));
                            break;
                    }
                    break;
                case 2003:
                    // Text of Mandala® Registration
                    firebase_event_name = "mandala_copyright_screen_";
                    logEvent(firebase_event_name + "entry", null);
                    txtTitle.setText(getResources().getString(R.string.str_copy_right));
                    switch (selectedLang) {
                        case "English":
                            // The bottom text is set only when the registration file loads. It is
                            // the same string resource in every language branch, resolved by the
                            // device locale.
                            if ((assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt")) != null) {
                                textView.setText(assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt"));
                                txtBottomContent.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;
                        case "français":
                            if ((assetsReader.getTxtFile("txtfiles/frenchMandalaRegistration.txt")) != null) {
                                textView.setText(assetsReader.getTxtFile("txtfiles/frenchMandalaRegistration.txt"));
                                txtBottomContent.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;
                        case "Español":
                            if ((assetsReader.getTxtFile("txtfiles/spanishMandalaRegistration.txt")) != null) {
                                textView.setText(assetsReader.getTxtFile("txtfiles/spanishMandalaRegistration.txt"));
                                txtBottomContent.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;
                        case "русский":
                            if ((assetsReader.getTxtFile("txtfiles/russianMandalaRegistration.txt")) != null) {
                                textView.setText(assetsReader.getTxtFile("txtfiles/russianMandalaRegistration.txt"));
                                txtBottomContent.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;
                        case "中文":
                            if ((assetsReader.getTxtFile("txtfiles/chineseMandalaRegistration.txt")) != null) {
                                textView.setText(assetsReader.getTxtFile("txtfiles/chineseMandalaRegistration.txt"));
                                txtBottomContent.setText(getResources().getString(R.string.str_copy_right_content));
                            }
                            break;
                        default:
                            if ((assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt")) != null) {
                                textView.setText(assetsReader.getTxtFile("txtfiles/englishMandalaRegistration.txt"));
                                txtBottomContent.setText(getResources().getString(R.string.str_copy_right_content));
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
        recordScreenView("android_about", getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the prefix that onCreate stored, giving names such as
        // "terms_and_policy_screen_exit".
        logEvent(firebase_event_name + "exit", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
