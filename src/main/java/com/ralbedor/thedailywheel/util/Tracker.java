/*
 * Stores the user's actions as a JSON array in preferences and posts them to the tracker endpoint
 * on one background thread. logAction appends an action and queues a send; send posts the whole
 * stored array and, on HTTP 200, removes only the entries it sent. Both change the store under the
 * instance lock, so actions logged during a post survive.
 */
package com.ralbedor.thedailywheel.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.ralbedor.thedailywheel.async.AsyncUtils;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the user's actions (codes 1-26 of Constants) in the "MANDALA TRACKER KIT" preferences
 * and sends them to USER_TRACKER off the UI thread. Sent actions are dropped from the store; when
 * a send fails they wait for the next action. Nothing here throws to the caller.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    /**
     * One instance for the process; arguments given to later getInstance calls are ignored.
     */
    private static Tracker instance;

    private final String androidId;
    private final SharedPreferences mandalaKit;
    private final SharedPreferences trackerKit;
    /**
     * A single thread, so sends run one after another and never overlap.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private Tracker(String androidId, SharedPreferences mandalaKit, SharedPreferences trackerKit) {
        this.androidId = androidId;
        this.mandalaKit = mandalaKit;
        this.trackerKit = trackerKit;
    }

    public static synchronized Tracker getInstance(String androidId, SharedPreferences mandalaKit, SharedPreferences trackerKit) {
        if (instance == null) {
            instance = new Tracker(androidId, mandalaKit, trackerKit);
        }
        return instance;
    }

    public void logAction(int actionType, String refNumber) {
        try {
            JSONObject action = new JSONObject();
            action.put(Constants.ACTION, actionType);
            // A null reference is stored as "".
            action.put(Constants.ACTION_DATA, refNumber == null ? "" : refNumber);
            action.put(Constants.TIMESTAMP, System.currentTimeMillis());
            // Reading, appending and writing happen under the same lock as the trimming in send,
            // so no action is lost between them.
            synchronized (this) {
                JSONArray actions = pending();
                actions.put(action);
                trackerKit.edit().putString(Constants.USER_ACTIONS, actions.toString()).apply();
            }
            // Each action queues a send; a send that finds the store empty returns at once.
            sender.execute(this::send);
        } catch (Exception e) {
            Log.e(TAG, "logAction", e);
        }
    }

    private JSONArray pending() {
        try {
            // An unreadable stored value counts as no actions.
            return new JSONArray(trackerKit.getString(Constants.USER_ACTIONS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void send() {
        try {
            JSONArray actions;
            synchronized (this) {
                actions = pending();
            }
            if (actions.length() == 0) {
                return;
            }
            JSONObject body = new JSONObject();
            body.put(Constants.USER_ID, androidId);
            // 0 when no user reference number is stored.
            body.put(Constants.USER_REFERENCE_NUMBER, mandalaKit.getInt(Constants.USER_REFERENCE_NUMBER, 0));
            body.put(Constants.USER_ACTIONS, actions);
            HttpResponseVO responseVO = new HttpResponseVO();
            HttpUtilNew.post(EndPoint.USER_TRACKER, body.toString().getBytes(StandardCharsets.UTF_8),
                    AsyncUtils.getHeaders(mandalaKit), responseVO);
            // Any status but 200, or an exception, leaves every action stored for the next send.
            if (responseVO.getResponseCode() == Constants.HTTP_OK_200) {
                synchronized (this) {
                    JSONArray now = pending();
                    JSONArray rest = new JSONArray();
                    // Drops the entries that were sent and keeps those added meanwhile: 3 sent
                    // with 5 now stored keeps entries 3 and 4.
                    for (int i = actions.length(); i < now.length(); i++) {
                        rest.put(now.get(i));
                    }
                    trackerKit.edit().putString(Constants.USER_ACTIONS, rest.toString()).apply();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Actions not sent yet: " + e.getMessage());
        }
    }
}
