/*
 * Calls the listener when a downward scroll leaves the bottom of the last child at or above the
 * view's bottom edge.
 */
package com.ralbedor.thedailywheel.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the user has scrolled to the bottom of its content.
 */
public class ResponsiveScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener onBottomReachedListener;

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no children this is null and nothing fires.
        View content = getChildAt(getChildCount() - 1);
        // For example, a content bottom of 2000, a height of 800 and a scrollY of 1200 give 0, so
        // the listener fires. An upward scroll never fires it.
        if (content != null && onBottomReachedListener != null && t > oldt
                && content.getBottom() - (getHeight() + getScrollY()) <= 0) {
            onBottomReachedListener.onBottomReached();
        }
    }
}
