/*
 * Read-only record of one language's introduction video: its link, title, media credit and
 * thumbnail storage URL, each returned unchanged by its getter; the class has no setters.
 */
package com.ralbedor.thedailywheel.vo;

/**
 * The introduction video of one language, read from "introductionObject".
 */
public class IntVideo {
    private String video_link;
    private String title;
    private String media_by;
    private String video_thumbnail_storage_url;

    public String getVideo_link() {
        return video_link;
    }

    public String getTitle() {
        return title;
    }

    public String getMedia_by() {
        return media_by;
    }

    public String getVideo_thumbnail_storage_url() {
        return video_thumbnail_storage_url;
    }
}
