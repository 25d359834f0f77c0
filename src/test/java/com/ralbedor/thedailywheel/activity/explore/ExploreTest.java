/*
 * Robolectric tests of the Explore tab's lists and detail screens: Bodhi tree videos,
 * publications, courses and events, and the My community link. explore() opens Home, moves the
 * pager to page 3, taps a row of the Explore list and returns whatever activity that tap started.
 * row() reads child views of a list screen's "listView" container, so indexes count heading rows
 * as well as items. The tests check which rows are locked, what detail screens show, the favourite
 * dialog, paging that resumes after the network comes back, and adding an event to the calendar.
 */
package com.ralbedor.thedailywheel.activity.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.SubscriptionActivity;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;
import com.ralbedor.thedailywheel.activity.ui.Home;
import com.ralbedor.thedailywheel.messaging.views.CommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /** The Explore tab of Home, with its row at this position tapped. */
    private static <T extends android.app.Activity> T explore(int row) {
        // The returned type is inferred from the caller's variable, so each test gets its own list
        // activity without a cast; a wrong type would fail with ClassCastException.
        Home home = (Home) Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        // The tab's content loads after the page change, so the list is only read once pending
        // work has settled.
        Host.settle();
        ((ViewGroup) pager.findViewById(R.id.list_view_home_explore)).getChildAt(row).performClick();
        return Host.next(home);
    }

    private static View row(android.app.Activity list, int index) {
        // This returns the child view at the index, not the adapter position, so heading rows take
        // up indexes too.
        return ((ViewGroup) list.findViewById(R.id.listView)).getChildAt(index);
    }

    @Test
    public void bodhiTreeVideosLockWithoutASampleAndOpenTheDetails() {
        BodhiTreeActivity tree = explore(0);
        assertEquals("Questions under the tree", ((TextView) row(tree, 0).findViewById(R.id.lv_title)).getText().toString());
        // A video without a sample is shown but disabled, so it cannot be tapped.
        assertFalse(row(tree, 1).isEnabled());
        row(tree, 0).performClick();
        Intent video = shadowOf(tree).getNextStartedActivity();
        assertEquals(ExoDoublePlayerActivity.class.getName(), video.getComponent().getClassName());
        // The tapped row's media reference (501) and the fromBodhiTree flag are passed to the
        // player.
        assertEquals(501, video.getIntExtra("media_ref_no", 0));
        assertTrue(video.getBooleanExtra("fromBodhiTree", false));
    }

    @Test
    public void publicationsComeUnderTheirTagsAndOpenTheirDetail() {
        Host.signIn("mia@example.org", "Mia Costa", "secret12");
        Host.subscribe();
        PublicationsActivity publications = explore(1);
        // Tag headings are plain TextView rows mixed in with items: Books at index 0, Articles at
        // 3, Talks at 5. So indexes 1 and 2 are the items under Books.
        assertEquals("Books", ((TextView) row(publications, 0)).getText().toString());
        assertEquals("Articles", ((TextView) row(publications, 3)).getText().toString());
        assertEquals("Talks", ((TextView) row(publications, 5)).getText().toString());
        ToggleButton favourite = row(publications, 1).findViewById(R.id.tg_subcat_fav);
        favourite.performClick();
        Host.settle();
        assertEquals(publications.getString(R.string.INFO_FAVORITE_ADDED_SUCCESSFULLY), Host.dialogMessage());

        row(publications, 2).performClick();
        ExpSubCatDetailActivity detail = Host.next(publications);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_publication).getVisibility());
        // The "Title: " label is stripped so only the publication's own title is compared.
        assertEquals("The open hand", ((TextView) detail.findViewById(R.id.txt_pub_title)).getText().toString().replace("Title: ", ""));
        assertEquals("English, French", ((TextView) detail.findViewById(R.id.txt_publication_lang)).getText().toString());
    }

    @Test
    public void anEventsPageMissedOfflineIsLoadedOnceBackOnline() throws Exception {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back after the simulated outage.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The extra seeded events are held in a try-with-resources block, so close is called when
        // the test ends, whether or not it passes.
        try (AutoCloseable more = Host.seedCopies("events", 0, "event_ref_no", 900, 10)) {
            CoursesEventsListActivity list = explore(2);
            ViewGroup rows = list.findViewById(R.id.listView);
            android.widget.ScrollView scroll = list.findViewById(R.id.scroll_homelist);
            // The first page shows 10 rows.
            assertEquals(10, rows.getChildCount());
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // Scrolling to the bottom while offline shows the no-network message instead of
            // loading the next page.
            scroll.scrollTo(0, 100_000);
            assertEquals(list.getString(R.string.str_no_network), Host.dialogMessage());
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Scrolling to the top first makes the next scrollTo a real change; scrollTo to the
            // position the view is already at fires no scroll event, so no page would be
            // requested.
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, 100_000);
            Host.settle();
            // 10 rows plus the 2 of the next page give 12, so the page that was missed is loaded
            // once.
            assertEquals(12, rows.getChildCount());
        }
    }

    @Test
    public void anEventIsShownAndAddedToTheCalendar() {
        CoursesEventsListActivity events = explore(2);
        assertEquals("Spring retreat", ((TextView) row(events, 0).findViewById(R.id.txt_subcat_title)).getText().toString());
        row(events, 0).performClick();
        ExpSubCatDetailActivity detail = Host.next(events);
        TextView date = detail.findViewById(R.id.txt_subcat_detail_date);
        assertTrue(date.isShown());
        // The event's start and end dates are shown together on one line.
        assertEquals("Date: 10 Apr 2027 - 12 Apr 2027", date.getText().toString());

        // The calendar permissions are granted before the add button is checked and tapped, so the
        // insert reaches the content resolver.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        assertTrue(detail.findViewById(R.id.iv_addcal).isShown());
        detail.findViewById(R.id.iv_addcal).performClick();
        Host.settle();
        // The shadow resolver records inserts; the first recorded insert must carry the event's
        // title.
        ContentValues event = shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Spring retreat", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(detail.getString(R.string.str_event_added), Host.dialogMessage());
    }

    @Test
    public void myCommunityAsksNonSubscribersToSubscribe() {
        Home home = (Home) Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        Host.settle();
        // With no signed-in subscriber, My community opens the subscription screen.
        pager.findViewById(R.id.text_my_community).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
