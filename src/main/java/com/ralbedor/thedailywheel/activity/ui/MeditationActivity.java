/*
 * Runs the bead-counting screen. Each fling of more than 100 pixels in any direction calls
 * meditate. meditate bumps the session counter, adds one to the stored unsent count, may vibrate
 * and shows the next of five looping GIFs. The today and lifetime figures shown are the last known
 * totals plus the session counter. On open while online, a leftover stored count is posted first
 * and then fresh totals are fetched; with no leftover, the totals are fetched directly. Leaving
 * with a nonzero counter posts the session count. asyncCallBackFunction tells the two post cases
 * apart through cacheDataExists.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.GIFView;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Digital bead counter. Each swipe counts one chant, may vibrate and swaps the GIF. The unsent
 * count is kept in prefs under "chant_count" until a post succeeds.
 */
public class MeditationActivity extends BaseActionBarActivity {
	
	/**
	 * Shows the session counter, and its text is the value onBackPressed posts.
	 */
	private TextView count_txt;
	private TextView tvLifeCount, tvDailyCount;
	/**
	 * Request body, rebuilt for every post.
	 */
	private JSONObject countObj;
	private ImageView imageToggleVibration;
	private LinearLayout linearLayout;
	/**
	 * Chants in this visit only; it only ever increases, and it is added to both totals for
	 * display.
	 */
	private int counter = 0;
	/**
	 * Both are first seeded from the stored unsent count, then replaced by server totals once the
	 * fetch reply arrives.
	 */
	private int dailyCount, lifeCount;
	private Vibrator vibrator;
	private SharedPreferences prefs;
	/*
	 * Selects the next GIF to show
	 * */
	private int swipeCount = 1;
	/**
	 * Bound in showDialog; null until that dialog has been built.
	 */
	public CheckBox dontShowAgain;
	/**
	 * Defaults to true and is persisted under "vibration_enabled" when toggled.
	 */
	private boolean vibrationEnabled;
	/**
	 * True while a leftover count from an earlier visit is being posted. It tells the callback to
	 * stay silent and fetch totals instead of closing the screen.
	 */
	private boolean cacheDataExists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meditation_activity);

		prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrationEnabled = prefs.getBoolean("vibration_enabled", true);
		// "chant_count" is kept as a decimal string, written by meditate; a missing key counts as
		// 0.
		dailyCount = Integer.parseInt(prefs.getString("chant_count", "0"));
		lifeCount = Integer.parseInt(prefs.getString("chant_count", "0"));

		// Offline, no request is made and the figures come only from the stored count.
		if (isOnline()) {
			sendAPIRequest();
		}

		// createUI must come first because it binds count_txt.
		createUI();
		counter = 0;
		count_txt.setText(String.valueOf(counter));
	}

	@Override
	protected void onResume() {
		super.onResume();
		recordScreenView("android_digital_beads", getClass().getSimpleName());
		logEvent("digital_beads_entry", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		logEvent("digital_beads_exit", null);
	}

	/*
	 * Makes the API calls to get the chant count data and post the chant count
	 * data.
	 */
	private void sendAPIRequest() {

		// The empty default separates "nothing saved" from a saved value, so only a real leftover
		// count triggers a post.
		String chantCount = prefs.getString("chant_count", "");

		if (!TextUtils.isEmpty(chantCount)) {
			countObj = new JSONObject();

			try {

				// Post the data for today and life count
				countObj.put("chant_count", chantCount);
				new MandalaApiAsyncTasks(EndPoint.POST_CHANT_URL, countObj, this)
						.execute();
				// Set so that the callback treats this reply as a background sync.
				cacheDataExists = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			// Get the data for today and life count
			new MandalaApiAsyncTasks(EndPoint.GET_CHANT_COUNT_URL, this).execute();

		}

	}

	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}
	
	/*
	 * This method is used to get the either the response of the get the chant
	 * count or post the chant count based on the success code.
	 */
	@Override
	public void asyncCallBackFunction(Object responseCode,
			final HttpResponseVO responseVO, String reqType) {

		// Both checks run on every reply and match by substring of the request URL.
		if (reqType.contains(EndPoint.GET_CHANT_COUNT_URL)) {

			// responseCode is an Object; equals(true) compares it with Boolean.TRUE, so only a
			// Boolean true counts as success.
			if (responseCode.equals(true)) {

				setMeditateUIElements(responseVO);

			} else {
				showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
			}
		}

		if (reqType.contains(EndPoint.POST_CHANT_URL)) {

			if (responseCode.equals(true)) {

				// The toast only appears for a user-driven post, not for a background sync.
				if (!cacheDataExists) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.str_count_saved), Toast.LENGTH_SHORT).show();
				}

				// Removing the key makes the next meditate count up again from the default "0".
				prefs.edit().remove("chant_count").apply();
			} else {
				
				if(!cacheDataExists) {
					showErrorMessage(getResources().getString(
							R.string.ERR_SOMETHING_WRONG));
				}
				
			}

			// After a background sync the totals are fetched so the screen shows the server's
			// figures. A user-driven post finishes the screen whether it succeeded or failed.
			if (cacheDataExists) {
				cacheDataExists = false;
				new MandalaApiAsyncTasks(EndPoint.GET_CHANT_COUNT_URL, this).execute();
			} else {
				finish();
			}

		}

	}

	
	/*
	 * This method is used to set the data for the life time and the daily count.
	 */
	private void setMeditateUIElements(HttpResponseVO responseVO) {

		try {

			// Expects {"response": {"chant_total_count": n, "chant_today_count": n}}. A missing
			// key throws and is caught, leaving the earlier figures unchanged.
			JSONObject obj = new JSONObject(responseVO.getResponse());

			JSONObject resObj = obj.getJSONObject("response");

			lifeCount = resObj.getInt("chant_total_count");
			dailyCount = resObj.getInt("chant_today_count");

			// For example, a server today count of 40 with counter 3 shows the label followed by
			// 43.
			String stringDaily = getResources().getString(R.string.str_today_count) + " " + String.valueOf(dailyCount + counter);
			tvDailyCount.setText(stringDaily);

			String stringLife = getResources().getString(R.string.str_Lifetime) + " " + String.valueOf(lifeCount + counter);
			tvLifeCount.setText(stringLife);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/*
	 * This method is used to make the post chant count API requests
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		countObj = new JSONObject();
		// When offline, nothing is sent. Each chant is already in "chant_count", and that value is
		// posted by sendAPIRequest on the next online open.
		if (counter > 0) {
			if (isOnline()) {
				try {
					countObj.put("chant_count", count_txt.getText().toString());
					new MandalaApiAsyncTasks(EndPoint.POST_CHANT_URL, countObj, this)
							.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.str_count_saved), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (counter == 0) {
			finish();
		}
	}

	/*
	 * This method is used to create the UI elements of the screen.
	 */
	private void createUI() {
		TextView subHeadingText = (TextView) findViewById(R.id.tv_subheading);
		ImageView imageLogo = (ImageView) findViewById(R.id.iv_logo);
		ImageView imageBack = (ImageView) findViewById(R.id.iv_back);
		imageToggleVibration = (ImageView) findViewById(R.id.iv_extra_option);

		imageBack.setOnClickListener(v -> onBackPressed());

		count_txt = (TextView) findViewById(R.id.tv_counter);
		linearLayout = (LinearLayout) findViewById(R.id.ll);
		tvLifeCount = (TextView) findViewById(R.id.tv_lifetimecount);
		tvDailyCount = (TextView) findViewById(R.id.tv_dailycount);

		subHeadingText.setVisibility(View.VISIBLE);
		subHeadingText.setText(getResources().getString(R.string.str_digital_bead));
		imageLogo.setVisibility(View.GONE);

		// The dialog shows unless the stored value is exactly "checked".
		if(!prefs.getString("skipMessage",  "NOT checked" ).equals("checked")) {
			showDialog();
		}

		imageToggleVibration.setVisibility(View.VISIBLE);

		if (vibrationEnabled) {
			imageToggleVibration.setImageResource(R.drawable.ic_vibrate_enabled);
		} else {
			imageToggleVibration.setImageResource(R.drawable.ic_vibrate_disabled);
		}

		// Flips the flag, the icon and the stored preference together, so the setting survives
		// later visits.
		imageToggleVibration.setOnClickListener(v -> {
            if (vibrationEnabled) {
                vibrationEnabled = false;
                imageToggleVibration.setImageResource(R.drawable.ic_vibrate_disabled);
                prefs.edit().putBoolean("vibration_enabled", false)
                        .apply();
                Toast.makeText(MeditationActivity.this, "Vibration disabled",
                        Toast.LENGTH_SHORT).show();
            } else {
                vibrationEnabled = true;
                imageToggleVibration.setImageResource(R.drawable.ic_vibrate_enabled);
                prefs.edit().putBoolean("vibration_enabled", true)
                        .apply();
                Toast.makeText(MeditationActivity.this, "Vibration enabled",
                        Toast.LENGTH_SHORT).show();
            }

        });

		GIFView gifView;
		try {
            // Clears any background before the GIF is placed.
            linearLayout.setBackgroundResource(0);
            // The opening GIF is gif5, the same one used for case 0 in meditate.
            gifView = new GIFView(this, R.drawable.gif5);
			System.gc();

			linearLayout.removeAllViews();

			// Fixed size of 600 by 500 pixels, the same size meditate uses.
			gifView.setLayoutParams(new ViewGroup.LayoutParams(600, 500));

			linearLayout.addView(gifView);

		} catch (Exception e) {

			e.printStackTrace();
		}

		// Set the chant count.
		String stringDaily = getResources().getString(R.string.str_today_count) + " " + String.valueOf(dailyCount + counter);
		String stringLife = getResources().getString(R.string.str_Lifetime) + " " + String.valueOf(lifeCount + counter);

		tvDailyCount.setText(stringDaily);
		tvLifeCount.setText(stringLife);

	}

	/*
	 * This method is used to create the dialog for the meditation screen
	 */
	private void showDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_view = inflater.inflate(R.layout.dialog_meditate, null);
        dontShowAgain = (CheckBox) dialog_view.findViewById(R.id.skip);

        builder.setView(dialog_view);
        builder.setMessage(Html.fromHtml(getResources().getString(R.string.str_swipe_meditate)));

        builder.setCancelable(true);
        // Only the OK button saves the checkbox choice. Cancelling the dialog leaves the
        // preference as it was, so the dialog returns next time.
        builder.setNeutralButton(getResources().getString(R.string.str_ok), (dialog, id) -> {
            logEvent("digital_beads_do_not_show_ok_click", null);
            String skipMessage = "NOT checked";
            if (dontShowAgain.isChecked())
                skipMessage = "checked";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("skipMessage", skipMessage);
            editor.apply();
        });

        dontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> logEvent("digital_beads_do_not_show_checked", null));

        // Show the dialog
        builder.show();

    }

	/**
	 * The direction checks run in order and count a fling once. For example, a fling 150 pixels up
	 * and 200 to the right matches the first branch only. Moves of 100 pixels or less on both axes
	 * are ignored.
	 */
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if ((e1.getY() - e2.getY()) > 100) { //Bottom to Top	
				meditate();
			}  else if ((e2.getY() - e1.getY()) > 100) { //Top to Bottom
				meditate();
			} else if ((e1.getX() - e2.getX()) > 100) { //Right to Left
				meditate();
			} else if ((e2.getX() - e1.getX()) > 100) {	//Left to Right
				meditate();
			}
			// The base SimpleOnGestureListener returns false here, so the fling is not reported as
			// consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	};

	GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);


	@Override
	public boolean onTouchEvent (MotionEvent event){
		// Only touches that no child view consumed reach this method.
		return gestureDetector.onTouchEvent(event);
	}

	private void meditate() {

		GIFView gifView = null;

		logEvent("digital_beads_bead_count_increased", null);
		logAction(11, "");

		linearLayout.setBackgroundResource(0);

		if (vibrationEnabled)
			vibrator.vibrate(150);

		counter++;

		count_txt.setText(String.valueOf(counter));
		// Read, add one, write back: a stored "4" becomes "5", and a missing key becomes "1".
		prefs.edit().putString("chant_count", String.valueOf(Integer.parseInt(prefs.getString("chant_count", "0")) + 1)).apply();

		System.gc();

		linearLayout.removeAllViews();

		try {

            // Cycle through the five GIFs, one per count.
            switch (swipeCount % 5) {
                case 0:
                    gifView = new GIFView(MeditationActivity.this, R.drawable.gif5);
                    break;
                case 1:
                    gifView = new GIFView(MeditationActivity.this, R.drawable.gif1);
                    break;
                case 2:
                    gifView = new GIFView(MeditationActivity.this, R.drawable.gif2);
                    break;
                case 3:
                    gifView = new GIFView(MeditationActivity.this, R.drawable.gif3);
                    break;
                case 4:
                    gifView = new GIFView(MeditationActivity.this, R.drawable.gif4);
                    break;
                default:
                    break;
            }

            // swipeCount advances only when a GIF was actually added.
            if (gifView != null) {
                gifView.setLayoutParams(new ViewGroup.LayoutParams(600, 500));
                linearLayout.addView(gifView);
                swipeCount++;
            }

            String stringDaily = getResources().getString(R.string.str_today_count) + " " + String.valueOf(dailyCount + counter);
            String stringLife = getResources().getString(R.string.str_Lifetime) + " " + String.valueOf(lifeCount + counter);

            tvDailyCount.setText(stringDaily);
            tvLifeCount.setText(stringLife);

        } catch (Exception e) {

            e.printStackTrace();
        }
	}

}
