/*
 * Screen that adds users to an existing chat group. It loads every user from the Firebase "users"
 * node, lists those not yet in the group, and lets the user pick some through AddMembersAdapter,
 * with search filtering. A pick is stored as the isSelected flag on a FriendModel in listFriend,
 * which is found by id through positionsMap. Saving writes the picked ids into the room's member
 * map, then links the room into each new member's "rooms" node one at a time. It then updates the
 * local GroupDB copy and posts a notification request, whose callback finishes the activity with
 * RESULT_OK.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.GroupDB;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.model.Friend;
import com.ralbedor.thedailywheel.messaging.model.FriendModel;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.views.adapters.AddMembersAdapter;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMembersActivity extends BaseActionBarActivity implements AddMembersAdapter.MemberSelectListener, AsyncCallBackInterface {
    private TextView txtAction, textNoResults;
    /**
     * Group being edited, loaded from GroupDB when the "groupId" extra is present; null otherwise.
     */
    private Group editingGroup;
    private AddMembersAdapter adapter;
    /**
     * Numeric user reference read from shared preferences, as a string; it becomes "0" when the
     * key is absent.
     */
    private String userId;
    private ArrayList<FriendModel> listFriend;
    /**
     * Ids of users who block the current user; only getUserInfo fills it.
     */
    private ArrayList<String> currentUserBlockers;
    private RecyclerView recyclerListFriend;
    /**
     * Maps a user id to its index in listFriend, so selection callbacks can update the right row.
     */
    private Map<String, Integer> positionsMap;
    private ProgressBarCircularIndeterminate progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_members);

        Intent mIntent = getIntent();
        TextView title = findViewById(R.id.text_title);
        ImageView imageBack = findViewById(R.id.image_back_header);
        textNoResults = findViewById(R.id.text_no_results);
        txtAction = findViewById(R.id.text_post);
        progressBar = findViewById(R.id.custom_progress);

        imageBack.setOnClickListener(v -> onBackPressed());

        txtAction.setTextColor(ContextCompat.getColor(this, R.color.white_color));

        // With a group id, the action button saves and the title shows the group's stored name.
        // Without one, the button reads create and editingGroup stays null.
        if (mIntent.getStringExtra("groupId") != null) {
            String groupId = mIntent.getStringExtra("groupId");
            txtAction.setText(getResources().getString(R.string.str_save));
            editingGroup = GroupDB.getInstance(this).getGroup(groupId);
            title.setText(editingGroup.groupInfo.get("name"));
        } else {
            txtAction.setText(getResources().getString(R.string.create));
        }

        listFriend = new ArrayList<>();
        currentUserBlockers = new ArrayList<>();
        positionsMap = new HashMap<>();

        SharedPreferences sharedPref = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        userId = String.valueOf(sharedPref.getInt("user_ref_no", 0));

        SearchView searchUsers = findViewById(R.id.search_users);

        txtAction.setOnClickListener(v -> updateGroup());

        // The adapter shares listFriend, so rows appended to it later appear once
        // notifyDataSetChanged runs.
        adapter = new AddMembersAdapter(this, listFriend, new ArrayList<>(), userId, this);
        recyclerListFriend = findViewById(R.id.recycleListFriend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerListFriend.setLayoutManager(linearLayoutManager);
        recyclerListFriend.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerListFriend.setAdapter(adapter);

        getAllUsers();

        // Both submit and each keystroke run the adapter's filter. Submit returns false so the
        // SearchView also does its default handling, while change returns true to mark the event
        // handled.
        searchUsers.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED so the caller knows no members were added.
        setResult(RESULT_CANCELED, null);
        finish();
        super.onBackPressed();
    }

    /**
     * Reads the current user's record once, collects the keys of privacy/blockers into
     * currentUserBlockers, then loads the user list. Nothing further happens when the record is
     * absent.
     */
    public void getUserInfo() {
        FirebaseDatabase.getInstance().getReference().child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    HashMap mapRecord = (HashMap) snapshot.getValue();
                    if (mapRecord != null) {
                        Friend friend = new Friend();
                        friend.id = userId;
                        friend.name = String.valueOf(mapRecord.get("name"));
                        friend.avatar = String.valueOf(mapRecord.get("avatar"));
                        HashMap mapRecordInfo = (HashMap) mapRecord.get("privacy");
                        if (mapRecordInfo != null) {
                            friend.blocked = (ArrayList<String>) mapRecordInfo.get("blocked");
                            friend.blockers = (HashMap<String, String>) mapRecordInfo.get("blockers");

                            if (friend.blockers != null)
                                currentUserBlockers.addAll(friend.blockers.keySet());
                        }
                    }

                    getAllUsers();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(AddMembersActivity.this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the whole users node once and appends each user who is neither the signed-in
     * Firebase UID nor already a key in editingGroup.membersMap.
     */
    public void getAllUsers() {
        progressBar.setVisibility(View.VISIBLE);

        FirebaseDatabase.getInstance().getReference().child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    HashMap mapRecords = (HashMap) snapshot.getValue();
                    String myId = SharedPreferenceHelper.getInstance(AddMembersActivity.this).getUID();
                    // position counts only appended entries. For three eligible users among five
                    // records, the map gets 0, 1 and 2, which match their indexes in listFriend.
                    int position = 0;
                    for (Object o : mapRecords.keySet()) {
                        String uid = (String) o;
                        HashMap hashusers = (HashMap) mapRecords.get(uid);
                        if (hashusers != null && !myId.equals(uid)) {
                            FriendModel friend = new FriendModel();
                            friend.id = uid;
                            friend.name = String.valueOf(hashusers.get("name"));
                            friend.avatar = String.valueOf(hashusers.get("avatar"));
                            friend.isMember = false;
                            friend.isSelected = false;

                            // When editingGroup is null, no user passes this test and the list
                            // stays empty.
                            if (editingGroup != null && !editingGroup.membersMap.keySet().contains(friend.id)) {
                                listFriend.add(friend);
                                positionsMap.put(friend.id, position);
                                position++;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Hidden whether or not the snapshot held data.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AddMembersActivity.this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Collects the selected rows twice: as an id-to-name map for the Firebase write and as
     * RoomMember objects for the later steps. The button stays disabled unless nothing was
     * selected or a write fails.
     */
    private void updateGroup() {
        txtAction.setEnabled(false);
        ArrayList<RoomMember> selectedMembers = new ArrayList<>();
        Map<String, Object> newMembers = new HashMap<>();
        for (FriendModel f : listFriend) {
            if (f.isSelected) {
                newMembers.put(f.id, f.name);
                selectedMembers.add(new RoomMember(f.id, f.name));
            }
        }
        // Nothing was selected: re-enable the button and stop.
        if (newMembers.isEmpty()) {
            txtAction.setEnabled(true);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        String groupId = editingGroup.id;
        // updateChildren merges, so existing entries under member stay and only the new ids are
        // added. The per-user writes start only after this write succeeds.
        FirebaseDatabase.getInstance().getReference().child("rooms")
                .child(groupId).child("member")
                .updateChildren(newMembers)
                .addOnSuccessListener(aVoid ->
                        addGroupForUser(groupId, 0, selectedMembers))
                .addOnFailureListener(e -> {
                    txtAction.setEnabled(true);
                    Toast.makeText(this, "Could not connect to server", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Writes the group id into each new member's rooms node one at a time, recursing with position
     * + 1 from each success listener. With two members it writes index 0, then index 1, and the
     * call with position 2 equals the size and runs the final step. A failure stops the chain, so
     * later members are not written.
     */
    private void addGroupForUser(String groupId, int position, ArrayList<RoomMember> newMembers) {
        if (position == newMembers.size()) {
            // The local cache is updated only after every remote write has succeeded.
            GroupDB.getInstance(this).addMembersToGroup(editingGroup, newMembers);
            progressBar.setVisibility(View.GONE);

            sendNotifications(groupId, newMembers);
        } else {
            RoomMember member = newMembers.get(position);
            Map<String, Object> update = new HashMap<>();
            update.put(groupId, groupId);
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child(member.id).child("rooms")
                    .updateChildren(update)
                    .addOnSuccessListener(aVoid ->
                            addGroupForUser(groupId, position + 1, newMembers))
                    .addOnFailureListener(e -> {
                        txtAction.setEnabled(true);
                        Toast.makeText(this, "Failed to update group", Toast.LENGTH_SHORT).show();
                    });
        }
    }

    /**
     * Builds the payload for the mention-notification endpoint: the new member ids minus the
     * current user, the group id, and the stored language, which defaults to English. The activity
     * closes in asyncCallBackFunction when the request returns.
     */
    private void sendNotifications(String groupId, ArrayList<RoomMember> members) {
        try {
            SharedPreferences sharedLang = getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE);
            String selectedlang = sharedLang.getString("selectedLang", "English");
            JSONObject postObj = new JSONObject();
            JSONArray users = new JSONArray();
            for (RoomMember user : members) if (!user.id.equals(userId)) users.put(user.id);
            postObj.put("sender_id", userId);
            postObj.put("user_mentions_arr", users);
            postObj.put("group_type", 2);
            postObj.put("group_id", groupId);
            postObj.put("lang_cd", selectedlang);
            postObj.put("notification_type", 1);
            new MandalaApiAsyncTasks(EndPoint.SEND_MENTIONED_NOTIFICATIONS, postObj, AddMembersActivity.this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.group_updated), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void asyncCallBackFunction(Object aNull, HttpResponseVO httpResponseVO, String calledMethod) {
        // Only the notification request ends the screen. The response content is not inspected, so
        // the screen finishes with RESULT_OK once the call returns.
        if (calledMethod.equals(EndPoint.SEND_MENTIONED_NOTIFICATIONS)) {
            Toast.makeText(this, getResources().getString(R.string.group_updated), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void onMemberSelect(boolean added, RoomMember member) {
        if (added) {
            int position = positionsMap.get(member.id);
            FriendModel model = listFriend.get(position);
            model.isSelected = true;
            listFriend.set(position, model);
            adapter.notifyItemChanged(position);
        } else {
            int position = positionsMap.get(member.id);
            FriendModel model = listFriend.get(position);
            model.isSelected = false;
            listFriend.set(position, model);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void searchResult(boolean result) {
        if (result) {
            recyclerListFriend.setVisibility(View.VISIBLE);
            textNoResults.setVisibility(View.GONE);
        } else {
            recyclerListFriend.setVisibility(View.GONE);
            textNoResults.setVisibility(View.VISIBLE);
        }
    }
}
