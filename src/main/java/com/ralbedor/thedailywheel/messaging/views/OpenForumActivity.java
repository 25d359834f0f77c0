/*
 * Shows one forum room from the Firebase Realtime Database as two tabs, after making sure the room
 * and the current user's membership exist. onCreate reads the room id from the Intent and starts a
 * chain of callbacks: checkIfRoomExists, then createRoom if needed, then getRoomInfo, then
 * addUserToRoom if the user is not yet a member, then fetchAvatars. fetchAvatars starts the live
 * message listener and builds the pager. Each message read is posted on the default EventBus as a
 * ChatEvent rather than handed to a fragment directly. The activity also runs the attachment
 * picker and its permission requests, and counts messages sent this session, reporting the count
 * to the server on each onStop.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.ChatEvent;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.Message;
import com.ralbedor.thedailywheel.messaging.model.Room;
import com.ralbedor.thedailywheel.messaging.views.adapters.MessagesPagerAdapter;
import com.ralbedor.thedailywheel.messaging.views.fragments.ForumPostsFragment;
import com.ralbedor.thedailywheel.messaging.views.fragments.ForumRepliesFragment;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.event_bus.MessageEvent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * roomId and userId are set in onCreate and read by every database step. messagesDatabaseReference
 * and chatMessageEventListener are kept so the same listener can be removed in fetchMessages or
 * onDestroy. sessionMessagesCounter rises in onMessageSent and returns to zero after each report.
 */
