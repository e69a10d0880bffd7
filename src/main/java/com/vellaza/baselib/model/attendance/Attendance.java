/*
 * Mirrors one attendance record as Gson reads it: work-profile date, day type and scheduled times;
 * punch-in and punch-out time, location, geofence and linked submissions; absence and leave flags;
 * and auto punch-out settings. Every field has a serialized name matching its JSON key and
 * @Expose, so it is kept even when Gson is set to skip unexposed fields. Boxed Integer fields stay
 * null when their key is absent, while boolean fields fall back to false. Only some fields have
 * setters; the rest hold whatever parsing left.
 */
package com.vellaza.baselib.model.attendance;

import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Attendance {

    /**
     * Boxed, so a record without an id key reads as null rather than 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("auto_punch_out_type")
    @Expose
    private String autoPunchOutType;

    /**
     * Type, time and duration of auto punch-out arrive as separate keys; the duration is boxed, so
     * it is null when absent.
     */
    @SerializedName("auto_punch_out_duration")
    @Expose
    private Integer autoPunchOutDuration;

    /**
     * Primitive: a missing key leaves it false. getIsAutoPunchedOut returns it boxed and
     * getAutoPunchedOut returns it as a primitive.
     */
    @Expose
    @SerializedName("is_auto_punched_out")
    private boolean isAutoPunchedOut;

    @SerializedName("punch_in_prapatra_id")
    @Expose
    private Integer punchInPrapatraId;

    @SerializedName("absent_prapatra_id")
    @Expose
    private Integer absentPrapatraId;

    @SerializedName("punch_in_geofence_name")
    @Expose
    private String punchInGeoFenceName;

    @SerializedName("punch_out_geofence_name")
    @Expose
    private String punchOutGeoFenceName;

    /**
     * Declared as List here but ArrayList for punch-out; Gson fills both with ArrayList instances,
     * yet only the punch-out getter promises that type.
     */
    @SerializedName("punch_in_geofence_data")
    @Expose
    private List<String> punchInGeoFenceData;

    @SerializedName("punch_out_geofence_data")
    @Expose
    private ArrayList<String> punchOutGeoFenceData;

    /**
     * These flags default to false when the key is missing, so an absent flag cannot be told apart
     * from an explicit false.
     */
    @SerializedName("has_applied_leave")
    @Expose
    private boolean hasAppliedLeave;

    @SerializedName("has_missed_attendance")
    @Expose
    private boolean hasMissedAttendance;

    @SerializedName("punch_in_geofence_id")
    @Expose
    private Integer punchInGeoFenceId;

    @SerializedName("punch_out_geofence_id")
    @Expose
    private Integer punchOutGeoFenceId;

    /**
     * Dates and times in this class stay the raw strings sent in JSON; nothing here parses or
     * checks their format.
     */
    @SerializedName("work_profile_date")
    @Expose
    private String workProfileDate;

    @SerializedName("working_day_type")
    @Expose
    private String workingDayType;

    @SerializedName("work_profile_name")
    @Expose
    private String workProfileName;

    @SerializedName("work_status")
    @Expose
    private String workStatus;

    /**
     * Boxed, so an absent duration reads null, but setDuration takes an int, so that setter can
     * never put null back.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;

    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("work_profile_start_time")
    @Expose
    private String workProfileStartTime;
    @SerializedName("work_profile_end_time")
    @Expose
    private String workProfileEndTime;
    @SerializedName("work_profile_id")
    @Expose
    private Integer workProfileId;

    @SerializedName("auto_punch_out_time")
    @Expose
    private String autoPunchOutTime;

    /**
     * Null when absent, so arithmetic on these values must check for null before unboxing, or it
     * throws NullPointerException.
     */
    @SerializedName("full_day_duration")
    @Expose
    private Integer fullDayDuration;
    @SerializedName("half_day_duration")
    @Expose
    private Integer halfDayDuration;

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("punch_in_location")
    @Expose
    private String punchInLocation;
    @SerializedName("punch_out_location")
    @Expose
    private String punchOutLocation;
    @SerializedName("attendance_punch_in_interlink")
    @Expose
    private Interlink attendancePunchInInterlink;
    @SerializedName("attendance_punch_out_interlink")
    @Expose
    private Interlink attendancePunchOutInterlink;
    @SerializedName("attendance_absent_interlink")
    @Expose
    private Interlink attendanceAbsentInterlink;
    /**
     * Each string key maps to a list of TaskPrapatra entries; the getters return the stored map,
     * so changes made by a caller alter this record.
     */
    @SerializedName("attendance_absent_submissions")
    @Expose
    private Map<String, List<TaskPrapatra>> attendanceAbsentSubmissions;
    @SerializedName("attendance_punch_in_submissions")
    @Expose
    private Map<String, List<TaskPrapatra>> attendancePunchInSubmissions;
    @SerializedName("attendance_punch_out_submissions")
    @Expose
    private Map<String, List<TaskPrapatra>> attendancePunchOutSubmissions;

    public String getWorkProfileDate() {
        return workProfileDate;
    }

    public void setWorkProfileDate(String workProfileDate) {
        this.workProfileDate = workProfileDate;
    }

    public Integer getWorkProfileId() {
        return workProfileId;
    }

    public void setWorkProfileId(Integer workProfileId) {
        this.workProfileId = workProfileId;
    }

    public String getWorkingDayType() {
        return workingDayType;
    }

    public void setWorkingDayType(String workingDayType) {
        this.workingDayType = workingDayType;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * The int argument is autoboxed into the Integer field; a caller holding a possibly null
     * Integer must check it first, since unboxing null throws NullPointerException.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWorkProfileStartTime() {
        return workProfileStartTime;
    }

    public void setWorkProfileStartTime(String workProfileStartTime) {
        this.workProfileStartTime = workProfileStartTime;
    }

    public String getWorkProfileEndTime() {
        return workProfileEndTime;
    }

    public void setWorkProfileEndTime(String workProfileEndTime) {
        this.workProfileEndTime = workProfileEndTime;
    }

    /**
     * The primitive field is autoboxed on return, so the result is never null even though the
     * Boolean type allows it.
     */
    public Boolean getIsAutoPunchedOut() {
        return isAutoPunchedOut;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException instead of clearing the flag.
     */
    public void setIsAutoPunchedOut(Boolean isAutoPunchedOut) {
        this.isAutoPunchedOut = isAutoPunchedOut;
    }

    public String getPunchInLocation() {
        return punchInLocation;
    }

    public void setPunchInLocation(String punchInLocation) {
        this.punchInLocation = punchInLocation;
    }

    public String getPunchOutLocation() {
        return punchOutLocation;
    }

    public void setPunchOutLocation(String punchOutLocation) {
        this.punchOutLocation = punchOutLocation;
    }

    public Integer getPunchInPrapatraId() {
        return punchInPrapatraId;
    }

    public void setPunchInPrapatraId(Integer punchInPrapatraId) {
        this.punchInPrapatraId = punchInPrapatraId;
    }

    public Integer getPunchOutPrapatraId() {
        return punchOutPrapatraId;
    }

    public void setPunchOutPrapatraId(Integer punchOutPrapatraId) {
        this.punchOutPrapatraId = punchOutPrapatraId;
    }

    /**
     * Declared after its accessors; Java field order does not affect access, and Gson matches it
     * by the punch_out_prapatra_id key alone.
     */
    @SerializedName("punch_out_prapatra_id")
    @Expose
    private Integer punchOutPrapatraId;

    public Integer getAbsentPrapatraId() {
        return absentPrapatraId;
    }

    public void setAbsentPrapatraId(Integer absentPrapatraId) {
        this.absentPrapatraId = absentPrapatraId;
    }

    public String getWorkProfileName() {
        return workProfileName;
    }

    public void setWorkProfileName(String workProfileName) {
        this.workProfileName = workProfileName;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Same value as getIsAutoPunchedOut, returned unboxed.
     */
    public boolean getAutoPunchedOut() {
        return isAutoPunchedOut;
    }

    public Integer getPunchInGeoFenceId() {
        return punchInGeoFenceId;
    }

    public Integer getPunchOutGeoFenceId() {
        return punchOutGeoFenceId;
    }

    public String getAutoPunchOutType() {
        return autoPunchOutType;
    }

    public String getAutoPunchOutTime() {
        return autoPunchOutTime;
    }

    public Integer getAutoPunchOutDuration() {
        return autoPunchOutDuration;
    }

    public Integer getFullDayDuration() {
        return fullDayDuration;
    }

    public Integer getHalfDayDuration() {
        return halfDayDuration;
    }

    public Interlink getAttendanceAbsentInterlink() {
        return attendanceAbsentInterlink;
    }

    public Map<String, List<TaskPrapatra>> getAttendanceAbsentSubmissions() {
        return attendanceAbsentSubmissions;
    }

    /**
     * Returns the stored list itself; edits by the caller change this record.
     */
    public List<String> getPunchInGeoFenceData() {
        return punchInGeoFenceData;
    }

    public Interlink getAttendancePunchInInterlink() {
        return attendancePunchInInterlink;
    }

    public Map<String, List<TaskPrapatra>> getAttendancePunchInSubmissions() {
        return attendancePunchInSubmissions;
    }

    public Interlink getAttendancePunchOutInterlink() {
        return attendancePunchOutInterlink;
    }

    public Map<String, List<TaskPrapatra>> getAttendancePunchOutSubmissions() {
        return attendancePunchOutSubmissions;
    }

    public String getName() {
        return name;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean getHasAppliedLeave() {
        return hasAppliedLeave;
    }

    public boolean getHasMissedAttendance() {
        return hasMissedAttendance;
    }

    public String getPunchInGeoFenceName() {
        return punchInGeoFenceName;
    }

    public String getPunchOutGeoFenceName() {
        return punchOutGeoFenceName;
    }

    public ArrayList<String> getPunchOutGeoFenceData() {
        return punchOutGeoFenceData;
    }
}
