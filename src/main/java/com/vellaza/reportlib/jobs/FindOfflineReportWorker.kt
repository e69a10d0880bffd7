/*
 * Reads every entry of the REPORT_PREFERENCE preferences as a LocalReport JSON string and turns
 * each into a MyReportItem with the offline status. The items are sorted by creation time, newest
 * first, and posted together in one FindOfflineJobsEvent with code 200. Each preference key
 * becomes the item's joB_ID, which links the item to the stored entry it came from. The worker
 * returns success after posting, even when the list is empty.
 */
package com.vellaza.reportlib.jobs

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.vellaza.baselib.model.Category
import com.vellaza.baselib.model.MyReportItem
import com.vellaza.baselib.model.Sender
import com.vellaza.reportlib.activity.ReportSubmitActivity
import com.vellaza.reportlib.model.LocalReport
import com.vellaza.reportlib.ui.FindOfflineJobsEvent
import org.greenrobot.eventbus.EventBus
import java.net.HttpURLConnection

/**
 * Finds the reports saved on the device and not yet sent (REPORT_PREFERENCE, each under the id of
 * the work that sends it) and posts them, newest first, for the report list's offline section.
 */
class FindOfflineReportWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val gson = Gson()
        val reports = ArrayList<MyReportItem>()
        val preferences = applicationContext.getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE)
        for ((jobId, json) in preferences.all) {
            // The cast requires every value in these preferences to be a String. An entry that
            // Gson parses to null is skipped.
            val localReport = gson.fromJson(json as String, LocalReport::class.java) ?: continue
            val item = MyReportItem()
            item.joB_ID = jobId
            item.status = ReportSubmitActivity.getOfflineKey()
            // An empty attachment path becomes null, so the item shows no image.
            item.image = localReport.attachmentPath?.takeIf { it.isNotEmpty() }
            item.address = localReport.address
            item.description = localReport.description
            item.location = localReport.location
            item.createdAt = localReport.createdAt
            // The report has not reached the server yet, so it starts with no comments.
            item.comment_count = 0
            val categoryName = Sender()
            categoryName.setText(localReport.categoryName)
            val category = Category()
            // A missing category id becomes 0. The category's name is wrapped in a Sender, which
            // is the type the category's name setter takes.
            category.setId(localReport.categoryId ?: 0)
            category.setCategoryName(categoryName)
            item.category = category
            reports.add(item)
        }
        // Newest first; sortByDescending places items with a null createdAt last.
        reports.sortByDescending { it.createdAt }
        EventBus.getDefault().post(FindOfflineJobsEvent(HttpURLConnection.HTTP_OK, reports))
        return Result.success()
    }
}
