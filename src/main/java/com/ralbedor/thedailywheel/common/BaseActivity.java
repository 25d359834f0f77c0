/*
 * Base activity that gives its subclasses shared helpers for navigation, modal message and error
 * dialogs, a connectivity check, progress toggling, sign-in gating, Firebase Analytics events and
 * tracker logging. onCreate sets up the analytics instance and the tracker used by logEvent and
 * logAction, so those two must be called only after it. Unlike BaseActionBarActivity, it applies
 * no saved language and leaves the action bar visible.
 */
package com.ralbedor.thedailywheel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.activity.ui.RegistrationActivity;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.util.Tracker;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

public class BaseActivity extends AppCompatActivity implements
        AsyncCallBackInterface {

    /**
     * Created in onCreate; logAction delegates to it.
     */
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SharedPreferences mandalaPrefs = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        SharedPreferences trackerPrefs = getSharedPreferences("MANDALA TRACKER KIT", Context.MODE_PRIVATE);
        // The device's ANDROID_ID, together with the "MANDALA KIT" and "MANDALA TRACKER KIT"
        // preferences, is passed to the tracker factory.
        tracker = Tracker.getInstance(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),mandalaPrefs, trackerPrefs);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Implement your custom execution here
     */
    @Override
    public void asyncCallBackFunction(Object object,
                                      HttpResponseVO httpResponseObject, String callingFunction) {
    }

    /**
     * start activity with class
     */
    protected void gotoClass(Class<?> activityClass) {
        // Finishes this activity after starting the target; the Intent overload below does not.
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        finish();
    }

    /**
     * start activity with intent
     */
    protected void gotoClass(Intent intent) {
        startActivity(intent);
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when the active network is connected or connecting; no active network gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Non-cancellable: back presses and outside taps are ignored, so only OK closes it.
     */
    protected void showErrorMessage(String errorMessage) {
        final AlertDialog errorDailog = new AlertDialog.Builder(this).create();
        errorDailog.setTitle(getResources().getString(R.string.str_error));
        errorDailog.setMessage(errorMessage);
        errorDailog.setButton(AlertDialog.BUTTON_NEUTRAL,getResources().getString(R.string.str_ok), (dialog, which) -> errorDailog.dismiss());
        errorDailog.setCancelable(false);
        errorDailog.setCanceledOnTouchOutside(false);
        errorDailog.show();
    }

    /**
     * OK also starts the given intent and leaves this activity on the back stack.
     */
    protected void showErrorMessage(String errorMessage, Intent intent) {
        final AlertDialog errorDailog = new AlertDialog.Builder(this).create();
        errorDailog.setTitle(getResources().getString(R.string.str_error));
        errorDailog.setMessage(errorMessage);
        errorDailog.setButton(AlertDialog.BUTTON_NEUTRAL,getResources().getString(R.string.str_ok), (dialog, which) -> {
            errorDailog.dismiss();
            gotoClass(intent);
        });
        errorDailog.setCancelable(false);
        errorDailog.setCanceledOnTouchOutside(false);
        errorDailog.show();
    }

    public void showMessage(String message) {
        final AlertDialog messageBox = new AlertDialog.Builder(this).create();
        messageBox.setTitle(getResources().getString(R.string.str_success));
        messageBox.setMessage(message);
        messageBox.setButton(AlertDialog.BUTTON_NEUTRAL,getResources().getString(R.string.str_ok), (dialog, which) -> messageBox.dismiss());
        messageBox.setCancelable(false);
        messageBox.setCanceledOnTouchOutside(false);
        messageBox.show();
    }

    /**
     * Titled with the literal "Information", unlike the single-argument variant's success string;
     * OK starts the given intent.
     */
    protected void showMessage(String message, Intent intent) {
        final AlertDialog messageBox = new AlertDialog.Builder(this).create();
        messageBox.setTitle("Information");
        messageBox.setMessage(message);
        messageBox.setButton(AlertDialog.BUTTON_NEUTRAL,getResources().getString(R.string.str_ok), (dialog, which) -> {
            messageBox.dismiss();
            gotoClass(intent);
        });
        messageBox.setCancelable(false);
        messageBox.setCanceledOnTouchOutside(false);
        messageBox.show();
    }


    /**
     * pView must contain a view with id progress_id, or findViewById returns null and this call
     * throws.
     */
    protected void hideProgress(View pView) {
        pView.findViewById(R.id.progress_id).setVisibility(View.GONE);
    }

    protected void showProgress(View pView) {
        pView.findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
    }


    /**
     * A missing "mandalaCredsStored" flag counts as signed out.
     */
    private boolean isLoggedIn() {
        SharedPreferences mandalaSharedPreference = getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
        boolean isMandalaCredsStored=mandalaSharedPreference.getBoolean("mandalaCredsStored",false);
        return isMandalaCredsStored;
    }

    /**
     * Returns true when signed in; otherwise it shows a dialog and returns false at once, before
     * any choice is made. Sign-in opens Login and profile creation opens RegistrationActivity with
     * "registeringLater" true; a non-null nextIntent is passed as the "nextIntent" extra of
     * either.
     */
    public boolean verifyAndPromptLogin(Context context, final Intent nextIntent) {
        boolean loggedIn = isLoggedIn();
        if(!loggedIn) {
            String message = getResources().getString(R.string.str_create_profile_message);

            AlertDialog ad = new AlertDialog.Builder(context).create();
            ad.setMessage(message);
            ad.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.str_signin), (dialog, which) -> {
                ad.dismiss();
                Intent iLogin = new Intent(context, Login.class);
                if(nextIntent != null)
                    iLogin.putExtra("nextIntent", nextIntent);
                startActivity(iLogin);

            });
            ad.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.str_create_profile), (dialog, which) -> {
                ad.dismiss();
                Intent iReg = new Intent(context, RegistrationActivity.class);
                iReg.putExtra("registeringLater", true);
                if(nextIntent != null)
                    iReg.putExtra("nextIntent", nextIntent);
                startActivity(iReg);
            });
            ad.show();
            return false;
        }
        return true;
    }

    /**
     * Enables collection before every event; exceptions, such as one raised by calling before
     * onCreate, are printed and swallowed.
     */
    public void logEvent(String eventName, Bundle params){
        try{
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(eventName,params);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires onCreate to have run, since the tracker is set there.
     */
    protected void logAction(int assetId, String param) {
        tracker.logAction(assetId,param);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void recordScreenView(String id){
    }
}
