package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

/**
 * One report: the body of getReport and of createReport.
 */
public class MyReport {

    /**
     * The report sits under the "report" key in both getReport and createReport.
     */
    @SerializedName("report")
    private MyReportItem report;

    public MyReportItem getReport() {
        return report;
    }

    public void setReport(MyReportItem report) {
        this.report = report;
    }
}
