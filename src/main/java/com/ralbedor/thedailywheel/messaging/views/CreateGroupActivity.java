/*
 * Screen that creates a new chat group. It lists every other user from the Firebase "users" node
 * through PeopleAdapter and tracks the picked users in listIDChoose. listIDChoose starts out
 * holding the current user, so the member count check, the room's member map and the per-user room
 * links all include them. The group icon letter follows the first character of the typed name.
 * Pressing the action button writes a new room, starts the per-member writes and sends a mention
 * notification; the activity finishes with RESULT_OK after the last member write.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.model.Friend;
import com.ralbedor.thedailywheel.messaging.model.FriendModel;
import com.ralbedor.thedailywheel.messaging.model.Room;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.views.adapters.PeopleAdapter;
import com.ralbedor.thedailywheel.util.EndPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseActionBarActivity implements PeopleAdapter.MemberSelectListener {
    private TextView txtAction, txtGroupIcon, textNoResults;
    private EditText editTextGroupName;
    private ProgressBarCircularIndeterminate progressBar;
    private String userId;
    private PeopleAdapter adapter;
    private ArrayList<FriendModel> listFriend;
    /**
     * Ids of users who block the current user; only getUserInfo fills it.
     */
    private ArrayList<String> currentUserBlockers;
    /**
     * Chosen members, including the current user. As a HashSet, it relies on RoomMember's equals
     * and hashCode to drop duplicates and to remove entries.
     */
    private Set<RoomMember> listIDChoose;
    private RecyclerView recyclerListFriend;
    /**
     * Maps a user id to its index in listFriend, so selection callbacks can update the right row.
     */
    private Map<String, Integer> positionsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_group);

        ImageView imageBack = findViewById(R.id.image_back_header);
        txtAction = findViewById(R.id.text_post);
        editTextGroupName = findViewById(R.id.editGroupName);
        progressBar = findViewById(R.id.custom_progress);
        textNoResults = findViewById(R.id.text_no_results);
        imageBack.setOnClickListener(v -> finish());

        txtAction.setTextColor(ContextCompat.getColor(this, R.color.white_color));
        txtAction.setText(getResources().getString(R.string.create));

        listFriend = new ArrayList<>();
        currentUserBlockers = new ArrayList<>();
        listIDChoose = new HashSet<>();
        positionsMap = new HashMap<>();

        // The current user joins the set up front, under the numeric reference id ("0" if unset)
        // and the name held by SharedPreferenceHelper.
        String myName = SharedPreferenceHelper.getInstance(this).getUserInfo().name;
        SharedPreferences sharedPref = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        userId = String.valueOf(sharedPref.getInt("user_ref_no", 0));
        listIDChoose.add(new RoomMember(userId, myName));
        txtGroupIcon = findViewById(R.id.icon_group);
        SearchView searchUsers = findViewById(R.id.search_users);
        // Default icon letter, shown while the name field is empty.
        txtGroupIcon.setText("M");

        editTextGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "team" shows "T"; clearing the field falls back to "M".
                if (s.length() >= 1)
                    txtGroupIcon.setText(("" + s.charAt(0)).toUpperCase());
                else
                    txtGroupIcon.setText("M");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A size of 1 means only the current user is in the set. The button is disabled before
        // createGroup so repeated taps cannot start a second room; a failed room write re-enables
        // it.
        txtAction.setOnClickListener(v -> {
            if (listIDChoose.size() <= 1) {
                Toast.makeText(CreateGroupActivity.this, "Select minimum one participant to create a group", Toast.LENGTH_SHORT).show();
            } else if (editTextGroupName.getText().length() == 0)
                Toast.makeText(CreateGroupActivity.this, getResources().getString(R.string.group_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
            else {
                txtAction.setEnabled(false);
                createGroup();
            }
        });

        // The adapter shares listFriend, so rows appended to it later appear once
        // notifyDataSetChanged runs.
        adapter = new PeopleAdapter(this, listFriend, new ArrayList<>(), userId, this);
        recyclerListFriend = findViewById(R.id.recycleListFriend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CreateGroupActivity.this, RecyclerView.VERTICAL, false);
        recyclerListFriend.setLayoutManager(linearLayoutManager);
        recyclerListFriend.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerListFriend.setAdapter(adapter);

        getAllUsers();

        // Both submit and each keystroke run the adapter's filter. Submit returns false so the
        // SearchView also does its default handling, while change returns true.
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
                Toast.makeText(CreateGroupActivity.this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends each user except the Firebase UID from SharedPreferenceHelper and except a key equal
     * to the numeric userId, and records each index in positionsMap. Unlike the add-members
     * screen, this load shows no progress bar.
     */
    public void getAllUsers() {
        FirebaseDatabase.getInstance().getReference().child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    HashMap mapRecords = (HashMap) snapshot.getValue();
                    String myId = SharedPreferenceHelper.getInstance(CreateGroupActivity.this).getUID();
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

                            if (!friend.id.equals(userId)) {
                                listFriend.add(friend);
                                positionsMap.put(friend.id, position);
                                position++;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(CreateGroupActivity.this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a Room with every chosen member, plus a groupInfo of name and adminId, then writes it
     * under rooms/roomId.
     */
    private void createGroup() {
        progressBar.setVisibility(View.VISIBLE);
        // The id is the String hash of userId joined with the current time in milliseconds. For
        // example, it hashes "4212345" for userId "42" at time 12345. Because hashCode is an int,
        // the id can be negative, and two inputs can give the same value.
        String roomId = String.valueOf((userId + System.currentTimeMillis()).hashCode());
        Room room = new Room();
        for (RoomMember member : listIDChoose) room.member.put(member.id, member.name);
        room.groupInfo.put("name", editTextGroupName.getText().toString());
        room.groupInfo.put("adminId", userId);

        // The complete listener fires on both success and failure, and goes on to the members only
        // once the room is written. On failure, the failure listener re-enables the button.
        FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId)
                .setValue(room).addOnCompleteListener(task -> {
            // The notification request runs alongside the member writes, not after them.
            if (task.isSuccessful()) {
                addRoomForUser(roomId, 0);
                sendNotifications(roomId);
            }
            progressBar.setVisibility(View.GONE);
        }).addOnFailureListener(e -> {
            e.printStackTrace();
            txtAction.setEnabled(true);
        });
    }

    /**
     * Links the room into each chosen member's rooms node in turn, taking the member at position
     * from a fresh array of the set; that order holds only while the set is unchanged. The
     * complete listener advances on success or failure, so a failed write shows a toast but the
     * chain continues. For a set of three, positions 0, 1 and 2 are written, and the call with 3
     * ends the screen with RESULT_OK.
     */
    private void addRoomForUser(String roomId, int position) {
        if (position == listIDChoose.size()) {
            Toast.makeText(CreateGroupActivity.this, getResources().getString(R.string.str_group_created), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        } else {
            RoomMember member = (RoomMember) listIDChoose.toArray()[position];
            FirebaseDatabase.getInstance().getReference().child("users").child(member.id).child("rooms")
                    .child(roomId).setValue(roomId).addOnCompleteListener(task -> addRoomForUser(roomId, position + 1))
                    .addOnFailureListener(e -> Toast.makeText(CreateGroupActivity.this, "Failed to create group", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Builds the same payload as the add-members screen: every chosen member except the current
     * user, group type 2, notification type 1, and the stored language, which defaults to English.
     * JSON errors are only logged; closing the screen is left to addRoomForUser.
     */
    private void sendNotifications(String groupId) {
        try {
            SharedPreferences sharedLang = getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE);
            String selectedlang = sharedLang.getString("selectedLang", "English");
            JSONObject postObj = new JSONObject();
            JSONArray users = new JSONArray();
            for (RoomMember user : listIDChoose) if (!user.id.equals(userId)) users.put(user.id);
            postObj.put("sender_id", userId);
            postObj.put("user_mentions_arr", users);
            postObj.put("group_type", 2);
            postObj.put("group_id", groupId);
            postObj.put("lang_cd", selectedlang);
            postObj.put("notification_type", 1);
            new MandalaApiAsyncTasks(EndPoint.SEND_MENTIONED_NOTIFICATIONS, postObj, CreateGroupActivity.this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMemberSelect(boolean added, RoomMember member) {
        if (added) {
            listIDChoose.add(member);
            int position = positionsMap.get(member.id);
            FriendModel model = listFriend.get(position);
            model.isSelected = true;
            listFriend.set(position, model);
            adapter.notifyItemChanged(position);
        } else {
            listIDChoose.remove(member);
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
