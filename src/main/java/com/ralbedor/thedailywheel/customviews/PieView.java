/*
 * Draws PieHelper slices clockwise from the top, each one starting where the previous one ended,
 * in a circle centred in the padded area. setData and selectedPie store their input and
 * invalidate, so both take effect on the next onDraw.
 */
package com.ralbedor.thedailywheel.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A pie chart: each slice is drawn in its colour, from the top clockwise, with its percentage
 * written on it. The selected slice, if any, stands out from the centre.
 */
public class PieView extends View {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Kept as given and not copied. It must not be null, because onDraw reads its size.
     */
    private ArrayList<PieHelper> slices = new ArrayList<>();
    /**
     * -1, or any index outside the list, moves no slice out.
     */
    private int selected = -1;

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.LTGRAY);
    }

    public void setData(ArrayList<PieHelper> slices) {
        this.slices = slices;
        invalidate();
    }

    /** Pulls out the slice at this index; -1 pulls out none. */
    public void selectedPie(int index) {
        selected = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // 90% of half the smaller padded side, so a selected slice moved by 8% of the radius still
        // fits. For example, 200 by 300 px with no padding gives a radius of 90 px.
        float radius = size / 2 * 0.9f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = -90;
        for (int i = 0; i < slices.size(); i++) {
            PieHelper slice = slices.get(i);
            // For example, 25 percent gives a 90° sweep, so a first slice of 25 runs from -90 (the
            // top) to 0 and its middle is at -45.
            float sweep = 360 * slice.percent / 100;
            // Zero or negative shares are skipped and leave start unchanged.
            if (sweep <= 0) continue;
            double middle = Math.toRadians(start + sweep / 2);
            // The selected slice's whole oval moves 8% of the radius along the slice's middle
            // angle.
            float shift = i == selected ? radius * 0.08f : 0;
            float x = cx + (float) Math.cos(middle) * shift;
            float y = cy + (float) Math.sin(middle) * shift;
            oval.set(x - radius, y - radius, x + radius, y + radius);
            slicePaint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            canvas.drawArc(oval, start, sweep, true, outlinePaint);
            // Labels go only on slices of at least 5%, rounded to whole percent and placed at 60%
            // of the radius.
            if (slice.percent >= 5) {
                canvas.drawText(String.format(Locale.getDefault(), "%.0f%%", slice.percent),
                        x + (float) Math.cos(middle) * radius * 0.6f, y + (float) Math.sin(middle) * radius * 0.6f, textPaint);
            }
            start += sweep;
        }
    }
}
