package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a folder's page list (or of the search results): the page's template (category),
 * title, icon and folder. The page list also uses it, with id -1, for its header image row. Two
 * rows are the same page when their ids are equal.
 */
public class PageList {

    /**
     * A primitive int, 0 when absent. The header row is given -1 through setId so it cannot match
     * a page that has a positive id.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("bucket_id")
    private int bucketId;
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("icon_image")
    private String iconImage;
    /**
     * Primitive, so it reads false when the key is missing.
     */
    @Expose
    @SerializedName("custom_image")
    private boolean customImage;
    @Expose
    @SerializedName("bucket_name")
    private String bucketName;
    /**
     * Has no JSON annotations. It is set on the device for the header row through setHeader_image.
     */
    private String headerImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getCategory() {
        return category;
    }

    public Data getData() {
        return data;
    }

    public String getIcon_image() {
        return iconImage;
    }

    public boolean isCustom_image() {
        return customImage;
    }

    public String getBucket_name() {
        return bucketName;
    }

    public String getHeader_image() {
        return headerImage;
    }

    public void setHeader_image(String headerImage) {
        this.headerImage = headerImage;
    }

    @Override
    public boolean equals(Object other) {
        // Equal by id alone, so any two header rows with id -1 are equal to each other.
        return other instanceof PageList && ((PageList) other).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, consistent with equals.
        return id;
    }

    /** The page's title, and for a web-link page its address. */
    public static class Data {

        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url")
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
