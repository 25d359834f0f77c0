/*
 * Gives a PagerSlidingTabStrip setters that write straight into its inherited fields, so tab
 * padding, expansion, colours and line heights can be set from code. Line colours and heights then
 * call invalidate, and text colours call updateTabStyles.
 */
package com.ralbedor.thedailywheel.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PagerSlidingTabStrip whose colours, sizes and tab widths are set from code.
 */
public class PagerSlidingTabStripView extends PagerSlidingTabStrip {
    public PagerSlidingTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the colour and height setters, this setter and setShouldExpand call neither
     * invalidate nor updateTabStyles.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    /**
     * Applied through updateTabStyles, as setselectedColor is, not through the invalidate used for
     * line colours and heights.
     */
    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setselectedColor(int color) {
        selectedColor = color;
        updateTabStyles();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }
}
