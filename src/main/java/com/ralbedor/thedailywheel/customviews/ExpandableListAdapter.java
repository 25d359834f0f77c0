/*
 * Serves the drawer's groups from the list passed in. Each group row is inflated from list_group
 * and filled with the group's title and icon. Child counts come from each group's children list,
 * but each child row is a plain empty View and cannot be selected.
 */
package com.ralbedor.thedailywheel.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.thedailywheel.R;

import java.util.ArrayList;

/**
 * The drawer's menu: one row per group, with its icon and title.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<GroupExpListItem> groups;

    public ExpandableListAdapter(Context context, ArrayList<GroupExpListItem> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the group's children even though the rows drawn for them are empty
        // Views.
        return groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. With hasStableIds false, the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its title and icon are set again each time so old values
        // don't linger.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        GroupExpListItem group = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.lblListHeader)).setText(group.title);
        ((ImageView) view.findViewById(R.id.iv_group_icon)).setImageResource(group.iconRes);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children get an empty View, reused when one is offered.
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
