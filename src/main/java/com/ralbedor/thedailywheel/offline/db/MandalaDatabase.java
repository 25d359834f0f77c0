/*
 * Declares the Room database at schema version 1, with DownloadRequest as its only table, and
 * hands out its DAO.
 */
package com.ralbedor.thedailywheel.offline.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {DownloadRequest.class}, version = 1, exportSchema = false)
public abstract class MandalaDatabase extends RoomDatabase {
    public abstract DownloadsDao downloadsDao();
}
