package com.vellaza.baselib.model.interlink_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group of linked items (forms, pages, links) attached to a broadcast, page, booking or payment link.
 */
public class Interlink {

    @Expose
    @SerializedName("items")
    private List<Item> items;

    /**
     * Null, not empty, when the JSON has no "items" key.
     */
    public List<Item> getItems() {
        return items;
    }
}
