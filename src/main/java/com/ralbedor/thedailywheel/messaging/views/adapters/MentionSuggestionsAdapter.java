/*
 * Shows room members as "@name" rows with avatars and narrows them by a typed substring. The
 * adapter keeps a full list and a filtered list; the constructor and updateMembersList point both
 * fields at the same list object. The Filter replaces only the filtered one, and binding, counting
 * and clicks all read from it, so they always agree with what is on screen. Tapping a row hands
 * that member to the listener.
 */
package com.ralbedor.thedailywheel.messaging.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MentionSuggestionsAdapter extends RecyclerView.Adapter<MentionSuggestionsAdapter.MentionSuggestionHolder> implements Filterable {

    private ArrayList<RoomMember> membersList;
    /**
     * The list that every bind, count and click reads; it starts as the very same object as
     * membersList, not a copy, and only publishResults or updateMembersList replace it.
     */
    private ArrayList<RoomMember> filteredRoomMembers;
    private Context context;
    /**
     * Member id to avatar URL passed to Picasso; a member with no entry is looked up as null.
     */
    private HashMap<String, String> avatarsMap;
    private OnMentionsSelectListener listener;

    public interface OnMentionsSelectListener {
        void onMentionSelected(RoomMember roomMember);
    }

    public MentionSuggestionsAdapter(Context context, ArrayList<RoomMember> membersList, HashMap<String, String> avatarsMap, OnMentionsSelectListener listener) {
        this.context = context;
        this.membersList = membersList;
        this.filteredRoomMembers = membersList;
        this.avatarsMap = avatarsMap;
        this.listener = listener;
    }


    @Override
    public MentionSuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_mention_suggestions, parent, false);
        return new MentionSuggestionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MentionSuggestionHolder holder, int position) {

        // Uses the holder's current adapter position instead of the position argument to index the
        // filtered list.
        final int pos = holder.getAdapterPosition();
        RoomMember roomMember = filteredRoomMembers.get(pos);
        String text = "@" + roomMember.name;
        holder.textMention.setText(text);
        // The placeholder shows both while loading and when the load fails.
        Picasso.with(context).load(avatarsMap.get(roomMember.id)).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(holder.imageAvatar);

    }

    @Override
    public int getItemCount() {
        return filteredRoomMembers.size();
    }

    class MentionSuggestionHolder extends RecyclerView.ViewHolder {

        TextView textMention;
        ImageView imageAvatar;

        MentionSuggestionHolder(View itemView) {
            super(itemView);

            imageAvatar = itemView.findViewById(R.id.image_avatar);
            textMention = itemView.findViewById(R.id.text_name);


            // Reads from the filtered list at the holder's current position, so after filtering
            // the tapped row maps to the member shown, not to the one at that index in the full
            // list.
            itemView.setOnClickListener(view -> {
                RoomMember roomMember = filteredRoomMembers.get(getAdapterPosition());
                listener.onMentionSelected(roomMember);
            });

        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The constraint must not be null, since toString is called on it directly.
                String charString = constraint.toString();
                ArrayList<RoomMember> filtered;
                // Empty text restores the full list itself rather than a filtered copy.
                if (charString.isEmpty()) {
                    filtered = membersList;
                } else {
                    ArrayList<RoomMember> filterList = new ArrayList<>();
                    for (RoomMember member : membersList) {

                        // Case-insensitive substring match anywhere in the name, e.g. typing "ANN"
                        // keeps "Hannah"; a member with a null name would throw here.
                        if (member.name.toLowerCase().contains(charString.toLowerCase())) {
                            filterList.add(member);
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
                // Swaps in the result list and redraws every row.
                filteredRoomMembers = (ArrayList<RoomMember>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    /**
     * Resets any filter by pointing both lists at the new one; it does not notify, so the caller
     * must refresh the view.
     */
    public void updateMembersList(ArrayList<RoomMember> membersList) {
        this.membersList = membersList;
        this.filteredRoomMembers = membersList;
    }
}
