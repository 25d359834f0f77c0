/*
 * Tests two quick-link screens that QuickLinkActivity shows for its Ideas extra: 3 for intentions
 * and 5 for the favourites library. The intention test goes through the save checks, the reminder
 * time picker and the added list, then the detail screen's duration, reminder, review and pie
 * chart, and finally deletion. The library test first posts favourites to the server through
 * HttpUtilNew with the user's authorization header, then lists them, opens a quote, and drops one
 * by toggling it off. It ends by recreating the screen.
 */
package com.ralbedor.thedailywheel.quicklinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.IntentionDetailActivity;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.activity.ui.QuoteActivity;
import com.ralbedor.thedailywheel.customviews.PieView;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.util.HttpUtilNew;
import com.ralbedor.thedailywheel.util.Utility;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickLinksTest {

    private static QuickLinkActivity quickLink(int ideas) {
        return (QuickLinkActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), QuickLinkActivity.class).putExtra("Ideas", ideas));
    }

    /** The share of the pie's first slice (total success), as the chart holds it. */
    private static float totalSuccessShare(PieView chart) throws ReflectiveOperationException {
        Field slices = PieView.class.getDeclaredField("slices");
        slices.setAccessible(true);
        Object first = ((List<?>) slices.get(chart)).get(0);
        Field percent = first.getClass().getDeclaredField("percent");
        percent.setAccessible(true);
        return percent.getFloat(first);
    }

    @Test
    public void anIntentionIsAddedReviewedOnItsDetailAndDeleted() throws Exception {
        Host.signIn("nora@example.org", "Nora Berg", "secret8");
        QuickLinkActivity intentions = quickLink(3);
        assertEquals(View.VISIBLE, intentions.findViewById(R.id.ll_gotointention).getVisibility());

        intentions.findViewById(R.id.tv_setintention).performClick();
        intentions.findViewById(R.id.tv_intent_save).performClick();
        // Saving with no title shows the err_intention dialog, and the neutral button dismisses
        // it.
        assertEquals(intentions.getString(R.string.err_intention), Host.dialogMessage());
        Host.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);

        // The title's line breaks are dropped when it is listed, so "Be patient\nwith my
        // sister\n\n" shows as "Be patientwith my sister".
        Host.type(intentions, R.id.et_intention_title, "Be patient\nwith my sister\n\n");
        intentions.findViewById(R.id.tv_intent_save).performClick();
        // With a title but no reminder, saving shows err_reminder instead.
        assertEquals(intentions.getString(R.string.err_reminder), Host.dialogMessage());
        Host.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        intentions.findViewById(R.id.ll_remainder).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 5);
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("07:05", ((TextView) intentions.findViewById(R.id.tv_intent_time)).getText().toString());
        intentions.findViewById(R.id.tv_intent_save).performClick();
        Host.settle();
        assertEquals(intentions.getString(R.string.INFO_INTENTION_ADDED_SUCCESSFULLY), Host.dialogMessage());
        LinearLayout list = intentions.findViewById(R.id.ll_intentinflator);
        assertEquals(1, list.getChildCount());
        assertEquals("Be patientwith my sister", ((TextView) list.getChildAt(0).findViewById(R.id.tv_intent_title)).getText().toString());

        list.getChildAt(0).performClick();
        IntentionDetailActivity detail = Host.next(intentions);
        // The new intention shows a 14 day duration, its 07:05 reminder and a zero first slice
        // before any review.
        assertEquals("14 " + detail.getString(R.string.str_days), ((TextView) detail.findViewById(R.id.tv_int_duration)).getText().toString());
        assertEquals("07:05", ((TextView) detail.findViewById(R.id.tv_int_reminder)).getText().toString());
        assertEquals(0f, totalSuccessShare(detail.findViewById(R.id.progress_chart)), 0);

        ((RadioButton) detail.findViewById(R.id.radio_totalsuccess)).setChecked(true);
        detail.findViewById(R.id.tv_intent_submit_review).performClick();
        Host.settle();
        assertEquals(detail.getString(R.string.INFO_REVIEW_SUBMITTED), ShadowToast.getTextOfLatestToast());
        // After a total-success review the options are disabled, the submit button is gone and the
        // first slice rises from 0 to 7.
        assertFalse(detail.findViewById(R.id.radio_nosuccess).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_intent_submit_review).getVisibility());
        assertEquals(7f, totalSuccessShare(detail.findViewById(R.id.progress_chart)), 0);

        detail.findViewById(R.id.text_post).performClick();
        // Deleting asks for confirmation, then shows an info dialog whose neutral button closes
        // the detail screen.
        Host.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(detail.getString(R.string.INFO_INTENTION_DELETED_SUCCESSFULLY), Host.dialogMessage());
        Host.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(detail.isFinishing());

        QuickLinkActivity again = quickLink(3);
        // Reopening the intentions list shows no rows and the empty-state link again.
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.ll_intentinflator)).getChildCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_gotointention).getVisibility());
    }

    @Test
    public void theLibraryListsFavouritesOpensAQuoteAndDropsAnUnfavouredOne() throws Exception {
        Host.signIn("omar@example.org", "Omar Haddad", "secret8");
        // Each pair is a favourite type code and reference number, posted as active with the
        // user's authorization header; the library lists them in this order, the video title first
        // and the quote second.
        for (String[] favourite : new String[][]{{"1", "101"}, {"3", "2"}}) {
            HttpUtilNew.post(EndPoint.ADD_FAV_URL, new JSONObject().put("fav_obj_type_cd", favourite[0]).put("fav_obj_ref_no", favourite[1])
                    .put("fav_active", "1").toString().getBytes(), Collections.singletonMap("Authorization",
                    Utility.getAuthorizationHeader("omar@example.org", "secret8")), new HttpResponseVO());
        }
        QuickLinkActivity library = quickLink(5);
        LinearLayout list = library.findViewById(R.id.lv_library);
        assertEquals(2, list.getChildCount());
        assertEquals("Finding stillness", ((TextView) list.getChildAt(0).findViewById(R.id.lv_title)).getText().toString());
        View quote = list.getChildAt(1);
        // The quote's favourite toggle starts checked.
        assertTrue(((ToggleButton) quote.findViewById(R.id.tg_lv_fav)).isChecked());

        quote.performClick();
        QuoteActivity quoteScreen = Host.next(library);
        assertEquals("Patience is the companion of wisdom.", ((TextView) quoteScreen.findViewById(R.id.quote_title)).getText().toString());
        assertEquals("- Saint Augustine", ((TextView) quoteScreen.findViewById(R.id.quote_author)).getText().toString());

        // Toggling the favourite off removes the row from the library after a confirming dialog.
        quote.findViewById(R.id.tg_lv_fav).performClick();
        Host.settle();
        assertEquals(library.getString(R.string.INFO_FAVORITE_REMOVED_SUCCESSFULLY), Host.dialogMessage());
        assertEquals(1, list.getChildCount());

        // Turned, the screen shows one library, not the restored one under a new one.
        QuickLinkActivity turned = Robolectric.buildActivity(QuickLinkActivity.class, library.getIntent()).setup().recreate().get();
        Host.settle();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }
}
