/*
 * Shows one group's chat posts and lets the user write a post with a single @-mention, reply to an
 * earlier post, or attach an image from the camera or gallery. Incoming posts arrive as EventBus
 * ChatEvents and are added to a list and a key map that MessagesAdapter reads directly. Sending
 * writes a Message under messages/<roomId> in Firebase Realtime Database and, when a mention is
 * still selected, calls a notification endpoint with the new message key. An image goes through
 * these steps: picked, rotated and shrunk in place, captioned in UploadImageActivity, uploaded by
 * MandalaApiAsyncTasks, and finally posted by asyncCallBackFunction with the returned file name.
 * Flags such as isReplying, isMentionSelected and imageSelected carry state between these steps,
 * and are reset after a send or a failure.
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
import com.ralbedor.thedailywheel.messaging.util.MentionableEditText;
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

public class ForumPostsFragment extends ScrollTabHolderFragment implements View.OnClickListener,
        MentionSuggestionsAdapter.OnMentionsSelectListener, MessagesAdapter.ItemClickListener,
        MentionableEditText.OnMentionClickListener {

    private static final String TAG = "ForumPostsFragment";

    /**
     * Read from the arguments. Its id is the room key, and its membersMap supplies the people who
     * can be mentioned.
     */
    private Group group;
    /**
     * Passed unchanged to both adapters.
     */
    private HashMap<String, String> avatarsMap;
    /**
     * Holds the same Message objects as conversationMap, in arrival order. Both are shared with
     * MessagesAdapter, so they must be updated together, as onChatPostEvent does.
     */
    private ArrayList<Message> conversations;
    private HashMap<String, Message> conversationMap;
    private String roomId;
    private String userId;
    /**
     * Caption returned by UploadImageActivity. It is kept until the upload callback posts it
     * together with the uploaded file name.
     */
    private String message;
    /**
     * Name and absolute path of the picked image file. Both are sent to the upload endpoint and
     * cleared after sending, cancelling or failing.
     */
    private String imageFileName;
    private String imagePath;
    /**
     * True from a successful pick until the post is sent or dropped. Host code reads it through
     * isImageSelected.
     */
    private boolean imageSelected;
    /**
     * Only one mention per post is kept. Picking another member overwrites both fields.
     */
    private String mentionedUserId;
    private String mentionedUserName;
    /**
     * Forwarded as media_type in the mention notification request.
     */
    private int mediaType;

    private View rootView;
    private RecyclerView recyclerMessages, recyclerMentionSuggestions;
    private ProgressBarCircularIndeterminate progressBar;
    private ImageButton btnSend;
    private EditText editWriteMessage;
    private RelativeLayout replyLayout;
    private ImageView popUpPostImage;
    private TextView popUpPostName, popUpPostMessage;
    private MessagesAdapter messagesAdapter;
    private ArrayList<RoomMember> friendsList;
    private SelectAttachmentListener listener;
    /**
     * Filled in beforeTextChanged with mention spans that an edit overlaps. In onTextChanged those
     * spans are removed together with their text, and the list is emptied.
     */
    private ArrayList<ForegroundColorSpan> mentionsToRemove;
    private SnappingLinearLayoutManager linearLayoutManager;
    /**
     * Only meaningful while isReplying is true. pushMessage copies its key and text into the new
     * post.
     */
    private Message replyingMessage;
    private boolean isReplying;
    /**
     * Set once a mention is picked. While it is true, the @ popup logic is skipped and the post
     * will trigger a notification. It is cleared after notifications are sent, when the mention
     * text is deleted, or on failure.
     */
    private boolean isMentionSelected;

    /**
     * Request code for UploadImageActivity. Any other request code is handed to EasyImage in
     * onActivityResult.
     */
    private static final int REQUEST_UPLOAD_IMAGE = 2822;

    /**
     * Stores the arguments in a Bundle so they survive fragment recreation; onCreate reads them
     * back under the same keys.
     */
    public static ForumPostsFragment newInstance(Group group, HashMap<String, String> avatars, int mediaType){
        ForumPostsFragment forumPostsFragment = new ForumPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(StaticConfig.INTENT_KEY_MEDIA_TYPE, mediaType);
        bundle.putParcelable(StaticConfig.INTENT_KEY_GROUP, group);
        bundle.putSerializable(StaticConfig.INTENT_KEY_AVATARS_MAP, avatars);
        forumPostsFragment.setArguments(bundle);
        return forumPostsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, so the arguments bundle is read without a
        // null check.
        Bundle bundle = getArguments();
        group = bundle.getParcelable(StaticConfig.INTENT_KEY_GROUP);
        avatarsMap = (HashMap<String, String>) bundle.getSerializable(StaticConfig.INTENT_KEY_AVATARS_MAP);
        mediaType = bundle.getInt(StaticConfig.INTENT_KEY_MEDIA_TYPE);
        // The group is needed later as well: onActivityCreated iterates its membersMap, and
        // pushMessage uses roomId as a database path segment.
        if (group != null) roomId = group.id;
        friendsList = new ArrayList<>();
        conversations = new ArrayList<>();
        mentionsToRemove = new ArrayList<>();
        conversationMap = new HashMap<>();
        SharedPreferences preferences = getContext().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE);
        // The stored id is an int. It is turned into a string so it can be compared with
        // membersMap keys and stored as senderId. A missing entry gives "0".
        userId = String.valueOf(preferences.getInt("user_ref_no", 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the child views are looked up later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_message_posts, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btnSend = rootView.findViewById(R.id.btnSend);
        ImageView btnAddAttachment = rootView.findViewById(R.id.image_add_attachment);
        ImageView btnClose = rootView.findViewById(R.id.image_close);

        popUpPostImage = rootView.findViewById(R.id.pop_up_post_image);
        popUpPostName = rootView.findViewById(R.id.pop_up_post_name);
        popUpPostMessage = rootView.findViewById(R.id.pop_up_post_message);

        editWriteMessage = rootView.findViewById(R.id.editWriteMessage);
        replyLayout = rootView.findViewById(R.id.reply_message_layout);

        progressBar = rootView.findViewById(R.id.custom_progress);
        // Raises the spinner and the close button above their overlapping siblings so they stay
        // visible and clickable.
        progressBar.bringToFront();
        btnClose.bringToFront();

        btnSend.setOnClickListener(this);
        // Closing the reply panel also clears isReplying, so the next send is a plain post.
        btnClose.setOnClickListener(view -> {
            isReplying = false;
            hidePopUpLayout(replyLayout);
        });

        // Picking an attachment is left to the host activity. The camera or gallery is opened
        // later, in onMessageEvent, when a permission event arrives.
        btnAddAttachment.setOnClickListener(view -> listener.onSelectAttachmentClick());

        // Every member except the current user becomes a RoomMember, so the user never appears in
        // their own mention suggestions.
        for (String id : group.membersMap.keySet()) {
            if (!id.equals(userId)) {
                RoomMember roomMember = new RoomMember(id, group.membersMap.get(id));
                friendsList.add(roomMember);
            }
        }

        recyclerMessages = rootView.findViewById(R.id.recycler_messages);
        recyclerMentionSuggestions = rootView.findViewById(R.id.recycler_mention_suggestions);

        // The adapter gets the same list and map objects, so items added in onChatPostEvent show
        // up after notifyItemInserted.
        messagesAdapter = new MessagesAdapter(getContext(), friendsList, conversations, conversationMap, avatarsMap, false, this);
        linearLayoutManager = new SnappingLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerMessages.setLayoutManager(linearLayoutManager);
        recyclerMessages.setAdapter(messagesAdapter);

        // Suggestions share friendsList, and a tapped member comes back through onMentionSelected.
        MentionSuggestionsAdapter mentionSuggestionsAdapter = new MentionSuggestionsAdapter(getContext(), friendsList, avatarsMap, this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerMentionSuggestions.setLayoutManager(linearLayoutManager1);
        recyclerMentionSuggestions.setItemAnimator(new DefaultItemAnimator());
        recyclerMentionSuggestions.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerMentionSuggestions.setAdapter(mentionSuggestionsAdapter);

        // Editing inside a highlighted mention removes the whole mention; a leading "@" opens the suggestions
        editWriteMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // count > 0 means existing characters are about to be deleted or replaced; pure
                // insertions are ignored. Example: deleting one character at index 5 inside a
                // mention spanning 3..9 gives start 5 and end 6, so the span is marked.
                if (count > 0) {
                    int end = start + count;
                    Editable text = editWriteMessage.getEditableText();
                    ForegroundColorSpan[] spans = text.getSpans(start, end, ForegroundColorSpan.class);

                    for (ForegroundColorSpan span : spans) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        // Strict overlap test: a mention that ends exactly where the edit starts,
                        // or starts where it ends, is left alone.
                        if (spanStart < end && spanEnd > start) {
                            mentionsToRemove.add(span);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                boolean changed = false;
                if (!mentionsToRemove.isEmpty()) {
                    Editable text = editWriteMessage.getEditableText();
                    // A copy, as the deletes below come back through this watcher.
                    for (ForegroundColorSpan span : new ArrayList<>(mentionsToRemove)) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        text.removeSpan(span);
                        // After the edit, whatever is left of a marked mention is deleted.
                        // Example: for "Ann" spanning 0..3, deleting the first n shrinks the span
                        // to 0..2 ("An"), and delete(0, 2) removes it. A span that has already
                        // shrunk to nothing only has the span object removed.
                        if (spanStart != spanEnd) {
                            changed = true;
                            text.delete(spanStart, spanEnd);
                        }
                    }
                    mentionsToRemove.clear();
                }
                // The mention flag is cleared only when mention text was actually deleted, which
                // turns the @ popup logic back on.
                if (changed) isMentionSelected = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isMentionSelected) {

                    // The suggestion popup opens when the whole text is "@" or the text ends in "
                    // @". Examples: "hi @" shows it, "hi@" hides it, and empty text hides it.
                    if (editable.length() == 1) {
                        if (editable.charAt(0) == '@') {
                            showPopUpLayout(recyclerMentionSuggestions);
                        }

                    } else if (editable.length() > 1) {
                        if (editable.charAt(editable.length() - 1) == '@' && editable.charAt(editable.length() - 2) == ' ') {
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
        // The host activity must implement SelectAttachmentListener, otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof SelectAttachmentListener) {
            listener = (SelectAttachmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so nothing is called on a detached host; pushMessage guards
        // its call with a catch.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registering in onStart and unregistering in onStop means chat and message events are
            // only delivered while the fragment is started. EventBus throws if the fragment is
            // already registered; that exception is caught and printed.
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

        int id = view.getId();
        if (id == R.id.btnSend) {
            // Disabled until pushMessage finishes, which blocks double taps. Text that trims to
            // empty turns it straight back on.
            btnSend.setEnabled(false);
            String message = getEditableText().toString().trim();
            if (message.length() > 0) {
                // An empty image URL means pushMessage sets no attachment.
                pushMessage(message, "");
            } else {
                btnSend.setEnabled(true);
            }
        }
    }

    @Override
    public void onMentionSelected(RoomMember roomMember) {
        // A trailing space is added so typing continues after the mention.
        String name = roomMember.name + " ";
        SpannableString mention = new SpannableString(name);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(editWriteMessage.getContext(), R.color.primary_color));
        // The popup only opens right after an '@', so start is the index of that '@'. Example: "hi
        // @" with the cursor at 4 gives start 3. replace(4, 4, "Ann ") gives "hi @Ann ", and the
        // span 3..7 colours "@Ann" but not the trailing space.
        int start = editWriteMessage.getSelectionStart() - 1;
        int end = editWriteMessage.getSelectionEnd();
        Editable text = editWriteMessage.getEditableText();
        text.replace(start + 1, end, name);
        text.setSpan(fcs, start, start + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mentionedUserId = roomMember.id;
        mentionedUserName = roomMember.name;
        isMentionSelected = true;
    }

    @Override
    public void onMentionClick(String userId) {

    }

    @Override
    public void onRepliedMessageClick(int position) {
        // Scrolls to the quoted post, then toggles its highlight in the adapter.
        recyclerMessages.smoothScrollToPosition(position);
        messagesAdapter.toggleSelection(position);
    }

    @Override
    public void onReplyClick(Message message) {
        // Starting a reply drops any pending image selection.
        imageSelected = false;
        imageFileName = "";
        imagePath = "";
        replyingMessage = message;
        popUpPostImage.setVisibility(View.GONE);
        popUpPostName.setVisibility(View.VISIBLE);
        popUpPostMessage.setVisibility(View.VISIBLE);
        popUpPostName.setText(message.senderName);
        // A text-only preview hides the image view. A post without text hides the message line and
        // shows only the sender and, if present, the thumbnail.
        if (!message.text.isEmpty()) {
            popUpPostMessage.setText(message.text);
        } else {
            popUpPostMessage.setVisibility(View.GONE);
        }
        if (message.attachment != null) {
            // Picasso fills the preview with a center crop and shows the placeholder if loading
            // fails.
            Picasso.with(getContext()).load(message.attachment).fit().centerCrop()
                    .error(R.drawable.placeholder).into(popUpPostImage);
            popUpPostImage.setVisibility(View.VISIBLE);
        }

        isReplying = true;
        showPopUpLayout(replyLayout);
    }

    @Override
    public void onImageAttachmentClick(String url) {
        ArrayList<String> imageAttachments = new ArrayList<>();
        imageAttachments.add(url);
        Intent intent = new Intent(getContext(), FullImageViewActivity.class);
        intent.putStringArrayListExtra("images", imageAttachments);
        startActivity(intent);
    }

    /**
     * Builds the Message, writes it under a new push key, and resets the composer straight away
     * without waiting for the write to finish.
     */
    private void pushMessage(String messageText, String imageUrl) {
        Log.d(TAG, "pushMessage: " + messageText);
        progressBar.setVisibility(View.VISIBLE);
        Message message = new Message();
        message.text = messageText;
        message.senderId = userId;
        message.timestamp = System.currentTimeMillis();
        message.senderName = SharedPreferenceHelper.getInstance(getContext()).getUserInfo().name;

        // All posts for a room live under messages/<roomId>.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("messages").child(roomId);

        ArrayList<String> mentionedIds = new ArrayList<>();
        ArrayList<String> mentionedNames = new ArrayList<>();

        // Mention lists are attached only when a mention is still selected and has an id. They are
        // local variables, so the write callback sees the same ids even after the fields are
        // reset.
        if (isMentionSelected && !TextUtils.isEmpty(mentionedUserId)) {
            mentionedIds.add(mentionedUserId);
            mentionedNames.add(mentionedUserName);
            message.mentionId = mentionedIds;
            message.mentionName = mentionedNames;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            message.attachment = imageUrl;
        }

        // A reply stores the quoted post's key and text. It uses addOnCompleteListener, so
        // notifications are attempted whether or not the write succeeded. A plain post uses
        // separate success and failure listeners.
        if (isReplying) {
            message.replyToMessageId = replyingMessage.messageKey;
            message.replyToMessage = replyingMessage.text;
            // push().getKey() creates a unique key on the client. The same key is used to write
            // the post and is sent as msg_id in the notification.
            String key = ref.push().getKey();
            if (key != null) {
                ref.child(key).setValue(message).addOnCompleteListener(task -> {
                    // isMentionSelected is read when the write finishes, not when the post is
                    // sent. It is still true then because the block below leaves mention state
                    // alone.
                    if (isMentionSelected) {
                        sendMentionedNotifications(mentionedIds, key);
                    }
                });
            }

        } else {
            String key = ref.push().getKey();
            if (key != null) {
                ref.child(key).setValue(message).addOnSuccessListener(aVoid -> {
                    if (isMentionSelected) {
                        sendMentionedNotifications(mentionedIds, key);
                    }
                }).addOnFailureListener(e -> {
                    e.printStackTrace();
                    clearAll();
                });
            }
        }

        // The reply panel is closed whether or not the write later succeeds.
        isReplying = false;
        hidePopUpLayout(replyLayout);

        // When a mention was chosen, clearing the input and mention fields is left to
        // sendMentionedNotifications, which runs after the write.
        if (!isMentionSelected) {
            isMentionSelected = false;
            mentionedUserId = "";
            mentionedUserName = "";
            editWriteMessage.setText("");
        }
        imagePath = "";
        imageFileName = "";
        imageSelected = false;
        progressBar.setVisibility(View.GONE);
        btnSend.setEnabled(true);
        try {
            listener.onMessageSent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when a file name is set. The spinner stays up until asyncCallBackFunction reports
     * the result, because this fragment is passed as the callback.
     */
    private void uploadImageAttachment() {
        if (!TextUtils.isEmpty(imageFileName)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();

                JSONObject requestObject = new JSONObject();
                requestObject.put("user_ref_no", userId);
                requestObject.put("roomId", roomId);
                requestObject.put("imagePath", imagePath);
                requestObject.put("imageFileName", imageFileName);

                MandalaApiAsyncTasks chatPictureAsyncTask = new MandalaApiAsyncTasks(EndPoint.UPLOAD_CHAT_IMAGE, requestObject, (BaseActionBarActivity) getActivity(), this);
                chatPictureAsyncTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
                clearAll();
            }
        }
    }

    /**
     * Sends the mentioned ids and the new message key to the notification endpoint. group_type and
     * notification_type are always 0 here.
     */
    private void sendMentionedNotifications(ArrayList<String> mentionedIds, String messageKey) {
        try {
            SharedPreferences langPreference = getContext().getSharedPreferences("MANDALA KIT LANG", Context.MODE_PRIVATE);
            // Falls back to "English" when no language has been saved.
            String lang = langPreference.getString("selectedLang", "English");

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String id : mentionedIds) {
                jsonArray.put(id);
            }

            jsonObject.put("sender_id", userId);
            jsonObject.put("user_mentions_arr", jsonArray);
            jsonObject.put("group_type", 0);
            jsonObject.put("media_type", mediaType);
            jsonObject.put("group_id", group.id);
            jsonObject.put("msg_id", messageKey);
            jsonObject.put("lang_cd", lang);
            jsonObject.put("notification_type", 0);

            MandalaApiAsyncTasks chatPictureAsyncTask = new MandalaApiAsyncTasks(EndPoint.SEND_MENTIONED_NOTIFICATIONS, jsonObject, (BaseActionBarActivity) getActivity(), this);
            chatPictureAsyncTask.execute();

            // For posts with a mention, this is where the composer and mention state are reset
            // once the request has been started.
            isMentionSelected = false;
            mentionedUserId = "";
            mentionedUserName = "";
            editWriteMessage.setText("");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncCallBackFunction(Object result, HttpResponseVO response, String url) {
        progressBar.setVisibility(View.GONE);

        // The URL tells the two endpoints apart, because both requests share this callback.
        if (url.contains(EndPoint.UPLOAD_CHAT_IMAGE)) {
            // On success the reply JSON must contain "filename". That name becomes the post's
            // attachment, and the caption stored earlier becomes its text.
            if (result.equals(true)) {
                try {
                    JSONObject responseObject = new JSONObject(response.getResponse());
                    String filename = responseObject.getString("filename");
                    pushMessage(message, filename);

                } catch (JSONException e) {
                    e.printStackTrace();
                    clearAll();
                }
            } else {
                clearAll();
            }
        } else if (url.contains(EndPoint.SEND_MENTIONED_NOTIFICATIONS)) {
            Log.d(TAG, "asyncCallBackFunction: Ignored for notification API call");
        }
    }

    /**
     * Shared failure path: clears mention and image state, empties the input, hides the spinner
     * and shows a toast.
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

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UploadImageActivity returns the caption in the "message" extra. Any other result code
        // drops the picked image.
        if (requestCode == REQUEST_UPLOAD_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                message = data.getStringExtra("message");
                Log.d(TAG, "onActivityResult: " + message);
                uploadImageAttachment();
            } else {
                imageFileName = "";
                imagePath = "";
                imageSelected = false;
            }
        } else {
            // Every other request code is treated as an EasyImage camera or gallery result.
            EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(List<File> imageList, EasyImage.ImageSource source, int type) {
                    try {
                        // Only the first picked file is used.
                        File file = imageList.get(0);
                        imageFileName = file.getName();
                        imagePath = file.getAbsolutePath();

                        // The image is decoded and rotated upright, then shrunk. resize may
                        // rewrite the file at imagePath before UploadImageActivity opens that same
                        // path.
                        Bitmap bitmap = getBitmap(imagePath);
                        bitmap = resize(imagePath, bitmap);
                        imageSelected = true;
                        // A null bitmap, which resize returns on an I/O error, shows a toast
                        // instead of opening the upload screen.
                        if (bitmap != null) {
                            Intent intent = new Intent(getContext(), UploadImageActivity.class);
                            intent.putExtra("imagePath", imagePath);
                            startActivityForResult(intent, REQUEST_UPLOAD_IMAGE);
                        } else {
                            Toast.makeText(ForumPostsFragment.this.context, "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageFileName = "";
                        imagePath = "";
                        imageSelected = false;
                    }
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // When the camera is cancelled, the file it had already created is deleted.
                    if (source == EasyImage.ImageSource.CAMERA) {
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                        if (photoFile != null) photoFile.delete();
                    }
                }
            });
        }
    }

    /**
     * Slides the view back to its resting place, fully opaque, over 500 ms. setListener(null)
     * clears the listener left by hidePopUpLayout; that listener stays on the view's animator, and
     * would otherwise set the view to GONE when this show animation ends.
     */
    private void showPopUpLayout(View layout) {
        layout.setVisibility(View.VISIBLE);
        layout.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(500)
                .setListener(null);

        // The suggestion list is raised above the message list it overlaps.
        if (layout == recyclerMentionSuggestions) {
            recyclerMentionSuggestions.bringToFront();
        }
    }

    private void hidePopUpLayout(View layout) {
        // Slides the view down by its own height while fading it out. It is set to GONE only when
        // the animation ends, so the movement stays visible.
        layout.animate()
                .translationY(layout.getHeight())
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Decodes at full size, with no density scaling, as ARGB_8888, then reads the EXIF orientation
     * from the same path. decodeFile returns null for a file it cannot decode.
     */
    private Bitmap getBitmap(String path) throws IOException {

        progressBar.setVisibility(View.VISIBLE);
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(path, options);

        ExifInterface exif = new ExifInterface(path);
        // A missing tag counts as no rotation. Only the 180, 90 and 270 degree rotations are
        // undone. Mirrored orientations pass through unchanged.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        // Undo the camera's EXIF rotation
        switch (orientation) {
            // Listing default first does not change matching: it is taken only when no other case
            // matches.
            default:
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(bitmap, 180.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImage(bitmap, 90.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(bitmap, 270.0f);
                break;

        }

        progressBar.setVisibility(View.GONE);
        return bitmap;
    }

    /**
     * Returns a new bitmap rotated about the origin. Rotations of 90 and 270 swap width and
     * height, and filtering is on for smoother edges.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

    }

    // Scales wide images down to 1280 px and overwrites the file with a JPEG copy
    private static Bitmap resize(String filePath, Bitmap bitmap) {
        try {
            // Example: a 4000x3000 image becomes 1280 wide and 3000*1280/4000 = 960 high. The long
            // cast keeps the product from overflowing before the division.
            int Width = bitmap.getWidth();
            int Height = bitmap.getHeight();
            if (Width > 1280) {
                int newWidth = 1280;
                int newHeight = (int) ((long) Height * newWidth / Width);
                Bitmap b = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 80 whatever the source format was.
                b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                File f = new File(filePath);
                // createNewFile returns false when the file already exists, which is only logged.
                // FileOutputStream then truncates and overwrites the file.
                boolean fileCreated = f.createNewFile();
                Log.d(TAG, "resize: " + fileCreated);
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(baos.toByteArray());
                fos.close();
                return b;
            } else {
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Editable getEditableText() {
        return editWriteMessage.getText();
    }

    /**
     * Lets the host check whether an image is still pending.
     */
    public boolean isImageSelected() {
        return imageSelected;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatPostEvent(ChatEvent event) {
        conversations.add(event.getMessage());
        conversationMap.put(event.getMessageKey(), event.getMessage());
        messagesAdapter.notifyItemInserted(conversations.size() - 1);
        linearLayoutManager.scrollToPosition(conversationMap.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // For "Data" the event's data is a message key. Its position is searched for and defaults
        // to conversations.size() when the key is not found. The scroll and highlight wait 500 ms.
        switch (event.KEY) {
            case "Data":
                int position = conversations.size();
                for (int i = 0; i < conversations.size(); i++) {
                    Message message = conversations.get(i);
                    if (message.messageKey.equals(event.data)) {
                        position = i;
                        break;
                    }
                }

                final int pos = position;
                new Handler().postDelayed(() -> onRepliedMessageClick(pos), 500);
                break;

            case "camera_permission_granted":
                // The permission events open the camera or gallery. The picked file comes back
                // through the EasyImage branch of onActivityResult.
                EasyImage.openCamera(this, 0);
                break;

            case "gallery_permission_granted":
                EasyImage.openGallery(this, 0);
                break;


            // Any other key shows the generic error toast.
            default:
                Toast.makeText(getContext(), "Oops, something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Resets only the image and reply fields; views such as the reply panel are left as they are.
     */
    public void onBackPressed() {
        imageFileName = "";
        imagePath = "";
        imageSelected = false;
        isReplying = false;
    }
}
