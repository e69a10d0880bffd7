/*
 * Gson body of a new comment: the resource it belongs to, by id and type, and its text.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A new comment on a resource (for example a booking), as it is posted.
 */
public class Comment {

    /**
     * resource_id and resource_type together name the thing commented on; neither alone picks it
     * out.
     */
    @Expose
    @SerializedName("resource_id")
    private int resource_id;

    @Expose
    @SerializedName("resource_type")
    private String resource_type;

    /**
     * Sent as given; nothing here trims or checks it.
     */
    @Expose
    @SerializedName("text")
    private String text;

    public int getResource_id() {
        return resource_id;
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
