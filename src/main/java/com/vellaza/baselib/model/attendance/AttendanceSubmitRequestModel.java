package com.vellaza.baselib.model.attendance;

import com.google.b.a.a_2;
import com.google.b.a.c_2;

/**
 * Wraps a single attendance record under its own key. The inner object is passed through
 * unchanged.
 */
public class AttendanceSubmitRequestModel {
    @a_2
    @c_2(a = "attendance")
    private AttendanceRequestDataModel attendanceRequestDataModel;

    public AttendanceSubmitRequestModel(AttendanceRequestDataModel attendanceRequestDataModel) {
        this.attendanceRequestDataModel = attendanceRequestDataModel;
    }
}
