/*
 * Base activity for screens that hide the action bar and show text in the language saved under
 * "selectedLang" in the "MANDALA KIT LANG" preferences. It gives subclasses shared helpers for
 * navigation, modal dialogs, connectivity checks, sign-in gating, logout, FCM token storage and
 * analytics. onCreate must run before the other helpers, because it sets the static language
 * preferences read by getLocale and getLocaleString, and also the analytics instance and the
 * tracker. Sign-in state is the "mandalaCredsStored" flag in the "MANDALA KIT" preferences:
 * isLoggedIn reads it, verifyAndPromptLogin gates on it, and doLogout clears that whole file.
 */
package com.ralbedor.thedailywheel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.activity.ui.RegistrationActivity;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.offline.DownloadsActivity;
import com.ralbedor.thedailywheel.util.Tracker;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActionBarActivity extends AppCompatActivity implements
		AsyncCallBackInterface {
	/**
	 * Static so that getLocaleString can read it without an instance; it stays null, and both
	 * language lookups fail, until some subclass instance has run onCreate, and each onCreate
	 * reassigns it to the same file.
	 */
	private static SharedPreferences langPrefs;
	/**
	 * Created in onCreate from Tracker.getInstance with the device's ANDROID_ID and two preference
	 * files; logAction delegates to it.
	 */
	private Tracker tracker;
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*-- Application Variables Initialisation Starts --*/
		langPrefs = getSharedPreferences("MANDALA KIT LANG",MODE_PRIVATE);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		SharedPreferences mandalaPrefs = getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
		SharedPreferences trackerPrefs = getSharedPreferences("MANDALA TRACKER KIT",Context.MODE_PRIVATE);
		tracker = Tracker.getInstance(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),mandalaPrefs, trackerPrefs);
		/*-- Application Variables Initialisation Ends  --*/

		setLocale();

		// Every subclass gets a hidden action bar; getSupportActionBar returns null when the theme
		// provides none, hence the check.
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
			supportActionBar.hide();

	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the saved language again after any configuration change, so the app's choice is
		// kept on top of the new configuration.
		setLocale();
	}

	/**
	 * Switches the app's resources to getLocale's language, calling updateConfiguration only when
	 * the current locale differs. Locale equality compares language, country and variant, so a
	 * current "en_US" differs from the plain "en" built here and is replaced.
	 */
	private void setLocale() {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = getLocale();
		if (!configuration.locale.equals(locale)) {
			configuration.setLocale(locale);
			resources.updateConfiguration(configuration, null);
		}
	}

	/**
	 * Maps the saved language name, spelled in English or natively, to a language code; a missing
	 * preference defaults to "English" and any unlisted name falls to "en". For example "Español"
	 * gives "es" and "German" gives "en".
	 */
	public Locale getLocale(){
		String selectedLang = langPrefs.getString("selectedLang","English");
		String languageToLoad = "en";
		switch (selectedLang) {
			case "Russian":
			case "русский":
				languageToLoad = "ru";
				break;
			case "Spanish":
			case "Español":
				languageToLoad = "es";
				break;
			case "Tibetian":
				languageToLoad = "bo";
				break;
			case "Chinese":
			case "中文":
				languageToLoad = "zh";
				break;
			case "French":
			case "français":
				languageToLoad = "fr";
				break;
			default:
				languageToLoad = "en";
				break;
		}
		return new Locale(languageToLoad);
	}

	/**
	 * Uses the same name matching as getLocale but returns a one-letter code, e.g. "français"
	 * gives "f" and an unknown name gives "e". Being static, it depends on langPrefs having been
	 * set by an earlier onCreate.
	 */
	public static String getLocaleString(){
		String selectedLang = langPrefs.getString("selectedLang","English");
		String languageToLoad = "";
		switch (selectedLang) {
			case "Russian":
			case "русский":
				languageToLoad = "r";
				break;
			case "Spanish":
			case "Español":
				languageToLoad = "s";
				break;
			case "Tibetian":
				languageToLoad = "t";
				break;
			case "Chinese":
			case "中文":
				languageToLoad = "c";
				break;
			case "French":
			case "français":
				languageToLoad = "f";
				break;
			default:
				languageToLoad = "e";
				break;
		}
		return languageToLoad;
	}


	/**
	 * Implement your custom execution here
	 */
	@Override
	public void asyncCallBackFunction(Object object, HttpResponseVO httpResponseObject, String callingFunction) {
	}

	/**
	 * start activity with class
	 */
	protected void gotoClass(Class<?> activityClass) {
		// Finishes the current activity after starting the target, so it leaves the back stack;
		// the Intent overload below keeps it.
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


	/**
	 * Fetches the instance ID token asynchronously and, only on success, stores it as "device_id"
	 * in the "MANDALA KIT" preferences; no failure listener is registered, so a failed fetch
	 * leaves the stored value unchanged.
	 */
	protected void setUpFCM(){
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				String newToken = instanceIdResult.getToken();
				Log.e("FCM TOKEN",""+newToken);
				SharedPreferences mandalaSharedPreference = getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
				mandalaSharedPreference.edit().putString("device_id", newToken).apply();
			}
		});

	}


	protected String getToken() {
		// Synchronous read of the current token, which can be null when none has been generated
		// yet.
		String fcmToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "getToken: " + fcmToken);
		return fcmToken;
	}

	protected boolean isOnline() {
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when the connectivity service exists and its active network is connected or
		// connecting; no active network gives false.
		return mgr != null && mgr.getActiveNetworkInfo() != null && mgr.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Modal error dialog: back presses and outside taps are ignored, so OK is the only way to
	 * close it.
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
	 * Same modal dialog, but OK also starts the given intent without finishing this activity.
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

	/**
	 * OK closes the dialog and finishes this activity.
	 */
	protected void showErrorMessageFinish(String errorMessage) {
		final AlertDialog errorDailog = new AlertDialog.Builder(this).create();
		errorDailog.setTitle(getResources().getString(R.string.str_error));
		errorDailog.setMessage(errorMessage);
		errorDailog.setButton(AlertDialog.BUTTON_NEUTRAL,getResources().getString(R.string.str_ok), (dialog, which) -> {
            errorDailog.dismiss();
            finish();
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
	 * Unlike the single-argument variant, the title is the literal "Information" rather than the
	 * success string, and OK then starts the given intent.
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
	 * Non-cancellable choice: "Go Offline" opens DownloadsActivity and finishes this activity,
	 * while "Close" calls finishAffinity, finishing this activity and those below it in the task
	 * that share its affinity.
	 */
	public void showOfflineDialog() {
		AlertDialog dialog = new AlertDialog.Builder(BaseActionBarActivity.this)
				.setTitle("You are offline")
				.setMessage("Seems like your device does not have an active internet connection\n" +
						"\n" +
						"You can still access downloaded\n" +
						"MEDITATION AUDIOS and DIGITAL BEADS")
				.setCancelable(false)
				.setPositiveButton("Go Offline",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent dInt = new Intent(BaseActionBarActivity.this, DownloadsActivity.class);
						startActivity(dInt);
						finish();
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishAffinity();
					}
				})
				.show();
	}

	/**
	 * Returns a new, empty, mutable map on each call, so a caller can add headers without
	 * affecting others.
	 */
	public Map<String, String> getCommonAuthHeaders() {
		return new HashMap<String, String>();
	}

	/**
	 * Asks for confirmation in a dialog built on ctx; only "Yes" runs doLogout.
	 */
	protected void enableLogout(final Context ctx) {
		final AlertDialog logoutDialog = new AlertDialog.Builder(ctx).create();
		logoutDialog.setTitle("Information");
		logoutDialog.setMessage(getResources().getString(R.string.INFO_LOGOUT));
		logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes",
				(dialog, which) -> {
                    logoutDialog.dismiss();
                    doLogout(ctx);
                });
		logoutDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No",
				(dialog, which) -> logoutDialog.dismiss());
		logoutDialog.show();
	}

	/**
	 * pView must contain a view with id progress_id, otherwise findViewById returns null and this
	 * call throws.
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
	public boolean isLoggedIn() {
		SharedPreferences mandalaSharedPreference = getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
		boolean isMandalaCredsStored = mandalaSharedPreference.getBoolean("mandalaCredsStored",false);
		return isMandalaCredsStored;
	}

	/**
	 * Returns true when signed in; otherwise it shows a dialog and returns false at once, before
	 * any choice is made, so callers must stop on false. Sign-in opens Login and profile creation
	 * opens RegistrationActivity with "registeringLater" true; a non-null nextIntent goes along as
	 * the "nextIntent" extra of either.
	 */
	public boolean verifyAndPromptLogin(Context context, final Intent nextIntent) {
		boolean loggedIn = isLoggedIn();
		if (!loggedIn) {
			String message = getResources().getString(R.string.str_create_profile_message);
			AlertDialog ad = new AlertDialog.Builder(context).create();
			ad.setMessage(message);
			ad.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.str_signin), (dialog, which) -> {
                ad.dismiss();
                Intent iLogin = new Intent(context, Login.class);
                if (nextIntent != null)
                    iLogin.putExtra("nextIntent", nextIntent);
                startActivity(iLogin);

            });
			ad.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.str_create_profile), (dialog, which) -> {
                ad.dismiss();
                Intent iReg = new Intent(context, RegistrationActivity.class);
                iReg.putExtra("registeringLater", true);
                if (nextIntent != null)
                    iReg.putExtra("nextIntent", nextIntent);
                startActivity(iReg);
            });
			ad.show();
			return false;
		}
		return true;
	}

	/**
	 * Clears every key in the "MANDALA KIT" preferences, which removes the sign-in flag and the
	 * stored "device_id", then starts Login with "fromLogout" set and finishes this activity. The
	 * language preferences are in a separate file and are kept.
	 */
	public void doLogout(Context context) {
		SharedPreferences sharedPreference = context.getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
		SharedPreferences.Editor edtor = sharedPreference.edit();
		edtor.clear();
		edtor.apply();

		Intent logoutIntent = new Intent(context, Login.class);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These flags make Login the root of a new task and clear every activity of the existing
		// task.
		logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		logoutIntent.putExtra("fromLogout", true);
		startActivity(logoutIntent);
		finish();
	}

	private static final String TAG = "BaseActionBarActivity";

	/**
	 * Turns analytics collection on before each event; any exception, including one raised by
	 * calling before onCreate has set firebaseAnalytics, is printed and swallowed.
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
	 * Requires onCreate to have run, since the tracker is assigned there.
	 */
	protected void logAction(int assetId, String param) {
		tracker.logAction(assetId,param);
	}

	/**
	 * Adds the URL and response as one line to the Crashlytics log, which goes with later crash
	 * reports.
	 */
	public void logApiException(String url, String response) {
		Crashlytics.log("Url : "+url+"\nResponse : "+response);
	}

	public void recordScreenView(String screenName,String className){
	}
}
