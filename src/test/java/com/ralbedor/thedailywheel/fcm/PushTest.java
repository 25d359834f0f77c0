/*
 * Feeds pushes to the app's Firebase messaging service and inspects the posted notifications
 * through Robolectric's notification manager shadow. The receive helper turns key and value pairs
 * into a RemoteMessage bundle and adds a notification part when a click action is given. It
 * delivers the message on another thread, then settles. The tests cover token handling before and
 * after sign-in, intention reminders only for a signed-in user, and promotions of type 2 and 3.
 * They also cover forum messages of type 4 with their activity stack and inline reply, and group
 * messages that keep one notification per group.
 */
package com.ralbedor.thedailywheel.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.activity.learn.LearnVideosActivity;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.activity.ui.IntentionDetailActivity;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;
import com.ralbedor.thedailywheel.messaging.views.GroupChatActivity;
import com.ralbedor.thedailywheel.messaging.views.OpenForumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly set-up
     * service.
     */
    private final FCM_FirebaseMessagingService service = Robolectric.setupService(FCM_FirebaseMessagingService.class);
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** A push with the given data, and a notification part when a click action is given. */
    private void receive(String clickAction, String... data) throws Exception {
        Bundle bundle = new Bundle();
        // Arguments alternate key then value; an odd count would read past the end of the array.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        if (clickAction != null) {
            bundle.putString("gcm.n.e", "1");
            // The body is data[3], the value of the second pair, so callers put the text there: in
            // the intention test it is Be patient.
            bundle.putString("gcm.n.body", data[3]);
            bundle.putString("gcm.n.click_action", clickAction);
        }
        // The messaging service receives pushes off the main thread.
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(bundle)));
        delivery.start();
        // Joining waits for the delivery thread to finish before the queued work is settled.
        delivery.join();
        Host.settle();
    }

    private Notification latest() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // The last notification in the shadow's list, or null when none is posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aNewTokenIsKeptAndSentOnlyOnceSignedIn() {
        service.onNewToken("token-of-a-guest");
        Host.settle();
        // The token is kept under device_id even for a guest.
        assertEquals("token-of-a-guest", service.getSharedPreferences("MANDALA KIT", 0).getString("device_id", null));
        assertFalse(TestMandalaApplication.server.fcmTokens.contains("token-of-a-guest"));

        Host.signIn("cato@example.org", "Cato Berg", "secret8");
        service.onNewToken("token-of-cato");
        Host.settle();
        assertTrue(TestMandalaApplication.server.fcmTokens.contains("token-of-cato"));
    }

    @Test
    public void anIntentionReminderIsShownToASignedInUserAndOpensItsIntention() throws Exception {
        receive("com.ralbedor.thedailywheel.INTENTION_DETAIL", "type", "1", "text", "Be patient", "intention_ref_no", "7");
        // Without a signed-in user the reminder is not shown.
        assertNull(latest());

        Host.signIn("dana@example.org", "Dana Holm", "secret8");
        receive("com.ralbedor.thedailywheel.INTENTION_DETAIL", "type", "1", "text", "Be patient", "intention_ref_no", "7");
        // The notification id is the intention_ref_no, 7.
        Notification reminder = shadowOf(notifications).getNotification(7);
        assertEquals("Be patient", reminder.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(7, open.getIntExtra("intention_ref_no", 0));
        // Resolving through the package manager checks where the intent lands, whether it names a
        // component or only an action.
        assertEquals(IntentionDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void promotionsOpenTheSubscriptionOrHomeWithTheirPicture() throws Exception {
        receive(null, "type", "2", "title", "Full access", "message", "A month free", "image_url",
                TestMandalaApplication.server.baseUrl() + "/media/offer.png");
        Notification offer = latest();
        assertEquals("Full access", offer.extras.getString(Notification.EXTRA_TITLE));
        // A picture is attached from the image_url served by the backend replacement.
        assertNotNull(offer.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(SubscriptionActivity.class.getName(), started(shadowOf(offer.contentIntent).getSavedIntent()));

        // Cancelling the offer leaves the next notification as the only one.
        notifications.cancelAll();
        receive(null, "type", "3", "title", "New talks", "message", "Three new talks");
        assertEquals(Home.class.getName(), started(shadowOf(latest().contentIntent).getSavedIntent()));
    }

    @Test
    public void aForumMessageOpensOverItsVideoAndAReplyFromTheNotificationIsPosted() throws Exception {
        int emil = Host.signIn("emil@example.org", "Emil Roth", "secret8");
        // The message is written to room 101 under a push key, so the push can refer to it by
        // msg_id.
        String key = FirebaseDatabase.getInstance().getReference().child("messages").child("101").push().getKey();
        FirebaseDatabase.getInstance().getReference().child("messages").child("101").child(key)
                .setValue(Map.of("text", "Who else sits at dawn?", "senderId", "1", "senderName", "Fay"));
        receive(null, "type", "4", "group_type", "0", "media_type", "1", "group_id", "101", "text", "Fay mentioned you");
        assertNull("a forum message without its id is dropped", latest());

        receive(null, "type", "4", "group_type", "0", "media_type", "1", "group_id", "101", "msg_id", key, "text", "Fay mentioned you");
        Notification chat = latest();
        // The content intent carries a stack: Home, the videos list, the player for media 101
        // taken from group_id, and the forum with the message id.
        Intent[] stack = shadowOf(chat.contentIntent).getSavedIntents();
        assertEquals(Home.class.getName(), started(stack[0]));
        assertEquals(LearnVideosActivity.class.getName(), started(stack[1]));
        assertEquals(101, stack[2].getIntExtra("media_ref_no", 0));
        assertEquals(ExoDoublePlayerActivity.class.getName(), started(stack[2]));
        assertEquals(OpenForumActivity.class.getName(), started(stack[3]));
        assertEquals(key, stack[3].getStringExtra("messageId"));

        Notification.Action reply = chat.actions[0];
        Bundle typed = new Bundle();
        // The typed reply is put under the remote input's result key and merged into the fill-in
        // intent, as the system does when the user replies from the notification.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Me, most days");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.actionIntent.send(RuntimeEnvironment.getApplication(), 0, fillIn);
        Host.settle();
        Map<?, ?> posted = replyTo("101", key);
        assertEquals("Me, most days", posted.get("text"));
        assertEquals(String.valueOf(emil), posted.get("senderId"));
        assertEquals(key, posted.get("replyToMessageId"));
        assertEquals("Who else sits at dawn?", posted.get("replyToMessage"));
        // Replying removes the notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aGroupMessageOpensTheGroupOverTheGroupsList() throws Exception {
        receive(null, "type", "4", "group_type", "2", "media_type", "0", "group_id", "-4242", "text", "New group message");
        Intent[] stack = shadowOf(latest().contentIntent).getSavedIntents();
        assertEquals(CommunityActivity.class.getName(), started(stack[1]));
        assertTrue(stack[1].getBooleanExtra("onlyGroups", false));
        assertTrue(stack[1].getBooleanExtra("autoRefresh", false));
        assertEquals(GroupChatActivity.class.getName(), started(stack[2]));
        // A group_type of 2 opens the groups-only community list with auto refresh, with the chat
        // of room -4242 on top.
        assertEquals("-4242", stack[2].getStringExtra("roomid"));

        // A message for another group, a while later, leaves the first notification on its own group.
        Notification first = latest();
        Thread.sleep(1100);
        receive(null, "type", "4", "group_type", "2", "media_type", "0", "group_id", "-4343", "text", "New group message");
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // The first notification still opens room -4242 after the second one arrives.
        assertEquals("-4242", shadowOf(first.contentIntent).getSavedIntents()[2].getStringExtra("roomid"));
    }

    /** The message of the room that replies to the given one. */
    private static Map<?, ?> replyTo(String room, String key) {
        // Scans the room's messages read from the database for the one whose replyToMessageId
        // equals key; null when none does.
        for (Object message : ((Map<?, ?>) Host.read("messages/" + room)).values()) {
            if (key.equals(((Map<?, ?>) message).get("replyToMessageId"))) return (Map<?, ?>) message;
        }
        return null;
    }
}
