package com.ralbedor.thedailywheel.customviews;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity whose content sits in a SwipeBackLayout, so it closes when dragged from an edge.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        swipeBackLayout = new SwipeBackLayout(this);
        LayoutInflater.from(this).inflate(layoutResID, swipeBackLayout, true);
        super.setContentView(swipeBackLayout);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }
}
