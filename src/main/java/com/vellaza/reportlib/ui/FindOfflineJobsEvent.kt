package com.vellaza.reportlib.ui

import com.vellaza.baselib.model.MyReportItem

/**
 * The reports saved on the device and not yet sent, as FindOfflineReportWorker found them.
 */
class FindOfflineJobsEvent(val code: Int, val reports: List<MyReportItem>)
