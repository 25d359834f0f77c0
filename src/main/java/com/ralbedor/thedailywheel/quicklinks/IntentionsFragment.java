/*
 * Shows the user's intentions fetched from the server and lets the user add a new one with a
 * title, a duration and a daily reminder time. onCreateView wires the views and listeners and
 * requests the list. Results come back through asyncCallBackFunction, which checks the request
 * URL: list responses rebuild the rows in setIntentUiElements, and add responses show a message
 * and then reload the list. Three panels switch visibility between an empty-state prompt, the add
 * form and the list. readTime and formatTime fill the reminder field that the save handler
 * validates and sends.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.IntentionDetailActivity;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.IntentionVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentionsFragment extends ScrollTabHolderFragment {

    private View rootView;
    private LinearLayout llAddIntent;
    private RelativeLayout llSetIntent;
    private RelativeLayout llShowIntent;
    private TextView mtvAddIntent;
    private LinearLayout linearLayoutInflater;
    private EditText metIntentTitle;
    private Spinner mSpinnerDuration;
    private TextView mtvTime;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Default labels that onCreate replaces with the days_arr resource. The save handler maps
     * spinner position to days (0 to 14, 1 to 21) by index, not by label text.
     */
    private String[] mDuration = {"14 days", "21 days"};

    public static Fragment newInstance() {
        IntentionsFragment f = new IntentionsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which builds the spinner adapter from this array. The
        // fragment lifecycle guarantees that order.
        mDuration = getResources().getStringArray(R.array.days_arr);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the layout's root element are
        // not applied from a container.
        rootView = inflater.inflate(R.layout.activity_intention, null);
        llSetIntent = rootView.findViewById(R.id.ll_gotointention);
        llAddIntent = rootView.findViewById(R.id.ll_setintent);
        llShowIntent = rootView.findViewById(R.id.ll_intents);
        TextView tvSetIntention = rootView.findViewById(R.id.tv_setintention);
        mtvAddIntent = rootView.findViewById(R.id.tv_add_intent);
        LinearLayout llRemainder = rootView.findViewById(R.id.ll_remainder);
        LinearLayout llSpinner = rootView.findViewById(R.id.ll_spinner);
        final TextView tvIntentSave = rootView.findViewById(R.id.tv_intent_save);
        metIntentTitle = (EditText) rootView.findViewById(R.id.et_intention_title);
        mtvTime = (TextView) rootView.findViewById(R.id.tv_intent_time);
        linearLayoutInflater = (LinearLayout) rootView.findViewById(R.id.ll_intentinflator);
        mSpinnerDuration = (Spinner) rootView.findViewById(R.id.sp_intent_duration);

        //Creating the ArrayAdapter instance having the duration list
        final ArrayAdapter aa = new ArrayAdapter(this.getActivity(), R.layout.text_spinner_row, mDuration);
        // The dropdown rows use the same row layout as the closed spinner, so both look alike.
        aa.setDropDownViewResource(R.layout.text_spinner_row);


        // A hint, so that a reminder never picked reads as empty.
        mtvTime.setHint("hh:mm");


        // Strips any newlines from the intention title
        metIntentTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {

                int end = s.length();

                // Walks from the end toward the start so that removing a character does not shift
                // the indices of characters not yet checked. A removal comes back through this
                // watcher, which removes the rest, so indices past the new end are passed over.
                for (int i = end; i > 0; i--) {
                    if (i <= s.length() && s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }
        });


        // Rejects surrogate (emoji) and other-symbol characters
        InputFilter EMOJI_FILTER_NEW = (source, start, end, dest, dstart, dend) -> {

            // Checks each character of the incoming text. A single surrogate or other-symbol
            // character rejects the whole insertion, because returning an empty string replaces
            // the entire source, while returning null keeps the input unchanged.
            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        };

        metIntentTitle.setFilters(new InputFilter[]{EMOJI_FILTER_NEW});

        // The length filter runs first and truncates input to 200 characters. The emoji filter
        // then checks what remains.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(200);
        FilterArray[1] = EMOJI_FILTER_NEW;
        metIntentTitle.setFilters(FilterArray);


        tvIntentSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAction(9, "");
                hideKeyboard(metIntentTitle);
                String intention_text;
                int intention_duration = 0;

                // Positions other than 0 or 1, for example -1 when nothing is selected, leave the
                // duration at 0.
                int currentSpinnerSelect = mSpinnerDuration
                        .getSelectedItemPosition();
                if (currentSpinnerSelect == 0) {
                    intention_duration = 14;
                } else if (currentSpinnerSelect == 1) {
                    intention_duration = 21;
                }

                JSONObject jsonObject = new JSONObject();
                String reminder = mtvTime.getText().toString();
                intention_text = metIntentTitle.getText().toString().trim();
                // Errors are reported one at a time, in this priority: empty title, then title
                // length, then missing reminder. The reminder is empty until a time is picked,
                // because the hint is not part of the text.
                if ((Utility.isNullOrEmpty(intention_text) || Utility.isNullOrEmpty(reminder)) || intention_text.length() > 200) {
                    if (Utility.isNullOrEmpty(intention_text)) {
                        showErrorMessage(getResources().getString(R.string.err_intention));
                    } else if (intention_text.length() >= 200) {
                        showErrorMessage(getResources().getString(R.string.err_title_length));
                    } else if (Utility.isNullOrEmpty(reminder)) {
                        showErrorMessage(getResources().getString(R.string.err_reminder));
                    }
                } else {
                    try {
                        // The server receives a wrapper whose only key, "data", holds the inner
                        // object serialized as a string, e.g.
                        // {"data":"{\"intention_text\":\"Read\",\"intention_duration\":14,\"reminder\":\"07:05\",\"timezone\":\"GMT+05:30\"}"}.
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject.put("intention_text", metIntentTitle.getText().toString().trim());
                        jsonObject.put("intention_duration", intention_duration);
                        jsonObject.put("reminder", mtvTime.getText().toString());
                        jsonObject.put("timezone", getCurrentTimezoneOffset());
                        jsonObject1.put("data", jsonObject.toString());
                        new MandalaApiAsyncTasks(EndPoint.ADD_NEW_INTENTION_URL, jsonObject1, (BaseActionBarActivity) getActivity(), IntentionsFragment.this).execute();
                        // The form is cleared as soon as the request starts, without waiting for
                        // the result. Setting the adapter again resets the spinner to its first
                        // item, 14 days.
                        metIntentTitle.setText("");
                        mtvTime.setText("");
                        mSpinnerDuration.setAdapter(aa);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        mSpinnerDuration.setAdapter(aa);
        llRemainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(metIntentTitle);
                // Opens the time picker. Its chosen time reaches the reminder field through
                // formatTime.
                readTime();

            }
        });
        tvSetIntention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logEvent("my_intentions_set_your_intention_click", null);
                // Switches from the empty-state prompt to the add form and hides the add link
                // while the form is open.
                llSetIntent.setVisibility((View.GONE));
                llAddIntent.setVisibility(View.VISIBLE);
                mtvAddIntent.setVisibility((View.GONE));
                logAction(8, "");
            }
        });
        mtvAddIntent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logEvent("my_intentions_save_intention_click", null);
                // Hides the list and opens the add form in its place.
                llShowIntent.setVisibility((View.GONE));
                llAddIntent.setVisibility(View.VISIBLE);
            }
        });

        llSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("my_intentions_duration_click", null);
                // Lets taps anywhere on the surrounding row open the spinner's dropdown.
                mSpinnerDuration.performClick();
            }
        });
        hideKeyboard(metIntentTitle);
        sendApiRequest();

        // While the form is open, the rows container and the add link are hidden so only the form
        // shows. Otherwise the list is requested again.
        if (llAddIntent.getVisibility() == View.VISIBLE) {
            linearLayoutInflater.setVisibility(View.GONE);
            mtvAddIntent.setVisibility(View.GONE);
        } else {
            sendApiRequest();
        }

        return rootView;
    }

    @Override
    protected void showErrorMessage(String msg) {
        // The dialog cannot be cancelled by back or an outside touch, so only the OK button
        // dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.str_error));
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.str_ok), (dialog, which) -> alertDialog.dismiss());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("my_intentions_entry", null);
        // On every return to the screen the list is reloaded, unless the add form is open. When
        // there is no network connection an error dialog is shown instead of a request.
        if (llAddIntent.getVisibility() == View.VISIBLE) {
            linearLayoutInflater.setVisibility(View.GONE);
            mtvAddIntent.setVisibility(View.GONE);
        } else if (isOnline()) {
            sendApiRequest();
        } else {
            showErrorMessage(getResources().getString(R.string.str_no_network));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("my_intentions_exit", null);
    }

    private void sendApiRequest() {
        // Request with no body. Its result arrives in asyncCallBackFunction matched by
        // GET_ALL_INTENTIONS_URL.
        new MandalaApiAsyncTasks(EndPoint.GET_ALL_INTENTIONS_URL, (BaseActionBarActivity) getActivity(), IntentionsFragment.this).execute();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flag 0 hides the keyboard unconditionally for the window that holds the view.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Clears the old rows and parses "count" and "myIntentionArr" from the response. It then
     * builds one row per intention, with Gson mapping each element to an IntentionVO. Any parse or
     * layout exception is printed, leaving the rows removed and panel visibility unchanged.
     */
    private void setIntentUiElements(HttpResponseVO mHttpResponseVO) {
        try {
            linearLayoutInflater.removeAllViews();
            ArrayList<IntentionVO> mIntentionList = new ArrayList<IntentionVO>(5);
            JSONObject json = new JSONObject(mHttpResponseVO.getResponse());
            // When the count is 0 the array is not read. The list stays empty, so the empty-state
            // prompt is shown below.
            int intention_count = json.getInt("count");

            if (intention_count != 0) {
                llShowIntent.setVisibility((View.VISIBLE));
                JSONArray mIntentionArray = json.getJSONArray("myIntentionArr");
                Gson gson = new Gson();
                Type type = new TypeToken<List<IntentionVO>>() {
                }.getType();
                mIntentionList.clear();
                mIntentionList = gson.fromJson(mIntentionArray.toString(), type);
                for (int i = 0; i < mIntentionList.size(); i++) {
                    final View view = getLayoutInflater().inflate(R.layout.intention_row, null);
                    TextView mIntentionTitle = (TextView) view.findViewById(R.id.tv_intent_title);
                    mIntentionTitle.setText(mIntentionList.get(i).getIntention_text());
                    // The tag stores the row's index into the list captured below. The click
                    // handler uses it to find the reference number passed to the detail screen.
                    view.setTag(i);
                    final ArrayList<IntentionVO> finalMIntentionList = mIntentionList;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logEvent("my_intentions_intention_click", null);
                            int currentViewTag = (int) view.getTag();
                            int currentIntentionId = finalMIntentionList.get(currentViewTag).getIntention_ref_no();
                            Intent intention = new Intent(getActivity(), IntentionDetailActivity.class);
                            intention.putExtra("intention_ref_no", currentIntentionId);
                            gotoClass(intention);
                        }
                    });
                    linearLayoutInflater.addView(view);
                }
            }
            // The add link depends on list size. At 3 intentions it is shown by the check below.
            // At exactly 5 it is hidden. Above 5, neither branch changes it.
            if (mIntentionList.size() == 5) {
                mtvAddIntent.setVisibility((View.GONE));
            }
            // An empty list brings back the "set your intention" prompt.
            if (mIntentionList.size() == 0) {
                llSetIntent.setVisibility(View.VISIBLE);
            }
            if (!(mIntentionList.size() >= 5)) {
                mtvAddIntent.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncCallBackFunction(Object outputResponse, HttpResponseVO mHttpResponseVO, String apiUrl) {
        // Dispatch uses a substring match on the URL, and outputResponse is compared with Boolean
        // true. Any other value, including false, is treated as a failed request.
        if (apiUrl.contains(EndPoint.GET_ALL_INTENTIONS_URL)) {
            if (outputResponse.equals(true)) {
                setIntentUiElements(mHttpResponseVO);
            }
        } else if (apiUrl.contains(EndPoint.ADD_NEW_INTENTION_URL)) {
            if (outputResponse.equals(true)) {
                // The dialogs are posted to the UI thread, so they show correctly whichever thread
                // delivers this callback.
                getActivity().runOnUiThread(() -> showMessage(getResources().getString(R.string.INFO_INTENTION_ADDED_SUCCESSFULLY)));
            } else {
                getActivity().runOnUiThread(() -> showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG)));
            }
            // Runs after both success and failure. It reloads the list and closes the add form.
            refreshViews();
        }
    }

    private void refreshViews() {
        sendApiRequest();
        llAddIntent.setVisibility((View.GONE));
    }

    public void readTime() {

        final Calendar c = Calendar.getInstance();

        // The picker opens at the current local hour and minute, in 24-hour mode.
        final int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getActivity(),
                (TimePickerDialog.OnTimeSetListener) (timePicker, hour, minute) -> {
                    formatTime(hour, minute);
                }, mHour, mMinute, true);

        mTimePicker.setTitle("Select Time");

        // Passing the picker itself as the button listener lets its own click handling deliver the
        // chosen time to the listener above when OK is pressed. Cancel only closes the dialog.
        mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.str_ok), mTimePicker);
        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.subscription_prompt_cancel), mTimePicker);
        mTimePicker.show();


    }

    /**
     * Zero-pads both parts to two digits, so (7, 5) becomes "07:05" and (13, 30) becomes "13:30".
     * This is the "hh:mm" form that the hint shows and the save request sends.
     */
    private void formatTime(int hour, int minute) {
        String hourChar = String.valueOf(hour);
        String minuteChar = String.valueOf(minute);

        if (hour < 10) {
            hourChar = "0" + String.valueOf(hour);
        }

        if (minute < 10) {
            minuteChar = "0" + String.valueOf(minute);
        }

        ((TextView) rootView.findViewById(R.id.tv_intent_time))
                .setText(hourChar + ":" + minuteChar);
    }

    /**
     * Uses the zone's offset at the current instant, so daylight saving time is included. For
     * example, 19800000 ms gives 5 hours and 330 % 60 = 30 minutes, which yields "GMT+05:30". An
     * offset of -12600000 gives -3 and -30; after abs() and the sign prefix it yields "GMT-03:30".
     */
    public static String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int currentTime = tz.getOffset(GregorianCalendar.getInstance(tz)
                .getTimeInMillis());
        String hm = String.format(Locale.getDefault(), "%02d:%02d",
                Math.abs(currentTime / 3600000),
                Math.abs((currentTime / 60000) % 60));
        hm = ((currentTime >= 0) ? "+" : "-") + hm;
        return "GMT" + "" + hm;
    }


    @Override
    public void adjustScroll(int scrollHeight) {
    }

    public void recordScreenView(String screenName) {
    }

    /**
     * Re-enables collection before every event. Failures are printed and swallowed, so analytics
     * errors never interrupt the UI handlers that call this.
     */
    public void logEvent(String event, Bundle params) {
        try {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(event, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
