/*
 * Represents an attendance shift as a value with getters only, sharing every JSON key except
 * action and start_date with Attendance. It is built either by Gson from the shift_info object
 * that AttendanceDataResponseModel wraps, or in code through one constructor taking all 36 values
 * in field order. With no no-argument constructor, Gson creates instances without running it, so
 * absent keys leave Java defaults: 0 for ints, false for booleans, null for objects. Unlike
 * Attendance, geofence and prapatra ids here are primitive ints, so a missing id reads 0.
 */
package com.vellaza.baselib.model.attendance;

import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendanceDataModel {

    /**
     * action has no counterpart key in Attendance; it is stored and returned as a plain string.
     */
    @Expose
    @SerializedName(value = "action")
    private String action;

    @Expose
    @SerializedName(value = "name")
    private String name;

    @Expose
    @SerializedName(value = "work_profile_date")
    private String workProfileDate;

    @Expose
    @SerializedName(value = "work_profile_end_time")
    private String workProfileEndTime;

    @Expose
    @SerializedName(value = "work_profile_start_time")
    private String workProfileStartTime;

    @Expose
    @SerializedName(value = "working_day_type")
    private String workingDayType;

    /**
     * start_date is the other key with no counterpart in Attendance, which carries only end_date.
     */
    @Expose
    @SerializedName(value = "start_date")
    private String startDate;

    @Expose
    @SerializedName(value = "start_time")
    private String startTime;

    @Expose
    @SerializedName(value = "punch_in_location")
    private String punchInLocation;

    /**
     * Primitive int, so a shift without this key reads 0 and the constructor cannot pass null; a 0
     * cannot be told apart from an absent key.
     */
    @Expose
    @SerializedName(value = "punch_in_geofence_id")
    private int punchInGeoFenceId;

    @Expose
    @SerializedName(value = "punch_in_geofence_name")
    private String punchInGeoFenceName;

    /**
     * Stored as passed in; getPunchInGeoFenceData returns this same list.
     */
    @Expose
    @SerializedName(value = "punch_in_geofence_data")
    private ArrayList<String> punchInGeoFenceData;

    /**
     * Same int rule as the geofence id: a missing punch_in_prapatra_id reads 0.
     */
    @Expose
    @SerializedName(value = "punch_in_prapatra_id")
    private int punchInPrapatraId;

    @Expose
    @SerializedName(value = "attendance_punch_in_interlink")
    private Interlink attendancePunchInInterlink;

    @Expose
    @SerializedName(value = "attendance_punch_in_submissions")
    private Map<String, List<TaskPrapatra>> attendancePunchInSubmissions;


    @Expose
    @SerializedName(value = "end_date")
    private String endDate;

    @Expose
    @SerializedName(value = "end_time")
    private String endTime;

    /**
     * Field drops the is prefix used in Attendance, but the JSON key is still is_auto_punched_out
     * and the accessor is isAutoPunchedOut; false when absent.
     */
    @Expose
    @SerializedName(value = "is_auto_punched_out")
    private boolean autoPunchedOut;

    @Expose
    @SerializedName(value = "punch_out_location")
    private String punchOutLocation;

    @Expose
    @SerializedName(value = "punch_out_geofence_id")
    private int punchOutGeoFenceId;

    @Expose
    @SerializedName(value = "punch_out_geofence_name")
    private String punchOutGeoFenceName;

    /**
     * The key is punch_out_geofence_data even though this field and its getter spell Geofence with
     * a lower-case f.
     */
    @Expose
    @SerializedName(value = "punch_out_geofence_data")
    private ArrayList<String> punchOutGeofenceData;

    @Expose
    @SerializedName(value = "punch_out_prapatra_id")
    private int punchOutPrapatraId;

    @Expose
    @SerializedName(value = "attendance_punch_out_interlink")
    private Interlink attendancePunchOutInterlink;

    @Expose
    @SerializedName(value = "attendance_punch_out_submissions")
    private Map<String, List<TaskPrapatra>> attendancePunchOutSubmissions;

    /**
     * Read through hasAppliedLeave(), named after the field rather than with a get or is prefix;
     * false when the key is absent.
     */
    @Expose
    @SerializedName(value = "has_applied_leave")
    private boolean hasAppliedLeave;

    @Expose
    @SerializedName(value = "has_missed_attendance")
    private boolean hasMissedAttendance;

    /**
     * Defaults to 0 when absent, like the other prapatra ids.
     */
    @Expose
    @SerializedName(value = "absent_prapatra_id")
    private int absentPrapatraId;

    @Expose
    @SerializedName(value = "attendance_absent_interlink")
    private Interlink attendanceAbsentInterlink;

    @Expose
    @SerializedName(value = "attendance_absent_submissions")
    private Map<String, List<TaskPrapatra>> attendanceAbsentSubmissions;

    @Expose
    @SerializedName(value = "work_status")
    private String workStatus;

    @Expose
    @SerializedName(value = "auto_punch_out_type")
    private String autoPunchOutType;

    @Expose
    @SerializedName(value = "auto_punch_out_time")
    private String autoPunchOutTime;

    /**
     * The three durations are boxed, unlike the ids, so they read null when absent and the
     * constructor accepts null for them.
     */
    @Expose
    @SerializedName(value = "auto_punch_out_duration")
    private Integer autoPunchOutDuration;

    @Expose
    @SerializedName(value = "full_day_duration")
    private Integer fullDayDuration;

    @Expose
    @SerializedName(value = "half_day_duration")
    private Integer halfDayDuration;

    /**
     * Assigns each of the 36 arguments to the field of the same name, in declaration order and
     * with no checks. Lists, maps and Interlink objects are stored by reference, so later changes
     * by the caller show through the getters. Arguments are positional and many share a type, so a
     * swap compiles silently: workProfileEndTime comes before workProfileStartTime, so passing
     * start then end in that order stores each time in the other's field.
     */
    public AttendanceDataModel(String action, String name, String workProfileDate, String workProfileEndTime,
                               String workProfileStartTime, String workingDayType, String startDate,
                               String startTime, String punchInLocation, int punchInGeoFenceId,
                               String punchInGeoFenceName, ArrayList<String> punchInGeoFenceData,
                               int punchInPrapatraId, Interlink attendancePunchInInterlink,
                               Map<String, List<TaskPrapatra>> attendancePunchInSubmissions, String endDate,
                               String endTime, boolean autoPunchedOut, String punchOutLocation,
                               int punchOutGeoFenceId, String punchOutGeoFenceName,
                               ArrayList<String> punchOutGeofenceData, int punchOutPrapatraId,
                               Interlink attendancePunchOutInterlink,
                               Map<String, List<TaskPrapatra>> attendancePunchOutSubmissions,
                               boolean hasAppliedLeave, boolean hasMissedAttendance, int absentPrapatraId,
                               Interlink attendanceAbsentInterlink,
                               Map<String, List<TaskPrapatra>> attendanceAbsentSubmissions, String workStatus,
                               String autoPunchOutType, String autoPunchOutTime,
                               Integer autoPunchOutDuration, Integer fullDayDuration, Integer halfDayDuration) {
        this.action = action;
        this.name = name;
        this.workProfileDate = workProfileDate;
        this.workProfileEndTime = workProfileEndTime;
        this.workProfileStartTime = workProfileStartTime;
        this.workingDayType = workingDayType;
        this.startDate = startDate;
        this.startTime = startTime;
        this.punchInLocation = punchInLocation;
        this.punchInGeoFenceId = punchInGeoFenceId;
        this.punchInGeoFenceName = punchInGeoFenceName;
        this.punchInGeoFenceData = punchInGeoFenceData;
        this.punchInPrapatraId = punchInPrapatraId;
        this.attendancePunchInInterlink = attendancePunchInInterlink;
        this.attendancePunchInSubmissions = attendancePunchInSubmissions;
        this.endDate = endDate;
        this.endTime = endTime;
        this.autoPunchedOut = autoPunchedOut;
        this.punchOutLocation = punchOutLocation;
        this.punchOutGeoFenceId = punchOutGeoFenceId;
        this.punchOutGeoFenceName = punchOutGeoFenceName;
        this.punchOutGeofenceData = punchOutGeofenceData;
        this.punchOutPrapatraId = punchOutPrapatraId;
        this.attendancePunchOutInterlink = attendancePunchOutInterlink;
        this.attendancePunchOutSubmissions = attendancePunchOutSubmissions;
        this.hasAppliedLeave = hasAppliedLeave;
        this.hasMissedAttendance = hasMissedAttendance;
        this.absentPrapatraId = absentPrapatraId;
        this.attendanceAbsentInterlink = attendanceAbsentInterlink;
        this.attendanceAbsentSubmissions = attendanceAbsentSubmissions;
        this.workStatus = workStatus;
        this.autoPunchOutType = autoPunchOutType;
        this.autoPunchOutTime = autoPunchOutTime;
        // Integer arguments are stored as given, null included, so the matching getters can return
        // null.
        this.autoPunchOutDuration = autoPunchOutDuration;
        this.fullDayDuration = fullDayDuration;
        this.halfDayDuration = halfDayDuration;
    }

    /**
     * Returned exactly as read or passed to the constructor; nothing here checks its value.
     */
    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getWorkProfileDate() {
        return workProfileDate;
    }

    public String getWorkProfileEndTime() {
        return workProfileEndTime;
    }

    public String getWorkProfileStartTime() {
        return workProfileStartTime;
    }

    public String getWorkingDayType() {
        return workingDayType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPunchInLocation() {
        return punchInLocation;
    }

    public int getPunchInGeoFenceId() {
        return punchInGeoFenceId;
    }

    public String getPunchInGeoFenceName() {
        return punchInGeoFenceName;
    }

    /**
     * Returns the stored list itself; a caller that modifies it changes this shift.
     */
    public ArrayList<String> getPunchInGeoFenceData() {
        return punchInGeoFenceData;
    }

    public int getPunchInPrapatraId() {
        return punchInPrapatraId;
    }

    public Interlink getAttendancePunchInInterlink() {
        return attendancePunchInInterlink;
    }

    public Map<String, List<TaskPrapatra>> getAttendancePunchInSubmissions() {
        return attendancePunchInSubmissions;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Reads autoPunchedOut; Attendance exposes the same key through getIsAutoPunchedOut and
     * getAutoPunchedOut.
     */
    public boolean isAutoPunchedOut() {
        return autoPunchedOut;
    }

    public String getPunchOutLocation() {
        return punchOutLocation;
    }

    public int getPunchOutGeoFenceId() {
        return punchOutGeoFenceId;
    }

    public String getPunchOutGeoFenceName() {
        return punchOutGeoFenceName;
    }

    /**
     * Same reference rule as the punch-in list: the stored ArrayList is handed out, not a copy.
     */
    public ArrayList<String> getPunchOutGeofenceData() {
        return punchOutGeofenceData;
    }

    public int getPunchOutPrapatraId() {
        return punchOutPrapatraId;
    }

    public Interlink getAttendancePunchOutInterlink() {
        return attendancePunchOutInterlink;
    }

    public Map<String, List<TaskPrapatra>> getAttendancePunchOutSubmissions() {
        return attendancePunchOutSubmissions;
    }

    /**
     * False when has_applied_leave was absent, the same as an explicit false.
     */
    public boolean hasAppliedLeave() {
        return hasAppliedLeave;
    }

    public int getAbsentPrapatraId() {
        return absentPrapatraId;
    }

    public Interlink getAttendanceAbsentInterlink() {
        return attendanceAbsentInterlink;
    }

    public Map<String, List<TaskPrapatra>> getAttendanceAbsentSubmissions() {
        return attendanceAbsentSubmissions;
    }

    /**
     * False when has_missed_attendance was absent, the same as an explicit false.
     */
    public boolean hasMissedAttendance() {
        return hasMissedAttendance;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public String getAutoPunchOutType() {
        return autoPunchOutType;
    }

    public String getAutoPunchOutTime() {
        return autoPunchOutTime;
    }

    /**
     * May return null; unboxing the result into an int throws NullPointerException.
     */
    public Integer getAutoPunchOutDuration() {
        return autoPunchOutDuration;
    }

    public Integer getFullDayDuration() {
        return fullDayDuration;
    }

    /**
     * May return null, like the other two durations; check before unboxing.
     */
    public Integer getHalfDayDuration() {
        return halfDayDuration;
    }
}
