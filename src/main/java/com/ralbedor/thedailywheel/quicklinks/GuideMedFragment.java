/*
 * Activity that lists guided-meditation audio items fetched page by page from the media-list
 * endpoint, and pauses the player shared through HomeLiveListAdapter when the user leaves, opens
 * another screen or a call rings. onCreate only registers a screen on/off receiver and a
 * call-state listener. The layout, prefs and first request are set up in onResume, and only when
 * ScreenReceiver.wasScreenOn is true. sendApiRequest posts page count, and asyncCallBackFunction
 * hands a successful reply to setLiveUIelements, which appends the page and rebuilds the adapter.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.MeditationActivity;
import com.ralbedor.thedailywheel.activity.QuickLinkActivity;
import com.ralbedor.thedailywheel.adapters.HomeLiveListAdapter;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.ResponsiveScrollView;
import com.ralbedor.thedailywheel.customviews.ScreenReceiver;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideMedFragment extends BaseActionBarActivity {
	/**
	 * Registered in onCreate and unregistered in onDestroy; the static ScreenReceiver.wasScreenOn
	 * flag is what onResume and onPause read.
	 */
	BroadcastReceiver mReceiver;
	/**
	 * Kept so onDestroy can pass the same instance with LISTEN_NONE to stop call-state callbacks.
	 */
	PhoneListener phoneStateListener;

	ListView lvLiveList;
	/**
	 * Holds every page received since the last reload; onResume's reload branch replaces it with
	 * an empty list before the first request.
	 */
	ArrayList<HomeVO> liveList;
	/**
	 * Null until the first page is parsed; the click handlers reach its mivAudioPlay and
	 * ll_audio_player inside try blocks, so a click before then only logs the exception.
	 */
	private HomeLiveListAdapter adapter;
	TextView mtvDigitalBead, mtvSetIntent, mTextAudioTitle, mTextAudioDesc, title;
	ImageView mCloseAudioPlayer;
	private ImageView mivLogo;
	RelativeLayout rootLayout;
	ProgressBarCircularIndeterminate  custom_progress;
	TelephonyManager telephonyManager; // system manager to check call state
	TextView mtvsubheading;

	ResponsiveScrollView scroll;
	/**
	 * Zero-based page number sent as page_no; reset to 0 on reload and raised by each accepted
	 * bottom-reached event.
	 */
	int count = 0;
	SharedPreferences prefs;
	/**
	 * When true, the next onResume only resets it, and onPause skips its flag and pause handling.
	 */
	Boolean isFinished = false;
	// A page is on its way, or the last one came back empty.
	boolean isLoading, isLastPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		@SuppressWarnings("deprecation")
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);

		this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		this.phoneStateListener = new PhoneListener(getApplicationContext());
		// Call-state changes go to PhoneListener, which pauses playback while a call rings.
		this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Inflates the layout and wires all views and listeners; it also loads prefs, which
	 * sendApiRequest reads, so it must run before any request. Each reload in onResume calls it
	 * again and re-inflates the screen.
	 */
	private void createUIElements() {

		setContentView(R.layout.activity_live_audio);
		prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
		rootLayout = (RelativeLayout) findViewById(R.id.root_live);
		rootLayout.setBackgroundResource(R.drawable.bg_flower);

		lvLiveList = (ListView) findViewById(R.id.lv_live_audio_list);
		
		custom_progress = (ProgressBarCircularIndeterminate)findViewById(R.id.custom_progress);
		// Stays visible until setLiveUIelements hides it after a successful parse; a failed
		// request leaves it showing.
		custom_progress.setVisibility(View.VISIBLE);
		
		mtvDigitalBead = (TextView) findViewById(R.id.tv_live_digital_bead);
		mtvSetIntent = (TextView) findViewById(R.id.tv_live_set_intention);
		mTextAudioTitle = (TextView) findViewById(R.id.tv_stickyaudio_title);
		mTextAudioDesc = (TextView) findViewById(R.id.text_audio_desc);
		mCloseAudioPlayer = (ImageView) findViewById(R.id.close_audioplayer);

		title = (TextView)findViewById(R.id.title_video);

		RelativeLayout subHeadingLayout = (RelativeLayout)findViewById(R.id.include_subheading);
		subHeadingLayout.setVisibility(View.VISIBLE);
		mtvsubheading = (TextView)findViewById(R.id.tv_subheading);
		mtvsubheading.setVisibility(View.VISIBLE);
		mtvsubheading.setText(getResources().getString(R.string.str_guided_meditation));

		mivLogo = (ImageView)findViewById(R.id.iv_logo);
		mivLogo.setVisibility(View.GONE);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Pauses the shared player and resets the play icon before closing, so audio
					// started here does not keep playing.
					if(HomeLiveListAdapter.audioMediaPlayer != null){
						if(HomeLiveListAdapter.audioMediaPlayer.isPlaying()){

							HomeLiveListAdapter.audioMediaPlayer.pause();
							adapter.mivAudioPlay.setImageResource(R.drawable.listen_playicon);
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				finish();
			}
		});

		mtvDigitalBead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try{
					if(HomeLiveListAdapter.audioMediaPlayer != null){
						if(HomeLiveListAdapter.audioMediaPlayer.isPlaying()){

							HomeLiveListAdapter.audioMediaPlayer.pause();
							adapter.mivAudioPlay.setImageResource(R.drawable.listen_playicon);
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}

				Intent i = new Intent(GuideMedFragment.this, MeditationActivity.class);
				startActivity(i);
			}
		});

		mtvSetIntent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					if(HomeLiveListAdapter.audioMediaPlayer != null){
						if(HomeLiveListAdapter.audioMediaPlayer.isPlaying()){

							HomeLiveListAdapter.audioMediaPlayer.pause();
							adapter.mivAudioPlay.setImageResource(R.drawable.listen_playicon);
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				
				Intent intentQuickLink = new Intent(GuideMedFragment.this, QuickLinkActivity.class);
				// The integer 3 is passed under the key Ideas for QuickLinkActivity to read.
				intentQuickLink.putExtra("Ideas", 3);
				startActivity(intentQuickLink);

			}
		});

		mCloseAudioPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
					if(HomeLiveListAdapter.audioMediaPlayer != null){
						// Unlike the other handlers, this pauses whether or not audio is playing
						// and hides the adapter's player bar instead of changing the icon.
						HomeLiveListAdapter.audioMediaPlayer.pause();
						adapter.ll_audio_player.setVisibility(View.GONE);
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// load the next page when the list is scrolled to the bottom
		scroll = (ResponsiveScrollView) rootLayout.findViewById(R.id.scroll_livelist);
		scroll.setOnBottomReachedListener(new ResponsiveScrollView.OnBottomReachedListener() {
			@Override
			public void onBottomReached() {
				System.out.println("page at scroll end" + count);
				// The counter moves on before the request so that page_no asks for the next page.
				// A bottom-reached event sends no request while a page is on its way or after the
				// last page.
				if (isLoading || isLastPage) return;
				count++;
				sendApiRequest();
			}

		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try{
			if(HomeLiveListAdapter.audioMediaPlayer != null){
				if(HomeLiveListAdapter.audioMediaPlayer.isPlaying()){

					HomeLiveListAdapter.audioMediaPlayer.pause();
					adapter.mivAudioPlay.setImageResource(R.drawable.listen_playicon);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		finish();

	}
	@Override
	public void onResume() {

		// report screen view
		recordScreenView("android_guided_meditation", getClass().getSimpleName());

		// wasScreenOn picks the branch: false keeps the current list and sets the flag back to
		// true, while true reloads from page 0. For example, after onPause clears a true flag, the
		// next resume keeps the list already shown.
		Boolean screenOff = ScreenReceiver.wasScreenOn;
		if(isFinished){
			isFinished = false;
		}else if (!screenOff) {

			ScreenReceiver.wasScreenOn = true;
			System.out.println("SCREEN TURNED ON");
		} else{
			// Resetting count and isLastPage makes the first request ask for page_no 0 and lets
			// scroll paging resume after an earlier empty page.
			count = 0;
			isLastPage = false;
			liveList = new ArrayList<HomeVO>();
			createUIElements();
			sendApiRequest();
		}


		super.onResume();
	}

	@Override
	public void onPause() {
		if(!isFinished){
			// Audio is paused only when the flag is already false on entry; when it is true, this
			// only clears it, so the next onResume keeps the list.
			if (ScreenReceiver.wasScreenOn) {

				System.out.println("SCREEN TURNED OFF");
				ScreenReceiver.wasScreenOn = false;

			} else {
				if(HomeLiveListAdapter.audioMediaPlayer != null){
					if(HomeLiveListAdapter.audioMediaPlayer.isPlaying()){
						try{
							HomeLiveListAdapter.audioMediaPlayer.pause();
						} catch(Exception e){
							e.printStackTrace();
						}

					}
				} 
			}
		}
		super.onPause();
	}

	/**
	 * On ringing, shows a Ringing toast with the application context from onCreate and pauses the
	 * shared player; other call states are ignored.
	 */
	public class PhoneListener extends PhoneStateListener {
		private Context context;

		public PhoneListener(Context context) {
			Log.i("CallRecorder", "PhoneListener constructor");
			this.context = context;
		}

		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				Log.d("CallRecorder", "CALL_STATE_RINGING");
				Toast.makeText(context, "Ringing", Toast.LENGTH_LONG).show();
				try{
					if(HomeLiveListAdapter.audioMediaPlayer != null){
						if(HomeLiveListAdapter.audioMediaPlayer.isPlaying()){
							HomeLiveListAdapter.audioMediaPlayer.pause();
						}
					} 
				} catch(Exception e){
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.telephonyManager != null) {
			this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if (mReceiver != null) {
			try{
				// The flag is left true so that a later onResume that reads it takes the reload
				// branch.
				ScreenReceiver.wasScreenOn = true;
				unregisterReceiver(mReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		try{
			// Releases the static player shared with the adapter; a null player throws here and is
			// only logged.
			HomeLiveListAdapter.audioMediaPlayer.release();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	/**
	 * Posts one page request built from prefs and count, with this activity as the callback
	 * target. isLoading is set only after execute, so a JSONException leaves it false. Example:
	 * after two accepted bottom-reached events count is 2, so page_no 2 is requested.
	 */
	private void sendApiRequest() {
		boolean isSubscribed = prefs.getBoolean("billing_subscribed", false);
		// Reads the same MANDALA KIT file as prefs.
		SharedPreferences settings = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
		String locale = getLocaleString();

		int userId = settings.getInt("user_ref_no", 0);
		String deviceId = settings.getString("device_id", "");

		JSONObject userObj = new JSONObject();
		try {
			userObj.put("ui_lang_cd", locale);
			userObj.put("page_no", count);
			userObj.put("tag_ref_no", Constants.GUIDED_MEDITATION_REF_NO);
			userObj.put("user_ref_no", userId);
			userObj.put("fcm_token", deviceId);
			// is_user_subscribed is sent as the string 1 or 0, not as a JSON boolean.
			if(isSubscribed){
				userObj.put("is_user_subscribed", "1");
			}else{
				userObj.put("is_user_subscribed", "0");
			}
			new MandalaApiAsyncTasks(EndPoint.MEDIA_LIST_URL_V3, userObj, this).execute();
			isLoading = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the response array into HomeVO items with Gson, then appends them. An empty page sets
	 * isLastPage, which stops further bottom-reached requests. Any parse failure is only logged,
	 * leaving the list, isLastPage and the spinner as they were.
	 */
	private void setLiveUIelements(HttpResponseVO response) {
		try {
			JSONObject serverResponse = new JSONObject(response.getResponse());
			JSONArray responseData = serverResponse.getJSONArray("response");


			Gson gson = new Gson();
			Type listType = new TypeToken<List<HomeVO>>() {
			}.getType();

			ArrayList<HomeVO> liveListTemp = (ArrayList<HomeVO>) gson.fromJson(responseData.toString(), listType);
			isLastPage = liveListTemp.isEmpty();

			liveList.addAll(liveListTemp);

			// A new adapter over the grown list replaces the old one on every page, so the adapter
			// field follows the list now shown.
			adapter = new HomeLiveListAdapter(GuideMedFragment.this, liveList, mTextAudioTitle, mTextAudioDesc);
			lvLiveList.setAdapter(adapter);
			custom_progress.setVisibility(View.GONE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void asyncCallBackFunction(Object status, HttpResponseVO response, String methodName) {
		// Only replies whose method name contains the media-list endpoint are handled. isLoading
		// is cleared on success and failure alike, so the next bottom-reached event can send a
		// request.
		if (methodName.contains(EndPoint.MEDIA_LIST_URL_V3)) {
			isLoading = false;
			// status is compared with Boolean true, so false or any other object shows the generic
			// error.
			if (status.equals(true)) {
				setLiveUIelements(response);
			} else {
				showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
			}
		}

	}

}
