/*
 * Builds the three-tab community pager: titles come from the community_arr string array, and the
 * first tab shows a CommunityPostFragment built from the group and avatar map in the hosting
 * activity's intent. Both other tabs show a new MyPostFragment.
 */
package com.ralbedor.thedailywheel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.views.fragments.CommunityPostFragment;
import com.ralbedor.thedailywheel.subcategory.MyPostFragment;

import java.util.HashMap;

public class MyCommunityTabAdapter extends FragmentStatePagerAdapter {
    private String[] tabTitles;
    /** Carries the community room and its avatars for the feed tab. */
    private Intent intent;

    public MyCommunityTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The context must be an Activity, since the launching intent is read from it here and
        // used later in getItem.
        intent = ((Activity) context).getIntent();
        tabTitles = context.getResources().getStringArray(R.array.community_arr);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        // The tab count follows the array length, while getItem has fragments only for positions 0
        // to 2.
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return CommunityPostFragment.newInstance(intent.getParcelableExtra(StaticConfig.INTENT_KEY_GROUP),
                        (HashMap<String, String>) intent.getSerializableExtra(StaticConfig.INTENT_KEY_AVATARS_MAP));
            case 1:
                return new MyPostFragment();
            case 2:
                return new MyPostFragment();
            default:
                return null;
        }
    }
}
