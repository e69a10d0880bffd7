/*
 * Submits a locally stored report to the server as a WorkManager job, with an optional attached
 * image sent first. The image path goes through three calls: an upload record is created, the
 * compressed file is sent to the URL it returns, and a document is created whose id is then put on
 * the report. Each failed step posts a ReportStatusEvent with 504 and asks WorkManager to retry. A
 * created report deletes its copy in the REPORT_PREFERENCE preferences, which are keyed by the
 * work id string, and posts 201. Any thrown error posts 422 and ends the job for good.
 */
package com.vellaza.reportlib.jobs

import id.zelory.compressor.Compressor
import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.model.Document
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.model.Fileobject
import com.vellaza.baselib.model.MyReport
import com.vellaza.baselib.model.MyReportItem
import com.vellaza.baselib.model.Upload
import com.vellaza.reportlib.model.LocalReport
import com.vellaza.reportlib.ui.JobFailedEvent
import com.vellaza.reportlib.ui.ReportStatusEvent
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

class SubmitReportWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Each run rebuilds its state from inputData, so a retry repeats the whole upload sequence
     * rather than resuming from the failed step.
     */
    override fun doWork(): Result {
        var error = false
        val gson = Gson()
        // After too many attempts the stored report is marked as failed and the job gives up
        if (runAttemptCount > 5) {
            // Marks the stored copy with jobFailed = true instead of deleting it, so the report is
            // kept after the job ends.
            applicationContext.getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE)?.let { preferences ->
                if (preferences.contains("$id")) {
                    with(preferences.edit()) {
                        val json = preferences.getString("$id", null)
                        json?.let { json ->
                            val localReport = gson.fromJson(json, LocalReport::class.java)
                            localReport?.jobFailed = true
                            gson.toJson(localReport)?.let { json -> putString("$id", json) }
                            apply()
                        }
                    }
                }
            }
            return Result.failure()
        }
        try {
            val apiService = ApiClient.createApiService()
            // This flag only decides whether a JobFailedEvent is posted after a successful submit.
            val jobFailed = inputData.getBoolean("has_job_failed", false)
            val workId = "$id"
            // The same header authenticates every API call in this run, including the upload,
            // document and report calls.
            val authHeader = "Token token=${inputData.getString("authKey")},mobile_number=${inputData.getString("mobile_number")}"

            // If the reportLocal JSON is missing, reading attachmentPath on the result throws, and
            // the catch-all below ends the job with 422.
            val localReport = gson.fromJson(inputData.getString("reportLocal"), LocalReport::class.java)

            // With no path or an empty path, error stays false and the report is sent without a
            // document.
            localReport.attachmentPath?.let { imagePath ->
                if(imagePath.isNotEmpty()){
                    val upload = Upload()
                    var fileobject = Fileobject()
                    fileobject.filename = localReport?.fileName
                    upload.upload = fileobject
                    // This first call only registers the file name. Its response body supplies the
                    // URL and content type used for the actual file transfer.
                    var response = try { apiService.createUpload(authHeader, upload).execute() } catch (e: IOException) { e.printStackTrace(); null }
                    if (response != null) {
                        if (response.isSuccessful) {
                            var uploadObj = response?.body()
                            val uri = Uri.parse(imagePath)
                            // The picture is scaled so that its width is at most 800 px before it
                            // is sent.
                            val image = Compressor(applicationContext)
                                    .setMaxWidth(800)
                                    .compressToFile(File(uri.path))
                            val mediaType = MediaType.parse("multipart/form-data")
                            val requestBody = RequestBody.create(mediaType, image!!)
                            // Drops the query string, so "a/b?x=1" becomes "a/b". A URL without
                            // '?' gives indexOf -1, so substring throws and the job ends through
                            // the catch-all.
                            val directUploadUrl = uploadObj?.upload?.url!!.substring(0, uploadObj.upload.url.indexOf("?"))
                            val uploadRequest = apiService.uploadToUrl(uploadObj.upload.url, uploadObj.upload?.contentType, requestBody)
                            val uploadApiResponse = try {
                                uploadRequest.execute()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                null
                            }
                            if (uploadApiResponse != null && uploadApiResponse.isSuccessful) {
                                val documentObject = DocumentList()
                                documentObject.directUploadUrl = directUploadUrl
                                documentObject.uploadContentType = uploadObj.upload?.contentType
                                documentObject.uploadFileName = localReport.fileName
                                // Size in whole kilobytes using integer division: a 2500-byte file
                                // gives 2.
                                documentObject.uploadFileSize = (image.length() / 1024).toInt()
                                val documentParent = Document()
                                documentParent.document = documentObject
                                val documentRequest = apiService.createDocument(authHeader, documentParent)
                                var responseDoc = try {
                                    // A failed document call leaves documentId null, and the
                                    // job is retried like the other attachment failures.
                                    documentRequest.execute().body()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    null
                                }
                                // The id is kept only on this in-memory copy and is not written
                                // back to preferences.
                                localReport?.documentId = responseDoc?.document?.id
                                if (localReport.documentId == null) {
                                    error = true
                                    EventBus.getDefault().post(ReportStatusEvent(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "$id"))
                                }
                            } else {
                                error = true
                                EventBus.getDefault().post(ReportStatusEvent(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "$id"))
                            }
                        } else {
                            error = true
                            EventBus.getDefault().post(ReportStatusEvent(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "$id"))
                        }
                    } else {
                        error = true
                        EventBus.getDefault().post(ReportStatusEvent(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "$id"))
                    }
                }
            }
            // Any attachment failure has already posted 504 above, and the report itself is not
            // sent on this run.
            if (error) {
                return Result.retry()
            } else {
                val reportChild = MyReportItem()
                reportChild.address = localReport?.address
                reportChild.location = localReport?.location
                reportChild.description = localReport?.description
                // A missing category is sent as 0.
                reportChild.categoryId = localReport?.categoryId ?: 0
                reportChild.createdAt = Date()
                reportChild.updatedAt = Date()
                // A document id is attached only when it is positive; a null, zero or negative id
                // leaves the report without one.
                if (localReport?.documentId != null) {
                    if (localReport?.documentId!! > 0) {
                        reportChild.documentId = localReport.documentId
                    }
                }

                val reportParent = MyReport()
                reportParent.report = reportChild
                val request = apiService.createReport(authHeader, reportParent)
                var response = try {
                    request.execute()
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }

                if (response != null) {
                    if (response.isSuccessful) {

                        // Removing the pending copy tells the rest of the app that this work id no
                        // longer needs tracking.
                        applicationContext.getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE)?.let { preferences ->
                            if (preferences.contains(workId)) {
                                val editLocal = preferences.edit()
                                editLocal.remove(workId)
                                editLocal.apply()
                            }
                        }

                        if (jobFailed) {
                            EventBus.getDefault().post(JobFailedEvent(HttpURLConnection.HTTP_CREATED, "$id"))
                        }

                        EventBus.getDefault().post(ReportStatusEvent(HttpURLConnection.HTTP_CREATED, "$id"))


                        return Result.success()
                    } else {
                        // A non-2xx reply posts the server's real status code, unlike the fixed
                        // 504 used when no reply arrived.
                        EventBus.getDefault().post(ReportStatusEvent(response!!.code(), "$id"))
                        return Result.retry()
                    }
                } else {
                    EventBus.getDefault().post(ReportStatusEvent(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "$id"))
                    return Result.retry()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            EventBus.getDefault().post(ReportStatusEvent(422, "$id"))
            return Result.failure()
        }
    }

}
