/*
 * Lists a group's members with name and avatar, marks the group admin, and filters the rows by
 * name. Whether the viewer is admin is fixed in the constructor by comparing currentUser with
 * groupAdmin; only then do rows show a delete icon and respond to taps. A tap on any member but
 * the viewer goes to MemberClickListener with its position and a RoomMember. usersList is the full
 * list and filteredFriendsList the shown one; they start as the same instance and each filter
 * result replaces the shown one.
 */
package com.ralbedor.thedailywheel.messaging.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.FriendModel;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.ItemFriendHolder> implements Filterable {
    private static final String TAG = "PeopleAdapter";
    private Context context;
    private ArrayList<FriendModel> usersList;
    private ArrayList<FriendModel> filteredFriendsList;
    private MemberClickListener listener;
    private Bitmap defaultImage;
    private String userId;
    private String groupAdmin;
    /**
     * Set once at construction, so a change of admin needs a new adapter.
     */
    private boolean isAdmin;
    
    public GroupMembersAdapter(Context context, ArrayList<FriendModel> usersList,String currentUser, String groupAdmin, MemberClickListener listener) {
        this.context = context;
        this.usersList = usersList;
        this.filteredFriendsList = usersList;
        this.userId = currentUser;
        this.groupAdmin = groupAdmin;
        this.listener = listener;
        defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_placeholder);
        isAdmin = userId.equals(groupAdmin);
    }

    @Override
    public ItemFriendHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemFriendHolder(LayoutInflater.from(context).inflate(R.layout.item_group_edit, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemFriendHolder viewHolder, int i) {
        final int position = viewHolder.getAdapterPosition();
        FriendModel itemAdapter = filteredFriendsList.get(position);
        // Non-admin rows show the delete icon only to an admin viewer, and the admin's row always
        // hides it; visibility is set on both branches because rows are recycled.
        if (!itemAdapter.id.equals(groupAdmin)){
            viewHolder.txtName.setText(itemAdapter.name);
            if (isAdmin){viewHolder.imageDelete.setVisibility(View.VISIBLE);}
            else {viewHolder.imageDelete.setVisibility(View.GONE);}
        } else {
            String admin = itemAdapter.name+ " " + context.getResources().getString(R.string.str_group_admin);
            SpannableStringBuilder str = new SpannableStringBuilder(admin);
            // Only the label is coloured. Example: a 5-letter name and a 5-letter label make an
            // 11-character string coloured from index 6 to 11.
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.primary_color)), itemAdapter.name.length() + 1, admin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.txtName.setText(str);
            viewHolder.imageDelete.setVisibility(View.GONE);
        }

        String avatar = itemAdapter.avatar;
        // A null avatar or the default marker use the decoded placeholder; any other value is
        // loaded by Picasso with the placeholder shown while loading and on error.
        if (avatar != null){
            if (!avatar.equals(StaticConfig.STR_DEFAULT_BASE64)) {
                viewHolder.picasso.load(avatar).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(viewHolder.avatar);
            } else {
                viewHolder.avatar.setImageBitmap(defaultImage);
            }
        } else {
                viewHolder.avatar.setImageBitmap(defaultImage);
            }
    }

    @Override
    public int getItemCount() {
        return filteredFriendsList.size();
    }

    class ItemFriendHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private CircleImageView avatar;
        private ImageView imageDelete;
        private Picasso picasso;

        ItemFriendHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            avatar = (CircleImageView) itemView.findViewById(R.id.icon_avatar);
            imageDelete = (ImageView) itemView.findViewById(R.id.imageDelete);
            picasso = Picasso.with(context);
            
            // The click listener is attached only if isAdmin holds when the holder is built, so
            // rows ignore taps for a non-admin viewer.
            if (isAdmin){
                itemView.setOnClickListener(view -> {
                    FriendModel friendModel = filteredFriendsList.get(getAdapterPosition());
                    String friendId = friendModel.id;
                    String friendName = friendModel.name;
                    //don't allow perform action on yourself
                    if (!friendModel.id.equals(userId)){
                        // The position is an index into filteredFriendsList, not into usersList,
                        // and differs from it while a search is active.
                        listener.onMemberClicked(getAdapterPosition(),new RoomMember(friendId, friendName));
                    }
                });
            }
        }
    }

    //Implement filter feature
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<FriendModel> filtered;
                FilterResults filterResults = new FilterResults();
                // An empty query gives back the full list instance; otherwise members whose name
                // contains the query, ignoring case. Example: "jo" keeps "Joan" and "MOJO".
                if (charString.isEmpty()) {
                    filtered = usersList;
                } else {
                    ArrayList<FriendModel> filteredList = new ArrayList<>();
                    for (FriendModel listread : usersList) {
                        if (listread.name.toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(listread);
                    }
                    filtered = filteredList;
                }

                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // With no match, the listener gets false; the list is replaced and redrawn either way.
                if (((ArrayList<FriendModel>) filterResults.values).size() == 0) {
                    filteredFriendsList = (ArrayList<FriendModel>) filterResults.values;
                    notifyDataSetChanged();
                    listener.searchResult(false);
                } else {
                    filteredFriendsList = (ArrayList<FriendModel>) filterResults.values;
                    notifyDataSetChanged();
                    listener.searchResult(true);
                }

            }
        };
    }

    /**
     * onMemberClicked gets the position in the shown list and the tapped member; searchResult gets
     * whether the filter matched anything.
     */
    public interface MemberClickListener {
        void onMemberClicked(int position, RoomMember member);

        void searchResult(boolean result);
    }
}
