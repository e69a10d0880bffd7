package com.vellaza.infocenterlib.activity

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.model.PageList
import com.vellaza.baselib.model.Pages
import com.vellaza.baselib.model.Pagination
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.adapter.PageItemAdapter
import com.vellaza.infocenterlib.event.PageListEvent
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.webviewlib.WebViewLauncher
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PageListActivity : BaseActivity() {
    private var layoutState: Parcelable? = null
    var coordinatorLayout: CoordinatorLayout? = null
    private var emptyImage: ImageView? = null
    private var context: Context? = null
    private var adapter: PageItemAdapter? = null
    var pageList: MutableList<PageList>? = null
    private var bucketId: Int = 0
    private var notFound: Boolean = false
    private var canLoadMore = true
    var itemCount = 0
    var firstVisibleItem = 0
    var lastVisibleItem = 0
    var pagination: Pagination? = null
    var webHelper: WebViewLauncher? = null
    private var pagesRecyclerView: RecyclerView? = null
    var errorLayout: LinearLayout? = null
    private var recyclerContainer: LinearLayout? = null
    var responseMessage: ApplicationTextView? = null
    var statusIcon: ImageView? = null
    var allFormsButton: ApplicationButton? = null
    private val apiService = ApiClient.createApiService()
    var pageNumber = 1
    private var layoutManager: LinearLayoutManager? = null
    // A fetch result that came while the screen was stopped; onStart hands it to the handler
    private var heldEvent: PageListEvent? = null
    /**
     * The layout depends on notFound, so the 404 branch must set the flag before calling
     * setContentView(layoutResId) again, or the normal list layout would be inflated instead.
     */
    override fun getLayoutResId(): Int
        {
            return if (notFound) {
                R.layout.activity_not_found
            } else {
                R.layout.activity_pages_list
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this@PageListActivity
        session = AppSettings(context)
        // When the intent carries no "bucket_id", bucket 1 is used.
        bucketId = intent.getIntExtra("bucket_id", 1)
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinateLayoutMain)
        emptyImage = findViewById<ImageView>(R.id.imgEmpty)
        webHelper = WebViewLauncher()
        pagesRecyclerView = findViewById<RecyclerView>(R.id.infocenterlib_pages_recycler_view)
        errorLayout = findViewById<LinearLayout>(R.id.llErrorLayout)
        recyclerContainer = findViewById<LinearLayout>(R.id.llRecyclerContainer)
        responseMessage = findViewById<ApplicationTextView>(R.id.txtResponseMessage)
        statusIcon = findViewById<ImageView>(R.id.icResponseStatus)
        allFormsButton = findViewById<ApplicationButton>(R.id.btnAllForms)
        allFormsButton!!.background = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
    }

    /**
     * Saves the state of the RecyclerView before the app begins Configuration change(i.e rotation)
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The scroll position is saved under layoutManagerKey so that onRestoreInstanceState can
        // read it back before onResume rebuilds the layout manager.
        layoutState = layoutManager!!.onSaveInstanceState()
        outState.putParcelable(layoutManagerKey, layoutState)
        super.onSaveInstanceState(outState)
    }
    /**
     * Restores the state of the RecyclerView after the Configuration change has been completed.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            layoutState = savedInstanceState.getParcelable(layoutManagerKey)

        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        heldEvent?.let { heldEvent = null; onFetchPageListEvent(it) }
        webHelper!!.bindCustomTabsService(this)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsUtils.logEvent(this,
            "PageList",
            bucketId.toString(),
            null)

        selectDrawerItem(6L)
        layoutManager = LinearLayoutManager(context)
        // When a saved layout state exists, only the scroll position is restored and no page is
        // requested. Otherwise the list starts empty and page pageNumber is fetched. A re-created
        // screen holds no list, so its saved state is dropped and the list is fetched.
        if (pageList == null) layoutState = null
        if (layoutState != null) {
            layoutManager!!.onRestoreInstanceState(layoutState)
        } else {
            pageList = ArrayList()
            loadPage(pageNumber)
        }
        pagesRecyclerView!!.setLayoutManager(layoutManager)
        pagesRecyclerView!!.setItemAnimator(DefaultItemAnimator())
        adapter = PageItemAdapter(context!!, pageList, false, supportFragmentManager)
        pagesRecyclerView!!.setAdapter(adapter)
        // No request runs on the restore path, so the loading footer is hidden here because
        // nothing would hide it later.
        if (layoutState != null) {
            adapter!!.setFooterHidden(true)
        }
        pagesRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val isHeaderAvailable = pageList!!.firstOrNull()?.id == -1
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    // the loading footer row is not a page
                    lastVisibleItem = layoutManager!!.itemCount - 1
                    itemCount = layoutManager!!.childCount
                    var totalCount = 0
                    if (pagination != null) {
                        totalCount = pagination!!.total_count
                        if (isHeaderAvailable) {
                            // the header row is shown as an extra item
                            totalCount++
                        }
                    }
                    // canLoadMore is cleared before the request so that further scroll callbacks
                    // cannot queue the same page twice. It is set back to true only in onResponse,
                    // and only while the adapter holds fewer items than pagination.total_count.
                    // For example, with total_count 25 and a header row the limit becomes 26, so
                    // scrolling with lastVisibleItem at 10 fetches the next page.
                    if (canLoadMore && pagination != null && lastVisibleItem < totalCount) {
                        canLoadMore = false
                        pageNumber++
                        pagesRecyclerView!!.post { loadPage(pageNumber) }
                    }
                }
            }
        })

    }

    /**
     * Requests one page of the bucket's pages and posts the result as a [PageListEvent].
     *
     * @param pageNumber designates the page to be retrieved.
     */

    fun loadPage(pageNumber: Int) {
        // Passing false shows the footer while the request is in flight. onResponse and onFailure
        // both pass true to hide it again.
        setLoading(false)
        session = AppSettings(context)
        val token = session.getAuthToken()
        // The header carries both the stored token and the mobile number, in the form "Token
        // token=<token>,mobile_number=<number>".
        val authorization = "Token token=$token,mobile_number=${session.getMobileNumber()}"
        val call = apiService.listBucketPages(authorization, locale, bucketId, pageNumber)

        call.enqueue(object : Callback<Pages> {
            override fun onResponse(call: Call<Pages>, response: Response<Pages>) {
                setLoading(true)
                var pageList: List<PageList>? = null
                var imageUrl: String? = null
                if (response.isSuccessful) {
                    val pages = response.body()
                    // A successful response is assumed to have a body. The title is only replaced
                    // when bucket_name is present.
                    val title = pages!!.bucket_name
                    if (title != null) {
                        setToolbarTitle(title)
                    }

                    if (!TextUtils.isEmpty(pages.image_url)) {
                        imageUrl = pages.image_url
                    }
                    pageList = pages.pages
                    this@PageListActivity.pagination = pages.pagination
                    recyclerContainer!!.setVisibility(View.VISIBLE)
                }
                // pagination keeps its previous value when the response failed, so this check may
                // still use the last successful page's totals.
                if (pagination != null) {
                    // Check if there are any more pages that need to be fetched
                    if (adapter!!.itemCount < pagination!!.total_count) {
                        canLoadMore = true
                    }
                }
                // pageNumber is reset to the server's current_page, or to 1 when there is no
                // pagination. This keeps later scroll loads counting from the page the server
                // actually returned.
                var currentPage=1
                pagination?.let {currentPage = it.current_page }
                this@PageListActivity.pageNumber = currentPage
                deliver(
                    PageListEvent(
                        pageList,
                        response.code(),
                        imageUrl,
                        this@PageListActivity.pageNumber
                    )
                )
            }

            // A transport failure is reported as code 0 with page 1. onFetchPageListEvent treats
            // code 0 as a network failure and shows the refresh snackbar.
            override fun onFailure(call: Call<Pages>, t: Throwable) {
                setLoading(true)
                deliver(
                    PageListEvent(
                        null,
                        0,
                        null,
                        1
                    )
                )
            }
        })
    }

    // While the screen is stopped no subscriber is registered, so the event is kept for onStart
    private fun deliver(event: PageListEvent) {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().post(event) else heldEvent = event
    }

    /*
    * Shows the bucket name as the toolbar title.
    * */
    fun setToolbarTitle(title: String) {
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
        // sets the page title
        toolbar.title = title
        // installs the toolbar as the action bar
        setSupportActionBar(toolbar)
        // sets the back arrow to front
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    /**
     * Handles the response from loadPage method and display the list of pages retrieved in the
     * recycler view
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFetchPageListEvent(event: PageListEvent) {
        if (event.code == 200) {
            val pageList = event.list
            if (pageList!!.size == 0) {
                adapter!!.setFooterHidden(true)
            }
            // Items already in the list are skipped, so a page that is delivered twice adds no
            // duplicates.
            for (page in pageList) {
                if (!this.pageList!!.contains(page)) {
                    this.pageList!!.add(page)
                    adapter!!.notifyItemInserted(this.pageList!!.size - 1)
                    // For pages after the first, the row before the new one is also refreshed, so
                    // that row can update now that it is no longer last.
                    if (event.pageNumber > 1) {
                        if (this.pageList!!.size > 0) {
                            adapter!!.notifyItemChanged(this.pageList!!.size - 2)
                        }
                    }
                }
            }
            // The header image row is only added on page 1. It is inserted at index 0 with id -1
            // so that it stays above all pages. That id is what the adapter and the scroll listener
            // use to tell this extra row.
            if (event.pageNumber == 1) {
                if (!TextUtils.isEmpty(event.imageUrl)) {
                    val imageModel = PageList()
                    imageModel.id = -1
                    imageModel.header_image = event.imageUrl
                    this.pageList!!.add(0, imageModel)
                    adapter!!.notifyItemInserted(0)
                }
                // The rows went in above the loading row, which would otherwise keep its place on
                // screen: the first page opens at its top.
                pagesRecyclerView!!.scrollToPosition(0)
            }
            // The empty state replaces the list only when the first page comes back empty. An
            // empty later page just hides the footer.
            if (pageList.size <= 0 && event.pageNumber == 1) {
                pagesRecyclerView!!.visibility = View.GONE
                errorLayout!!.visibility = View.VISIBLE
                statusIcon!!.setImageResource(R.drawable.ic_empty_state)
                responseMessage!!.text=resources.getString(R.string.nothing_to_show)
                allFormsButton!!.text=resources.getString(R.string.back)

            }
            // In both the filled and the empty state, the button returns to the previous screen.
            allFormsButton!!.setOnClickListener { onBackPressed() }
        } else if (event.code == 401) {
            handleUnauthorized()
        } else if (event.code == 404) {
            notFound = true

            setContentView(layoutResId)
            setupBackButton()
        } else if (event.code == 0) {
            LogUtil.log(TAG,
                "Network Failure")
            val snackbar = Snackbar.make(coordinatorLayout!!,
                getString(R.string.no_internet),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.refresh)) { recreate() }
            snackbar.setActionTextColor(ContextCompat.getColor(context!!, R.color.snackbar_icon))
            val textView = snackbar.view
                .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(context!!,
                R.color.snackbar_text))
            snackbar.show()


        } else {
            Toast.makeText(this@PageListActivity,
                resources.getString(R.string.api_request_failed),
                Toast.LENGTH_SHORT).show()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Any progress dialog still showing is dismissed when the screen leaves the foreground.
        ProgressDialogFragment.dismissProgress()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        webHelper!!.unbindCustomTabsService(this)
    }

    /**
     * Passes [loading] to the adapter's footer and refreshes the footer row.
     *
     * @param loading hides the footer when true
     */
    fun setLoading(loading: Boolean) {
        if (adapter != null) {
            adapter!!.setFooterHidden(loading)
            if (pageList != null) {
                // The footer row follows the list. With 10 items in pageList, position 10 is
                // refreshed.
                adapter!!.notifyItemChanged(pageList!!.size)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    companion object {
        private val TAG=LogUtil.makeLogTag(PageListActivity::class.java)
        private var layoutManagerKey="LAYOUT_MANAGER"
    }
}
