package com.ralbedor.thedailywheel.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round picture, as the library's CircleImageView draws it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
