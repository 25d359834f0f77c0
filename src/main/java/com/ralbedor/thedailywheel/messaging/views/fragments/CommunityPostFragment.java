/*
 * Runs one chat room: it sends messages to the Firebase node messages/<roomId> and shows incoming
 * ones, with @-mentions, replies and image attachments. Incoming messages arrive as EventBus
 * events while the fragment is between onStart and onStop, and are appended to a list and map that
 * the MessagesAdapter shares by reference. Typing '@' shows the member list, and picking a member
 * inserts a colored span; the text watcher deletes the whole mention when any part of it is
 * edited. A picked image is rotated upright, downscaled and captioned in UploadImageActivity, then
 * uploaded, and the returned filename is sent as the message attachment. After a mention message
 * is written, a notification API call carries the new push key.
 */
package com.ralbedor.thedailywheel.messaging.views.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.common.ScrollTabHolderFragment;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.ChatEvent;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.Message;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.util.SnappingLinearLayoutManager;
import com.ralbedor.thedailywheel.messaging.views.FullImageViewActivity;
import com.ralbedor.thedailywheel.messaging.views.SelectAttachmentListener;
import com.ralbedor.thedailywheel.messaging.views.UploadImageActivity;
import com.ralbedor.thedailywheel.messaging.views.adapters.MentionSuggestionsAdapter;
import com.ralbedor.thedailywheel.messaging.views.adapters.MessagesAdapter;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.ralbedor.thedailywheel.vo.event_bus.MessageEvent;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Serves as its own send-button, mention-pick and message-item listener, and overrides
 * asyncCallBackFunction to receive the results of both API calls it starts.
 */
public class CommunityPostFragment extends ScrollTabHolderFragment implements View.OnClickListener, MentionSuggestionsAdapter.OnMentionsSelectListener, MessagesAdapter.ItemClickListener {

    private static final String TAG = "CommunityPost";
    /**
     * Tells the UploadImageActivity result apart in onActivityResult; every other request code is
     * passed to EasyImage.
     */
    private static final int REQUEST_UPLOAD_IMAGE = 2822;
    private Group group;
    private View rootView;
    /**
     * imageFileName and imagePath are set when an image is picked and cleared after sending or
     * cancelling; message holds the caption returned by UploadImageActivity; only one mention id
     * and name are kept at a time.
     */
    private String roomId, userId, imageFileName, imagePath, mentionedUserId, mentionedUserName, message;
    private ImageButton btnSend;
    private ImageView popUpPostImage;
    private TextView popUpPostName, popUpPostMessage;
    private EditText editWriteMessage;
    private RecyclerView recyclerMessages, recyclerMentionSuggestions;
    private SelectAttachmentListener listener;
    private ArrayList<RoomMember> friendsList;
    /**
     * Mention spans touched by an edit, collected in beforeTextChanged and consumed and cleared in
     * onTextChanged of the same edit.
     */
    private ArrayList<ForegroundColorSpan> mentionsToRemove;
    private boolean isMentionSelected, imageSelected, isReplying;
    private SnappingLinearLayoutManager linearLayoutManager;
    private MessagesAdapter messagesAdapter;
    /**
     * Both are passed to MessagesAdapter by reference, so rows added in onChatPostEvent reach the
     * adapter without handing it new data.
     */
    private ArrayList<Message> conversations;
    private HashMap<String, Message> conversationMap;
    private ProgressBarCircularIndeterminate progressBar;
    private HashMap<String, String> avatarsMap;
    /**
     * Read only in pushMessage, and only while isReplying is true.
     */
    private Message replyingMessage;
    private RelativeLayout replyLayout;

