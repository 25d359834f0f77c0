/*
 * Shows a paged, vertically stacked list of media items for one fixed tag, and lets the user open
 * an item in a player or toggle it as a favourite. onResume resets the page counter and clears the
 * rows, then customListScreens posts a request for that page. More pages are requested each time
 * the scroll view reports its bottom. The asynchronous reply comes back through
 * asyncCallBackFunction, which routes on the URL: list replies are parsed by setLearnUIElements
 * and appended as rows by setMediaUIElements, while favourite replies only show a message. The
 * fields count and media_ref_no are shared state between the scroll listener, the row handlers,
 * addFavorites and the callback.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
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

public class IdeasFragment extends ScrollTabHolderFragment implements AsyncCallBackInterface {
    /**
     * Container that every loaded page appends its rows to; only onResume empties it.
     */
    private LinearLayout mListView;
    /**
     * Zero-based page number sent as page_no; every failure path except the JSON one steps it back
     * by one.
     */
    private int count = 0;
    /**
     * Reference of the item last clicked; row and toggle handlers set it just before addFavorites
     * or the player intent reads it.
     */
    private int media_ref_no;
    /**
     * Assigned in onCreateView, so customListScreens relies on the view having been created before
     * it runs.
     */
    private SharedPreferences prefs = null;
    View rootView = null;
    private ProgressBarCircularIndeterminate progress;
    private FirebaseAnalytics firebaseAnalytics;

    public static Fragment newInstance() {
        IdeasFragment f = new IdeasFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("CLASS_NAME", IdeasFragment.class.getSimpleName());
        // Kept for logEvent, which reports favourite toggles.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Lifecycle order puts this before onResume, which is the first caller of
        // customListScreens.
        prefs = this.getContext().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        mListView = (LinearLayout) rootView.findViewById(R.id.listView);
        ResponsiveScrollView resListView = (ResponsiveScrollView) rootView.findViewById(R.id.scroll_homelist);
        // Each bottom-reached event requests one more page and appends its rows below the existing
        // ones.
        resListView.setOnBottomReachedListener(new ResponsiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                System.out.println("page at scroll end" + count);
                // The page number is incremented before the request, so the page_no sent is the
                // next unloaded page; a request that fails steps it back.
                count = count + 1;
                customListScreens();
            }
        });
        // Must be found here, because showProgress and hideProgress use it from the first onResume
        // onward.
        progress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.custom_progress);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // recordScreenView has an empty body, so this call does nothing.
        recordScreenView("android_ideas");
        // Resetting the page and removing the rows makes each resume reload from page 0 instead of
        // appending duplicate rows.
        count = 0;
        mListView.removeAllViews();
        customListScreens();
    }

    private void customListScreens(){
        // The spinner is hidden on the offline and JSON-error paths below; after a sent request,
        // asyncCallBackFunction hides it.
        showProgress();
        if (isOnline()) {
            // The subscription flag is sent as the string "1" or "0" rather than as a boolean.
            boolean subscribed = prefs.getBoolean("billing_subscribed", false);
            // Reads the same preferences file as prefs; a missing user number defaults to 0 and a
            // missing device id to an empty string.
            SharedPreferences pref = this.getContext().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
            String lang_code = BaseActionBarActivity.getLocaleString();

            int user_ref_no = pref.getInt("user_ref_no", 0);
            String deviceToken = pref.getString("device_id", "");
            JSONObject object = new JSONObject();
            try {
                object.put("ui_lang_cd", lang_code);
                object.put("page_no", count);
                object.put("tag_ref_no", Constants.IDEAS_REF_NO);
                object.put("user_ref_no", user_ref_no);
                object.put("fcm_token", deviceToken);

                if (subscribed)
                    object.put("is_user_subscribed", "1");
                else
                    object.put("is_user_subscribed", "0");

                // The request runs asynchronously, and its result reaches asyncCallBackFunction
                // together with this URL.
                String Url = EndPoint.MEDIA_LIST_URL_V3;
                MandalaApiAsyncTasks feedSync = new MandalaApiAsyncTasks(Url, object, BaseActionBarActivity.class.cast(getActivity()), this);
                feedSync.execute();
            } catch (JSONException e) {
                hideProgress();
                e.printStackTrace();
            }
        }else {
            // The page is not loaded, so the next bottom-reached event asks for it again.
            count = count - 1;
            hideProgress();
            showErrorMessage(getResources().getString(R.string.str_no_network));
        }
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }
    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Expects a JSON object whose "response" field is an array, which Gson maps to HomeVO objects.
     * Any exception, such as a missing field or malformed body, is printed, and no rows are added
     * for that page.
     */
    private void setLearnUIElements(HttpResponseVO value) {

        try {

            ArrayList<HomeVO> itemSubObjects = new ArrayList<HomeVO>();
            JSONObject object = new JSONObject(value.getResponse());
            JSONArray jsonSubcategoryObjects = object.getJSONArray("response");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<HomeVO>>() {
            }.getType();
            itemSubObjects.clear();
            itemSubObjects = gson.fromJson(jsonSubcategoryObjects.toString(), listType);

            setMediaUIElements(itemSubObjects);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void asyncCallBackFunction(Object returnObject, HttpResponseVO response, String returnUrl) {
        // Both URL checks use contains and run independently, so a single callback is handled by
        // whichever block its URL matches.
        if (returnUrl.contains(EndPoint.MEDIA_LIST_URL_V3)) {
            // The task reports success as Boolean true; any other value counts as failure.
            if (returnObject.equals(true)) {
                setLearnUIElements(response);
                hideProgress();
            } else {
                // Steps the page back so that the next bottom-reached event asks for the same page
                // again.
                count = count - 1;
                hideProgress();
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        }

        if (returnUrl.contains(EndPoint.ADD_FAV_URL)) {
            if (returnObject.equals(true)) {
                // A body of exactly "0" followed by a newline means the favourite was removed; any
                // other successful body is shown as added.
                if (response.getResponse().equals("0\n")) {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));

                } else {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));

                }

            } else {
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        }


    }

    /**
     * Inflates one row per item and appends it to mListView. Items are skipped while the fragment
     * has no activity, but the loop still runs through the whole list.
     */
    private void setMediaUIElements(final ArrayList<HomeVO> itemSubObjects){

        for (int i = 0; i < itemSubObjects.size(); i++) {

            if (getActivity() != null) {
                // Captured for the row click handler; it equals the index stored in the row's tag.
                final int rowIndex = i;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View rowView = inflater.inflate(R.layout.ideas_list_row, null);
                final TextView lv_title = (TextView) rowView.findViewById(R.id.lv_title);
                final TextView lv_video_desc = (TextView) rowView.findViewById(R.id.lv_details_txt);
                lv_video_desc.setVisibility(View.VISIBLE);
                TextView lv_video_length = (TextView) rowView.findViewById(R.id.lv_video_length);
                TextView lv_video_comments = (TextView) rowView.findViewById(R.id.lv_video_comments);
                final ToggleButton lv_tgl_button = (ToggleButton) rowView.findViewById(R.id.tg_lv_fav);
                lv_tgl_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button has already changed state by the time this runs. If
                        // verifyAndPromptLogin returns false, toggling again restores the earlier
                        // state; otherwise the new checked state becomes "1" or "0".
                        if (verifyAndPromptLogin(getContext(), null)) {
                            // The index comes from the tag set below, and it points into this
                            // page's list, not into the whole screen.
                            media_ref_no = itemSubObjects.get((Integer) view.getTag()).getMedia_ref_no();
                            addFavorites(lv_tgl_button.isChecked()?"1":"0");
                        } else {
                            lv_tgl_button.toggle();
                        }
                    }
                });
                String fav_status = itemSubObjects.get(i).getIs_favourite();
                String mediaLength = itemSubObjects.get(i).getMedia_length();
                // New items get a badge built from the length text, five spaces, the label and
                // three spaces.
                if(itemSubObjects.get(i).isNewMedia()){
                    mediaLength =  mediaLength + "     "+ getResources().getString(R.string.str_new) + "   ";
                    int len = getResources().getString(R.string.str_new).length();

                    Spannable spannable = new SpannableString(mediaLength);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor (getContext(), R.color.primary_color));
                    // The span starts len+6 characters from the end, so it covers the last three
                    // of the five spaces, the label and the three trailing spaces. With length
                    // "10:30" and a 3-character label, the text has 16 characters and the spans
                    // cover indexes 7 to 15.
                    spannable.setSpan(foregroundColorSpan, mediaLength.length()-(len+2 + 4), mediaLength.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), mediaLength.length()-(len+2 + 4), mediaLength.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor (getContext(), R.color.primary_color)), mediaLength.length()-(len+2 + 4), mediaLength.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor (getContext(), R.color.white_color));
                    spannable.setSpan(foregroundColorSpan1, mediaLength.length()-(len+2 + 4), mediaLength.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lv_video_length.setText(spannable);
                }else{
                    lv_video_length.setText(mediaLength);
                }

                lv_video_comments.setText(String.valueOf(itemSubObjects.get(i).getNo_of_comments()) + " " + getResources().getString(R.string.str_comments));
                String media_by = itemSubObjects.get(i).getMedia_by() + ": ";

                lv_tgl_button.setVisibility(View.VISIBLE);

                // Only the string "1" checks the button; any other value leaves it unchecked.
                if (fav_status.equals("1")) {
                    lv_tgl_button.setChecked(true);
                } else {
                    lv_tgl_button.setChecked(false);
                }

                final ImageView mImageView = (ImageView) rowView.findViewById(R.id.lv_imageview);
                String video_thumbnail_storage_url = itemSubObjects.get(i).getVideo_thumbnail_storage_url();

                // The thumbnail is fetched only for a non-empty URL, with spaces encoded as %20;
                // the image is made visible only on success, and an error leaves it unchanged.
                if (!Utility.isNullOrEmpty(video_thumbnail_storage_url)) {

                    Picasso.with(getActivity()).load(video_thumbnail_storage_url.replace(" ", "%20")).into(mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            mImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });

                }

                String media_lang_desc = itemSubObjects.get(i).getMedia_lang_desc();

                // The description is split on dots. "A.B" becomes "<i>A</i> and <i>B</i>", and
                // with more parts the text comes from the last pass of the loop.
                if (media_lang_desc.contains(".")) {
                    String strArray[] = media_lang_desc.split("\\.");
                    media_lang_desc = "";
                    for (int j = 0;j < strArray.length-1;j++) {
                        media_lang_desc = "<i>" + strArray[j] + "</i>" + " and " + "<i>" + strArray[j + 1] + "</i>";
                    }
                } else {
                    media_lang_desc = "<i>" + media_lang_desc + "</i>";
                }

                // Prefixes the author in bold, followed by a colon.
                media_lang_desc = "<b>" + media_by + "</b>" + " " + media_lang_desc;
                lv_title.setText(itemSubObjects.get(i).getMedia_lang_title());
                lv_video_desc.setText(Html.fromHtml(media_lang_desc));
                // Both views store the index within this page's list, and the handlers look it up
                // in the same captured list, so rows appended later by other pages do not shift
                // it.
                rowView.setTag(i);
                lv_tgl_button.setTag(i);
                mListView.addView(rowView);

                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Reads back the index set on the row; it matches rowIndex, which the
                        // title extra uses.
                        final int ref_no = (int) (view.getTag());
                        media_ref_no = itemSubObjects.get((ref_no)).getMedia_ref_no();
                        Intent intent = new Intent(getActivity(), ExoDoublePlayerActivity.class);
                        intent.putExtra("media_ref_no", media_ref_no);
                        intent.putExtra("intentRefNo", Constants.IDEAS_REF_NO);
                        intent.putExtra("sampleVideoLink", itemSubObjects.get(ref_no).getSample_video_host_sys_url_vimeo());
                        intent.putExtra("Title",itemSubObjects.get(rowIndex).getMedia_lang_title() );
                        // Tells the player that this list did not open it from the other source
                        // that the flag names.
                        intent.putExtra("fromBodhiTree", false);
                        getActivity().startActivity(intent);

                    }
                });


            }

        }

    }


    /**
     * Posts the favourite change for media_ref_no, which the toggle handler sets just before this
     * call. Type "1" is sent with status "1" to add or "0" to remove. The reply is handled in the
     * ADD_FAV_URL branch of asyncCallBackFunction.
     */
    private void addFavorites(String status) {

        JSONObject favObject = new JSONObject();
        try {
            favObject.put("fav_obj_type_cd", "1");
            favObject.put("fav_obj_ref_no", media_ref_no);
            favObject.put("fav_active", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Analytics logging sits in its own try, so a logging failure cannot stop the request
            // below.
            Bundle favorite = new Bundle();
            favorite.putString("Media_Ref_No", String.valueOf(media_ref_no));
            favorite.putBoolean("Media_Favourite", status.equals("1"));
            logEvent("Android_Favourite_Media", favorite);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String URL = EndPoint.ADD_FAV_URL;
        MandalaApiAsyncTasks feedSync = new MandalaApiAsyncTasks(URL, favObject, (BaseActionBarActivity) this.getActivity(), IdeasFragment.this);
        feedSync.execute();
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollY) {

    }

    /**
     * Turns collection on before every event, and prints exceptions rather than letting them reach
     * the caller.
     */
    public void logEvent(String str, Bundle bundle) {
        try {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(str,bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty body, so onResume's screen-view call records nothing.
     */
    public void recordScreenView(String screenName) {
    }
}
