/*
 * Lets the current user pick which other users to block and saves that choice in Firebase Realtime
 * Database. Loading is a chain of reads: getAllUsers reads every user once, then getAllBlockers
 * reads this user's privacy/blocked list, then showUsers ticks those already blocked and builds
 * the adapter. Ticks from the adapter come back through onMemberSelect into listIDChoose, the set
 * that saving writes. Saving replaces this user's blocked list with that set, then records the
 * current user under each chosen user's privacy/blockers, one write at a time, before the screen
 * closes.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.model.FriendModel;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.views.adapters.PeopleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PrivacyActivity extends AppCompatActivity implements PeopleAdapter.MemberSelectListener {
    private static final String TAG = "PrivacyActivity";
    private ArrayList<FriendModel> usersList;
    /**
     * Ids loaded from privacy/blocked; it stays the empty list from onCreate when that node or key
     * is absent.
     */
    private ArrayList<String> blockedUsersList;
    private String userId;
    private RecyclerView recyclerListUsers;
    private PeopleAdapter adapter;
    /**
     * Ids currently ticked. showUsers seeds it from the stored blocked list, onMemberSelect edits
     * it, and blockUsers writes exactly its contents.
     */
    private Set<String> listIDChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        usersList = new ArrayList<>();
        blockedUsersList = new ArrayList<>();
        listIDChoose = new HashSet<>();

        SharedPreferences sharedPreferences = getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        // Id used for every privacy path on this screen, read from the int preference; getInt
        // falls back to 0 when the key is unset.
        userId = String.valueOf(sharedPreferences.getInt("user_ref_no", 0));

        LinearLayout btnCreate= (LinearLayout) findViewById(R.id.btnAddGroup);
        SearchView searchView = (SearchView) findViewById(R.id.search_users);
        btnCreate.setOnClickListener(view -> {
            // With nothing ticked the button does nothing, so the stored blocked list is left as
            // it is.
            if (listIDChoose.size() > 0){
                blockUsers();
            }
        });

        recyclerListUsers = (RecyclerView) findViewById(R.id.recycleUsers);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerListUsers.setLayoutManager(llm);
        recyclerListUsers.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The reads are asynchronous, so the adapter only exists after both have returned.
        getAllUsers();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // adapter stays null until showUsers runs, so queries typed before loading
                // finishes are ignored.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void getAllUsers() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty users node ends the chain here: getAllBlockers and showUsers never run
                // and no list appears.
                if (dataSnapshot.getValue() != null) {
                    HashMap mapRecordUsers = (HashMap) dataSnapshot.getValue();
                    // The entry left out is decided by this uid from SharedPreferenceHelper, not
                    // by userId.
                    String uid = SharedPreferenceHelper.getInstance(PrivacyActivity.this).getUID();
                    for (Object obj : mapRecordUsers.keySet()) {
                        String id = String.valueOf(obj);
                        HashMap mapRecord = (HashMap) mapRecordUsers.get(id);
                        if (mapRecord != null) {
                            FriendModel friendModel = new FriendModel();
                            friendModel.id = id;
                            // String.valueOf turns a missing field into the text "null"; for
                            // example, a record without "avatar" gives avatar "null".
                            friendModel.name = String.valueOf(mapRecord.get("name"));
                            friendModel.avatar = String.valueOf(mapRecord.get("avatar"));
                            // skip the current user
                            if (!uid.equals(id)) {
                                usersList.add(friendModel);
                            }
                        }
                    }
                    // Blockers load only after usersList is filled, so showUsers has every user to
                    // mark.
                    getAllBlockers();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(PrivacyActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getAllBlockers() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        firebaseDatabase.child("users").child(userId).child("privacy").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    HashMap mapRecord = (HashMap) dataSnapshot.getValue();
                    ArrayList blockers = (ArrayList) mapRecord.get("blocked");
                    if (blockers != null)
                        blockedUsersList = blockers;
                }
                // Runs even when no privacy node exists, so the users still appear with nothing
                // ticked.
                showUsers();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(PrivacyActivity.this, "Error", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /** Lists the users with those already blocked ticked, so saving keeps them blocked. */
    private void showUsers() {
        for (FriendModel user : usersList) {
            // Example: stored blocked [a, c] and users a, b, c give a and c ticked and added to
            // listIDChoose, and b unticked.
            user.isSelected = blockedUsersList.contains(user.id);
            if (user.isSelected) {
                listIDChoose.add(user.id);
            }
        }
        // The adapter is handed the same usersList instance whose flags onMemberSelect updates.
        adapter = new PeopleAdapter(this, usersList, blockedUsersList, userId, this);
        recyclerListUsers.setAdapter(adapter);
    }

    private void blockUsers(){
        if (!listIDChoose.isEmpty()) {
            // The whole blocked node is replaced by the current set, so a user unticked here drops
            // out of the stored list.
            ArrayList list = new ArrayList();
            list.addAll(listIDChoose);
            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            // The blockers updates start when this write completes; a Task complete listener fires
            // on success and on failure alike.
            firebaseDatabase.child("users").child(userId).child("privacy").child("blocked").setValue(list).addOnCompleteListener(task -> updateFriendsBlockersList(0));
        }
    }

    // Marks the current user as a blocker on each chosen user, one after another
    private void updateFriendsBlockersList(final int index) {
        // index runs from 0 to size - 1, then the else branch shows Saved and closes. Example with
        // 3 chosen ids: writes for 0, 1 and 2, then finish at index 3.
        if (index < listIDChoose.size()) {
            HashMap<String, Object> hashMapUser = new HashMap<String, Object>();
            // updateChildren merges this one key into blockers, so entries other users wrote there
            // stay.
            hashMapUser.put(userId, true);
            DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
            // Each step takes the id at index from a fresh array of the set, and the next step
            // starts only on completion, so the writes never overlap.
            firebaseDatabase.child("users").child(String.valueOf(listIDChoose.toArray()[index])).child("privacy").child("blockers").updateChildren(hashMapUser).addOnCompleteListener(task -> {
                updateFriendsBlockersList(index + 1);
            });
        } else {
            Toast.makeText(PrivacyActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onMemberSelect(boolean isSelected, RoomMember roomMember) {
        // Keeps listIDChoose and the model flag in step; adding to a set makes a repeated tick
        // harmless.
        if (isSelected) {
            listIDChoose.add(roomMember.id);
        } else {
            listIDChoose.remove(roomMember.id);
        }
        // Every user whose id matches is updated, so the flag holds even if an id appears twice.
        for (FriendModel user : usersList) {
            if (user.id.equals(roomMember.id)) {
                user.isSelected = isSelected;
            }
        }
    }

    @Override
    public void searchResult(boolean result) {

    }
}
