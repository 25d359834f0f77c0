/*
 * Runs the app's main screen. The screen has a four-page tab pager and a side drawer. The drawer
 * switches pages or opens the library, downloads and sign-in screens. The screen also hosts a
 * language picker and a profile picture flow. In onCreate it starts an asynchronous version check,
 * sets up Firebase auth and presence, builds the pager and the drawer data, and subscribes to push
 * topics for the saved language. The picture flow runs from a popup, through permission checks, to
 * the camera or a file chooser; onActivityResult then shrinks the image and uploads its path.
 * Every server reply (picture upload, payment sync or version check) comes back through
 * asyncCallBackFunction, which tells them apart by endpoint. State is shared through two
 * preference files: the main one holds the name, picture path, reference number and flags, and a
 * second one holds the chosen language.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.collection.SparseArrayCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.exfilepicker.FileUtils;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.homelistfragments.ExploreFragmentNew;
import com.ralbedor.thedailywheel.activity.homelistfragments.HomeFragment;
import com.ralbedor.thedailywheel.activity.homelistfragments.LearnFragmentNew;
import com.ralbedor.thedailywheel.activity.homelistfragments.LiveFragmentUpdate;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.subscription.models.SubscriptionPlan;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolder;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.CustomViewPager;
import com.ralbedor.thedailywheel.customviews.ExpandableListAdapter;
import com.ralbedor.thedailywheel.customviews.GroupExpListItem;
import com.ralbedor.thedailywheel.customviews.PagerSlidingTabStrip;
import com.ralbedor.thedailywheel.customviews.SubExpItem;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.MessagingUser;
import com.ralbedor.thedailywheel.offline.DownloadsActivity;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.event_bus.MessageEvent;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollTabHolder and the page listener so it can be handed to the pager adapter and
 * the tab strip; the scroll and page callbacks below do nothing beyond logging the selected page.
 */
public class Home extends BaseActionBarActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener, AsyncCallBackInterface {

	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
	 * resume the camera or gallery action that asked.
	 */
	private static final int MY_CAMERA_PERMISSION = 4;
	private static final int MY_STORAGE_PERMISSION = 5;
	/**
	 * Request code for the chooser started in showChooser; onActivityResult matches it to run the
	 * gallery branch.
	 */
	private static final int REQUEST_FILE = 6384;
	private ImageView ivProfilePic;
	private CustomViewPager mViewPager;
    private TextView tvSelectLang;
	private DrawerLayout mDrawerLayout;
	private ExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	private ArrayList<GroupExpListItem> expandableGroupList;
	/**
	 * Request code for the camera capture; it differs from REQUEST_FILE so onActivityResult can
	 * tell the two results apart.
	 */
	private static final int REQUEST_LOAD_IMG_CAMERA = 0;
	/**
	 * Where the camera is told to write its photo; it is set just before each capture launch and
	 * read back in onActivityResult, so it must hold its value between the two calls.
	 */
	private Uri fileUri1;
	private LinearLayout llSelectLang;
	/**
	 * Handle to the main preferences file; several methods reassign it, but always to the same
	 * file.
	 */
	private SharedPreferences prefs;
	private ProgressBar profileProgress;
	private static final String TAG = "Home";
	/**
	 * isFromNotification comes from the launch intent and makes the pager start on page 1; the two
	 * update flags are set by the version reply and read again in onResume.
	 */
	private boolean isFromNotification,isUpdateAvailable,isForceUpdate;
	private IInAppBillingService mService;
	/**
	 * Last payment details given to sendPaymentData, kept so that a failed sync can be sent again
	 * from asyncCallBackFunction.
	 */
	private long purchaseTime,subscriptionExpiryTime;
	private String orderId,purchaseToken,sku;
	/**
	 * Three subscription plans, each pairing a product id with its localized title and price
	 * strings; filled in onCreate.
	 */
	private final List<SubscriptionPlan> PLANS_SKU = new ArrayList<>();
	/**
	 * Allows one resend of payment data after a non-200 reply; cleared as soon as that resend is
	 * issued.
	 */
	private boolean retryToSaveToken = true;
	private boolean blnBind;
	private FirebaseAuth mAuth;
	/**
	 * Registered in onStart and removed in onStop, so auth changes are tracked only while the
	 * screen is visible.
	 */
	private FirebaseAuth.AuthStateListener mAuthListener;
	private FirebaseUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Intent homeIntent = getIntent();
		if(homeIntent != null){
			// Read before createUIElements runs, because that method uses it to choose the
			// starting page.
			isFromNotification = homeIntent.getBooleanExtra("isFromNotification",false);
		}
		prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
		// Built here rather than at the field because the titles and prices come from resources,
		// which need the live activity.
		PLANS_SKU.add(new SubscriptionPlan("mandala_full_access_yearly",getResources().getString(R.string.mandala_full_access_yearly),getResources().getString(R.string.str_annual_price)));
		PLANS_SKU.add(new SubscriptionPlan("mandala_full_access_half_yearly",getResources().getString(R.string.mandala_full_access_half_yearly),getResources().getString(R.string.str_half_yearly_price)));
		PLANS_SKU.add(new SubscriptionPlan("mandala_full_access_quarterly",getResources().getString(R.string.mandala_full_access_quarterly),getResources().getString(R.string.str_quarterly_price)));
		  // The request starts early and its reply arrives later in asyncCallBackFunction, which
		  // may show the update dialog before or after onResume.
		  checkForUpdates();
		// Must come before onStart, which registers the auth listener created here.
		initFirebase();
		createUIElements();
		// The drawer data is prepared here, but the list adapter is only attached when the drawer
		// first opens.
		prepareNavigationDrawerListData();
        setupNavigationDrawer();
        SharedPreferences shearedPrefsLang = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
        String selectedLang = shearedPrefsLang.getString("selectedLang","English");
        // Passing false only syncs the push topics and logs the choice. With true, setLanguage
        // restarts this activity, so onCreate would run again and restart it again each time.
        setLanguage(selectedLang,false);
        try {
        	// Every install joins the general topic. Membership of the logged-in topic follows the
        	// stored-credentials flag, so a sign-out is reflected on the next start.
        	FirebaseMessaging.getInstance().subscribeToTopic("mandala_everyone");
        	SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
	        if(prefs.getBoolean("mandalaCredsStored",false)){
	        	FirebaseMessaging.getInstance().subscribeToTopic("mandala_loggedIn");
	        } else {
		        FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_loggedIn");
	        }
        }catch (Exception ex){
        	ex.printStackTrace();
        }
		// Tags crash reports with the user_id kept in the language preferences file, or an empty
		// string when none is stored.
		Crashlytics.setUserIdentifier(shearedPrefsLang.getString("user_id",""));

