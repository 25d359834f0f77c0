/*
 * Shows the groups as rows with the group name and a one-letter badge, and turns a tap into an
 * Intent for GroupChatActivity that carries the group's id. The adapter does not start the
 * activity itself; it hands the Intent to GroupInteractionListener, which decides how to show it.
 */
package com.ralbedor.thedailywheel.messaging.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.views.GroupChatActivity;

import java.util.ArrayList;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {

    private Context context;
    private ArrayList<Group> listGroup;
    private GroupInteractionListener interactionlistener;

    public GroupsAdapter(Context context, ArrayList<Group> listGroup, GroupInteractionListener interactionlistener) {
        this.context = context;
        this.listGroup = listGroup;
        this.interactionlistener = interactionlistener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder viewHolder, int i) {
        final int position = viewHolder.getAdapterPosition();
        String name = listGroup.get(position).groupInfo.get("name");
        // A null or empty name sets neither text, so charAt(0) is never called on an empty string.
        // Example: "book club" shows the badge "B".
        if (name != null && name.length() > 0) {
            viewHolder.txtGroupName.setText(name);
            viewHolder.iconGroup.setText(("" + name.charAt(0)).toUpperCase());
        }
    }

    @Override
    public int getItemCount() {
        return listGroup.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView txtGroupName;
        TextView iconGroup;

        GroupViewHolder(View itemView) {
            super(itemView);
            iconGroup = (TextView) itemView.findViewById(R.id.icon_group);
            txtGroupName = (TextView) itemView.findViewById(R.id.txtName);
            itemView.setOnClickListener(view -> {
                // load group chat
                int position = getAdapterPosition();
                // The group is passed only by its id, under INTENT_KEY_CHAT_ROOM_ID; the position
                // is read when tapped, so it matches the current list.
                Intent intentGoToRoom = new Intent(context, GroupChatActivity.class);
                intentGoToRoom.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, listGroup.get(position).id);
                interactionlistener.showGroup(intentGoToRoom);
            });
        }
    }

    public interface GroupInteractionListener {
        void showGroup(Intent intent);
    }
}
