/*
 * Outgoing attendance payload that is built once through its constructor and then serialized by
 * Gson. It has no getters, so its only readers are Gson's reflection and the wrapper that nests
 * it.
 */
package com.vellaza.baselib.model.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AttendanceRequestDataModel {

    @Expose
    @SerializedName("action")
    private String action;

    /**
     * This is a primitive boolean, so it is always written as true or false and is never left out.
     */
    @Expose
    @SerializedName("has_applied_leave")
    private boolean hasAppliedLeave;

    @Expose
    @SerializedName("prapatra_data_id")
    private Integer prapatraDataID;

    @Expose
    @SerializedName("location")
    private String location;

    /**
     * Written in Gson's configured date format. With default settings, Gson leaves out null
     * fields, so a null date produces no "submitted_at" key.
     */
    @Expose
    @SerializedName("submitted_at")
    private Date submittedAt;

    public AttendanceRequestDataModel(String action, boolean hasAppliedLeave, Integer prapatraDataID, String location, Date submittedAt) {
        this.action = action;
        this.hasAppliedLeave = hasAppliedLeave;
        this.prapatraDataID = prapatraDataID;
        this.location = location;
        this.submittedAt = submittedAt;
    }
}
