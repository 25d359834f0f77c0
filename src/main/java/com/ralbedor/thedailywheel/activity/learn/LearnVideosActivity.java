/*
 * Shows a paged list of either talk or idea videos, fetched from the media list endpoint and
 * chosen by the integer "Videos" intent extra. onResume clears the list and requests page 0. Each
 * time the scroll view reaches its bottom, the page counter grows and the next page is requested,
 * and its rows are appended to the ones already shown. Server replies come back through
 * asyncCallBackFunction, which routes by endpoint either to row building or to favorite messages.
 * Rows open ExoDoublePlayerActivity, and their toggles send favorite changes through addFavorites,
 * which reads the shared media_ref_no field that the click handler sets just before calling it.
 */
package com.ralbedor.thedailywheel.activity.learn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for courses lists.
 *
 */
public class LearnVideosActivity extends BaseActionBarActivity implements AsyncCallBackInterface {

    /**
     * Spinner shown when a page request starts and hidden once its rows are built or the request
     * body can't be built.
     */
    private ProgressBarCircularIndeterminate progress;

    /**
     * Debug tag.
     */
    private static final String TAG = "LearnVideosActivity";

    /**
     * Container that receives one inflated row per media item; pages are appended to it, and it is
     * emptied only in onResume.
     */
    private LinearLayout mListView;

    /**
     * Zero-based page number sent as page_no; reset to 0 on resume and incremented before each
     * bottom-of-scroll request.
     */
    private int count = 0;

    /**
     * Preferences file "MANDALA KIT", opened in onCreate and used for the subscription flag.
     */
    private SharedPreferences prefs = null;

    /**
     * Value of the "Videos" extra, compared with Constants.TALKS_REF_NO and Constants.IDEAS_REF_NO
     * to pick the subheading, the tag_ref_no sent to the server and the row layout.
     */
    private int getLinkNum;

    /**
     * Set from the "billing_subscribed" preference in onCreate; it gates favorite toggling, the
     * initial toggle state and the row lock overlay.
     */
    private boolean isSubscribed;

