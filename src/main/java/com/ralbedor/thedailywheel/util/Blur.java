/*
 * Blurs a bitmap on a RenderScript blur intrinsic and returns the blurred copy, leaving the input
 * bitmap unchanged.
 */
package com.ralbedor.thedailywheel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class Blur {
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {


        // A mutable copy receives the output, because the source allocation is only read.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(
                rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        // The intrinsic accepts radii up to 25.
        script.setRadius(radius /* e.g. 3.f */);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);


        return bitmap;
    }
}