    /**
     * Puts the group and avatar map into the arguments bundle so that onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static CommunityPostFragment newInstance(Group group, HashMap<String, String> avatarsMap) {
        CommunityPostFragment communityPostFragment = new CommunityPostFragment();
        Bundle args = new Bundle();
        args.putParcelable(StaticConfig.INTENT_KEY_GROUP, group);
        args.putSerializable(StaticConfig.INTENT_KEY_AVATARS_MAP, avatarsMap);
        communityPostFragment.setArguments(args);
        return communityPostFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        group = data.getParcelable(StaticConfig.INTENT_KEY_GROUP);
        avatarsMap = (HashMap<String, String>) data.getSerializable(StaticConfig.INTENT_KEY_AVATARS_MAP);
        // With no group, roomId stays null, and pushMessage would then have no Firebase child key
        // to write under.
        if (group != null) {
            roomId = group.id;
        }
        friendsList = new ArrayList<>();
        conversations = new ArrayList<>();
        mentionsToRemove = new ArrayList<>();
        conversationMap = new HashMap<>();

        SharedPreferences preferences = getContext().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        // The stored int becomes the sender id string; if the key is missing this yields "0".
        userId = String.valueOf(preferences.getInt("user_ref_no", 0));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_posts, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so every method that touches them
        // assumes onActivityCreated has already run.
        btnSend = rootView.findViewById(R.id.btnSend);
        ImageView imageAttachment = rootView.findViewById(R.id.image_add_attachment);
        ImageView imageClose = rootView.findViewById(R.id.image_close);
        popUpPostImage = rootView.findViewById(R.id.pop_up_post_image);
        popUpPostName = rootView.findViewById(R.id.pop_up_post_name);
        popUpPostMessage = rootView.findViewById(R.id.pop_up_post_message);
        editWriteMessage = rootView.findViewById(R.id.editWriteMessage);
        replyLayout = rootView.findViewById(R.id.reply_message_layout);
        progressBar = rootView.findViewById(R.id.custom_progress);
        progressBar.bringToFront();
        imageClose.bringToFront();

        btnSend.setOnClickListener(this);
        imageClose.setOnClickListener(view -> {
            isReplying = false;
            hidePopUpLayout(replyLayout);
        });
        // Picking an attachment is left to the host activity that onAttach stored as listener.
        imageAttachment.setOnClickListener(v -> listener.onSelectAttachmentClick());
        recyclerMessages = rootView.findViewById(R.id.recycler_messages);
        recyclerMentionSuggestions = rootView.findViewById(R.id.recycler_mention_suggestions);
        // friendsList is filled below, after this adapter is built, but it is the same list
        // instance, so the adapter still sees the members.
        messagesAdapter = new MessagesAdapter(getContext(), friendsList, conversations, conversationMap, avatarsMap, false, this);
        linearLayoutManager = new SnappingLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerMessages.setLayoutManager(linearLayoutManager);
        recyclerMessages.setAdapter(messagesAdapter);

        // Adds every member except the signed-in user, building a RoomMember from each key and its
        // map value, so the user cannot mention themselves.
        if (group != null && group.membersMap != null) {
            for (String memberId : group.membersMap.keySet()) {
                if (!memberId.equals(userId)) {
                    RoomMember roomMember = new RoomMember(memberId, group.membersMap.get(memberId));
                    friendsList.add(roomMember);
                }
            }
        }

        MentionSuggestionsAdapter mentionSuggestionsAdapter = new MentionSuggestionsAdapter(getContext(), friendsList, avatarsMap, this);
        // This local shadows the field; the field stays the snapping manager used by the message
        // list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerMentionSuggestions.setLayoutManager(linearLayoutManager);
        recyclerMentionSuggestions.setItemAnimator(new DefaultItemAnimator());
        recyclerMentionSuggestions.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerMentionSuggestions.setAdapter(mentionSuggestionsAdapter);

        editWriteMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // count > 0 means existing characters are about to be replaced or deleted. Each
                // color span overlapping [start, start+count) is queued. Example: a mention spans
                // 5..12 and the character at 8 is deleted (start 8, end 9); since 5 < 9 and 12 >
                // 8, that span is queued.
                if (count > 0) {
                    int sequenceEnd = start + count;
                    Editable message = getEditableText();
                    ForegroundColorSpan[] foregroundColorSpansSpans = message.getSpans(start, sequenceEnd, ForegroundColorSpan.class);

                    for (ForegroundColorSpan foregroundSpan : foregroundColorSpansSpans) {
                        int spanStart = message.getSpanStart(foregroundSpan);
                        int spanEnd = message.getSpanEnd(foregroundSpan);
                        if ((spanStart < sequenceEnd) && (spanEnd > start)) {
                            mentionsToRemove.add(foregroundSpan);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boolean textRemoved = false;
                if (!mentionsToRemove.isEmpty()) {
                    Editable message = getEditableText();
                    // A copy, as the deletes below come back through this watcher.
                    for (ForegroundColorSpan foregroundSpan : new ArrayList<>(mentionsToRemove)) {
                        // Positions are read after the edit, so they cover what is left of the
                        // mention. The span is removed before the text is deleted, so the
                        // re-entrant watcher call cannot queue it again. A span that collapsed to
                        // zero length, or was already removed (start and end both -1), only loses
                        // its span.
                        int spanStart = message.getSpanStart(foregroundSpan);
                        int spanEnd = message.getSpanEnd(foregroundSpan);
                        message.removeSpan(foregroundSpan);
                        if (spanStart != spanEnd) {
                            message.delete(spanStart, spanEnd);
                            textRemoved = true;
                        }
                    }
                    mentionsToRemove.clear();
                }
                // Clearing the flag re-enables '@' detection and stops a later send from attaching
                // the mention that was just deleted.
                if (textRemoved) {
                    isMentionSelected = false;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While a mention is selected, typing '@' does not reopen the list until that
                // mention is deleted or sent.
                if (!isMentionSelected) {
                    if (editable.length() == 1) {
                        if (editable.charAt(0) == '@') {
                            showPopUpLayout(recyclerMentionSuggestions);
                        }
                    } else if (editable.length() > 1) {
                        // Example: "hi @" has length 4, ends in '@' and has a space before it, so
                        // the list is shown; "a@" fails the space test and hides it.
                        if (((editable.charAt(editable.length() - 1) == '@') && (editable.charAt(editable.length() - 2) == ' '))) {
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
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement SelectAttachmentListener; any other host fails as soon as the
        // fragment is attached.
        if (context instanceof SelectAttachmentListener) {
            listener = (SelectAttachmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration is paired with the unregister in onStop; exceptions from either call
            // are only printed.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            // Disabled to block repeat taps while sending; pushMessage enables it again at its
            // end, and so does the empty-text branch.
            btnSend.setEnabled(false);
            String content = getEditableText().toString().trim();
            if (content.length() > 0) {
                // An empty attachment tells pushMessage to leave the attachment field unset.
                pushMessage(content, "");
            } else {
                btnSend.setEnabled(true);
            }
        }
    }

    @Override
    public void onMentionSelected(RoomMember roomMember) {
        // Precondition: the cursor is just after the typed '@', so start >= 1. Example: "hi @"
        // with cursor 4 and member "Ann" becomes "hi @Ann ", and the span runs from 3 to 4+3 = 7,
        // covering "@Ann" but not the trailing space. The replace runs the watcher before the flag
        // below is set; when typing at the end, the last character is now a space, so the
        // suggestion list is hidden.
        String mentionName = roomMember.name + " ";
        SpannableString mentionSpan = new SpannableString(mentionName);
        ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(editWriteMessage.getContext(), R.color.primary_color));
        int start = editWriteMessage.getSelectionStart();
        int end = editWriteMessage.getSelectionEnd();
        Editable message = getEditableText();
        message.replace(start, end, mentionName);
        message.setSpan(color, start - 1, mentionSpan.length() + (start - 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A later pick overwrites these, so a message carries at most one mention.
        mentionedUserId = roomMember.id;
        mentionedUserName = roomMember.name;
        isMentionSelected = true;
    }

    @Override
    public void onRepliedMessageClick(int position) {
        recyclerMessages.smoothScrollToPosition(position);
    }

    @Override
    public void onReplyClick(Message message) {
        Log.d(TAG, "onReplyClick: " + message.toString());
        // Starting a reply discards any pending image, so the reply popup and an image upload
        // never share the compose state.
        imageSelected = false;
        imageFileName = "";
        imagePath = "";
        replyingMessage = message;
        popUpPostImage.setVisibility(View.GONE);
        popUpPostName.setVisibility(View.VISIBLE);
        popUpPostMessage.setVisibility(View.VISIBLE);
        popUpPostName.setText(message.senderName);
        // Assumes text is never null; an empty text hides the quoted-text view.
        if (!message.text.isEmpty()) {
            popUpPostMessage.setText(message.text);
        } else {
            popUpPostMessage.setVisibility(View.GONE);
        }
        // The popup shows a thumbnail only when the replied message has an attachment; otherwise
        // the image view stays hidden from the reset above.
        if (message.attachment != null) {
            Picasso.with(getContext()).load(message.attachment).fit().centerCrop()
                    .error(R.drawable.placeholder).into(popUpPostImage);
            popUpPostImage.setVisibility(View.VISIBLE);
        }
        isReplying = true;
        showPopUpLayout(replyLayout);
    }

    @Override
    public void onImageAttachmentClick(String url) {
        ArrayList<String> images = new ArrayList<>();
        images.add(url);
        Intent intent = new Intent(getContext(), FullImageViewActivity.class);
        intent.putStringArrayListExtra("images", images);
        startActivity(intent);
    }

    @Override
    public void asyncCallBackFunction(Object result, HttpResponseVO httpResponseVO, String apiCallUrl) {
        // The progress bar is hidden for either API call. On an upload success, the "filename"
        // from the JSON response becomes the attachment, sent with the caption stored in
        // onActivityResult. A result other than Boolean true, or a parse error, resets the compose
        // state through clearAll.
        progressBar.setVisibility(View.GONE);
        if (apiCallUrl.contains(EndPoint.UPLOAD_CHAT_IMAGE)) {
            if (result.equals(true)) {
                try {
                    JSONObject responseObject = new JSONObject(httpResponseVO.getResponse());
                    String imageUrl = responseObject.getString("filename");
                    pushMessage(message, imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    clearAll();
                }
            } else {
                clearAll();
            }
        } else if (apiCallUrl.contains(EndPoint.SEND_MENTIONED_NOTIFICATIONS)) {
            Log.d(TAG, "asyncCallBackFunction: Ignored for notification API call");
        }
    }

    /**
     * Used on every failure path: resets mention, image and text state and shows the generic error
     * toast.
     */
    private void clearAll() {
        isMentionSelected = false;
        imageSelected = false;
        mentionedUserId = "";
        mentionedUserName = "";
        imageFileName = "";
        imagePath = "";
        editWriteMessage.setText("");
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getContext(), "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing unless an image was picked. The user, room, path and file name go to the upload
     * endpoint, and the answer comes back through asyncCallBackFunction. A host that is not a
     * BaseActionBarActivity makes the cast throw, which the catch turns into clearAll.
     */
    private void uploadImageAttachment() {
        if (!TextUtils.isEmpty(imageFileName)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                JSONObject data = new JSONObject();
                data.put("user_ref_no", userId);
                data.put("roomId", roomId);
                data.put("imagePath", imagePath);
                data.put("imageFileName", imageFileName);
                MandalaApiAsyncTasks uploadImageTask = new MandalaApiAsyncTasks(EndPoint.UPLOAD_CHAT_IMAGE, data, (BaseActionBarActivity) getActivity(), this);
                uploadImageTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
                clearAll();
            }
        }
    }

