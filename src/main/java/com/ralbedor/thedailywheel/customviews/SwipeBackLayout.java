/*
 * Takes a touch from the children once one finger moves past the touch slop away from the drag
 * edge, which is TOP unless set. onTouchEvent then translates the whole layout with the finger. On
 * release, a drag beyond a third of the width or height finishes the Activity; a shorter one
 * animates back to 0.
 */
package com.ralbedor.thedailywheel.customviews;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets the user drag it away from one edge to close the screen. A
 * drag shorter than a third of the screen springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.TOP;
    /**
     * Screen coordinates of the last ACTION_DOWN. Raw values are unaffected by this layout's own
     * translation.
     */
    private float downX, downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    /** How far the finger has moved away from the drag edge, in pixels. */
    private float distance(MotionEvent event) {
        switch (dragEdge) {
            case LEFT: return event.getRawX() - downX;
            case RIGHT: return downX - event.getRawX();
            case TOP: return event.getRawY() - downY;
            default: return downY - event.getRawY();
        }
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            // Rechecked on every one-finger move, so interception starts as soon as the distance
            // exceeds the slop.
            dragging = distance(event) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped at 0 so the content never moves past its resting place. For example, with edge
        // RIGHT and the finger going from x 500 to 300, the distance is 200 and translationX
        // becomes -200.
        float moved = Math.max(0, distance(event));
        float sign = dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP ? 1 : -1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (horizontal()) setTranslationX(sign * moved); else setTranslationY(sign * moved);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int size = horizontal() ? getWidth() : getHeight();
                // With a width of 900 the threshold is 300, so that 200 px drag springs back.
                if (moved > size / 3f && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    animate().translationX(0).translationY(0).start();
                }
                dragging = false;
                return true;
            default:
                // Returning true also for ACTION_DOWN keeps later moves coming here when no child
                // took the touch.
                return true;
        }
    }
}
