/*
 * Shows a paged, endlessly scrolling list of either courses or events, chosen by the integer extra
 * "intentRefNo" read in onCreate. onResume clears the list and requests page 0. Each
 * bottom-reached scroll event increments count and requests the next page by adding that number to
 * the list URL. Replies arrive in asyncCallBackFunction, which routes them by URL to the courses
 * builder, the events builder or the favourite result, and steps count back on failure so the same
 * page is asked for again. Tapping a row opens the detail screen, and the heart toggle posts a
 * favourite change through addFavorites, which reads the shared media_ref_no field.
 */
package com.ralbedor.thedailywheel.activity.explore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.ResponsiveScrollView;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.CoursesVO;
import com.ralbedor.thedailywheel.vo.EventVO;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesEventsListActivity extends BaseActionBarActivity {

    private LayoutInflater inflater;
    private LinearLayout mListView;
    /**
     * Zero-based page number added to the list URL. It is reset to 0 in onResume, raised before
     * each bottom-reached fetch, and lowered when a fetch fails or there is no network, so the
     * next scroll repeats the page that failed.
     */
    private int count = 0;
    private ProgressBarCircularIndeterminate progress;
    /**
     * Read once in onCreate from the "billing_subscribed" preference. It controls whether
     * favourite toggles stick and whether they show the server's favourite state, so a change to
     * the preference is only seen after the activity is recreated.
     */
    private boolean isSubscribed;
    /**
     * Reference number of the item whose favourite is changing. The toggle handlers set it just
     * before addFavorites, which reads it when building both the request and the analytics bundle.
     */
    private int media_ref_no;
    private TextView mtvsubheading;
    /**
     * Picks the endpoint in customListScreens: 1001 gives courses and 1002 gives events. Any other
     * value shows the progress indicator and sends no request.
     */
    private int subcat_ref_no;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        SharedPreferences appSharedPrefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        if (appSharedPrefs.getBoolean("billing_subscribed", false))
            isSubscribed = true;

        mListView = (LinearLayout) findViewById(R.id.listView);
        progress = (ProgressBarCircularIndeterminate) findViewById(R.id.custom_progress);
        ResponsiveScrollView mScrollView = (ResponsiveScrollView) findViewById(R
                .id.scroll_homelist);
        findViewById(R.id.include_subheading).setVisibility(View.VISIBLE);
        mtvsubheading = (TextView) findViewById(R.id.tv_subheading);
        mtvsubheading.setVisibility(View.VISIBLE);
        ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setVisibility(View.GONE);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // count is raised before the fetch, so the URL carries the next page. After onResume loads
        // page 0, the first bottom reach requests page 1 and the second requests page 2.
        mScrollView.setOnBottomReachedListener(new ResponsiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                System.out.println("page at scroll end" + count);
                count++;
                customListScreens();
            }
        });

        subcat_ref_no = getIntent().getExtras().getInt("intentRefNo");
    }

    @Override
    public void onResume() {
        super.onResume();
        // All rows are cleared and loading restarts at page 0 on every resume, including a return
        // from the detail screen. The list is rebuilt each time instead of having the same pages
        // appended again.
        count = 0;
        mListView.removeAllViews();
        customListScreens();
        logEvent("events_screen_entry", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("events_screen_exit", null);
    }

    private void customListScreens() {

        // The indicator is hidden by the offline branch, by the end of a successful row build, or
        // by a failed list reply in asyncCallBackFunction.
        showProgress();
        if (isOnline()) {
            // 1001 lists courses, 1002 lists events
            switch (subcat_ref_no) {
                case 1001:
                    mtvsubheading.setText(getResources().getText(R.string.pg_title_explore_courses));
                    // The page number is joined as text to the base URL; with count at 2 the
                    // request goes to COURSES_LIST_URL followed by "2". The reply comes back
                    // through asyncCallBackFunction.
                    new MandalaApiAsyncTasks(EndPoint.COURSES_LIST_URL + count,
                            CoursesEventsListActivity.this).execute();
                    break;

                case 1002:
                    mtvsubheading.setText(getResources().getText(R.string.pg_title_explore_event));
                    new MandalaApiAsyncTasks(EndPoint.EVENT_LIST_URL + count,
                            CoursesEventsListActivity.this).execute();
                    break;
            }
        } else {
            // The page is not loaded, so the next bottom-reached event asks for it again.
            count--;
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
     * Parses the "response" array of the reply with Gson into CoursesVO items and adds one
     * inflated row per item to the end of mListView. Earlier pages stay in place. A parse error or
     * a missing key is caught and printed before hideProgress runs, so the indicator stays
     * visible.
     */
    private void setCoursesUIElements(HttpResponseVO httpResponseVO) {

        try {
            ArrayList<CoursesVO> coursesList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(httpResponseVO.getResponse());

            JSONArray jsonArray = jsonObject.getJSONArray("response");

            Gson gson = new Gson();
            Type listType = new TypeToken<List<CoursesVO>>() {
            }.getType();
            coursesList.clear();
            final ArrayList<CoursesVO> finalCoursesList = gson.fromJson(jsonArray.toString(), listType);

            // An empty array adds no rows but still hides the progress indicator.
            for (int i = 0; i < finalCoursesList.size(); i++) {
                inflater = getLayoutInflater();
                final View mListLayout = inflater.inflate(R.layout.explore_subcat_item, null);
                TextView mtv_title = (TextView) mListLayout
                        .findViewById(R.id.txt_subcat_title);
                TextView mtv_subtitle = (TextView) mListLayout
                        .findViewById(R.id.txt_subcat_subtitle);
                TextView mtv_date = (TextView) mListLayout
                        .findViewById(R.id.txt_subcat_date);
                View mtv_subtitle_info = mListLayout
                        .findViewById(R.id.txt_subtitle_info);
                mtv_subtitle_info.setVisibility(View.GONE);
                final ToggleButton tg_fav = (ToggleButton) mListLayout
                        .findViewById(R.id.tg_subcat_fav);

                final int position = i;
                tg_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logEvent("events_favourite_click_" +
                                finalCoursesList.get(position).getCourse_ref_no(), null);
                        // A click flips the toggle before this handler runs. For non-subscribers,
                        // and for users who fail the login check, toggle() flips it back, so the
                        // visible state does not change and nothing is sent.
                        if (isSubscribed) {
                            if (verifyAndPromptLogin(CoursesEventsListActivity.this, null)) {
                                String fav;
                                // The checked state after the click becomes the requested value:
                                // "1" asks to add the favourite and "0" asks to remove it.
                                fav = (tg_fav.isChecked()) ? "1" : "0";
                                int position = (int) mListLayout.getTag();
                                media_ref_no = finalCoursesList.get(position).getCourse_ref_no();
                                // "5" is the object type code sent for courses; the events handler
                                // sends "6".
                                addFavorites(fav, "5");
                            } else
                                tg_fav.toggle();
                        } else {
                            tg_fav.toggle();
                        }
                    }
                });

                String favoriteStatus = finalCoursesList.get(i)
                        .getIs_favourite();

                mtv_date.setText(finalCoursesList.get(i).getCourse_date_text());
                tg_fav.setVisibility(View.VISIBLE);

                // For non-subscribers setChecked is never called, so the toggle keeps whatever
                // state the layout inflates it with.
                if (isSubscribed) {
                    if (favoriteStatus.equals("1"))
                        tg_fav.setChecked(true);
                    else
                        tg_fav.setChecked(false);
                }

                ImageView iv_icon = (ImageView) mListLayout.findViewById(R.id.img_subcat);
                iv_icon.setImageResource(R.drawable.explore_courseicon);
                mtv_title.setText(finalCoursesList.get(i).getCourse_name());
                mtv_subtitle.setText(finalCoursesList.get(i).getCourse_location());
                // The tag holds the index within this page's list only. Every page builds its own
                // finalCoursesList, and the row closures hold it. Row 0 of page 1 and row 0 of
                // page 0 both carry tag 0, but each resolves against its own page's list.
                mListLayout.setTag(i);
                mListView.addView(mListLayout);
                final int index = i;
                mListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logEvent("events_click_" +
                                finalCoursesList.get(index).getCourse_ref_no(), null);
                        int position = (int) view.getTag();
                        String objJsonString = finalCoursesList.get(position)
                                .convertToString();
                        Intent intent = new Intent(
                                CoursesEventsListActivity.this, ExpSubCatDetailActivity.class);
                        // The detail screen gets the category constant and the selected item
                        // turned into a JSON string.
                        intent.putExtra("BunExploreSubCat", Constants.COURSES_REF_NO);
                        intent.putExtra("BunInfo", objJsonString);
                        startActivity(intent);
                    }
                });

            }
            hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncCallBackFunction(Object returnObj,
                                      HttpResponseVO httpResponseVO, String requestURL) {
        // Routing uses contains() because list URLs carry a page number after the base endpoint,
        // so an exact match would fail.
        if (requestURL.contains(EndPoint.COURSES_LIST_URL)) {

            // returnObj is compared to a boxed Boolean true; any other object, including Boolean
            // false, is treated as failure.
            if (returnObj.equals(true)) {

                setCoursesUIElements(httpResponseVO);
            } else {
                // Lowering count cancels the increment made for this page, so the next bottom
                // reach requests the same page number again.
                count--;
                hideProgress();
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        } else if (requestURL.contains(EndPoint.EVENT_LIST_URL)) {

            if (returnObj.equals(true)) {
                setEventsUIElements(httpResponseVO);
            } else {
                count--;
                hideProgress();
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        } else if (requestURL.contains(EndPoint.ADD_FAV_URL)) {
            if (returnObj.equals(true)) {
                // A body of exactly "0" followed by a newline counts as a removal. Any other
                // successful body, such as "1\n", is reported as an addition.
                if (httpResponseVO.getResponse().equals("0\n"))
                    showMessage(getResources()
                            .getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));
                else
                    showMessage(getResources()
                            .getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));
            } else {
                showErrorMessage(getResources()
                        .getString(R.string.INFO_FAVORITE_ADD_UNSUCCESSFUL));
            }
        }
    }

    /**
     * Works like setCoursesUIElements but parses EventVO items. It differs only in the calendar
     * icon, the event name, location and date fields, favourite type code "6", and
     * Constants.EVENTS_REF_NO in the detail intent.
     */
    private void setEventsUIElements(HttpResponseVO httpResponseVO) {

        try {
            ArrayList<EventVO> eventList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(httpResponseVO.getResponse());

            JSONArray jsonArray = jsonObject.getJSONArray("response");

            Gson gson = new Gson();
            Type listType = new TypeToken<List<EventVO>>() {
            }.getType();
            eventList.clear();
            final ArrayList<EventVO> finalEventList = gson.fromJson(jsonArray.toString(), listType);

            for (int i = 0; i < finalEventList.size(); i++) {
                inflater = getLayoutInflater();
                final View mListLayout = inflater.inflate(R.layout.explore_subcat_item, null);

                TextView mtv_title = (TextView) mListLayout
                        .findViewById(R.id.txt_subcat_title);
                TextView mtv_subtitle = (TextView) mListLayout
                        .findViewById(R.id.txt_subcat_subtitle);
                TextView mtv_date = (TextView) mListLayout
                        .findViewById(R.id.txt_subcat_date);
                View mtv_subtitle_info = mListLayout
                        .findViewById(R.id.txt_subtitle_info);
                mtv_subtitle_info.setVisibility(View.GONE);

                final ToggleButton tg_fav = (ToggleButton) mListLayout
                        .findViewById(R.id.tg_subcat_fav);
                final int position = i;
                tg_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logEvent("events_favourite_click_" +
                                finalEventList.get(position).getEvent_ref_no(), null);
                        if (isSubscribed) {
                            if (verifyAndPromptLogin(CoursesEventsListActivity.this, null)) {
                                String fav;
                                fav = (tg_fav.isChecked()) ? "1" : "0";
                                // The row tag holds i, so this lookup gives the same index as the
                                // captured position and picks the item from this page's
                                // finalEventList.
                                int position = (int) mListLayout.getTag();
                                media_ref_no = finalEventList.get(position).getEvent_ref_no();
                                addFavorites(fav, "6");
                            } else
                                tg_fav.toggle();
                        } else {
                            tg_fav.toggle();
                        }
                    }
                });

                String favoriteStatus = finalEventList.get(i)
                        .getIs_favourite();
                mtv_date.setText(finalEventList.get(i).getEvent_date_text());
                tg_fav.setVisibility(View.VISIBLE);
                if (isSubscribed) {
                    if (favoriteStatus.equals("1"))
                        tg_fav.setChecked(true);
                    else
                        tg_fav.setChecked(false);
                }

                ImageView iv_icon = (ImageView) mListLayout.findViewById(R.id.img_subcat);
                iv_icon.setImageResource(R.drawable.ic_calendar);

                mtv_title.setText(finalEventList.get(i).getEvent_name());
                mtv_subtitle.setText(finalEventList.get(i).getEvent_location());
                mListLayout.setTag(i);
                mListView.addView(mListLayout);
                final int index = i;
                mListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logEvent("events_click_" +
                                finalEventList.get(index).getEvent_ref_no(), null);
                        int position = (int) view.getTag();
                        // Row clicks also update media_ref_no, but only addFavorites reads that
                        // field, and every toggle click that reaches addFavorites sets it first.
                        media_ref_no = finalEventList.get(position).getEvent_ref_no();
                        String objJsonString = finalEventList.get(position)
                                .convertToString();

                        Intent intent = new Intent(
                                CoursesEventsListActivity.this, ExpSubCatDetailActivity.class);
                        intent.putExtra("BunExploreSubCat", Constants.EVENTS_REF_NO);
                        intent.putExtra("BunInfo", objJsonString);
                        startActivity(intent);
                    }
                });

            }
            hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Function to add Favorites selected by Users to Web API

    private void addFavorites(String value, String reference_no) {

        // The JSON body carries the object type code, the item's reference number from
        // media_ref_no, and the active flag. If put() throws, the exception is printed and the
        // request is still sent with whatever fields were added.
        JSONObject favParams = new JSONObject();
        try {
            favParams.put("fav_obj_type_cd", reference_no);
            favParams.put("fav_obj_ref_no", media_ref_no);
            favParams.put("fav_active", value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            // The same analytics event name and keys are used for courses and events; the flag is
            // true only when value is "1".
            bundle.putString("Event_Ref_No", String.valueOf(media_ref_no));
            bundle.putBoolean("Event_Favourite", value.equals("1"));
            logEvent("Android_Favourite_Event", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request posts favParams, and the result comes back to the ADD_FAV_URL branch of
        // asyncCallBackFunction, which shows the added, removed or failed message.
        new MandalaApiAsyncTasks(EndPoint.ADD_FAV_URL, favParams,
                this).execute();
    }
}
