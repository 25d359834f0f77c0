/*
 * Builds a home-screen tab that shows a live video player, two shortcut links and a list of
 * meditation categories, each leading to another screen. onCreateView inflates the layout, wires
 * the click handlers and fills the category rows. onActivityCreated then registers a screen on/off
 * receiver and a call-state listener, reads the stored subscription flag and asks for the live
 * video. onResume asks again whenever the tab returns. The response arrives in
 * asyncCallBackFunction; it is parsed into a MediaVO, the full or sample URL is chosen by
 * isSubscribed, and a VideoFragment is placed in the rl_thumbnail container. The receiver and the
 * listener are released in onDestroyView.
 */
package com.ralbedor.thedailywheel.activity.homelistfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.live.LiveAudiosExoActivity;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.MeditationActivity;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.ResponsiveScrollView;
import com.ralbedor.thedailywheel.customviews.ScreenReceiver;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.videoplayer.VideoFragment;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.MediaVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Live tab: shows the live video, quick links and the live meditation categories.
 */
public class LiveFragmentUpdate extends ScrollTabHolderFragment implements View.OnClickListener {

    private static final String TAG = "LiveFragmentUpdate";
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_POSITION = "position";
    static int minutes;
    static int seconds;
    static int videoFrameHeight;
    LinearLayout lvLiveList;

    LayoutInflater inflater;
    /**
     * Parallel lists loaded from two string arrays; row i takes its title from liveCat and its
     * description from liveCatDesc at the same index.
     */
    List<String> liveCat = null, liveCatDesc = null;

    TextView mtvDigitalBead, mtvSetIntent;
    LinearLayout mivLivePlayVideo, afterPlayed, beforePlayed;
    View rootView;
    TextView beforePlayedTitle, beforePlayedVideoLength;
    FrameLayout videoFrameLayout;
    SharedPreferences prefs;
    BroadcastReceiver mReceiver;
    private RelativeLayout layoutPurchase;
    TelephonyManager telephonyManager;
    PhoneListener phoneStateListener;

    private int media_ref_no;
    String videoTitle, videoLength, videoURL;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Starts false and is only ever set to true, in onActivityCreated, from the stored
     * "billing_subscribed" preference. It picks the full or sample video URL and decides whether
     * the shortcuts open their screens or the subscription screen.
     */
    private boolean isSubscribed = false;
    ResponsiveScrollView scroll;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static Fragment newInstance(int position) {
        // Stores the tab position in the arguments Bundle so it survives when the system recreates
        // the fragment.
        LiveFragmentUpdate fragment = new LiveFragmentUpdate();
        Bundle args = new Bundle();

        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        //Hold the screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_fragment_update, container, false);
        prefs = getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);