    /**
     * Media reference of the row or toggle last clicked; click handlers write it and addFavorites
     * reads it, so it must be set before addFavorites runs.
     */
    private int media_ref_no;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);

        prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);

        Bundle mediaBundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so getLinkNum stays 0 with no extras or
        // no "Videos" key.
        if (mediaBundle != null)
            getLinkNum = mediaBundle.getInt("Videos");

        ResponsiveScrollView scrollView = findViewById(R.id.scroll_homelist);
        TextView subHeadingTv = findViewById(R.id.tv_subheading);
        mListView = findViewById(R.id.listView);
        progress = findViewById(R.id.custom_progress);

        findViewById(R.id.include_subheading).setVisibility(View.VISIBLE);
        subHeadingTv.setVisibility(View.VISIBLE);

        // If getLinkNum matches neither constant, the subheading keeps whatever text the layout
        // gives it.
        if (Constants.TALKS_REF_NO.equals(getLinkNum)) {
            subHeadingTv.setText(getResources().getText(R.string.pg_title_talks));
        } else if (Constants.IDEAS_REF_NO.equals(getLinkNum)) {
            subHeadingTv.setText(getResources().getText(R.string.str_ideas_title));
        }

        ImageView iv_logo = findViewById(R.id.iv_logo);
        iv_logo.setVisibility(View.GONE);

        ImageView iv_back = findViewById(R.id.iv_back);
        // The back icon just finishes the activity.
        iv_back.setOnClickListener(v -> runOnUiThread(LearnVideosActivity.this::finish));

        // Only ever switched to true here; without the preference, the field keeps its default
        // false.
        if (prefs.getBoolean("billing_subscribed", false)) {
            isSubscribed = true;
        }

        // Load the next page when the list is scrolled to the bottom
        scrollView.setOnBottomReachedListener(() -> {
            // The page number is raised before the request, so the first bottom reach after a
            // resume asks for page 1 and its rows are appended below page 0.
            count++;
            customListScreens();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the page and clearing the rows here means each return to this screen, for
        // example from the player, reloads the list from page 0 instead of duplicating rows.
        count = 0;
        mListView.removeAllViews();
        customListScreens();
        recordScreenView("android_learn", getClass().getSimpleName());
        logEvent("learn_video_list_entry", null);
        // Stores 0 under "videoPosition" each time the list is shown again.
        getSharedPreferences("MANDALA KIT", MODE_PRIVATE).edit()
                .putLong("videoPosition", 0).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("learn_video_list_exit", null);
    }

    @Override
    public void onBackPressed() {
        // finish() follows super.onBackPressed() to make sure the activity closes.
        super.onBackPressed();
        finish();
    }

    /**
     * Get video lists details from server using async task
     */
    private void customListScreens() {

        // The spinner is shown before the network check, so the offline branch shows the
        // no-network message on top of the visible spinner.
        showProgress();
        if (isOnline()) {
            // This local re-reads the subscription preference on every request and shadows the
            // field of the same name, so the flag sent reflects the current preference value.
            boolean isSubscribed = prefs.getBoolean("billing_subscribed",
                    false);

            SharedPreferences prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
            String localeString = getLocaleString();
            // Missing values fall back to 0 for user_ref_no and an empty string for the token.
            int userRefNo = prefs.getInt("user_ref_no", 0);
            String fcmToken = prefs.getString("device_id", "");
            JSONObject courseTopicsListJsonObj = new JSONObject();
            try {
                courseTopicsListJsonObj.put("ui_lang_cd",
                        localeString);
                // The current page counter decides which page the server returns.
                courseTopicsListJsonObj.put("page_no", count);
                courseTopicsListJsonObj.put("user_ref_no", userRefNo);
                courseTopicsListJsonObj.put("fcm_token", fcmToken);

                // tag_ref_no is added only when getLinkNum matches one of the two constants;
                // otherwise the request has no tag.
                if (Constants.TALKS_REF_NO.equals(getLinkNum)) {
                    courseTopicsListJsonObj.put("tag_ref_no", Constants.TALKS_REF_NO);
                } else if (Constants.IDEAS_REF_NO.equals(getLinkNum)) {
                    courseTopicsListJsonObj.put("tag_ref_no", Constants.IDEAS_REF_NO);
                }

                if (isSubscribed) {
                    courseTopicsListJsonObj.put("is_user_subscribed", "1");
                } else {
                    courseTopicsListJsonObj.put("is_user_subscribed", "0");
                }
                // The task runs asynchronously with this activity as callback; its result arrives
                // in asyncCallBackFunction under EndPoint.MEDIA_LIST_URL_V3.
                MandalaApiAsyncTasks getlistOfLearnVideosService = new MandalaApiAsyncTasks(
                        EndPoint.MEDIA_LIST_URL_V3,
                        courseTopicsListJsonObj, this);
                getlistOfLearnVideosService.execute();
            } catch (JSONException ex) {
                // Only a failure to build the JSON body hides the spinner here; a failed request
                // is reported later through the callback.
                hideProgress();
                ex.printStackTrace();
            }
        } else {
            showErrorMessage(getResources().getString(R.string.str_no_network));
        }
    }

    /**
     * Show progress spinner until data loads
     */
    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Stop progress spinner when data loaded and displays.
     */
    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Parses the server body as a JSON object, takes its "response" array and maps it with Gson
     * into HomeVO items, then builds rows for them. Any exception, such as malformed JSON or a
     * missing "response" key, is only printed, so no rows are added and the spinner stays visible.
     */
    private void setLearnUIElements(HttpResponseVO httpResponseVO) {

        List<HomeVO> result;
        try {
            ArrayList<HomeVO> audiosJson = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(httpResponseVO.getResponse());
            JSONArray jsonArray = jsonObject.getJSONArray("response");

            // Use Gson to convert response in to custom class.
            Gson sampleData = new Gson();
            Type sampleVOType = new TypeToken<List<HomeVO>>() {
            }.getType();
            audiosJson.clear();
            // Gson builds an ArrayList for a List target type, which is why the cast to ArrayList
            // in the next step holds.
            result = sampleData.fromJson(jsonArray.toString(), sampleVOType);

            setMediaUIElements((ArrayList<HomeVO>) result);
            hideProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void asyncCallBackFunction(Object asyncTaskStatus, HttpResponseVO httpResponseVO, String urlEndPoint) {

        // Replies are told apart by checking whether the endpoint string contains each known URL.
        if (urlEndPoint.contains(EndPoint.MEDIA_LIST_URL_V3)) {

            // asyncTaskStatus is an Object compared with Boolean true, so any other value,
            // including false, takes the error branch.
            if (asyncTaskStatus.equals(true)) {
                setLearnUIElements(httpResponseVO);
            } else {
                try {
                    // The error message is skipped once the activity is finishing.
                    if (!isFinishing()) {
                        showErrorMessage("Oops, something went wrong! Please try again later.");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (urlEndPoint.contains(EndPoint.ADD_FAV_URL)) {

            if (asyncTaskStatus.equals(true)) {
                // A body of exactly "0\n" is treated as a removed favorite; any other successful
                // body counts as an addition.
                if (httpResponseVO.getResponse().equals("0\n")) {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));
                } else {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));
                }
            } else {
                showErrorMessage(getResources().getString(R.string.INFO_FAVORITE_ADD_UNSUCCESSFUL));
            }
        }
    }

    /**
     * Builds a row for each media item and adds it to the list.
     *
     * @param homeVOs media items to show
     */
    private void setMediaUIElements(final ArrayList<HomeVO> homeVOs) {
        // For each item, the layout and bindings depend on getLinkNum: ideas rows also show the
        // author and description, while talks rows show an image only for the first item of the
        // page. With any other getLinkNum, no row is added.
        for (int i = 0; i < homeVOs.size(); i++) {
            LayoutInflater inflater = getLayoutInflater();

            /*
             * Parsing course topics data and creating view for ideas course
             */
            if (Constants.IDEAS_REF_NO.equals(getLinkNum)) {
                View rowCourseIdeas = inflater.inflate(R.layout.ideas_list_row, null);
                LinearLayout lv_overlay = rowCourseIdeas.findViewById(R.id.overlay);
                TextView lv_title = rowCourseIdeas.findViewById(R.id.lv_title);
                TextView lv_txt = rowCourseIdeas.findViewById(R.id.lv_details_txt);
                lv_txt.setVisibility(View.VISIBLE);

                TextView lv_audio_length = rowCourseIdeas.findViewById(R.id.lv_video_length);
                TextView lv_comments = rowCourseIdeas.findViewById(R.id.lv_video_comments);
                final ToggleButton tgl_fav = rowCourseIdeas.findViewById(R.id.tg_lv_fav);
                // ToggleButton has already flipped its checked state when onClick runs. When the
                // user isn't subscribed or verifyAndPromptLogin returns false, toggle() flips it
                // back; otherwise the new checked state becomes fav_active.
                tgl_fav.setOnClickListener(v -> {
                    logEvent("learn_videos_ideas_favourite_click", null);
                    if (isSubscribed) {
                        if (verifyAndPromptLogin(LearnVideosActivity.this, null)) {
                            // The toggle's tag, set to the item index further down, selects the
                            // item whose media reference is stored for addFavorites.
                            media_ref_no = homeVOs.get((int) v.getTag()).getMedia_ref_no();
                            String fav_active = tgl_fav.isChecked() ? "1" : "0";
                            addFavorites(fav_active);
                        } else {
                            tgl_fav.toggle();
                        }
                    } else {
                        tgl_fav.toggle();
                    }
                });

                String isFav = homeVOs.get(i).getIs_favourite();
                String audioLength = homeVOs.get(i).getMedia_length();
                lv_comments.setText(String.valueOf(homeVOs.get(i).getNo_of_comments()) + " " +
                        getResources().getString(R.string.str_comments));
                lv_comments.setVisibility(View.VISIBLE);
                if (homeVOs.get(i).isNewMedia()) {
                    // Pads the "new" label with five spaces before it and three after. The span
                    // starts at length minus (label length plus 6): for a length "12:30" and a
                    // 3-character label, the text is 16 characters and the span starts at 16 - 9 =
                    // 7. It therefore covers the last three leading spaces, the label and the
                    // three trailing spaces, giving a bold badge with the primary-color
                    // background.
                    String audioNewTag = audioLength + "     "
                            + getResources().getString(R.string.str_new) + "   ";
                    int startFromIndex = audioNewTag.length() -
                            (getResources().getString(R.string.str_new).length() + 6);
                    int endIndex = audioNewTag.length();
                    Spannable spn = new SpannableString(audioNewTag);
                    spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                                    R.color.primary_color)), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new StyleSpan(Typeface.BOLD), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this,
                                    R.color.primary_color)), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                                    R.color.white_color)), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lv_audio_length.setText(spn);
                } else {
                    lv_audio_length.setText(audioLength);
                }

                tgl_fav.setVisibility(View.VISIBLE);
                // The toggle's checked state is set from is_favourite only for subscribers; for
                // others it keeps the layout's default.
                if (isSubscribed) {
                    if (isFav.equals("1")) {
                        tgl_fav.setChecked(true);
                    } else {
                        tgl_fav.setChecked(false);
                    }
                }
                final ImageView imageView = rowCourseIdeas.findViewById(R.id.lv_imageview);
                // The thumbnail is loaded only when isSet_default_image is false and a URL is
                // present. Spaces in the URL become %20, and the image view is made visible only
                // after a successful load.
                if (!homeVOs.get(i).isSet_default_image()) {
                    String imageUrl = homeVOs.get(i).getVideo_thumbnail_storage_url();
                    if (!Utility.isNullOrEmpty(imageUrl))
                        Picasso.with(LearnVideosActivity.this).load(imageUrl.replace(" ", "%20")).into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                imageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                }

                String mediaTitle;
                String audioBy = homeVOs.get(i).getMedia_by() + ": ";

                String audioDescription = homeVOs.get(i).getMedia_lang_desc();

                // A dotted description keeps only its last two parts
                if (audioDescription.contains(".")) {
                    // split drops trailing empty strings, and each pass of the loop overwrites the
                    // result, so only the last two tokens remain. "A.B.C" ends as "<i>B</i> and
                    // <i>C</i>", while "A." splits into one token, the loop never runs, and the
                    // description becomes empty.
                    String[] audioDescriptionTokens = audioDescription.split("\\.");
                    audioDescription = "";
                    for (int j = 0; j < audioDescriptionTokens.length - 1; j++) {
                        String audioDescriptionToken = audioDescriptionTokens[j];
                        audioDescription = "<i>" + audioDescriptionToken + "</i> and <i>" +
                                audioDescriptionTokens[j + 1] + "</i>";
                    }
                } else {
                    audioDescription = "<i>" + audioDescription + "</i>";
                }
                // Combines the bold author prefix with the italic description; Html.fromHtml turns
                // these tags into styling.
                mediaTitle = "<b>" + audioBy + "</b> " + audioDescription;
                lv_title.setText(homeVOs.get(i).getMedia_lang_title());
                lv_txt.setText(Html.fromHtml(mediaTitle));
                // The row and toggle tags hold the page-local index that the click handlers use to
                // look up the item.
                rowCourseIdeas.setTag(i);
                tgl_fav.setTag(i);
                mListView.addView(rowCourseIdeas);
                // Without a subscription only items with a sample video stay usable
                if (!isSubscribed && (homeVOs.get(i).getSample_video_host_sys_url_vimeo() == null
                        || TextUtils.isEmpty(homeVOs.get(i).getSample_video_host_sys_url_vimeo()))) {
                    tgl_fav.setEnabled(false);
                    tgl_fav.setClickable(false);
                    rowCourseIdeas.setClickable(false);
                    rowCourseIdeas.setEnabled(false);
                    lv_overlay.setVisibility(View.VISIBLE);
                    lv_overlay.bringToFront();
                }

                final int position = i;
                // The handler passes the whole page list plus the page-local position to the
                // player. putParcelableArrayListExtra requires HomeVO to be Parcelable.
                rowCourseIdeas.setOnClickListener(v -> {
                    logEvent("learn_videos_ideas_click", null);
                    media_ref_no = homeVOs.get((int) v.getTag()).getMedia_ref_no();
                    Intent videoIntent = new Intent(LearnVideosActivity.this, ExoDoublePlayerActivity.class);
                    videoIntent.putExtra("media_ref_no", media_ref_no);
                    videoIntent.putExtra("intentRefNo", Constants.IDEAS_REF_NO);
                    videoIntent.putExtra("sampleVideoLink",
                            homeVOs.get(position).getSample_video_host_sys_url_vimeo());
                    videoIntent.putExtra("Title", homeVOs.get(position).getMedia_lang_title());
                    videoIntent.putExtra("fromBodhiTree", false);
                    videoIntent.putExtra("selectedAudioIndex", position);
                    videoIntent.putParcelableArrayListExtra("audiosList",
                            homeVOs);
                    startActivity(videoIntent);
                });

            } else if (Constants.TALKS_REF_NO.equals(getLinkNum)) {
                View rowCourseTalksW = inflater.inflate(R.layout.video_list_row, null);
                LinearLayout lv_overlay = rowCourseTalksW.findViewById(R.id.overlay);
                TextView lv_title = rowCourseTalksW.findViewById(R.id.lv_title);

                TextView lv_audio_length = rowCourseTalksW.findViewById(R.id.lv_video_length);
                TextView lv_comments = rowCourseTalksW.findViewById(R.id.lv_video_comments);
                final ToggleButton tgl_fav = rowCourseTalksW.findViewById(R.id.tg_lv_fav);
                // Same revert-on-refusal logic as the ideas toggle, but the item index is read
                // from the row's tag rather than the toggle's.
                tgl_fav.setOnClickListener(v -> {
                    logEvent("learn_videos_talks_jinpa_favourite_click", null);
                    if (isSubscribed) {
                        if (verifyAndPromptLogin(LearnVideosActivity.this, null)) {
                            String fav_active = tgl_fav.isChecked() ? "1" : "0";
                            media_ref_no = homeVOs.get((int) rowCourseTalksW.getTag()).getMedia_ref_no();
                            addFavorites(fav_active);
                        } else {
                            tgl_fav.toggle();
                        }
                    } else {
                        tgl_fav.toggle();
                    }

                });

                String isFav = homeVOs.get(i).getIs_favourite();
                String audioLength = homeVOs.get(i).getMedia_length();
                lv_comments.setText(String.valueOf(homeVOs.get(i).getNo_of_comments()) + " " +
                        getResources().getString(R.string.str_comments));
                lv_comments.setVisibility(View.VISIBLE);
                if (homeVOs.get(i).isNewMedia()) {
                    String audioNewTag = audioLength + "     "
                            + getResources().getString(R.string.str_new) + "   ";
                    int startFromIndex = audioNewTag.length() -
                            (getResources().getString(R.string.str_new).length() + 6);
                    int endIndex = audioNewTag.length();
                    Spannable spn = new SpannableString(audioNewTag);
                    spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                                    R.color.primary_color)), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new StyleSpan(Typeface.BOLD), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this,
                                    R.color.primary_color)), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                                    R.color.white_color)), startFromIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lv_audio_length.setText(spn);
                } else {
                    lv_audio_length.setText(audioLength);
                }

                tgl_fav.setVisibility(View.VISIBLE);
                if (isSubscribed) {
                    if (isFav.equals("1")) {
                        tgl_fav.setChecked(true);
                    } else {
                        tgl_fav.setChecked(false);
                    }
                }
                final ImageView imageView = rowCourseTalksW.findViewById(R.id.lv_imageview);
                // Only the first row of each page (i is page-local) loads a thumbnail, and only
                // when isSet_default_image is true. Every other row hides the image view and shows
                // the lv_imageview_video frame instead.
                if (i == 0) {
                    if (homeVOs.get(i).isSet_default_image()) {
                        String imageUrl = homeVOs.get(i).getVideo_thumbnail_storage_url();
                        if (!Utility.isNullOrEmpty(imageUrl))
                            Picasso.with(LearnVideosActivity.this).load(imageUrl.replace(" ", "%20")).into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    imageView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                    FrameLayout view = rowCourseTalksW.findViewById(R.id.lv_imageview_video);
                    view.setVisibility(View.VISIBLE);
                }

                lv_title.setText(homeVOs.get(i).getMedia_lang_title());
                // The tag is set before the row is added, so the toggle and row handlers can read
                // it when clicked.
                rowCourseTalksW.setTag(i);
                mListView.addView(rowCourseTalksW);
                // Without a subscription only items with a sample video stay usable
                if (!isSubscribed && (homeVOs.get(i).getSample_video_host_sys_url_vimeo() == null
                        || TextUtils.isEmpty(homeVOs.get(i).getSample_video_host_sys_url_vimeo()))) {
                    tgl_fav.setEnabled(false);
                    tgl_fav.setClickable(false);
                    rowCourseTalksW.setClickable(false);
                    rowCourseTalksW.setEnabled(false);
                    lv_overlay.setVisibility(View.VISIBLE);
                    lv_overlay.bringToFront();
                }

                final int position = i;
                // Mirrors the ideas row click, but sends Constants.TALKS_REF_NO as intentRefNo.
                rowCourseTalksW.setOnClickListener(v -> {
                    logEvent("learn_videos_talks_jinpa_click", null);
                    media_ref_no = homeVOs.get((int) v.getTag()).getMedia_ref_no();
                    Intent videoIntent = new Intent(LearnVideosActivity.this, ExoDoublePlayerActivity.class);
                    videoIntent.putExtra("media_ref_no", media_ref_no);
                    videoIntent.putExtra("intentRefNo", Constants.TALKS_REF_NO);
                    videoIntent.putExtra("sampleVideoLink",
                            homeVOs.get(position).getSample_video_host_sys_url_vimeo());
                    videoIntent.putExtra("Title", homeVOs.get(position).getMedia_lang_title());
                    videoIntent.putExtra("fromBodhiTree", false);
                    videoIntent.putExtra("selectedAudioIndex", position);
                    videoIntent.putParcelableArrayListExtra("audiosList",
                            homeVOs);
                    startActivity(videoIntent);
                });
            }
        }
    }

    /**
     * Sends the favorite change for the item in media_ref_no, with favActive "1" to add and "0" to
     * remove. It also logs an analytics event carrying the reference and the boolean state. The
     * server reply is handled in the ADD_FAV_URL branch of asyncCallBackFunction.
     */
    private void addFavorites(String favActive) {

        JSONObject addFavoritesJsonObj = new JSONObject();
        try {
            // Type code "1" is sent for every favorite made from this screen.
            addFavoritesJsonObj.put("fav_obj_type_cd",
                    "1");
            addFavoritesJsonObj.put("fav_obj_ref_no", media_ref_no);
            addFavoritesJsonObj.put("fav_active", favActive);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Video_Ref_No", String.valueOf(media_ref_no));
            bundle.putBoolean("Video_Favourite", favActive.equals("1"));
            logEvent("Android_Favourite_Video", bundle);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        MandalaApiAsyncTasks addToFav_service = new MandalaApiAsyncTasks(
                EndPoint.ADD_FAV_URL,
                addFavoritesJsonObj, this);
        addToFav_service.execute();
    }
}
