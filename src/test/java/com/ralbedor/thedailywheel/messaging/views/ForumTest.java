/*
 * Robolectric tests of a video's open forum: posts, mentions with their notifications, replies,
 * the tab of the user's own posts, picture posts, and the session counter kept by the test server.
 * The forum helper builds OpenForumActivity with the extras a details screen passes, where roomid
 * is the video reference. The row and count helpers read the recycler_messages list of whichever
 * tab view they are given. Server-side effects are read from TestMandalaApplication.server, both
 * the per-room forumCounter and the recorded mentionNotifications bodies.
 */
package com.ralbedor.thedailywheel.messaging.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;
import com.ralbedor.thedailywheel.messaging.views.fragments.ForumPostsFragment;
import com.ralbedor.thedailywheel.messaging.views.fragments.ForumRepliesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /** The open forum of a video, as its details screen opens it. */
    private static ActivityController<OpenForumActivity> forum(String videoRef) {
        // The extras are the video reference as roomid, mediaType 1 and the title shown; setup
        // then Host.settle leave the forum resumed with its work done.
        ActivityController<OpenForumActivity> forum = Robolectric.buildActivity(OpenForumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenForumActivity.class)
                        .putExtra("roomid", videoRef).putExtra("mediaType", 1).putExtra("title", "Finding stillness")).setup();
        Host.settle();
        return forum;
    }

    /**
     * The 720 by 4000 layout binds rows so the holder at the requested position exists.
     */
    private static View row(View tab, int position) {
        RecyclerView list = tab.findViewById(R.id.recycler_messages);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.recycler_messages)).getAdapter().getItemCount();
    }

    private static void send(View feed, String text) {
        ((EditText) feed.findViewById(R.id.editWriteMessage)).getText().append(text);
        feed.findViewById(R.id.btnSend).performClick();
        Host.settle();
    }

    @Test
    public void aPostMentionsAMemberWhoIsNotifiedAndIsRepliedToAndTheSessionIsCounted() {
        int rosa = Host.signIn("rosa@example.org", "Rosa Diaz", "secret8");
        ActivityController<OpenForumActivity> first = forum("7101");
        send(Host.tab(first.get(), ForumPostsFragment.class), "Hello all");
        // Destroying the first forum ends Rosa's session, after which the server counter for room
        // 7101 reads 1.
        first.pause().stop().destroy();
        Host.settle();
        assertEquals(1, TestMandalaApplication.server.forumCounter("7101"));

        int sam = Host.signIn("sam@example.org", "Sam Okafor", "secret8");
        ActivityController<OpenForumActivity> second = forum("7101");
        View feed = Host.tab(second.get(), ForumPostsFragment.class);
        assertEquals(1, count(feed));
        assertEquals("Rosa Diaz", ((TextView) row(feed, 0).findViewById(R.id.text_sender)).getText().toString());

        ((EditText) feed.findViewById(R.id.editWriteMessage)).getText().append("@");
        RecyclerView suggestions = feed.findViewById(R.id.recycler_mention_suggestions);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(1, suggestions.getAdapter().getItemCount());
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        suggestions.layout(0, 0, 720, 400);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A backspace inside the mention erases it whole; it is then chosen again.
        android.text.Editable box = ((EditText) feed.findViewById(R.id.editWriteMessage)).getText();
        // Deletes one character inside "Diaz" (from its index plus 3 to plus 4, the final "z"),
        // and the whole mention must go, so "Rosa" no longer appears; the failure message shows
        // the box text.
        box.delete(box.toString().indexOf("Diaz") + 3, box.toString().indexOf("Diaz") + 4);
        assertFalse(box.toString(), box.toString().contains("Rosa"));
        box.append("@");
        // Laid out again so the suggestion list binds a holder for the new entry.
        suggestions.layout(0, 0, 720, 400);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        send(feed, "thank you");
        assertEquals(2, count(feed));
        assertEquals("@Rosa Diaz thank you", ((TextView) row(feed, 1).findViewById(R.id.text_message)).getText().toString());
        // The latest mention notification carries Sam as sender, Rosa as the first mentioned user
        // and the forum's room reference as group id.
        JsonObject mention = TestMandalaApplication.server.mentionNotifications.get(TestMandalaApplication.server.mentionNotifications.size() - 1);
        assertEquals(String.valueOf(sam), mention.get("sender_id").getAsString());
        assertEquals(String.valueOf(rosa), mention.getAsJsonArray("user_mentions_arr").get(0).getAsString());
        assertEquals("7101", mention.get("group_id").getAsString());

        // The reply button on Rosa's post shows her name in the pop-up, and the next post becomes
        // a reply at position 2 that shows the parent's text.
        row(feed, 0).findViewById(R.id.layout_reply_button).performClick();
        assertEquals("Rosa Diaz", ((TextView) feed.findViewById(R.id.pop_up_post_name)).getText().toString());
        send(feed, "Agreed");
        View reply = row(feed, 2);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.layout_reply_parent).getVisibility());
        assertEquals("Hello all", ((TextView) reply.findViewById(R.id.text_parent_message_post)).getText().toString());

        // The replies tab lists the two posts Sam made in this session.
        View myPosts = Host.tab(second.get(), ForumRepliesFragment.class);
        assertEquals(2, count(myPosts));
        second.pause().stop();
        Host.settle();
        // Stopping the second session brings the counter to 3.
        assertEquals(3, TestMandalaApplication.server.forumCounter("7101"));
    }

    @Test
    public void aPictureFromTheGalleryIsPostedWithItsCaptionAndOpensFullScreen() throws Exception {
        Host.signIn("tess@example.org", "Tess Moreau", "secret8");
        OpenForumActivity forum = forum("7102").get();
        View feed = Host.tab(forum, ForumPostsFragment.class);
        // The caption is sent with surrounding spaces, and the post must show it trimmed as "My
        // garden".
        Host.sendPicture(forum, feed.findViewById(R.id.image_add_attachment), " My garden ");

        assertEquals(1, count(feed));
        View post = row(feed, 0);
        assertEquals("My garden", ((TextView) post.findViewById(R.id.text_message)).getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.image_post).getVisibility());
        post.findViewById(R.id.image_post).performClick();
        Intent fullScreen = shadowOf(forum).getNextStartedActivity();
        assertEquals(FullImageViewActivity.class.getName(), fullScreen.getComponent().getClassName());
        String url = fullScreen.getStringArrayListExtra("images").get(0);
        // The full-screen intent carries the picture's URL, which must point under the test
        // server's uploads path; opening it checks that the viewer starts.
        assertTrue(url, url.startsWith(TestMandalaApplication.server.baseUrl() + "/uploads/"));
        Host.open(fullScreen);
    }
}
