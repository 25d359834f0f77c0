package com.ralbedor.thedailywheel.customviews;

/**
 * One slice of a PieView: its share in percent and its colour.
 */
public class PieHelper {
    final float percent;
    final int color;

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
