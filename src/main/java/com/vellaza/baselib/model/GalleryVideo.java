/*
 * Read-only Gson model: the two strings come only from the thumbnail_url and youtube_id keys,
 * because there are no setters.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A YouTube video of a gallery page.
 */
public class GalleryVideo {

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @Expose
    @SerializedName("youtube_id")
    private String youtubeId;

    public String getThumbnail_url() {
        return thumbnailUrl;
    }

    public String getYoutube_id() {
        return youtubeId;
    }
}
