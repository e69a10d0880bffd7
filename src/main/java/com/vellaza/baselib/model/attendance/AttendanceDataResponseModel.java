/*
 * Wraps the shift_info object of a response so Gson reads it into an AttendanceDataModel; null
 * when the key is absent.
 */
package com.vellaza.baselib.model.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendanceDataResponseModel {

    @Expose
    @SerializedName(value = "shift_info")
    private AttendanceDataModel attendanceDataModel;

    public AttendanceDataModel getAttendanceDataModel() {
        return attendanceDataModel;
    }
}
