/*
 * Describes one download as a row of the DownloadRequest table and as a Parcelable that can be
 * passed between Android components. Rows are keyed by the pair of media id and language, so each
 * media item has at most one row per language. DownloadsDao_Impl fills instances through the
 * no-argument constructor and the setters. The private Parcel constructor and writeToParcel carry
 * the same eight fields across a Parcel.
 */
package com.ralbedor.thedailywheel.offline.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * The composite primary key and the unique index cover the same two columns, so a second row with
 * an equal pair conflicts; the DAO resolves that conflict by replacing the old row.
 */
@Entity(tableName = "DownloadRequest", primaryKeys = {"media_id", "download_language"},
        indices = {@Index(value = {"media_id", "download_language"}, unique = true)})
public class DownloadRequest implements Parcelable {
    // The DAO uses this constructor to build each row read from a cursor, then calls all eight
    // setters.
    public DownloadRequest() {
    }

    @ColumnInfo(name = "download_id")
    private int downloadId;

    @NonNull
    @ColumnInfo(name = "media_id")
    private int mediaId;

    @ColumnInfo(name = "download_name")
    private String downloadName;

    // The column is NOT NULL, so the value must not be null when the row is written; a new
    // instance holds "e" until the setter changes it.
    @NonNull
    @ColumnInfo(name = "download_language")
    private String downloadLanguage = "e";

    @ColumnInfo(name = "download_url")
    private String downloadUrl;

    @ColumnInfo(name = "download_path")
    private String downloadPath;

    @ColumnInfo(name = "download_state")
    private String downloadState;

    @ColumnInfo(name = "media_length")
    private String mediaLength;

    // Reads fields in exactly the order writeToParcel writes them: the two ints first, then the
    // six strings. Reordering one side without the other shifts every value into the wrong field.
    private DownloadRequest(Parcel in) {
        mediaId = in.readInt();
        downloadId = in.readInt();
        downloadName = in.readString();
        downloadLanguage = in.readString();
        downloadUrl = in.readString();
        downloadPath = in.readString();
        downloadState = in.readString();
        mediaLength = in.readString();
    }

    // Android looks up this public static field to rebuild instances from a Parcel; newArray
    // returns an array of nulls of the requested size.
    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    // Zero means the parcel holds no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(mediaId);
        dest.writeInt(downloadId);
        dest.writeString(downloadName);
        dest.writeString(downloadLanguage);
        dest.writeString(downloadUrl);
        dest.writeString(downloadPath);
        dest.writeString(downloadState);
        dest.writeString(mediaLength);
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public String getDownloadLanguage() {
        return downloadLanguage;
    }

    public void setDownloadLanguage(String downloadLanguage) {
        this.downloadLanguage = downloadLanguage;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public String getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(String mediaLength) {
        this.mediaLength = mediaLength;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "DownloadRequest{" +
                "mediaId=" + mediaId +
                ", downloadId='" + downloadId + '\'' +
                ", downloadName='" + downloadName + '\'' +
                ", downloadLanguage='" + downloadLanguage + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", downloadState='" + downloadState + '\'' +
                ", mediaLength='" + mediaLength + '\'' +
                '}';
    }

}
