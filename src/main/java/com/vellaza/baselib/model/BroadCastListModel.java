/*
 * Gson model of one page of broadcasts plus the pagination used to ask for the next one.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's broadcasts (GET me/broadcasts.json) with its pagination.
 */
public class BroadCastListModel {

    @Expose
    @SerializedName("broadcasts")
    private List<BroadcastList> broadcastList;

    @Expose
    @SerializedName("pagination")
    private Pagination pagination;

    public List<BroadcastList> getBroadcastList() {
        return broadcastList;
    }

    /**
     * Describes this page, so the caller can tell whether another page follows.
     */
    public Pagination getPagination() {
        return pagination;
    }
}
