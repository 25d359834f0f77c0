/*
 * Shows the app's settings menu, routing each entry to its screen, and runs logout as a
 * confirmation dialog followed by a backend request. Login and logout entries are shown according
 * to isLoggedIn() at creation time. The logout path runs enableLogout, sendLogoutRequest and
 * asyncCallBackFunction in turn, and the local logout happens only after the server returns 200.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.net.HttpURLConnection;

public class SettingsActivity extends BaseActionBarActivity implements View.OnClickListener,
        AsyncCallBackInterface {

    ImageView mImageBack;
    /**
     * Clickable rows of the settings list, with two wired here to this activity's onClick and
     * others to their own lambdas.
     */
    LinearLayout mTextAboutMandala, mTextHowItWorks, mTextRateApp, mTextAppFeedBack, mTextTermsCondition,
            mTextCopyRight, mTextLogout,mTextChangePassword, mTextLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mTextAboutMandala = findViewById(R.id.text_about_mandala);
        mTextHowItWorks = findViewById(R.id.text_how_it_works);
        mTextRateApp = findViewById(R.id.text_rate_app);
        mTextAppFeedBack = findViewById(R.id.text_app_feed_back);
        mTextTermsCondition = findViewById(R.id.text_terms_conditions);
        mTextCopyRight = findViewById(R.id.text_copy_right);
        mTextLogout = findViewById(R.id.text_logout);
        mTextLogin = findViewById(R.id.text_login);
        mTextChangePassword = findViewById(R.id.text_change_password);
        mImageBack = findViewById(R.id.image_back);

        mTextAboutMandala.setOnClickListener(v -> {
            logEvent("settings_screen_about_mandala_click", null);
            Intent aboutIntent = new Intent(SettingsActivity.this, AboutActivity.class);
            aboutIntent.putExtra("Bundle", 2001);
            gotoClass(aboutIntent);
        });
        mTextHowItWorks.setOnClickListener(this);
        mTextRateApp.setOnClickListener(this);
        mTextAppFeedBack.setOnClickListener(this);
        mTextTermsCondition.setOnClickListener(v -> {
            logEvent("settings_screen_terms_and_policy_click", null);
            Intent aboutIntent1 = new Intent(SettingsActivity.this, AboutActivity.class);
            aboutIntent1.putExtra("Bundle", 2002);
            gotoClass(aboutIntent1);
        });
        mTextCopyRight.setOnClickListener(v -> {
            logEvent("settings_screen_copyright_click", null);
            Intent aboutIntent2 = new Intent(SettingsActivity.this, AboutActivity.class);
            aboutIntent2.putExtra("Bundle", 2003);
            gotoClass(aboutIntent2);
        });
        mTextLogin.setOnClickListener(this);
        mTextLogout.setOnClickListener(this);
        mTextChangePassword.setOnClickListener(this);
        mImageBack.setOnClickListener(v -> {
            gotoClass(Home.class);
        });

        // Visibility is decided once in onCreate; a login or logout done from this screen is not
        // reflected until the activity is recreated.
        if (!isLoggedIn()) {
            mTextChangePassword.setVisibility(View.GONE);
            mTextLogout.setVisibility(View.GONE);
            mTextLogin.setVisibility(View.VISIBLE);
        } else {
            mTextChangePassword.setVisibility(View.VISIBLE);
            mTextLogout.setVisibility(View.VISIBLE);
            mTextLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen records a screen view and an entry event, paired with the
        // exit event in onPause.
        recordScreenView("android_settings", getClass().getSimpleName());
        logEvent("settings_screen_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("settings_screen_exit", null);
    }

    /**
     * Each branch is a separate if, not an else-if chain, so views are matched independently by
     * identity.
     */
    @Override
    public void onClick(View v) {
        if (v == mImageBack){
            finish();
        }
        if (v == mTextChangePassword) {
            logEvent("settings_screen_change_password_click", null);
            Intent intent = new Intent(this, ChangePwd.class);
            startActivity(intent);
        }
        if (v == mTextLogout){
            logEvent("settings_screen_signOut_click", null);
            enableLogout(this);
        }
        if (v == mTextLogin){
            logEvent("settings_screen_signIn_click", null);
            Intent intent1 = new Intent(this,Login.class);
            startActivity(intent1);
        }
        // Rate and Feedback both log the same event and open the app's store page in a
        // browser-style view intent.
        if (v == mTextRateApp || v == mTextAppFeedBack){
            logEvent("settings_screen_rate_our_app_click", null);
            String PakgName = "com.ralbedor.thedailywheel";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + PakgName));
                        // NEW_TASK opens the store page in its own task rather than on top of the
                        // settings back stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
        }
    }

    /**
     * Shows a yes/no dialog; only "yes" sends the logout request, and either button dismisses the
     * dialog.
     */
    @Override
    protected void enableLogout(Context ctx) {
        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle(getResources().getString((R.string.str_information)));
        alertDialog.setMessage(getResources().getString((R.string.INFO_LOGOUT)));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString((R.string.str_yes)),
                (dialog, which) -> {
                    alertDialog.dismiss();
                    sendLogoutRequest();
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString((R.string.str_no)),
                (dialog, which) -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * After the default back handling, the user is also sent to Home.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoClass(Home.class);
    }

    /**
     * The response comes back through asyncCallBackFunction, matched on EndPoint.LOGOUT_USER.
     */
    void sendLogoutRequest() {
        MandalaApiAsyncTasks task = new MandalaApiAsyncTasks(EndPoint.LOGOUT_USER, this);
        task.execute();
        logAction(7, "");
    }

    /**
     * The base class handles the response first. Only a 200 from the logout endpoint drops the
     * logged-in messaging topic and clears the local session through doLogout; any other code does
     * nothing more here.
     */
    @Override
    public void asyncCallBackFunction(Object httpMethodType, HttpResponseVO httpResponseVO, String url) {
        super.asyncCallBackFunction(httpMethodType, httpResponseVO, url);
        if (url.contains(EndPoint.LOGOUT_USER)) {
            if (httpResponseVO.getResponseCode() == HttpURLConnection.HTTP_OK) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_loggedIn");
                doLogout(this);
            }
        }
    }
}
