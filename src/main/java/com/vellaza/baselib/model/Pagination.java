package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a paged list stands: the page just sent and the number of items in all pages.
 */
public class Pagination {

    /**
     * Primitive ints, so both read 0 when the pagination object lacks the key.
     */
    @Expose
    @SerializedName("current_page")
    private int currentPage;
    @Expose
    @SerializedName("total_count")
    private int totalCount;

    public int getCurrent_page() {
        return currentPage;
    }

    public int getTotal_count() {
        return totalCount;
    }
}
