/*
 * Shows a swipeable run of six onboarding pages, built from string and image resources, with a tab
 * indicator linked to the pager. The pager adapter calls back here when the user taps the begin
 * button or the skip text. The activity then records in shared preferences that onboarding has
 * been shown and logs whether it was skipped, with the page index, or finished. After that it
 * opens the video introduction screen.
 */
package com.ralbedor.thedailywheel.onboarding;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.VideoIntroductionExoActivity;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

import java.util.ArrayList;

public class OnBoardingActivity extends BaseActionBarActivity implements OnBoardingPagerAdapter.OnBeginClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_on_boarding);
        ArrayList<OnBoardItems> onBoardItems = new ArrayList<>();
        // The first and last items get an empty title, so only their message shows. The adapter
        // also treats position 0 and the last position specially, so the order of these adds
        // matters.
        onBoardItems.add(new OnBoardItems("", getResources().getString(R.string.on_board_text_1), R.drawable.splashscreen_logo));
        onBoardItems.add(new OnBoardItems(getResources().getString(R.string.pg_title_learn), getResources().getString(R.string.on_board_text_2), R.drawable.on_board_1));
        onBoardItems.add(new OnBoardItems(getResources().getString(R.string.pg_title_live), getResources().getString(R.string.on_board_text_3), R.drawable.on_board_2));
        onBoardItems.add(new OnBoardItems(getResources().getString(R.string.str_set_intention), getResources().getString(R.string.on_board_text_5), R.drawable.on_board_3));
        onBoardItems.add(new OnBoardItems(getResources().getString(R.string.pg_title_explore), getResources().getString(R.string.on_board_text_4), R.drawable.on_board_4));
        onBoardItems.add(new OnBoardItems("", getResources().getString(R.string.on_board_text_6), R.drawable.mandala_without_text_logo));
        OnBoardingPagerAdapter pagerAdapter = new OnBoardingPagerAdapter(this, onBoardItems, this);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_indicator);
        // Passing true makes the tabs rebuild when the adapter's data changes, keeping one
        // indicator per page.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onBeginClick(boolean isSkipped, int position) {
        // The flag is written before navigating, into the same "MANDALA KIT" preference file that
        // GuideMedActivity reads. apply() commits in memory at once and writes to disk
        // asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("MANDALA KIT", MODE_PRIVATE).edit();
        editor.putBoolean("on_boarding_shown", true);
        editor.apply();
        // position is the index of the page where skip was tapped, from 0 to 5 for the six items.
        if (isSkipped) {
            Bundle skipBuddle = new Bundle();
            skipBuddle.putInt("on_boarding_skip_page_number", position);
            logEvent("on_boarding_skipped", skipBuddle);
        } else {
            logEvent("on_boarding_finished", null);
        }
        gotoClass(VideoIntroductionExoActivity.class);
    }
}
