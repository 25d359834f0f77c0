/*
 * Keeps one dynamic launcher shortcut per media reference number, each opening
 * ExoDoublePlayerActivity with the video's extras. addVideoShortCut removes one listed shortcut
 * when a new id would go past the launcher's limit, then adds or updates the shortcut and reports
 * its use. ShortcutManager exists only from API 25, so callers must check the version first.
 */
package com.ralbedor.thedailywheel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.ExoDoublePlayerActivity;

import java.util.Collections;
import java.util.List;

/**
 * Dynamic launcher shortcuts back into the videos the user opened, one per media reference number.
 * When the launcher's limit is reached the oldest shortcut gives way.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public class ShortcutHelper {
    private final Activity activity;
    private final ShortcutManager shortcutManager;

    public ShortcutHelper(Activity activity) {
        this.activity = activity;
        this.shortcutManager = activity.getSystemService(ShortcutManager.class);
    }

    public void addVideoShortCut(int mediaRefNo, int subCatRefNo, String sampleVideoLink, String title, boolean fromBodhiTree) {
        // The id is the media reference number, so opening the same video again updates its
        // shortcut instead of adding another.
        String id = String.valueOf(mediaRefNo);
        // The shortcut carries no "Title", so opening it reports its use instead of adding it again.
        Intent intent = new Intent(activity, ExoDoublePlayerActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("media_ref_no", mediaRefNo)
                .putExtra(Constants.BUN_INTENT_REF_NO, subCatRefNo)
                .putExtra("sampleVideoLink", sampleVideoLink)
                .putExtra("fromBodhiTree", fromBodhiTree);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, id)
                .setShortLabel(title)
                .setLongLabel(title)
                .setIcon(Icon.createWithResource(activity, R.drawable.launcher))
                .setIntent(intent)
                .build();
        List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
        boolean known = false;
        // The loop checks every existing shortcut, so a match anywhere counts.
        for (ShortcutInfo existing : shortcuts) {
            known |= existing.getId().equals(id);
        }
        // For example, with a limit of 4 and four shortcuts, a new id first removes the first one
        // listed, and the list is back to four after the add; a known id removes nothing, since
        // the add updates it in place.
        if (!known && !shortcuts.isEmpty() && shortcuts.size() >= shortcutManager.getMaxShortcutCountPerActivity()) {
            shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcuts.get(0).getId()));
        }
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        // Reported after the add so the id already exists as a dynamic shortcut.
        reportShortcutUsed(id);
    }

    public void reportShortcutUsed(String id) {
        shortcutManager.reportShortcutUsed(id);
    }
}
