/*
 * Shows the learn tab as rows built from two string arrays, titles and descriptions paired by
 * index. Rows are rebuilt on every onResume, and tapping a row opens LearnVideosActivity with a
 * reference number chosen by the row's position. Entry and exit are logged to Firebase Analytics
 * from setUserVisibleHint and onPause.
 */
package com.ralbedor.thedailywheel.activity.homelistfragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.learn.LearnVideosActivity;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LearnFragmentNew extends ScrollTabHolderFragment implements AsyncCallBackInterface {

    private LinearLayout mListView;
    /**
     * Row titles. learnCatDesc needs at least as many entries, because setUIElements reads both
     * lists at each index.
     */
    private List<String> learnCat;
    private List<String> learnCatDesc;
    private static final String ARG_POSITION = "position";
    private ProgressBarCircularIndeterminate progress;
    private FirebaseAnalytics firebaseAnalytics;

    public static Fragment newInstance(int position) {
        LearnFragmentNew f = new LearnFragmentNew();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Logs the simple class name at error level each time the fragment is created.
        Log.e("CLASS_NAME", LearnFragmentNew.class.getSimpleName());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        learnCat = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.str_learn_category)));
        learnCatDesc = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.str_learn_category_desc)));
        mListView = v.findViewById(R.id.listView);
        progress = v.findViewById(R.id.custom_progress);
        RelativeLayout mExplore = v.findViewById(R.id.rl_root);
        // Clears the root layout's background so nothing is drawn behind the rows.
        mExplore.setBackground(null);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops repeated resumes from stacking duplicate rows.
        mListView.removeAllViews();
        customListScreens();
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("learn_screen_exit", null);
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            recordScreenView("android_learn");
            logEvent("learn_screen_entry", null);
        }


    }

    /**
     * The loader is shown first and hidden only after rows are built while online; offline it
     * stays visible over an empty list.
     */
    private void customListScreens() {

        showProgress();
        if (isOnline()) {
            setUIElements();
            hideProgress();
        }

    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    private void setUIElements() {

        // One row per title; when the fragment has no activity, rows are skipped.
        for (int i = 0; i < learnCat.size(); i++) {

            if (getActivity() != null) {
                View rowView = getActivity().getLayoutInflater()
                        .inflate(R.layout.list_home_explore, null);

                TextView title = rowView.findViewById(R.id.text_title);
                TextView text = rowView.findViewById(R.id.text_detail);

                View mImage = rowView.findViewById(R.id.image_explore);
                mImage.setVisibility(View.GONE);
                ImageView mImageLearn = rowView.findViewById(R.id.image_learn);
                mImageLearn.setVisibility(View.VISIBLE);

                // Only the first two rows get a picture; later rows keep whatever image_learn
                // shows by default.
                if(i==0){
                    mImageLearn.setImageResource(R.drawable.thupten);
                }else if(i==1){
                    mImageLearn.setImageResource(R.drawable.thupten_goldeman);
                }


                title.setText(learnCat.get(i));
                text.setText(learnCatDesc.get(i));
                // The row's index is stored as its tag so the shared click listener can pick a
                // destination from it.
                rowView.setTag(i);
                mListView.addView(rowView);
                rowView.setOnClickListener(v -> {

                    // Tag 0 opens talks and tag 1 opens ideas; a row at any other position does
                    // nothing when tapped.
                    int tag = (Integer) v.getTag();
                    // For talks
                    if (tag == 0) {
                        logEvent("learn_screen_Talks_by_Jinpa_click", null);
                        Intent intent = new Intent(getActivity(), LearnVideosActivity.class);
                        intent.putExtra("Videos", Constants.TALKS_REF_NO);
                        getActivity().startActivity(intent);
                    }
                    // For Ideas/Insights
                    else if (tag == 1) {
                        logEvent("learn_screen_Ideas_Insights_click", null);
                        Intent intent = new Intent(getActivity(), LearnVideosActivity.class);
                        intent.putExtra("Videos", Constants.IDEAS_REF_NO);
                        getActivity().startActivity(intent);
                    }
                });
            }

        }

    }

    /**
     * If the analytics instance is null, the call throws inside the try, the trace is printed, and
     * the event is dropped.
     */
    public void logEvent(String event,Bundle params){
        try {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            firebaseAnalytics.logEvent(event, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }


    public void recordScreenView(String screenName) {

    }



}