		// All setup above has already run by this point, so this check adds a dialog without
		// skipping any of it.
		if(!isOnline()){
			showOfflineDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the removal in onStop.
		mAuth.addAuthStateListener(mAuthListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handles a version reply that arrived before the screen resumed. The application-wide
		// flag, set by showUpdateDialog, keeps the dialog from opening twice. An optional update
		// is also skipped once update_dialog_shown is stored; a forced update ignores that
		// preference.
		if(isUpdateAvailable && !MandalaApplication.isAppUpdateDialogShown()) {   //If update is available
			if (!isForceUpdate) {        //If force update is not applicable
				if (!prefs.getBoolean("update_dialog_shown",false))
					showUpdateDialog(false);
			} else {
				showUpdateDialog(true);
			}
		}
        try {
            // Refreshes the name and picture on every resume, so changes made on the login screen
            // show without recreating this activity.
            if(isLoggedIn()){
                prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                TextView txtUsername = (TextView)findViewById(R.id.txt_username);
                ivProfilePic = (ImageView)findViewById(R.id.iv_profile_pic);
                String path = prefs.getString("profile_path","");
                // A blank path leaves whatever image the view already shows.
                if(!path.trim().equals("")){
                    Picasso.with(this).load(path).placeholder(R.drawable.profile_placeholder).into(ivProfilePic);
                }
                String userName = prefs.getString("displayName", "");
                txtUsername.setText(getResources().getString(R.string.str_hi) + " " + userName);
                // The list holds five fixed groups, plus a sign-in group only when logged out. A
                // size of 6 after login therefore means the stale sign-in group is still last, and
                // it is dropped; at size 5 nothing is removed.
                if(expandableGroupList != null && !expandableGroupList.isEmpty() && expandableGroupList.size() == 6){
                    expandableGroupList.remove(expandableGroupList.size()-1);
                }
                if(listAdapter != null){
                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onStop() {
		if(mAuthListener!=null){
			mAuth.removeAuthStateListener(mAuthListener);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void asyncCallBackFunction(Object status, HttpResponseVO response, String endPoint) {
		// Replies are routed by a substring match on the endpoint. The version branch also
		// requires a 200 code, so other version replies fall through without effect.
		if(endPoint.contains(EndPoint.UPLOAD_USER_PROFILE_PICTURE)) {
			// status is compared with Boolean true, so a status of any other type counts as a
			// failure.
			if(status.equals(true)) {
				Log.d("Upload Pic Response :", response.getResponse());
				try {
					JSONObject obj = new JSONObject(response.getResponse());
					// The returned filename becomes the new profile path. It is saved first so
					// that updateFirebaseUser and the Picasso reload both use the same value.
					String profilePath = obj.getString("filename");
                    SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
                    prefs.edit().putString("profile_path",profilePath).apply();
					updateFirebaseUser(profilePath);
					String path = prefs.getString("profile_path", "");
					Picasso.with(this).load(path).placeholder(R.drawable.profile_placeholder).into(ivProfilePic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(response.getError());
			}
			// Hides the spinner that onActivityResult showed, after both success and failure of
			// the upload.
			profileProgress.setVisibility(View.GONE);
		} else if(endPoint.contains(EndPoint.ADD_PAYMENT_DATA)){
			if(response.getResponseCode() == 200) {
				Log.d(TAG, "asyncCallBackFunction: "+response.toString());
				// Records that the server has stored the purchase.
				prefs.edit().putBoolean("purchase_data_synced",true).apply();
			}  else {
				// sendPaymentData only starts an asynchronous task, so the flag is cleared before
				// its reply comes back here; a second failure therefore ends the retries.
				if(retryToSaveToken) {
					sendPaymentData(orderId, sku, purchaseToken, purchaseTime, subscriptionExpiryTime);
					retryToSaveToken = false;
				}
			}
		} else  if(response.getResponseCode() == 200 && endPoint.contains(EndPoint.VERSION_CHECK)){
			try {
				JSONObject jsonResponse = new JSONObject(response.getResponse());
				int platformVersion = jsonResponse.getInt("mobile_app_version");
				// Dropping the dots turns the built-in version string into an integer. For
				// example, 1.1.22 becomes 1122, so a server value of 1123 marks an update as
				// available and 1122 or lower does not.
				int currentAppVersion = Integer.parseInt("1.1.22".replaceAll("\\.", ""));
				// getBoolean and getInt throw JSONException when the key is missing, which skips
				// the whole update check.
				isForceUpdate = jsonResponse.getBoolean("force_update");
				if(currentAppVersion < platformVersion) {
					isUpdateAvailable = true;
					if (!isForceUpdate) {        //If force update is not applicable
						if (!prefs.getBoolean("update_dialog_shown",false))
							showUpdateDialog(false);
					} else {
						showUpdateDialog(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initFirebase(){
		//Get FireAuth Instance
		mAuth = FirebaseAuth.getInstance();

		// Only records the signed-in user's id in StaticConfig.UID; a sign-out is just logged and
		// leaves the earlier id in place.
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
				user = firebaseAuth.getCurrentUser();
				if (user != null) {
					//User is Signed in
					StaticConfig.UID=user.getUid();
				} else {
					//User is signed out
					Log.d(TAG,"onAuthStateChanged:signed_out");
				}
			}
		};
		SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
		// A missing reference number reads as 0, which becomes the string 0 and skips the presence
		// setup.
		String userRefNo = String.valueOf(prefs.getInt("user_ref_no", 0));
		if (!userRefNo.equals("0")) {
			Map<String, Object> onlineStateMap = new HashMap<>();
			onlineStateMap.put("isOnline", false);
			onlineStateMap.put("timestamp", ServerValue.TIMESTAMP);
			// onDisconnect registers the write with the server. When this client's connection
			// drops, the server sets status to offline with its own timestamp, even though the app
			// can no longer send anything.
			FirebaseDatabase.getInstance().getReference().child("users").child(userRefNo).child("status").
					onDisconnect().updateChildren(onlineStateMap);
		}
	}

	private void createUIElements(){
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        mViewPager = (CustomViewPager)findViewById(R.id.pager);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPagingEnabled(true);
        PagerAdapter adapterViewPager = new PagerAdapter(getSupportFragmentManager());
        // Set before setAdapter, so any fragment the adapter creates receives this activity
        // through setScrollTabHolder.
        adapterViewPager.setTabHolderScrollingContent(this);
        mViewPager.setAdapter(adapterViewPager);
        tabs.setViewPager(mViewPager);
        // The tab strip relays page changes to this activity; the extra listener added below on
        // the pager only logs.
        tabs.setOnPageChangeListener(this);
        SharedPreferences langPrefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
        // The label falls back to the localized prompt text, while onCreate falls back to English
        // for the setting itself.
        String selectedLang = langPrefs.getString("selectedLang",getText(R.string.str_select_language).toString());
        tvSelectLang = (TextView)findViewById(R.id.txt_show_lang);
        ivProfilePic = (ImageView)findViewById(R.id.iv_profile_pic);
        ImageView ivSetting = (ImageView)findViewById(R.id.iv_setting);
        tvSelectLang.setText(selectedLang);
        tvSelectLang.setOnClickListener(view -> {
			logEvent("home_menu_language_click",null);
            showLangPopup();
        });
        ivSetting.setOnClickListener(view -> {
	        gotoClass(SettingsActivity.class);
        });
        ivProfilePic.setOnClickListener(v -> {
			// verifyAndPromptLogin decides whether to continue; only a true result opens the
			// picture options.
			if(verifyAndPromptLogin(this,null)){
				logEvent("home_menu_profile_image_click", null);
				showPicOptionPopup();
			}
        });
		profileProgress = (ProgressBar) findViewById(R.id.profile_progress);
        prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        TextView txtUsername = (TextView)findViewById(R.id.txt_username);
        String userName = prefs.getString("displayName", "");
        txtUsername.setText(getResources().getString(R.string.str_hi) + " " + userName + "");
        ImageView navi_menu_img = (ImageView)findViewById(R.id.iv_navi_menu);
        String path = getSharedPreferences("MANDALA KIT", MODE_PRIVATE).getString("profile_path","");
        if(!path.trim().equals("")){
            Picasso.with(this).load(path).placeholder(R.drawable.profile_placeholder).into(ivProfilePic);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                Log.d(TAG,"onPageSelected: "+arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        navi_menu_img.setOnClickListener(view -> {
			if (mDrawerLayout != null) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		// A launch from a notification opens page 1 instead of page 0.
		if(isFromNotification){
        	mViewPager.setCurrentItem(1);
        }

	}

	@Override
	public void onBackPressed() {
		// Asks before leaving. OK sends the user to the launcher's home screen and finishes this
		// activity; Cancel keeps it.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getResources().getString(R.string.INFO_EXIT_APP));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.str_ok), (dialog, which) -> {
			alertDialog.dismiss();
			Intent main = new Intent(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_HOME);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			finish();
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.str_cancel), (dialog, which) -> alertDialog.dismiss());
		alertDialog.show();
	}

	/**
	 * Group order matters: setExpandableList maps click positions 0 to 5 to these entries, and
	 * onResume removes the sixth one by position.
	 */
	private void prepareNavigationDrawerListData() {
		expandableGroupList = new ArrayList<>();

		// The sub-item lists stay empty, so each group acts as a single clickable row.
		final ArrayList<SubExpItem> learnSubItems = new ArrayList<>();

		final ArrayList<SubExpItem> liveSubItems = new ArrayList<>();

		final ArrayList<SubExpItem> exploreSubItems = new ArrayList<>();

		final ArrayList<SubExpItem> libSubItems = new ArrayList<>();

		final ArrayList<SubExpItem> mDownslSubItems = new ArrayList<>();

		expandableGroupList.add(new GroupExpListItem(getResources().getString(R.string.pg_title_learn), learnSubItems,
				R.drawable.learn_menu));
		expandableGroupList.add(new GroupExpListItem(getResources().getString(R.string.pg_title_live), liveSubItems,
				R.drawable.live_icon));
		expandableGroupList.add(new GroupExpListItem(getResources().getString(R.string.pg_title_explore), exploreSubItems,
				R.drawable.explore_menu));
		expandableGroupList.add(new GroupExpListItem(getResources().getString(R.string.pg_title_library), libSubItems,
				R.drawable.live_icon14));
		expandableGroupList.add(new GroupExpListItem(getResources().getString(R.string.pg_title_downloads), mDownslSubItems,
				R.drawable.ic_audio_download));

		// The sign-in entry appears only for logged-out users and must stay last.
		if(!isLoggedIn()){
			final ArrayList<SubExpItem> signinSubItems = new ArrayList<>();
			expandableGroupList.add(new GroupExpListItem(getResources().getString(R.string.str_signin), signinSubItems,
					R.drawable.logout_icon));
		}


	}

	/**
	 * Runs on every drawer open and rebuilds the adapter from expandableGroupList, so a removal
	 * made in onResume shows on the next open.
	 */
	private void setUpLeftDrawer() {

		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		setExpandableList();

        // A list view keeps one expand listener, so this one, set after setExpandableList,
        // replaces the empty listener set there. It collapses every other group, which keeps at
        // most one group open.
        expListView.setOnGroupExpandListener(groupPosition -> {
			int len = listAdapter.getGroupCount();
			for (int i = 0; i < len; i++) {
				if (i != groupPosition) {
					expListView.collapseGroup(i);}}});
		}

	private void setExpandableList() {
		expListView.setVisibility(View.VISIBLE);
		listAdapter = new ExpandableListAdapter(this, expandableGroupList);
		expListView.setAdapter(listAdapter);

		// Groups 0 to 2 switch to pager pages 1 to 3, one ahead, because page 0 has no drawer
		// entry; groups 3 to 5 open other screens. Returning false lets the list go on with its
		// own expand handling.
		expListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            switch (groupPosition) {
                case 0:
                    logEvent("home_menu_learn_click", null);
	                mDrawerLayout.closeDrawer(Gravity.START);
                    mViewPager.setCurrentItem(1, true);
                    break;
                case 1:
                    logEvent("home_menu_live_click", null);
	                mDrawerLayout.closeDrawer(Gravity.START);
                    mViewPager.setCurrentItem(2, true);
                    break;
                case 2:
                    logEvent("home_menu_explore_click", null);
	                mDrawerLayout.closeDrawer(Gravity.START);
                    mViewPager.setCurrentItem(3, true);
                    break;
                case 3:
                    logEvent("home_menu_my_library_click", null);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    // The library opens only when the billing_subscribed flag is set; otherwise
                    // the subscription screen opens. Even when subscribed, verifyAndPromptLogin
                    // can still stop the launch.
                    if(getSharedPreferences("MANDALA KIT", MODE_PRIVATE).getBoolean("billing_subscribed",false)) {
	                    Intent intent = new Intent(Home.this, QuickLinkActivity.class);
						intent.putExtra("Ideas",5);
						if(verifyAndPromptLogin(Home.this,intent)) {
							startActivity(intent);
						}
                    } else {
                        Intent intent = new Intent(Home.this, SubscriptionActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 4:
	                mDrawerLayout.closeDrawer(Gravity.START);
	                Intent intent = new Intent(this, DownloadsActivity.class);
	                startActivity(intent);
	                break;
                // Position 5 exists only while the sign-in group is present.
                case 5:
                    logEvent("home_menu_signin_click", null);
	                mDrawerLayout.closeDrawer(Gravity.START);
	                Intent loginActivity = new Intent(this, Login.class);
					startActivity(loginActivity);
                    break;
            }
            return false;
        });

		expListView.setOnGroupExpandListener(groupPosition -> {

        });

		expListView.setOnGroupCollapseListener(groupPosition -> {
		});
	}

	/**
	 * Accepts either the English name or the native spelling of a language and maps both to one
	 * English name and a locale code. It then syncs the push topic for that language, and any
	 * unknown value falls back to English. With refreshNeeded, the locale is applied and the
	 * activity restarts with its own intent so every string reloads; without it, the locale is
	 * left alone.
	 */
	void setLanguage(String language, boolean refreshNeeded){
		final String  lang;
        String langLocal;
		switch (language) {
			case "English":
				lang = "English";
                langLocal = "e";
				updateFCMTopic(lang);
				break;
			case "français":
			case "French":
				lang = "French";
                langLocal = "fr";
				updateFCMTopic(lang);
				break;
			case "Español":
			case "Spanish":
				lang = "Spanish";
                langLocal = "es";
				updateFCMTopic(lang);
				break;
			case "русский":
			case "Russian":
				lang = "Russian";
                langLocal = "ru";
				updateFCMTopic(lang);
				break;
			case "中文":
			case "Chinese":
				lang = "Chinese";
                langLocal = "zh";
				updateFCMTopic(lang);
				break;
			default:
				lang = "English";
                langLocal = "e";
				updateFCMTopic(lang);
				break;
		}

		try {
			Bundle params = new Bundle();
			params.putString("Selected_language", language);
			logEvent("Android_Selected_language",params);
			logEvent("home_menu_language_selected",params);
			// Failures while logging are caught so they cannot stop the locale change below.
			logAction(26,lang);
		} catch (Exception e){
			e.printStackTrace();
		}

		if(refreshNeeded) {
            // For example, a stored value of русский gives lang Russian and code ru, so after the
            // restart resources load for the ru locale.
            Locale myLocale = new Locale(langLocal);
            Locale.setDefault(myLocale);
            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            // The old instance finishes and a fresh one is started from the same intent, so the
            // screen is rebuilt with the new configuration.
            finish();
            startActivity(getIntent());
        }
	}

	private void showLangPopup() {
        LayoutInflater inflaterPopup = getLayoutInflater();
        // Shows a full-screen popup with one row per entry of lang_arr. A choice is saved at once
        // but is only applied when the close icon is tapped.
        View popupView = inflaterPopup.inflate(R.layout.lang_select_popup, null, false);
        PopupWindow popUp = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUp.setAnimationStyle(android.R.style.Animation_Dialog);
        popUp.showAtLocation(popupView, Gravity.START, 0, 0);
        llSelectLang = (LinearLayout) popupView.findViewById(R.id.ll_select_lang);
        final List<String> langList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.lang_arr)));
        ImageView ivCloseDialog = (ImageView) popupView.findViewById(R.id.iv_dismiss_dialog);
        ivCloseDialog.setOnClickListener(v -> {
			popUp.dismiss();
            String selectedLang = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE).getString("selectedLang","English");
            logEvent("home_menu_language_selected_" + selectedLang.toLowerCase(),null);
            // Closing always restarts the activity, even when the selection is unchanged, because
            // setLanguage is called with true.
            setLanguage(selectedLang,true);
        });

        // Rows are added in list order, so child i of llSelectLang is the row for entry i of
        // langList; the click handlers rely on this when they clear every toggle.
        for (int i = 0; i < langList.size(); i++) {
            View textReasonItem = getLayoutInflater().inflate(R.layout.text_lang_item, null);
            textReasonItem.setTag(i);
            final TextView tvLang = (TextView) textReasonItem.findViewById(R.id.tv_lang);
            final RelativeLayout rlLang = (RelativeLayout) textReasonItem.findViewById(R.id.rl_lang);
            final ToggleButton tgLang = (ToggleButton) textReasonItem.findViewById(R.id.tg_lang_selected);
            // Row clicks and toggle clicks do the same work: clear all toggles, check this one,
            // store the shown name and copy it into the header label.
            rlLang.setOnClickListener(v -> {
				for(int i1 = 0;i1<langList.size();i1++) {
					ToggleButton tempTgLang = (ToggleButton) llSelectLang.getChildAt(i1).findViewById(R.id.tg_lang_selected);
					tempTgLang.setChecked(false);
				}
				tgLang.setChecked(true);
				String langSelected = tvLang.getText().toString();
				SharedPreferences prefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
				prefs.edit().putString("selectedLang",langSelected).apply();
				String selectedLang = prefs.getString("selectedLang","English");
				tvSelectLang.setText(selectedLang);

			});
            tvLang.setText(langList.get(i));
            final SharedPreferences prefs = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);

            tgLang.setOnClickListener(v -> {
				for(int i1 = 0;i1<langList.size();i1++) {
					ToggleButton tempTgLang = (ToggleButton) llSelectLang.getChildAt(i1).findViewById(R.id.tg_lang_selected);
					tempTgLang.setChecked(false);
				}
				tgLang.setChecked(true);
				String langSelected = tvLang.getText().toString();
				prefs.edit().putString("selectedLang",langSelected).apply();
				String selectedLang = prefs.getString("selectedLang","English");
				tvSelectLang.setText(selectedLang);
			});
            // Checks in advance the row whose text matches the stored name; when nothing is
            // stored, the English row is checked.
            if(langList.get(i).equals(prefs.getString("selectedLang","English"))){
                tgLang.setChecked(true);
            }
            llSelectLang.addView(textReasonItem);
        }
    }

	/**
	 * Offers camera, gallery or cancel in a bottom popup. On API 23 and up, a missing permission
	 * leads to one of two results: a settings hint if the user has denied it before, or a runtime
	 * request answered in onRequestPermissionsResult. Older versions go straight to the action.
	 */
	private void showPicOptionPopup() {
        LayoutInflater inflaterPopup = getLayoutInflater();
        View popupView = inflaterPopup.inflate(R.layout.pic_option_popup, null, false);
        PopupWindow popUp = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUp.setAnimationStyle(android.R.style.Animation_Dialog);
        popUp.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        TextView tvCamera = (TextView) popupView.findViewById(R.id.tv_camera);
		TextView tvGallery = (TextView) popupView.findViewById(R.id.tv_gallery);
		TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_cancel);

		// The camera needs both CAMERA and storage write permission. If either is missing, the
		// popup stays open and no capture starts.
		tvCamera.setOnClickListener(view -> {
			logEvent("home_menu_profile_image_camera_click",null);
			if (Build.VERSION.SDK_INT >= 23) {   //If user is working API Lvl 23 or above.

				//Check whether the required permissions are already granted or not
				if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
						|| ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
					//Permissions are not granted yet.

					//Check if User has denied the permission previously or not
					if (ActivityCompat.shouldShowRequestPermissionRationale(Home.this, Manifest.permission.CAMERA)
							|| (ActivityCompat.shouldShowRequestPermissionRationale(Home.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
						// Permission was denied before. So direct them to enable permission manually.
						androidx.appcompat.app.AlertDialog.Builder permissionAlert = new androidx.appcompat.app.AlertDialog.Builder(Home.this);
						permissionAlert.setTitle("Request Permission Denied");
						permissionAlert.setMessage("Go To Settings > App Settings > Select The Mandala App > Permissions > Enable Camera Permission");
						permissionAlert.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
						androidx.appcompat.app.AlertDialog alertPermission = permissionAlert.create();
						alertPermission.show();
					} else {
						//Permission has not been denied yet. Request for permission.
						ActivityCompat.requestPermissions(Home.this,
								new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
								MY_CAMERA_PERMISSION);
					}
				} else{
					//Permissions are granted. Perform camera action
					popUp.dismiss();
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The file name is fixed, so each capture overwrites the previous Pic.jpg.
					File f = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
					cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					fileUri1 = null;
					// The file is shared through a FileProvider content Uri under this authority,
					// which must match the provider the app declares; the read grant flag lets the
					// camera app use the Uri.
					fileUri1 = FileProvider.getUriForFile(this, "com.ralbedor.thedailywheel.provider", f);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							fileUri1);
					startActivityForResult(cameraIntent, REQUEST_LOAD_IMG_CAMERA);
				}
			} else {  //If user is working API Lvl below 23.
				popUp.dismiss();
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(android.os.Environment.getExternalStorageDirectory(),
						"Pic.jpg");
				// Older versions pass a plain file Uri instead of a provider Uri.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
				fileUri1 = null;
				fileUri1 = Uri.fromFile(f);
				startActivityForResult(cameraIntent, REQUEST_LOAD_IMG_CAMERA);
			}
		});
		tvGallery.setOnClickListener(view -> {

			logEvent("home_menu_profile_image_gallery_click", null);

			if (Build.VERSION.SDK_INT >= 23) {   //If user is working API Lvl 23 or above.

				//Check whether the required permissions are already granted or not
				if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
					//Permissions are not granted yet.
					//Check if User has denied the permission previously or not
					if ((ActivityCompat.shouldShowRequestPermissionRationale(Home.this,Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
						// Permission was denied before. So direct them to enable permission manually.
						androidx.appcompat.app.AlertDialog.Builder permissionAlert = new androidx.appcompat.app.AlertDialog.Builder(Home.this);
						permissionAlert.setTitle("Request Permission Denied");
						permissionAlert.setMessage("Go To Settings > App Settings > Select The Mandala App > Permissions > Enable Storage Permission");
						permissionAlert.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
								.setIcon(android.R.drawable.ic_dialog_alert);
						androidx.appcompat.app.AlertDialog alertPermission = permissionAlert.create();
						alertPermission.show();
					} else {
						//Permission has not been denied yet. Request for permission.
						ActivityCompat.requestPermissions(Home.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								MY_STORAGE_PERMISSION);
					}
				} else{
					//Permissions are granted. Perform gallery action
					showChooser();
				}

			}
			else {  //If user is working in API Lvl < 23
				//Permissions are granted. Perform gallery action
				showChooser();
			}
			// The popup closes in every gallery branch, including when only a permission request
			// or hint was shown.
			popUp.dismiss();
		});
		tvCancel.setOnClickListener(view -> {

			// Cancel only logs and closes; no state changes.
			logEvent("home_menu_profile_image_option_closed",null);
			popUp.dismiss();
        });
    }

	/**
	 * Wraps the content picker from FileUtils in a system chooser. When no app can handle it, the
	 * exception is printed and nothing reaches onActivityResult.
	 */
	private void showChooser() {
		// Use the GET_CONTENT intent from the utility class
		Intent target = FileUtils.createGetContentIntent();
		// Create the chooser Intent
		Intent intent = Intent.createChooser(
				target, getString(R.string.choose_file));
		try {

			startActivityForResult(intent, REQUEST_FILE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the user reference number and a local file path to the upload endpoint; a missing
	 * reference number is sent as 0. The reply comes back to asyncCallBackFunction, which saves
	 * the returned filename.
	 */
	void uploadPicture(String path){
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("user_ref_no", prefs.getInt("user_ref_no",0));
			reqObj.put("file_path",path);
			Log.d(TAG,"uploadPicture: "+path);
		} catch (Exception e ){
			e.printStackTrace();
		}
		new MandalaApiAsyncTasks(EndPoint.UPLOAD_USER_PROFILE_PICTURE, reqObj, this).execute();
	}

	/**
	 * Saves the bitmap as a new entry in the shared image store through insertImage and returns
	 * that entry's Uri. Callers use the Uri to get a readable file path. Each call adds another
	 * picture to the device gallery.
	 */
	public Uri getImageUri(Context context, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
		return Uri.parse(insertImage);
	}

	/**
	 * Decodes in two passes. The first pass only reads the size into the options; the second
	 * decodes pixels with the sample size from calculateInSampleSize. The stream is opened twice
	 * because the first pass consumes it, and any failure returns null.
	 */
	public  Bitmap decodeSampledBitmapFromUri(Uri mPhotoFileUris){
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		Bitmap scaledBitmap = null;

		try {
			BitmapFactory.decodeStream(getContentResolver().openInputStream(mPhotoFileUris), null, o);
			o.inSampleSize=calculateInSampleSize(o);
			o.inJustDecodeBounds = false;
			scaledBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mPhotoFileUris), null, o);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return scaledBitmap;

	}

	/**
	 * Example: for 4000 by 3000 the width is larger, so the sample size is round(3000 / 200) = 15,
	 * which BitmapFactory rounds down to the power of two 8, decoding at 500 by 375. An image of
	 * 200 or less on both sides keeps 1 and is decoded at full size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > 200 || width > 200) {

			// Scale by the shorter side so that it ends up near 200px.
			if (width > height){
				inSampleSize = Math.round((float) height / (float) 200);
			}
			else{
				inSampleSize = Math.round((float)width / (float) 200);
			}

		}
		return inSampleSize;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG,"onActivityResult: "+requestCode);

		super.onActivityResult(requestCode, resultCode, data);
		try{
			// The spinner appears for any successful result. It is hidden in asyncCallBackFunction
			// once the upload answers, or right here when the file is turned away.
			if(resultCode == RESULT_OK)
				profileProgress.setVisibility(View.VISIBLE);
			if (requestCode == REQUEST_FILE && resultCode == RESULT_OK && data != null) {

				// Get the URI of the selected file
				final Uri uri = data.getData();

				// Turns away any Uri whose text does not contain image before any decoding is
				// tried.
				if((uri!=null) && (!uri.toString().contains("image"))){
					Toast.makeText(this, getText(R.string.str_enter_invalid_format), Toast.LENGTH_LONG).show();
					profileProgress.setVisibility(View.GONE);
					return;
				}

				try {
					final Bitmap mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					// The chosen image is first copied into the shared image store, so that
					// FileUtils can resolve a file path from the new Uri.
					Uri mySelectedImageUri = getImageUri(this, mySelectedBitmap);
					String path = FileUtils.getPath(this, mySelectedImageUri);
					String fileNameFront = path.substring(path.lastIndexOf('/') + 1);
					// Only names ending in .jpg or .png continue; any other name shows the format
					// error.
					if(fileNameFront.endsWith(".jpg") || fileNameFront.endsWith(".png")) {
						// Shrinks the file to fit a 300 by 300 box, stores that copy as well, and
						// uploads the copy's path.
						Bitmap bitmap = getBitmap(path);
						Uri picUri = getImageUri(this, bitmap);
						String filePath = getRealPathFromURI(picUri);
						uploadPicture(filePath);
						// The bitmap stays shown in the image view, so it is not recycled here.
						ivProfilePic.setImageBitmap(bitmap);
						// The full-size original is no longer needed once the shrunken copy
						// exists, so it is freed here.
						mySelectedBitmap.recycle();
			            System.gc();
					} else {
						Toast.makeText(this, getText(R.string.str_enter_invalid_format), Toast.LENGTH_LONG).show();
					}
				} catch ( Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == REQUEST_LOAD_IMG_CAMERA && resultCode == RESULT_OK) {
				try{
					// The preview and the upload both come from the file behind fileUri1.
					Bitmap mBitmap = decodeSampledBitmapFromUri(fileUri1);
					// The bitmap stays shown in the image view, so it is not recycled here.
					ivProfilePic.setImageBitmap(mBitmap);
					// The sampled bitmap is written to the image store so that a file path can be
					// sent to the server.
					Uri uri =getImageUri(this,mBitmap);
					String filePath = getRealPathFromURI(uri);
					uploadPicture(filePath);
		            System.gc();
				} catch (OutOfMemoryError e) {
					// ignore error
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
			// Any other failure in either branch ends here with a generic message.
			Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file twice: once for its size only, then decoded with a sample size, and the
	 * result is finally scaled to fit a 300 by 300 box with its aspect ratio kept. Example: 3000
	 * by 2000 gives a sample of max(12, 8) = 12, which decodes as 375 by 250. The fit scale is
	 * min(300/375, 300/250) = 0.8, giving 300 by 200. Images under 250 on both sides get a sample
	 * of 0, treated as 1, and are enlarged, so 100 by 100 becomes 300 by 300. An IOException
	 * returns null.
	 */
	private Bitmap getBitmap(String selectedImagePath) {
		Bitmap bitmap = null;
        try {
            InputStream paymentStream = new FileInputStream(selectedImagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(paymentStream , null ,  options);
            paymentStream.close();


            int imageHeight=options.outWidth;
            int imageWidth=options.outHeight;


            FileInputStream paymentPic = new FileInputStream(selectedImagePath);

            BitmapFactory.Options picoption = new BitmapFactory.Options();

            // downsample so that the larger side comes near 250px
            picoption.inSampleSize = Math.max(imageHeight / 250, imageWidth / 250);

            Bitmap imageBitmap = BitmapFactory.decodeStream(paymentPic , null ,  picoption);

            Matrix matrix = new Matrix();
            // A CENTER fit uses one scale for both axes, so MSCALE_X and MSCALE_Y read back equal
            // and the aspect ratio holds.
            matrix.setRectToRect(new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()), new RectF(0, 0, 300, 300), Matrix.ScaleToFit.CENTER);

            float[] mv = new float[9];

            matrix.getValues(mv);
            int newWidth = (int) (imageBitmap.getWidth() * mv[Matrix.MSCALE_X]);
            int newHeight = (int) (imageBitmap.getHeight() * mv[Matrix.MSCALE_Y]);

            bitmap = Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, true);

        } catch (IOException e){
            Log.e("Image", e.getMessage(), e);
        }
		return bitmap;
	}

	/**
	 * Reads the DATA column from the first row for the Uri. If the query or the column lookup
	 * throws, it falls back to the Uri's own path part.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	/**
	 * Required by ScrollTabHolder; this activity does nothing with the scroll height.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int i) {
		Log.d(TAG,"onPageSelected: "+i);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	/**
	 * Attaching the adapter is deferred to onDrawerOpened. The list is therefore built on the
	 * first open and rebuilt on every later open.
	 */
	public void setupNavigationDrawer() {
		// set the drawer background
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerLayout.setBackgroundResource(R.drawable.bg_flower_white_bg);

		// set up the drawer's list when the drawer opens
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Set up the left drawer
				setUpLeftDrawer();
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});
	}

	/**
	 * Supplies the top-level pages. The titles and page count come from str_arr_main_categories,
	 * and getItem maps positions 0 to 3 to the home, learn, live and explore fragments. Each
	 * created fragment is recorded by position and, when a listener was set, given this activity
	 * as its scroll holder.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		private ScrollTabHolder mListener;
		private final ArrayList<String> TITLES = new ArrayList<String>(Arrays
				.asList(getResources().getStringArray(R.array.str_arr_main_categories)));

        /**
         * Maps each position to the fragment created for it, filled as getItem makes pages.
         */
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
		PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Must be called before the pager asks for pages, or fragments are created without a
		 * scroll holder.
		 */
		void setTabHolderScrollingContent(ScrollTabHolder listener) {
			mListener = listener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES.get(position);
		}

		@Override
		public int getCount() {
			return TITLES.size();
		}

		@Override
		public Fragment getItem(int position) {
			ScrollTabHolderFragment fragment = null;
			if(position ==0) {
				fragment = (ScrollTabHolderFragment) HomeFragment.newInstance(position);
			} else if (position == 1) {
				fragment = (ScrollTabHolderFragment) LearnFragmentNew.newInstance(position);
			} else if (position == 2){
				fragment = (ScrollTabHolderFragment) LiveFragmentUpdate.newInstance(position);
			} else if (position == 3){
				fragment = (ScrollTabHolderFragment) ExploreFragmentNew.newInstance(position);
			}
            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
	            if (fragment != null) {
		            fragment.setScrollTabHolder(Home.this, mListener);
	            }
            }
			return fragment;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only grantResults[0] is read, which for the camera request is the CAMERA entry.
		switch (requestCode) {
			case MY_CAMERA_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Repeats the capture launch from showPicOptionPopup and sets the same
					// fileUri1 that onActivityResult later reads.
					if (Build.VERSION.SDK_INT >= 23) {
						//Permissions are granted. Perform camera action
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						File f = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
						cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						fileUri1 = null;
						fileUri1 = FileProvider.getUriForFile(this, "com.ralbedor.thedailywheel.provider", f);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								fileUri1);
						startActivityForResult(cameraIntent, REQUEST_LOAD_IMG_CAMERA);
					}
				}
				break;

			}

			case MY_STORAGE_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Storage was granted, so the chooser that the gallery tap was waiting for
					// opens now.
					showChooser();

				}
				break;

			}
		}
	}

	/**
	 * First posts an access event on EventBus. It then saves the arguments into fields, so
	 * asyncCallBackFunction can send them again, and sends them to the payment endpoint. The times
	 * go into the request as the long values given.
	 */
	private void sendPaymentData(String orderId, String purchaseProductId, String purchaseToken, long purchaseTime, long subscriptionExpiryTime){
		EventBus.getDefault().post(new MessageEvent("Allow access","Allow access"));
		this.orderId = orderId;
		this.purchaseToken = purchaseToken;
		this.sku = purchaseProductId;
		this.purchaseTime = purchaseTime;
		this.subscriptionExpiryTime = subscriptionExpiryTime;

		try {
			JSONObject reqObj = new JSONObject();
			reqObj.put("order_id",orderId);
			reqObj.put("purchase_token", purchaseToken);
			reqObj.put("subscription_purchase_time", purchaseTime);
			reqObj.put("subscription_type", purchaseProductId);
			reqObj.put("subscription_end_time", subscriptionExpiryTime);
			Log.d(TAG,"sendPaymentData: "+reqObj.toString());
			new MandalaApiAsyncTasks(EndPoint.ADD_PAYMENT_DATA, reqObj,this).execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps exactly one language topic subscribed: the matched language is subscribed and the
	 * other four are unsubscribed, and an unknown name uses English. Native spellings are matched
	 * too, though setLanguage only passes English names. Exceptions from the messaging calls are
	 * printed and ignored.
	 */
	private void updateFCMTopic(String lang){

		try {

			switch (lang) {
				case "English":
					FirebaseMessaging.getInstance().subscribeToTopic("mandala_english");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
					break;
				case "français":
				case "French":
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
					FirebaseMessaging.getInstance().subscribeToTopic("mandala_french");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
					break;
				case "Español":
				case "Spanish":
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
					FirebaseMessaging.getInstance().subscribeToTopic("mandala_spanish");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_russian");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
					break;
				case "русский":
				case "Russian":
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_english");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_french");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_spanish");
					FirebaseMessaging.getInstance().subscribeToTopic("mandala_russian");
					FirebaseMessaging.getInstance().unsubscribeFromTopic("mandala_chinese");
					break;
				case "中文":
				case "Chinese":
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
		} catch (Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Writes the new avatar to two places in the database: the avatar field under the user's entry
	 * in users, and the entry keyed by reference number in avatars. After the first write
	 * completes, the cached messaging profile is updated as well. Nothing happens when the
	 * reference number is 0.
	 */
	private void updateFirebaseUser(String newAvatarUrl) {
		SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
		final int userRefNo = prefs.getInt("user_ref_no", 0);
		if (userRefNo != 0) {
			Map<String, Object> rootMap = new HashMap<>();
			rootMap.put("avatar", newAvatarUrl);
			FirebaseDatabase.getInstance().getReference().child("users").child(String.valueOf(userRefNo)).updateChildren(rootMap).
					addOnCompleteListener(task -> {
				Log.d(TAG, "updateFirebaseUser: Completed");
				MessagingUser userInfo = SharedPreferenceHelper.getInstance(Home.this).getUserInfo();
				userInfo.avatar = newAvatarUrl;
				SharedPreferenceHelper.getInstance(Home.this).saveUserInfo(userInfo);
			}).addOnFailureListener(Throwable::printStackTrace);

			rootMap.clear();
			rootMap.put(String.valueOf(userRefNo), newAvatarUrl);
			FirebaseDatabase.getInstance().getReference().child("avatars").updateChildren(rootMap).
					addOnCompleteListener(task -> {
						Log.d(TAG, "updateFirebaseUser: Completed");
					}).addOnFailureListener(Throwable::printStackTrace);
		}
	}

	private void checkForUpdates(){
		// The reply is handled in the VERSION_CHECK branch of asyncCallBackFunction.
		new MandalaApiAsyncTasks(EndPoint.VERSION_CHECK,this).execute();
	}

	/**
	 * Update stores update_dialog_shown and opens the store page through the market scheme, or
	 * through the web address when no app handles that scheme. A forced dialog cannot be dismissed
	 * by back or outside taps, and Close finishes the activity. For an optional update, Skip only
	 * stores the flag, so the dialog is not offered again.
	 */
	private void showUpdateDialog(final boolean isForcedUpdate){
		String negativeButtonLabel = isForcedUpdate ?  "Close" : "Skip";
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Home.this);
		builder.setTitle(getResources().getString(R.string.app_name))
				.setMessage("Latest version of Mandala is available for download.")
				.setPositiveButton("Update", (dialog, which) -> {
					dialog.dismiss();
					prefs.edit().putBoolean("update_dialog_shown",true).apply();
					final String appPackageName = getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				})
				.setNegativeButton(negativeButtonLabel, (dialog, which) -> {
					dialog.dismiss();
					if(!isForcedUpdate)
						prefs.edit().putBoolean("update_dialog_shown",true).apply();
					else
						finish();
				});
		if(isForcedUpdate){
			builder.setCancelable(false);
		}
		androidx.appcompat.app.AlertDialog updateDialog = builder.create();
		updateDialog.show();
		// Marks the dialog as shown for the whole application right after it appears, so onResume
		// does not open a second copy.
		MandalaApplication.setAppUpdateDialogShown(true);
	}
}
