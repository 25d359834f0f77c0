/*
 * Receives Firebase Cloud Messaging events for the app and turns them into system notifications.
 * On a new registration token it saves the token locally and uploads it, but only once login
 * credentials are stored. Each incoming message is routed by the data payload's "type" key: "1"
 * becomes an intention notice, "2" and "3" a promotion with an optional image, and "4" a chat
 * message with a back stack and an inline reply action. The click_action field carries the click
 * action of the last message that had a notification part into the intention notice. The token
 * upload runs on an AsyncTask, and its result is only logged.
 */
package com.ralbedor.thedailywheel.fcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.learn.LearnVideosActivity;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.Login;
import com.ralbedor.thedailywheel.async.AsyncUtils;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.service.ChatNotificationBroadcastReceiver;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;
import com.ralbedor.thedailywheel.messaging.views.GroupChatActivity;
import com.ralbedor.thedailywheel.messaging.views.OpenForumActivity;
import com.ralbedor.thedailywheel.util.Constants;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.HttpUtilNew;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase invokes this service's callbacks off the main thread, so the blocking Picasso image
 * loads in promotionNotification run in the background.
 */
public class FCM_FirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM_Service";
    /**
     * Key of the RemoteInput in chat notifications and the action set on reply intents, so the
     * reply handler finds the typed text under this same name.
     */
    public static final String MANDALA_CHAT_REPLY = "mandala_chat_reply";

    /**
     * Written only when a message has a notification part, and kept on the service instance
     * between messages; only sendNotification reads it.
     */
    private String click_action;

    @Override
    public void onNewToken(@NonNull String deviceToken) {
        super.onNewToken(deviceToken);
        // The token is saved before the upload, so it is kept even when updateFCMTokenToServer
        // skips the upload because no credentials are stored yet.
        SharedPreferences preferences = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        preferences.edit().putString("device_id", deviceToken).apply();
        updateFCMTokenToServer(deviceToken);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Data payload values are strings, and a missing key gives null; each lookup below maps
        // that null to a default.
        Map<String, String> intentExtras = remoteMessage.getData();

        Log.e(TAG, "Message data payload: " + intentExtras);

        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message notification body: " + remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getNotification() != null) {
            click_action = remoteMessage.getNotification().getClickAction();
        }


        String notification_type_id;
        String intentionRefNo = "";

        try {
            Object notificationType = intentExtras.get("type");
            notification_type_id = notificationType != null ? String.valueOf(notificationType) : "";

            // Messages with no type or an empty one produce no notification, and types other than
            // "1" to "4" match no case and are ignored as well.
            if (TextUtils.isEmpty(notification_type_id))
                return;

            switch (notification_type_id) {
                case "1":
                    try {
                        // Text and reference number are both required. parseInt below throws on a
                        // non-numeric reference such as "abc", and the catch swallows it, so no
                        // notice appears.
                        String message = intentExtras.get("text") != null ? String.valueOf(intentExtras.get("text")) : "";
                        intentionRefNo = intentExtras.get("intention_ref_no") != null ? String.valueOf(intentExtras.get("intention_ref_no")) : "";
                        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(intentionRefNo))
                            return;
                        sendNotification(message, Integer.parseInt(intentionRefNo));
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case "2":
                case "3":
                    try {
                        // A missing title or message falls back to the fixed app title. A missing
                        // image URL becomes empty, which selects the text-only layout.
                        String title = intentExtras.get("title") != null ? String.valueOf(intentExtras.get("title")) : "Mandala";
                        String promotionMessage = intentExtras.get("message") != null ? String.valueOf(intentExtras.get("message")) : "Mandala";
                        String imageUrl = intentExtras.get("image_url") != null ? String.valueOf(intentExtras.get("image_url")) : "";
                        // This reads the same "type" already switched on, so promotionType is "2"
                        // or "3": "2" opens the subscription screen and "3" falls to the default
                        // home screen in promotionNotification.
                        String promotionType = intentExtras.get("type") != null ? String.valueOf(intentExtras.get("type")) : "0";
                        promotionNotification(promotionType, title, promotionMessage, imageUrl);
                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "4": {
                    // The message id and group type default to empty and the text to the app
                    // title, while the group id and media type are mandatory.
                    String msgId = intentExtras.get("msg_id") != null ? String.valueOf(intentExtras.get("msg_id")) : "";
                    String text = intentExtras.get("text") != null ? String.valueOf(intentExtras.get("text")) : "Mandala";
                    String groupId = intentExtras.get("group_id") != null ? String.valueOf(intentExtras.get("group_id")) : "";
                    String groupType = intentExtras.get("group_type") != null ? String.valueOf(intentExtras.get("group_type")) : "";
                    String mediaType = intentExtras.get("media_type") != null ? String.valueOf(intentExtras.get("media_type")) : "";

                    if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(mediaType))
                        return;

                    // Group chat notifications are sent even without a message id
                    if (groupType.equalsIgnoreCase("2")) {
                        sendChatNotification(groupType, mediaType, text, groupId, msgId);
                    } else {
                        // Open forum, community and any other group type need a message id;
                        // without one nothing is shown.
                        if (!TextUtils.isEmpty(msgId))
                            sendChatNotification(groupType, mediaType, text, groupId, msgId);
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String messageBody, int intentionRefNo) {

        SharedPreferences preferences = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        // Intention notices are shown only after login credentials have been stored; before that
        // the message is dropped silently.
        boolean mandalaCredsStored = preferences.getBoolean("mandalaCredsStored", false);
        if (!mandalaCredsStored)
            return;

        String channelId = "mandala";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // click_action is the field set by the most recent message that had a notification part. A
        // data-only message reuses the value left by an earlier one, or opens the intention's
        // detail when there is none.
        Intent intent = new Intent(click_action != null ? click_action : "com.ralbedor.thedailywheel.INTENTION_DETAIL");
        intent.putExtra("intention_ref_no", intentionRefNo);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity and removes
        // the activities above it, rather than stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code and the notification id both equal the intention reference. A second
        // message for intention 42 therefore replaces notification 42 and, with
        // FLAG_UPDATE_CURRENT, refreshes the existing PendingIntent's extras, while different
        // intentions get separate notices.
        PendingIntent contentIntent = PendingIntent.getActivity(this, intentionRefNo /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentTitle("Mandala")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(notifSound)
                        .setContentIntent(contentIntent)
                        .setColor(ContextCompat.getColor(this, R.color.primary_color))
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("Mandala").setSummaryText(messageBody));
        // getSystemService may return null, and then the notice is simply not posted.
        if (notificationManager != null) {
            notificationManager.notify(intentionRefNo, notificationBuilder.build());
        }
    }

    private void promotionNotification(String type, String title, String messageBody, String imageUrl) {
        try {

            Intent intent;
            // The target screen is chosen by promotion type: "0" opens home, "1" login, "2"
            // subscription, and anything else home.
            switch (type) {
                case "0": {
                    intent = new Intent(this, Home.class);
                    break;
                }

                case "1": {
                    intent = new Intent(this, Login.class);
                    break;
                }

                case "2": {
                    intent = new Intent(this, SubscriptionActivity.class);
                    break;
                }

                default: {
                    intent = new Intent(this, Home.class);
                    break;
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // All promotions share request code 0, so one pending intent per target activity is
            // reused and updated by FLAG_UPDATE_CURRENT.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder;

            // Without an image, a big-text style is used. With one, Picasso loads the image twice,
            // once for the large icon and once for the expanded picture, and the expanded view
            // shows the launcher drawable as its large icon.
            if (TextUtils.isEmpty(imageUrl)) {
                notificationBuilder = new NotificationCompat.Builder(this, "mandala")
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(notifSound)
                        .setContentIntent(contentIntent)
                        .setColor(ContextCompat.getColor(this, R.color.primary_color))
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).setSummaryText(messageBody));
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, "mandala")
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(notifSound)
                        .setContentIntent(contentIntent)
                        .setColor(ContextCompat.getColor(this, R.color.primary_color))
                        .setLargeIcon(Picasso.with(this).load(imageUrl).get())
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launcher))
                                .bigPicture(Picasso.with(this).load(imageUrl).get())
                                .setBigContentTitle(title)
                                .setSummaryText(messageBody));
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the current time in whole seconds reduced into int range: at
            // 1,700,000,000,500 ms it is 1,700,000,000, below Integer.MAX_VALUE and so unchanged.
            // Promotions posted in different seconds keep separate ids.
            int id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            if (notificationManager != null) {
                notificationManager.notify(id, notificationBuilder.build());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chat notice whose tap opens a back stack chosen by group type, and whose reply
     * action sends typed text back under MANDALA_CHAT_REPLY.
     */
    private void sendChatNotification(String groupType, String mediaType, String text, String groupId, String msgId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Collects the back-stack intents: the last intent added is the screen that opens, and the
        // earlier ones sit beneath it in that order.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);

        switch (groupType) {
            // For the open forum, the stack is home, then learning videos, then the player, with
            // the forum on top.
            case "0": {
                //Add open forum activity to the stack builder
                Intent forumIntent = new Intent(this, OpenForumActivity.class);
                forumIntent.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, groupId);
                forumIntent.putExtra(StaticConfig.INTENT_KEY_MESSAGE_ID, msgId);

                Intent exoPlayerActivity = new Intent(this, ExoDoublePlayerActivity.class);
                // groupId and mediaType must be numeric here. parseInt throws otherwise, and
                // because case "4" has no inner try, the exception reaches the catch in
                // onMessageReceived and nothing is posted.
                exoPlayerActivity.putExtra("media_ref_no", Integer.parseInt(groupId));
                exoPlayerActivity.putExtra("intentRefNo", Integer.parseInt(mediaType));
                exoPlayerActivity.putExtra("sampleVideoLink", "");

                // The comparison is on strings, so a media type written with a leading zero such
                // as "07" does not match even when the constant's value is 7.
                if (mediaType.equals(String.valueOf(Constants.BODHI_TREE_REF_NO))) {
                    exoPlayerActivity.putExtra("fromBodhiTree", true);
                } else {
                    exoPlayerActivity.putExtra("fromBodhiTree", false);
                }

                Intent learnActivity = new Intent(this, LearnVideosActivity.class);
                learnActivity.putExtra("Videos", Integer.parseInt(mediaType));

                Intent home = new Intent(this, Home.class);
                home.putExtra("isFromNotification", true);

                taskStackBuilder.addNextIntent(home)
                        .addNextIntent(learnActivity)
                        .addNextIntent(exoPlayerActivity)
                        .addNextIntent(forumIntent);

                break;
            }

            case "1": {
                //Add community activity to the stack builder
                Intent communityActivity = new Intent(this, CommunityActivity.class);
                communityActivity.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, groupId);
                communityActivity.putExtra(StaticConfig.INTENT_KEY_MESSAGE_ID, msgId);
                // addNextIntentWithParentStack first adds any parent activities declared for
                // CommunityActivity in the manifest, instead of an explicit list.
                taskStackBuilder.addNextIntentWithParentStack(communityActivity);
                break;
            }

            case "2": {
                //Add group chat activity to the stack builder
                Intent groupChatActivity = new Intent(this, GroupChatActivity.class);
                groupChatActivity.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, groupId);

                Intent communityActivity = new Intent(this, CommunityActivity.class);
                communityActivity.putExtra(StaticConfig.INTENT_KEY_MESSAGE_ID, msgId);
                communityActivity.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, groupId);
                communityActivity.putExtra(StaticConfig.INTENT_KEY_ONLY_GROUPS, true);
                // Auto-refresh is requested only when the message id is empty, which can happen
                // only for group chats, since those are notified without one.
                communityActivity.putExtra(StaticConfig.INTENT_KEY_AUTO_REFRESH, msgId.isEmpty());

                Intent home = new Intent(this, Home.class);
                home.putExtra("isFromNotification", true);

                taskStackBuilder
                        .addNextIntent(home)
                        .addNextIntent(communityActivity)
                        .addNextIntent(groupChatActivity);
                break;
            }

            default: {
                //Add home activity to the stack builder
                Intent home = new Intent(this, Home.class);
                // Group types other than "0" to "2" open home together with its declared parents.
                taskStackBuilder.addNextIntentWithParentStack(home);
                break;
            }
        }

        //Key for user reply intent from pending intent
        RemoteInput remoteInput = new RemoteInput.Builder(MANDALA_CHAT_REPLY)
                .setLabel("Enter your message here")
                .build();

        //Unique ID for each notification created
        int id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        //Text Reply Action
        PendingIntent replyIntent = getMessageReplyIntent(id, groupId, msgId, mediaType);
        // The reply action has inline text input, and setAllowGeneratedReplies lets the system
        // offer suggested replies.
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply,
                "REPLY", replyIntent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();

        // The content intent carries the whole back stack built above, so leaving the opened
        // screen steps back through the earlier intents instead of closing the app. Its request
        // code is the notification's id, so an earlier notification keeps its own room.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

        // Chat notices use their own channel, separate from the "mandala" channel used for
        // intention and promotion notices.
        String channelId = "mandala_chat_message";
        // setDefaults(-1) sets every default bit: sound, vibration and lights. Together with high
        // priority and the "msg" category, this marks the notice as a message, and the group key
        // bundles chat notices together.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle("Mandala")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(-1)
                .setCategory("msg")
                .setContentIntent(pendingIntent)
                .addAction(replyAction)
                .setGroup("com.ralbedor.thedailywheel.MANDALA_CHAT")
                .setAutoCancel(true)
                .setOngoing(false)
                .setWhen(new Date().getTime())
                .setColor(ContextCompat.getColor(this, R.color.primary_color));

        if (notificationManager != null) {
            // From Android 8.0 a notice needs its channel to exist before notify. Creating it
            // again each time keeps an existing channel's user-set importance and only updates its
            // name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //For mandala notification channel for oreo and above
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                String channelName = "Mandala Messages";
                @SuppressLint("WrongConstant") NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setDescription("Open forum, community and group message chat notifications");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = notifBuilder.build();
            // This assignment replaces every flag the builder set with auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Creating a pending intent for the reply action.
     * From API 24 the reply goes to a broadcast receiver, below that an open forum activity is started.
     *
     * @param id        notification id
     * @param groupId   chat room id of the message
     * @param msgId     message id of the message
     * @param mediaType media type of the message
     * @return pending intent
     */
    private PendingIntent getMessageReplyIntent(int id, String groupId, String msgId, String mediaType) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 24) {
            Intent intent = new Intent(this, ChatNotificationBroadcastReceiver.class);
            intent.setAction(MANDALA_CHAT_REPLY);
            intent.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, groupId);
            intent.putExtra(StaticConfig.INTENT_KEY_MESSAGE_ID, msgId);
            intent.putExtra(StaticConfig.INTENT_KEY_MEDIA_TYPE, mediaType);
            // Carries the notification's id to the receiver along with the room, message and media
            // extras.
            intent.putExtra("notificationId", id);

            // The request code is the notification id. Intents that differ only in extras would
            // otherwise match and overwrite one another's pending intent.
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(this, OpenForumActivity.class);
            intent.setAction(MANDALA_CHAT_REPLY);
            intent.putExtra(StaticConfig.INTENT_KEY_CHAT_ROOM_ID, groupId);
            intent.putExtra(StaticConfig.INTENT_KEY_MESSAGE_ID, msgId);
            intent.putExtra(StaticConfig.INTENT_KEY_MEDIA_TYPE, mediaType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * update token device id to the server
     *
     * @param fcmToken Token received from firebase
     */
    private void updateFCMTokenToServer(String fcmToken) {
        try {
            JSONObject param = new JSONObject();
            param.put("device_type", "android");
            param.put("fcm_token", fcmToken);

            Log.d(TAG, "updateFCMTokenToServer: " + param.toString());

            SharedPreferences preferences = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
            boolean mandalaCredsStored = preferences.getBoolean("mandalaCredsStored", false);

            // The request body is built first but sent only for users with stored credentials;
            // otherwise the token is only kept in preferences.
            if (!mandalaCredsStored)
                return;
            new updateFCMTokenTask().execute(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token JSON off the main thread. The inner class holds a reference to the service
     * to read resources and headers.
     */
    private class updateFCMTokenTask extends AsyncTask<JSONObject, Void, HttpResponseVO> {

        @Override
        protected HttpResponseVO doInBackground(JSONObject... jsonObjects) {
            HttpResponseVO responseVO = new HttpResponseVO();
            // Headers are gathered before the network check, so they are built even when offline.
            Map<String, String> headerMap = AsyncUtils.getHeaders(FCM_FirebaseMessagingService.this);

            // When offline, no request is made, and the response carries the localized no-network
            // message as its error.
            if (!AsyncUtils.isOnline(FCM_FirebaseMessagingService.this))
                responseVO.setError(getResources().getString(R.string.str_no_network));
            else {
                try {
                    // The body is the JSON text as bytes. Any exception from the post is stored as
                    // the response error instead of propagating out of the task.
                    HttpUtilNew.post(EndPoint.UPDATE_FCM_TOKEN, jsonObjects[0].toString().getBytes(), headerMap, responseVO);
                } catch (Exception e) {
                    responseVO.setError(e.getMessage());
                }
            }
            return responseVO;
        }

        @Override
        protected void onPostExecute(HttpResponseVO vo) {
            super.onPostExecute(vo);
            // The outcome is only logged; a failed upload is not retried here.
            Log.d(TAG, "onPostExecute: " + vo.toString());
        }
    }
}
