/*
 * Posts the text typed into a notification's reply field under messages/<roomId> as a new message
 * from the stored user. When the intent holds a message id, the quoted message's text is read once
 * first. goAsync keeps the broadcast alive until post's completion listener cancels the
 * notification and finishes it.
 */
package com.ralbedor.thedailywheel.messaging.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralbedor.thedailywheel.activity.ui.SplashScreenActivity;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.Message;

import java.util.Map;

/**
 * Receives the reply typed into a chat notification and posts it to that notification's room as a
 * reply to the message it showed, then clears the notification.
 */
public class ChatNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CharSequence reply = SplashScreenActivity.getReplyMessage(intent);
        String roomId = intent.getStringExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID);
        // When the reply or the room id is empty, nothing is posted and the notification stays.
        if (TextUtils.isEmpty(reply) || TextUtils.isEmpty(roomId)) {
            return;
        }
        Message message = new Message();
        message.text = reply.toString();
        // The stored user_ref_no as text, which is "0" when none is saved.
        message.senderId = SharedPreferenceHelper.getInstance(context).getUID();
        message.senderName = SharedPreferenceHelper.getInstance(context).getUserInfo().name;
        message.timestamp = System.currentTimeMillis();
        String messageId = intent.getStringExtra(StaticConfig.INTENT_KEY_MESSAGE_ID);
        DatabaseReference room = FirebaseDatabase.getInstance().getReference().child("messages").child(roomId);
        // Every path below reaches post(), which calls pending.finish().
        PendingResult pending = goAsync();
        if (TextUtils.isEmpty(messageId)) {
            post(context, intent, room, message, pending);
            return;
        }
        message.replyToMessageId = messageId;
        room.child(messageId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing message gives a null value, so replyToMessage stays null while
                // replyToMessageId is still set.
                if (dataSnapshot.getValue() instanceof Map) {
                    message.replyToMessage = (String) ((Map) dataSnapshot.getValue()).get("text");
                }
                post(context, intent, room, message, pending);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read still posts the reply, only without the quoted text.
                post(context, intent, room, message, pending);
            }
        });
    }

    private void post(Context context, Intent intent, DatabaseReference room, Message message, PendingResult pending) {
        // push() makes a new child key. The listener runs on success and on failure, so both
        // outcomes clear the notification and finish the broadcast.
        room.push().setValue(message).addOnCompleteListener(task -> {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(intent.getIntExtra("notificationId", 0));
            }
            pending.finish();
        });
    }
}
