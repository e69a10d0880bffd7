/*
 * Shows a paged, pull-to-refresh list of bookings of one history type, fetched from the booking
 * API, and swaps in an empty or error panel when nothing can be listed. Requests start from
 * bindViews, the scroll listener, the refresh listener and visibility changes. Each Retrofit
 * callback posts its result as a BookingListItem on the default EventBus, and the main-thread
 * subscriber merges the rows into the list the adapter draws and picks which panel to show. The
 * fragment receives those events only between onStart and onStop. currentPage, pagination and
 * canLoadMore are shared by the callbacks and the scroll listener to track paging.
 */
package com.vellaza.bookinglib.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.ApiService
import com.vellaza.baselib.model.Pagination
import com.vellaza.baselib.model.booking_model.Booking
import com.vellaza.baselib.model.booking_model.BookingHistoryModel
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.adapter.BookingHistoryAdapter
import com.vellaza.bookinglib.model.BookingListItem
import com.vellaza.language.model.LocaleInfo
import com.vellaza.language.util.LanguageAppUtils
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpcomingBookingHistoryFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private var layoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null
    private var context: Context? = null
    private var session: AppSettings? = null
    /**
     * Gates scroll-triggered requests. It starts false, so scrolling requests nothing until a
     * response shows that more rows exist.
     */
    private var canLoadMore = false
    private var adapter: BookingHistoryAdapter? = null
    /**
     * Holds the pagination from the last successful response. Unsuccessful responses and failures
     * leave it as it was, so currentPage may fall back to an older current_page.
     */
    private var pagination: Pagination? = null
    private var itemCount: Int = 0
    private var firstVisiblePosition: Int = 0
    private var lastVisiblePosition: Int = 0

    private var errorLayout: LinearLayout? = null
    private var responseStatusIcon: ImageView? = null
    private var responseMessage: ApplicationTextView? = null
    private var allFormsButton: ApplicationButton? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null


    private val apiService: ApiService = ApiClient.createApiService()
    /**
     * Holds the rows in arrival order. It is handed to the adapter in bindViews, grows only in the
     * subscriber, which skips rows already present, and is emptied by pull-to-refresh.
     */
    private var bookings: ArrayList<Booking> = ArrayList()

    /**
     * Tracks the page of the latest request. The scroll listener raises it, a failed later page
     * lowers it again, and each response overwrites it with pagination.current_page.
     */
    private var currentPage = 1
    /**
     * Read from the arguments in onCreate and sent with every request. bindViews asserts it is
     * non-null with !!.
     */
    private var bookingHistoryType: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the host activity, which AppSettings and the layout manager are built from in
        // bindViews.
        context = activity
        bookingHistoryType = arguments?.getString("booking_history_type")
        AnalyticsUtils.logEvent(getContext(), "UpcomingBookingHistoryList", null, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_booking_history, container, false)
        bindViews(view)
        return view

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && session != null) {
            // Every time the fragment becomes visible, the current page is requested again. The
            // duplicate check in the subscriber keeps the list free of repeats. Before the view
            // is created, bindViews loads the page instead.
            loadBookingHistory(currentPage)
        }
    }

    private fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        errorLayout = view.findViewById<View>(R.id.llErrorLayout) as LinearLayout
        responseStatusIcon = view.findViewById<View>(R.id.icResponseStatus) as ImageView
        responseMessage = view.findViewById<View>(R.id.txtResponseMessage) as ApplicationTextView
        allFormsButton = view.findViewById<View>(R.id.btnAllForms) as ApplicationButton


        val buttonBackground = DrawableUtils.createStateListDrawable(
            resources.getColor(R.color.primary_color_one)
        )
        allFormsButton!!.background = buttonBackground

        // loadBookingHistory dereferences session with !!, so session must be created before the
        // first request two steps below.
        session = AppSettings(context)
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            context,
            androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
            false
        )

        currentPage = 1
        // The page 1 request starts before the adapter exists. Page 1 uses the progress dialog
        // rather than the adapter footer, and its rows arrive only through the main-thread
        // subscriber, after bindViews has returned.
        loadBookingHistory(currentPage)

        recyclerView = view.findViewById<View>(R.id.rvBookingHistory) as RecyclerView

        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        recyclerView?.itemAnimator =
            androidx.recyclerview.widget.DefaultItemAnimator()
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = layoutManager
        // Receives the same bookings list the subscriber fills. Changes reach the screen only when
        // notifyDataSetChanged is called.
        adapter = BookingHistoryAdapter(getContext()!!, bookings, bookingHistoryType!!)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Request the next page while scrolling down if more items remain on the server
                if (dy > 0) {
                    firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()
                    lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()
                    itemCount = layoutManager!!.getItemCount()
                    // For example, with the last visible position at 19 and total_count 45, page
                    // currentPage + 1 is requested. canLoadMore drops to false first, so further
                    // scroll events start nothing until the callback decides again.
                    if (canLoadMore && pagination != null) {
                        if (lastVisiblePosition < pagination!!.total_count) {
                            canLoadMore = false
                            currentPage += 1
                            loadBookingHistory(currentPage)
                        }
                    }
                }
            }
        })

        swipeRefreshLayout?.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            // Resets paging to page 1. The swipe spinner is hidden at once because page 1 shows
            // the progress dialog instead. The cleared rows leave the screen when the page 1
            // result triggers notifyDataSetChanged.
            override fun onRefresh() {
                bookings.clear()
                swipeRefreshLayout?.isRefreshing = false
                currentPage = 1
                loadBookingHistory(currentPage)
            }
        })
    }

    /**
     * Sends one page request and returns nothing; the result goes out only as an EventBus event.
     * pageNumber picks the page, but the choice between dialog and footer here and in both
     * callbacks follows currentPage at that moment.
     */
    fun loadBookingHistory(pageNumber: Int) {
        if (currentPage == 1)
            ProgressDialogFragment.show(activity)
        else
            setLoadingState(true)
        val localeInfo: LocaleInfo =
            LanguageAppUtils.getSelectedLanguage()
        val locale = localeInfo.locale
        // Builds the authorization header from the saved auth token and mobile number, so session
        // must already be set.
        val token =
            "Token token=" + session!!.getAuthToken() + ",mobile_number=" + session!!.getMobileNumber()
        apiService.getBookings(token, locale, bookingHistoryType, pageNumber)
            .enqueue(object : Callback<BookingHistoryModel> {
                override fun onResponse(
                    call: Call<BookingHistoryModel>,
                    response: Response<BookingHistoryModel>
                ) {
                    if (currentPage == 1) {
                        ProgressDialogFragment.dismissProgress()
                    } else {
                        setLoadingState(false)
                    }
                    // Stays null when the response is not successful. The event then carries a
                    // null list with the HTTP code, such as 404 or 500, and the subscriber's error
                    // branches handle it.
                    var itemList: List<Booking>? = null
                    if (response.isSuccessful) {
                        itemList = response.body()?.bookings
                        pagination = response.body()?.pagination
                    }
                    // canLoadMore is set true here or on a failure, false before each scroll-triggered
                    // request, so scrolling starts at most one page request at a time. For
                    // example, with total_count 45 and 20 items shown with this page's, it becomes
                    // true. itemCount includes the footer row.
                    if (pagination != null) {
                        // For example, with total_count 40, 20 rows shown and 20 more in this
                        // page, the total is 40, which is not below 40. canLoadMore stays false
                        // and scrolling requests nothing more.
                        val totalLoadedItems = adapter!!.itemCount - 1 + (itemList?.size ?: 0)
                        if (totalLoadedItems < pagination!!.total_count) {
                            canLoadMore = true
                        }
                    }
                    // For example, a response whose pagination says current_page 3 sets
                    // currentPage to 3. With no pagination ever received, it goes back to 1.
                    currentPage = if (pagination != null) pagination!!.current_page else 1
                    // Results that arrive after the fragment is detached are dropped rather than
                    // posted.
                    if (isAdded) EventBus.getDefault()
                        .post(BookingListItem(itemList, response.code(), currentPage))
                }

                override fun onFailure(call: Call<BookingHistoryModel>, t: Throwable) {
                    if (currentPage == 1) {
                        ProgressDialogFragment.dismissProgress()
                    } else {
                        setLoadingState(false)
                    }
                    // A failed later page is asked for again on the next scroll.
                    if (currentPage > 1) {
                        currentPage -= 1
                        canLoadMore = true
                    }
                    // Code 0 with page 1 sends the subscriber to its no-connection branch.
                    if (isAdded) EventBus.getDefault()
                        .post(BookingListItem(null, 0, 1))
                }
            })
    }

    /**
     * Receives every BookingListItem posted on the default bus while this fragment is registered,
     * delivered on the main thread, and branches on the response code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetProductHistoryListEvent(event: BookingListItem) {
        when {
            event.getResponseCode() == 200 -> {
                event.getBookings()!!.forEach {
                    // Membership is checked with Booking's equals, so a page requested again on a
                    // visibility change adds only the rows not already present.
                    if (!bookings.contains(it)) {
                        bookings.add(it)
                    }
                }
                // Redraws the whole list, including rows added by earlier pages.
                adapter!!.notifyDataSetChanged()
                // The empty-state panel replaces the list only when no bookings arrived and
                // getPage() is 1. Otherwise the list is shown and the error panel hidden.
                if (event.getBookings()!!.size <= 0 && event.getPage() == 1) {
                    swipeRefreshLayout?.visibility = View.GONE
                    errorLayout?.visibility = View.VISIBLE
                    responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                    responseMessage?.text = resources.getString(R.string.no_bookings_made_by_you)
                    allFormsButton?.visibility = View.GONE
                } else {
                    swipeRefreshLayout?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.VISIBLE
                    errorLayout?.visibility = View.GONE
                }
            }
            event.getResponseCode() == 401 -> {
                // Unauthorized responses leave the screen unchanged
            }
            // Hides the list even when rows from earlier pages were already shown.
            event.getResponseCode() == 404 -> {
                swipeRefreshLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                responseMessage?.text = resources.getString(R.string.nothing_to_show)
                allFormsButton?.visibility = View.GONE
            }
            event.getResponseCode() == 0 -> {
                // Rows already loaded stay shown when a later page fails.
                swipeRefreshLayout?.visibility = if (bookings.isEmpty()) View.GONE else View.VISIBLE
                errorLayout?.visibility = if (bookings.isEmpty()) View.VISIBLE else View.GONE
                responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                responseMessage?.text = resources.getString(R.string.nothing_to_show)
                allFormsButton?.visibility = View.GONE
                // The toast appears on every code 0 event, whether or not rows are still shown.
                Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
            else -> {
                swipeRefreshLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                responseMessage?.text = resources.getString(R.string.nothing_to_show)
                allFormsButton?.visibility = View.GONE
                Toast.makeText(
                    activity,
                    resources.getString(R.string.api_request_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here and unregistration in onStop limit delivery to the started state.
        // Results posted while stopped do not reach this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Toggles the adapter's footer row and redraws the list. It does nothing before bindViews has
     * created the adapter.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (adapter != null) {
            adapter!!.showFooter = isLoading
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
