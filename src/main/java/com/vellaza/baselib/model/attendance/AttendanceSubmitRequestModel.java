/*
 * Wraps the request data so that it serializes as {"attendance": {...}}, nesting the fields under
 * one key.
 */
package com.vellaza.baselib.model.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendanceSubmitRequestModel {
    @Expose
    @SerializedName("attendance")
    private AttendanceRequestDataModel attendanceRequestDataModel;

    public AttendanceSubmitRequestModel(AttendanceRequestDataModel attendanceRequestDataModel) {
        this.attendanceRequestDataModel = attendanceRequestDataModel;
    }
}
