/*
 * Shows the home tab: shortcut tiles, three links that move the host activity's ViewPager to other
 * pages, and a quote row loaded from the web service. onCreateView wires the views and, when
 * online, starts the home request. asyncCallBackFunction routes results by URL, either to
 * setQuoteUIElements or to the favourite messages. The quote row's favourite toggle calls
 * addFavorites with the quote_ref_no saved while that row was built, so a favourite request
 * depends on an earlier successful quote load. Subscription state is read from shared preferences,
 * and most user actions are logged to Firebase Analytics.
 */
package com.ralbedor.thedailywheel.activity.homelistfragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.MeditationActivity;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.QuoteVO;
import com.ralbedor.thedailywheel.vo.event_bus.MessageEvent;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends ScrollTabHolderFragment implements View.OnClickListener {

    /**
     * Key under which newInstance stores the tab position in the arguments bundle.
     */
    private static final String ARG_POSITION = "position";
    private RelativeLayout mllGuidedMeditation;
    private RelativeLayout mllMyCommunity;
    private RelativeLayout mllDigitalBeads;
    private RelativeLayout mllLibrary;
    private FirebaseAnalytics firebaseAnalytics;
    private RelativeLayout mllIntention;
    private LinearLayout linearLayout;
    private SharedPreferences prefs;
    private ProgressBarCircularIndeterminate progressBar;
    /**
     * Reference number of the quote on screen, set in setQuoteUIElements and sent by addFavorites;
     * it stays 0, or keeps the previous value, when a response carries none.
     */
    private int quote_ref_no;
    /**
     * Pager of the host activity, looked up in onCreate and again in onCreateView.
     */
    private ViewPager mViewPager;

    /**
     * The position goes into the arguments bundle rather than a constructor, so it survives when
     * the system recreates the fragment.
     */
    public static Fragment newInstance(int position) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This lookup needs the activity's layout to be set already; onCreateView repeats it
        // inside its try block.
        mViewPager = getActivity().findViewById(R.id.pager);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Same preferences file that isSubscribed reads.
        prefs = getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_fragment, container, false);

        mllIntention = v.findViewById(R.id.rl_intention);

        progressBar = v.findViewById(R.id.progress_loader);
        mllGuidedMeditation = v.findViewById(R.id.rl_med);
        mllDigitalBeads =v.findViewById(R.id.rl_bead);
        mllLibrary = v.findViewById(R.id.rl_lib);
        mllMyCommunity = v.findViewById(R.id.rl_comm);
        linearLayout = v.findViewById(R.id.ll_home_inflator);


        mllGuidedMeditation.setOnClickListener(this);
        mllMyCommunity.setOnClickListener(this);
        mllLibrary.setOnClickListener(this);
        mllDigitalBeads.setOnClickListener(this);
        mllIntention.setOnClickListener(this);


        // The loader starts hidden, and bringToFront keeps it drawn above the content once
        // onMessageEvent or other code changes it.
        progressBar.setVisibility(View.GONE);
        progressBar.bringToFront();

        // Any failure in this block, such as a missing view, is printed, and the inflated view is
        // still returned, only without the quote.
        try {
            mViewPager = getActivity().findViewById(R.id.pager);
            View llLearn = v.findViewById(R.id.ll_learn);
            llLearn.setOnClickListener(view -> {
                logEvent("home_screen_learn_click", null);
                // Smooth-scrolls the pager to page 1; the live and explore links below do the same
                // for pages 2 and 3.
                mViewPager.setCurrentItem(1,true);
            });
            View llLive = v.findViewById(R.id.ll_live);
            llLive.setOnClickListener(view -> {
                logEvent("home_screen_live_click", null);
                mViewPager.setCurrentItem(2,true);
            });
            View llExplore = v.findViewById(R.id.ll_explore);
            llExplore.setOnClickListener(view -> {
                logEvent("home_screen_explore_click", null);
                mViewPager.setCurrentItem(3,true);
            });
            if (getActivity() != null) {
                // Clears the quote container before the request, so it holds only the row the
                // callback adds.
                linearLayout.removeAllViews();
                if (isOnline()){
                    sendApiRequest();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return v;
    }



    @Override
    public void onStart(){
        super.onStart();
        try {
            // Paired with unregister in onStop, so events reach this fragment only while it is
            // started; errors such as a double registration are printed, not thrown.
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Logged on every pause, paired with the entry event in setUserVisibleHint.
        logEvent("home_screen_exit", null);
    }

    @Override
    public void onStop(){
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onStop();
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Only becoming visible is logged; becoming hidden logs nothing here.
        if (visible) {
            logEvent("home_screen_entry", null);
        }

    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }



    /**
     * Chooses a branch by checking whether the called URL contains HOME_URL, then ADD_FAV_URL.
     * isSuccess.equals(true) holds only for a Boolean true, so any other object counts as failure.
     * A failed home request does nothing and leaves the quote container empty.
     */
    @Override
    public void asyncCallBackFunction(Object isSuccess, HttpResponseVO responseVO,
                                      String apiMethodCall) {

        if (apiMethodCall.contains(EndPoint.HOME_URL)){
            if (isSuccess.equals(true)){
                setQuoteUIElements(responseVO);
            }

        }
        else if (apiMethodCall.contains(EndPoint.ADD_FAV_URL)) {
            if (isSuccess.equals(true)) {
                // A body of exactly "0" followed by a newline reports a removal; any other body,
                // for example "1\n", reports an addition.
                if (responseVO.getResponse().equals("0\n")) {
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
     * Each tile starts from a QuickLinkActivity intent whose "Ideas" extra selects the section: 2
     * meditation, 3 intention, 5 library, 6 community. Digital beads replaces that intent with a
     * MeditationActivity intent carrying 4. Guided meditation opens with no checks. The other four
     * need a subscription and a passing login check, and an unsubscribed user is sent to
     * SubscriptionActivity instead.
     */
    @Override
    public void onClick(View v) {

        Intent i = new Intent(getActivity(),QuickLinkActivity.class);

        if (v == mllGuidedMeditation ){
            i.putExtra("Ideas",2);
            logEvent("home_screen_guided_meditation_click", null);
        }else if (v == mllIntention ){
            i.putExtra("Ideas",3);
            logEvent("home_screen_my_intentions_click", null);
        }else if (v == mllDigitalBeads ){
            i = new Intent(getActivity(),MeditationActivity.class);
            i.putExtra("Ideas",4);
            logEvent("home_screen_digital_beads_click", null);
        }else if (v == mllLibrary ){
            i.putExtra("Ideas",5);
            logEvent("home_screen_my_library_click", null);
        }else if (v == mllMyCommunity ){
            i.putExtra("Ideas",6);
            logEvent("home_screen_my_community_click", null);
        }
        if(v == mllDigitalBeads || v == mllIntention || v== mllLibrary || v==mllMyCommunity) {
            if (isSubscribed()) {
                // The target intent is handed to the login check, and the activity is started here
                // only when that check returns true.
                boolean isLoggedIn = verifyAndPromptLogin(getContext(), i);
                if (isLoggedIn) {
                    startActivity(i);
                }
            } else {
                Intent subIntent = new Intent(getContext(), SubscriptionActivity.class);
                startActivity(subIntent);
            }
        }else if(v==mllGuidedMeditation){
            startActivity(i);

        }


    }

    /*
     * Requests the home quote from the web service API.
     */
    private void sendApiRequest() {

        // The home endpoint gets an "e" suffix, and asyncCallBackFunction matches with
        // contains(HOME_URL), so the suffixed URL still reaches setQuoteUIElements. This fragment
        // is passed along with the activity.
        MandalaApiAsyncTasks mandalaApiTask = new MandalaApiAsyncTasks(
                EndPoint.HOME_URL + "e",
                (BaseActionBarActivity) getActivity(), this);
        mandalaApiTask.execute();

    }


    /*
     * Builds the quote row from the home API response.
     */
    private void setQuoteUIElements(HttpResponseVO responseVO) {
        try {

            JSONObject jsonObject;
            // The response must be a JSON object with a "quoteObject" key. Bad JSON or a missing
            // key throws, the catch below prints it, and no row is added.
            jsonObject = new JSONObject(responseVO.getResponse());

            JSONObject quoteObject = jsonObject.getJSONObject("quoteObject");

                Gson gson = new Gson();
                Type type = new TypeToken<QuoteVO>(){}.getType();
                QuoteVO quoteVo = gson.fromJson(quoteObject.toString(), type);
                // Inflated without a parent; the row is attached only by the addView call further
                // down.
                View rowView = getActivity().getLayoutInflater()
                        .inflate(R.layout.quote_row, null);
                TextView title = rowView.findViewById(R.id.quote_title);
                TextView text = rowView.findViewById(R.id.quote_author);

                // A quote without a reference number leaves quote_ref_no unchanged.
                if (quoteVo != null && quoteVo.getQuote_ref_no()!= null) {
                    quote_ref_no = quoteVo.getQuote_ref_no();
                }


                final ToggleButton fav = rowView.findViewById(R.id.tg_lv_fav);
                // When this listener runs, the ToggleButton has already flipped, so isChecked is
                // the new state: checked sends "1" (add), unchecked sends "0" (remove). A failed
                // login calls toggle() to undo the flip. Unsubscribed users get the button
                // unchecked and are sent to the subscription screen.
                fav.setOnClickListener(view -> {
                    logEvent("home_screen_quote_favourite_click", null);
                    if(isSubscribed()) {
                        boolean isLoggedIn = verifyAndPromptLogin(getContext(), null);
                        if (isLoggedIn) {
                            addFavorites((fav.isChecked() ? "1" : "0"));
                        } else {
                            fav.toggle();
                        }
                    }
                    else{
                        fav.setChecked(false);
                        Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                        startActivity(intent);
                    }
                });

                String isFav = quoteVo.getIs_favourite();


                fav.setVisibility(View.VISIBLE);

                // The server's favourite flag is applied only for subscribers; otherwise the
                // toggle keeps its state from the layout. Only "1" checks it, and any other value
                // or null unchecks it.
                if (isSubscribed()) {
                    if ("1".equals(isFav)) {
                        fav.setChecked(true);
                    } else {
                        fav.setChecked(false);
                    }
                }

                // The row appears only when the quote text is non-empty; empty or null text hides
                // the whole container instead.
                if (!TextUtils.isEmpty(quoteVo.getQuote_text())) {

                    title.setText(quoteVo.getQuote_text());
                    text.setText("- " + quoteVo.getQuote_by());

                    rowView.setTag(1);
                   // to show rowview
                    linearLayout.addView(rowView);

                }else {
                    linearLayout.setVisibility(View.GONE);
                }


        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds the favourite body: type code "3", the saved quote_ref_no, and the active flag "1" or
     * "0". It logs an analytics event with the same values, then sends the body to ADD_FAV_URL
     * with this fragment passed along. The response is handled by that branch of
     * asyncCallBackFunction.
     */
    private void addFavorites(String isFav) {

        JSONObject j = new JSONObject();
        try {
            j.put("fav_obj_type_cd", "3");
            j.put("fav_obj_ref_no", quote_ref_no);
            j.put("fav_active", isFav);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the request is still sent with the fields
            // that were set.
            e.printStackTrace();
        }

        try {
            Bundle params = new Bundle();
            params.putString("Quote_Ref_No", String.valueOf(quote_ref_no));
            // The flag string becomes a boolean parameter: "1" gives true, anything else false.
            params.putBoolean("Quote_Favourite", isFav.equals("1") ? true : false);
            logEvent("Android_Favourite_Quote", params);
        }catch (Exception e){
            e.printStackTrace();
        }

        BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
        MandalaApiAsyncTasks mandalaApiTask = new MandalaApiAsyncTasks(
                EndPoint.ADD_FAV_URL, j, baseActionBarActivity, HomeFragment.this);
        mandalaApiTask.execute();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void recordScreenView(String screenName) {

    }

    /**
     * Nothing is logged while the analytics instance is null, that is, before onCreate. Collection
     * is re-enabled on every call, before the event is sent.
     */
    public void logEvent(String event,Bundle params){
        try{
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                firebaseAnalytics.logEvent(event, params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isSubscribed() {
        // A missing flag defaults to false, so an unknown state counts as unsubscribed.
        return prefs.getBoolean("billing_subscribed", false);
    }

    /**
     * Runs on the main thread so it can change the loader. Any MessageEvent hides the loader,
     * whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
         try {
             progressBar.setVisibility(View.GONE);

         }catch (Exception e){
             e.printStackTrace();
         }
    }
}
