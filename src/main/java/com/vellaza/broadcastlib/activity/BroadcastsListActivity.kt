/*
 * Shows broadcasts as a paged RecyclerView list, fetching each page through the API service and
 * appending its new entries. Scrolling down requests the next page while fewer rows are shown than
 * the server's total_count, and canLoadMore and currentPage keep scroll events from asking twice.
 * Every answer or failure becomes a BroadcastListItem, which is posted on EventBus or held, and is
 * handled on the main thread. The handler fills the list or shows an empty state, the guide, a
 * not-found layout, a snackbar or a toast, depending on the status. Handling happens only between
 * onStart and onStop, and a saved scroll position is reapplied in onResume only when the list
 * still holds items.
 */
package com.vellaza.broadcastlib.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.ApiService
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.dialog.GuideDialogFragment
import com.vellaza.baselib.model.BroadCastListModel
import com.vellaza.baselib.model.BroadcastList
import com.vellaza.baselib.model.Pagination
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.broadcastlib.R
import com.vellaza.broadcastlib.adapter.BroadcastListAdapter
import com.vellaza.broadcastlib.model.BroadcastListItem
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import com.google.android.material.snackbar.Snackbar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BroadcastsListActivity : BaseActivity() {
    /**
     * Rows shown by the adapter, shared by reference with it, so adding here and notifying the
     * adapter is how rows appear.
     */
    private var broadcastList: MutableList<BroadcastList>? = null
    private var context: Context? = null
    private var errorLayout: LinearLayout? = null
    private var responseMessage: ApplicationTextView? = null
    private var allFormsButton: ApplicationButton? = null
    private var responseStatusIcon: ImageView? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Set only by the 404 branch of the event handler; it switches getLayoutResId to the not-found
     * layout before setContentView is called again.
     */
    private var notFound: Boolean = false
    private var listContainer: RelativeLayout? = null
    private var preferences: SharedPreferences? = null

    //Pagination Start
    private var visibleChildCount: Int = 0
    private var firstVisibleItem: Int = 0
    /**
     * Adapter item count minus one, so the footer row that setLoading addresses at position
     * broadcastList.size is not counted.
     */
    private var totalItemCount: Int = 0
    /**
     * Last paging data from a successful response; a failed or unsuccessful call leaves the
     * previous value in place.
     */
    private var pagination: Pagination? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Scroll position from the last save; onDestroy clears it.
     */
    private var layoutState: Parcelable? = null
    private var adapter: BroadcastListAdapter? = null
    private val apiService: ApiService
    private var canLoadMore = true
    /**
     * Page to request next; after every answer or failure it is reset from
     * pagination.current_page, or to 1 when no pagination has arrived yet.
     */
    private var currentPage = 1
    // An answer that arrived while the screen was stopped; onStart hands it to the handler
    private var heldEvent: BroadcastListItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        coordinatorLayout =
            findViewById<CoordinatorLayout>(R.id.broadcastlib_broadcast_list_coordinator_layout)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerBroadCastList)
        listContainer = findViewById<RelativeLayout>(R.id.llRecyclerContainer)
        errorLayout = findViewById<LinearLayout>(R.id.llErrorLayout)
        responseMessage = findViewById<ApplicationTextView>(R.id.txtResponseMessage)
        responseStatusIcon = findViewById<ImageView>(R.id.icResponseStatus)
        allFormsButton = findViewById<ApplicationButton>(R.id.btnAllForms)
        allFormsButton!!.background =
            DrawableUtils.createStateListDrawable(this.resources.getColor(R.color.primary_color_one))
        val drawerToggle = drawer.actionBarDrawerToggle
        drawerToggle.isDrawerIndicatorEnabled = false
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        preferences = this.getSharedPreferences("Forbinary_Broadcast", Context.MODE_PRIVATE)
    }

    //Show Guide Screen.
    private fun showGuide() {
        val fragment = GuideDialogFragment()
        val bundle: Bundle = Bundle()
        // GuideDialogFragment reads the layout to show and the guide key from these arguments.
        bundle.putInt("LAYOUT", R.layout.broadcast_list_guide_screen_layout)
        bundle.putString("guide_for", "broadcast_list")
        fragment.arguments = bundle
        fragment.show(supportFragmentManager, "guide_dailog")
    }

    override fun getLayoutResId(): Int {
        // Read by the base activity for the content view, and again by the 404 branch after
        // notFound is set.
        if (notFound)
            return R.layout.activity_not_found
        else
            return R.layout.activity_broadcasts_list
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        layoutState = layoutManager?.onSaveInstanceState()
        // onResume reads this position back; the first page is reloaded only when no list is held.
        outState.putParcelable("LIST_SUBMISSION_LAYOUT_MANAGER", layoutState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null)
            layoutState = savedInstanceState.getParcelable("LIST_SUBMISSION_LAYOUT_MANAGER")
    }

    override fun onResume() {
        super.onResume()

        AnalyticsUtils.logEvent(this, "BroadcastList", null, null)

        selectDrawerItem(5L)
        // A fresh manager on each resume, so any saved position must be restored into it before it
        // is attached below.
        layoutManager = LinearLayoutManager(this)

        //Pagination Start
        if (layoutState != null && !broadcastList.isNullOrEmpty()) {
            layoutManager?.onRestoreInstanceState(layoutState)
        } else {
            broadcastList = ArrayList()
            loadBroadcasts(currentPage)
        }

        recyclerView!!.setLayoutManager(layoutManager)
        recyclerView!!.setItemAnimator(DefaultItemAnimator())
        // Built over the same broadcastList instance, so rows already held reappear without a new
        // request.
        adapter = BroadcastListAdapter(this, broadcastList)
        recyclerView!!.setAdapter(adapter)
        if (layoutState != null) adapter!!.setFooterHidden(true)
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    this@BroadcastsListActivity.firstVisibleItem =
                        this@BroadcastsListActivity.layoutManager!!.findFirstVisibleItemPosition()
                    this@BroadcastsListActivity.totalItemCount =
                        this@BroadcastsListActivity.layoutManager!!.itemCount - 1
                    this@BroadcastsListActivity.visibleChildCount =
                        this@BroadcastsListActivity.layoutManager!!.childCount
                    if (this@BroadcastsListActivity.canLoadMore) {
                        // Example: total_count 45 with 20 rows and the footer gives itemCount 21,
                        // so totalItemCount is 20, which is below 45, and page 2 is requested.
                        if (this@BroadcastsListActivity.totalItemCount < this@BroadcastsListActivity.pagination!!.total_count) {
                            // Cleared before the request so that further scroll events cannot
                            // queue the same page again. onResponse sets it back to true while
                            // fewer items are shown than total_count, and onFailure does, so that
                            // a later scroll asks for the page again.
                            this@BroadcastsListActivity.canLoadMore = false
                            this@BroadcastsListActivity.currentPage++
                            this@BroadcastsListActivity.loadBroadcasts(this@BroadcastsListActivity.currentPage)
                        }
                    }
                }
            }
        })
    }

    fun loadBroadcasts(page: Int) {
        setLoading(false)
        // Header value of the form "Token token=<authToken>,mobile_number=<mobileNumber>".
        val token = "Token token="+session.authToken+",mobile_number="+session.mobileNumber
        val broadcastslistCall = apiService.getBroadcasts(
            token,
            locale,
            page
        )
        broadcastslistCall.enqueue(object : Callback<BroadCastListModel> {
            override fun onFailure(call: Call<BroadCastListModel>, t: Throwable) {
                this@BroadcastsListActivity.setLoading(true)
                canLoadMore = true
                // Example: if page 3 fails after the server last reported current_page 2,
                // currentPage goes back to 2, and the next qualifying scroll asks for page 3
                // again.
                currentPage = if (pagination != null) pagination!!.current_page else 1
                // A status of 0 selects the network-failure branch of the handler; page 1 is
                // passed but is only read on a 200 status.
                deliver(BroadcastListItem(null, 0, 1))
            }

            override fun onResponse(
                call: Call<BroadCastListModel>,
                response: Response<BroadCastListModel>
            ) {
                this@BroadcastsListActivity.setLoading(true)
                // Stays null on an unsuccessful response, so the handler's non-200 branches decide
                // what is shown from the code alone.
                var broadcasts: List<BroadcastList>? = null
                if (response.isSuccessful) {
                    broadcasts = response.body()?.broadcastList
                    pagination = response.body()?.pagination
                }
                if (pagination != null) {
                    // Compared before this page's rows are added, because they are appended later
                    // by onBroadCastListEvent.
                    if (adapter!!.itemCount < pagination!!.total_count) {
                        canLoadMore = true
                    }
                }
                currentPage = if (pagination != null) pagination!!.current_page else 1
                deliver(
                    BroadcastListItem(
                        broadcasts,
                        response.code(),
                        this@BroadcastsListActivity.currentPage
                    )
                )
            }
        })
    }

    // While the screen is stopped no subscriber is registered, so the event is kept for onStart
    private fun deliver(event: BroadcastListItem) {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().post(event) else heldEvent = event
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadCastListEvent(broadcastListItem: BroadcastListItem) {
        // Rows are added only for a 200 status with a body list; a 200 without one falls through
        // to the toast.
        if (broadcastListItem.status == 200 && broadcastListItem.broadcasts != null) {
            for (broadcast in broadcastListItem.broadcasts!!) {
                // Entries equal to one already held are skipped, so a page fetched again after a
                // failure does not duplicate rows.
                if (!broadcastList!!.contains(broadcast)) {
                    broadcastList!!.add(broadcast)
                    // Each new row is announced at its own index, which is the last one after the
                    // add.
                    adapter!!.notifyItemInserted(broadcastList!!.size - 1)
                }
            }
            updateOwnerLayout(true)
            // The empty-state layout is shown only when the received list is empty and page is 1.
            // Other empty deliveries leave the list as it is.
            if (broadcastListItem.broadcasts!!.size == 0 && broadcastListItem.page == 1) {
                updateOwnerLayout(false)
                listContainer?.visibility = View.GONE
                errorLayout!!.visibility = View.VISIBLE
                responseStatusIcon!!.setImageResource(R.drawable.ic_empty_state)
                responseMessage!!.text = resources.getString(R.string.nts_header_broadcast)
                allFormsButton!!.text = resources.getString(R.string.back)
            }

            // Show Guide when the broadcast list guide is enabled
            if (broadcastListItem.broadcasts!!.size != 0 && session.shouldShowGuide("broadcast_list")) {
                showGuide()
            }

            // Reassigned on every successful delivery; in the empty state the button reads "back"
            // and leaves the screen.
            allFormsButton!!.setOnClickListener {
                onBackPressed()
            }
        } else if (broadcastListItem.status == 401) {
            handleUnauthorized()
        } else if (broadcastListItem.status == 404) {
            notFound = true
            // Replaces the whole layout, so the views found in onCreate are no longer on screen
            // after this.
            setContentView(getLayoutResId())
            setupBackButton()
        } else if (broadcastListItem.status == 0) {
            LogUtil.log(TAG, "Network Failure")

            // Stays until the user acts; refresh recreates the activity, which rebuilds the list
            // and requests again from the start.
            val networkFailureSnackBar = Snackbar.make(coordinatorLayout!!, this
                .getString(R.string.no_internet),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(this.getString(R.string.refresh)) {
                    recreate()
                }
            networkFailureSnackBar.setActionTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.snackbar_icon
                )
            )
            val snackbarView = networkFailureSnackBar.view
            val textView = snackbarView.findViewById<TextView>(
                com.google.android.material.R.id.snackbar_text
            )
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.snackbar_text))

            networkFailureSnackBar.show()
        } else {
            Toast.makeText(
                this,
                resources.getString(R.string.api_request_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Runs at construction, so apiService is ready before any lifecycle method calls
     * loadBroadcasts.
     */
    init {
        this.apiService = ApiClient.createApiService()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop. A response that arrived while the activity was
        // stopped was held by deliver and is handled now.
        EventBus.getDefault().register(this)
        // The held event is cleared before it is handled, so it is processed once even if the
        // handler causes another delivery.
        heldEvent?.let { heldEvent = null; onBroadCastListEvent(it) }
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        // Deliveries after this point are held by deliver until the next onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the saved position, so a later onResume on this object would load the list again.
        layoutState = null
    }

    //Pagination Start
    fun setLoading(isLoaded: Boolean) {
        if (adapter != null) {
            this.adapter!!.setFooterHidden(isLoaded)
            if (broadcastList != null) {
                if (!isLoaded) {
                    // Only the footer row, at position broadcastList.size just after the last
                    // broadcast, is refreshed.
                    this.adapter!!.notifyItemChanged(broadcastList!!.size)
                } else {
                    // The whole list: the page's rows are inserted next, and rows inserted above a
                    // lone footer row would leave the list scrolled to its end.
                    this.adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        /**
         * Tag for LogUtil messages, such as the network-failure log in the event handler.
         */
        private val TAG = LogUtil.makeLogTag(BroadcastsListActivity::class.java)
    }
}
