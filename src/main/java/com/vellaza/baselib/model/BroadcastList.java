/*
 * Gson model of one broadcast row with flags for what the full broadcast carries. equals and
 * hashCode look only at id, so a list can test a new row against the rows it holds.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One row of the broadcast list. Two rows are equal when their ids are, so a page that arrives
 * twice adds no rows.
 */
public class BroadcastList {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("department")
    private String department;

    @Expose
    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * Lets the row show an attachment marker without loading the broadcast.
     */
    @Expose
    @SerializedName("has_attachment")
    private boolean has_attachment;

    @Expose
    @SerializedName("has_interlink")
    private boolean has_interlink;

    @Expose
    @SerializedName("has_weblink")
    private boolean has_weblink;

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDepartment() {
        return department;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isHas_attachment() {
        return has_attachment;
    }

    public boolean isHas_interlink() {
        return has_interlink;
    }

    public boolean isHas_weblink() {
        return has_weblink;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id counts: rows 42 "Old" and 42 "New" are equal, so contains finds the old row
        // although the subject changed.
        return other instanceof BroadcastList && ((BroadcastList) other).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, matching equals: equal ids give equal hashes, as HashSet and
        // HashMap need.
        return id;
    }
}
