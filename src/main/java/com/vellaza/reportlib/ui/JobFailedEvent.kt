package com.vellaza.reportlib.ui

/**
 * Posted when a job that was started again for a report whose earlier job failed has sent it.
 */
class JobFailedEvent(val code: Int, val jobId: String)
