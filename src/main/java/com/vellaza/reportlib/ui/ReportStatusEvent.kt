package com.vellaza.reportlib.ui

/**
 * The outcome of a report submission job: 201 sent, 504 saved on the device (offline or upload
 * failed), 422 given up, otherwise the server's status; jobId is the work request id.
 */
class ReportStatusEvent(val code: Int, val jobId: String)
