/*
 * Starts the drawable's frame animation when the view is attached and stops it on detach, so it
 * runs only while in a window.
 */
package com.ralbedor.thedailywheel.customviews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows an animated drawable, scaled into the view's size, and plays it while on screen.
 */
public class GIFView extends ImageView {
    public GIFView(Context context, int drawableRes) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(drawableRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable drawable = getDrawable();
        // Only an AnimationDrawable is started, so any other resource is shown still.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Drawable drawable = getDrawable();
        // Stopping here, before the superclass detaches, keeps the animation from running while
        // off-screen.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        super.onDetachedFromWindow();
    }
}
