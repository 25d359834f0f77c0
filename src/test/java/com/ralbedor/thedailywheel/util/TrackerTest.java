/*
 * Robolectric test that signs a user in, taps the set-intention and save controls on the
 * quick-link screen, and checks the tracked actions the test server received. Only actions from
 * this user with timestamps since the test began are kept, and they must be exactly two, in order.
 */
package com.ralbedor.thedailywheel.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.QuickLinkActivity;
import com.ralbedor.thedailywheel.activity.ui.TestMandalaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void theUsersActionsReachTheServerInOrderWithTheirUser() {
        // The start time is taken before sign-in so that actions recorded earlier on the shared
        // test server are dropped by the timestamp check below.
        long start = System.currentTimeMillis();
        int user = Host.signIn("gus@example.org", "Gus Lam", "secret8");
        QuickLinkActivity intentions = (QuickLinkActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), QuickLinkActivity.class).putExtra("Ideas", 3));
        intentions.findViewById(R.id.tv_setintention).performClick();
        intentions.findViewById(R.id.tv_intent_save).performClick();
        Host.settle();

        List<Integer> actions = new ArrayList<>();
        for (JsonObject sent : TestMandalaApplication.server.trackedActions) {
            // Batches sent for other users are skipped; each batch carries one user number and a
            // list of actions.
            if (sent.get("user_ref_no").getAsInt() != user) continue;
            for (JsonElement action : sent.getAsJsonArray("user_actions")) {
                if (action.getAsJsonObject().get("timestamp").getAsLong() >= start) actions.add(action.getAsJsonObject().get("action").getAsInt());
            }
        }
        // List equality checks both count and order: the two clicks must arrive as 8 then 9, and
        // any other action this user tracked after start fails the test.
        assertEquals(List.of(8, 9), actions);
    }
}
