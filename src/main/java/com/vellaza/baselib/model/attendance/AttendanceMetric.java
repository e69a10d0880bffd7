package com.vellaza.baselib.model.attendance;

import com.google.b.a.a_2;
import com.google.b.a.c_2;

/**
 * Every count here is a boxed Integer, so an absent value stays null rather than zero.
 */
public class AttendanceMetric {
    /**
     * Unboxing any getter result into an int throws NullPointerException when the value is null.
     */
    @a_2
    @c_2(a = "expected_working_days")
    private Integer expectedWorkingDays;

    @a_2
    @c_2(a = "no_of_full_days")
    private Integer noOfFullDays;

    @a_2
    @c_2(a = "no_of_half_days")
    private Integer noOfHalfDays;

    @a_2
    @c_2(a = "no_of_absent_days")
    private Integer noOfAbsentDays;
    @a_2
    @c_2(a = "expected_work_hours")
    private Integer expectedWorkHours;

    @a_2
    @c_2(a = "actual_work_hours")
    private Integer actualWorkHours;

    public AttendanceMetric() {
    }

    /**
     * Declared after the no-arg constructor. Field order has no effect on initialisation here,
     * since none has an initialiser.
     */
    @a_2
    @c_2(a = "total_extra_hours_worked")
    private Integer totalExtraHoursWorked;

    /**
     * Takes nine values in a fixed order, all of the same type, so swapped arguments compile
     * silently. For example, passing actual hours where expected hours belong goes unnoticed.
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
     * The late punch-in and early punch-out totals are set only through the constructor or their
     * setters. No default applies, so they are null after the no-arg constructor.
     */
    @a_2
    @c_2(a = "total_late_punch_in")
    private Integer totalLatePunchIn;

    @a_2
    @c_2(a = "total_early_punch_out")
    private Integer totalEarlyPunchOut;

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
