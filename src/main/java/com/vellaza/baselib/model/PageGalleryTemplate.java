/*
 * Gson fills the player key, the Data block and the interlinks. Data nests the cover photo as a
 * CoverPhoto object with its own url and text, and holds the photo, video and document lists.
 * There are no setters, so every value comes from deserialisation. Any list may be null when its
 * key is missing.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.interlink_model.Interlink;

import java.util.List;

/**
 * The gallery page: cover photo, title, photos, videos (with the key of the video player),
 * documents and interlinks.
 */
public class PageGalleryTemplate {

    /**
     * The key sits at the page level, next to data, not inside Data.
     */
    @Expose
    @SerializedName("youtube_api_key")
    private String youtubeApiKey;
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("interlinks")
    private List<Interlink> interlinks;

    public String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    public Data getData() {
        return data;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }

    /**
     * The gallery's contents. Each list is typed by its own model: DocumentList for files,
     * GalleryVideo for videos and GalleryPhotos for photos.
     */
    public static class Data {

        @Expose
        @SerializedName("cover_photo")
        private CoverPhoto coverPhoto;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("document_list")
        private List<DocumentList> documentList;
        @Expose
        @SerializedName("videos")
        private List<GalleryVideo> videos;
        @Expose
        @SerializedName("photos")
        private List<GalleryPhotos> photos;

        public CoverPhoto getCover_photo() {
            return coverPhoto;
        }

        public String getTitle() {
            return title;
        }

        public List<DocumentList> getDocument_list() {
            return documentList;
        }

        public List<GalleryVideo> getVideos() {
            return videos;
        }

        public List<GalleryPhotos> getPhotos() {
            return photos;
        }
    }

    /**
     * Unlike the detail template, where the cover photo is a bare URL string, here it is an object
     * with a url and a caption.
     */
    public static class CoverPhoto {

        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("text")
        private String text;

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }
    }
}
