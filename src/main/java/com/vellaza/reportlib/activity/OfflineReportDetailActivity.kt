/*
 * Shows the details of a report saved offline and, on a background thread started in onCreate,
 * looks up the WorkManager job recorded for it. When that job is missing or has failed and the
 * stored copy allows it, a fresh LocalReport is saved under a new work id, SubmitReportWorker is
 * enqueued and the old preference entry is dropped. onCreate reads the MyReportItem extra and
 * opens preferences before initViews runs, and onResume refills the views from that item each
 * time. EventBus delivery runs between onStart and onStop, and a JobFailedEvent restarts
 * ReportActivity.
 */
package com.vellaza.reportlib.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.jobs.WorkRequests
import com.vellaza.baselib.model.Comments
import com.vellaza.baselib.model.MyReportItem
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.LogUtil
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.reportlib.R
import com.vellaza.reportlib.adapter.CommentAdapter
import com.vellaza.reportlib.model.LocalReport
import com.vellaza.reportlib.jobs.SubmitReportWorker
import com.vellaza.reportlib.ui.DividerItemDecoration
import com.vellaza.reportlib.ui.JobFailedEvent
import com.vellaza.reportlib.ui.ReportStatusEvent
import com.squareup.picasso.Picasso
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.UUID
import java.util.concurrent.ExecutionException

class OfflineReportDetailActivity : BaseActivity() {

    //Views
    private lateinit var offlineText: ApplicationTextView
    private lateinit var topicText: ApplicationTextView
    private lateinit var categoryText: ApplicationTextView
    private lateinit var dateTimeText: ApplicationTextView
    private lateinit var statusText: ApplicationTextView
    private lateinit var descriptionText: ApplicationTextView
    private lateinit var commentContainer: LinearLayout
    private lateinit var imageContainer: LinearLayout
    private lateinit var reportImage: ImageView
    /**
     * Formats with a 12-hour clock and AM/PM marker, two spaces after the first comma, in the
     * default locale.
     */
    private val dateFormat = SimpleDateFormat("hh:mm a,  dd MMM, yyyy")
    private lateinit var commentsRecycler: RecyclerView

    //Other data holders
    private var reportItem: MyReportItem? = null
    private var reportPreferences: SharedPreferences? = null
    private var offlineLayout: LinearLayout? = null
    private var imagePath: String? = null
    /**
     * Starts empty and is replaced with the item's list on every onResume.
     */
    private var comments: List<Comments>? = ArrayList()
    private lateinit var context: Context
    private var commentAdapter: CommentAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    //Log tag
    companion object {
        private val TAG = LogUtil.makeLogTag(OfflineReportDetailActivity::class.java)
    }

