/*
 * Runs one group chat room. Messages stream from the Firebase path messages/<roomId> into lists
 * shared with MessagesAdapter, and new text, image or reply messages are written back to that path
 * under client-generated push keys. Room details come from the local GroupDB cache, or from
 * rooms/<roomId> when they are not cached, and setUp builds the message list, mention suggestions
 * and member avatars from them. An image goes through the picker, EXIF rotation, downscaling, a
 * caption screen and a server upload, and the filename the server returns becomes the message
 * attachment. The overflow menu edits, leaves or deletes the group, and the result code sent back
 * on exit tells the caller whether anything changed.
 */
package com.ralbedor.thedailywheel.messaging.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.callback.AsyncCallBackInterface;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.GroupDB;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.Message;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.util.SnappingLinearLayoutManager;
import com.ralbedor.thedailywheel.messaging.views.adapters.MentionSuggestionsAdapter;
import com.ralbedor.thedailywheel.messaging.views.adapters.MessagesAdapter;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class GroupChatActivity extends BaseActionBarActivity implements View.OnClickListener, MentionSuggestionsAdapter.OnMentionsSelectListener,
        MessagesAdapter.ItemClickListener, AsyncCallBackInterface, MenuItem.OnMenuItemClickListener {

    private static final String TAG = "ChatActivity";
    /**
     * Also passed to EasyImage.openCamera as its type value. When the permission prompt returns
     * with this code, onRequestPermissionsResult opens the camera.
     */
    private static final int REQUEST_CAMERA = 1234;
    /**
     * Result code of UploadImageActivity, the caption screen opened after an image is picked and
     * resized.
     */
    private static final int REQUEST_UPLOAD_IMAGE = 2822;
    /**
     * Permission request code used by checkStoragePermission. When it is granted,
     * onRequestPermissionsResult opens the gallery.
     */
    private static final int REQUEST_STORAGE = 4535;
    /**
     * Result code of EditGroupActivity. On RESULT_OK the group is reloaded from GroupDB and the
     * member lists are refreshed.
     */
    private static final int REQUEST_EDIT_GROUP = 7392;
    public Bitmap bitmapAvatarUser;
    /**
     * Member id to avatar string, filled by fetchAvatars. The same instance is handed to both
     * adapters, so entries added later are visible to them.
     */
    public HashMap<String, String> avatarsMap;
    /**
     * userId is read from preferences in setUp, so it stays null until setUp has run. message
     * holds the caption returned by UploadImageActivity and is sent once the upload succeeds.
     */
    private String userId, roomId, message;
    /**
     * Shared with MessagesAdapter and rebuilt in place after an edit. onBackPressed returns its
     * first entry to the caller.
     */
    private ArrayList<RoomMember> membersList;
    private ImageButton btnSend;
    /**
     * Ordered list of messages in arrival order, appended by the child listener and shared with
     * MessagesAdapter.
     */
    private ArrayList<Message> conversations;
    /**
     * The same messages keyed by their Firebase key, also handed to MessagesAdapter.
     */
    private HashMap<String, Message> conversationMap;
    private RecyclerView recyclerMessages;
    private RecyclerView recyclerMentionSuggestions;
    private MessagesAdapter messagesAdapter;
    private SnappingLinearLayoutManager linearLayoutManager;
    private EditText editWriteMessage;
    private ImageView imageSelectedImage;
    private RelativeLayout replyLayout;
    private TextView popUpPostName, popUpPostMessage;
    private ImageView popUpPostImage;
    private TextView textSubHeading;
    /**
     * The message being answered. It is only read while isReplying is true.
     */
    private Message replyingMessage;
    private ProgressBarCircularIndeterminate progressBar;
    private String groupAdmin;
    /**
     * isMentionSelected stops the '@' detection in afterTextChanged and decides whether
     * pushMessage sends mention notifications. imageSelected sends the send button down the upload
     * path, and isReplying adds reply fields.
     */
    private boolean isMentionSelected, imageSelected, isReplying;
    private MentionSuggestionsAdapter mentionsAdapter;
    /**
     * Spans found in beforeTextChanged that the current edit touches. onTextChanged deletes them
     * and then clears the list.
     */
    private ArrayList<ForegroundColorSpan> mentionsToRemove;
    /**
     * Only one mention is kept per message; choosing another replaces these values.
     */
    private String mentionedUserId;
    private String mentionedUserName;
    private String messageId;
    /**
     * Kept so onDestroy can detach the same listener from messages/<roomId>.
     */
    private ChildEventListener messagesListener;
    /**
     * Absolute path and name of the picked image file. An empty name makes uploadImageAttachment
     * do nothing.
     */
    private String imagePath;
    private String imageFileName;
    /**
     * Result code for onBackPressed. It starts at 0 (RESULT_CANCELED) and becomes -1 (RESULT_OK)
     * after an edit, a leave or a delete.
     */
    private int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        Intent intent = getIntent();
        roomId = intent.getStringExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID);
        messageId = intent.getStringExtra(StaticConfig.INTENT_KEY_MESSAGE_ID);
        conversations = new ArrayList<>();
        mentionsToRemove = new ArrayList<>();
        conversationMap = new HashMap<>();
        avatarsMap = new HashMap<>();
        membersList = new ArrayList<>();

        // EasyImage keeps camera and picked files in a folder with this name; onDestroy clears the
        // configuration.
        EasyImage.configuration(this).setImagesFolderName("Mandala");
        GroupDB groupDB = GroupDB.getInstance(this);
        // The cached group. A null id means the room is not in the local database yet.
        Group group = groupDB.getGroup(roomId);
        ImageView iconBack = findViewById(R.id.iv_back);
        ImageView iconLogo = findViewById(R.id.iv_logo);
        textSubHeading = findViewById(R.id.tv_subheading);
        iconBack.setOnClickListener(v -> onBackPressed());

        iconLogo.setVisibility(View.GONE);
        textSubHeading.setVisibility(View.VISIBLE);

        ImageView imageAddAttachment = findViewById(R.id.image_add_attachment);
        ImageView imageClose = findViewById(R.id.image_close);
        btnSend = findViewById(R.id.btnSend);
        imageSelectedImage = findViewById(R.id.image_selected_image);
        popUpPostImage = findViewById(R.id.pop_up_post_image);
        popUpPostName = findViewById(R.id.pop_up_post_name);
        popUpPostMessage = findViewById(R.id.pop_up_post_message);
        editWriteMessage = findViewById(R.id.editWriteMessage);
        recyclerMentionSuggestions = findViewById(R.id.recycler_mention_suggestions);
        replyLayout = findViewById(R.id.reply_message_layout);
        ImageView iconExtraOptions = findViewById(R.id.iv_extra_option);
        progressBar = findViewById(R.id.custom_progress);
        // Keeps the progress spinner and the reply close icon drawn above sibling views that might
        // otherwise cover them.
        progressBar.bringToFront();
        imageClose.bringToFront();

        // A cached group is set up at once. Otherwise getGroupInfo reads the room from Firebase,
        // caches it and calls setUp when the data arrives.
        if (group.id != null) {
            setUp(group);
        } else getGroupInfo(roomId);

        btnSend.setOnClickListener(this);

        // Closing the reply panel drops both the reply and any image selection. replyingMessage
        // itself is left in place but is not read while isReplying is false.
        imageClose.setOnClickListener(v -> {
            isReplying = false;
            imageSelected = false;
            hidePopUpLayout(replyLayout);
        });

        imageAddAttachment.setOnClickListener(view -> selectImage());

        editWriteMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count > 0 means existing characters are being removed or replaced. For example,
                // with "Hi @Ana" and a colored span covering 3..7, a backspace at the end gives
                // start 6 and count 1, so the range 6..7 overlaps the span and the span is
                // recorded.
                if (count > 0) {
                    int end = start + count;
                    Editable message = editWriteMessage.getEditableText();
                    ForegroundColorSpan[] list = message.getSpans(start, end, ForegroundColorSpan.class);
                    for (ForegroundColorSpan span : list) {
                        int spanStart = message.getSpanStart(span);
                        int spanEnd = message.getSpanEnd(span);
                        //if the edited quantity overlaps the mention, remove the
                        //mention and set the watcher's flag to delete it
                        if (spanStart < end && spanEnd > start) {
                            mentionsToRemove.add(span);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean removed = false;
                if (!mentionsToRemove.isEmpty()) {
                    Editable message = editWriteMessage.getEditableText();
                    // The whole text still covered by each recorded span is deleted, so a mention
                    // is removed as a unit rather than one character at a time.
                    // A copy, as the deletes below come back through this watcher.
                    for (ForegroundColorSpan span : new ArrayList<>(mentionsToRemove)) {
                        int spanStart = message.getSpanStart(span);
                        int spanEnd = message.getSpanEnd(span);
                        message.removeSpan(span);
                        // A span whose text has already gone has equal start and end, so it is
                        // only removed as a span and nothing is deleted.
                        if (spanStart != spanEnd) {
                            message.delete(spanStart, spanEnd);
                            removed = true;
                        }
                    }
                    mentionsToRemove.clear();
                }
                // Once a mention has been deleted, '@' detection turns back on, so a new mention
                // can be chosen.
                if (removed) {
                    isMentionSelected = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While a mention is selected, no more suggestions open; the flag is cleared after
                // sending or when the mention is deleted.
                if (!isMentionSelected) {
                    // Suggestions open when the text is exactly "@" or ends with a space followed
                    // by '@'. "Hi @" opens them, while "Hi@" or "Hi @A" closes them, and empty
                    // text closes them as well.
                    if (s.length() == 1) {
                        if (s.charAt(0) == '@') {
                            showPopUpLayout(recyclerMentionSuggestions);
                        }
                    } else if (s.length() > 1) {
                        if (s.charAt((s.length() - 1)) == '@' && s.charAt((s.length() - 2)) == ' ') {
                            showPopUpLayout(recyclerMentionSuggestions);
                        } else {
                            hidePopUpLayout(recyclerMentionSuggestions);
                        }
                    } else {
                        hidePopUpLayout(recyclerMentionSuggestions);
                    }
                }
            }
        });

        iconExtraOptions.setImageResource(R.drawable.ic_more);
        iconExtraOptions.setVisibility(View.VISIBLE);

        // The menu items are inflated on each click, so the same PopupMenu can hold either the
        // admin menu or the member menu.
        PopupMenu popupMenu = new PopupMenu(this, iconExtraOptions);

        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);

        // Which menu is inflated is decided when it is shown, from the groupAdmin and userId
        // values that setUp has set by then, also when the group came from the server.
        iconExtraOptions.setOnClickListener(view -> {
            popupMenu.getMenu().clear();
            if (groupAdmin != null && groupAdmin.equals(userId)) {
                popupMenu.getMenuInflater().inflate(R.menu.menu_group_admin, popupMenu.getMenu());
            } else {
                popupMenu.getMenuInflater().inflate(R.menu.menu_group, popupMenu.getMenu());
            }
            popupMenu.show();
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Only the first member of the list is returned under "friendsList", and only when the
        // list is not empty.
        if (!membersList.isEmpty()) intent.putExtra("friendsList", membersList.get(0));
        // result is 0 unless the group was edited, so the caller sees RESULT_CANCELED when nothing
        // changed.
        setResult(result, intent);
        finish();
    }

    private void setUp(Group group) {
        String roomName = group.groupInfo.get("name");
        try {
            // Prefers the "adminId" key and falls back to "admin" when it is null. getGroupInfo
            // only stores "adminId", so the fallback applies to groups cached in another form.
            groupAdmin = group.groupInfo.get("adminId") != null ? group.groupInfo.get("adminId") : group.groupInfo.get("admin");
            textSubHeading.setText(roomName);
        } catch (Exception e) {
            groupAdmin = group.groupInfo.get("admin");
        }


        // Each entry of membersMap becomes a RoomMember built from its key (the id) and its value.
        for (String memberId : group.membersMap.keySet()) {
            RoomMember member = new RoomMember(memberId, group.membersMap.get(memberId));
            membersList.add(member);
        }

        // fetchAvatars starts one asynchronous Firebase read per member. Its results reach
        // messagesAdapter through updateAvatars.
        fetchAvatars();

        // The id comes from the int "user_ref_no" stored in the "MANDALA KIT" preferences. It
        // defaults to 0, which gives "0".
        userId = String.valueOf(getSharedPreferences("MANDALA KIT", MODE_PRIVATE).getInt("user_ref_no", 0));

        String avatarUser = SharedPreferenceHelper.getInstance(this).getUserInfo().avatar;
        // A stored avatar that equals the default marker leaves bitmapAvatarUser null. Any other
        // value is Base64-decoded into a bitmap.
        if (!avatarUser.equals(StaticConfig.STR_DEFAULT_BASE64)) {
            byte[] decodedString = Base64.decode(avatarUser, Base64.DEFAULT);
            bitmapAvatarUser = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } else bitmapAvatarUser = null;

        // The message list, the Firebase listener and the mention list are only built when the
        // room has a name.
        if (roomName != null) {
            linearLayoutManager = new SnappingLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerMessages = findViewById(R.id.recycler_messages);
            recyclerMessages.setLayoutManager(linearLayoutManager);
            messagesAdapter = new MessagesAdapter(this, membersList, conversations, conversationMap,
                    avatarsMap, false, this);
            // A ChildEventListener first delivers every existing child and then each new one, so
            // it both loads the history and receives live messages, including the user's own sends
            // from pushMessage.
            messagesListener = FirebaseDatabase.getInstance().getReference().child("messages")
                    .child(roomId).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    if (dataSnapshot.getKey() != null && dataSnapshot.getValue() != null) {
                        // Each child is read as a raw map. The field names must match those
                        // written by setValue(newMessage) in pushMessage.
                        HashMap hashMap = (HashMap) dataSnapshot.getValue();
                        String key = dataSnapshot.getKey();
                        Message newMessage = new Message();
                        newMessage.messageKey = key;
                        newMessage.senderId = (String) hashMap.get("senderId");
                        newMessage.text = (String) hashMap.get("text");
                        // Firebase returns whole numbers as Long, so the timestamp is cast
                        // straight to Long.
                        newMessage.timestamp = (Long) hashMap.get("timestamp");
                        newMessage.senderName = (String) hashMap.get("senderName");
                        newMessage.replyToMessageId = (String) hashMap.get("replyToMessageId");
                        newMessage.attachment = (String) hashMap.get("attachment");
                        newMessage.mentionId = (List<String>) hashMap.get("mentionId");

                        // The list and the map are updated before notifyItemInserted so the
                        // adapter sees the new item at index size - 1, and the view then scrolls
                        // to the last item.
                        conversations.add(newMessage);

                        conversationMap.put(key, newMessage);
                        messagesAdapter.notifyItemInserted(conversations.size() - 1);
                        linearLayoutManager.scrollToPosition(conversationMap.size() - 1);
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            recyclerMessages.setAdapter(messagesAdapter);

            recyclerMentionSuggestions = findViewById(R.id.recycler_mention_suggestions);
            // The current user is left out of the mention suggestions.
            ArrayList<RoomMember> mentionsMembers = new ArrayList<>();
            for (RoomMember member : membersList) {
                if (!member.id.equals(userId)) {
                    mentionsMembers.add(member);
                }
            }

            mentionsAdapter = new MentionSuggestionsAdapter(this, mentionsMembers, avatarsMap, this);
            RecyclerView.LayoutManager mentionsLayoutManager = new LinearLayoutManager(this,
                    RecyclerView.VERTICAL, false);
            recyclerMentionSuggestions.setLayoutManager(mentionsLayoutManager);
            recyclerMentionSuggestions.setItemAnimator(new DefaultItemAnimator());
            recyclerMentionSuggestions.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerMentionSuggestions.setAdapter(mentionsAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        EasyImage.clearConfiguration(this);
        if (messagesListener != null) {
            // Detaches the listener from the same messages/<roomId> path it was added to, so no
            // callbacks reach a destroyed activity.
            FirebaseDatabase.getInstance().getReference().child("messages").child(roomId).removeEventListener(messagesListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // Disabled until pushMessage finishes or the text turns out to be empty, so one
                // tap cannot send twice.
                btnSend.setEnabled(false);
                // When an image is selected the upload path is taken and the typed text is not
                // used; the message text becomes the caption from UploadImageActivity instead.
                if (imageSelected) {
                    uploadImageAttachment();
                } else {
                    String content = editWriteMessage.getText().toString().trim();
                    // Whitespace-only input is trimmed to empty and sends nothing.
                    if (content.length() > 0) {
                        pushMessage(content, "");
                    } else {
                        btnSend.setEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The caption is kept in a field because the upload runs asynchronously and
                // asyncCallBackFunction later sends it together with the server filename.
                message = data.getStringExtra("message");
                Log.d(TAG, "onActivityResult: " + message);
                uploadImageAttachment();
            } else {
                // Cancelling the caption screen drops the picked image, so the next send goes down
                // the text path.
                imageFileName = "";
                imagePath = "";
                imageSelected = false;
            }
        } else if (requestCode == REQUEST_EDIT_GROUP && resultCode == RESULT_OK) {
            GroupDB groupDB = GroupDB.getInstance(this);
            Group group = groupDB.getGroup(roomId);
            String roomName = group.groupInfo.get("name");
            if (roomName != null) textSubHeading.setText(roomName);
            // Here only "adminId" is read; "admin" is used only if that lookup throws.
            try {
                groupAdmin = group.groupInfo.get("adminId");
            } catch (Exception e) {
                groupAdmin = group.groupInfo.get("admin");
            }
            // membersList is refilled in place because both adapters were given this same
            // instance.
            membersList.clear();
            for (String memberId : group.membersMap.keySet()) {
                RoomMember member = new RoomMember(memberId, group.membersMap.get(memberId));
                membersList.add(member);
            }

            ArrayList<RoomMember> mentionsMembers = new ArrayList<>();
            for (RoomMember member : membersList) {
                if (!member.id.equals(userId)) {
                    mentionsMembers.add(member);
                }
            }
            messagesAdapter.updateMembersList(membersList);
            mentionsAdapter.updateMembersList(mentionsMembers);
            // Marks the activity result as RESULT_OK for onBackPressed.
            result = -1;
            fetchAvatars();
        } else {
            // All other request codes, including the camera and gallery codes, are passed to
            // EasyImage, which calls back with the picked files.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagePickerError(@NonNull Exception e, @NonNull EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, @NonNull EasyImage.ImageSource source, int type) {
                    try {
                        // Only the first picked file is used.
                        File file = imageFiles.get(0);
                        imageFileName = file.getName();
                        imagePath = file.getAbsolutePath();
                        // The returned bitmap is discarded. When the rotated image is wider than
                        // 1280 pixels, resize overwrites the file at imagePath with a scaled JPEG
                        // before the caption screen opens it.
                        GroupChatActivity.resize(imagePath, getBitmap(imagePath));
                        imageSelected = true;
                        Intent intent = new Intent(GroupChatActivity.this,
                                UploadImageActivity.class);
                        intent.putExtra("imagePath", imagePath);
                        startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    //Cancel handling, remove the taken photo if it was canceled
                    if (source == EasyImage.ImageSource.CAMERA) {
                        // A cancelled camera capture can still leave an empty file behind; it is
                        // deleted here.
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(GroupChatActivity.this);
                        if (photoFile != null) photoFile.delete();
                    }
                }
            });
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                deleteGroup();
                break;

            case R.id.edit:
                editGroup();
                break;

            case R.id.info:
                // The info item opens the same EditGroupActivity as edit. That screen gets the
                // admin id so it can tell an admin from a member.
                editGroup();
                break;

            case R.id.leave:
                // An admin is not allowed to leave, so the admin menu offers delete instead.
                if (groupAdmin != null && groupAdmin.equals(userId)) {
                    Toast.makeText(this, "Admin cannot leave group", Toast.LENGTH_LONG).show();
                } else leaveGroup();
                break;
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    private void editGroup() {
        Intent groupEditIntent = new Intent(this, EditGroupActivity.class);
        groupEditIntent.putExtra("groupId", roomId);
        groupEditIntent.putExtra("groupAdmin", groupAdmin);
        startActivityForResult(groupEditIntent, REQUEST_EDIT_GROUP);
    }

    private void leaveGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.leave_group))
                .setMessage(getResources().getString(R.string.str_leave_group_message))
                .setPositiveButton(getResources().getString(R.string.str_leave),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            // A local copy of the field is used for the two Firebase paths below.
                            final String userId = this.userId;
                            // The user's room entry is removed without waiting for the result.
                            // Only the removal from the room's member list decides success.
                            FirebaseDatabase.getInstance().getReference().child("users")
                                    .child(userId).child("rooms").child(roomId).removeValue();
                            FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId)
                                    .child("member").child(userId).removeValue()
                                    .addOnSuccessListener(aVoid -> {
                                        GroupDB groupDB = GroupDB.getInstance(this);
                                        // The local cache entry is removed only after Firebase
                                        // confirms, so a failed leave keeps the group on the
                                        // device.
                                        groupDB.deleteGroup(roomId);
                                        Toast.makeText(this, getResources().getString(R.string.str_group_left_message),
                                                Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                        result = -1;
                                        setResult(RESULT_OK, null);
                                        finish();
                                    })
                                    .addOnFailureListener(e -> {
                                        // Only the cause of the failure is logged.
                                        Crashlytics.logException(e.getCause());
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(this, "Error occurred during leaving group", Toast.LENGTH_SHORT).show();
                                    });
                        })
                .setNegativeButton(getResources().getString(R.string.str_cancel),
                        (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.str_delete_group))
                .setMessage(getResources().getString(R.string.str_delete_group_message))
                .setPositiveButton(getResources().getString(R.string.str_delete),
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            // The room node is removed, and its success callback clears the cache,
                            // sets RESULT_OK and finishes.
                            FirebaseDatabase.getInstance().getReference().child("rooms")
                                    .child(roomId).removeValue()
                                    .addOnSuccessListener(aVoid -> {
                                        GroupDB groupDB = GroupDB.getInstance(this);
                                        groupDB.deleteGroup(roomId);
                                        Toast.makeText(this, getResources().getString(R.string.str_group_deleted_message),
                                                Toast.LENGTH_SHORT).show();
                                        result = -1;
                                        setResult(RESULT_OK, null);
                                        finish();
                                    })
                                    .addOnFailureListener(e -> {
                                        progressBar.setVisibility(View.GONE);
                                        Crashlytics.logException(e.getCause());
                                        Toast.makeText(this, "Error occurred during deleting group", Toast.LENGTH_SHORT).show();
                                    });

                            // Each member's room entry is removed at the same time, without
                            // waiting for the room removal to finish.
                            for (RoomMember member : membersList) {
                                FirebaseDatabase.getInstance().getReference().child("users").child(member.id).child("rooms").child(roomId).removeValue();
                            }

                            // The spinner is hidden as soon as the writes are issued, not when
                            // they finish.
                            progressBar.setVisibility(View.GONE);

                        })
                .setNegativeButton(getResources().getString(R.string.str_cancel),
                        (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onMentionSelected(RoomMember member) {
        // The trailing space ends the mention, so the next typed character is not colored.
        String text = member.name + " ";
        SpannableString myString = new SpannableString(text);
        ForegroundColorSpan foreground = new ForegroundColorSpan(ContextCompat.getColor(editWriteMessage.getContext(),
                R.color.primary_color));
        int start = editWriteMessage.getSelectionStart();
        int end = editWriteMessage.getSelectionEnd();
        Editable editable = editWriteMessage.getEditableText();
        // The chosen name replaces the current selection, which is normally just the cursor placed
        // right after the '@'.
        editable.replace(start, end, text);
        // The span begins one character earlier, so it covers the '@', and it has the length of
        // the name plus the space. For example, "Hi @" with the cursor at 4 and the name "Ana"
        // becomes "Hi @Ana " with the span at 3..7, which covers "@Ana". SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text typed at either edge uncolored.
        editable.setSpan(foreground, (start - 1), (myString.length() + (start - 1)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mentionedUserId = member.id;
        mentionedUserName = member.name;
        isMentionSelected = true;
    }

    @Override
    public void onRepliedMessageClick(int position) {
        // The position comes from MessagesAdapter, for the original message that a reply points
        // to.
        recyclerMessages.smoothScrollToPosition(position);
    }

    @Override
    public void onReplyClick(Message replyingMessage) {
        Log.d(TAG, "onReplyClick: " + replyingMessage.toString());
        // Starting a reply drops any image selection, so a reply is always sent down the text
        // path.
        imageSelected = false;
        imageFileName = "";
        imagePath = "";
        this.replyingMessage = replyingMessage;
        popUpPostImage.setVisibility(View.GONE);
        popUpPostName.setVisibility(View.VISIBLE);
        popUpPostMessage.setVisibility(View.VISIBLE);
        popUpPostName.setText(replyingMessage.senderName);
        if (!replyingMessage.text.isEmpty()) {
            popUpPostMessage.setText(replyingMessage.text);
        } else {
            popUpPostMessage.setVisibility(View.GONE);
        }
        // Messages with an attachment show its image in the reply preview, with a placeholder if
        // loading fails.
        if (replyingMessage.attachment != null) {
            Picasso.with(this).load(replyingMessage.attachment).fit().centerCrop()
                    .error(R.drawable.placeholder)
                    .into(popUpPostImage);
            popUpPostImage.setVisibility(View.VISIBLE);
        }
        isReplying = true;
        showPopUpLayout(replyLayout);
    }

    @Override
    public void onImageAttachmentClick(String imageUrl) {
        // The full-screen viewer takes a list, so the single URL is wrapped in one.
        ArrayList<String> mediaAttachmentList = new ArrayList<>();
        mediaAttachmentList.add(imageUrl);
        Intent fullImageIntent = new Intent(this, FullImageViewActivity.class);
        fullImageIntent.putStringArrayListExtra("images", mediaAttachmentList);
        startActivity(fullImageIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Only the first result is checked, because each request here asks for the camera
            // alone or has the read permission first.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openCamera(this, REQUEST_CAMERA);
            } else {
                Log.d(TAG, "onRequestPermissionsResult: Camera permission denied");
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //resume tasks needing this permission
                Log.d(TAG, "onRequestPermissionsResult: Granted");
                EasyImage.openGallery(this, 0);
            } else {
                Log.d(TAG, "onRequestPermissionsResult: Camera permission denied");
            }
        }
    }

    @Override
    public void asyncCallBackFunction(Object dataResult, HttpResponseVO httpResponseVO, String requestUrl) {
        progressBar.setVisibility(View.GONE);
        // Responses are routed by whether the request URL contains the endpoint constant.
        if (requestUrl.contains(EndPoint.UPLOAD_CHAT_IMAGE)) {
            // Success is signalled by dataResult being Boolean true. Any other value hides the
            // spinner and sends nothing.
            if (dataResult.equals(true)) {
                try {
                    // The server's "filename" becomes the message attachment, and the caption
                    // given on the preview is sent with it.
                    JSONObject object = new JSONObject(httpResponseVO.getResponse());
                    pushMessage(message,
                            object.getString("filename"));
                } catch (JSONException e) {
                    Crashlytics.logException(e.getCause());
                    e.printStackTrace();
                    Crashlytics.logException(e.getCause());
                }
            }
        } else if (requestUrl.contains(EndPoint.SEND_MENTIONED_NOTIFICATIONS)) {
            if (dataResult.equals(true)) {
                Log.d(TAG, "asyncCallBackFunction: " + httpResponseVO.getResponse());
            }
        }
    }

    /**
     * Method to select image
     */
    private void selectImage() {
        // Closing the keyboard first stops it from covering the bottom popup.
        hideKeyboard();
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupPrivacyView = layoutInflater.inflate(R.layout.pop_up_image_selection, null, false);

        // The focusable popup closes when the user touches outside it, and each option dismisses
        // it before acting.
        PopupWindow popupWindow = new PopupWindow(popupPrivacyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(popupPrivacyView, Gravity.BOTTOM, 0, 0);

        TextView textCamera = popupPrivacyView.findViewById(R.id.tv_camera);
        TextView textGallery = popupPrivacyView.findViewById(R.id.tv_gallery);
        TextView textCancel = popupPrivacyView.findViewById(R.id.tv_cancel);

        textCamera.setOnClickListener(view -> {
            popupWindow.dismiss();
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // Runtime permission requests only exist from API 23. The answer comes back to
                // onRequestPermissionsResult, which opens the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            } else {
                EasyImage.openCamera(this, REQUEST_CAMERA);
            }
        });

        textGallery.setOnClickListener(view -> {
            popupWindow.dismiss();
            if (checkStoragePermission()) {
                //resume tasks needing this permission
                EasyImage.openGallery(this, 0);
            }
        });

        textCancel.setOnClickListener(view -> popupWindow.dismiss());

        // Must run after showAtLocation, because the popup's window container and its layout
        // params exist only once the popup is shown.
        dimBackground(popupWindow);
    }

    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is only made when neither storage permission is held. If either one is
            // granted, the method returns true and the gallery opens.
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //Show an explanation to the user *asynchronously* -- don't block
                    //this thread waiting for the user's response! After the user
                    //sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission required");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE));

                    builder.create().show();
                } else {
                    //No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                    //After permission require flow complete, program will return to onRequestPermissionsResult
                }
                // false stops the caller here. The gallery is opened later from
                // onRequestPermissionsResult when the request is granted.
                return false;
            } else return true;//Already have permission
        } else return true;//older version than Marshmallow
    }

    /**
     * Get bitmap from image path, rotated according to its EXIF orientation
     */
    private Bitmap getBitmap(String imagePath) throws IOException {
        // The spinner is shown during decoding and rotation and hidden again before the method
        // returns.
        progressBar.setVisibility(View.VISIBLE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes the file at its stored pixel size with no density scaling, and
        // ARGB_8888 uses 4 bytes per pixel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap rotatedBitmap = BitmapFactory.decodeFile(imagePath, options);
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only plain 90, 180 and 270 degree orientations are corrected. Mirrored and unknown
        // values leave the bitmap as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImage(rotatedBitmap, 90f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImage(rotatedBitmap, 180f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateImage(rotatedBitmap, 270f);
                break;

        }
        progressBar.setVisibility(View.GONE);
        return rotatedBitmap;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Because of the matrix, a 90 or 270 degree turn swaps the sides, so 4000x3000 becomes
        // 3000x4000. The true flag filters the pixels during the transform.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private static Bitmap resize(String filePath, Bitmap bitmap) {

        try {
            int width = bitmap.getWidth();
            int bheight = bitmap.getHeight();

            // Images up to 1280 pixels wide are returned unchanged and their file is not
            // rewritten.
            if (width > 1280) {
                int nw = 1280;
                // The height keeps the aspect ratio: 4000x3000 gives 1280x960, 1920x1080 gives
                // 1280x720.
                int nh = (int) ((long) bheight * nw / width);
                bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, false);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The scaled image is re-encoded as JPEG at quality 80, whatever the original
                // format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

                File f = new File(filePath);
                // createNewFile returns false when the file already exists; the value is only
                // logged, and the stream below truncates and overwrites the file anyway.
                Log.d(TAG, "resize: " + f.createNewFile());

                FileOutputStream fos = new FileOutputStream(f);
                fos.write(byteArrayOutputStream.toByteArray());
                fos.close();
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when writing the file throws an IOException.
        return null;
    }

    public byte[] convertBitmapToByteArray(Bitmap bitmap) {

        // width * height bytes is only the starting capacity, and the stream grows as needed. PNG
        // is lossless, so the quality value 100 has no effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void uploadImageAttachment() {
        // With no file name nothing is sent and the spinner is not shown.
        if (!TextUtils.isEmpty(imageFileName)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                JSONObject imageData = new JSONObject();
                imageData.put("user_ref_no", userId);
                imageData.put("roomId", roomId);
                imageData.put("imagePath", imagePath);
                imageData.put("imageFileName", imageFileName);

                // The task posts the JSON to the upload endpoint and reports back through
                // asyncCallBackFunction, where this request is recognised by
                // EndPoint.UPLOAD_CHAT_IMAGE in its URL.
                MandalaApiAsyncTasks apiAsyncTasks = new MandalaApiAsyncTasks(EndPoint.UPLOAD_CHAT_IMAGE, imageData, this);
                apiAsyncTasks.execute();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure every piece of compose state is reset so the next send starts clean.
                isMentionSelected = false;
                imageSelected = false;
                mentionedUserId = "";
                mentionedUserName = "";
                imageFileName = "";
                imagePath = "";
                editWriteMessage.setText("");
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pushMessage(String messageContent, String imageFileName) {
        progressBar.setVisibility(View.VISIBLE);
        Message newMessage = new Message();
        newMessage.text = messageContent;
        newMessage.senderId = userId;
        newMessage.timestamp = System.currentTimeMillis();
        final String userName = SharedPreferenceHelper.getInstance(this).getUserInfo().name;
        newMessage.senderName = userName;

        // The same path that setUp listens on, so a written message appears in the list through
        // onChildAdded rather than being added here.
        final DatabaseReference chatItemRef = FirebaseDatabase.getInstance().getReference().child("messages").child(roomId);
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<String> userNames = new ArrayList<>();
        // At most one mention is attached, and only while the mention flag is still set and an id
        // was recorded.
        if (isMentionSelected && !TextUtils.isEmpty(mentionedUserId)) {
            userIds.add(mentionedUserId);
            userNames.add(mentionedUserName);
            newMessage.mentionId = userIds;
            newMessage.mentionName = userNames;
        }

        if (!TextUtils.isEmpty(imageFileName)) newMessage.attachment = imageFileName;
        // A reply carries the key and the text of the original message. The two branches otherwise
        // write the message the same way.
        if (isReplying) {
            newMessage.replyToMessageId = replyingMessage.messageKey;
            newMessage.replyToMessage = replyingMessage.text;
            // push() builds a new time-ordered key on the device without a server round trip. The
            // value is written under that key next.
            String messageKey = chatItemRef.push().getKey();
            if (messageKey != null) {
                chatItemRef.child(messageKey).setValue(newMessage).addOnCompleteListener((OnCompleteListener<Void>) task -> {
                    // The completion listener runs on success and on failure alike, and it reads
                    // the mention flag as it stands when the write completes.
                    if (isMentionSelected) sendMentionedNotifications(userIds, messageKey);
                });
            }
        } else {
            String messageKey = chatItemRef.push().getKey();
            if (messageKey != null) {
                chatItemRef.child(messageKey).setValue(newMessage).addOnCompleteListener((OnCompleteListener<Void>) task -> {
                    if (isMentionSelected) sendMentionedNotifications(userIds, messageKey);
                });
            }
        }

        isReplying = false;
        hidePopUpLayout(replyLayout);
        // When a mention is pending, the text and mention fields are kept here;
        // sendMentionedNotifications clears them after the write completes.
        if (!isMentionSelected) {
            isMentionSelected = false;
            mentionedUserId = "";
            mentionedUserName = "";
            editWriteMessage.setText("");
        }

        // The image state is cleared in every case, so the next send goes down the text path
        // unless a new image is picked.
        imagePath = "";
        this.imageFileName = "";
        imageSelected = false;
        imageSelectedImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Re-enables the button that onClick disabled. The Firebase write may still be in
        // progress.
        btnSend.setEnabled(true);
    }

    private void sendMentionedNotifications(ArrayList<String> userIds, String messageKey) {
        try {
            SharedPreferences langPref = getSharedPreferences("MANDALA KIT LANG", MODE_PRIVATE);
            // The stored language choice is sent with the request and defaults to "English".
            String selectedLanguage = langPref.getString("selectedLang", "English");
            JSONObject jsonData = new JSONObject();
            JSONArray mentionedUserIds = new JSONArray();
            // The ids are sent as a JSON array, even though only one mention is recorded per
            // message.
            for (String mentionedId : userIds) mentionedUserIds.put(mentionedId);
            jsonData.put("sender_id", userId);
            jsonData.put("user_mentions_arr", mentionedUserIds);
            jsonData.put("group_type", 2);
            jsonData.put("media_type", 1);
            jsonData.put("group_id", roomId);
            jsonData.put("msg_id", messageKey);
            jsonData.put("lang_cd", selectedLanguage);
            jsonData.put("notification_type", 0);

            MandalaApiAsyncTasks apiAsyncTasks = new MandalaApiAsyncTasks(EndPoint.SEND_MENTIONED_NOTIFICATIONS,
                    jsonData, this);
            apiAsyncTasks.execute();
            // The mention state and the input field are cleared only after the request has
            // started. If building the JSON throws, they are left unchanged.
            isMentionSelected = false;
            mentionedUserId = "";
            mentionedUserName = "";
            editWriteMessage.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPopUpLayout(View v) {
        v.setVisibility(View.VISIBLE);
        // Slides the view back to its resting position and fades it in over 500 ms.
        v.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(500)
                .setListener(null);

        // The suggestion list is brought to the front so it is drawn over the message list.
        if (v == recyclerMentionSuggestions) recyclerMentionSuggestions.bringToFront();
    }

    private void hidePopUpLayout(View v) {
        // Slides the view down by its own height while it fades out, then sets it to GONE so it
        // stops taking touches. A view that has not been laid out has height 0 and only fades.
        v.animate()
                .translationY(v.getHeight())
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Method to dim the background of the pop up window
     *
     * @param popupWindow - reference to the pop up window being displayed
     */
    public void dimBackground(PopupWindow popupWindow) {
        // dim the background
        View container;
        // The popup's root view lies at a different depth in the view tree depending on whether
        // the popup has a background, which adds a wrapper, and on API 23 and above, which add
        // another level.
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

        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.3 darkens everything behind the popup window to 30
        // percent.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        if (wm != null) {
            // updateViewLayout applies the changed flags to the popup window that is already
            // showing.
            wm.updateViewLayout(container, p);
        }
    }

    /* Hide key board
     *
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Without a focused view there is no window token to pass, so nothing is done.
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void fetchAvatars() {
        for (RoomMember member : membersList) {
            // Each member gets its own single read of avatars/<id>, and the results arrive in any
            // order.
            FirebaseDatabase.getInstance().getReference().child("avatars").child(member.id)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A missing avatar is stored as the default marker, so every member
                            // still gets an entry in avatarsMap.
                            if (snapshot.getValue() != null) {
                                avatarsMap.put(member.id, String.valueOf(snapshot.getValue()));
                                messagesAdapter.updateAvatars(member.id, String.valueOf(snapshot.getValue()));
                            } else {
                                avatarsMap.put(member.id, StaticConfig.STR_DEFAULT_BASE64);
                                messagesAdapter.updateAvatars(member.id, StaticConfig.STR_DEFAULT_BASE64);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
    }

    private void getGroupInfo(String roomId) {
        FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            HashMap map = (HashMap) snapshot.getValue();
                            // The room node holds a "member" map and a "groupInfo" map; these are
                            // copied into a Group in the shape setUp expects.
                            HashMap members = (HashMap) map.get("member");
                            HashMap groupInfoMap = (HashMap) map.get("groupInfo");

                            Group group = new Group();
                            group.id = roomId;
                            group.groupInfo.put("name", (String) groupInfoMap.get("name"));
                            String adminId;
                            try {
                                // The catch applies when "adminId" holds something other than a
                                // String, in which case "admin" is read instead.
                                adminId = (String) groupInfoMap.get("adminId");
                            } catch (Exception e) {
                                adminId = (String) groupInfoMap.get("admin");
                            }
                            group.groupInfo.put("adminId", adminId);

                            if (members != null) {
                                for (Object object : members.keySet()) {
                                    // Member values are converted with String.valueOf, so values
                                    // that are not strings are stored as text.
                                    group.membersMap.put((String) object, String.valueOf(members.get(object)));
                                }
                            }

                            GroupDB groupDB = GroupDB.getInstance(GroupChatActivity.this);
                            // The fetched group is cached, so the next time this room opens,
                            // onCreate can call setUp without reading from the server.
                            groupDB.addGroup(group);

                            // Runs only when the room exists. A missing room leaves the screen
                            // without a message list.
                            setUp(group);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        error.toException().printStackTrace();
                    }
                });
    }
}
