/*
 * An end-to-end test of the community "my posts" screen. A signed-in user reaches
 * CommunityActivity through QuickLinkActivity with "Ideas" set to 6, opens My posts from the
 * overflow popup menu, writes a post with a gallery picture, finds it listed on the My posts tab,
 * and long-presses the picture to download it. The My posts activity is built through an
 * ActivityController so the test can pause and resume it to reload the list after the writer
 * closes. myPosts picks out the fragment of the tab that is showing.
 */
package com.ralbedor.thedailywheel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MyCommunityTest {

    @Test
    public void aPostWrittenWithAPictureIsListedAmongMyPostsAndItsPictureDownloads() throws Exception {
        Host.signIn("bo@example.org", "Bo Lind", "secret8");
        // The storage permission is granted first, so neither the attachment nor the download
        // stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.net.Uri picture = Host.galleryPicture();
        QuickLinkActivity link = (QuickLinkActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), QuickLinkActivity.class).putExtra("Ideas", 6));
        CommunityActivity community = Host.next(link);
        community.findViewById(R.id.iv_extra_option).performClick();
        // performIdentifierAction runs the My posts menu item as if it had been tapped.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.my_posts, 0);
        // The activity is built from the intent the community screen started, not opened through
        // Host, so the test keeps its controller and can pause and resume it later.
        ActivityController<MyCommunityActivity> mine = Robolectric.buildActivity(MyCommunityActivity.class,
                shadowOf(community).getNextStartedActivity()).setup();
        Host.settle();
        ((ViewPager) mine.get().findViewById(R.id.viewpager_my_community)).setCurrentItem(1);
        Host.settle();

        mine.get().findViewById(R.id.image_write_post).performClick();
        WhatsOnMindActivity write = Host.next(mine.get());
        write.findViewById(R.id.image_add_attachment).performClick();
        // The attachment picker's result returns the gallery picture's Uri; the preview becoming
        // visible shows it was accepted.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        Host.settle();
        assertEquals(View.VISIBLE, write.findViewById(R.id.image_post).getVisibility());
        // The text contains double quotes, and the exact same string must appear in the listed row
        // later.
        Host.type(write, R.id.edit_post, "Grateful for \"quiet\" mornings");
        write.findViewById(R.id.text_post).performClick();
        Host.settle();
        // Posting finishes the writer screen once the request has completed.
        assertTrue(write.isFinishing());

        // Pausing and resuming the My posts activity makes it fetch its list again, now including
        // the new post.
        mine.pause().resume();
        Host.settle();
        RecyclerView posts = myPosts(mine.get());
        assertEquals(1, posts.getAdapter().getItemCount());
        // The list is measured and laid out at 720 by 2000 pixels so that view holders exist;
        // without a layout pass findViewHolderForAdapterPosition would return null.
        posts.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        posts.layout(0, 0, 720, 2000);
        View row = posts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Grateful for \"quiet\" mornings", ((TextView) row.findViewById(R.id.text_message)).getText().toString());
        // The attachment view is visible only when the post carries a picture.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_attach).getVisibility());

        row.findViewById(R.id.image_attach).performLongClick();
        // A long press asks before downloading; accepting it queues exactly one DownloadManager
        // request and shows the downloaded message.
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) mine.get().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(mine.get().getString(R.string.str_downloaded), Host.dialogMessage());
    }

    /**
     * Returns the recycler view of the first MyPostFragment whose user-visible hint is set. The
     * hint is what picks out the tab being shown. It throws AssertionError when no such fragment
     * is attached.
     */
    private static RecyclerView myPosts(MyCommunityActivity mine) {
        for (androidx.fragment.app.Fragment fragment : mine.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.ralbedor.thedailywheel.subcategory.MyPostFragment && fragment.getUserVisibleHint()) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no visible my posts tab");
    }
}
