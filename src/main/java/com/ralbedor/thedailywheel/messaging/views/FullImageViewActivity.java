/*
 * Shows a swipeable, full-screen pager of the images passed in the "images" extra, opening at the
 * index given by "position". A tab indicator is shown only when there is more than one image.
 * Swiping from the bottom edge dismisses the screen. The adapter reports image loading through the
 * listener callbacks below, which drive the progress bar.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.customviews.SwipeBackActivity;
import com.ralbedor.thedailywheel.customviews.SwipeBackLayout;
import com.ralbedor.thedailywheel.messaging.util.ExtendedViewPager;
import com.ralbedor.thedailywheel.messaging.views.adapters.TouchImageAdapter;

import java.util.ArrayList;

public class FullImageViewActivity  extends SwipeBackActivity implements TouchImageAdapter.ImageLoadingListener {

    private ProgressBarCircularIndeterminate progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);

        progressBar = findViewById(R.id.progress_bar);

        // Get the attached intent extras
        final ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        // Without a position extra, the pager opens on the first image.
        final int position = getIntent().getIntExtra("position", 0);

        final ExtendedViewPager viewPager = findViewById(R.id.view_pager);
        // The activity is passed as the ImageLoadingListener, so the adapter's load events show
        // and hide the progress bar.
        TouchImageAdapter mAdapter = new TouchImageAdapter(this, images,this);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(position);

        // A single image gets no indicator, since there is nothing to page between.
        if (images.size()>1) {
            // Displays the images indicator
            final TabLayout mIndicator = findViewById(R.id.tab_indicator);
            mIndicator.setupWithViewPager(viewPager, true);
        }
        // The swipe-back gesture is bound to the bottom edge, so dragging from there closes the
        // viewer.
        setDragEdge(SwipeBackLayout.DragEdge.BOTTOM);
    }


    /**
     * show the progress bar
     */

    @Override
    public void onImageLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * hide the progress bar
     */
    @Override
    public void onImageLoaded() {
       progressBar.setVisibility(View.GONE);
    }

    /**
     * hide the progress bar
     */
    @Override
    public void onImageLoadFailed() {
        progressBar.setVisibility(View.GONE);
    }
}
