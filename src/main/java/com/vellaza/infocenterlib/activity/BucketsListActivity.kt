/*
 * Shows a paged set of bucket items from the API in two views: a two-column grid and a
 * single-column list, both backed by one shared list. onResume builds the layout managers and
 * adapters, then either fetches the current page or applies saved scroll positions. Scrolling down
 * requests the next page while pagination reports more items. loadBuckets sends the request and
 * turns the outcome into a FetchBucketListEvent. The event goes through EventBus to
 * onFetchBucketListEvent on the main thread, or is held until onStart if the screen is stopped.
 * The grid/list choice is toggled from the menu and stored in settings.
 */
package com.vellaza.infocenterlib.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.ApiService
import com.vellaza.baselib.dialog.GuideDialogFragment
import com.vellaza.baselib.model.BucketItem
import com.vellaza.baselib.model.Buckets
import com.vellaza.baselib.model.Pagination
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.adapter.BucketGridAdapter
import com.vellaza.infocenterlib.adapter.BucketItemAdapter
import com.vellaza.infocenterlib.event.FetchBucketListEvent
import com.vellaza.baselib.SpacingItemDecoration
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class BucketsListActivity : BaseActivity(), View.OnClickListener {


    private var gridLayoutManager: GridLayoutManager? = null
    private var listLayoutManager: LinearLayoutManager? = null
    private var gridRecyclerView: RecyclerView? = null
    private var listRecyclerView: RecyclerView? = null
    private var gridIcon: ImageView? = null
    private var listIcon: ImageView? = null
    private var emptyImage: ImageView? = null
    private var responseStatusIcon: ImageView? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var errorLayout: LinearLayout? = null
    private var responseMessage: ApplicationTextView? = null
    private var allFormsButton: ApplicationButton? = null
    private var gridViewSwitcher: ViewSwitcher? = null
    private var listViewSwitcher: ViewSwitcher? = null
    /**
     * Saved scroll position of the list view. A non-null value here or in gridLayoutState makes
     * onResume apply it instead of fetching.
     */
    private var listLayoutState: Parcelable? = null
    private var gridLayoutState: Parcelable? = null
    /**
     * Set by a 404 result. From then on getLayoutResId returns the not-found layout, which
     * setContentView in the handler inflates.
     */
    private var notFound = false
    private lateinit var storedContext: Context

    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var lastItemIndex: Int = 0
    /**
     * Page of the last request. Scroll listeners add one before loading, and onResponse resets it
     * to pagination.current_page, or to 1 when no pagination is known.
     */
    private var currentPage: Int = 1
    /**
     * Taken from the last successful response and kept when a later response fails. While it is
     * null, neither scroll listener loads more pages.
     */
    private var pagination: Pagination? = null
    private var gridMode: Boolean = false
    /**
     * Gate so that scrolling starts only one page request at a time. It is cleared before the
     * request and set true again in onResponse only while the grid adapter holds fewer items than
     * total_count.
     */
    private var canLoadMore: Boolean = true
    private var listCard: CardView? = null
    private var gridCard: CardView? = null
    /**
     * Shared by both adapters, so one add shows in grid and list. It is null until the first
     * onResume, and a null value there marks a fresh screen.
     */
    private var buckets: ArrayList<BucketItem>? = null
    private var gridAdapter: BucketGridAdapter? = null
    private var listAdapter: BucketItemAdapter? = null
    // A fetch result that came while the screen was stopped; onStart hands it to the handler
    private var heldEvent: FetchBucketListEvent? = null

    private val apiService: ApiService = ApiClient.createApiService()

    companion object {
        private val TAG = LogUtil.makeLogTag(BucketsListActivity::class.java)
        // Bundle keys for the two layout manager states saved in onSaveInstanceState.
        private var gridLayoutManagerKey = "BUCKET_GRID_LAYOUT_MANAGER"
        private var listLayoutManagerKey = "BUCKET_LIST_LAYOUT_MANAGER"
    }

    /**
     * session is created before setupViews, which reads the stored grid/list choice from it.
     * coordinatorLayout is the anchor for the no-internet snackbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storedContext = this@BucketsListActivity
        session = AppSettings(storedContext)
        coordinatorLayout = findViewById(R.id.infocenterlib_buckets_list_coordinator_layout)
        drawer.actionBarDrawerToggle.isDrawerIndicatorEnabled = false
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setupViews()
    }

    private fun setupViews() {
        listCard = findViewById(R.id.cardList)
        gridCard = findViewById(R.id.cardGrid)
        gridCard?.setOnClickListener(this)
        listCard?.setOnClickListener(this)
        gridIcon = findViewById(R.id.imgGridView)
        listIcon = findViewById(R.id.imgListView)
        gridViewSwitcher = findViewById(R.id.viewSwitcherGrid)
        val anim = AnimationUtils.loadAnimation(
            this@BucketsListActivity,
            R.anim.slide_in_bottom
        )
        gridViewSwitcher?.inAnimation = anim
        listViewSwitcher = findViewById(R.id.viewSwitcherList)
        val animSwitcherList = AnimationUtils.loadAnimation(
            this@BucketsListActivity,
            R.anim.slide_in_bottom
        )
        listViewSwitcher?.inAnimation = animSwitcherList
        gridRecyclerView = findViewById(R.id.infocenterlib_buckets_recycler_view)
        listRecyclerView = findViewById(R.id.llRecyclerviewBucketList)
        // Stored view choice. When it is true the menu code shows the list switcher and hides the
        // grid one.
        gridMode = session.getBoolean("CHECK_GRID_OR_LIST")
        emptyImage = findViewById(R.id.imgEmpty)
        errorLayout = findViewById(R.id.llErrorLayout)
        responseMessage = findViewById(R.id.txtResponseMessage)
        responseStatusIcon = findViewById(R.id.icResponseStatus)
        allFormsButton = findViewById(R.id.btnAllForms)
        // The button gets a state-list background built from the primary color. The handler later
        // labels it and makes it go back.
        val drawableOne = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
        allFormsButton?.background = drawableOne
    }

    /**
     * Opens the grid guide overlay. itemWidth is the pixel width of one grid cell, worked out by
     * the fetch handler, and is passed with the layout id and a guide key.
     */
    fun showGuideDialog(itemWidth: Int) {
        val guide = GuideDialogFragment()
        val bundle = Bundle()
        bundle.putInt("LAYOUT", R.layout.info_center_grid_guide_screen_layout)
        bundle.putInt("item_width", itemWidth)
        bundle.putString("guide_for", "info_center_grid")
        guide.arguments = bundle
        guide.show(supportFragmentManager, "guide_dailog")
    }

    /**
     * Scroll positions are captured before super so they are part of the bundle being saved.
     * onRestoreInstanceState reads them back, and they make onResume skip the fresh load while the
     * list they scroll is still held.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        gridLayoutState = gridLayoutManager?.onSaveInstanceState()
        listLayoutState = listLayoutManager?.onSaveInstanceState()
        outState.putParcelable(gridLayoutManagerKey, gridLayoutState)
        outState.putParcelable(listLayoutManagerKey, listLayoutState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Android calls this after onStart and before onResume, so the positions read here decide
     * whether onResume fetches or restores.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            gridLayoutState = savedInstanceState.getParcelable(gridLayoutManagerKey)
            listLayoutState = savedInstanceState.getParcelable(listLayoutManagerKey)
        }
    }

    /**
     * Registering in onStart and unregistering in onStop keeps these two calls paired. Fetch
     * events only reach the activity while it is visible; one that came while it was stopped is
     * handled here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        heldEvent?.let { heldEvent = null; onFetchBucketListEvent(it) }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.logEvent(
            this@BucketsListActivity,
            "FolderList",
            null,
            null
        )
        selectDrawerItem(6L)
        // Layout managers are rebuilt on every resume. With no saved scroll state this is a fresh
        // start, so the list is reset and page currentPage is fetched; otherwise the saved
        // positions are applied and no request is made. A re-created screen holds no list, so its
        // saved positions are dropped and the list is fetched.
        gridLayoutManager = GridLayoutManager(storedContext, 2, GridLayoutManager.VERTICAL, false)
        listLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A re-created screen has no items yet, so restoring a scroll position would point into an
        // empty list.
        if (buckets == null) {
            gridLayoutState = null
            listLayoutState = null
        }
        if (gridLayoutState == null && listLayoutState == null) {
            buckets = ArrayList()
            loadBuckets(currentPage)
        } else {
            listLayoutManager?.onRestoreInstanceState(listLayoutState)
            gridLayoutManager?.onRestoreInstanceState(gridLayoutState)
        }

        // onResume already runs on the main thread, so this block runs at once. Its footer is
        // hidden when a saved state exists, because no request is in flight then.
        runOnUiThread {
            gridRecyclerView?.setHasFixedSize(true)
            gridRecyclerView?.addItemDecoration(SpacingItemDecoration(2, 0, false))
            gridLayoutManager?.requestLayout()
            gridRecyclerView?.layoutManager = gridLayoutManager
            gridAdapter = BucketGridAdapter(storedContext, buckets)
            gridRecyclerView?.adapter = gridAdapter
            if (listLayoutState != null) {
                gridAdapter?.setFooterHidden(true)
            }
        }
        // Item cells take one of the two columns and the footer spans both, so a loading footer
        // after 7 items fills a full row.
        gridLayoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = gridAdapter?.getItemViewType(position)

                return if (viewType == BucketItemAdapter.itemType) {
                    1
                } else if (viewType == BucketItemAdapter.footerType) {
                    2
                } else {
                    -1
                }
            }
        })

        // Request the next page while scrolling down, as long as more items exist.
        gridRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolling can trigger a load. For example, with 20 items shown
                // (last index 19) and a total_count of 45, page currentPage+1 is requested and
                // canLoadMore blocks further calls until the reply.
                if (dy > 0) {
                    firstVisibleItem = gridLayoutManager!!.findFirstVisibleItemPosition()
                    lastItemIndex = gridLayoutManager!!.itemCount - 1
                    visibleItemCount = gridLayoutManager!!.childCount
                    if (canLoadMore && pagination != null) {
                        if (lastItemIndex < pagination!!.total_count) {
                            canLoadMore = false
                            currentPage += 1
                            loadBuckets(currentPage)
                        }
                    }
                }
            }
        })

        runOnUiThread {
            listRecyclerView?.layoutManager = listLayoutManager
            listRecyclerView?.itemAnimator = DefaultItemAnimator()
            listAdapter = BucketItemAdapter(storedContext, buckets, true)
            listRecyclerView?.adapter = listAdapter
            if (listLayoutState != null) {
                listAdapter?.setFooterHidden(true)
            }
        }

        // Applies the same next-page rule as the grid, counting items through the list layout
        // manager.
        listRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val lastIndex = listLayoutManager!!.itemCount - 1
                    if (canLoadMore && pagination != null) {
                        if (canLoadMore && pagination != null) {
                            if (lastIndex < pagination!!.total_count) {
                                canLoadMore = false
                                currentPage += 1
                                loadBuckets(currentPage)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Passing false shows the loading footers, and onResponse or onFailure hides them again. The
     * auth header combines the stored token and mobile number, and it is rebuilt from a fresh
     * AppSettings on each call.
     */
    fun loadBuckets(page: Int) {
        setLoadingState(false)
        session = AppSettings(storedContext)
        val token = session.getAuthToken()
        val header = "Token token=$token,mobile_number=${session.getMobileNumber()}"
        apiService.getBuckets(header, locale, page).enqueue(object : Callback<Buckets> {
            override fun onResponse(call: Call<Buckets>, response: Response<Buckets>) {
                setLoadingState(true)
                // This local shadows the buckets field and stays null when the response is not
                // successful. A non-200 event does not read its items.
                var buckets: List<BucketItem>? = null
                if (response.isSuccessful) {
                    val bucketsResponse = response.body()
                    buckets = bucketsResponse?.buckets
                    pagination = bucketsResponse?.pagination
                }
                // Example: 20 items in the grid and a total_count of 45 reopens scroll loading,
                // while 45 of 45 leaves it closed, so no further pages are asked for.
                if (pagination != null) {
                    if (gridAdapter!!.itemCount < pagination!!.total_count) {
                        canLoadMore = true
                    }
                }
                currentPage = if (pagination != null) {
                    pagination!!.current_page
                } else {
                    1
                }
                // Results go through EventBus instead of touching views here, so they are handled
                // on the main thread by onFetchBucketListEvent. If the activity is stopped, the
                // event is kept for onStart.
                deliver(
                        FetchBucketListEvent(
                            buckets,
                            response.code(),
                            currentPage
                        )
                    )
            }

            // A status code of 0 tells the handler that no response arrived, which shows the
            // no-internet snackbar.
            override fun onFailure(call: Call<Buckets>, t: Throwable) {
                setLoadingState(true)
                deliver(FetchBucketListEvent(null, 0, 1))
            }
        })
    }

    // While the screen is stopped no subscriber is registered, so the event is kept for onStart
    private fun deliver(event: FetchBucketListEvent) {
        // Posting only while registered keeps the event from being lost between onStop and
        // onStart. Only the latest such event is kept.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().post(event) else heldEvent = event
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFetchBucketListEvent(event: FetchBucketListEvent) {
        // The event is delivered on the main thread because the subscription uses ThreadMode.MAIN.
        if (event.statusCode == HttpURLConnection.HTTP_OK) {
            // An empty page means the end has been reached, so both loading footers are hidden.
            if (event.items!!.size == 0) {
                gridAdapter!!.setFooterHidden(true)
                listAdapter!!.setFooterHidden(true)
            }
            runOnUiThread {
                // Items already in the list, compared with contains, are skipped, so a page
                // fetched twice adds nothing.
                for (item in event.items!!) {
                    if (!buckets!!.contains(item)) {
                        buckets!!.add(item)
                    }
                }
                gridAdapter!!.notifyDataSetChanged()
                listAdapter!!.notifyDataSetChanged()

                if (event.items!!.size > 0
                    && session.shouldShowGuide("info_center_grid")
                ) {
                    val metrics = DisplayMetrics()
                    getWindowManager().getDefaultDisplay().getMetrics(metrics)
                    val margin = resources.getDimension(R.dimen.margin_10)
                    // Example: a width of 1080 px and a margin of 30 px give (1080 − 60) / 2 = 510
                    // px per cell.
                    val itemWidth = (metrics.widthPixels - (2 * margin)).toInt() / 2
                    showGuideDialog(itemWidth)
                }
            }
            // The owner layout is shown first and switched off again only for an empty first page.
            // An empty later page keeps the items already listed.
            updateOwnerLayout(true)
            if (event.items!!.size <= 0 && event.page == 1) {
                updateOwnerLayout(false)
                gridRecyclerView!!.visibility = View.GONE
                errorLayout!!.visibility = View.VISIBLE
                responseStatusIcon!!.setImageResource(R.drawable.ic_empty_state)
                responseMessage!!.text = resources.getString(R.string.nts_header_infocenter)
                allFormsButton!!.setText(resources.getString(R.string.back))
            }
            // The click handler is set in every 200 case, but the button is only labelled "back"
            // on the empty-state path.
            allFormsButton!!.setOnClickListener {
                onBackPressed()
            }
        } else if (event.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            handleUnauthorized()
        } else if (event.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            // Setting notFound before setContentView makes layoutResId resolve to the not-found
            // layout.
            notFound = true
            setContentView(layoutResId)
            setupBackButton()
        } else if (event.statusCode == 0) {
            LogUtil.log(TAG, "Network Failure")
            val snack = Snackbar
                .make(coordinatorLayout!!, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.refresh)) {
                    this@BucketsListActivity.recreate()
                }
            snack.setActionTextColor(ContextCompat.getColor(storedContext, R.color.snackbar_icon))
            val textView =
                snack.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(storedContext, R.color.snackbar_text))
            snack.show()
        } else {
            Toast.makeText(this@BucketsListActivity, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * After unregistering, deliver keeps results in heldEvent until onStart.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun getLayoutResId(): Int
        = if (notFound) R.layout.activity_not_found else R.layout.activity_buckets_list

    override fun onClick(view: View) {
    }

    /**
     * true hides the loading footer of both adapters, and false shows it. Each call redraws both
     * adapters fully.
     */
    fun setLoadingState(loadingState: Boolean) {
        gridAdapter?.let {
            it.setFooterHidden(loadingState)
            it.notifyDataSetChanged()
        }
        listAdapter?.let {
            it.setFooterHidden(loadingState)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Stored under the same key that setupViews reads, so the choice holds across launches.
     */
    fun persistGridMode(mode: Boolean) {
        session.putBoolean("CHECK_GRID_OR_LIST", mode)
    }

    /**
     * The stored mode is applied when the menu is built. showNext plays the slide_in_bottom
     * animation set in setupViews.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_info_center, menu)
        val item = menu.findItem(R.id.info_center_grid_list)

        // Get the ActionView.
        val imageButton: ImageView = item.actionView as ImageView

        // Set padding for the ActionView.
        imageButton.setPadding(20, 20, 20, 20)

        // Set background resource for the ActionView.
        imageButton.background = storedContext.resources.getDrawable(R.drawable.menu_grid_list_drawable_selector)

        if (gridMode) {
            imageButton?.setImageDrawable(storedContext.resources.getDrawable(R.drawable.ic_grid_icon))
            gridViewSwitcher?.visibility = View.GONE
            listViewSwitcher?.visibility = View.VISIBLE
            listViewSwitcher?.showNext()
        } else {
            imageButton?.setImageDrawable(storedContext.resources.getDrawable(R.drawable.ic_list_icon))
            item.setIcon(R.drawable.ic_list_icon)
            listViewSwitcher?.visibility = View.GONE
            gridViewSwitcher?.visibility = View.VISIBLE
            gridViewSwitcher?.showNext()
        }

        // Toggle between grid and list mode when the action view is tapped.
        imageButton.setOnClickListener { view ->
            view.animate().rotation(0f).rotationBy(360f).setDuration(500)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        view.rotation = 0f

                        if (gridMode) {
                            gridMode = false
                            imageButton?.setImageDrawable(storedContext.resources.getDrawable(R.drawable.ic_list_icon))
                            listViewSwitcher?.visibility = View.GONE
                            gridViewSwitcher?.visibility = View.VISIBLE
                            gridViewSwitcher?.showNext()
                        } else {
                            gridMode = true
                            imageButton?.setImageDrawable(storedContext.resources.getDrawable(R.drawable.ic_grid_icon))
                            gridViewSwitcher?.visibility = View.GONE
                            listViewSwitcher?.visibility = View.VISIBLE
                            listViewSwitcher?.showNext()
                        }

                        persistGridMode(gridMode)
                    }
                })
        }

        return true
    }

    /**
     * The grid/list item toggles the same way as the action view but without the spin. Search
     * opens SearchableActivity with a fade, and Up finishes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.info_center_grid_list) {
            if (gridMode) {
                gridMode = false
                item.setIcon(R.drawable.ic_list_icon)
                listViewSwitcher?.visibility = View.GONE
                gridViewSwitcher?.visibility = View.VISIBLE
                gridViewSwitcher?.showNext()
            } else {
                gridMode = true
                item.setIcon(R.drawable.ic_grid_icon)
                gridViewSwitcher?.visibility = View.GONE
                listViewSwitcher?.visibility = View.VISIBLE
                listViewSwitcher?.showNext()
            }

            persistGridMode(gridMode)

            true
        } else if (item.itemId == R.id.info_center_search) {

            startActivity(Intent(this, SearchableActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            true
        } else if (item.itemId == android.R.id.home) {
            finish()
            super.onOptionsItemSelected(item)
        } else {
            super.onOptionsItemSelected(item)
        }
    }


}
