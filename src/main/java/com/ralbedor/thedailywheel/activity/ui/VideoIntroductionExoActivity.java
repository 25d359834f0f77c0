/*
 * Plays the introduction video. It turns the stored language name into a one-letter code, requests
 * the video's details from the introduction endpoint, and when a 200 reply parses, it shows the
 * title and author and loads a VideoFragment with the video and thumbnail URLs. The request is
 * sent from onCreate and again from every onResume, so the first start sends two requests, and
 * each successful reply replaces the fragment. Skip and "don't show again" both go to Home, and
 * the latter also stores the flag that SplashScreenActivity checks. Back asks for confirmation
 * before sending the user to the device home screen.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.videoplayer.VideoFragment;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.IntroVideoVo;

import java.lang.reflect.Type;
import java.util.Locale;

public class VideoIntroductionExoActivity extends BaseActionBarActivity implements AsyncCallBackInterface {
    private static final String TAG = "VideoIntroductionExoAct";
    TextView mTextSkip, mTextDontShowAgain,customTextView;
    boolean isPaused = false;
    IntroVideoVo introVideoVo;
    String mStringAudioUrl,mThumbnailImageurl;

    SharedPreferences prefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_introduction);
        SharedPreferences prefs1 = getSharedPreferences("MANDALA KIT LANG",MODE_PRIVATE);
        String lang = prefs1.getString("selectedLang","English");
        SharedPreferences pref = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        // Clears the stored playback position so each entry starts at zero. Both buttons clear it
        // again before leaving.
        pref.edit().putLong("videoPosition",0).apply();

        // Sets the default locale and resource configuration from the stored "selectedLang" value,
        // which defaults to "English", by the language code getLocale gives for it.
        Locale myLocale = getLocale();
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

        // Same "MANDALA KIT" file as the local pref above; the don't-show-again listener writes
        // its flag through this field.
        prefs = getSharedPreferences("MANDALA KIT",MODE_PRIVATE);
        // onResume calls this again right after onCreate, so a fresh start issues two requests.
        sendApiRequest();

        mTextSkip = (TextView) findViewById(R.id.text_skip);
        mTextDontShowAgain = (TextView) findViewById(R.id.text_dont_show_again);
        customTextView = findViewById(R.id.customTextView);
        mTextSkip.setOnClickListener((View v)->{
            pref.edit().putLong("videoPosition",0).apply();
            logEvent("introduction_skip_button_click",null);

            gotoClass(Home.class);
        });
        mTextDontShowAgain.setOnClickListener((View v) -> {
            pref.edit().putLong("videoPosition",0).apply();
            SharedPreferences.Editor editor = prefs.edit();
            // "clicked" is the exact value SplashScreenActivity compares against to route straight
            // to Home on later launches.
            editor.putString("dontShowIntro", "clicked");
            editor.apply();
            logEvent("introduction_do_not_show_button_click",null);
            gotoClass(Home.class);
        });


    }

    /**
     * Maps the stored language name, accepted in English or in its own script, to a one-letter
     * path segment. Any name not listed, including the default "English", keeps "e". Example:
     * "Español" gives INTRODUCTION_VIDEO_URL + "/s". "Tibetian" matches only in that one spelling.
     */
    void sendApiRequest(){
            SharedPreferences prefs1 = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
            String lang = prefs1.getString("selectedLang", "English");
        Log.d(TAG, "sendApiRequest: " + lang);
        String lang_code = "e";
        switch (lang) {
            case "français":
            case "French":
                lang_code = "f";
                break;
            case "Español":
            case "Spanish":
                lang_code = "s";
                break;
            case "Tibetian":
                lang_code = "b";
                break;
            case "中文":
            case "Chinese":
                lang_code = "c";
                break;
            case "русский":
            case "Russian":
                lang_code = "r";
                break;
        }
        // This activity is passed as the callback, so the reply comes back through
        // asyncCallBackFunction along with this request URL.
        new MandalaApiAsyncTasks(EndPoint.INTRODUCTION_VIDEO_URL +"/"+lang_code, this).execute();
    }



    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        // Every resume logs a screen view and an entry event and fetches the video details again.
        recordScreenView("android_intro_video", getClass().getSimpleName());
        logEvent("introduction_entry",null);
        sendApiRequest();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logEvent("introduction_exit",null);
    }

    /**
     * Back is consumed by returning true, so the default handling never finishes the activity.
     * Only OK leaves, by launching the launcher's home intent and finishing this activity; Cancel
     * just dismisses. All other keys fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final AlertDialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.create();
            dialog.setMessage(this.getResources().getString(R.string.INFO_EXIT_APP));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.str_ok), (DialogInterface.OnClickListener) (dialog1, which) -> {
                dialog.dismiss();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VideoIntroductionExoActivity.this.startActivity(startMain);
                VideoIntroductionExoActivity.this.finish();
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) (dialog12, which) -> {
                dialog.dismiss();

            });
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Packs the two URLs plus a fixed screen name, reference numbers and analytics event names
     * into the fragment's arguments. The arguments must be set before the transaction runs.
     */
    private void loadFragment(Fragment fragment,String videopath,String thunmbnailpath) {
        Bundle bundle = new Bundle();
        bundle.putString("video_url", videopath);
        bundle.putString("thumbnail_url",thunmbnailpath);
        bundle.putString("videoscreen_name","introduction_video");
        bundle.putInt("subCatRefno",1);
        bundle.putString("videoTitle", "introduction_video");
        bundle.putInt("mediaReferenceNo",111);
        bundle.putString("video_pause","introduction_video_pause_clicked");
        bundle.putString("video_play","introduction_video_play_clicked");
        bundle.putString("video_expanded","introduction_video_expanded");
        bundle.putString("video_collapsed","introduction_video_play_collapsed");


        // replace rather than add, so the fragment from a later reply swaps out the earlier one
        // instead of stacking on top of it.
        fragment.setArguments(bundle);

        // creating a fragment transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // adding a fragment to the fragment transaction
        transaction.replace(R.id.frameLayout, fragment);
        // committing the transaction
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void asyncCallBackFunction(Object caller, HttpResponseVO response, String requestUrl) {
            super.asyncCallBackFunction(caller, response, requestUrl);
            // Replies are matched by substring on the request URL, so the language suffix added in
            // sendApiRequest still matches.
            if (requestUrl.contains(EndPoint.INTRODUCTION_VIDEO_URL)) {
                Log.d(TAG, "asyncCallBackFunction: "+requestUrl);
                Log.d(TAG, "asyncCallBackFunction: "+response.toString());
                // Only 200, 401, 0 and 500 are handled; any other code leaves the screen
                // unchanged.
                if (response.getResponseCode() == 200) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<IntroVideoVo>() {
                    }.getType();
                    // Gson returns null for a null or empty body, and the check below skips the UI
                    // update in that case.
                    introVideoVo = gson.fromJson(response.getResponse(), type);
                    if (introVideoVo != null) {
                        mStringAudioUrl = introVideoVo.getIntroductionObject().getVideo_link();
                        Log.d(TAG, "asyncCallBackFunction: " + mStringAudioUrl);
                        String s1= introVideoVo.getIntroductionObject().getTitle();
                        String s2 = introVideoVo.getIntroductionObject().getMedia_by();
                        // For example, title "A" and media_by "B" give "A - B".
                        String all_string=s1+" - "+s2;
                        customTextView.setText(all_string);
                        mThumbnailImageurl = introVideoVo.getIntroductionObject().getVideo_thumbnail_storage_url();
                        loadFragment(new VideoFragment(), mStringAudioUrl,mThumbnailImageurl);
                    }
                } else if (response.getResponseCode() == 401) {
                    // A 401 gives up on the video and goes to Home, finishing this screen.
                    gotoClass(Home.class);
                    finish();
                } else if (response.getResponseCode() == 0) {
                    showErrorMessage(getResources().getString(R.string.ERR_NO_INTERNET));
                } else if (response.getResponseCode() == 500) {
                    showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                }


            }
        }

}
