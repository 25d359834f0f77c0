/*
 * Robolectric tests that drive the community screens end to end: posting to the feed; creating,
 * renaming, growing, shrinking, leaving and deleting a group; and saving blocked users from the
 * privacy screen. Each test signs users in through Host, and the user signed in last is the one
 * acting, as the later checks on members and menus show. Each test then opens the community the
 * way the quick link starts it and clicks through the views. It checks both what the screens show
 * (toasts, list counts, finishing state) and the stored data that Host.read returns by path.
 * Results of activities started for a result are handed back by hand through returnResult.
 */
package com.ralbedor.thedailywheel.messaging.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.messaging.views.fragments.CommunityPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** The community as Home's quick link opens it. */
    private static ActivityController<CommunityActivity> community() {
        // The quick link is opened with Ideas set to 6, and the community is built from the intent
        // that the quick link itself started, so it is entered as Home enters it. setup carries
        // the activity through to resumed, and Host.settle lets pending work finish before views
        // are read.
        QuickLinkActivity link = (QuickLinkActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), QuickLinkActivity.class).putExtra("Ideas", 6));
        ActivityController<CommunityActivity> community = Robolectric.buildActivity(CommunityActivity.class,
                shadowOf(link).getNextStartedActivity()).setup();
        Host.settle();
        return community;
    }

    /** The row of the list whose name starts with the given one, or null. */
    private static View row(RecyclerView list, String name) {
        // The exact 720 by 20000 measure and layout make the RecyclerView bind a holder for every
        // row, so findViewHolderForAdapterPosition has an item view at each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The match is by prefix and the first row in adapter order wins, so a name text that
            // goes on after the given name still matches.
            if (((TextView) row.findViewById(R.id.txtName)).getText().toString().startsWith(name)) return row;
        }
        return null;
    }

    /**
     * Reads the intent that the given activity last started for a result, opens it through Host
     * and casts it unchecked to the caller's expected type.
     */
    private static <T extends Activity> T openForResult(Activity from) {
        return (T) Host.open(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void returnResult(Activity from, Activity finished) {
        ShadowActivity shadow = shadowOf(from);
        // Delivers the finished activity's result code and result intent to the starter's
        // onActivityResult, keyed by the intent the finished activity was started with.
        shadow.receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Host.settle();
    }

    /** The group made by the signed-in user with the named member, from the Groups tab. */
    private static GroupChatActivity createGroupAndOpenIt(ActivityController<CommunityActivity> community, String name, String member) {
        View groups = Host.tab(community.get(), CommunityActivity.GroupsFragment.class);
        // The empty-state text must show first, so each caller starts with no groups for the
        // acting user.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.text_no_groups).getVisibility());
        groups.findViewById(R.id.text_create_group).performClick();
        CreateGroupActivity create = Host.next(community.get());
        // Posting before any participant is ticked must be refused with a toast; only then are a
        // member ticked and a name typed.
        create.findViewById(R.id.text_post).performClick();
        assertEquals("Select minimum one participant to create a group", ShadowToast.getTextOfLatestToast());
        row(create.findViewById(R.id.recycleListFriend), member).performClick();
        Host.type(create, R.id.editGroupName, name);
        create.findViewById(R.id.text_post).performClick();
        Host.settle();
        assertEquals(create.getString(R.string.str_group_created), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());

        // The pause and resume cycle brings the newly created group into the Groups list before
        // the row lookup below.
        community.pause().resume();
        Host.settle();
        row(groups.findViewById(R.id.recycler_groups), name).performClick();
        return Host.next(community.get());
    }

    private static void menu(int item) {
        // Acts on the latest popup menu, so the caller must first click the view that opens it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Host.settle();
    }

    @Test
    public void theFeedTakesAPostAndAGroupIsCreatedRenamedGrownShrunkAndDeleted() throws Exception {
        // Uma and Wes keep their ids for the data paths, and Vic, signed in last, is the one who
        // posts and creates the group.
        int uma = Host.signIn("uma@example.org", "Uma Rao", "secret8");
        int wes = Host.signIn("wes@example.org", "Wes Hall", "secret8");
        Host.signIn("vic@example.org", "Vic Lee", "secret8");
        ActivityController<CommunityActivity> community = community();
        View feed = Host.tab(community.get(), CommunityPostFragment.class);
        RecyclerView.Adapter<?> posts = ((RecyclerView) feed.findViewById(R.id.recycler_messages)).getAdapter();
        // The count is taken before sending, so the check holds whatever the feed already
        // contains.
        int before = posts.getItemCount();
        ((EditText) feed.findViewById(R.id.editWriteMessage)).setText("Good morning");
        feed.findViewById(R.id.btnSend).performClick();
        Host.settle();
        assertEquals(before + 1, posts.getItemCount());

        GroupChatActivity chat = createGroupAndOpenIt(community, "Walkers", "Uma Rao");
        assertEquals("Walkers", ((TextView) chat.findViewById(R.id.tv_subheading)).getText().toString());
        // The roomid extra of the chat's intent is the group id, and Uma's user record stores that
        // same id under her rooms.
        String groupId = chat.getIntent().getStringExtra("roomid");
        assertEquals(groupId, Host.read("users/" + uma + "/rooms/" + groupId));

        // A picture goes to the group with the caption given on its preview.
        Host.sendPicture(chat, chat.findViewById(R.id.image_add_attachment), "Our path");
        RecyclerView messages = chat.findViewById(R.id.recycler_messages);
        // A 1200-high layout is enough to bind the first message row, which holds the picture's
        // caption.
        messages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 720, 1200);
        assertEquals("Our path", ((TextView) messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_message)).getText().toString());

        chat.findViewById(R.id.iv_extra_option).performClick();
        menu(R.id.edit);
        EditGroupActivity edit = openForResult(chat);
        // The first click on the edit action opens the name for editing and the second one saves
        // it, with the new name typed in between.
        edit.findViewById(R.id.text_edit_action).performClick();
        Host.type(edit, R.id.editGroupName, "Morning walkers");
        edit.findViewById(R.id.text_edit_action).performClick();
        Host.settle();
        // Runs main-looper tasks that fall due within the next 600 ms, so work posted with a delay
        // after the save has run before the toast is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(edit.getString(R.string.str_group_name_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Morning walkers", Host.read("rooms/" + groupId + "/groupInfo/name"));

        edit.findViewById(R.id.layoutAddMembers).performClick();
        AddMembersActivity add = openForResult(edit);
        // Uma is already a member, so she is not offered as someone to add.
        assertNull(row(add.findViewById(R.id.recycleListFriend), "Uma Rao"));
        row(add.findViewById(R.id.recycleListFriend), "Wes Hall").performClick();
        add.findViewById(R.id.text_post).performClick();
        Host.settle();
        assertTrue(add.isFinishing());
        returnResult(edit, add);
        assertNotNull(Host.read("rooms/" + groupId + "/member/" + wes));
        RecyclerView members = edit.findViewById(R.id.recycleListFriend);
        // The three members are Vic, Uma and the newly added Wes.
        assertEquals(3, members.getAdapter().getItemCount());

        row(members, "Uma Rao").performClick();
        // Clicking a member row asks for confirmation, and the positive button removes that member
        // and the group from her user record.
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.str_participant_removed), ShadowToast.getTextOfLatestToast());
        assertNull(Host.read("users/" + uma + "/rooms/" + groupId));
        assertEquals(2, members.getAdapter().getItemCount());
        // Adding members opened and left without a change keeps the changes made before.
        edit.findViewById(R.id.layoutAddMembers).performClick();
        AddMembersActivity none = openForResult(edit);
        // Leaving the add screen with back and no choice must not undo the rename or the member
        // changes made before it.
        none.onBackPressed();
        returnResult(edit, none);
        edit.onBackPressed();
        returnResult(chat, edit);
        assertEquals("Morning walkers", ((TextView) chat.findViewById(R.id.tv_subheading)).getText().toString());

        chat.findViewById(R.id.iv_extra_option).performClick();
        menu(R.id.delete);
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(chat.getString(R.string.str_group_deleted_message), ShadowToast.getTextOfLatestToast());
        // Deleting removes the room itself and the link under each remaining member, checked here
        // for Wes.
        assertNull(Host.read("rooms/" + groupId));
        assertNull(Host.read("users/" + wes + "/rooms/" + groupId));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aMemberLeavesAGroupWhileItsAdminCannot() {
        // Yara's id is kept for the paths; Xeno, signed in last, creates the group and is its
        // admin.
        int yara = Host.signIn("yara@example.org", "Yara Nasser", "secret8");
        Host.signIn("xeno@example.org", "Xeno Park", "secret8");
        ActivityController<CommunityActivity> own = community();
        GroupChatActivity adminChat = createGroupAndOpenIt(own, "Readers", "Yara Nasser");
        adminChat.findViewById(R.id.iv_extra_option).performClick();
        // The admin's menu has no leave item.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.leave));
        String groupId = adminChat.getIntent().getStringExtra("roomid");
        // Where the group is not stored yet, it comes from the server, and the admin menu still shows.
        com.ralbedor.thedailywheel.messaging.data.GroupDB.getInstance(adminChat).deleteGroup(groupId);
        GroupChatActivity fetched = (GroupChatActivity) Host.open(adminChat.getIntent());
        fetched.findViewById(R.id.iv_extra_option).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete));

        // Signing Yara in again makes her the acting user, a member rather than the admin.
        Host.signIn("yara@example.org", "Yara Nasser", "secret8");
        ActivityController<CommunityActivity> community = community();
        row(Host.tab(community.get(), CommunityActivity.GroupsFragment.class).findViewById(R.id.recycler_groups), "Readers").performClick();
        GroupChatActivity chat = Host.next(community.get());
        chat.findViewById(R.id.iv_extra_option).performClick();
        // A member's menu has no delete item, only leave.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete));
        menu(R.id.leave);
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(chat.getString(R.string.str_group_left_message), ShadowToast.getTextOfLatestToast());
        // Leaving removes Yara from the room's members and removes the room from her own user
        // record.
        assertNull(Host.read("rooms/" + groupId + "/member/" + yara));
        assertNull(Host.read("users/" + yara + "/rooms/" + groupId));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void usersBlockedInPrivacyAreSavedBothWaysAndShownTickedAgain() {
        // Amir, signed in last, does the blocking and Zoe is blocked.
        int zoe = Host.signIn("zoe@example.org", "Zoe Blum", "secret8");
        int amir = Host.signIn("amir@example.org", "Amir Khan", "secret8");
        ActivityController<CommunityActivity> community = community();
        community.get().findViewById(R.id.iv_extra_option).performClick();
        menu(R.id.privacy);
        PrivacyActivity privacy = Host.next(community.get());
        // Clicking Zoe's row ticks her, and btnAddGroup saves the selection and closes the screen.
        row(privacy.findViewById(R.id.recycleUsers), "Zoe Blum").performClick();
        privacy.findViewById(R.id.btnAddGroup).performClick();
        Host.settle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isFinishing());
        // The block is stored both ways: the blocker's record holds a list of blocked id strings,
        // and the blocked user's record maps the blocker's id to true.
        assertEquals(java.util.Collections.singletonList(String.valueOf(zoe)), Host.read("users/" + amir + "/privacy/blocked"));
        assertEquals(Boolean.TRUE, Host.read("users/" + zoe + "/privacy/blockers/" + amir));

        // Reopening the privacy screen with the same intent must show Zoe's row with the selected
        // checkbox drawable and leave the screen open.
        PrivacyActivity again = (PrivacyActivity) Host.open(privacy.getIntent());
        View zoeRow = row(again.findViewById(R.id.recycleUsers), "Zoe Blum");
        assertEquals(R.drawable.checkbox_selected, shadowOf(((android.widget.ImageView) zoeRow.findViewById(R.id.imageSelectParticipant)).getDrawable()).getCreatedFromResId());
        assertFalse(again.isFinishing());
    }
}
