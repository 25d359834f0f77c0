/*
 * Shows a paged list of media rows for the Bodhi Tree tag and lets the user open a row in the
 * player or mark it as a favourite. onResume resets the page counter, clears the list and calls
 * customListScreens, which posts an asynchronous request. The reply comes back through
 * asyncCallBackFunction, which parses the JSON into HomeVO objects with Gson; setMediaUIElements
 * then inflates and appends one row for each object. Reaching the bottom of the scroll view raises
 * the page counter and fetches the next page, whose rows are appended below the earlier ones. The
 * subscription flag, read from shared preferences, decides whether favourites can change and
 * whether rows without a sample video are locked behind an overlay.
 */
package com.ralbedor.thedailywheel.activity.explore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.ResponsiveScrollView;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the callback to every MandalaApiAsyncTasks request it makes, so
 * list and favourite replies both arrive in asyncCallBackFunction.
 */
public class BodhiTreeActivity extends BaseActionBarActivity implements
        AsyncCallBackInterface {
    /**
     * Zero-based page number sent as page_no. onResume sets it to 0, and each bottom-of-scroll
     * event adds one.
     */
    private int count = 0;
    private LinearLayout mListView;
    private ProgressBarCircularIndeterminate progress;
    private SharedPreferences prefs = null;
    /**
     * Set from the "billing_subscribed" preference, which is read in onCreate and again on each
     * list request. The code here only ever sets it to true.
     */
    private boolean isSubscribed;
    /**
     * Media reference of the row most recently opened or favourited. addFavorites reads this
     * field, so it must be assigned before that call.
     */
    private int media_ref_no;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);

        prefs = getSharedPreferences("MANDALA KIT",
                MODE_PRIVATE);
        if (prefs.getBoolean("billing_subscribed", false))
            isSubscribed = true;

        mListView = (LinearLayout) findViewById(R.id.listView);
        progress = (ProgressBarCircularIndeterminate) findViewById(R.id.custom_progress);

        final ResponsiveScrollView scroll = (ResponsiveScrollView) findViewById(R.id.scroll_homelist);

        findViewById(R.id.include_subheading).setVisibility(View.VISIBLE);
        TextView tvSubheading = (TextView) findViewById(R.id.tv_subheading);
        tvSubheading.setVisibility(View.VISIBLE);
        tvSubheading.setText(getResources().getText(R.string.pg_title_bodhitree));

        findViewById(R.id.iv_logo).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.iv_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Load the next page when the list is scrolled to the bottom
        scroll.setOnBottomReachedListener(() -> {
            System.out.println("page at scroll end" + count);
            // Each bottom hit asks for the next page, and its rows are appended. Page 0 followed
            // by two bottom hits shows pages 0, 1 and 2 in order.
            count++;
            customListScreens();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the page and removing the existing rows before the reload keeps a return to
        // this screen from showing the same rows twice.
        count = 0;
        mListView.removeAllViews();
        customListScreens();
        recordScreenView("android_bodhi_tree", this.getClass().getSimpleName());
        logEvent("under_the_bodhi_tree_screen_entry", null);
    }



    @Override
    protected void onPause() {
        super.onPause();
        logEvent("under_the_bodhi_tree_screen_exit", null);
    }

    private void customListScreens() {
        // The spinner is shown before the network check.
        showProgress();
        if (isOnline()) {
            // Reading the preference again on every request picks up a subscription made after
            // onCreate, for this request and for the rows built from its reply.
            if (prefs.getBoolean("billing_subscribed", false))
                isSubscribed = true;
            SharedPreferences prefs = getSharedPreferences(
                    "MANDALA KIT", MODE_PRIVATE);
            String languageCd = getLocaleString();
            // A missing user reference defaults to 0, and a missing device id defaults to an empty
            // string.
            int user_ref_no = prefs.getInt("user_ref_no", 0);
            String deviceToken = prefs.getString("device_id", "");

            JSONObject jsonObj = new JSONObject();
            try {

                jsonObj.put("ui_lang_cd", languageCd);
                jsonObj.put("page_no", count);
                jsonObj.put("tag_ref_no", Constants.BODHI_TREE_REF_NO);
                jsonObj.put("user_ref_no", user_ref_no);
                jsonObj.put("fcm_token", deviceToken);
                // The subscription state is sent as the string "1" or "0", not as a JSON boolean.
                if (isSubscribed) {
                    jsonObj.put("is_user_subscribed", "1");
                } else {
                    jsonObj.put("is_user_subscribed", "0");
                }

                // The call returns at once. The reply reaches asyncCallBackFunction with a request
                // code that is matched against this same endpoint.
                MandalaApiAsyncTasks mRequestObject = new MandalaApiAsyncTasks(
                        EndPoint.MEDIA_LIST_URL_V3, jsonObj, this);
                mRequestObject.execute();
            } catch (JSONException e) {
                // If building the JSON fails, no request is sent and the spinner is hidden here.
                hideProgress();
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getResources().getString(R.string.str_no_network));
        }
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);

    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    private void setLearnUIElements(HttpResponseVO result) {

        try {
            ArrayList<HomeVO> listOfHomeObjects = new ArrayList<HomeVO>();
            // Expects a JSON object whose "response" key holds an array. A malformed body or a
            // missing key throws, and the catch below only prints the stack trace, so no rows are
            // added.
            JSONObject jsonObj = new JSONObject(result.getResponse());
            JSONArray jsonArray = jsonObj.getJSONArray("response");
            final Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type List<HomeVO> at runtime, so
            // Gson can build HomeVO elements instead of generic maps.
            final Type type = new TypeToken<List<HomeVO>>() {
            }.getType();
            listOfHomeObjects.clear();
            listOfHomeObjects = gson.fromJson(jsonArray.toString(), type);
            setMediaUIElements(listOfHomeObjects);
            // The spinner is hidden only after the rows have been added.
            hideProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncCallBackFunction(Object result, HttpResponseVO response,
                                      String requestCode) {
        // Uses contains rather than equals, so the request code only has to include the endpoint
        // string.
        if (requestCode.contains(EndPoint.MEDIA_LIST_URL_V3)) {
            // Success means result equals Boolean true. Any other value is treated as a failure.
            if (result.equals(true)) {
                // On Successful response assign the value to UI Elements.
                setLearnUIElements(response);
            } else {
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        } else if (requestCode.contains(EndPoint.ADD_FAV_URL)) {
            if (result.equals(true)) {
                String fav_result = response.getResponse();
                // A body of exactly "0" followed by a newline means the favourite was removed. Any
                // other successful body is reported as added.
                if (fav_result.equals("0\n")) {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));
                } else {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));
                }
            } else {
                showErrorMessage(getResources().getString(R.string.INFO_FAVORITE_ADD_UNSUCCESSFUL));
            }
        }

    }

    private void setMediaUIElements(final ArrayList<HomeVO> listOfHomeObjects) {
        for (HomeVO obj : listOfHomeObjects) {
            System.out.println("obj---" + obj.getMedia_lang_title());
        }
        for (int i = 0; i < listOfHomeObjects.size(); i++) {
            LayoutInflater inflater = getLayoutInflater();
            final View pageListSingleRowView = inflater.inflate(
                    R.layout.video_list_row, null);
            TextView lv_title = (TextView) pageListSingleRowView
                    .findViewById(R.id.lv_title);
            final TextView lv_video_length = (TextView) pageListSingleRowView
                    .findViewById(R.id.lv_video_length);
            TextView lv_video_comments = (TextView) pageListSingleRowView
                    .findViewById(R.id.lv_video_comments);
            LinearLayout overlay = (LinearLayout) pageListSingleRowView.findViewById(R.id.overlay);
            final ToggleButton toggleFav = (ToggleButton) pageListSingleRowView
                    .findViewById(R.id.tg_lv_fav);

            final int pos = i;
            // The listener gets this page's list, the row index, the toggle and the row itself,
            // which lets the favourite handler find the media behind the tap.
            toggleFav.setOnClickListener(new BodhiTreeMediaClickListener(this, listOfHomeObjects, pos, toggleFav, pageListSingleRowView));

            String is_favourite = listOfHomeObjects.get(i).getIs_favourite();
            String mVideoLengthWithNew = listOfHomeObjects.get(i).getMedia_length();
            // For example, 12 comments gives "12 " followed by the str_comments text.
            String mVideoComments = String.valueOf(listOfHomeObjects.get(i).getNo_of_comments()) + " " + getResources().getString(R.string.str_comments);

            lv_video_comments.setText(mVideoComments);
            lv_video_comments.setVisibility(View.VISIBLE);
            toggleFav.setVisibility(View.VISIBLE);

            if (listOfHomeObjects.get(i).isNewMedia()) {

                mVideoLengthWithNew = mVideoLengthWithNew + "     " + getResources().getString(R.string.str_new) + "   ";
                // The appended text is five spaces, the word and three spaces, and offset covers
                // the word plus three characters on each side. Suppose the length text is 5
                // characters and the word is 3: the string is 5+5+3+3 = 16 long, offset is 9, and
                // the spans run from index 7 to 16.
                int offset = getResources().getString(R.string.str_new).length() + 6;
                SpannableString spannable = new SpannableString(mVideoLengthWithNew);
                // All four spans cover the same range: a bold style, a primary-color background,
                // and two foreground colors.
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_color)), mVideoLengthWithNew.length() - offset, mVideoLengthWithNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), mVideoLengthWithNew.length() - offset, mVideoLengthWithNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.primary_color)), mVideoLengthWithNew.length() - offset, mVideoLengthWithNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_color)), mVideoLengthWithNew.length() - offset, mVideoLengthWithNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                lv_video_length.setText(spannable);
            } else {
                lv_video_length.setText(mVideoLengthWithNew);
            }

            // For non-subscribers the toggle's checked state is not set from is_favourite, so it
            // keeps the row layout's default.
            if (isSubscribed) {
                // Only the exact string "1" checks the toggle. Any other value unchecks it.
                if (is_favourite.equals("1")) {
                    toggleFav.setChecked(true);
                } else {
                    toggleFav.setChecked(false);
                }
            }

            final ImageView thumbnail = (ImageView) pageListSingleRowView
                    .findViewById(R.id.lv_imageview);
            String videoThumbnailUrl = listOfHomeObjects.get(i).getVideo_thumbnail_storage_url();
            // No load is attempted when the URL is null or empty.
            if (!Utility.isNullOrEmpty(videoThumbnailUrl)) {

                // Spaces in the URL are percent-encoded before loading. The thumbnail is made
                // visible only in onSuccess, and onError does nothing, so a failed load leaves the
                // view as the layout defines it.
                Picasso.with(BodhiTreeActivity.this)
                        .load(videoThumbnailUrl.replace(" ", "%20"))
                        .into(thumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                thumbnail.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
            lv_title.setText(listOfHomeObjects.get(i).getMedia_lang_title());
            // The tag holds the index within this page's list, not the row's position in mListView
            // across pages. The click handler reads it back against the same list.
            pageListSingleRowView.setTag(i);
            mListView.addView(pageListSingleRowView);


            // Lock rows without a sample video for non-subscribers
            if (!isSubscribed && (listOfHomeObjects.get(i).getSample_video_host_sys_url_vimeo() == null
                    || TextUtils.isEmpty(listOfHomeObjects.get(i).getSample_video_host_sys_url_vimeo()))) {
                // A non-subscriber's row with a null or empty sample link gets its toggle and row
                // disabled. bringToFront then draws the overlay above the row's other children.
                toggleFav.setEnabled(false);
                toggleFav.setClickable(false);
                pageListSingleRowView.setClickable(false);
                pageListSingleRowView.setEnabled(false);
                overlay.setVisibility(View.VISIBLE);
                overlay.bringToFront();
            }


            final int position = i;
            pageListSingleRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mview) {
                    // The event name is the fixed prefix with the media reference appended
                    // directly.
                    logEvent("under_the_bodhitree_media_click_ref" + listOfHomeObjects.get(position).getMedia_ref_no(), null);
                    // The tag gives the same index that was captured in position when the row was
                    // built.
                    final int position = (Integer) mview.getTag();
                    media_ref_no = listOfHomeObjects.get(position).getMedia_ref_no();
                    String sampleVideoLink = listOfHomeObjects.get(position).getSample_video_host_sys_url_vimeo();
                    Intent intent = new Intent(BodhiTreeActivity.this, ExoDoublePlayerActivity.class);
                    intent.putExtra("media_ref_no", media_ref_no);
                    intent.putExtra("intentRefNo", Constants.BODHI_TREE_REF_NO);
                    intent.putExtra("sampleVideoLink", sampleVideoLink);
                    intent.putExtra("Title", listOfHomeObjects.get(position).getMedia_lang_title());
                    intent.putExtra("fromBodhiTree", true);
                    intent.putExtra("selectedAudioIndex", position);
                    // The player receives the whole page list, the selected index, the Bodhi Tree
                    // reference number and a flag naming this screen as the source.
                    intent.putParcelableArrayListExtra("audiosList", listOfHomeObjects);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Favourite toggle of one row; pageListSingleRowView's tag holds the row's index.
     */
    void onFavouriteClicked(final ArrayList<HomeVO> listOfHomeObjects, final int pos, final ToggleButton toggleFav,
                            final View pageListSingleRowView, View v) {
        // The event is logged before the subscription check, so every tap is recorded, including
        // refused ones.
        logEvent("under_the_bodhi_tree_favourite_ref_" + listOfHomeObjects.get(pos).getMedia_ref_no(), null);
        if (isSubscribed) {
            boolean isLogin = verifyAndPromptLogin(BodhiTreeActivity.this, null);
            if (isLogin) {
                // The tap has already flipped the toggle, so its checked state is the requested
                // new state: checked sends "1" and unchecked sends "0".
                String fav_active = toggleFav.isChecked() ? "1"
                        : "0";
                // Reads the index from the row's tag and stores that media's reference in the
                // shared field that addFavorites sends.
                media_ref_no = listOfHomeObjects.get(
                        (Integer) pageListSingleRowView.getTag())
                        .getMedia_ref_no();
                addFavorites(fav_active);
            } else {
                // When the login check returns false, toggle() undoes the flip the tap made, so
                // the row keeps its previous favourite state.
                toggleFav.toggle();
            }
        } else {
            // Non-subscribers have their tap reverted the same way, and no request is sent.
            toggleFav.toggle();
        }
    }

    private void addFavorites(String fav_active) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("fav_obj_type_cd", "1");
            jsonObj.put("fav_obj_ref_no", media_ref_no);
            jsonObj.put("fav_active", fav_active);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Log the favourite change as an event
        try {
            Bundle params = new Bundle();
            params.putString("Video_Ref_No", String.valueOf(media_ref_no));
            // The analytics flag is true only when fav_active is "1".
            params.putBoolean("Video_Favourite", fav_active.equals("1") ? true : false);
            logEvent("Android_Favourite_Video", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply is handled by the ADD_FAV_URL branch of asyncCallBackFunction, which shows an
        // added, removed or failed message.
        MandalaApiAsyncTasks mRequestObject = new MandalaApiAsyncTasks(
                EndPoint.ADD_FAV_URL, jsonObj, this);
        mRequestObject.execute();
    }
}
