/*
 * Forwards a click on a favourite toggle to BodhiTreeActivity.onFavouriteClicked, passing the
 * list, position, toggle and row view fixed at construction together with the view that was
 * actually clicked.
 */
package com.ralbedor.thedailywheel.activity.explore;

import android.view.View;
import android.widget.ToggleButton;

import java.util.ArrayList;

public final class BodhiTreeMediaClickListener
        implements View.OnClickListener {

    public final BodhiTreeActivity activity;
    public final ArrayList list;
    public final int position;
    public final ToggleButton button;
    public final View view;

    public BodhiTreeMediaClickListener(BodhiTreeActivity activity, ArrayList list, int position, ToggleButton button, View view) {
        this.activity = activity;
        this.list = list;
        this.position = position;
        this.button = button;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        this.activity.onFavouriteClicked(this.list, this.position, this.button, this.view, clickedView);
    }
}
