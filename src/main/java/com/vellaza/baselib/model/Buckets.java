/*
 * Gson model of one page of folders plus the pagination for the next request.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the info center's folders (buckets).
 */
public class Buckets {

    @Expose
    @SerializedName("buckets")
    private List<BucketItem> buckets;
    @Expose
    @SerializedName("pagination")
    private Pagination pagination;

    public List<BucketItem> getBuckets() {
        return buckets;
    }

    public Pagination getPagination() {
        // Describes this page, so the caller knows whether to ask for more.
        return pagination;
    }
}
