/*
 * Fragment base that implements ScrollTabHolder with empty hooks. It gives subclasses the same
 * navigation, dialog, connectivity, progress and sign-in helpers as the base activities, routed
 * through the host activity. setScrollTabHolder stores the context and holder and creates the
 * tracker, so logAction does nothing until it has been called. Most helpers call getActivity or
 * getContext and therefore need the fragment to be attached.
 */
package com.ralbedor.thedailywheel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.activity.ui.RegistrationActivity;
import com.ralbedor.thedailywheel.util.Tracker;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

public class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {


	/**
	 * Holder stored by setScrollTabHolder; nothing in this class calls it, so it is there for
	 * subclasses.
	 */
	protected ScrollTabHolder mScrollTabHolder;
	protected Context context;
	/**
	 * Null until setScrollTabHolder runs.
	 */
	private Tracker tracker;

	public void setScrollTabHolder(Context ctx,ScrollTabHolder scrollTabHolder) {
		this.context = ctx;
		mScrollTabHolder = scrollTabHolder;

		SharedPreferences mandalaPrefs = ctx.getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
		SharedPreferences trackerPrefs = ctx.getSharedPreferences("MANDALA TRACKER KIT",Context.MODE_PRIVATE);
		// Uses the same ANDROID_ID and preference files as the base activities use for their
		// tracker.
		tracker = Tracker.getInstance(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID),mandalaPrefs, trackerPrefs);
	}

	/**
	 * Empty default; subclasses override it to react to scrolling.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {


	}

	@Override
	public void adjustScroll(int scrollHeight) {
		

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
		// Finishes the host activity after starting the target, so the whole screen, not just this
		// fragment, leaves the back stack.
		Intent intent = new Intent(getActivity(), activityClass);
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * start activity with intent
	 */
	protected void gotoClass(Intent intent) {
		startActivity(intent);
	}



	/**
	 * Only a missing string resource is caught and printed, in which case no dialog is shown;
	 * other failures still propagate.
	 */
	protected void showErrorMessage(String errorMessage) {
		try {
			final AlertDialog errorDailog = new AlertDialog.Builder(getActivity()).create();
			errorDailog.setTitle(getResources().getString(R.string.str_error));
			errorDailog.setMessage(errorMessage);
			errorDailog.setButton(AlertDialog.BUTTON_NEUTRAL,getContext().getResources()
					.getString(R.string.str_ok), (dialog, which) -> errorDailog.dismiss());
			errorDailog.setCancelable(false);
			errorDailog.setCanceledOnTouchOutside(false);
			errorDailog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not wrapped like the one-argument variant; OK starts the intent without finishing the host.
	 */
	protected void showErrorMessage(String errorMessage, Intent intent) {
		final AlertDialog errorDailog = new AlertDialog.Builder(getActivity()).create();
		errorDailog.setTitle(getResources().getString(R.string.str_error));
		errorDailog.setMessage(errorMessage);
		errorDailog.setButton(AlertDialog.BUTTON_NEUTRAL,getContext().getResources()
				.getString(R.string.str_ok), (dialog, which) -> {
            errorDailog.dismiss();
            gotoClass(intent);
        });
		errorDailog.setCancelable(false);
		errorDailog.setCanceledOnTouchOutside(false);
		errorDailog.show();
	}

	protected void showMessage(String message) {
		final AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
		messageBox.setTitle(getResources().getString(R.string.str_success));
		messageBox.setMessage(message);
		messageBox.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getResources()
				.getString(R.string.str_ok), (dialog, which) -> messageBox.dismiss());
		messageBox.setCancelable(false);
		messageBox.setCanceledOnTouchOutside(false);
		messageBox.show();
	}

	/**
	 * Titled with the success string, whereas the activity versions use "Information".
	 */
	protected void showMessage(String message, Intent intent) {
		final AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
		messageBox.setTitle(getResources().getString(R.string.str_success));
		messageBox.setMessage(message);
		messageBox.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getResources()
				.getString(R.string.str_ok), (dialog, which) -> {
            messageBox.dismiss();
            gotoClass(intent);
        });
		messageBox.setCancelable(false);
		messageBox.setCanceledOnTouchOutside(false);
		messageBox.show();
	}
	
	protected boolean isOnline() {		
		// Needs an attached fragment; a missing service or no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);		
		return	cm != null && cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	/**
	 * pView must contain a view with id progress_id, or this call throws.
	 */
	protected void hideProgress(View pView) {
		pView.findViewById(R.id.progress_id).setVisibility(View.GONE);
	}
	
	protected void showProgress(View pView) {
		pView.findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
	}

	private boolean isLoggedIn() {
		// Reads the same "mandalaCredsStored" flag as the activities, through getContext.
		SharedPreferences mandalaSharedPreference = getContext().getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE);
		boolean isMandalaCredsStored=mandalaSharedPreference.getBoolean("mandalaCredsStored",false);
		return isMandalaCredsStored;
	}

	/**
	 * Same gating as the activity version: false is returned at once while the dialog is showing.
	 * The dialog is built on the given context, but the chosen screen is started through this
	 * fragment, with "registeringLater" set for registration and a non-null nextIntent passed as
	 * the "nextIntent" extra.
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
	 * The action is dropped without notice if setScrollTabHolder has not yet created the tracker.
	 */
	protected void logAction(int assetId, String param) {
		if(tracker != null)
			tracker.logAction(assetId,param);
	}

	
}
