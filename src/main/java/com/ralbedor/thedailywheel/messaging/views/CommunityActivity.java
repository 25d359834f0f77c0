/*
 * Shows the community screen, built on the open-forum screen, with three tabs: the community feed,
 * the user's own replies, and the user's groups. onCreate rewrites the launching intent's extras
 * before the inherited setup runs, and addPages later gets the community group and avatar map,
 * which it keeps for the header menu. The groups tab reads the user's room ids from Firebase, then
 * reads each room one by one, fills the list as each room arrives and stores each group in
 * GroupDB.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.MyCommunityActivity;
import com.ralbedor.thedailywheel.messaging.data.GroupDB;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.views.adapters.GroupsAdapter;
import com.ralbedor.thedailywheel.messaging.views.adapters.MessagesPagerAdapter;
import com.ralbedor.thedailywheel.messaging.views.fragments.CommunityPostFragment;
import com.ralbedor.thedailywheel.messaging.views.fragments.CommunityRepliesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The community: its feed, the user's own posts in it, and the user's groups. The feed is one room
 * of the chat database, joined like an open forum. The header's menu sets who is blocked and opens
 * the user's community posts.
 */
public class CommunityActivity extends OpenForumActivity implements CommunityRepliesFragment.OnFragmentInteractionListener,
        GroupsAdapter.GroupInteractionListener {
    /**
     * Room id the screen opens when the intent asks only for groups or names no room.
     */
    static final String COMMUNITY_ROOM_ID = "community";
    /**
     * Both stay null until addPages runs, and the "my posts" menu entry checks community for that
     * reason.
     */
    private Group community;
    private HashMap<String, String> avatarsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Group notifications carry their group's id; the community itself is one room.
        if (intent.getBooleanExtra(StaticConfig.INTENT_KEY_ONLY_GROUPS, false) || intent.getStringExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID) == null) {
            // For example, an intent with INTENT_KEY_ONLY_GROUPS true and some room id ends up on
            // "community"; with the flag false and a room id, that room id is kept.
            intent.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, COMMUNITY_ROOM_ID);
        }
        intent.putExtra("title", getString(R.string.str_community));
        // The room id and the title are already on the intent when the inherited onCreate runs.
        super.onCreate(savedInstanceState);
        ImageView menu = findViewById(R.id.iv_extra_option);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(this::showMenu);
    }

    @Override
    protected void addPages(MessagesPagerAdapter pagerAdapter, Group group, HashMap<String, String> avatarsMap) {
        community = group;
        this.avatarsMap = avatarsMap;
        // Null when the intent carries no message id, and passed on to the replies tab as it is.
        String messageId = getIntent().getStringExtra(StaticConfig.INTENT_KEY_MESSAGE_ID);
        // Tab order matters: feed at 0, my posts at 1, groups at 2, and the setCurrentItem(2)
        // below relies on it.
        pagerAdapter.addFrag(CommunityPostFragment.newInstance(group, avatarsMap), getString(R.string.str_community));
        pagerAdapter.addFrag(CommunityRepliesFragment.newInstance(group, avatarsMap, messageId), getString(R.string.str_my_posts));
        pagerAdapter.addFrag(new GroupsFragment(), getString(R.string.str_groups));
        if (getIntent().getBooleanExtra(StaticConfig.INTENT_KEY_ONLY_GROUPS, false)) {
            ViewPager viewPager = findViewById(R.id.view_pager_open_forum);
            // Posted to the pager's queue rather than called at once, so the switch to the groups
            // tab runs after addPages and the current setup step have returned.
            viewPager.post(() -> viewPager.setCurrentItem(2));
        }
    }

    private void showMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_community);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.privacy) {
                startActivity(new Intent(this, PrivacyActivity.class));
            } else if (item.getItemId() == R.id.my_posts && community != null) {
                Intent intent = new Intent(this, MyCommunityActivity.class);
                intent.putExtra(StaticConfig.INTENT_KEY_GROUP, community);
                intent.putExtra(StaticConfig.INTENT_KEY_AVATARS_MAP, avatarsMap);
                startActivity(intent);
            }
            // True for every item, so any click counts as handled, even one matched by neither
            // branch.
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void showGroup(Intent intent) {
        startActivity(intent);
    }

    /**
     * The groups the user belongs to, read from users/<id>/rooms and then each room, and kept in
     * GroupDB. The list is read again whenever the tab comes back into view.
     */
    public static class GroupsFragment extends Fragment {
        /**
         * The adapter holds this same list, so the callbacks below change it in place and show()
         * tells the adapter.
         */
        private final ArrayList<Group> groups = new ArrayList<>();
        private GroupsAdapter adapter;
        private TextView textNoGroups;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_groups, container, false);
            RecyclerView recyclerGroups = view.findViewById(R.id.recycler_groups);
            textNoGroups = view.findViewById(R.id.text_no_groups);
            // The cast requires the host activity to implement GroupInteractionListener, as
            // CommunityActivity does; any other host would throw ClassCastException.
            adapter = new GroupsAdapter(getContext(), groups, (GroupsAdapter.GroupInteractionListener) getActivity());
            recyclerGroups.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerGroups.setAdapter(adapter);
            view.findViewById(R.id.text_create_group).setOnClickListener(v ->
                    startActivity(new Intent(getContext(), CreateGroupActivity.class)));
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            String userId = SharedPreferenceHelper.getInstance(requireContext()).getUID();
            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            // A single read, not a live listener, so the list is rebuilt each time the tab
            // resumes.
            database.child("users").child(userId).child("rooms").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Emptied before the rooms are read, so the list shows no groups and the empty
                    // text until the first room arrives.
                    groups.clear();
                    Object rooms = dataSnapshot.getValue();
                    if (rooms instanceof Map) {
                        // Only the keys are used, as room ids; the values under users/<id>/rooms
                        // are ignored.
                        for (Object roomId : ((Map) rooms).keySet()) {
                            readGroup(database, String.valueOf(roomId));
                        }
                    }
                    show();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        private void readGroup(DatabaseReference database, String roomId) {
            database.child("rooms").child(roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Skips rooms with no map under them, and stops once the fragment is detached,
                    // so nothing is written to GroupDB or the list after that.
                    if (!(dataSnapshot.getValue() instanceof Map) || getContext() == null) return;
                    Map room = (Map) dataSnapshot.getValue();
                    Group group = new Group();
                    group.id = roomId;
                    // The info and member maps are copied entry by entry into the group's own
                    // maps; rooms lacking either keep them as Group creates them.
                    if (room.get("groupInfo") instanceof Map) group.groupInfo.putAll((Map<String, String>) room.get("groupInfo"));
                    if (room.get("member") instanceof Map) group.membersMap.putAll((Map<String, String>) room.get("member"));
                    GroupDB.getInstance(getContext()).addGroup(group);
                    groups.add(group);
                    // Called after each room, so the list grows one group at a time.
                    show();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        private void show() {
            adapter.notifyDataSetChanged();
            // The empty text is shown only while no group has been added.
            textNoGroups.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
