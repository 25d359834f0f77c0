/*
 * Shows the signed-in user's own community posts in a paged RecyclerView. onResume resets the page
 * counter and, when the tab is visible and login is verified, sendApiRequest builds a URL from the
 * user ref number, the page and a language letter, then runs it through MandalaApiAsyncTasks. The
 * response comes back in asyncCallBackFunction, which parses it with Gson and either replaces the
 * list (page 0) or appends to it. Scrolling to the end calls onLoadMore, which advances the page
 * only after the previous response has set isValueSet.
 */
package com.ralbedor.thedailywheel.subcategory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.adapters.CommunityPostListAdapterNew;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.DividerItemDecoration;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.RecyclerViewScrollListener;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.MyCommunityPostData;
import com.ralbedor.thedailywheel.vo.MyCommunityPostVo;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyPostFragment extends ScrollTabHolderFragment implements AsyncCallBackInterface {
    private static final String TAG = "MyPostFragment";

    private RecyclerView recyclerView;
    private ProgressBarCircularIndeterminate progress;
    private CommunityPostListAdapterNew communityPostListAdapter;
    /**
     * Page index placed in the request URL. It is static, so every instance of this fragment
     * shares it. onResume resets it to 0 and each accepted load-more adds one.
     */
    private static int count = 0;
    private View view;
    private FirebaseAnalytics firebaseAnalytics;
    private ArrayList<MyCommunityPostData> myCommunityPostList = new ArrayList<>();
    /**
     * Becomes true only after a successful response is applied. onLoadMore ignores scrolls while
     * it is false, so scrolling cannot start a second page request before the last one has been
     * answered.
     */
    private boolean isValueSet = false;
    /**
     * Copied from setUserVisibleHint; requests from onResume and onLoadMore are sent only while it
     * is true.
     */
    private boolean isVisibleToUser;
    /**
     * Stays true until sendApiRequest first runs; while true, onLoadMore advances count without
     * sending anything.
     */
    private boolean firstCall = true;

    public MyPostFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_posts_new, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(view);
    }

    public void initView(View view){
        recyclerView = view.findViewById(R.id.recycler_view);
        progress = view.findViewById(R.id.custom_progress);

        // The spinner starts visible only when the stored-credentials flag is set;
        // asyncCallBackFunction hides it again.
        if(isLoggedIn()){
            progress.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(mLayoutManager);

        RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if(isValueSet) {
                    // The page moves forward before the request, so the URL built in
                    // sendApiRequest already carries the next page number.
                    count++;
                    isValueSet = false;
                    progress.setVisibility(View.VISIBLE);

                    if(firstCall){
                        //Do nothing
                    }else {
                        Log.d(TAG, "onLoadMore: Calling from load more");
                        // If the request is not sent, isValueSet stays false, and later scrolls
                        // are ignored until some response sets it again.
                        if(isVisibleToUser && verifyAndPromptLogin(getContext(), null)){
                            sendApiRequest();
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private boolean isLoggedIn(){
        // Reads the boolean flag from the "MANDALA KIT" preferences and falls back to false when
        // it was never written.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("mandalaCredsStored", false);
    }

    public void onResume() {
        super.onResume();
        logEvent("my_post_screen_entry",null);

        // A count of 0 makes the next response replace the whole list instead of appending to it.
        count = 0;

        if(isVisibleToUser && verifyAndPromptLogin(getContext(), null)){
            sendApiRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("my_post_screen_exit",null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        // The hint can arrive before initView has run, so progress may still be null; nothing is
        // touched then.
        if(isVisibleToUser && progress != null) {
            if (isLoggedIn()) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
            verifyAndPromptLogin(getContext(), null);
        }
    }

    private void sendApiRequest(){
        firstCall = false;
        JSONObject paramObj = new JSONObject();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        // A missing ref number reads as 0 and is still placed in the URL.
        int user_ref_no = sharedPreferences.getInt("user_ref_no", 0);
        try {
            SharedPreferences appLanguagePref=getContext().getSharedPreferences("MANDALA KIT LANG",Context.MODE_PRIVATE);
            String selectedLanguage=appLanguagePref.getString("selectedLang","English");
            String q;
            Log.d(TAG, "sendApiRequest: "+selectedLanguage);

            // Both the English and the native language names map to one letter; any other value,
            // including the default "English", gives "e".
            switch (selectedLanguage){
                case "Chinese":
                case "中文":
                    q="c";
                    break;
                case "Spanish":
                case "Español":
                    q="s";
                    break;
                case "French":
                case "français":
                    q="f";
                    break;
                case "Russian":
                case "русский":
                    q="r";
                    break;
                default:
                    q="e";
            }
            paramObj.put("user_ref_no",user_ref_no);
            // For example, ref number 42, page 2 and "Español" give GET_MY_POST_URL followed by
            // "42/2/s". The result is delivered to this fragment's asyncCallBackFunction.
            MandalaApiAsyncTasks communityPost = new MandalaApiAsyncTasks(EndPoint.GET_MY_POST_URL+user_ref_no+"/"+count+"/"+q, (BaseActionBarActivity) getActivity(),this);
            communityPost.execute();
        }catch(Exception e){
            // Exceptions such as a JSONException from put are only printed, and no request is
            // sent.
            e.printStackTrace();
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void asyncCallBackFunction(Object isSuccess, HttpResponseVO httpResponseVO, String context) {
        progress.setVisibility(View.GONE);
        
        // Only responses whose context contains the my-post URL are handled here; any other
        // context only hides the spinner.
        if(context.contains(EndPoint.GET_MY_POST_URL)){
            // Response for the user's own posts
            if(isSuccess.equals(true)) {
                Log.e("response :", httpResponseVO.getResponse());
                MyCommunityPostVo communityPostVo = new Gson().fromJson(httpResponseVO.getResponse(), MyCommunityPostVo.class);

                if (communityPostVo != null) {
                    // On page 0 a new adapter is built over the returned list, which drops
                    // whatever was shown before.
                    if (count == 0) {
                        myCommunityPostList = communityPostVo.getData();
                        communityPostListAdapter = new CommunityPostListAdapterNew(getActivity(), myCommunityPostList);
                        recyclerView.setAdapter(communityPostListAdapter);
                        isValueSet = true;
                    } else {
                        // Existing rows keep their positions. With 10 rows and 5 new posts,
                        // notifyItemRangeInserted(10, 5) animates only positions 10 to 14.
                        int i = myCommunityPostList.size();
                        myCommunityPostList.addAll(communityPostVo.getData());
                        communityPostListAdapter.notifyItemRangeInserted(i, myCommunityPostList.size() - i);
                        isValueSet = true;
                        progress.setVisibility(View.GONE);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                }
            }else{
                showErrorMessage(httpResponseVO.getError());
                progress.setVisibility(View.GONE);
            }
        }
    }

    public void recordScreenView(String screenName) {

    }

    public void logEvent(String eventName, Bundle bundle) {
        try {
            // Collection is switched on before every event. Any exception is printed rather than
            // thrown, so analytics cannot break onResume or onPause.
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(eventName,bundle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
