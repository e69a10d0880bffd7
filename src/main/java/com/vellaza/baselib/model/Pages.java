/*
 * Gson fills the folder name, the header image URL, the page rows and the pagination from one
 * response. There are no setters.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a folder's pages, with the folder's name and its optional header image.
 */
public class Pages {

    @Expose
    @SerializedName("bucket_name")
    private String bucketName;
    /**
     * Null when the folder has no header image.
     */
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("pages")
    private List<PageList> pages;
    /**
     * current_page and total_count describe where this page stands within all the pages.
     */
    @Expose
    @SerializedName("pagination")
    private Pagination pagination;

    public String getBucket_name() {
        return bucketName;
    }

    public String getImage_url() {
        return imageUrl;
    }

    public List<PageList> getPages() {
        return pages;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
