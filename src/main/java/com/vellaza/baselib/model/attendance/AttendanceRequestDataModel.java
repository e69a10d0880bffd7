package com.vellaza.baselib.model.attendance;

import com.google.b.a.a_2;
import com.google.b.a.c_2;

import java.util.Date;

/**
 * Has no no-arg constructor and no accessors, so every value is fixed at construction.
 */
public class AttendanceRequestDataModel {

    @a_2
    @c_2(a = "action")
    private String action;

    /**
     * A primitive, so it is always sent as true or false and is never null.
     */
    @a_2
    @c_2(a = "has_applied_leave")
    private boolean hasAppliedLeave;

    @a_2
    @c_2(a = "prapatra_data_id")
    private Integer prapatraDataID;

    @a_2
    @c_2(a = "location")
    private String location;

    /**
     * Kept as a Date, so the time it carries is whatever the caller passed in.
     */
    @a_2
    @c_2(a = "submitted_at")
    private Date submittedAt;

    public AttendanceRequestDataModel(String action, boolean hasAppliedLeave, Integer prapatraDataID, String location, Date submittedAt) {
        this.action = action;
        this.hasAppliedLeave = hasAppliedLeave;
        this.prapatraDataID = prapatraDataID;
        this.location = location;
        this.submittedAt = submittedAt;
    }
}
