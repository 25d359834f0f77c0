package com.ralbedor.thedailywheel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the picture with Blur.fastblur. Where RenderScript is not
 * available the picture is kept as it is.
 */
public class BlurTransformation implements Transformation {
    private static final int RADIUS = 10;
    private final Context context;

    public BlurTransformation(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        try {
            Bitmap blurred = Blur.fastblur(context, source, RADIUS);
            source.recycle();
            return blurred;
        } catch (Throwable e) {
            Log.w("BlurTransformation", "No blur: " + e);
            return source;
        }
    }

    @Override
    public String key() {
        return "blur(" + RADIUS + ")";
    }
}
