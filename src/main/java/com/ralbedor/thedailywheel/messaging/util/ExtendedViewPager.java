package com.ralbedor.thedailywheel.messaging.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager of zoomable pictures: a zoomed picture pans before the pager turns the page.
 */
public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (view instanceof TouchImageView) {
            return view.canScrollHorizontally(-dx);
        }
        return super.canScroll(view, checkV, dx, x, y);
    }
}
