/*
 * Gson fills the reports list and the pagination from one page of results. Either is null when its
 * key is absent, and there are no setters.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's reports (getReports).
 */
public class MyReportList {

    @SerializedName("reports")
    private List<MyReportItem> reports;

    @SerializedName("pagination")
    private Pagination pagination;

    public List<MyReportItem> getReports() {
        return reports;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