public class OpenForumActivity extends BaseActionBarActivity implements SelectAttachmentListener, ForumRepliesFragment.OnFragmentInteractionListener {
    private static final String TAG = "OpenForumActivity";
    private String roomId;
    private String userId;
    private String messageId;
    private int mediaType;
    private ProgressBarCircularIndeterminate progressLoader;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to tell camera results from storage results.
     */
    private static final int REQUEST_CAMERA = 8114;
    private static final int REQUEST_STORAGE = 4535;
    private int sessionMessagesCounter;
    private DatabaseReference messagesDatabaseReference;
    private ChildEventListener chatMessageEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_forum);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(view -> onBackPressed());

        Intent intent = getIntent();
        roomId = intent.getStringExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID);
        messageId = intent.getStringExtra(StaticConfig.INTENT_KEY_MESSAGE_ID);
        // A missing media type becomes 0, which is passed as is to the posts fragment.
        mediaType = intent.getIntExtra(StaticConfig.INTENT_KEY_MEDIA_TYPE,0);
        String subtitle = intent.getStringExtra("title");

        SharedPreferences sharedPreferences = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        // The stored user number is an int turned into a string, because room member keys are
        // compared as strings; with no stored value the id becomes "0".
        userId = String.valueOf(sharedPreferences.getInt("user_ref_no", 0));

        progressLoader = findViewById(R.id.custom_progress);
        viewPager = findViewById(R.id.view_pager_open_forum);

        tabLayout = findViewById(R.id.tabs_open_forum);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primary_color));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.color_grey), ContextCompat.getColor(this, R.color.primary_color));

        // Linking the tabs here, before any adapter exists, lets the tab titles appear once
        // fetchAvatars sets the adapter later.
        tabLayout.setupWithViewPager(viewPager);

        ImageView logo = findViewById(R.id.iv_logo);
        TextView mainHeading = findViewById(R.id.tv_subheading);
        logo.setVisibility(View.GONE);
        mainHeading.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(subtitle)) {
            mainHeading.setText(subtitle);
        } else {
            mainHeading.setText(getResources().getString(R.string.str_open_forum));
        }

        // Must run after roomId and userId are set above, since every step of the room chain reads
        // them.
        checkIfRoomExists();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: "+sessionMessagesCounter);
        // Runs on every stop, not only on finish, so a user who leaves and returns reports each
        // stretch of sending separately.
        updateSessionMessagesCounter();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // The listener is only created once the room chain reaches fetchMessages, so either field
        // may still be null if the screen closes early.
        if (messagesDatabaseReference != null && chatMessageEventListener != null) {
            messagesDatabaseReference.removeEventListener(chatMessageEventListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the loader, then makes one read of rooms/roomId to choose between reading the room and
     * creating it first.
     */
    private void checkIfRoomExists(){
        showProgress();
        //Node for Checking whether the room already exists
        DatabaseReference roomsDbRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId);

        roomsDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Any stored value at the node counts as an existing room; only a missing node
                // leads to creation.
                if (dataSnapshot.getValue() != null) {
                    Log.d(TAG, "onDataChange: Room exists, start to fetch details");
                    Log.d(TAG, "onDataChange: "+dataSnapshot.toString());
                    getRoomInfo();
                } else {
                    Log.d(TAG, "onDataChange: Room doesn't exists, create room");
                    // The display name is the id with a prefix, so room id "17" is stored with the
                    // name "forum_17".
                    createRoom("forum_" + roomId);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: ");
                // On a cancelled read the loader is hidden and the chain stops, leaving the tabs
                // hidden.
                hideProgress();
                databaseError.toException().printStackTrace();
            }
        });
    }

    //Create New Room in Firebase Realtime Database
    private void createRoom(String roomName) {
        Log.d(TAG, "createRoom: Creating room");
        Room roomData = new Room();
        roomData.groupInfo.put("name", roomName);
        roomData.groupInfo.put("admin", "Mandala Admin");
        roomData.member.put(userId, SharedPreferenceHelper.getInstance(OpenForumActivity.this).getUserInfo().name);
        FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId).setValue(roomData)
                .addOnCompleteListener(aVoid -> {
                    Log.d(TAG, "createRoom: Room created, start to fetch details");
                    getRoomInfo();
                })
                .addOnFailureListener(e -> {
                    hideProgress();
                    e.printStackTrace();
                });
    }

    /**
     * Reads the room once, copies its members and groupInfo into a Group, and decides whether the
     * user still has to be added before avatars are fetched.
     */
    private void getRoomInfo() {
        Log.d(TAG, "getRoomInfo: Fetching room details");
        //Node for room details
        DatabaseReference roomDbRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId);

        roomDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "onDataChange: Room details fetched");
                // If the node holds nothing, neither branch below runs and the loader stays
                // visible.
                if (dataSnapshot.getValue() != null) {
                    HashMap roomSnapshot = (HashMap) dataSnapshot.getValue();
                    HashMap memberSnapshot = (HashMap) roomSnapshot.get("member");
                    HashMap groupInfoSnapshot = (HashMap) roomSnapshot.get("groupInfo");
                    boolean hasUser = false;
                    Group group = new Group();
                    group.id = roomId;
                    // A room with no member map is treated as having no members, so the current
                    // user is then added.
                    if (memberSnapshot != null) {
                        Log.d(TAG, "onDataChange: Room has members");
                        // Member keys are user ids and the values are display names; a key equal
                        // to userId marks the current user as already present.
                        for (Object key : memberSnapshot.keySet()) {
                            String value = (String) memberSnapshot.get(key);
                            group.membersMap.put((String) key, value);
                            if (((String) key).equals(userId)) {
                                hasUser = true;
                            }
                        }
                    }
                    group.groupInfo.put("name", (String) groupInfoSnapshot.get("name"));
                    group.groupInfo.put("admin", (String) groupInfoSnapshot.get("admin"));
                    if (!hasUser) {
                        Log.d(TAG, "onDataChange: Current user doesn't exist in the room");
                        // The user is added to the local map before writing, so the whole updated
                        // map can be sent as the new member node.
                        group.membersMap.put(userId, SharedPreferenceHelper.getInstance(OpenForumActivity.this).getUserInfo().name);
                        Log.d(TAG, "onDataChange: Add current user to room");
                        addUserToRoom(group);
                    } else {
                        Log.d(TAG, "onDataChange: Current user is a member of room, start fetching avatars");
                        fetchAvatars(group);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                hideProgress();
                Toast.makeText(OpenForumActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Call to add user to room on Firebase Realtime Database if a user opens the room for the first time
    private void addUserToRoom(Group group) {
        Log.d(TAG, "addUserToRoom: Started to add current user to room");
        // Replaces the whole member node with the full map, old members included, rather than
        // adding a single child.
        FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId).child("member").setValue(group.membersMap)
                .addOnCompleteListener(task -> {
                    Log.d(TAG, "addUserToRoom: Current user added to the room, start fetching avatars");
                    fetchAvatars(group);
                })
                .addOnFailureListener(e -> {
                    hideProgress();
                });
    }

    //Call to fetch avatars of members from Firebase RDB
    private void fetchAvatars(Group group) {
        Log.d(TAG, "fetchAvatars: Fetching avatars");
        HashMap<String, String> avatarsMap = new HashMap<>();
        // With three members, three reads are started; each fills its own key when its callback
        // arrives.
        for (String avatarKey: group.membersMap.keySet()){
            DatabaseReference avatarsDbRef = FirebaseDatabase.getInstance().getReference().child("avatars").child(avatarKey);
            avatarsDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        avatarsMap.put(avatarKey, String.valueOf(dataSnapshot.getValue()));
                    } else {
                        // A member with no stored avatar gets the default value, so every key that
                        // answers ends up with some entry.
                        avatarsMap.put(avatarKey, StaticConfig.STR_DEFAULT_BASE64);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        Log.d(TAG, "fetchAvatars: Start fetching messages");
        // The message listener is attached before the pager and fragments are built, so early
        // ChatEvents may be posted before the fragments exist.
        fetchMessages();
        //Setup Open Forum Messages and Replies Tabs
        MessagesPagerAdapter pagerAdapter = new MessagesPagerAdapter(getSupportFragmentManager());
        // The same avatarsMap that the pending reads fill is passed to the fragments, so entries
        // may arrive after the fragments are created.
        addPages(pagerAdapter, group, avatarsMap);
        viewPager.setAdapter(pagerAdapter);
        // Two offscreen pages keeps both tabs alive at once, so either fragment can receive events
        // while the other is showing.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        hideProgress();
    }

    /**
     * Tab order matters: index 0 is the room's feed, which onMentionedMessageClick jumps to, and
     * index 1 is the user's own posts.
     */
    protected void addPages(MessagesPagerAdapter pagerAdapter, Group group, HashMap<String, String> avatarsMap) {
        pagerAdapter.addFrag(ForumPostsFragment.newInstance(group, avatarsMap, mediaType), getResources().getString(R.string.str_forum));
        pagerAdapter.addFrag(ForumRepliesFragment.newInstance(group, avatarsMap, messageId), getResources().getString(R.string.str_my_posts));
    }

    /**
     * Attaches a single child listener to messages/roomId. Any earlier listener is removed first,
     * so calling this twice does not deliver each message twice.
     */
    private void fetchMessages() {
        Log.d(TAG, "fetchMessages: Started to fetch messages");
        // The reference is created once and reused, so onDestroy removes the listener from the
        // same node it was added to.
        if (messagesDatabaseReference == null) {
            messagesDatabaseReference = FirebaseDatabase.getInstance().getReference().child("messages").child(roomId);
        }

        if (chatMessageEventListener != null) {
            Log.d(TAG, "fetchMessages: Message event listener is already attached");
            Log.d(TAG, "fetchMessages: Removing the existing message event listener");
            messagesDatabaseReference.removeEventListener(chatMessageEventListener);
        }

        chatMessageEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildAdded: "+s);
                // Children with no key or no value are skipped and post no event.
                if (dataSnapshot.getKey() != null && dataSnapshot.getValue() != null) {
                    HashMap receivedChat = (HashMap) dataSnapshot.getValue();
                    String messageKey = dataSnapshot.getKey();
                    Message message = new Message();
                    message.messageKey = messageKey;
                    message.senderId = (String) receivedChat.get("senderId");
                    message.text = (String) receivedChat.get("text");
                    // Each field is read from the raw map by name; fields absent from a message
                    // stay null.
                    message.timestamp = (Long) receivedChat.get("timestamp");
                    message.senderName = (String) receivedChat.get("senderName");
                    message.replyToMessageId = (String) receivedChat.get("replyToMessageId");
                    message.attachment = (String) receivedChat.get("attachment");
                    message.mentionId = (List<String>) receivedChat.get("mentionId");
                    // The message key goes with the Message, which lets each receiver tell one
                    // message from another.
                    EventBus.getDefault().post(new ChatEvent(messageKey,message));
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        Log.d(TAG, "fetchMessages: Added message event listener");
        // A screen already closed, before the room was read, attaches nothing.
        if (!isDestroyed()) messagesDatabaseReference.addChildEventListener(chatMessageEventListener);
    }

    @Override
    public void onSelectAttachmentClick() {

        hideKeyboard();
        LayoutInflater inflater = this.getLayoutInflater();
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final View contactView = inflater.inflate(R.layout.pop_up_image_selection, null, false);
        final PopupWindow popupWindow = new PopupWindow(contactView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // The popup is shown before dimBackground is called, because that method updates the
        // popup's window layout, which only exists once the popup is shown.
        popupWindow.showAtLocation(contactView, Gravity.BOTTOM, 0, 0);

        TextView openCamera = contactView.findViewById(R.id.tv_camera);
        TextView openGallery = contactView.findViewById(R.id.tv_gallery);
        TextView cancel = contactView.findViewById(R.id.tv_cancel);
        openCamera.setOnClickListener(view -> {
            popupWindow.dismiss();
            // If the permission is already held the event is posted at once; otherwise a request
            // starts here and the same event is posted later from onRequestPermissionsResult.
            if (checkCameraPermission()) {
                EventBus.getDefault().post(new MessageEvent("camera_permission_granted", "Allow access"));
            }
        });
        openGallery.setOnClickListener(view -> {
            popupWindow.dismiss();
            if (checkStoragePermission()) {
                EventBus.getDefault().post(new MessageEvent("gallery_permission_granted", "Allow access"));
            }
        });
        cancel.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        dimBackground(popupWindow);
    }

    @Override
    public void onMessageSent() {
        // Counts sends reported by the replies fragment; the total is only sent to the server in
        // onStop.
        sessionMessagesCounter++;
    }

    @Override
    public void onMentionedMessageClick(String messageId) {
        EventBus.getDefault().post(new MessageEvent("Data", messageId));
        viewPager.setCurrentItem(0);
    }

    /**
     * Before API 23 permissions are granted at install, so it returns true. Otherwise it returns
     * false after starting a request when neither storage permission is held, and true in all
     * other cases.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If the user denied before, a dialog explains the reason first and only its
                // positive button starts the request; cancelling the dialog requests nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                            ActivityCompat.requestPermissions(OpenForumActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE));
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same pattern as the storage check, for the camera alone: true if already granted or below
     * API 23, otherwise false after a rationale dialog or a direct request.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("Camera permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                            ActivityCompat.requestPermissions(OpenForumActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA));
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The stream starts with width times height bytes of room, for example 5000 bytes for a 100 by
     * 50 bitmap, and grows as needed. PNG is lossless, so the quality value of 100 has no effect.
     */
    public byte[] convertBitmapToByteArray(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight();
        ByteArrayOutputStream stream = new ByteArrayOutputStream(size);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Finds the view that holds the popup's window layout parameters and adds the dim flag to
     * them. How deep that view sits depends on whether the popup has a background and whether the
     * API level is 23 or higher.
     */
    public void dimBackground(PopupWindow popupWindow) {
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }
        WindowManager windowManager = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        // The cast holds because the chosen container is the root view the popup added to the
        // window manager.
        WindowManager.LayoutParams parameters = (WindowManager.LayoutParams) container.getLayoutParams();
        parameters.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 0.3 darkens what lies behind the popup by 30 percent, where 0 is no dimming and 1 is
        // fully dark.
        parameters.dimAmount = 0.3f;
        if (windowManager != null) {
            windowManager.updateViewLayout(container, parameters);
        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = this.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showProgress() {
        progressLoader.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLoader.setVisibility(View.GONE);
    }

    /**
     * The counter is sent as part of the path, so room "42" with 3 sent messages calls
     * UPDATE_MESSAGES_COUNTER/42/3. The counter is reset right after the request starts, without
     * waiting for its reply.
     */
    private void updateSessionMessagesCounter() {
        new MandalaApiAsyncTasks(EndPoint.UPDATE_MESSAGES_COUNTER+"/"+roomId+"/"+ sessionMessagesCounter, OpenForumActivity.this).execute();
        sessionMessagesCounter = 0;
    }

    @Override
    public void asyncCallBackFunction(Object callback, HttpResponseVO httpResponseVO, String url) {
        super.asyncCallBackFunction(callback, httpResponseVO, url);
        // The counter call's reply is only logged; other replies get just the base class handling
        // above.
        if (url.contains(EndPoint.UPDATE_MESSAGES_COUNTER)) {
            Log.d(TAG, "asyncCallBackFunction: Ignored for counter update API call");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; for storage that is the read permission, the
        // first one in the request array.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Posts the same event as the direct path in onSelectAttachmentClick, so receivers
                // act the same whether permission was already held or just granted.
                EventBus.getDefault().post(new MessageEvent("camera_permission_granted", "Allow access"));
            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new MessageEvent("gallery_permission_granted", "Allow access"));
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
