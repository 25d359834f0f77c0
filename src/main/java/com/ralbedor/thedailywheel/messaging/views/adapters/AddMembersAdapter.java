/*
 * Binds friends to rows with a name, an avatar and a checkbox, for picking group members, and
 * filters the rows by name. listFriend is the full list and listFriendTemp the shown one; both
 * start as the same instance and each filter result replaces the shown one. Tapping a row flips
 * its checkbox image and reports the new state with a RoomMember to MemberSelectListener. The
 * adapter only reads isSelected, so the model flag changes only if the listener writes it.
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

public class AddMembersAdapter extends RecyclerView.Adapter<AddMembersAdapter.ItemFriendHolder> implements Filterable {
    private static final String TAG = "AddMembersAdapter";
    private Context context;
    /**
     * Full list that the filter searches.
     */
    private ArrayList<FriendModel> listFriend;
    /**
     * Shown list; starts as the same instance as listFriend and is replaced by each filter result.
     */
    private ArrayList<FriendModel> listFriendTemp;
    private String currentUser;
    private ArrayList<String> blockers;
    private MemberSelectListener listener;
    /**
     * Decoded once here and reused for every row that has no avatar.
     */
    private Bitmap default_avatar;

    public AddMembersAdapter(Context context, ArrayList<FriendModel> listViewItems, ArrayList<String> blockers, String currentUser, MemberSelectListener listener) {
        this.context = context;
        this.listFriend = listViewItems;
        this.listFriendTemp = listViewItems;
        this.blockers = blockers;
        this.currentUser = currentUser;
        this.listener = listener;
        default_avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_placeholder);
    }

    @Override
    public ItemFriendHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemFriendHolder(LayoutInflater.from(context).inflate(R.layout.item_group_add_member, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemFriendHolder viewHolder, int i) {
        final int position = viewHolder.getAdapterPosition();
        FriendModel itemAdapter = listFriendTemp.get(position);
        // The currentUser row gets the admin label added, coloured from just after the space to
        // the end. Example: a 3-letter name and a 5-letter label make a 9-character string with
        // the colour on indices 4 to 9, the label only.
        if (!itemAdapter.id.equals(currentUser)) {
            viewHolder.txtName.setText(itemAdapter.name);
        } else {
            String admin = itemAdapter.name + " " + context.getResources().getString(R.string.str_group_admin);
            SpannableStringBuilder str = new SpannableStringBuilder(admin);
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_color)), itemAdapter.name.length() + 1, admin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.txtName.setText(str);
        }

        String avatar = itemAdapter.avatar;
        // A null avatar or the default marker both fall back to the bundled placeholder; anything
        // else goes to Picasso, with the placeholder shown while loading and on error.
        if (avatar != null) {
            if (!avatar.equals(StaticConfig.STR_DEFAULT_BASE64)) {
                viewHolder.picasso.load(avatar).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(viewHolder.avatar);
            } else {
                viewHolder.avatar.setImageBitmap(default_avatar);
            }
        } else {
            viewHolder.avatar.setImageBitmap(default_avatar);
        }
        // The checkbox is set on every bind because holders are recycled, so a reused row never
        // keeps the previous user's tick.
        if (itemAdapter.isSelected) {
            viewHolder.imageViewSelect.setImageResource(R.drawable.checkbox_selected);
        } else {
            viewHolder.imageViewSelect.setImageResource(R.drawable.checkbox_unselected);
        }
    }

    @Override
    public int getItemCount() {
        return listFriendTemp.size();
    }

    class ItemFriendHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private CircleImageView avatar;
        private ImageView imageViewSelect;
        private Picasso picasso;

        ItemFriendHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            avatar = (CircleImageView) itemView.findViewById(R.id.icon_avatar);
            imageViewSelect = (ImageView) itemView.findViewById(R.id.imageSelectParticipant);
            picasso = Picasso.with(context);
            itemView.setOnClickListener(view -> {
                // The reported state is the negation of the model flag, not of the image. The
                // image flips at once; the flag changes only if the listener updates it.
                FriendModel friendModel = listFriendTemp.get(getAdapterPosition());
                String friendId = friendModel.id;
                String friendName = friendModel.name;
                boolean isSelected = friendModel.isSelected;

                if (!friendModel.isSelected) {
                    imageViewSelect.setImageResource(R.drawable.checkbox_selected);
                } else {
                    imageViewSelect.setImageResource(R.drawable.checkbox_unselected);
                }

                listener.onMemberSelect(!isSelected, new RoomMember(friendId, friendName));
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on a worker thread and publishResults on the main thread,
                // so only publishResults swaps the shown list and notifies the view.
                String charString = charSequence.toString();
                ArrayList<FriendModel> filtered;
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full list; otherwise a row stays when its name
                // contains the query, ignoring case. Example: "an" keeps "Ana" and "Dan" but drops
                // "Bob".
                if (charString.isEmpty()) {
                    filtered = listFriend;
                } else {
                    ArrayList<FriendModel> filteredList = new ArrayList<>();
                    for (FriendModel listread : listFriend) {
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
                    listFriendTemp = (ArrayList<FriendModel>) filterResults.values;
                    notifyDataSetChanged();
                    listener.searchResult(false);
                } else {
                    listFriendTemp = (ArrayList<FriendModel>) filterResults.values;
                    notifyDataSetChanged();
                    listener.searchResult(true);
                }

            }
        };
    }

    /**
     * onMemberSelect gets the requested new state for the tapped member; searchResult gets whether
     * the filter matched anything.
     */
    public interface MemberSelectListener {
        void onMemberSelect(boolean isSelected, RoomMember member);

        void searchResult(boolean result);
    }
}
