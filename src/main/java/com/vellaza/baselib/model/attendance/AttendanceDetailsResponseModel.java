/*
 * Groups one attendance record with its comments and activity-log entries, read from the
 * attendance, comments and activity_log keys. Each getter returns null when its key is absent.
 */
package com.vellaza.baselib.model.attendance;

import com.vellaza.baselib.model.ActivityLog;
import com.vellaza.baselib.model.Comments;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AttendanceDetailsResponseModel {

    /**
     * The explicit null equals the default, so a missing comments key leaves null rather than an
     * empty list.
     */
    @Expose
    @SerializedName("comments")
    private ArrayList<Comments> comments = null;

    @Expose
    @SerializedName("activity_log")
    private ArrayList<ActivityLog> activityLogs;

    @Expose
    @SerializedName("attendance")
    private Attendance attendance;

    public com.vellaza.baselib.model.attendance.Attendance getAttendance() {
        return attendance;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    public ArrayList<ActivityLog> getActivityLogs() {
        return activityLogs;
    }

}