    /**
     * The Firebase write is asynchronous, so everything after the branch runs before the write
     * finishes. The push key is generated on the device, and each sent message gets a new child
     * under messages/<roomId>.
     */
    private void pushMessage(String text, String attachment) {
        progressBar.setVisibility(View.VISIBLE);
        Message message = new Message();
        message.text = text;
        message.senderId = userId;
        message.timestamp = System.currentTimeMillis();
        message.senderName = SharedPreferenceHelper.getInstance(getContext()).getUserInfo().name;
        DatabaseReference chatRoom = FirebaseDatabase.getInstance().getReference().child("messages").child(roomId);
        ArrayList<String> userMentionId = new ArrayList<>();
        ArrayList<String> userMentionName = new ArrayList<>();
        // The mention is attached only while the flag is set, so a mention whose text was deleted
        // (which clears the flag) is not sent.
        if (isMentionSelected && !TextUtils.isEmpty(mentionedUserId)) {
            userMentionId.add(mentionedUserId);
            userMentionName.add(mentionedUserName);
            message.mentionId = userMentionId;
            message.mentionName = userMentionName;
        }
        if (!TextUtils.isEmpty(attachment)) {
            message.attachment = attachment;
        }
        // A reply stores the key and text of the quoted message alongside the new text.
        if (isReplying) {
            message.replyToMessageId = replyingMessage.messageKey;
            message.replyToMessage = replyingMessage.text;
            String pushKey = chatRoom.push().getKey();
            if (pushKey != null) {
                // The complete listener reads isMentionSelected when the write finishes. That is
                // why the cleanup below leaves mention state alone when a mention is set;
                // sendMentionedNotifications resets it later.
                chatRoom.child(pushKey).setValue(message).addOnCompleteListener(task -> {
                    if (isMentionSelected) {
                        sendMentionedNotifications(userMentionId, pushKey);
                    }
                });
            } else {
                Toast.makeText(getContext(), "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        } else {
            String pushKey = chatRoom.push().getKey();
            if (pushKey != null) {
                chatRoom.child(pushKey).setValue(message).addOnCompleteListener(task -> {
                    if (isMentionSelected) {
                        sendMentionedNotifications(userMentionId, pushKey);
                    }
                }).addOnFailureListener(e -> {
                    e.printStackTrace();
                    clearAll();
                });
            } else {
                Toast.makeText(getContext(), "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
        isReplying = false;
        hidePopUpLayout(replyLayout);
        // Without a mention, the input is cleared at once; with one, the text stays until
        // sendMentionedNotifications clears it after the write completes.
        if (!isMentionSelected) {
            isMentionSelected = false;
            imageSelected = false;
            mentionedUserId = "";
            mentionedUserName = "";
            editWriteMessage.setText("");
        }
        imagePath = "";
        imageFileName = "";
        imageSelected = false;
        // Hidden right away, not when Firebase confirms the write.
        progressBar.setVisibility(View.GONE);
        btnSend.setEnabled(true);
    }

    /**
     * Runs from the Firebase complete listener with the mentioned ids and the new message's push
     * key. The language comes from a separate preferences file and defaults to "English"; the
     * other numeric fields are sent as they stand. After the request starts, mention state and the
     * input text are reset; a JSON error skips that reset.
     */
    private void sendMentionedNotifications(ArrayList<String> userMentionId, String pushKey) {
        try {
            SharedPreferences preferences = getContext().getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE);
            String lang_cd = preferences.getString("selectedLang", "English");
            JSONObject jsonObject = new JSONObject();
            JSONArray userMentionsArray = new JSONArray();
            for (String user : userMentionId) {
                userMentionsArray.put(user);
            }
            jsonObject.put("sender_id", userId);
            jsonObject.put("user_mentions_arr", userMentionsArray);
            jsonObject.put("group_type", 1);
            jsonObject.put("media_type", 1);
            jsonObject.put("group_id", group.id);
            jsonObject.put("msg_id", pushKey);
            jsonObject.put("lang_cd", lang_cd);
            jsonObject.put("notification_type", 0);
            MandalaApiAsyncTasks sendNotificationTask = new MandalaApiAsyncTasks(EndPoint.SEND_MENTIONED_NOTIFICATIONS, jsonObject, (BaseActionBarActivity) getActivity(), this);
            sendNotificationTask.execute();
            isMentionSelected = false;
            mentionedUserId = "";
            mentionedUserName = "";
            editWriteMessage.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPopUpLayout(View view) {
        view.setVisibility(View.VISIBLE);
        // Visibility is set first so the slide-in can be seen. Clearing the listener matters
        // because ViewPropertyAnimator keeps its listener between animate() calls, so a hide
        // listener left in place would set the view GONE when this animation ends.
        view.animate().translationY(0).alpha(1).setDuration(500).setListener(null);
        if (view == recyclerMentionSuggestions) {
            recyclerMentionSuggestions.bringToFront();
        }
    }

    private void hidePopUpLayout(View view) {
        // Slides the view down by its own height while fading it out, then sets it GONE at the
        // end; a view that was never laid out has height 0 and only fades.
        view.animate().translationY(view.getHeight()).alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Decodes the file at full size (no density scaling, ARGB_8888), then rotates it by the EXIF
     * orientation so the pixels are upright. Orientations other than 90, 180 and 270, including
     * normal and mirrored ones, are returned unrotated.
     */
    private Bitmap getBitmap(String path) throws IOException {
        progressBar.setVisibility(View.VISIBLE);
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(path, options);
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImage(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(bitmap, 270);
                break;
        }
        progressBar.setVisibility(View.GONE);
        return bitmap;
    }

    /**
     * Returns a new bitmap rotated by angle; for 90 or 270 the width and height swap, and
     * filtering smooths the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Only images wider than 1280 px are changed. They are scaled to width 1280 with the aspect
     * ratio kept, and the file at path is overwritten with an 80-quality JPEG so the upload uses
     * the smaller file. Example: 4000x3000 becomes 1280x3000*1280/4000 = 1280x960. Narrower images
     * are returned as they are, with the file untouched; an IOException returns null.
     */
    private static Bitmap resize(String path, Bitmap image) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width > 1280) {
                image = Bitmap.createScaledBitmap(image, 1280, height * 1280 / width, false);
                ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 80, imageOutputStream);
                File file = new File(path);
                // Logs whether the file was newly created; the stream below overwrites it either
                // way.
                Log.d(TAG, "resize: " + file.createNewFile());
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(imageOutputStream.toByteArray());
                outputStream.close();
            }
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Editable getEditableText() {
        return editWriteMessage.getText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful UploadImageActivity result carries the caption in the "message" extra and
        // starts the upload; cancelling drops the picked image.
        if (requestCode == REQUEST_UPLOAD_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                message = intent.getStringExtra("message");
                Log.d(TAG, "onActivityResult: " + message);
                uploadImageAttachment();
            } else {
                imageFileName = "";
                imagePath = "";
                imageSelected = false;
            }
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, intent, getActivity(), new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                    try {
                        // Only the first picked file is used.
                        File file = imageFiles.get(0);
                        imageFileName = file.getName();
                        imagePath = file.getAbsolutePath();
                        Bitmap bitmap = getBitmap(imagePath);
                        bitmap = resize(imagePath, bitmap);
                        // Set before the upload starts, so isImageSelected reports true while the
                        // caption screen is open.
                        imageSelected = true;
                        if (bitmap != null) {
                            Intent intent = new Intent(getContext(), UploadImageActivity.class);
                            intent.putExtra("imagePath", imagePath);
                            startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
                        } else {
                            Toast.makeText(context, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // A cancelled camera capture can leave a photo file behind, so it is deleted
                    // here.
                    if (source == EasyImage.ImageSource.CAMERA) {
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                        if (photoFile != null) photoFile.delete();
                    }
                }
            });
        }
    }

    /**
     * To get chat messages from EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatPostEvent(ChatEvent pushChatEvent) {
        // Delivered on the main thread. The scroll target is taken from the map size, which equals
        // the list size only while message keys are distinct.
        conversations.add(pushChatEvent.getMessage());
        conversationMap.put(pushChatEvent.getMessageKey(), pushChatEvent.getMessage());
        messagesAdapter.notifyItemInserted(conversations.size() - 1);
        linearLayoutManager.scrollToPosition(conversationMap.size() - 1);
    }

    /**
     * To get data from subscribe EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // "Data" carries a message key. Its index is found, defaulting to conversations.size()
        // when absent, and the list scrolls there after 500 ms. "gallery_permission_granted" opens
        // the gallery, and any other key opens the camera; picker results return through
        // onActivityResult.
        switch (messageEvent.KEY) {
            case "Data":
                int position = conversations.size();
                for (int index = 0; index < conversations.size(); index++) {
                    if (conversations.get(index).messageKey.equals(messageEvent.data)) {
                        position = index;
                        break;
                    }
                }
                final int finalPosition = position;
                // The handler is created on the main thread because of ThreadMode.MAIN, so the
                // delayed scroll also runs there.
                new Handler().postDelayed(() -> onRepliedMessageClick(finalPosition), 500);
                break;
            case "gallery_permission_granted":
                EasyImage.openGallery(this, 0);
                break;
            default:
                EasyImage.openCamera(this, 0);
                break;
        }
    }

    /**
     * Reports whether a picked image is still pending, from the pick until it is sent, cancelled
     * or replaced by a reply.
     */
    public boolean isImageSelected() {
        return imageSelected;
    }

    /**
     * Discards a pending image and the reply flag only; the reply popup and the typed text are
     * left as they are.
     */
    public void onBackPressed() {
        imageFileName = "";
        imagePath = "";
        imageSelected = false;
        isReplying = false;
    }
}
