/*
 * Declares the database operations on DownloadRequest rows: replacing inserts and updates,
 * deletion by key, and per-language reads filtered by download state.
 */
package com.ralbedor.thedailywheel.offline.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DownloadsDao {
    /**
     * With REPLACE, a request whose media id and language already exist overwrites that row; the
     * returned list holds one row id per argument.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(DownloadRequest... requests);

    @Delete
    int delete(DownloadRequest request);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(DownloadRequest request);

    @Query("SELECT * FROM downloadrequest WHERE download_language = :lang AND download_state = 'COMPLETED'")
    List<DownloadRequest> fetchAllCompleted(String lang);

    @Query("SELECT * FROM downloadrequest WHERE download_language = :lang AND (download_state = 'COMPLETED' OR download_state = 'IN_PROGRESS')")
    List<DownloadRequest> fetchAll(String lang);

}
