package com.ralbedor.thedailywheel.customviews;

import java.util.ArrayList;

/**
 * A group row of the drawer's expandable list: its title, icon and child rows.
 */
public class GroupExpListItem {
    final String title;
    final ArrayList<SubExpItem> children;
    final int iconRes;

    public GroupExpListItem(String title, ArrayList<SubExpItem> children, int iconRes) {
        this.title = title;
        this.children = children;
        this.iconRes = iconRes;
    }
}
