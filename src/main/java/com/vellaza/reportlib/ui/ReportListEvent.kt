package com.vellaza.reportlib.ui

import com.vellaza.baselib.model.MyReportItem

/**
 * One page of the user's reports as ReportActivity received it: code is the HTTP status (0 for a
 * network failure), page the page it holds.
 */
class ReportListEvent(val reports: List<MyReportItem>?, val code: Int, val page: Int)
