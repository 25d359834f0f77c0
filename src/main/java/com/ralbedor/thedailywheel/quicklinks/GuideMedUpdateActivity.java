/*
 * Activity that shows the guided-meditation heading with the logo hidden and hosts a
 * LiveFragmentUpdate made by newInstance(2) in R.id.container; its back button only finishes it.
 */
package com.ralbedor.thedailywheel.quicklinks;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.homelistfragments.LiveFragmentUpdate;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;

public class GuideMedUpdateActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.container for the fragment transaction at the end of
        // onCreate.
        setContentView(R.layout.activity_guide_med_update);


        RelativeLayout subHeadingLayout = (RelativeLayout) findViewById(R.id.include_subheading);
        subHeadingLayout.setVisibility(View.VISIBLE);
        TextView mtvsubheading = (TextView) findViewById(R.id.tv_subheading);
        mtvsubheading.setVisibility(View.VISIBLE);
        mtvsubheading.setText(getResources().getString(R.string.str_guided_meditation));

        ImageView mivLogo = (ImageView) findViewById(R.id.iv_logo);
        mivLogo.setVisibility(View.GONE);

        // Closes only this activity and leaves playback alone, unlike the back handling in
        // GuideMedFragment.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Each onCreate puts a new fragment, with 2 as its newInstance argument, in place of one restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,LiveFragmentUpdate.newInstance(2)).commit();
    }
}
