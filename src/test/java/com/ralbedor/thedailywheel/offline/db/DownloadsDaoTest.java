/*
 * Checks the downloads DAO of the Room database, built in the Robolectric application with
 * main-thread queries allowed. A second insert with the same media id and language replaces the
 * first, fetchAllCompleted filters by state and language, a delete with a null state removes one
 * row, and fetchAll filters by language only.
 */
package com.ralbedor.thedailywheel.offline.db;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsDaoTest {

    /**
     * Builds a download row whose name is derived from the media id, so the name for id 2 is
     * "Audio 2".
     */
    private static DownloadRequest row(int mediaId, String lang, String state) {
        DownloadRequest r = new DownloadRequest();
        r.setMediaId(mediaId);
        r.setDownloadLanguage(lang);
        r.setDownloadName("Audio " + mediaId);
        r.setDownloadState(state);
        return r;
    }

    @Test
    public void completedDownloadsAreListedPerLanguageAndReplacedByMediaAndLanguage() {
        MandalaDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MandalaDatabase.class, "mandala.db")
                .allowMainThreadQueries().build();
        DownloadsDao dao = db.downloadsDao();
        dao.insertAll(row(1, "e", "IN_PROGRESS"), row(2, "e", "COMPLETED"), row(3, "f", "COMPLETED"));
        // Two completed English rows rather than three show this insert replaced the in-progress
        // row for media 1.
        dao.insertAll(row(1, "e", "COMPLETED"));

        List<DownloadRequest> english = dao.fetchAllCompleted("e");
        assertEquals(2, english.size());
        // The return value is the number of rows removed, so exactly one matches media 2 in "e".
        assertEquals(1, dao.delete(row(2, "e", null)));
        assertEquals(1, dao.fetchAllCompleted("e").size());
        assertEquals(1, dao.fetchAllCompleted("f").size());

        // Downloads under way in another language are not this language's.
        dao.insertAll(row(4, "f", "IN_PROGRESS"));
        // Only media 1 remains in English, and the in-progress row 4 in "f" is not counted for
        // "e".
        assertEquals(1, dao.fetchAll("e").size());
        db.close();
    }
}
