/*
 * Robolectric tests of the paid-access screens, both checked against the backend replacement's
 * payment list. That list outlives single tests because the server is started only once per
 * sandbox. The first test opens the subscription screen and follows its terms link. It then opens
 * the plans screen, finds an empty plan list and backs out with no payment recorded. The second
 * hands the plans screen a purchase whose signature fails the check, so only an error toast
 * appears; saving the same purchase directly records a payment, marks the user subscribed and
 * leads to a welcome screen whose register button starts registration.
 */
package com.ralbedor.thedailywheel.activity.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.AboutActivity;
import com.ralbedor.thedailywheel.activity.ui.RegistrationActivity;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void thePlansScreenGetsNoPaymentWithoutTheStore() {
        // Counting first matters: payments left by earlier tests in the same sandbox stay on the
        // server.
        int payments = TestMandalaApplication.server.payments.size();
        SubscriptionActivity subscription = (SubscriptionActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
        subscription.findViewById(R.id.text_terms).performClick();
        Intent terms = shadowOf(subscription).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), terms.getComponent().getClassName());
        // 2002 is the page value that AboutTest shows opening the terms and privacy page.
        assertEquals(2002, terms.getIntExtra("Bundle", 0));

        subscription.findViewById(R.id.btn_purchase).performClick();
        InAppBillingActivity plans = Host.next(subscription);
        // The plan list has no items in this sandbox.
        assertEquals(0, ((RecyclerView) plans.findViewById(R.id.recycleList)).getAdapter().getItemCount());
        plans.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plans).getResultCode());
        assertEquals(payments, TestMandalaApplication.server.payments.size());
    }

    @Test
    public void aPurchaseIsCheckedAgainstTheKeyAndARecordedOneWelcomesAGuest() throws Exception {
        int payments = TestMandalaApplication.server.payments.size();
        InAppBillingActivity plans = (InAppBillingActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), InAppBillingActivity.class));
        // Matches the productId inside the purchase JSON below.
        plans.selectedSKU = "mandala_full_access_yearly";
        // Only a test may hand the app a purchase; its signature is not the store's.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"mandala_full_access_yearly\",\"purchaseState\":0,"
                + "\"purchaseTime\":1000,\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "c2lnbmF0dXJl");
        plans.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // The check rejects the signature, so the listener shows this toast and the next lines
        // confirm no payment was recorded.
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertEquals(payments, TestMandalaApplication.server.payments.size());

        // Calling DataSave directly records the same purchase that the listener refused.
        plans.DataSave(purchase);
        Host.settle();
        assertEquals(payments + 1, TestMandalaApplication.server.payments.size());
        // The new record sits at index payments, the old size. Its end time is purchaseTime 1000
        // plus 31536000000, which is 365 × 86,400,000 ms, giving 31536001000.
        assertEquals(1000 + 31536000000L, TestMandalaApplication.server.payments.get(payments).get("subscription_end_time").getAsLong());
        assertTrue(plans.getSharedPreferences("MANDALA KIT", 0).getBoolean("billing_subscribed", false));
        WelcomeActivity welcome = Host.next(plans);
        welcome.findViewById(R.id.btn_register).performClick();
        Intent register = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("fromPurchaseFlow", false));
    }
}
