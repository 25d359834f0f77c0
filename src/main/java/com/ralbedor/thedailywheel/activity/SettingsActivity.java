package com.ralbedor.thedailywheel.activity;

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
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

public class SettingsActivity extends BaseActionBarActivity implements View.OnClickListener, AsyncCallBackInterface {

    /**
     * Each menu row is a LinearLayout. Some get inline listeners in onCreate; the rest are routed
     * through onClick.
     */
    LinearLayout mTextAboutMandala, mTextHowItWorks, mTextRateApp, mTextAppFeedBack, mTextTermsCondition, mTextCopyRight, mTextLogout, mTextLogin, mTextChangePassword;
    ImageView mImageBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mTextAboutMandala = (LinearLayout) findViewById(R.id.text_about_mandala);
        mTextHowItWorks = (LinearLayout) findViewById(R.id.text_how_it_works);
        mTextRateApp = (LinearLayout) findViewById(R.id.text_rate_app);
        mTextAppFeedBack = (LinearLayout) findViewById(R.id.text_app_feed_back);
        mTextTermsCondition = (LinearLayout) findViewById(R.id.text_terms_conditions);
        mTextCopyRight = (LinearLayout) findViewById(R.id.text_copy_right);
        mTextLogout = (LinearLayout) findViewById(R.id.text_logout);
        mTextLogin = (LinearLayout) findViewById(R.id.text_login);
        mTextChangePassword = (LinearLayout) findViewById(R.id.text_change_password);
        mImageBack = (ImageView) findViewById(R.id.image_back);

        mTextAboutMandala.setOnClickListener(v -> {
            logEvent("settings_screen_about_mandala_click", null);
            Intent termsintent = new Intent(this, AboutActivity.class);
            termsintent.putExtra("Bundle", 2001);
            gotoClass(termsintent);
        });

        mTextHowItWorks.setOnClickListener(this);
        mTextRateApp.setOnClickListener(this);
        mTextAppFeedBack.setOnClickListener(this);
        mTextTermsCondition.setOnClickListener(view -> {
            logEvent("settings_screen_terms_and_policy_click", null);
            Intent termsintent = new Intent(this, AboutActivity.class);
            termsintent.putExtra("Bundle", 2002);
            gotoClass(termsintent);
        });

        mTextCopyRight.setOnClickListener(view -> {
            logEvent("settings_screen_copyright_click", null);
            Intent termsintent = new Intent(this, AboutActivity.class);
            termsintent.putExtra("Bundle", 2003);
            gotoClass(termsintent);
        });
        mTextLogin.setOnClickListener(this);
        mTextLogout.setOnClickListener(this);
        mTextChangePassword.setOnClickListener(this);
        mImageBack.setOnClickListener(view -> gotoClass(Home.class));

        // Logged-out users see only the login row; logged-in users see change-password and logout
        // instead. The check runs once in onCreate.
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
        recordScreenView("android_settings", getClass().getSimpleName());
        logEvent("settings_screen_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("settings_screen_exit", null);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageBack)
            finish();
        if (v == mTextChangePassword) {
            logEvent("settings_screen_change_password_click", null);
            startActivity(new Intent(this, ChangePwd.class));
        }
        if (v == mTextLogout) {
            logEvent("settings_screen_signOut_click", null);
            enableLogout(SettingsActivity.this);
        }
        if (v == mTextLogin) {
            logEvent("settings_screen_signIn_click", null);
            startActivity(new Intent(SettingsActivity.this, Login.class));
        }
        // Rate and feedback both open the same store page and log the same event name.
        if (v == mTextRateApp || v == mTextAppFeedBack) {
            logEvent("settings_screen_rate_our_app_click", null);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.ralbedor.thedailywheel"));
            // NEW_TASK opens the store page in its own task, and the other flags clear any
            // activities above it and skip the transition animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation first: "yes" sends the logout request, "no" only closes the dialog.
     * Nothing is cleared locally until the server replies.
     */
    @Override
    protected void enableLogout(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getResources().getString(R.string.str_information));
        alertDialog.setMessage(getResources().getString(R.string.INFO_LOGOUT));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.str_yes), (dialog, which) -> {
            alertDialog.dismiss();
            sendLogoutRequest();
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.str_no), (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen and Home is then opened, so back always lands
        // on Home.
        super.onBackPressed();
        gotoClass(Home.class);
    }

    void sendLogoutRequest() {
        // Fires the logout request without a body. The reply arrives in asyncCallBackFunction,
        // tagged with the LOGOUT_USER URL.
        new MandalaApiAsyncTasks(EndPoint.LOGOUT_USER, this).execute();
        logAction(7, "");
    }

    @Override
    public void asyncCallBackFunction(Object requestObj, HttpResponseVO showResonse, String url) {
        // The base class handles the reply first. Only a 200 logout reply then unsubscribes from
        // the "mandala_loggedIn" topic and runs doLogout; any other code leaves the user logged
        // in.
        super.asyncCallBackFunction(requestObj, showResonse, url);
        if (url.contains(EndPoint.LOGOUT_USER)) {
            if (showResonse.getResponseCode() == 200) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_loggedIn");
                doLogout(this);
            }
        }
    }
}
