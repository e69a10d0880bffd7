/*
 * Gson-mapped holder for an attendance history response, binding the JSON keys
 * "attendance_metric", "attendances" and "date_range" to a metric summary, a list of attendance
 * entries and a date range. Gson fills the fields reflectively, so the getters and setters are
 * only for callers.
 */
package com.vellaza.baselib.model.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AttendanceHistoryListModel {
    @Expose
    @SerializedName("attendance_metric")
    private AttendanceMetric attendanceMetric;

    @Expose
    @SerializedName("attendances")
    private ArrayList<Attendance> attendances = null;


    @Expose
    @SerializedName("date_range")
    private DateRange dateRange;

    /**
     * Gson uses a no-argument constructor when one exists, then sets the fields reflectively.
     */
    public AttendanceHistoryListModel() {
    }

    public AttendanceHistoryListModel(AttendanceMetric attendanceMetric, ArrayList<Attendance> attendances, DateRange dateRange) {
        this.attendanceMetric = attendanceMetric;
        this.attendances = attendances;
        this.dateRange = dateRange;
    }

    public AttendanceMetric getAttendanceMetric() {
        return attendanceMetric;
    }

    public void setAttendanceMetric(AttendanceMetric attendanceMetric) {
        this.attendanceMetric = attendanceMetric;
    }

    public ArrayList<Attendance> getAttendances() {
        return attendances;
    }

    public void setAttendances(ArrayList<Attendance> attendances) {
        this.attendances = attendances;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

}
