/*
 * Shows one intention's daily progress. The intention_ref_no from the intent drives a
 * GET_INTENTION_DETAIL_V2 fetch that fills the title, duration, reminder, a four-slice pie chart
 * and today's review state. Submitting a review posts to DAILY_REVIEW_INTENTION and, on success,
 * fetches the details again so the UI locks the review. Delete asks for confirmation, calls
 * INTENTION_DELETE_URL and finishes after a success dialog. All three replies return through
 * asyncCallBackFunction, which routes on the endpoint prefix found in the called URL. The flag
 * field picks which toast the reloaded details show.
 */
package com.ralbedor.thedailywheel.activity.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.PieHelper;
import com.ralbedor.thedailywheel.customviews.PieView;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.IntentionVO;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request URL is an endpoint prefix plus intent_ref_no, so the reference number must be read
 * before any request is sent.
 */
public class IntentionDetailActivity extends BaseActionBarActivity implements View.OnClickListener, AsyncCallBackInterface {
    private static final String TAG = "IntentionDetailActivity";
    TextView mTextToolBarHeader;
    ImageView mImageBack;
    TextView mTextDelete;

    TextView mTextIntentionTitle;
    TextView mtvDuration;
    TextView mtvReminder;
    TextView mtvReviewSubmit;
    int intent_ref_no = 0;
    ProgressBarCircularIndeterminate progress;
    private PieView chartView;

