/*
 * Holds one activity-log entry read through Gson, mapping the created_at, text and author_type
 * keys onto read-only strings; created_at is kept unparsed.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

public class ActivityLog {

    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("text")
    private String text;

    @SerializedName("author_type")
    private String authorType;

    public String getAuthorType() {
        return authorType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getText() {
        return text;
    }

}
