/*
 * Shows the user's reports as a paged list loaded from the API, a separate section of offline
 * reports, and a button that opens ReportSubmitActivity. loadReports makes an asynchronous call
 * whose callback does not touch views; it posts a ReportListEvent on EventBus, and
 * onReportListEvent applies it on the main thread, but only while the activity is registered
 * between onStart and onStop. The backing list reportList, currentPage, pagination and
 * hasMorePages are shared between the scroll listener, the API callback and the event handler.
 * Each resume enqueues FindOfflineReportWorker, and a FindOfflineJobsEvent fills the offline
 * section. A successful submit restarts paging from page 1, and granting all requested permissions
 * recreates the activity.
 */
package com.vellaza.reportlib.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.ApiService
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.jobs.WorkRequests
import com.vellaza.baselib.model.MyReportItem
import com.vellaza.baselib.model.MyReportList
import com.vellaza.baselib.model.Pagination
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.reportlib.R
import com.vellaza.reportlib.adapter.ReportListAdapter
import com.vellaza.reportlib.jobs.FindOfflineReportWorker
import com.vellaza.reportlib.ui.FindOfflineJobsEvent
import com.vellaza.reportlib.ui.ReportListEvent
import com.squareup.picasso.Picasso
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class ReportActivity  : BaseActivity() {

    private var offlineAdapter: ReportListAdapter? = null
    /**
     * List the main adapter renders. onCreate and onActivityResult replace it with an empty one,
     * and onResume wraps the current one in a new adapter. Items are only appended, in
     * onReportListEvent.
     */
    private var reportList: ArrayList<MyReportItem>?= null
    private var offlineReportList: ArrayList<MyReportItem>?= null
    private var context:Context ? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var sendButton: ApplicationButton ? = null
    private var reportRecycler: RecyclerView? = null
    private var offlineRecycler: RecyclerView? = null
    private var pagination: Pagination? = null
    private var visibleItemCount: Int = 0
    private var firstVisiblePosition: Int = 0
    private var lastPosition: Int = 0
    /**
     * Page to request next. It starts at 1, the scroll listener increments it, and every API
     * response overwrites it with the page the server reports.
     */
    private var currentPage: Int = 1
    /**
     * Set only by a 404 in onReportListEvent, and read by getLayoutResId to choose the not-found
     * layout.
     */
    private var isOffline: Boolean = false
    private var offlineLayout: LinearLayout? = null
    private var errorLayout: LinearLayout? = null
    private var recyclerContainer: RelativeLayout? = null
    private var responseMessage: ApplicationTextView? = null
    private var responseStatusIcon: ImageView? = null
    private var preferences: SharedPreferences? = null
    /**
     * Total number of reports the server says exist, taken from the last successful response's
     * pagination (0 when absent).
     */
    private var totalCount: Int = 0
    private var scrollView: NestedScrollView? = null
    /**
     * RecyclerView layout state saved in onSaveInstanceState. While it is non-null, onResume hides
     * the adapter footer, and onDestroy clears it.
     */
    private var mRecyclerViewState: Parcelable? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter:ReportListAdapter?=null
    /**
     * Tags the ReportSubmitActivity launch so onActivityResult can tell its result apart from
     * others.
     */
    private val submitRequestCode: Int = 101

    /**
     * Returns the not-found layout once a 404 has set isOffline, otherwise the normal report
     * layout.
     */
    override fun getLayoutResId(): Int {
        return if (isOffline) R.layout.activity_not_found else R.layout.activity_report
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // Requests any missing permissions now; the boolean result is not used here, and the
        // outcome arrives in onRequestPermissionsResult.
        checkPermissions()
        scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        offlineLayout = findViewById<LinearLayout>(R.id.llOffline)
        offlineRecycler = findViewById<RecyclerView>(R.id.OfflineRecyclerview)
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.reportlib_report_coordinator_layout)
        sendButton = findViewById<ApplicationButton>(R.id.btnSend)
        val drawable = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
        sendButton!!.setBackground(drawable)
        recyclerContainer = findViewById<RelativeLayout>(R.id.rlRecyclerviewContainer)
        errorLayout = findViewById<LinearLayout>(R.id.llErrorLayout)
        responseMessage = findViewById<ApplicationTextView>(R.id.txtResponseMessage)
        responseStatusIcon = findViewById<ImageView>(R.id.icResponseStatus)
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        reportRecycler = findViewById<RecyclerView>(R.id.report_List_Recycler)
        preferences = getSharedPreferences(
            "REPORT_PREFERENCE",
            Context.MODE_PRIVATE
        )
        selectDrawerItem(7L)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Only without saved layout state does it start an empty list and fetch page 1; otherwise
        // it restores the scroll position instead of loading.
        if (mRecyclerViewState != null) {
            layoutManager?.onRestoreInstanceState(mRecyclerViewState)
        } else {
            reportList=ArrayList()
            loadReports(currentPage)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same key is read back in onRestoreInstanceState, so the two must stay in step.
        mRecyclerViewState = layoutManager!!.onSaveInstanceState()
        outState.putParcelable("FETCH_FORM_LAYOUT_MANAGER", mRecyclerViewState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.let {
            mRecyclerViewState = it.getParcelable<Parcelable>("FETCH_FORM_LAYOUT_MANAGER")
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration must pair with the unregister in onStop; otherwise EventBus would deliver
        // events to a stopped or destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // After this, ReportListEvent and FindOfflineJobsEvent posts no longer reach this
        // activity, so a response that lands while stopped is not applied here.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.logEvent(
            this, "ReportList",
            null, null
        )

        // Reset on every resume; onFindOfflineJobs later clears it or replaces it with the event's
        // list.
        offlineReportList = ArrayList()
        val offlineLayoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        // A new worker request is enqueued on every resume, not only the first.
        WorkManager.getInstance().enqueue(WorkRequests.build(FindOfflineReportWorker::class.java, null, false))
        offlineRecycler!!.layoutManager = offlineLayoutManager
        offlineRecycler!!.itemAnimator = DefaultItemAnimator()
        reportRecycler!!.layoutManager = layoutManager
        reportRecycler!!.itemAnimator = DefaultItemAnimator()
        // A fresh adapter is built over the existing reportList, so reports already loaded stay
        // visible after returning to the screen.
        adapter = ReportListAdapter(context!!, reportList!!)
        reportRecycler!!.adapter = adapter
        if (mRecyclerViewState != null) {
            adapter!!.isFooterHidden = true
        }

        // Loads the next page once the scroll view reaches its bottom
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val view = v.getChildAt(0)
            // Scroll range of the content: child height minus viewport height. For example, a 2400
            // px child in a 1600 px view gives 800, so the check matches only when scrollY is
            // exactly 800, the very bottom.
            val diff = view.getMeasuredHeight() - v.getMeasuredHeight()
            if (scrollY == diff) {
                firstVisiblePosition =
                    layoutManager!!.findFirstVisibleItemPosition()
                lastPosition = layoutManager!!.getItemCount() - 1
                visibleItemCount = layoutManager!!.getChildCount()
                // hasMorePages acts as a gate, and it is cleared before the request below, so
                // repeated bottom-scroll events cannot start a second load of the same page. The
                // response sets it again only while more reports remain.
                if (hasMorePages && pagination != null) {
                    // lastPosition is the adapter item count minus one. It is compared with the
                    // server's total_count to decide whether another page can exist.
                    if (lastPosition < pagination!!.total_count) {
                        hasMorePages = false
                        currentPage += 1
                        loadReports(currentPage)
                    }
                }
            }
        })

        sendButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    this@ReportActivity,
                    ReportSubmitActivity::class.java
                )
                // Launched for a result so that a successful submission reloads the list from page
                // 1 in onActivityResult.
                startActivityForResult(
                    intent,
                    submitRequestCode
                )

            }
        })
    }

    /**
     * Fetches one page and reports the outcome only through ReportListEvent. The caller must set
     * currentPage and, for a fresh load, reportList before calling.
     */
    fun loadReports(page:Int) {
        // Shows the loading footer; both callbacks call setLoaded(true) to hide it again.
        setLoaded(false)
        val token = "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber()
        apiService.getReports(token, page, "page_data")
            .enqueue(object : retrofit2.Callback<MyReportList> {
                override fun onResponse(call: Call<MyReportList>, response: Response<MyReportList>) {
                    setLoaded(true)
                    var serverPage = 1
                    var reports: List<MyReportItem>? = null
                    if(response.isSuccessful){
                        reports = response.body()?.reports
                        pagination = response.body()?.pagination
                        totalCount = pagination?.total_count ?: 0
                        if (pagination != null) {
                            // At this point reportList does not yet include this page's reports,
                            // which onReportListEvent adds later. For example, with total 25 and
                            // 20 already shown, the flag turns true while page 3 is still
                            // arriving.
                            if (reportList!!.size < totalCount) {
                                hasMorePages = true
                            }
                        }
                    }
                    // pagination is not cleared on an unsuccessful response, so serverPage then
                    // comes from the previous successful page. Only when no pagination has ever
                    // arrived does it stay 1.
                    if(pagination != null){
                        serverPage = (pagination!!.current_page)
                    }

                    currentPage = serverPage
                    // The HTTP status code travels in the event, and onReportListEvent branches on
                    // it.
                    EventBus.getDefault().post(ReportListEvent(reports, response.code(), currentPage))

                }

                override fun onFailure(call: Call<MyReportList>, t: Throwable) {
                    setLoaded(true)
                    // Code 0 marks a network failure, which onReportListEvent answers with a
                    // refresh snackbar.
                    EventBus.getDefault().post(ReportListEvent(null, 0, 1))
                }
            })
    }
    /**
     * Runs on the main thread. It branches on the status code: 200 with a body appends, 401 hands
     * off to handleUnauthorized, 404 switches layouts, 0 offers a refresh, and anything else,
     * including a 200 without reports, shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReportListEvent(event: ReportListEvent) {
        val reports = event.reports
        if (event.code == HttpURLConnection.HTTP_OK && reports != null) {
            for (report in reports) {
                // Skips reports already present, going by MyReportItem's equals. Each new one is
                // inserted at the end and announced individually.
                if (reportList != null && !reportList!!.contains(report)) {
                   reportList!!.add(report)
                   adapter!!.notifyItemInserted(reportList!!.size - 1)
                }
            }
            updateOwnerLayout(true)

            // An empty first page replaces the list with the empty-state message and image; an
            // empty later page changes nothing.
            if (reports.isEmpty() && event.page == 1) {
                updateOwnerLayout(false)
                recyclerContainer?.setVisibility(View.GONE)
                errorLayout!!.setVisibility(View.VISIBLE)
                loadImage("https://cdn.example/assets/app/report.png", responseStatusIcon)
                responseMessage!!.setText(resources.getString(R.string.nts_normal_error_text_report))
            }

        } else if (event.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            handleUnauthorized()


        }

        else if (event.code == HttpURLConnection.HTTP_NOT_FOUND) {
            // On 404 the activity flags itself offline, inflates the not-found layout that
            // getLayoutResId then returns and attaches its back button.
            isOffline = true
            setContentView(getLayoutResId())
            setupBackButton()

        }

        else if (event.code == 0) {
            LogUtil.log(TAG, "Network Failure")
            // The snackbar stays until its refresh action recreates the activity and repeats the
            // whole load.
            val snackbar = Snackbar.make(coordinatorLayout!!, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.refresh), View.OnClickListener {
                recreate()
            })
            snackbar.setActionTextColor(ContextCompat.getColor(context!!, R.color.snackbar_icon))
            val textView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.snackbar_text))
            snackbar.show()

        }

        else {
           Toast.makeText(this, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()

        } }

    /**
     * Picasso shows the default product image while loading and also when loading fails.
     */
    fun loadImage(imageUrl: String, imageView: ImageView?) {
        Picasso.with(this).load(imageUrl).error(com.vellaza.baselib.R.drawable.ic_default_product_image)
            .placeholder(com.vellaza.baselib.R.drawable.ic_default_product_image).into(imageView)
    }

    /**
     * Only 200 and 201 update the offline section; any other code leaves it as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFindOfflineJobs(event: FindOfflineJobsEvent) {
        
        if (event.code == HttpURLConnection.HTTP_OK || event.code == HttpURLConnection.HTTP_CREATED) {
            offlineReportList!!.clear()
            if(event.reports.size > 0) {
                offlineLayout?.visibility = View.VISIBLE

                // The event's list replaces the field, and a new adapter with its footer hidden is
                // bound to it on every event.
                offlineReportList = event.reports as ArrayList<MyReportItem>

                offlineAdapter = ReportListAdapter(context!!, offlineReportList!!)
                offlineRecycler!!.adapter = offlineAdapter

                offlineAdapter!!.isFooterHidden = true
                offlineAdapter!!.notifyDataSetChanged()
            }else{
                // An empty result hides the whole offline section.
                offlineLayout?.visibility = View.GONE
            }

        }
    }

    /**
     * Toggles the adapter footer flag and refreshes the slot just past the last report, with
     * isLoaded as payload. With 10 reports, position 10 is notified.
     */
    fun setLoaded(isLoaded: Boolean) {
        adapter?.isFooterHidden = isLoaded
        reportList?.let {
            adapter?.notifyItemChanged(it.size, isLoaded)
        }

    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Starts true so the first bottom-scroll may load. It is cleared when a page is requested and
     * set again by loadReports.
     */
    private var hasMorePages = true
    /**
     * Created once when the activity object is constructed.
     */
    private val apiService: ApiService = ApiClient.createApiService()

    /**
     * Checks five permissions and requests every missing one in a single dialog. It returns false
     * when a request was made and true when all were already granted.
     */
    private fun checkPermissions(): Boolean {
        val locationFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val storageWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val storageRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        val permissions = ArrayList<String>()
        if (locationFine != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (locationCoarse != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (storageWrite != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (storageRead != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            permissions.add((Manifest.permission.CAMERA))
        }
        if (!permissions.isEmpty()) {
            // Uses the shared permissionRequestCode, which onRequestPermissionsResult matches on.
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), permissionRequestCode)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // Every permission defaults to granted and is then overwritten by the returned
            // results. A permission left out of this request therefore counts as granted; for
            // example, if only CAMERA was asked for and denied, only CAMERA reads as denied.
            val perms = HashMap<String, Int>()
            perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED

            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices)
                    perms[permissions.get(i)] = grantResults[i]
                if (perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED && perms[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
                    perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                ) {
                    // With everything granted, the activity is rebuilt so its setup runs again
                    // with the new permissions.
                    recreate()
                } else {
                    // shouldShowRequestPermissionRationale is false both for granted permissions
                    // and for denials the system will not ask about again. When it is false for
                    // all five, the screen gives up with a toast and closes.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    ) {

                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                            .show()
                        finish()
                    } else {
                        // Otherwise a dialog asks again: Cancel closes the activity and OK re-runs
                        // checkPermissions.
                        showPermissionDialog(object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                when (which) {
                                    DialogInterface.BUTTON_NEGATIVE ->
                                        finish()

                                    DialogInterface.BUTTON_POSITIVE -> {
                                        checkPermissions()
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so the saved layout state does not outlive this instance.
        mRecyclerViewState = null
    }

    private fun showPermissionDialog(onClickListener: DialogInterface.OnClickListener) {
        // Both buttons share one listener, which tells them apart by the `which` argument.
        AlertDialog.Builder(this)
            .setMessage(R.string.permission_readon_mulitple)
            .setPositiveButton(R.string.ok, onClickListener).setNegativeButton(R.string.cancel, onClickListener)
            .create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the submit screen resets paging. onResume, which follows, binds a
        // new adapter to the fresh list.
        if(requestCode == submitRequestCode && resultCode == RESULT_OK){
            currentPage = 1
            reportList=ArrayList()
            loadReports(currentPage)
        }

    }

    companion object{
        private val TAG = LogUtil.makeLogTag(ReportActivity::class.java)
        /**
         * Kept in the companion object, so every instance requests and matches permissions with
         * the same code, 1.
         */
        private var permissionRequestCode: Int = 1
    }
}
