package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One info center folder: its name, picture or label, and how many pages it holds. Two items are
 * the same folder when their ids are equal (the folder list skips folders it already shows).
 */
public class BucketItem {

    @Expose
    @SerializedName("id")
    private int id;
    /**
     * The name arrives as a TextValue object, not a plain string.
     */
    @Expose
    @SerializedName("name")
    private TextValue name;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("page_count")
    private int pageCount;

    public int getId() {
        return id;
    }

    public TextValue getName() {
        return name;
    }

    public String getImage_url() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public int getPage_count() {
        return pageCount;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id counts, so a refreshed folder with a new name or count equals the one
        // already shown.
        return other instanceof BucketItem && ((BucketItem) other).id == id;
    }

    @Override
    public int hashCode() {
        // The id serves as the hash, matching equals.
        return id;
    }
}
