/*
 * Shows one report loaded from the server. onCreate reads the report id from the launch intent and
 * binds the views in initViews. Each onResume then requests the report with its comments, sending
 * an auth header built from the saved session. A successful response fills the text fields, shows
 * or hides the image and comment sections, and makes a tap on the image open a slideshow dialog. A
 * 401 goes to handleUnauthorized, other error codes show a toast, and a network failure shows an
 * indefinite snackbar that can recreate the activity.
 */
package com.vellaza.reportlib.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.model.Comments
import com.vellaza.baselib.model.MyReport
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.LogUtil
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.reportlib.R
import com.vellaza.reportlib.adapter.CommentAdapter
import com.vellaza.reportlib.ui.DividerItemDecoration
import com.squareup.picasso.Picasso
import com.google.android.material.snackbar.Snackbar
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportDetailActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_report_detail

    /**
     * Set once in onCreate and sent with every request; it stays 0 only until then.
     */
    private var reportId: Int = 0
    private val apiService = ApiClient.createApiService()
    /**
     * Holds at most one URL because it is cleared before each add. The same list object goes into
     * the slideshow bundle.
     */
    private val imageUrls = ArrayList<String>()
    /**
     * Replaced only when a response carries a non-null comment list; otherwise the list from an
     * earlier load is kept and shown again.
     */
    private var comments = listOf<Comments>()
    /**
     * Formats a 12-hour time with an AM/PM marker, then the day, short month name and four-digit
     * year. The two spaces after the comma appear in the output, and the default locale applies
     * because none is passed.
     */
    private val dateFormat = SimpleDateFormat("hh:mm a,  dd MMM, yyyy")
    private lateinit var activityContext: Context
    private lateinit var fragmentManager: FragmentManager
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: CommentAdapter
    /**
     * Image URL from the last successful response; null hides the image container.
     */
    private var imageUrl: String? = null

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var offlineText: ApplicationTextView
    private lateinit var imageContainer: LinearLayout
    private lateinit var commentContainer: LinearLayout
    private lateinit var reportImage: ImageView
    private lateinit var topicText: ApplicationTextView
    private lateinit var categoryText: ApplicationTextView
    private lateinit var dateTimeText: ApplicationTextView
    private lateinit var statusText: ApplicationTextView
    private lateinit var descriptionText: ApplicationTextView
    private lateinit var commentsRecycler: RecyclerView

    companion object {
        private val logTag = LogUtil.makeLogTag(ReportDetailActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The string extra report_id must parse as a decimal integer. Without it, the int extra id
        // is used, falling back to 1 when that is absent too.
        if (intent.hasExtra("report_id")) {
            reportId = intent.getStringExtra("report_id")!!.toInt()
        } else {
            reportId = intent.getIntExtra("id", 1)
        }
        val referenceNumber = intent.getStringExtra("ref_num")
        // Turning off the drawer indicator lets the toolbar show the up arrow enabled just below
        // instead of the drawer toggle.
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
        toolbar.title = referenceNumber
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must be set before initViews, which casts it to AppCompatActivity to reach the fragment
        // manager used by the image tap.
        activityContext = this
        initViews()
    }

    private fun initViews() {
        fragmentManager = (activityContext as AppCompatActivity).supportFragmentManager
        coordinatorLayout = findViewById(R.id.reportlib_report_detail_coordinator_layout)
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
        // Created once here and attached to the comment list again on each load that has comments.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs the event again.
        AnalyticsUtils.logEvent(this, "ReportDetail", reportId.toString(), null)
        selectDrawerItem(7)
        // Both callback paths dismiss this dialog, whether the request succeeds, returns an error
        // code or fails.
        ProgressDialogFragment.show(activityContext)
        // The session is reread on each resume, so the header uses the currently saved token and
        // number.
        session = AppSettings(activityContext)
        val token = session.authToken
        // For example, token abc and number 555 give "Token token=abc,mobile_number=555".
        val authHeader = "Token token=${token},mobile_number=${session.mobileNumber}"

        // enqueue runs the call in the background. Retrofit on Android delivers these callbacks on
        // the main thread, which lets them update views directly.
        apiService.getReport(authHeader, reportId, "comments").enqueue(object : Callback<MyReport> {
            override fun onResponse(call: Call<MyReport>, response: Response<MyReport>) {
                ProgressDialogFragment.dismissProgress()
                if (response.isSuccessful) {
                    val reportDetail = response.body()
                    imageUrl = reportDetail?.report?.image
                    if (imageUrl != null) {

                        // Clearing first keeps the list at exactly one entry across repeated
                        // resumes.
                        imageUrls.clear()
                        imageUrls.add(imageUrl as String)
                        imageContainer.visibility = View.VISIBLE
                        // fit scales the image to the view's measured size, and centerCrop fills
                        // the view while cropping whatever overflows.
                        Picasso.with(activityContext).load(imageUrl).fit().centerCrop().into(
                            reportImage
                        )
                        // The click listener is replaced on each load. Position 0 points at the
                        // only URL in the list.
                        reportImage.setOnClickListener {
                            val fragmentBundle = Bundle()
                            fragmentBundle.putSerializable("imageUrlList", imageUrls)
                            fragmentBundle.putInt("position", 0)
                            val ft = fragmentManager.beginTransaction()
                            val slideshowFragment = SlideshowFragment.newInstance(activityContext)
                            slideshowFragment.arguments = fragmentBundle
                            slideshowFragment.show(ft, "slideshow")
                        }

                    } else {
                        imageContainer.visibility = View.GONE
                    }


                    // After this null check, the compiler smart-casts reportDetail and report, so
                    // the next line needs no safe calls.
                    if (reportDetail?.report?.comments != null) {
                        comments = reportDetail.report.comments
                    }
                    if (comments.isNotEmpty()) {
                        commentContainer.visibility = View.VISIBLE
                        commentsRecycler.layoutManager = layoutManager
                        // The divider decoration is added on the first load with comments only, so
                        // repeated resumes don't stack decorations.
                        if (commentsRecycler.itemDecorationCount == 0) commentsRecycler.addItemDecoration(
                            DividerItemDecoration(activityContext)
                        )
                        commentsRecycler.itemAnimator = DefaultItemAnimator()
                        // A fresh adapter is built from the current list on each successful load.
                        adapter = CommentAdapter(
                            activityContext,
                            comments
                        )
                        commentsRecycler.adapter = adapter
                        adapter.notifyDataSetChanged()
                    } else {
                        commentContainer.visibility = View.GONE
                    }
                    // With safe calls, a missing report or field sets the text to null, which
                    // TextView shows as empty.
                    topicText.text = reportDetail?.report?.address
                    categoryText.text = reportDetail?.report?.category?.name
                    dateTimeText.text = dateFormat.format(reportDetail?.report?.createdAt)
                    descriptionText.text = reportDetail?.report?.description
                    statusText.text = reportDetail?.report?.status
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    LogUtil.e(logTag, resources.getString(R.string.unauthorized_access) + response.code().toString())
                    handleUnauthorized()
                } else {
                    Toast.makeText(
                        this@ReportDetailActivity,
                        resources.getString(R.string.api_request_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Reached when no HTTP response is turned into a result, such as when there is no
            // connection or the body cannot be converted.
            override fun onFailure(call: Call<MyReport>, t: Throwable) {
                ProgressDialogFragment.dismissProgress()
                LogUtil.e(logTag, "Network Failure")
                // LENGTH_INDEFINITE keeps the message up until its action is used. recreate runs
                // onCreate and onResume again, which repeats the request.
                val snackbar: Snackbar = Snackbar.make(
                    coordinatorLayout,
                    getString(R.string.no_internet),
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(getString(R.string.refresh)) { recreate() }
                snackbar.setActionTextColor(ContextCompat.getColor(activityContext, R.color.snackbar_icon))
                // The message view is looked up by the material library's own id so its color can
                // be changed; the action color is set separately above.
                val textView =
                    snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                textView.setTextColor(ContextCompat.getColor(activityContext, R.color.snackbar_text))
                snackbar.show()
            }

        })
    }
}