    private RadioButton radioNoSuccess, radioPartialSuccess, radioTotalSuccess;
    private RadioGroup rg_review;
    /**
     * Static, so the last submitted review value is shared across all instances of this activity.
     */
    static int sRadioButtonDailyReview;
    /**
     * true for the first load; set false after a successful review submit so the reload shows the
     * submission confirmation toast.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch goes through onNewIntent, so the first launch and any later intent delivered to
        // an existing instance share the same setup.
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_intention_detail",this.getClass().getSimpleName());
        logEvent("intention_detail_entry",null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("intention_detail_exit",null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extrasBundle = intent.getExtras();
        // Without the intention_ref_no extra the whole setup is skipped: no layout is set, the
        // view fields stay null and nothing is fetched.
        if (extrasBundle != null && extrasBundle.containsKey("intention_ref_no")) {
            setContentView(R.layout.activity_intention_detail);
            // getInt returns 0 if the value is missing or stored as another type.
            intent_ref_no = extrasBundle.getInt("intention_ref_no");
            progress = (ProgressBarCircularIndeterminate)findViewById(R.id.custom_progress);
            mTextToolBarHeader = (TextView)findViewById(R.id.text_title);
            mImageBack = (ImageView)findViewById(R.id.image_back_header);
            mTextDelete = (TextView)findViewById(R.id.text_post);
            mTextIntentionTitle = (TextView)findViewById(R.id.text_intention_text);
            mtvDuration = (TextView)findViewById(R.id.tv_int_duration);
            mtvReminder = (TextView)findViewById(R.id.tv_int_reminder);
            mtvReviewSubmit = (TextView)findViewById(R.id.tv_intent_submit_review);
            chartView = findViewById(R.id.progress_chart);
            rg_review = findViewById(R.id.radio_group);
            radioNoSuccess = findViewById(R.id.radio_nosuccess);
            radioPartialSuccess = findViewById(R.id.radio_partialsuccess);
            radioTotalSuccess = findViewById(R.id.radio_totalsuccess);

            mTextToolBarHeader.setText(getResources().getString(R.string.str_daily_progress));
            mTextDelete.setText(getText(R.string.str_delete));
            mTextDelete.setTextColor(ContextCompat.getColor(this,R.color.white_color));
            mTextDelete.setVisibility(View.VISIBLE);
            mtvReviewSubmit.setOnClickListener(this);
            mTextDelete.setOnClickListener(this);
            mImageBack.setOnClickListener(this);
            chartView.selectedPie(-1);

            //for setting fonts
            Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/seravek-regular.ttf");
            radioNoSuccess.setTypeface(myfont);
            radioPartialSuccess.setTypeface(myfont);
            radioTotalSuccess.setTypeface(myfont);
            // The fetch is asynchronous, so the listener below is attached before the response
            // arrives and setIntentUIElements runs.
            sendAPIRequest();

            // The listener only logs analytics; the chosen review is read from the radio buttons'
            // checked state at submit time.
            rg_review.setOnCheckedChangeListener((radioGroup, i) -> {
                Log.d(TAG, "onCheckedChanged: "+i);
                if (i == R.id.radio_nosuccess){
                    logEvent("intention_detail_no_success_click",null);
                }else if (i == R.id.radio_partialsuccess) {
                    logEvent("intention_detail_partial_success_click",null);
                }else if (i == R.id.radio_totalsuccess) {
                    logEvent("intention_detail_total_success_click",null);
                }
            });
        }
    }


    private void sendAPIRequest() {
        progress.setVisibility(View.VISIBLE);
        // For example, ref 42 gives the detail prefix followed by 42; the callback recognises the
        // reply by that prefix.
        new MandalaApiAsyncTasks(EndPoint.GET_INTENTION_DETAIL_V2+intent_ref_no, this).execute();
    }
    private void sendDailyReviewApiReq() {
        // Maps the checked button to the review code: none 0, partial 1, total 2, and 3 when
        // nothing is checked.
        if (radioNoSuccess.isChecked())
            sRadioButtonDailyReview = 0;
        else if (radioPartialSuccess.isChecked())
            sRadioButtonDailyReview = 1;
        else if (radioTotalSuccess.isChecked())
            sRadioButtonDailyReview = 2;
        else
            sRadioButtonDailyReview = 3;
        JSONObject reviewJsonObject = new JSONObject();
        try {
            reviewJsonObject.put("review", sRadioButtonDailyReview);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends {"review": code} for this intention; a success triggers a fresh detail fetch in
        // the callback.
        new MandalaApiAsyncTasks(EndPoint.DAILY_REVIEW_INTENTION+intent_ref_no, reviewJsonObject, this).execute();
    }

    private void sendDeleteIntentionRequest() {
        new MandalaApiAsyncTasks(EndPoint.INTENTION_DELETE_URL+intent_ref_no, this).execute();
    }

    @Override
    public void asyncCallBackFunction(Object successFlag, HttpResponseVO response, String apiCall) {
        // The three checks are separate ifs using contains, so no endpoint prefix may appear
        // inside another's URL, or one reply would run several branches.
        if (apiCall.contains(EndPoint.GET_INTENTION_DETAIL_V2)) {
            progress.setVisibility(View.GONE);
            // equals(true) autoboxes to Boolean.TRUE, so only a Boolean true counts as success;
            // any other object takes the error branch.
            if(successFlag.equals(true)){
                Log.d(TAG, "asyncCallBackFunction: "+response.getResponse());
                // A parse failure closes the screen through showErrorMessageFinish, while a failed
                // request only shows a message and keeps it open.
                if (!setIntentUIElements(response))
                    showErrorMessageFinish(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
            else {
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
            }
        }
        if (apiCall.contains(EndPoint.DAILY_REVIEW_INTENTION)) {
            if (successFlag.equals(true)) {
                // Cleared before the reload so setIntentUIElements shows INFO_REVIEW_SUBMITTED
                // instead of the already-submitted notice.
                flag = false;
                sendAPIRequest();
            }
            else
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
        }
        if (apiCall.contains(EndPoint.INTENTION_DELETE_URL)) {
            if(successFlag.equals(true)){
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getResources().getString(R.string.str_success));
                alertDialog.setMessage(getResources().getString(R.string.INFO_INTENTION_DELETED_SUCCESSFULLY));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.str_ok),
                        (dialog, which) -> {
                            alertDialog.dismiss();
                            // Finishing after the OK button leaves the detail screen once its
                            // intention no longer exists.
                            finish();
                        });
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

            }
            else
                showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
        }
    }

    /**
     * Returns false on any JSONException, such as a missing key or bad JSON. Views updated before
     * the failing key keep their new values.
     */
    private boolean setIntentUIElements(HttpResponseVO response) {
        //code to parse the JSON object and set the value in intention object vo gson...
        boolean result = true;
        JSONObject objResponse;
        try {
            objResponse = new JSONObject(response.getResponse());
            JSONObject objIntention = objResponse.getJSONObject("intentionObj");
            boolean isReviewSubmitted = objResponse.getBoolean("isReviewSubmitted");
            int todayReviewResponse = objResponse.getInt("today_review");
            if (isReviewSubmitted) {
                // A today_review outside 0 to 2 checks nothing, but the buttons are still disabled
                // below.
                switch (todayReviewResponse){
                    case 0: radioNoSuccess.setChecked(true); break;
                    case 1: radioPartialSuccess.setChecked(true); break;
                    case 2: radioTotalSuccess.setChecked(true);break;
                }
                // Disabling the RadioGroup does not disable its children, so each button is
                // disabled too, to block a second review.
                rg_review.setEnabled(false);
                radioNoSuccess.setEnabled(false);
                radioTotalSuccess.setEnabled(false);
                radioPartialSuccess.setEnabled(false);
                radioPartialSuccess.getBackground().setAlpha(128);  // 128 here is the alpha for 50%
                mtvReviewSubmit.setVisibility(View.GONE);
                if (flag) {
                    Toast.makeText(this, getResources().getString(R.string.str_review_submitted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.INFO_REVIEW_SUBMITTED), Toast.LENGTH_SHORT).show();
                }
            }
            Gson gson = new Gson();
            Type IntentionOb = new TypeToken<IntentionVO>() {
            }.getType();
            // Gson maps the nested intentionObj JSON onto IntentionVO for the title, duration and
            // reminder.
            IntentionVO iobj = gson.fromJson(objIntention.toString(), IntentionOb);
            mTextIntentionTitle.setText(iobj.getIntention_text());
            String durText = iobj.getIntention_duration() + " "+ getResources().getString(R.string.str_days);
            mtvDuration.setText(durText);
            mtvReminder.setText(iobj.getReminder());
            // The key names must match the server's response spelling exactly; a missing key
            // throws and fails the whole parse.
            float totalSuccess = (float) objResponse.getDouble("total_success_percenntage");
            float partialSuccess = (float)objResponse.getDouble("partial_success_percenntage");
            float noSuccess = (float)objResponse.getDouble("no_success_percenntage");
            ArrayList<PieHelper> mData = new ArrayList<>();
            mData.add(new PieHelper(totalSuccess, ContextCompat.getColor(this, R.color.total_success)));
            mData.add(new PieHelper(partialSuccess, ContextCompat.getColor(this, R.color.partial_success)));
            mData.add(new PieHelper(noSuccess, ContextCompat.getColor(this, R.color.no_success)));
            // The fourth, white slice fills the rest to 100; for example 40, 25 and 10 give 100 -
            // 40 - 25 - 10 = 25.
            mData.add((new PieHelper((100 - totalSuccess - partialSuccess - noSuccess), ContextCompat.getColor(this, R.color.white_color))));
            chartView.setData(mData);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageBack){
            finish();
        }else if (v == mtvReviewSubmit){
            logEvent("intention_detail_review_submit",null);
            sendDailyReviewApiReq();
        }else if (v == mTextDelete){
            logEvent("intention_detail_delete_option_click",null);
            // Dialog yes sends the delete request and no only dismisses; unlike the success
            // dialog, this one stays cancellable.
            logAction(10,"");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.INFO_DELETE_INTENTION));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.str_yes),
                    (dialog, which) -> {
                        logEvent("intention_detail_delete_yes_click",null);
                        alertDialog.dismiss();
                        sendDeleteIntentionRequest();
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.str_no),
                    (dialog, which) -> {
                        logEvent("intention_detail_delete_no_click",null);
                        dialog.dismiss();
                    });
            alertDialog.show();
        }
    }

}
