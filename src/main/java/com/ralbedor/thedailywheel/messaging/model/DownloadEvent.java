/*
 * Immutable event carrying a download id, its media id and a status string, all set once in the
 * constructor.
 */
package com.ralbedor.thedailywheel.messaging.model;

/**
 * EventBus event of a change in an offline download's state.
 */
public class DownloadEvent {
    private final int downloadId;
    private final int mediaId;
    private final String status;

    public DownloadEvent(int downloadId, int mediaId, String status) {
        this.downloadId = downloadId;
        this.mediaId = mediaId;
        this.status = status;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getStatus() {
        return status;
    }
}
