/*
 * Lists the current user's replies inside a group forum without allowing input, and grows that
 * list from ChatEvent messages on the default EventBus. The factory stores the group, the avatar
 * map and an optional target message id as arguments, and onCreate restores them into fields.
 * onActivityCreated hides the compose controls, turns the group's membersMap into RoomMembers and
 * binds a MessagesAdapter to the conversations list and map. Events are received only while the
 * fragment is started, and each kept message is appended, announced to the adapter and scrolled
 * into view. Row taps pass the message key to the hosting activity.
 */
package com.ralbedor.thedailywheel.messaging.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.ChatEvent;
import com.ralbedor.thedailywheel.messaging.model.Group;
import com.ralbedor.thedailywheel.messaging.model.Message;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.messaging.views.adapters.MessagesAdapter;
import com.ralbedor.thedailywheel.util.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class ForumRepliesFragment extends Fragment implements MessagesAdapter.ItemClickListener {
    private static final String TAG = "CommunityPost";
    private OnFragmentInteractionListener listener;
    private View rootView;
    private HashMap<String, String> avatarsMap;
    private ArrayList<RoomMember> friendsList;
    private RecyclerView recyclerMessages;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Message> conversations;
    private HashMap<String, Message> conversationMap;
    private MessagesAdapter messagesAdapter;
    private Group group;
    /**
     * Id of the message to bring into view when it appears; once matched it is set to null, and
     * the list then follows the newest reply.
     */
    private String messageId;

    public ForumRepliesFragment() {
        // Required empty public constructor
    }

    public static ForumRepliesFragment newInstance(Group group, HashMap<String, String> avatarsMap, String messageId) {
        ForumRepliesFragment fragment = new ForumRepliesFragment();
        Bundle args = new Bundle();
        args.putString(StaticConfig.INTENT_KEY_MESSAGE_ID, messageId);
        args.putParcelable(StaticConfig.INTENT_KEY_GROUP, group);
        args.putSerializable(StaticConfig.INTENT_KEY_AVATARS_MAP, avatarsMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected to come from newInstance, which stores the three values read
        // below.
        Bundle args = getArguments();
        group = args.getParcelable(StaticConfig.INTENT_KEY_GROUP);
        avatarsMap = (HashMap<String, String>) args.getSerializable(StaticConfig.INTENT_KEY_AVATARS_MAP);
        messageId = args.getString(StaticConfig.INTENT_KEY_MESSAGE_ID);
        friendsList = new ArrayList<>();
        conversations = new ArrayList<>();
        conversationMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_posts, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageButton btnSend = rootView.findViewById(R.id.btnSend);
        // The send button and the edit area are both removed from view, which leaves the list
        // read-only.
        btnSend.setVisibility(View.GONE);
        rootView.findViewById(R.id.edit_message_layout).setVisibility(View.GONE);
        recyclerMessages = rootView.findViewById(R.id.recycler_messages);

        // One RoomMember is made per membersMap key, paired with that key's value.
        for (String key : group.membersMap.keySet()) {
            RoomMember roomMember = new RoomMember(key, group.membersMap.get(key));
            friendsList.add(roomMember);
        }

        // conversations and conversationMap are the same objects that onMessagePostEvent later
        // appends to before notifying the adapter.
        messagesAdapter = new MessagesAdapter(getContext(), friendsList, conversations, conversationMap, avatarsMap, true, this);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerMessages.setLayoutManager(linearLayoutManager);
        recyclerMessages.setAdapter(messagesAdapter);

        recyclerMessages.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerMessages, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The touch position is read as an index into conversations, and that message's
                // key goes to the host.
                String key = conversations.get(position).messageKey;
                listener.onMentionedMessageClick(key);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks OnFragmentInteractionListener throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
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
            // This runs after onActivityCreated has created messagesAdapter, which the subscriber
            // uses; a failing register call is only printed.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            // Removed before super.onStop so that the subscription matches the started period; a
            // failure is only printed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onImageAttachmentClick(String imageUrl) {

    }

    @Override
    public void onReplyClick(Message message) {

    }

    @Override
    public void onRepliedMessageClick(int position) {
        // The given position is passed to the RecyclerView unchanged.
        recyclerMessages.scrollToPosition(position);
    }

    /**
     * An interface to notify the selected group post detail
     * */
    public interface OnFragmentInteractionListener {
        void onMentionedMessageClick(String messageKey);
    }

    /**
     * Events are delivered on the main thread, which lets this method touch the adapter and the
     * layout manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePostEvent(ChatEvent event) {
        // uid is user_ref_no from the "MANDALA KIT" preferences as decimal text, "0" if unset;
        // a reply is this user's when its senderId is that same text.
        String uid = String.valueOf(getContext().getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE).getInt("user_ref_no", 0));
        // A message is kept only when its senderId is non-null and matches uid as text; for
        // example, a stored value of 42 matches senderId "42".
        if ((event.getMessage().senderId != null ) && event.getMessage().senderId.equals(uid)) {
            conversations.add(event.getMessage());
            conversationMap.put(event.getMessageKey(), event.getMessage());
            // The inserted index is the list size minus one, so the first kept reply notifies
            // position 0.
            messagesAdapter.notifyItemInserted(conversations.size() - 1);

            // Scroll to the mentioned message
            if (messageId != null) {
                // Every row is checked against messageId; a match scrolls to that row and clears
                // messageId, and until a match each new reply repeats the scan.
                for (int i = 0; i < conversations.size(); i++) {
                    if (conversations.get(i).messageKey.equals(messageId)) {
                        linearLayoutManager.scrollToPosition(i);
                        messageId = null;
                    }
                }
            } else {
                // The map's size minus one is the last row only while message keys are distinct;
                // with four distinct keys it scrolls to index 3.
                linearLayoutManager.scrollToPosition(conversationMap.size() - 1);
            }
        }
    }

}