    private val pendingJobIds = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras != null) {
            // Without extras reportItem stays null, so the views show no report data and the job
            // lookup has no id.
            reportItem = intent.extras!!.getParcelable("MYREPORT_ITEM")
        }
        // Keys in this file are job id strings and values are LocalReport JSON, as
        // submitOfflineReport reads and writes them.
        reportPreferences = getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE)
        // The reference number is shown only as the toolbar title.
        val reportReference = intent.getStringExtra("ref_num")

        /*****************************************************
         * This block of code will initialize toolbar both//
         * inside the hamburger and simple toolbar//
         ******************************************************/
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
        toolbar.title = reportReference
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Set before initViews and used by onResume, Picasso and the comment adapter.
        context = this

        initViews()

        // The lookup calls get() on a future, which blocks, so it runs off the main thread.
        val thread = Thread(Runnable {
            val workManager = WorkManager.getInstance()
            var workInfo: WorkInfo? = null
            try {
                workInfo = workManager.getWorkInfoById(UUID.fromString(reportItem?.joB_ID))?.get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // workInfo stays null when the lookup throws or finds no work with that id, so that
            // case resubmits as well.
            if (workInfo == null || workInfo.state == WorkInfo.State.FAILED) {
                // submitOfflineReport runs on this worker thread, so its user feedback goes
                // through messageHandler and EventBus instead of touching views.
                submitOfflineReport("UNKNOWN")
            }
        })

        thread.start()
    }

    /**
     * Method for initializing all views
     */
    private fun initViews() {
        offlineLayout = findViewById(R.id.llOffline)
        offlineText = findViewById(R.id.txtOffline)
        topicText = findViewById(R.id.txtTopic)
        categoryText = findViewById(R.id.txtCategory)
        dateTimeText = findViewById(R.id.txtDateTime)
        statusText = findViewById(R.id.txtStatus)
        descriptionText = findViewById(R.id.txtDescription)
        imageContainer = findViewById(R.id.llImageRecyclerContainer)
        commentContainer = findViewById(R.id.llCommentRecyclerContainer)
        reportImage = findViewById(R.id.imgReportImage)
        commentsRecycler = findViewById(R.id.recyclerComments)

        // The image block stays hidden until onResume finds a non-empty image path.
        imageContainer.visibility = View.GONE

        // Created once here and attached again on each onResume that has comments.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The offline banner is always shown on this screen.
        offlineLayout?.visibility = View.VISIBLE
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_report_detail
    }

    override fun onResume() {
        super.onResume()

        /*****************************************************
         * Set current screen position//
         ******************************************************/
        selectDrawerItem(7)

        /*****************************************************
         * Reinitialize session//
         ******************************************************/
        session = AppSettings(context)

        // A null or empty path leaves the image block hidden; otherwise Picasso loads the local
        // file, scaled to fill the ImageView and cropped to its centre.
        imagePath = reportItem?.image

        if (imagePath != null && imagePath != "") {
            imageContainer.visibility = View.VISIBLE
            Picasso.with(context)
                    .load(File(imagePath)).fit().centerCrop().into(reportImage)
        }

        comments = reportItem?.comments

        // The RecyclerView setup happens on every onResume that has comments. Only the first pass
        // adds the DividerItemDecoration.
        if (comments != null && comments!!.size > 0) {
            //Checks if there is any comment so set visibility as VISIBLE
            commentContainer.visibility = View.VISIBLE
            commentsRecycler.layoutManager = layoutManager
            if (commentsRecycler.itemDecorationCount == 0) commentsRecycler.addItemDecoration(DividerItemDecoration(context))
            commentsRecycler.itemAnimator = DefaultItemAnimator()

            //Initialize comment adapter class for showing comments item
            commentAdapter = CommentAdapter(context, comments!!)
            commentsRecycler.adapter = commentAdapter

            commentAdapter?.notifyDataSetChanged()

        } else {
            //Otherwise make it as GONE
            commentContainer.visibility = View.GONE
        }

        topicText.text = reportItem?.address

        // Missing fields keep whatever text the view already had.
        if (reportItem?.category != null) {
            categoryText.text = reportItem?.category?.name
        }

        if (reportItem?.createdAt != null) {
            dateTimeText.text = dateFormat.format(reportItem?.createdAt)
        }

        descriptionText.text = reportItem?.description
        statusText.text = reportItem?.status

    }

    override fun onStart() {
        super.onStart()
        // EventBus needs the @Subscribe method below to allow this registration; events arrive
        // only while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistered before super.onStop so no event reaches the activity after it stops.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Resubmits the locally stored report when its previous job is unknown or has failed
     */
    private fun submitOfflineReport(jobStatus: String?) {
        // The old job id is the preference key; if nothing is stored there, reportLocal stays null
        // and nothing is resubmitted.
        val reportString = reportPreferences!!.getString(reportItem?.joB_ID, null)
        var reportLocal: LocalReport? = null
        if (reportString != null) {
            reportLocal = Gson().fromJson(reportString, LocalReport::class.java)
        }

        // The only caller passes "UNKNOWN", so resubmission depends on a stored copy existing and
        // on canResubmit.
        if (jobStatus == "UNKNOWN" && reportLocal != null && reportLocal.canResubmit()) {
            LogUtil.log(TAG, "JOB_ID:::$jobStatus")
            // The stored copy only decides whether to resubmit; the new report is built from
            // reportItem with failure code 0 and submitted false.
            reportLocal = LocalReport()
            reportLocal.setAddress(reportItem?.address)
            reportLocal.setAttachmentPath(reportItem?.image)
            // File name after the last path separator
            val fileName: String? = reportItem?.image?.substring(reportItem?.image?.lastIndexOf("/")!! + 1)
            reportLocal.setFileName(fileName)
            reportLocal.setLocation(reportItem?.location)
            reportLocal.setDescription(reportItem?.description)
            reportLocal.setCategoryId(reportItem!!.category?.id)
            reportLocal.setCategoryName(reportItem!!.category?.name)
            reportLocal.setFailureCode(0)
            reportLocal.setSubmitted(false)
            reportLocal.setCreatedAt(reportItem?.createdAt)

            // Built on the worker thread and handled on the main looper, where a Toast can be
            // shown.
            val message = messageHandler.obtainMessage()
            val data = Bundle()
            data.putString("try_again_message", resources.getString(R.string.try_again))
            message.data = data
            messageHandler.sendMessage(message)

            val workManager = WorkManager.getInstance()
            // The worker receives the session credentials, the new report as JSON and a flag
            // saying this is a retry of a failed job.
            val inputData = Data.Builder()
                    .putString("authKey", session.getAuthToken())
                    .putString("mobile_number", session.getMobileNumber())
                    .putString("reportLocal", Gson().toJson(reportLocal))
                    .putBoolean("has_job_failed", true)
                    .build()
            val submitReportRequest = WorkRequests.build(SubmitReportWorker::class.java, inputData, true)
            // The new request id becomes the preference key that links the stored report to this
            // job, as joB_ID did for the old one.
            val jobId = submitReportRequest.id.toString()
            val editor = reportPreferences!!.edit()
            // commit writes synchronously, so the entry is on disk before the work is enqueued.
            if (!reportPreferences!!.contains(jobId)) {
                editor.putString(jobId, Gson().toJson(reportLocal))
                editor.commit()
            }

            workManager.enqueue(submitReportRequest)

            // When offline, subscribers get a gateway-timeout status (504) for the new job id
            // right away, while the work stays queued.
            if (!AnalyticsUtils.isNetworkAvailable()) {
                EventBus.getDefault().post(
                        ReportStatusEvent(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, jobId))
            }

            // The old entry is removed only after the new one is stored, so the report is never
            // kept under both ids at once.
            if (reportPreferences != null && reportPreferences!!.contains(reportItem?.joB_ID)) {
                val editor1 = reportPreferences!!.edit()
                editor1.remove(reportItem?.joB_ID)
                editor1.apply()
            }

        }

    }

    /**
     * Starts ReportActivity in a new, cleared task
     * when a submit job has failed
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJobFailedEvent(event: JobFailedEvent) {
        // Clearing the task with NEW_TASK makes ReportActivity the task root, so back does not
        // return to this screen.
        val intent = Intent(this, ReportActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Handler for showing the try again message as a toast
     */
    private val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Reads the text put under "try_again_message" in submitOfflineReport.
            val message = msg.data.getString("try_again_message")
            Toast.makeText(this@OfflineReportDetailActivity, message, Toast.LENGTH_SHORT).show()
        }
    }


}
