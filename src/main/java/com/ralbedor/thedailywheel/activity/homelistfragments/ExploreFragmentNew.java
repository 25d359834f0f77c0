/*
 * Builds the Explore tab as a fixed menu, with one row per entry in the category and description
 * string arrays. Each row opens a screen chosen by its index: 0 the Bodhi tree, 1 publications, 2
 * events. A subscription flag read from shared preferences decides whether the community link
 * opens the community screen or the subscription screen. Tab visibility, pause and clicks are
 * logged through a local wrapper over FirebaseAnalytics, and the scroll-tab callbacks do nothing.
 */
package com.ralbedor.thedailywheel.activity.homelistfragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.explore.BodhiTreeActivity;
import com.ralbedor.thedailywheel.activity.explore.CoursesEventsListActivity;
import com.ralbedor.thedailywheel.activity.explore.PublicationsActivity;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;
import com.ralbedor.thedailywheel.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExploreFragmentNew extends ScrollTabHolderFragment {
    private static final String TAG = "ExploreFragmentNew";
    private static final String ARG_POSITION = "position";
    private LinearLayout mListExplore;
    /**
     * Parallel lists read by the same index: exploreCat.get(i) titles row i and
     * exploreCatDesc.get(i) describes it.
     */
    private List<String> exploreCat;
    private List<String> exploreCatDesc;

    /**
     * Created in onCreate, which runs before onCreateView, so logEvent in the click handlers can
     * use it.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private boolean isSubscribed;

    /**
     * The position is kept only in the fragment arguments, so it survives re-creation through the
     * framework.
     */
    public static Fragment newInstance(int position) {
        ExploreFragmentNew f = new ExploreFragmentNew();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Read once when the fragment is created; later subscription changes are not picked up
        // until it is created again.
        SharedPreferences settings = getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        boolean isSubscribedUser = settings.getBoolean("billing_subscribed", false);
        if (isSubscribedUser){
            isSubscribed = true;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_explore, container, false);
        initView(v);
        return v;
    }

    public void initView(View v) {

        // The description array must have at least as many entries as the category array, or
        // get(i) in setUIElements throws.
        exploreCat = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.str_explore_category)));
        exploreCatDesc = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.str_explore_category_desc)));
        mListExplore = (LinearLayout) v.findViewById(R.id.list_view_home_explore);
        TextView myCommunity = (TextView) v.findViewById(R.id.text_my_community);
        // Needs both lists and mListExplore assigned first, which is why it follows them.
        setUIElements();

        // Non-subscribers are sent to SubscriptionActivity instead of the community screen.
        myCommunity.setOnClickListener(view -> {
            logEvent("explore_my_community_click", null);
            if (isSubscribed){
                startActivity(new Intent(getActivity(), CommunityActivity.class));
            }else{
                startActivity(new Intent(getContext(), SubscriptionActivity.class));
            }
        });

    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("explore_exit", null);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Entry is logged when the tab becomes visible, and exit in onPause.
        if (isVisibleToUser) {
            logEvent("explore_entry", null);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    /**
     * Appends one row per category to mListExplore; rows are added on top of any existing
     * children.
     */
    private void setUIElements() {

        for (int i = 0; i < exploreCat.size(); i++) {
            // Rows are skipped while the fragment is detached, since inflation and navigation both
            // need the activity.
            if(getActivity() != null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflating with a null parent drops the root's layout attributes; addView then
                // gives the row default LinearLayout params.
                View getChild = inflater.inflate(R.layout.list_home_explore, null);
                TextView textTitle = (TextView) getChild.findViewById(R.id.text_title);
                TextView textDetail = (TextView) getChild.findViewById(R.id.text_detail);
                textTitle.setText(exploreCat.get(i));
                textDetail.setText(exploreCatDesc.get(i));

                // The stored index is read back in the click handler to pick the destination.
                getChild.setTag(i);
                ImageView expImage = (ImageView) getChild.findViewById(R.id.image_explore);

                // Only indices 0 to 2 get an icon; any further row keeps the layout's image and
                // its click matches no case.
                switch (i) {
                    case 0:
                        expImage.setImageResource(R.drawable.explore_tree);
                        break;
                    case 1:
                        expImage.setImageResource(R.drawable.explore_publicationicon);
                        break;
                    case 2:
                        expImage.setImageResource(R.drawable.ic_calendar);
                        break;
                }
                mListExplore.addView(getChild);

                getChild.setOnClickListener(v -> {
                    int tag = (int) v.getTag();
                    switch (tag) {
                        case 0:
                            logEvent("explore_under_the_bodhi_bree_click", null);
                            Intent intent = new Intent(getActivity(), BodhiTreeActivity.class);
                            getActivity().startActivity(intent);
                            break;

                        case 1:
                            logEvent("explore_publications_click", null);
                            Intent intentPublications = new Intent(getActivity(), PublicationsActivity.class);
                            getActivity().startActivity(intentPublications);
                            break;

                        case 2:
                            logEvent("explore_events_and_conference_click", null);
                            Intent intent2 = new Intent(getActivity(), CoursesEventsListActivity.class);
                            // The events list screen is told which listing to show through the
                            // intentRefNo extra.
                            intent2.putExtra("intentRefNo", Constants.EVENTS_REF_NO);
                            getActivity().startActivity(intent2);
                            break;
                    }

                });
            }
       }
    }

    public void recordScreenView(String eventName) {

    }

    /**
     * Enables collection on every call, then logs. Any exception is printed and swallowed,
     * including one from a null firebaseAnalytics before onCreate, so analytics never interrupts
     * the UI.
     */
    public void logEvent(String eventName, Bundle params) {
        try {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
