/*
 * Gson-mapped summary of attendance counts for a period: day totals, expected and actual work
 * figures, extra hours, and late punch-in and early punch-out totals. Each value is a boxed
 * Integer read from its snake_case key. Fields are declared both before and after the
 * constructors, but Java lets a constructor assign any instance field wherever it is declared, so
 * this layout does not change behaviour.
 */
package com.vellaza.baselib.model.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendanceMetric {
    @Expose
    @SerializedName("expected_working_days")
    private Integer expectedWorkingDays;

    @Expose
    @SerializedName("no_of_full_days")
    private Integer noOfFullDays;

    @Expose
    @SerializedName("no_of_half_days")
    private Integer noOfHalfDays;

    @Expose
    @SerializedName("no_of_absent_days")
    private Integer noOfAbsentDays;
    @Expose
    @SerializedName("expected_work_hours")
    private Integer expectedWorkHours;

    @Expose
    @SerializedName("actual_work_hours")
    private Integer actualWorkHours;

    /**
     * Used by Gson to create the object before it fills the fields from JSON.
     */
    public AttendanceMetric() {
    }

    /**
     * Declared between the constructors; the position has no effect on initialisation or on Gson
     * mapping.
     */
    @Expose
    @SerializedName("total_extra_hours_worked")
    private Integer totalExtraHoursWorked;

    /**
     * All nine parameters are Integer and positional, so passing two of them in the wrong order
     * still compiles and silently stores the values in the wrong fields. The order is: working
     * days, full, half and absent days, expected and actual hours, extra hours, late punch-ins,
     * early punch-outs.
     */
    public AttendanceMetric(Integer expectedWorkingDays, Integer noOfFullDays, Integer noOfHalfDays, Integer noOfAbsentDays, Integer expectedWorkHours, Integer actualWorkHours, Integer totalExtraHoursWorked, Integer totalLatePunchIn, Integer totalEarlyPunchOut) {
        this.expectedWorkingDays = expectedWorkingDays;
        this.noOfFullDays = noOfFullDays;
        this.noOfHalfDays = noOfHalfDays;
        this.noOfAbsentDays = noOfAbsentDays;
        this.expectedWorkHours = expectedWorkHours;
        this.actualWorkHours = actualWorkHours;
        this.totalExtraHoursWorked = totalExtraHoursWorked;
        this.totalLatePunchIn = totalLatePunchIn;
        this.totalEarlyPunchOut = totalEarlyPunchOut;
    }

    /**
     * A JSON number with a fraction, such as 2.5, cannot be read into an Integer and makes Gson
     * throw while parsing. A missing key leaves the field null.
     */
    @Expose
    @SerializedName("total_late_punch_in")
    private Integer totalLatePunchIn;

    @Expose
    @SerializedName("total_early_punch_out")
    private Integer totalEarlyPunchOut;

    /**
     * Returns null when the key was absent, so unboxing the result, for example in arithmetic or
     * comparison with an int, throws NullPointerException.
     */
    public Integer getExpectedWorkingDays() {
        return expectedWorkingDays;
    }

    public void setExpectedWorkingDays(Integer expectedWorkingDays) {
        this.expectedWorkingDays = expectedWorkingDays;
    }

    public Integer getNoOfFullDays() {
        return noOfFullDays;
    }

    public void setNoOfFullDays(Integer noOfFullDays) {
        this.noOfFullDays = noOfFullDays;
    }

    public Integer getNoOfHalfDays() {
        return noOfHalfDays;
    }

    public void setNoOfHalfDays(Integer noOfHalfDays) {
        this.noOfHalfDays = noOfHalfDays;
    }

    public Integer getNoOfAbsentDays() {
        return noOfAbsentDays;
    }

    public void setNoOfAbsentDays(Integer noOfAbsentDays) {
        this.noOfAbsentDays = noOfAbsentDays;
    }

    public Integer getExpectedWorkHours() {
        return expectedWorkHours;
    }

    public void setExpectedWorkHours(Integer expectedWorkHours) {
        this.expectedWorkHours = expectedWorkHours;
    }

    /**
     * Also null when absent. Callers comparing this value with getExpectedWorkHours should check
     * both values for null first.
     */
    public Integer getActualWorkHours() {
        return actualWorkHours;
    }

    public void setActualWorkHours(Integer actualWorkHours) {
        this.actualWorkHours = actualWorkHours;
    }

    public Integer getTotalExtraHoursWorked() {
        return totalExtraHoursWorked;
    }

    public void setTotalExtraHoursWorked(Integer totalExtraHoursWorked) {
        this.totalExtraHoursWorked = totalExtraHoursWorked;
    }

    public Integer getTotalLatePunchIn() {
        return totalLatePunchIn;
    }

    public void setTotalLatePunchIn(Integer totalLatePunchIn) {
        this.totalLatePunchIn = totalLatePunchIn;
    }

    public Integer getTotalEarlyPunchOut() {
        return totalEarlyPunchOut;
    }

    public void setTotalEarlyPunchOut(Integer totalEarlyPunchOut) {
        this.totalEarlyPunchOut = totalEarlyPunchOut;
    }

}