        liveCat = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.str_live_category)));
        liveCatDesc = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.str_live_category_desc)));
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        lvLiveList = (LinearLayout) rootView.findViewById(R.id.lv_home_live);
        mtvDigitalBead = (TextView) rootView.findViewById(R.id.tv_live_digital_bead);
        mtvSetIntent = (TextView) rootView.findViewById(R.id.tv_live_set_intention);
        mivLivePlayVideo = (LinearLayout) rootView.findViewById(R.id.rl_live_video);
        afterPlayed = (LinearLayout) rootView.findViewById(R.id.ll_after_played);
        beforePlayed = (LinearLayout) rootView.findViewById(R.id.ll_beforeplayed);
        beforePlayedTitle = (TextView) rootView.findViewById(R.id.title_video_title);
        beforePlayedVideoLength = (TextView) rootView.findViewById(R.id.text_video_length);
        layoutPurchase = (RelativeLayout) rootView.findViewById(R.id.layout_purchase);
        layoutPurchase.setOnClickListener(v -> {
            logEvent("live_screen_subscribe_button_click", null);
            startActivity(new Intent(getContext(), SubscriptionActivity.class));
        });
        // Resets the saved "videoPosition" to 0 in the same preference file each time the view is
        // built.
        getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE).edit()
                .putLong("videoPosition", 0)
                .apply();

        // The video is hidden before anything else, so the player frame is collapsed when the user
        // comes back. Subscribers still pass through verifyAndPromptLogin, which decides whether
        // the activity starts; everyone else is sent to the subscription screen.
        mtvDigitalBead.setOnClickListener(v -> {
            logEvent("live_screen_digital_beads_click", null);
            hideVideo();
            if(isSubscribed){
                Intent intentDigitalBead = new Intent(getActivity(), MeditationActivity.class);
                if (verifyAndPromptLogin(getContext(), intentDigitalBead)) {
                    startActivity(intentDigitalBead);
                }
            }else {
                startActivity(new Intent(getContext(), SubscriptionActivity.class));
            }
        });

        mtvSetIntent.setOnClickListener(v -> {
            logEvent("live_screen_set_your_intention_click", null);
            hideVideo();
            if(isSubscribed){
                Intent intentQuickAccess = new Intent(getActivity(), QuickLinkActivity.class);
                intentQuickAccess.putExtra("Ideas", 3);
                if (verifyAndPromptLogin(getContext(), intentQuickAccess)) {
                    startActivity(intentQuickAccess);
                }
            }else{
                startActivity(new Intent(getContext(), SubscriptionActivity.class));
            }
        });

        // Tapping the placeholder swaps it for the player frame. Non-subscribers are given the
        // sample URL, so the purchase banner is shown under the player for them.
        beforePlayed.setOnClickListener(v -> {
            logEvent("live_screen_play_button_click", null);

            beforePlayed.setVisibility(View.GONE);
            afterPlayed.setVisibility(View.GONE);
            videoFrameLayout.setVisibility(View.VISIBLE);
            if (!isSubscribed) {
                layoutPurchase.setVisibility(View.VISIBLE);
            }
        });

        // Same steps as the before-played panel, so replaying from the after-played state behaves
        // like the first play.
        afterPlayed.setOnClickListener(v -> {
            logEvent("live_screen_play_button_click", null);
            beforePlayed.setVisibility(View.GONE);
            afterPlayed.setVisibility(View.GONE);
            videoFrameLayout.setVisibility(View.VISIBLE);
            if (!isSubscribed) {
                layoutPurchase.setVisibility(View.VISIBLE);
            }
        });

        scroll = (ResponsiveScrollView) rootView.findViewById(R.id.scroll_livelist);

        // Runs on each new view, and the rows go into that new view's lvLiveList, so rows are not
        // duplicated across view recreation.
        setUIElements();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared static flag on ScreenReceiver is reset to "screen on" before the receiver
        // starts, because this fragment keeps the screen awake.
        ScreenReceiver.wasScreenOn =true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Registered here and unregistered in onDestroyView. Both track the view's lifetime, so
        // each registration has exactly one matching release.
        getContext().registerReceiver(mReceiver, filter);

        phoneStateListener = new PhoneListener(getActivity());
        // Fetches the service again, replacing the instance from onCreateView; this is the
        // instance that onDestroyView later uses to stop listening.
        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if(prefs.getBoolean("billing_subscribed", false)){
            isSubscribed = true;
        }

        // Must run after the subscription flag is read, because the response handler picks the
        // video URL from isSubscribed.
        createUIElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("live_screen_entry", null);
        // On the first display, onActivityCreated and onResume both run, so two requests go out.
        // Each response replaces the player through loadFragment.
        createUIElements();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(mReceiver);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logEvent("live_screen_exit", null);
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Collapses the player and the purchase banner and shows the after-played panel, so a return
     * to the tab shows the replay prompt instead of an open player.
     */
    private void hideVideo(){
        videoFrameLayout.setVisibility(View.GONE);
        layoutPurchase.setVisibility(View.GONE);
        beforePlayed.setVisibility(View.GONE);
        afterPlayed.setVisibility(View.VISIBLE);
    }
    private void createUIElements() {
        // The frame is looked up here rather than in onCreateView. The play handlers use it, and
        // it is set in onActivityCreated before the user can tap.
        videoFrameLayout = (FrameLayout) rootView.findViewById(R.id.rl_thumbnail);

        // No request is made when offline, and the placeholder panel stays as the layout defines
        // it.
        if (isOnline()) {
            sendApiRequest();
        }
    }

    private void passIntent() {

    }
    public void recordScreenView(String screenName) {

    }

    private void setUIElements() {
        // Loops over liveCat, so liveCatDesc must have at least as many entries. Only rows 0 and 1
        // get an image and a click action; later rows keep the layout's default image and do
        // nothing when tapped.
        for (int i = 0; i < liveCat.size(); i++) {
            if (getActivity() != null) {
                inflater = getActivity().getLayoutInflater();
                final View v = inflater.inflate(R.layout.list_home_explore, null);
                final TextView category = (TextView) v
                        .findViewById(R.id.text_title);
                final TextView categoryDesc = (TextView) v
                        .findViewById(R.id.text_detail);
                final ImageView ivCatImage = (ImageView) v
                        .findViewById(R.id.image_explore);

                if(i == 0){
                    ivCatImage.setImageResource( R.drawable.basic_meditation);
                } else if(i == 1) {
                    ivCatImage.setImageResource( R.drawable.target_meditation);
                }

                category.setText(liveCat.get(i));
                categoryDesc.setText(liveCatDesc.get(i));
                // The index is stored on the row view, and the click handler reads it back from
                // the tag to choose the category.
                v.setTag(i);

                lvLiveList.addView(v);
                v.setOnClickListener(view -> {
                    int position = (int) view.getTag();
                    Intent intentBasicMedit = new Intent(getActivity(), LiveAudiosExoActivity.class);
                    intentBasicMedit.putExtra("intentFrom", "OtherToAudios");
                    switch (position) {
                        case 0:
                            //basic meditation
                            logEvent("live_screen_basic_meditation_click", null);
                            intentBasicMedit.putExtra("intentRefNo", Constants.BASIC_MEDITATION_REF_NO);
                            hideVideo();
                            startActivity(intentBasicMedit);
                            break;
                        case 1:
                            logEvent("live_screen_targeted_meditation_click", null);
                            intentBasicMedit.putExtra("intentRefNo", Constants.TARGETED_MEDITATION_REF_NO);
                            hideVideo();
                            startActivity(intentBasicMedit);
                            break;
                        default:
                            break;
                    }
                });
            }
        }
    }
    private void sendApiRequest(){
        // The locale string is appended straight onto the endpoint URL. Passing this fragment as
        // the callback target is how the result reaches asyncCallBackFunction.
        String localeValue = BaseActionBarActivity.getLocaleString();
        new MandalaApiAsyncTasks(EndPoint.LIVE_VIDEO_URL_V2 + localeValue, (BaseActionBarActivity) getActivity(), LiveFragmentUpdate.this).execute();
    }

    private void setLiveVideoUIElements(HttpResponseVO httpResponse){
        try {
            // Takes the nested "response" object and turns it back into a string for Gson. A
            // missing key or malformed JSON throws, is caught below, and leaves the current UI
            // unchanged.
            String jsonResponse = new JSONObject(httpResponse.getResponse()).getJSONObject("response").toString();
            Gson gson = new Gson();

            Type responseVO = new TypeToken<MediaVO>() {
            }.getType();
            MediaVO mediaVo = gson.fromJson(jsonResponse, responseVO);
            // Subscribers get the full host URL; others get the sample URL, which is why the play
            // handlers show the purchase banner for them.
            if(isSubscribed){
                videoURL = mediaVo.getVideo_host_sys_url();
            }else{
                videoURL = mediaVo.getSample_video_host_sys_url_vimeo();
            }
            media_ref_no = mediaVo.getMedia_ref_no();
            videoTitle = mediaVo.getMedia_lang_title();
            videoLength = mediaVo.getMedia_length();

            beforePlayedTitle.setText(videoTitle);
            beforePlayedVideoLength.setText(videoLength);
            // The after-played panel shows the same title as the placeholder, so both states name
            // the same video.
            TextView textAfterPlayerVideotitle = (TextView) rootView.findViewById(R.id.text_after_player_video_title);
            textAfterPlayerVideotitle.setText(videoTitle);

            prepareVideo();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void prepareVideo() {
        VideoFragment videoFragment = new VideoFragment();
        // Each call builds a new VideoFragment, which replaces any player already in the
        // container.
        loadFragment(videoFragment, videoURL, "www.google.com");
    }

    private void loadFragment(Fragment fragment, String videoUrl, String thumnailUrl) {
        // Pass the video details to the player fragment
        Bundle bundle = new Bundle();
        // The player reads its settings from these argument keys: the URL and thumbnail, a screen
        // name, fixed reference values, and analytics event names for play, pause, expand and
        // collapse.
        bundle.putString("video_url", videoUrl);
        bundle.putString("thumbnail_url", thumnailUrl);
        bundle.putString("videoscreen_name", "live_screen");
        bundle.putInt("subCatRefno", 100);
        bundle.putString("videoTitle", "introduction_video");
        bundle.putInt("mediaReferenceNo", 111);
        bundle.putString("video_pause", "live_screen_pause_button_click");
        bundle.putString("video_play", "live_screen_play_button_click");
        bundle.putString("video_expanded", "live_screen_video_expand_click");
        bundle.putString("video_collapsed", "live_screen_video_collapse_click");
        fragment.setArguments(bundle);

        // load fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_thumbnail, fragment);
        transaction.commit();
    }

    @Override
    public void asyncCallBackFunction(Object httpReturn, HttpResponseVO httpResponse, String apiUrl) {
        // The check uses contains, so a request URL built from either endpoint plus the locale
        // suffix still matches.
        if (apiUrl.contains(EndPoint.LIVE_VIDEO_URL) || apiUrl.contains(EndPoint.LIVE_VIDEO_URL_V2)) {
            // equals(true) autoboxes to Boolean.TRUE, so only a Boolean true result counts as
            // success. On failure only response code 500 shows a message; other codes do nothing
            // visible.
            if (httpReturn.equals(true)) {
                setLiveVideoUIElements(httpResponse);
            } else{
                if(httpResponse.getResponseCode() == 500) {
                    showErrorMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                }
            }
        }
    }

    public void logEvent(String string, Bundle bundle){
        // Collection is turned on before every event, so events are recorded even if collection
        // had been turned off.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.logEvent(string, bundle);
    }

    /**
     * Inner class holding the activity context passed in onActivityCreated, which is used to show
     * the Toast.
     */
    public class PhoneListener extends PhoneStateListener {

        // Context to make Toast if required
        private Context context;

        PhoneListener(Context context) {
            Log.d(TAG, "PhoneListener constructor");
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            // 1 is the value of TelephonyManager.CALL_STATE_RINGING. Idle and off-hook states are
            // ignored, and incomingNumber is not used.
            if (state==1) {
                Log.d(TAG, "CALL_STATE_RINGING");
                Toast.makeText(context,"Ringing", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
