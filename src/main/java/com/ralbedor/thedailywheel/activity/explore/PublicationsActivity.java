/*
 * Shows a paged list of publications grouped under tag headers, with a favourite toggle on each
 * item. onResume clears the list and requests page 0 through customListScreens, and scrolling to
 * the bottom requests the next page. Each async reply comes back through asyncCallBackFunction,
 * which builds rows in setPublicationUIElements and, while flag is set, chains one extra page
 * request. The fields count, tagSet, total_tags and flag carry the paging state between these
 * calls. Favourite changes are posted to ADD_FAV_URL only for subscribed, logged-in users;
 * otherwise the toggle is flipped back.
 */
package com.ralbedor.thedailywheel.activity.explore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.PublicationVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationsActivity extends BaseActionBarActivity {

    /**
     * Page index appended to the publications URL. Reset to 0 in onResume, and incremented on each
     * bottom-of-scroll and by the single automatic follow-up fetch.
     */
    private int count = 0;
    /**
     * Permits one automatic extra page fetch in asyncCallBackFunction. Set true in onResume and
     * when a row is opened, and cleared once that fetch is issued.
     */
    private boolean flag = true;
    private ProgressBarCircularIndeterminate progress;
    /**
     * tagSet counts tag headers rendered so far across pages, and total_tags holds the server's
     * totalTags from the latest list reply. Automatic fetching continues only while tagSet <
     * total_tags.
     */
    private int tagSet = 0, total_tags = 0;
    private LinearLayout mListView;
    /**
     * Gates favourite toggling, and whether toggles show the server's is_favourite state.
     */
    private boolean isSubscribed;
    /**
     * Ref number of the publication whose toggle was last clicked; addFavorites reads it as the
     * object to mark.
     */
    private String media_ref_no;
    private TextView tvSubHeading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_list);

        mListView = (LinearLayout) findViewById(R.id.listView);
        progress = (ProgressBarCircularIndeterminate) findViewById(R.id.custom_progress);
        ResponsiveScrollView scrollView = (ResponsiveScrollView) findViewById(R.id.scroll_homelist);

        View subheading = findViewById(R.id.include_subheading);
        subheading.setVisibility(View.VISIBLE);

        tvSubHeading = (TextView) findViewById(R.id.tv_subheading);
        tvSubHeading.setVisibility(View.VISIBLE);

        // Subscription state is read once per creation, defaulting to false when the key is
        // absent.
        SharedPreferences settings = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        boolean isUserSubscribed = settings.getBoolean("billing_subscribed", false);

        if (isUserSubscribed){
            isSubscribed = true;
        }

        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setVisibility(View.GONE);
        ImageView imgBack = (ImageView) findViewById(R.id.iv_back);
        imgBack.setOnClickListener(view -> finish());

        // Load the next page when the list is scrolled to the bottom
        scrollView.setOnBottomReachedListener(
                () -> {
                    System.out.println("page at scroll end" + count);
                    // Incremented before the request so the URL built in customListScreens asks
                    // for the following page.
                    count++;
                    customListScreens();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting from page 0 with an empty container means returning from a detail screen
        // rebuilds the list, so rows are not appended twice.
        count = 0;
        flag = true;
        mListView.removeAllViews();
        // make an call to service here
        customListScreens();

        // google Analytics
        recordScreenView("android_publications", this.getClass().getSimpleName());
        logEvent("publication_screen_entry", null);


    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("publication_screen_exit", null);
    }

    /**
     * Shows the spinner, then requests page `count` asynchronously; the reply is routed to
     * asyncCallBackFunction by its URL. When offline, it shows the no-network error and sends no
     * request.
     */
    private void customListScreens() {

        showProgress();
        if (isOnline()) {
            tvSubHeading.setText(getResources().getText(R.string.pg_title_explore_publication));
            // For example, count 2 yields PUBLICATIONS_LIST_URL followed by "2".
            String publicationUrl = EndPoint.PUBLICATIONS_LIST_URL + count;
            MandalaApiAsyncTasks exploreTask = new MandalaApiAsyncTasks(publicationUrl, this);
            exploreTask.execute();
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

    /**
     * Expects a JSON body whose "response" object maps each tag to an array of publications, plus
     * an integer "totalTags". For each tag it appends a header row and then one row per
     * publication. Any exception, such as malformed JSON, a missing key or a null is_favourite, is
     * printed and swallowed. In that case the rows added so far stay and hideProgress is skipped.
     */
    private void setPublicationUIElements(HttpResponseVO httpResponse) {

        try {
            JSONObject result = new JSONObject(httpResponse.getResponse());
            JSONObject mapData = result.getJSONObject("response");
            total_tags = result.getInt("totalTags");
            Gson gson = new Gson();
            // The TypeToken keeps the generic map type at runtime, so Gson builds PublicationVO
            // lists instead of untyped maps.
            Type type = new TypeToken<Map<String, ArrayList<PublicationVO>>>() {}.getType();

            Map<String, ArrayList<PublicationVO>> testJsonData = gson.fromJson(mapData.toString(), type);

            // Numbers item rows across every tag on this page, starting again at 0 for each page;
            // the number is stored as each row's view tag.
            int innerCount = 0;
            for (Map.Entry<String, ArrayList<PublicationVO>> entry : testJsonData.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());

                String tag = entry.getKey();

                // Counted once per tag key on every page, and compared with total_tags to decide
                // whether to auto-fetch.
                tagSet++;

                LayoutInflater inflater = getLayoutInflater();

                // Inflating against mListView with attachToRoot false applies the parent's layout
                // params; the row is attached explicitly below.
                View infalinflater1 = getLayoutInflater().inflate(R.layout.text_spinner_row, mListView, false);

                TextView header_txt = (TextView) infalinflater1.findViewById(R.id.txt_title);

                header_txt.setBackgroundColor(Color.TRANSPARENT);
                header_txt.setText(tag);
                mListView.addView(infalinflater1);

                List<PublicationVO> publicationVOArrayList = entry.getValue();

                for (int iv = 0; iv < publicationVOArrayList.size(); iv++) {
                    final PublicationVO publicationNew = publicationVOArrayList.get(iv);

                    View infalInflater = inflater.inflate(R.layout.explore_subcat_item, mListView, false);

                    TextView txt_subcatTitle = (TextView) infalInflater.findViewById(R.id.txt_subcat_title);
                    TextView txt_subcatSubName = (TextView) infalInflater.findViewById(R.id.txt_subcat_subtitle);
                    TextView tv_subcatSubInfo = (TextView) infalInflater.findViewById(R.id.txt_subtitle_info);
                    tv_subcatSubInfo.setText(publicationNew.getPublication_author());
                    final ToggleButton button = (ToggleButton) infalInflater.findViewById(R.id.tg_subcat_fav);


                    // ToggleButton flips its own checked state before this listener runs. The new
                    // state therefore gives "1" to add or "0" to remove. Calling toggle() undoes
                    // the flip when the user is not subscribed or verifyAndPromptLogin returns
                    // false.
                    button.setOnClickListener(view -> {
                        logEvent("publication_favourite_click_ref_" + publicationNew.getPublication_ref_no(), null);
                        if (isSubscribed) {
                            if (verifyAndPromptLogin(this, null)) {
                                // Toggle was clicked - add or remove your favorite
                                String fav_active = button.isChecked() ? "1" : "0";
                                // Must be set before addFavorites, which reads the field rather
                                // than taking a parameter.
                                media_ref_no = publicationNew.getPublication_ref_no();
                                addFavorites(fav_active);
                            } else {
                                // If not logged in Toggle back to the previous state
                                button.toggle();
                            }
                        } else {
                            button.toggle();
                        }
                    });


                    String isFav = publicationNew.getIs_favourite();
                    button.setVisibility(View.VISIBLE);

                    // For non-subscribers the checked state keeps the layout default. A null isFav
                    // would throw here and end this page's rendering through the outer catch.
                    if (isSubscribed) {
                        if (isFav.equals("1")) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }


                    infalInflater.findViewById(R.id.txt_subcat_date).setVisibility(View.GONE);
                    ImageView imgSubcat = (ImageView) infalInflater.findViewById(R.id.img_subcat);
                    imgSubcat.setImageResource(R.drawable.explore_publicationicon);

                    // Set values to respective fields
                    txt_subcatTitle.setText(publicationNew.getPublication_name());
                    txt_subcatSubName.setText(getResources().getString(R.string.str_author) + ": ");
                    // The tag is the row's index within this page, from innerCount.
                    infalInflater.setTag(innerCount);

                    // Adding view to the list view
                    mListView.addView(infalInflater);

                    innerCount++;

                    // Opens the detail screen with the publication serialised to JSON. Resetting
                    // tagSet and flag lets the reload in onResume count headers from zero and
                    // auto-fetch again.
                    infalInflater.setOnClickListener(v -> {

                        logEvent("publication_screen_click_ref_" + publicationNew.getPublication_ref_no(), null);

                        String jsonBun = publicationNew.convertToString();
                        flag = true;
                        tagSet = 0;
                        Intent intent = new Intent(PublicationsActivity.this, ExpSubCatDetailActivity.class);
                        intent.putExtra("BunExploreSubCat", Constants.PUBLICATION_REF_NO);
                        intent.putExtra("BunInfo", jsonBun);
                        startActivity(intent);
                    });
                }
            }
            hideProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the favourite request body with object type code "4", the current media_ref_no and
     * the active flag, logs an analytics event, then posts asynchronously. A JSONException is only
     * printed, and the request is still sent with whatever fields were set.
     */
    private void addFavorites(String fav_active) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("fav_obj_type_cd", "4");
            jsonObject.put("fav_obj_ref_no", media_ref_no);
            jsonObject.put("fav_active", fav_active);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Bundle params = new Bundle();
            params.putString("Publication_Ref_No", String.valueOf(media_ref_no));
            // The analytics flag is true only for exactly "1".
            params.putBoolean("Publication_Favourite", fav_active.equals("1"));
            logEvent("Android_Favourite_Publication", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
        MandalaApiAsyncTasks exploreTask = new MandalaApiAsyncTasks(EndPoint.ADD_FAV_URL, jsonObject, this);
        exploreTask.execute();

    }

    /**
     * Dispatches on contains() because list request identifiers carry a page number after the base
     * URL. A true outputObj marks success. For favourites, a body of exactly "0\n" means removed,
     * and anything else means added.
     */
    @Override
    public void asyncCallBackFunction(Object outputObj, HttpResponseVO responseObject, String apiRequestIdentifier) {
        if (apiRequestIdentifier.contains(EndPoint.PUBLICATIONS_LIST_URL)) {
            // Received response from Publications list
            if (outputObj.equals(true)) {

                setPublicationUIElements(responseObject);
            } else {
                showErrorMessage("Oops, something went wrong! Please try again later.");
            }
        } else if (apiRequestIdentifier.contains(EndPoint.ADD_FAV_URL)) {
            if (outputObj.equals(true)) {
                if (responseObject.getResponse().equals("0\n")) {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY));
                } else {
                    showMessage(getResources().getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY));
                }
            } else {
                showErrorMessage(getResources().getString(R.string.INFO_FAVORITE_ADD_UNSUCCESSFUL));
            }
        }

        // Runs after every reply, including favourite and failed ones. Example: total_tags 10 and
        // page 0 renders 4 headers, so tagSet 4 < 10 with flag true. count goes from 0 to 1, page
        // 1 is requested and flag clears, so later pages load only by scrolling.
        if (tagSet < total_tags) {
            if (flag) {
                count++;
                customListScreens();
                flag = false;
            }
        }
    }

}
