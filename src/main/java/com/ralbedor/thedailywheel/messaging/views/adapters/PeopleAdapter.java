/*
 * Lists people with avatar, name and checkbox for picking room members, filtered by a name
 * substring. Like the mention list, it keeps a full and a filtered list that start as the same
 * object; the filter swaps the filtered one and tells the listener whether anything matched. A tap
 * flips the checkbox image and reports the opposite of the person's isSelected flag with a new
 * RoomMember built from id and name. The adapter never changes isSelected itself, so a rebind
 * shows the model's flag. The row whose id equals userId is labelled as admin.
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

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.ItemFriendHolder> implements Filterable {
    private static final String TAG = PeopleAdapter.class.getSimpleName();
    private ArrayList<FriendModel> usersList, filteredFriendsList;
    private Context context;
    private ArrayList<String> blockedUsersList;
    private MemberSelectListener listener;
    private String userId;
    /**
     * Decoded once in the constructor and reused for every row without an avatar.
     */
    private Bitmap defaultImage;


    public interface MemberSelectListener {
        void onMemberSelect(boolean isAdded, RoomMember roomMember);

        void searchResult(boolean isFound);
    }

    public PeopleAdapter(Context context, ArrayList<FriendModel> usersList, ArrayList<String> blockedUsersList, String userId, MemberSelectListener listener) {
        this.context = context;
        this.usersList = usersList;
        this.filteredFriendsList = usersList;
        this.blockedUsersList = blockedUsersList;
        this.userId = userId;
        this.listener = listener;
        this.defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_placeholder);
    }


    @Override
    public ItemFriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_add_member, parent, false);
        return new ItemFriendHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemFriendHolder holder, int position) {

        final int pos = holder.getAdapterPosition();
        FriendModel friendModel = filteredFriendsList.get(pos);
        // The admin label colours the last 7 characters, i.e. "(Admin)"; e.g. "Sam (Admin)" has
        // length 11, so indices 4 to 11 are coloured.
        if (!friendModel.id.equals(userId)) {
            holder.txtName.setText(friendModel.name);
        } else {
            String info = friendModel.name + " (Admin)";
            SpannableStringBuilder builder = new SpannableStringBuilder(info);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_color)), info.length() - 7, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.txtName.setText(builder);
        }

        String avatarBase64 = friendModel.avatar;
        // A null avatar or the default marker value uses the preloaded bitmap; anything else is
        // loaded by Picasso.
        if (avatarBase64 == null || avatarBase64.equals(StaticConfig.STR_DEFAULT_BASE64)) {
            holder.avatar.setImageBitmap(defaultImage);
        } else {
            holder.picasso.load(avatarBase64).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(holder.avatar);
        }

        // The checkbox image is set on every bind from the model flag, overriding any flip a tap
        // made on a recycled holder.
        if (friendModel.isSelected) {
            holder.imageViewSelect.setImageResource(R.drawable.checkbox_selected);
        } else {
            holder.imageViewSelect.setImageResource(R.drawable.checkbox_unselected);
        }


    }

    @Override
    public int getItemCount() {
        return filteredFriendsList.size();
    }


    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null, since toString is called on it.
                String charString = constraint.toString();
                ArrayList<FriendModel> filtered;
                if (charString.isEmpty()) {
                    // Empty text restores the full list itself, not a copy.
                    filtered = usersList;
                } else {
                    ArrayList<FriendModel> filterList = new ArrayList<>();
                    for (FriendModel friend : usersList) {

                        // Case-insensitive substring match, e.g. "ann" keeps "Hannah"; a null name
                        // would throw.
                        if (friend.name.toLowerCase().contains(charString.toLowerCase())) {
                            filterList.add(friend);
                        }
                    }

                    filtered = filterList;
                }


                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced and redrawn; on an empty result the listener is also told
                // nothing matched.
                if (((ArrayList<FriendModel>) results.values).size() == 0) {
                    filteredFriendsList = (ArrayList<FriendModel>) results.values;
                    notifyDataSetChanged();
                    listener.searchResult(false);
                } else {
                    filteredFriendsList = (ArrayList<FriendModel>) results.values;
                    notifyDataSetChanged();
                    listener.searchResult(true);
                }
            }
        };

    }


    class ItemFriendHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private CircleImageView avatar;
        private ImageView imageViewSelect;
        /**
         * Each holder takes its own Picasso reference from the context at creation.
         */
        private Picasso picasso = Picasso.with(context);


        ItemFriendHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            avatar = itemView.findViewById(R.id.icon_avatar);
            imageViewSelect = itemView.findViewById(R.id.imageSelectParticipant);

            // Reads the tapped person from the filtered list at the current position, so it
            // matches the row shown after filtering.
            itemView.setOnClickListener(view -> {
                FriendModel clickedFriend = filteredFriendsList.get(getAdapterPosition());
                String userId = clickedFriend.id;
                String userName = clickedFriend.name;
                // Flips the checkbox image right away without rebinding, based on the model's
                // current flag.
                if (!clickedFriend.isSelected) {
                    imageViewSelect.setImageResource(R.drawable.checkbox_selected);
                } else {
                    imageViewSelect.setImageResource(R.drawable.checkbox_unselected);
                }

                // isAdded is the opposite of the current flag, e.g. an unselected person is
                // reported as added; updating the model's flag is left to the listener.
                listener.onMemberSelect(!clickedFriend.isSelected, new RoomMember(userId, userName));
            });
        }
    }


}
