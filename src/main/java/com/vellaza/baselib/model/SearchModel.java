package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The info center pages that match a search, as page-list rows.
 */
public class SearchModel {

    /**
     * Uses the same row type as a folder's page list. There is no pagination object here.
     */
    @Expose
    @SerializedName("pages")
    private List<PageList> pages;

    public List<PageList> getPages() {
        return pages;
    }
}
