/*
 * Shows the signed-in user's favourites as a paged, scrolling list of rows, one per saved video,
 * quote, publication, course, event or audio item. onCreateView asks the favourites endpoint for
 * page 0, and each time the scroll view reaches its bottom it asks for the next page, so rows from
 * all pages pile up in one container. Replies come back through asyncCallBackFunction, which sends
 * the JSON to setLibraryUIElements. That method turns each entry into its value object and hands
 * it to the matching row builder. A favourite toggle on a row goes through addFavorites; a reply
 * marking a removal clears the list and reloads it from page 0.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.explore.ExpSubCatDetailActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.QuoteActivity;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.audioplayer.LiveAudioPlayerActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.ResponsiveScrollView;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.AudioVO;
import com.ralbedor.thedailywheel.vo.CoursesVO;
import com.ralbedor.thedailywheel.vo.EventVO;
import com.ralbedor.thedailywheel.vo.HomeVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.PublicationVO;
import com.ralbedor.thedailywheel.vo.QuoteVO;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFragment extends ScrollTabHolderFragment implements AsyncCallBackInterface {
    private static final String TAG = "LibraryFragment";
    /**
     * Container that all row builders append to; it is emptied only when a removal reply forces a
     * reload.
     */
    private LinearLayout mListLibrary;
    /**
     * Reassigned from the activity by most row builders before they inflate their row.
     */
    private LayoutInflater inflater;
    /**
     * Zero-based page index appended to the favourites URL; it goes up by one per bottom-reached
     * event and goes back to 0 after a removal.
     */
    private int count = 0;
    /**
     * Shown while a favourites page request is in flight and hidden once its reply arrives,
     * whether it succeeded or failed.
     */
    private ProgressBarCircularIndeterminate progress;
    private FirebaseAnalytics firebaseAnalytics;

    public static Fragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, because logEvent is called from onResume, onPause and
        // click handlers and relies on this instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_mylibrary, container, false);
        ResponsiveScrollView scrollView = (ResponsiveScrollView) rootView.findViewById(R.id.scroll_library);

        progress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.custom_progress);
        mListLibrary = (LinearLayout) rootView.findViewById(R.id.lv_library);

        // The first page is requested only when online; otherwise just a message is shown, but the
        // bottom-reached listener below is still attached and can send requests later.
        if (isOnline()) {
            sendApiRequest();
        } else {
            showErrorMessage(getResources().getString(R.string.str_no_network));
        }

        // Each time the bottom is reached the next page is requested, for example page 0, then 1,
        // then 2, and its rows are appended below the existing ones.
        scrollView.setOnBottomReachedListener(() -> {
            count++;
            sendApiRequest();
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("my_library_entry", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("my_library_exit", null);
    }

    /**
     * Builds the page URL as the favourites endpoint, then the locale string, a slash and the page
     * index; for page 2 it ends in "/2". The reply is delivered to asyncCallBackFunction with that
     * same URL, which is how it is routed there.
     */
    private void sendApiRequest() {
        progress.setVisibility(View.VISIBLE);
        String localeString = BaseActionBarActivity.getLocaleString();
        new MandalaApiAsyncTasks(EndPoint.FAVORITES_URL +
                localeString + "/" + count, (BaseActionBarActivity) getActivity(), this).execute();
    }

    /**
     * Gate for favourite changes: addFavorites sends only while this is true and clears it once a
     * request is sent. It becomes true again when the reply, whatever it is, arrives in
     * asyncCallBackFunction.
     */
    private boolean flag = true;

    /**
     * Tells the two kinds of reply apart by which endpoint the request URL contains. sucessStatus
     * is compared with true by value, so only a Boolean true counts as success.
     */
    @Override
    public void asyncCallBackFunction(Object sucessStatus, HttpResponseVO vo, String strURL) {
        if (strURL.contains(EndPoint.FAVORITES_URL)) {
            Log.d(TAG, "asyncCallBackFunction: " + strURL);
            Log.d(TAG, "asyncCallBackFunction: " + vo.toString());
            // Hidden before the success check so a failed page does not leave the spinner running.
            progress.setVisibility(View.GONE);
            if (sucessStatus.equals(true)) {
                setLibraryUIElements(vo);
            } else {
                try {
                    showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (strURL.contains(EndPoint.ADD_FAV_URL)) {
            // Reopens the gate for any reply to a favourite change, successful or not, so the next
            // toggle can send again.
            flag = true;
            if (sucessStatus.equals(true)) {
                // A body of exactly "0\n" is taken to mean the item was removed. The list is then
                // rebuilt from page 0 so the removed row disappears, and any other successful body
                // counts as an add.
                if (vo.getResponse().equals("0\n")) {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));
                    mListLibrary.removeAllViews();
                    count = 0;
                    sendApiRequest();
                } else {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));
                }
            } else {
                showErrorMessage(getResources().getString(R.string.INFO_FAVORITE_ADD_UNSUCCESSFUL));
            }
        }
    }

    /**
     * Reads the "favouriteObjArr" array in two passes. First each entry becomes a value object
     * chosen by its obj_type, then each object gets a row, in array order. If any entry fails to
     * parse in the first pass, the inner catch stops the method before any row of this page is
     * added.
     */
    private void setLibraryUIElements(HttpResponseVO vo) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(vo.getResponse());
            // A missing "favouriteObjArr" key throws JSONException and is caught by the outer
            // handler, so no rows are added.
            JSONArray jsonArray = jsonObject.getJSONArray("favouriteObjArr");
            final ArrayList<Object> list = new ArrayList<Object>();
            Gson gson = null;
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject fav = jsonArray.getJSONObject(i);
                        int obj_type = fav.getInt("obj_type");
                        // Types 1, 3, 4, 5 and 6 map to video, quote, publication, course and
                        // event objects, and 7 and 8 both map to audio. Entries with any other
                        // obj_type are skipped without a row.
                        switch (obj_type) {
                            case 1:
                                gson = new Gson();
                                Type typeTwo = new TypeToken<HomeVO>() {
                                }.getType();
                                list.add(gson.fromJson(fav.toString(), typeTwo));
                                break;
                            case 3:
                                gson = new Gson();
                                Type typeFive = new TypeToken<QuoteVO>() {
                                }.getType();
                                list.add((QuoteVO) gson.fromJson(fav.toString(), typeFive));
                                break;
                            case 4:
                                gson = new Gson();
                                Type typeSix = new TypeToken<PublicationVO>() {
                                }.getType();
                                list.add(gson.fromJson(fav.toString(), typeSix));
                                break;
                            case 5:
                                gson = new Gson();
                                Type typeSeven = new TypeToken<CoursesVO>() {
                                }.getType();
                                list.add(gson.fromJson(fav.toString(), typeSeven));
                                break;
                            case 6:
                                gson = new Gson();
                                Type typeEight = new TypeToken<EventVO>() {
                                }.getType();
                                list.add(gson.fromJson(fav.toString(), typeEight));
                                break;
                            case 7:
                            case 8:
                                gson = new Gson();
                                Type typeNine = new TypeToken<AudioVO>() {
                                }.getType();
                                list.add(gson.fromJson(fav.toString(), typeNine));
                                break;
                        }
                    }
                    // The loop index is passed on as each row's tag, so tags start at 0 again on
                    // every page.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof EventVO) {
                            EventVO obj = (EventVO) list.get(i);
                            setEventUI(obj, i);
                        } else if (list.get(i) instanceof CoursesVO) {
                            CoursesVO obj = (CoursesVO) list.get(i);
                            setCourseUI(obj, i);
                        } else if (list.get(i) instanceof HomeVO) {
                            HomeVO obj = (HomeVO) list.get(i);
                            setVideoUI(obj, i);
                        } else if (list.get(i) instanceof PublicationVO) {
                            PublicationVO obj = (PublicationVO) list.get(i);
                            setPublicationUI(obj, i);
                        } else if (list.get(i) instanceof QuoteVO) {
                            QuoteVO obj = (QuoteVO) list.get(i);
                            setQuoteUI(obj, i);
                        } else if (list.get(i) instanceof AudioVO) {
                            AudioVO obj = (AudioVO) list.get(i);
                            setAudiosUI(obj, i);
                        }
                    }
                } else if (jsonArray.length() == 0) {
                    if (count == 0)
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_not_favorite), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Builds an event row with its date, location, calendar icon and favourite toggle, and appends
     * it to the list. Favourite changes use type code "6", the same value as the event obj_type.
     */
    private void setEventUI(EventVO vo, final int y) {
        try {
            inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.explore_subcat_item, null);
            TextView tvSubCatTitle = view.findViewById(R.id.txt_subcat_title);
            TextView tvSubCatSubTitle = view.findViewById(R.id.txt_subcat_subtitle);
            TextView tvSubCatDate = view.findViewById(R.id.txt_subcat_date);
            TextView tvSubtitleInfo = view.findViewById(R.id.txt_subtitle_info);
            tvSubtitleInfo.setVisibility(View.GONE);
            ToggleButton tgSubCatFav = view.findViewById(R.id.tg_subcat_fav);
            tvSubCatDate.setText(vo.getEvent_date_text());

            // The toggle has already flipped its checked state when this runs, so isChecked gives
            // the state the user asked for. It is disabled at once so the row cannot send a second
            // change while the first is pending.
            tgSubCatFav.setOnClickListener(v -> {
                logEvent("my_library_event_favourite_click", null);
                if (super.verifyAndPromptLogin(getContext(), null)) {
                    tgSubCatFav.setEnabled(false);
                    tgSubCatFav.setClickable(false);
                    String fav_code;
                    if (tgSubCatFav.isChecked()) {
                        fav_code = "1";  //add to favorite
                    } else {
                        fav_code = "0";  //remove from favorite
                    }
                    addFavorites(fav_code, vo.getEvent_ref_no(), "6");
                } else {
                    // Not signed in: flipping the toggle back undoes the state change the click
                    // already made.
                    tgSubCatFav.toggle();
                }
            });

            // Only the exact string "1" shows as favourited; any other value leaves the toggle
            // unchecked.
            if (vo.getIs_favourite().equals("1")) {
                tgSubCatFav.setChecked(true);
            } else {
                tgSubCatFav.setChecked(false);
            }
            ImageView img = view.findViewById(R.id.img_subcat);
            img.setImageResource(R.drawable.ic_calendar);

            tvSubCatTitle.setText(vo.getEvent_name());
            tvSubCatSubTitle.setText(vo.getEvent_location());


            view.setTag(y);
            mListLibrary.addView(view);
            // Opens the event detail screen with the event serialised into "BunInfo" and then
            // finishes the host activity. The other detail-opening rows do not finish it.
            view.setOnClickListener(v1 -> {
                logEvent("my_library_event_click_" + vo.getEvent_ref_no(), null);
                String bunInfo = vo.convertToString();
                Intent intent = new Intent(getActivity(), ExpSubCatDetailActivity.class);
                intent.putExtra("BunExploreSubCat", Constants.EVENTS_REF_NO);
                intent.putExtra("BunInfo", bunInfo);
                startActivity(intent);
                getActivity().finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an audio row with title, length and favourite toggle; the download area is hidden.
     * The item's own obj_type, 7 or 8, is used both as the favourite type code and to pick the
     * player title.
     */
    private void setAudiosUI(AudioVO vo, final int albumPosition) {
        try {
            final int audioType = vo.getObj_type();
            inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.live_list_row, null);
            TextView tvLiveTitle = (TextView) view.findViewById(R.id.tv_live_title);
            TextView tvLiveLength = (TextView) view.findViewById(R.id.tv_live_video_length);
            final ToggleButton tgLiveToggle = (ToggleButton) view.findViewById(R.id.tg_lv_fav);
            LinearLayout layoutDownload = view.findViewById(R.id.layout_download);
            layoutDownload.setVisibility(View.GONE);
            tgLiveToggle.setOnClickListener(v -> {
                logEvent("my_library_audio_favourite_click", null);
                if (super.verifyAndPromptLogin(getContext(), null)) {
                    tgLiveToggle.setEnabled(false);
                    tgLiveToggle.setClickable(false);
                    String fav_code;
                    if (tgLiveToggle.isChecked()) {
                        fav_code = "1";  //add to favorite
                    } else {
                        fav_code = "0";  //remove from favorite
                    }
                    addFavorites(fav_code, vo.getMedia_ref_no(), String.valueOf(audioType));
                } else {
                    tgLiveToggle.toggle();
                }
            });
            if (vo.getIs_favourite().equals("1")) {
                tgLiveToggle.setChecked(true);
            } else {
                tgLiveToggle.setChecked(false);
            }

            tvLiveTitle.setText(vo.getMedia_lang_title());
            tvLiveLength.setText(vo.getMedia_length());

            view.setTag(albumPosition);

            mListLibrary.addView(view);
            // Starts the player with a one-item list, so "selectedAudioIndex" is always 0. The
            // audio fields are copied into a HomeVO because the player's "audiosList" extra is a
            // list of HomeVO parcelables.
            view.setOnClickListener(v -> {
                logEvent("my_library_audio_click_ref_" + vo.getMedia_ref_no(), null);
                final Intent intent = new Intent(getContext(), LiveAudioPlayerActivity.class);
                // Only types 7 and 8 set a title; any other type starts the player with no "title"
                // extra.
                switch (audioType) {
                    case 7:
                        intent.putExtra("title", getResources().getText(R.string.pg_title_live_basic));
                        break;
                    case 8:
                        intent.putExtra("title", getResources().getText(R.string.pg_title_live_targeted));
                        break;
                }
                intent.putExtra("selectedAudioIndex", 0);
                HomeVO homeVO = new HomeVO();
                homeVO.setMedia_ref_no(vo.getMedia_ref_no());
                homeVO.setMedia_lang_title(vo.getMedia_lang_title());
                homeVO.setMedia_length(vo.getMedia_length());
                homeVO.setAudio_host_sys_url_vimeo(vo.getAudio_host_sys_url_vimeo());
                homeVO.setLang_cd(vo.getLang_cd());
                final ArrayList<HomeVO> audioList = new ArrayList<>();
                audioList.add(homeVO);
                intent.putParcelableArrayListExtra("audiosList", audioList);
                startActivity(intent);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a course row with date, location and course icon. The favourite toggle is hidden, so
     * courses cannot be changed from this screen, and no analytics event is logged on click.
     * Unlike the other builders it has no try block, so an exception here goes up to
     * setLibraryUIElements' catch and stops the rest of the page.
     */
    private void setCourseUI(CoursesVO vo, final int y) {
        inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.explore_subcat_item, null);
        TextView tvSubCatTitle = view.findViewById(R.id.txt_subcat_title);
        TextView tvSubCatSubTitle = view.findViewById(R.id.txt_subcat_subtitle);
        TextView tvSubCatDate = view.findViewById(R.id.txt_subcat_date);
        TextView tvSubtitleInfo = view.findViewById(R.id.txt_subtitle_info);
        tvSubtitleInfo.setVisibility(View.GONE);
        ToggleButton tgSubCatFav = view.findViewById(R.id.tg_subcat_fav);
        tvSubCatDate.setText(vo.getCourse_date_text());
        tgSubCatFav.setVisibility(View.GONE);

        ImageView img = view.findViewById(R.id.img_subcat);
        img.setImageResource(R.drawable.explore_courseicon);
        tvSubCatTitle.setText(vo.getCourse_name());
        tvSubCatSubTitle.setText(vo.getCourse_location());

        view.setTag(y);
        mListLibrary.addView(view);
        view.setOnClickListener(v -> {
            String bunInfo = vo.convertToString();
            Intent intent = new Intent(getActivity(), ExpSubCatDetailActivity.class);
            intent.putExtra("BunExploreSubCat", Constants.COURSES_REF_NO);
            intent.putExtra("BunInfo", bunInfo);
            startActivity(intent);
        });
    }

    /**
     * Builds a publication row. The author goes into the info line, the subtitle is the fixed
     * label "Author: ", and the date line is hidden.
     */
    private void setPublicationUI(PublicationVO vo, final int y) {
        try {
            inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.explore_subcat_item, null);
            TextView tvSubCatTitle = view.findViewById(R.id.txt_subcat_title);
            TextView tvSubCatSubTitle = view.findViewById(R.id.txt_subcat_subtitle);
            TextView tvSubCatSubTitleInfo = view.findViewById(R.id.txt_subtitle_info);
            tvSubCatSubTitleInfo.setText(vo.getPublication_author());

            ToggleButton tgSubCatFav = view.findViewById(R.id.tg_subcat_fav);

            tgSubCatFav.setOnClickListener(v -> {
                logEvent("my_library_publication_favourite_click", null);
                if (super.verifyAndPromptLogin(getContext(), null)) {
                    tgSubCatFav.setEnabled(false);
                    tgSubCatFav.setClickable(false);
                    String fav_code;
                    if (tgSubCatFav.isChecked()) {
                        fav_code = "1";  //add to favorite
                    } else {
                        fav_code = "0";  //remove from favorite
                    }
                    // The publication reference number is parsed from text to an int inside the
                    // click handler, so it is parsed only when the toggle is pressed.
                    addFavorites(fav_code, Integer.valueOf(vo.getPublication_ref_no()), "4");
                } else {
                    tgSubCatFav.toggle();
                }
            });

            if (vo.getIs_favourite().equals("1")) {
                tgSubCatFav.setChecked(true);
            } else {
                tgSubCatFav.setChecked(false);
            }

            TextView tvSubCatDate = view.findViewById(R.id.txt_subcat_date);
            tvSubCatDate.setVisibility(View.GONE);
            ImageView img = view.findViewById(R.id.img_subcat);
            img.setImageResource(R.drawable.explore_publicationicon);
            tvSubCatTitle.setText(vo.getPublication_name());
            tvSubCatSubTitle.setText("Author: ");
            view.setTag(y);
            mListLibrary.addView(view);
            view.setOnClickListener(v -> {
                String bunInfo = vo.convertToString();
                Intent intent = new Intent(getActivity(), ExpSubCatDetailActivity.class);
                intent.putExtra("BunExploreSubCat", Constants.PUBLICATION_REF_NO);
                intent.putExtra("BunInfo", bunInfo);
                startActivity(intent);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a quote row showing the text and the author with a leading "- ". Tapping it opens the
     * quote screen with both values, and the toggle sends type code "3".
     */
    private void setQuoteUI(QuoteVO vo, final int y) {
        try {
            View view = getActivity().getLayoutInflater().inflate(R.layout.quote_row, null);
            TextView quoteTitle = (TextView) view.findViewById(R.id.quote_title);
            TextView quoteAuthor = (TextView) view.findViewById(R.id.quote_author);
            quoteTitle.setText(vo.getQuote_text());
            quoteAuthor.setText("- " + vo.getQuote_by());
            view.setTag(y);

            final ToggleButton tgQuoteToggle = (ToggleButton) view.findViewById(R.id.tg_lv_fav);
            tgQuoteToggle.setOnClickListener(v -> {
                logEvent("my_library_quote_favourite_click", null);
                if (super.verifyAndPromptLogin(getContext(), null)) {
                    tgQuoteToggle.setEnabled(false);
                    tgQuoteToggle.setClickable(false);
                    String fav_code;
                    if (tgQuoteToggle.isChecked()) {
                        fav_code = "1";  //add to favorite
                    } else {
                        fav_code = "0";  //remove from favorite
                    }
                    addFavorites(fav_code, vo.getQuote_ref_no(), "3");
                } else {
                    tgQuoteToggle.toggle();
                }
            });
            if (vo.getIs_favourite().equals("1")) {
                tgQuoteToggle.setChecked(true);
            } else {
                tgQuoteToggle.setChecked(false);
            }

            view.setOnClickListener(v -> {
                Intent quoteIntent = new Intent(getActivity(), QuoteActivity.class);
                quoteIntent.putExtra("quoteAuthor", vo.getQuote_by());
                quoteIntent.putExtra("quoteTitle", vo.getQuote_text());
                getActivity().startActivity(quoteIntent);
            });
            // Added to the list only after its listeners and toggle state are set, unlike the
            // other builders, which add the row first.
            mListLibrary.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a video row in one of two layouts, chosen by whether media_by equals "Author". Author
     * items get an HTML detail line and open the player with the ideas reference; all others show
     * the video frame and use the talks reference. Both use favourite type code "1".
     */
    private void setVideoUI(HomeVO vo, final int y) {
        try {
            inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.library_video_row, null);
            TextView tvVideoTitle = (TextView) view.findViewById(R.id.lv_title);
            TextView tvVideoDetails = (TextView) view.findViewById(R.id.lv_details_txt);
            tvVideoDetails.setVisibility(View.VISIBLE);

            TextView tvVideoLength = (TextView) view.findViewById(R.id.lv_video_length);
            TextView tvVideoComments = (TextView) view.findViewById(R.id.lv_video_comments);
            final ToggleButton tgFullVideoToggle = (ToggleButton) view.findViewById(R.id.tg_lv_fav);
            tgFullVideoToggle.setOnClickListener(v -> {
                logEvent("my_library_video_favourite_click", null);
                if (super.verifyAndPromptLogin(getContext(), null)) {
                    tgFullVideoToggle.setEnabled(false);
                    tgFullVideoToggle.setClickable(false);
                    String fav_code;
                    if (tgFullVideoToggle.isChecked()) {
                        fav_code = "1";  //add to favorite
                    } else {
                        fav_code = "0";  //remove from favorite
                    }
                    addFavorites(fav_code, vo.getMedia_ref_no(), "1");
                } else {
                    tgFullVideoToggle.toggle();
                }
            });
            if (vo.getIs_favourite().equals("1")) {
                tgFullVideoToggle.setChecked(true);
            } else {
                tgFullVideoToggle.setChecked(false);
            }
            // Throws if media_by is null; the catch at the end of the method then drops this row
            // only.
            if (vo.getMedia_by().equals("Author")) {
                tvVideoLength.setText(vo.getMedia_length());
                tvVideoComments.setText(Integer.valueOf(vo.getNo_of_comments()) + " " + getContext().getResources().getString(R.string.str_comments));
                String videoDesc = vo.getMedia_by() + ": ";
                String bio = vo.getMedia_lang_desc();
                String details = "";
                // The description is split on periods, and each pass of the loop overwrites
                // details with the current sentence and the next one. Only the last pair remains.
                // For "Calm. Joy. Peace" it ends as "<i> Joy</i> and <i> Peace</i>", and for
                // "Calm." the split gives one piece, the loop does not run, and details stays
                // empty.
                if (bio.contains(".")) {
                    String[] split = bio.split("\\.");
                    for (int happynessIdx = 0; happynessIdx < split.length - 1; ) {
                        final String happyWord = split[happynessIdx];
                        happynessIdx++;
                        details = "<i>" + happyWord + "</i>" + " and " + "<i>" + split[happynessIdx] + "</i>";
                    }
                } else {
                    details = "<i>" + bio + "</i>";
                }
                // For media_by "Author" and a description "Kindness" with no period, this gives
                // "<b>Author: </b> <i>Kindness</i>", shown as bold label plus italic text.
                String finalLine = "<b>" + videoDesc + "</b>" + " " + details;

                tvVideoTitle.setText(vo.getMedia_lang_title());
                tvVideoDetails.setText(Html.fromHtml(finalLine));
                view.setTag(y);

                mListLibrary.addView(view);
                view.setOnClickListener(v -> {
                    logEvent("my_library_video_click_" + vo.getMedia_ref_no(), null);
                    final Integer media_refNo = vo.getMedia_ref_no();
                    Intent videoIntent = new Intent(getActivity(), ExoDoublePlayerActivity.class);
                    videoIntent.putExtra("media_ref_no", media_refNo);
                    videoIntent.putExtra("intentRefNo", Constants.IDEAS_REF_NO);
                    videoIntent.putExtra("sampleVideoLink", vo.getSample_video_host_sys_url_vimeo());
                    videoIntent.putExtra("Title", vo.getMedia_lang_title());
                    // fromLibrary is true on both branches, which lets the player tell it was
                    // opened from this screen.
                    videoIntent.putExtra("fromBodhiTree", false);
                    videoIntent.putExtra("fromLibrary", true);
                    startActivity(videoIntent);
                });

            } else {
                tvVideoDetails.setVisibility(View.GONE);
                tvVideoLength.setText(vo.getMedia_length());
                tvVideoComments.setText(Integer.valueOf(vo.getNo_of_comments()) + " " + getContext().getResources().getString(R.string.str_comments));
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.lv_imageview_video);
                frameLayout.setVisibility(View.VISIBLE);
                tvVideoTitle.setText(vo.getMedia_lang_title());
                view.setTag(y);
                mListLibrary.addView(view);
                view.setOnClickListener(v -> {
                    logEvent("my_library_video_click_" + vo.getMedia_ref_no(), null);
                    final Integer media_refNo = vo.getMedia_ref_no();
                    Intent videoIntent = new Intent(getActivity(), ExoDoublePlayerActivity.class);
                    videoIntent.putExtra("media_ref_no", media_refNo);
                    videoIntent.putExtra("intentRefNo", Constants.TALKS_REF_NO);
                    videoIntent.putExtra("sampleVideoLink", vo.getSample_video_host_sys_url_vimeo());
                    videoIntent.putExtra("Title", vo.getMedia_lang_title());
                    videoIntent.putExtra("fromBodhiTree", false);
                    videoIntent.putExtra("fromLibrary", true);
                    startActivity(videoIntent);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from three values: the type code, the item's reference number and
     * the active flag, "1" to add or "0" to remove. It sends the body to the add-favourite
     * endpoint only when no earlier change is still waiting for its reply. When the gate is
     * closed, the body is built but nothing is sent.
     */
    private void addFavorites(String fav_code, int fref_no, String ftype_cd) {

        JSONObject addFavJson = new JSONObject();
        try {
            addFavJson.put("fav_obj_type_cd", ftype_cd);
            addFavJson.put("fav_obj_ref_no", fref_no);
            addFavJson.put("fav_active", fav_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (flag) {
            new MandalaApiAsyncTasks(EndPoint.ADD_FAV_URL, addFavJson, (BaseActionBarActivity) getActivity(), this).execute();
            // Cleared after the request has been started; asyncCallBackFunction sets it again when
            // the reply arrives.
            flag = false;
        }
    }

    /**
     * Turns analytics collection on before every log, so each event is recorded even if collection
     * was off. A null bundle logs the event name with no parameters.
     */
    public void logEvent(String eventTag, Bundle bundle) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.logEvent(eventTag, bundle);
    }
}
