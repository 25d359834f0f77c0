/*
 * Keeps a digital prayer-bead count. onCreate posts any stored unsent count before fetching
 * totals, and a flag tells the shared callback which post replied. Each fling runs meditate, which
 * bumps the session counter, vibrates when enabled, swaps the mandala GIF in a five-step cycle and
 * redraws the today and lifetime labels. Those labels are the server totals plus the beads not yet
 * sent. Leaving with beads posts the session count when online; that post's reply closes the
 * screen. Offline, the beads wait in preferences.
 */
package com.ralbedor.thedailywheel.activity;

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
 * Digital-bead counter screen. Each fling adds one to the session count and to the unsent count
 * under "chant_count", so a count that was never sent is posted the next time this screen opens, before
 * the totals are fetched.
 */
public class MeditationActivity extends BaseActionBarActivity {

    /**
     * counter is this session's bead count and is reset to 0 in onCreate. swipeCount starts at 1,
     * so the first fling picks gif1 through swipeCount % 5; it grows by one for each GIF shown.
     */
    private int counter = 0, swipeCount = 1;
    /**
     * Server totals from the last successful fetch. They stay 0 until one arrives, so until then
     * the labels show only the session count.
     */
    private int lifeCount, dailyCount;
    private TextView count_txt, tvLifeCount, tvDailyCount;
    private LinearLayout linearLayout;
    /**
     * True only while a post of the stored unsent count from onCreate awaits its reply. It hides
     * that post's toast and error, and it makes the reply fetch totals instead of closing the
     * screen.
     */
    private boolean cacheDataExists;
    private JSONObject countObj;
    private SharedPreferences prefs;
    /**
     * The dialog's "don't show again" box, assigned in showDialog; it is null if the dialog was
     * skipped.
     */
    public CheckBox dontShowAgain;
    private ImageView imageToggleVibration;
    private boolean vibrationEnabled;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meditation_activity);

        // This one preferences file holds the unsent "chant_count", the "vibration_enabled" toggle
        // and the "skipMessage" dialog choice.
        prefs = this.getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration stays on unless the user switched it off on an earlier visit.
        vibrationEnabled = prefs.getBoolean("vibration_enabled", true);
        // Offline, no request is made at all, so the labels stay unset until the first fling fills
        // them from zero totals.
        if (isOnline()) {
            sendAPIRequest();
        }
        createUI();

        counter = 0;

        count_txt.setText(String.valueOf(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_digital_beads", this.getClass().getSimpleName());
        logEvent("digital_beads_entry",null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("digital_beads_exit",null);
    }

    private void sendAPIRequest() {

        // The key holds a decimal string. It is absent, and so reads as empty, when nothing is
        // waiting to be sent.
        String chantCount = prefs.getString("chant_count", "");

        if (!TextUtils.isEmpty(chantCount)) {
            countObj = new JSONObject();
            try {
                // The stored count is sent as the string it was saved as, not as a number.
                countObj.put("chant_count", chantCount);
                new MandalaApiAsyncTasks(EndPoint.POST_CHANT_URL, countObj, this)
                        .execute();
                // Marks that the coming POST reply belongs to the stored count, not to leaving the
                // screen.
                cacheDataExists = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // Nothing is stored, so the totals are fetched straight away.
            new MandalaApiAsyncTasks(EndPoint.GET_CHANT_COUNT_URL, this)
                    .execute();

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void asyncCallBackFunction(Object responseObject, HttpResponseVO response, String url) {

        // Replies are told apart by a substring match on the request URL, and both checks run for
        // every reply.
        if (url.contains(EndPoint.GET_CHANT_COUNT_URL)) {

            // Only a Boolean true counts as success; any other value shows the generic error.
            if (responseObject.equals(true)) {

                setMeditateUIElements(response);

            } else {

                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }

        }

        if (url.contains(EndPoint.POST_CHANT_URL)) {

            if (responseObject.equals(true)) {

                // A post of the stored count stays silent. Only a post made on leaving tells the
                // user the count was saved.
                if (!cacheDataExists) {
                    Toast.makeText(this,
                            getResources().getString(R.string.str_count_saved),
                            Toast.LENGTH_SHORT).show();
                }

                // The stored value already holds this session's beads, because meditate adds each
                // one to it. Removing it after a successful post keeps them from being sent twice.
                // For example, three flings store "3", the back press posts "3", and success
                // deletes the key; on failure "3" stays and is sent on the next open.
                prefs.edit()
                        .remove("chant_count")
                        .apply();
            } else {
                if (!cacheDataExists) {
                    showErrorMessage(getResources().getString(
                            R.string.ERR_SOMETHING_WRONG));
                }
            }

            // After the stored-count post, whether it worked or not, the totals are fetched. Any
            // other post came from leaving, so its reply closes the screen.
            if (cacheDataExists) {
                cacheDataExists = false;

                new MandalaApiAsyncTasks(EndPoint.GET_CHANT_COUNT_URL, this)
                        .execute();

            } else {
                finish();
            }

        }

    }

    private void setMeditateUIElements(HttpResponseVO response) {

        JSONObject responseObj;
        try {

            // The body must be JSON with an object "response" holding both counts. Bad JSON or a
            // missing key is only logged, and the labels stay as they were.
            responseObj = new JSONObject(response.getResponse());

            JSONObject jsonObject = responseObj.getJSONObject("response");

            lifeCount = jsonObject.getInt("chant_total_count");
            dailyCount = jsonObject.getInt("chant_today_count");

            // The session counter is added because those beads are not on the server yet. For
            // example, with today 40, lifetime 900 and 2 flings made before the reply, the labels
            // read 42 and 902.
            String dailyTitle = getResources().getString(
                    R.string.str_today_count)
                    + " "
                    + String.valueOf(dailyCount
                    + counter);
            tvDailyCount.setText(dailyTitle);
            String lifeTitle = getResources()
                    .getString(R.string.str_Lifetime)
                    + " "
                    + String.valueOf(lifeCount + counter);
            tvLifeCount.setText(lifeTitle);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        countObj = new JSONObject();

        // counter is never negative, so these two branches cover every case. With no beads,
        // nothing is posted.
        if (counter > 0) {

            if (isOnline()) {
                try {

                    // count_txt always shows counter, so this sends the session count as a string.
                    countObj.put("chant_count", count_txt.getText()
                            .toString());

                    new MandalaApiAsyncTasks(EndPoint.POST_CHANT_URL, countObj,
                            this).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline, the beads stay in the stored "chant_count" and go out the next time the
                // screen opens online.
                Toast.makeText(this,
                        getResources().getString(R.string.str_count_saved),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (counter == 0) {
            finish();
        }

    }

    private void createUI() {

        TextView subHeading = (TextView) findViewById(R.id.tv_subheading);
        ImageView logoImg = (ImageView) findViewById(R.id.iv_logo);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        imageToggleVibration = (ImageView) findViewById(R.id.iv_extra_option);

        // The back arrow takes the same path as system back, so the session count gets posted.
        backButton.setOnClickListener(v -> onBackPressed());

        count_txt = (TextView) findViewById(R.id.tv_counter);
        linearLayout = (LinearLayout) findViewById(R.id.ll);
        tvLifeCount = (TextView) findViewById(R.id.tv_lifetimecount);
        tvDailyCount = (TextView) findViewById(R.id.tv_dailycount);

        subHeading.setVisibility(View.VISIBLE);
        subHeading.setText(getResources().getString(
                R.string.str_digital_bead));

        logoImg.setVisibility(View.GONE);

        String skipMessage = prefs.getString("skipMessage",
                "NOT checked");

        // Any value other than "checked" shows the dialog, including the default when the key was
        // never written.
        if (!skipMessage.equals("checked")) {
            showDialog();

        }

        // Show and configure vibration toggle
        imageToggleVibration.setVisibility(View.VISIBLE);
        if (vibrationEnabled) {
            imageToggleVibration.setImageResource(R.drawable.ic_vibrate_enabled);
        } else {
            imageToggleVibration.setImageResource(R.drawable.ic_vibrate_disabled);
        }

        // The toggle changes the field, the icon and the stored flag together, so the next visit
        // opens in the same state.
        imageToggleVibration.setOnClickListener(v -> {
            if (vibrationEnabled) {
                vibrationEnabled = false;
                imageToggleVibration.setImageResource(R.drawable.ic_vibrate_disabled);
                prefs.edit().putBoolean("vibration_enabled", false).apply();
                Toast.makeText(this, "Vibration disabled", Toast.LENGTH_SHORT).show();
            } else {
                vibrationEnabled = true;
                imageToggleVibration.setImageResource(R.drawable.ic_vibrate_enabled);
                prefs.edit().putBoolean("vibration_enabled", true).apply();
                Toast.makeText(this, "Vibration enabled", Toast.LENGTH_SHORT).show();
            }
        });

        try {

            linearLayout.setBackgroundResource(0);

            // gif5 is shown first so that the fling cycle, which starts at gif1, continues from
            // it.
            GIFView gifImageView = new GIFView(this, R.drawable.gif5);

            System.gc();

            linearLayout.removeAllViews();

            // ViewGroup.LayoutParams takes pixels, so the GIF is a fixed 600 by 500 px on every
            // screen density.
            ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(600,
                    500);
            gifImageView.setLayoutParams(viewParam);

            linearLayout.addView(gifImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_meditate, null);
        dontShowAgain = (CheckBox) view.findViewById(R.id.skip);
        builder.setView(view);
        builder.setMessage(
                Html.fromHtml(getResources().getString(R.string.str_swipe_meditate)));
        // Closing the dialog by back or by an outside tap skips the OK handler. Nothing is stored,
        // and the dialog returns on the next visit.
        builder.setCancelable(true);
        builder.setNeutralButton(getResources().getString(R.string.str_ok),
                (dialog, which) -> {
                    logEvent("digital_beads_do_not_show_ok_click",null);
                    String text = "NOT checked";
                    if (dontShowAgain.isChecked()) {
                        text = "checked";

                    }

                    SharedPreferences.Editor editor = prefs
                            .edit();
                    editor.putString("skipMessage", text);
                    editor.apply();
                });
        dontShowAgain.setOnCheckedChangeListener(
                (buttonView, isChecked) -> logEvent("digital_beads_do_not_show_checked",null));
        builder.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch the activity receives goes to the detector, and the detector's result is
        // returned.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A fling counts one bead when it moves more than 100 px along either axis. The checks are
     * exclusive, so a diagonal fling still counts once. For example, y from 500 to 350 is 150 and
     * counts; a move of 80 px both ways counts nothing.
     */
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (e1.getY() - e2.getY() > 100) {
                meditate();
            } else if (e2.getY() - e1.getY() > 100) {
                meditate();
            } else if (e1.getX() - e2.getX() > 100) {
                meditate();
            } else if (e2.getX() - e1.getX() > 100) {
                meditate();
            }

            // SimpleOnGestureListener.onFling returns false, so the fling is not reported as
            // consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    };

    /**
     * Declared after the listener on purpose: field initializers run in textual order, so the
     * listener already exists when it is passed here.
     */
    GestureDetector gestureDetector = new GestureDetector(
            simpleOnGestureListener);

    private void meditate() {

        logEvent("digital_beads_bead_count_increased",null);
        logAction(11,"");
        linearLayout.setBackgroundResource(0);

        // Add vibration
        if (vibrationEnabled) {
            vibrator.vibrate(150L); // Vibrate for 150 ms
        }

        counter++;

        count_txt.setText(String.valueOf(counter));

        // Each fling reads the stored count (an absent key reads as "0"), adds one and writes it
        // back, so "4" becomes "5". Because this runs every time, the beads are kept even if the
        // screen never reaches its back press.
        prefs.edit().putString("chant_count", String.valueOf(Integer.parseInt(prefs.getString("chant_count", "0")) + 1)).apply();

        System.gc();

        linearLayout.removeAllViews();

        try {

            GIFView gifImageView = null;

            // swipeCount 1 to 4 picks gif1 to gif4, 5 gives remainder 0 and picks gif5, and 6
            // starts again at gif1.
            switch (swipeCount % 5) {
                case 0:
                    gifImageView = new GIFView(this, R.drawable.gif5);
                    break;
                case 1:
                    gifImageView = new GIFView(this, R.drawable.gif1);
                    break;
                case 2:
                    gifImageView = new GIFView(this, R.drawable.gif2);
                    break;
                case 3:
                    gifImageView = new GIFView(this, R.drawable.gif3);
                    break;
                case 4:
                    gifImageView = new GIFView(this, R.drawable.gif4);
                    break;
            }

            if (gifImageView != null) {
                ViewGroup.LayoutParams viewParam = new ViewGroup.LayoutParams(
                        600, 500);
                gifImageView.setLayoutParams(viewParam);

                linearLayout.addView(gifImageView);
                ++swipeCount;
            }

            // The labels are rebuilt from the cached totals plus the new counter, without another
            // request.
            String dailyTitle1 = getResources().getString(
                    R.string.str_today_count)
                    + " " + String.valueOf(dailyCount + counter);
            String lifeTitle1 = getResources().getString(
                    R.string.str_Lifetime)
                    + " " + String.valueOf(lifeCount + counter);
            tvDailyCount.setText(dailyTitle1);
            tvLifeCount.setText(lifeTitle1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
