/*
 * Lets a group member view a chat group's members and lets the group admin rename the group or add
 * and remove members. onCreate reads the group id and admin id from the launching intent and loads
 * the group from GroupDB, which holds the local group copies. Renames and removals are written to
 * Firebase first, and only after each write succeeds is the local GroupDB copy changed. The
 * activity keeps a running result code that it returns to its caller on back press, so the caller
 * can tell whether anything changed.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.GroupDB;
import com.ralbedor.thedailywheel.messaging.model.FriendModel;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.views.adapters.GroupMembersAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EditGroupActivity extends BaseActionBarActivity implements GroupMembersAdapter.MemberClickListener{

    private EditText editTextGroupName;
    private TextView textNoResults,txtGroupIcon;
    private ProgressBarCircularIndeterminate progressBar;

    private RecyclerView recyclerListFriend;
    private GroupMembersAdapter adapter;
    private ArrayList<FriendModel> listFriend;

    private static final String TAG = "EditGroupActivity";

    private String groupId, groupAdmin, userId;

    private Group editingGroup;

    /**
     * isEditingName tells the edit button whether it is in edit or save mode. isDeleting is true
     * while a member removal is in flight, and onMemberClicked ignores clicks during that time.
     */
    private boolean isEditingName, isDeleting;

    /**
     * This is the code passed to setResult on back press. It starts at 0, which is
     * RESULT_CANCELED. Each successful change sets it to RESULT_OK, and a failed Firebase write
     * sets it back to RESULT_CANCELED, replacing any earlier success.
     */
    private int result = 0;

    /**
     * The request code for AddMembersActivity, matched again in onActivityResult.
     */
    private static final int ADD_MEMBERS_REQUEST = 3834;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);

        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupAdmin = intent.getStringExtra("groupAdmin");

        listFriend = new ArrayList<>();

        TextView textPost = findViewById(R.id.text_post);
        ImageView imageBack = findViewById(R.id.image_back_header);

        textPost.setVisibility(View.GONE);
        imageBack.setOnClickListener(view -> onBackPressed());

        editTextGroupName    = findViewById(R.id.editGroupName);
        txtGroupIcon         = findViewById(R.id.icon_group);
        progressBar          = findViewById(R.id.custom_progress);
        textNoResults        = findViewById(R.id.text_no_results);
        TextView editGroup   = findViewById(R.id.text_edit_action);
        SearchView searchView = findViewById(R.id.search_users);
        RelativeLayout layoutAddMembers = findViewById(R.id.layoutAddMembers);

        // The stored numeric user reference is turned into a string so it can be compared with the
        // admin id from the intent. A missing preference gives "0".
        userId = String.valueOf(this.getSharedPreferences("MANDALA KIT",Context.MODE_PRIVATE).getInt("user_ref_no", 0));

        // With TYPE_NULL no keyboard input reaches the name field, so the field stays read-only
        // until the edit button switches to edit mode.
        editTextGroupName.setInputType(InputType.TYPE_NULL);
        editTextGroupName.setFocusable(false);
        editTextGroupName.setFocusableInTouchMode(true);

        if (!userId.equals(groupAdmin)){
            // Not admin, hide the edit action and the add-members option
            editGroup.setVisibility(View.GONE);
            layoutAddMembers.setVisibility(View.GONE);
        }

        editingGroup = GroupDB.getInstance(this).getGroup(groupId);

        editTextGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The icon shows the name's first character in upper case, for example "team"
                // gives "T". An empty field shows "M".
                if (s.length() >= 1)
                    txtGroupIcon.setText((s.charAt(0)+"").toUpperCase());
                else
                    txtGroupIcon.setText("M");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editGroup.setOnClickListener(view -> {
            // In edit mode the first click unlocks the field, changes the button label to save,
            // and puts the cursor at the end of the name.
            if (!isEditingName){
                isEditingName = true;
                editGroup.setText(getString(R.string.str_save));
                editTextGroupName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editTextGroupName.setFocusable(true);
                editTextGroupName.requestFocus();
                editTextGroupName.setSelection(editTextGroupName.getText().length());

            } else {
                String newName = editTextGroupName.getText().toString().trim();
                // The name is saved only if the trimmed text is non-empty and differs from the
                // stored name. For example, "   " trims to empty and the stored name is put back,
                // with nothing written.
                if (!newName.isEmpty() && !newName.equals(editingGroup.groupInfo.get("name"))){
                    isEditingName = false;
                    editGroup.setText(getString(R.string.str_edit));
                    editTextGroupName.setInputType(InputType.TYPE_NULL);
                    editTextGroupName.setFocusable(false);
                    editTextGroupName.setFocusableInTouchMode(true);
                    updateGroupInfo(newName);
                } else {
                    // This restores the stored name in the field. Both branches then return the
                    // field and button to the read-only state.
                    editTextGroupName.setText(editingGroup.groupInfo.get("name"));
                    isEditingName = false;
                    editGroup.setText(getString(R.string.str_edit));
                    editTextGroupName.setInputType(InputType.TYPE_NULL);
                    editTextGroupName.setFocusable(false);
                    editTextGroupName.setFocusableInTouchMode(true);
                }
            }
        });

        layoutAddMembers.setOnClickListener(view -> {
            Intent intent1 = new Intent(this,AddMembersActivity.class);
            intent1.putExtra("groupId",editingGroup.id);
            // A result from this launch is handled in onActivityResult, which reloads the members.
            startActivityForResult(intent1,ADD_MEMBERS_REQUEST);

        });

        // Builds the adapter before the RecyclerView is looked up. setAdapter only needs
        // listFriend and editingGroup, both of which are already set.
        setAdapter();
        recyclerListFriend = findViewById(R.id.recycleListFriend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(EditGroupActivity.this,RecyclerView.VERTICAL,false);
        recyclerListFriend.setLayoutManager(layoutManager);
        recyclerListFriend.addItemDecoration(new DividerItemDecoration(EditGroupActivity.this, RecyclerView.VERTICAL));
        recyclerListFriend.setAdapter(adapter);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each keystroke pass the query to the adapter's filter. The
                // adapter reports whether anything matched through searchResult.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Setting the text fires the TextWatcher, which fills the icon. The next line sets the
        // icon directly as well.
        editTextGroupName.setText(editingGroup.groupInfo.get("name"));
        txtGroupIcon.setText((editingGroup.groupInfo.get("name").charAt(0)+"").toUpperCase());
    }

    @Override
    public void onBackPressed() {
        // The update toast appears only when at least one change succeeded and no later write
        // failed.
        if (result == RESULT_OK){
            Toast.makeText(this,getResources().getString(R.string.group_updated),Toast.LENGTH_SHORT).show();
        }
        setResult(result);
        finish();
        super.onBackPressed();
    }

    /**
     * Rebuilds listFriend from the group's membersMap, with the map key as the member id and the
     * map value as the display name. The first call creates the adapter. Later calls, after
     * members are added, only notify the existing adapter.
     */
    private void setAdapter(){
        listFriend.clear();
        for (String memberId : editingGroup.membersMap.keySet()){
            String name = editingGroup.membersMap.get(memberId);
            FriendModel model = new FriendModel();
            model.id = memberId;
            model.name = name;

            listFriend.add(model);
        }

        if (adapter == null){
            adapter = new GroupMembersAdapter(this,listFriend,userId,groupAdmin,this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes a member in two sequential Firebase writes. The first deletes the room from the
     * member's users/<id>/rooms node. The second runs only if the first succeeds and deletes the
     * member from rooms/<id>/member. GroupDB and the visible list change only after both writes
     * succeed. Either failure clears isDeleting and hides the progress bar, leaving local data
     * untouched.
     */
    private void deleteRoomForUser(int position, String roomId, String memberId){

        isDeleting = true;
        Toast.makeText(this,getResources().getString(R.string.str_deleting),Toast.LENGTH_SHORT).show();

        progressBar.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(memberId)
                .child("rooms")
                .child(roomId)
                .removeValue()
                .addOnSuccessListener(aVoid -> {
                    FirebaseDatabase.getInstance()
                            .getReference()
                            .child("rooms")
                            .child(roomId)
                            .child("member")
                            .child(memberId)
                            .removeValue()
                            .addOnSuccessListener(aVoid1 -> {
                                isDeleting = false;
                                progressBar.setVisibility(View.GONE);
                                GroupDB.getInstance(this).removeMember(roomId,memberId);
                                // position comes from the adapter click. The same index is removed
                                // from listFriend and then announced to the adapter, so the two
                                // stay aligned.
                                listFriend.remove(position);
                                adapter.notifyItemRemoved(position);
                                result = RESULT_OK;
                                Toast.makeText(this,getResources().getString(R.string.str_participant_removed),Toast.LENGTH_SHORT).show();
                            })
                            .addOnFailureListener(e -> {
                                Crashlytics.logException(e.getCause());
                                isDeleting = false;
                                progressBar.setVisibility(View.GONE);
                                result = RESULT_CANCELED;
                                Toast.makeText(this,"Cannot connect to server",Toast.LENGTH_SHORT).show();
                            });
                })
                .addOnFailureListener(e -> {
                    Crashlytics.logException(e.getCause());
                    isDeleting = false;
                    progressBar.setVisibility(View.GONE);
                    result = RESULT_CANCELED;
                    Toast.makeText(this,"Cannot connect to server",Toast.LENGTH_SHORT).show();
                });



    }

    /**
     * updateChildren writes only the "name" key under the room's groupInfo, leaving the other
     * groupInfo fields as they are.
     */
    private void updateGroupInfo(String groupName){
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String ,Object> map = new HashMap<>();
        map.put("name",groupName);
        FirebaseDatabase.getInstance()
                .getReference()
                .child("rooms")
                .child(groupId)
                .child("groupInfo")
                .updateChildren(map)
                .addOnSuccessListener(aVoid -> {
                    editingGroup.groupInfo.put("name",groupName);
                    // The local group is replaced by deleting it and adding the updated object
                    // back, so GroupDB reflects the new name.
                    GroupDB.getInstance(this).deleteGroup(editingGroup.id);
                    GroupDB.getInstance(this).addGroup(editingGroup);
                    // result turns RESULT_OK and the progress bar hides only when this task runs,
                    // 500 ms after the write succeeds.
                    new Handler().postDelayed(() -> {
                        result = RESULT_OK;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this,getResources().getString(R.string.str_group_name_updated),Toast.LENGTH_SHORT).show();
                    },500);

                })
                .addOnFailureListener(e -> {
                    Crashlytics.logException(e.getCause());
                    progressBar.setVisibility(View.GONE);
                    result = RESULT_CANCELED;
                    Toast.makeText(this,"Cannot connect to server",Toast.LENGTH_SHORT).show();
                });

    }

    @Override
    public void onMemberClicked(int position, RoomMember member) {

        // While a removal is in flight, clicks are ignored so a second removal cannot start.
        if (isDeleting){
            return;
        }

        Log.d(TAG, "onMemberClicked: "+member.toString());
        // If it is not yourself
        if (!member.id.equals(userId)) {
            String message = getResources().getString(R.string.str_remove_participant_1_message)
                    + " \"" + member.name + "\" "
                    + getResources().getString(R.string.str_remove_participant_2_message);
            // The dialog is not cancelable, so only the delete or cancel buttons close it. Delete
            // starts the two-step removal for the clicked position.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.str_remove_participant))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.str_delete), (dialog, which) -> {
                        dialog.dismiss();
                        deleteRoomForUser(position,editingGroup.id,member.id);

                    })
                    .setNegativeButton(getResources().getString(R.string.str_cancel), (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(this,getResources().getString(R.string.str_admin_cannot_be_removed),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void searchResult(boolean isResult) {
        if (isResult){
            recyclerListFriend.setVisibility(View.VISIBLE);
            textNoResults.setVisibility(View.GONE);
        } else {
            recyclerListFriend.setVisibility(View.GONE);
            textNoResults.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the group is reloaded from GroupDB so that added members appear. A cancelled
        // add keeps the result of the earlier changes.
        if (requestCode == ADD_MEMBERS_REQUEST && resultCode == RESULT_OK){
            result = RESULT_OK;
            editingGroup = GroupDB.getInstance(this).getGroup(groupId);
            setAdapter();
        }
    }
}
