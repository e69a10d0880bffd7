/*
 * Shows a paged list of the user's bookings of one kind, the kind being read from the fragment
 * arguments. loadBookings sends a Retrofit request and turns each reply into a BookingListItem
 * event on EventBus, and onGetProductHistoryListEvent applies that event to the views. The scroll
 * listener, the refresh listener and the two callbacks share pageNumber, canLoadMore, pagination
 * and the bookings list that the adapter draws. initViews must run before any request, because the
 * request reads userSession. Events reach the subscriber only between onStart and onStop.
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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vellaza.baselib.ApiClient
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
import com.vellaza.language.util.LanguageAppUtils
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingHistoryFragment : Fragment()
{
    private var recyclerView : RecyclerView? = null
    private var layoutManager : LinearLayoutManager? = null
    private var context : Context? = null
    private var userSession : AppSettings? = null
    /**
     * Starts false, so scrolling requests nothing until a first reply shows more rows remain.
     */
    private var canLoadMore : Boolean = false
    private var adapter : BookingHistoryAdapter? = null
    /**
     * The paging data from the latest successful reply; an unsuccessful reply keeps the earlier
     * value.
     */
    private var pagination : Pagination? = null
    private var totalItemCount : Int = 0
    private var firstVisibleItem : Int = 0
    private var lastVisibleItem : Int = 0
    private var errorLayout: LinearLayout? = null
    private var responseStatusIcon: ImageView? = null
    private var responseMessage: ApplicationTextView? = null
    private var allFormsButton: ApplicationButton? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Sent to the server as the list kind and given to the adapter; initViews dereferences it with
     * !!, so the argument must be present.
     */
    private var bookingHistoryType : String? = ""
    private val apiService = ApiClient.createApiService()
    /**
     * The same instance is handed to the adapter, so changes here show after notifyDataSetChanged;
     * putting a new list in this field would leave the adapter on the old one.
     */
    private var bookings = ArrayList<Booking>()
    /**
     * The page most recently asked for; after each reply it is set to the server's current_page.
     */
    private var pageNumber: Int = 1

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        context = activity
        // Null when the arguments lack this key.
        bookingHistoryType = arguments?.getString("booking_history_type")
        AnalyticsUtils.logEvent(getContext(), "PastBookingHistoryList", null, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_booking_history,container,false)
        initViews(view)
        return view
    }

    /**
     * Each time the page becomes visible, the current page is fetched again. Rows already in the
     * list are not added twice. Before the view is created, initViews loads the page instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && userSession != null) {
            loadBookings(pageNumber)
        }
    }

    private fun initViews(view: View)
    {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        errorLayout = view.findViewById<View>(R.id.llErrorLayout) as LinearLayout
        responseStatusIcon = view.findViewById<View>(R.id.icResponseStatus) as ImageView
        responseMessage = view.findViewById<View>(R.id.txtResponseMessage) as ApplicationTextView
        allFormsButton = view.findViewById<View>(R.id.btnAllForms) as ApplicationButton

        // The button's pressed and normal backgrounds are built from the primary colour.
        val stateListButton = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
        allFormsButton!!.background = stateListButton
        // Created here rather than in onCreate, so setUserVisibleHint requests nothing until the
        // view exists.
        userSession = AppSettings(context)
        layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false)
        // The first page shows a dialog rather than the list footer, so the request can start
        // before the adapter below is built; Retrofit delivers the reply later on the main thread.
        loadBookings(pageNumber)
        recyclerView = view.findViewById<View>(R.id.rvBookingHistory) as RecyclerView
        // The scroll listener reads this field, so it must be the manager attached to the list.
        layoutManager = LinearLayoutManager(context)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setLayoutManager(layoutManager)
        // Receives the shared bookings list, not a copy.
        adapter = BookingHistoryAdapter(getContext()!!, bookings,bookingHistoryType!!)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can ask for another page.
                if (dy > 0) {
                    firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                    totalItemCount = layoutManager!!.getItemCount()
                    // The flag is cleared before the next page is requested, so repeated scroll
                    // events start only one request. It is set again when a response shows more
                    // rows remain, or when the request failed.
                    if (canLoadMore) {
                        if (pagination != null) {
                            // lastVisibleItem is a position, not a count. With 20 of 45 rows shown
                            // and position 7 the last visible, 7 < 45 passes, so the next page is
                            // asked for even well before the end of the list.
                            if (lastVisibleItem < pagination!!.total_count) {
                                canLoadMore = false
                                pageNumber += 1
                                loadBookings(pageNumber)
                            }
                        }
                    }
                }
            }})

        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The adapter is not notified here; it redraws when the event for page 1 arrives.
                bookings.clear()
                // The swipe spinner is hidden at once, and the page-1 dialog shows progress
                // instead.
                swipeRefreshLayout?.setRefreshing(false)
                pageNumber = 1
                loadBookings(pageNumber)
            }

        })
    }


    fun loadBookings(page: Int)
    {
        // The choice reads the field, not the page argument; every caller sets pageNumber to the
        // page it passes before calling.
        if (pageNumber == 1)
            ProgressDialogFragment.show(activity)
        else
            setLoading(true)

        val lang = LanguageAppUtils.getSelectedLanguage()
        // The header joins the session token and mobile number, and the selected language's locale
        // goes with it; userSession!! needs initViews to have run.
        apiService.getBookings("Token token=${userSession?.getAuthToken()},mobile_number=${userSession!!.getMobileNumber()}",lang.locale,bookingHistoryType,page).enqueue(object : Callback<BookingHistoryModel>{
            override fun onResponse(call: Call<BookingHistoryModel>, response: Response<BookingHistoryModel>) {
                if (pageNumber == 1)
                    ProgressDialogFragment.dismissProgress()
                else
                    setLoading(false)

                // Stays null for an unsuccessful reply, so the event then carries no rows, only
                // the status code.
                var bookings : List<Booking>? = null
                if (response.isSuccessful)
                {
                    bookings = response.body()?.bookings
                    pagination = response.body()?.pagination
                }

                if (pagination != null)
                {
                  // More pages are allowed only while fewer rows are shown, this page's counted,
                  // than the server's total. For example, 20 shown of 45 sets the flag, but 45 of
                  // 45 leaves it unset. itemCount includes the footer row.
                  if (adapter!!.itemCount - 1 + (bookings?.size ?: 0) < pagination!!.total_count)
                  {
                      canLoadMore = true
                  }
                }

                // Follows the server's page. If page 3 was asked for and current_page is 3 it is
                // unchanged; with no paging data it falls back to 1.
                pageNumber = if (pagination != null) pagination!!.current_page else 1
                // The result goes out as an event instead of updating views here. It is posted
                // only while this fragment is added, so a reply that arrives after its tab was
                // left is dropped, and only a registered fragment receives it.
                if (isAdded) EventBus.getDefault().post(BookingListItem(bookings,response.code(),pageNumber))
            }

            override fun onFailure(call: Call<BookingHistoryModel>, t: Throwable) {
                if (pageNumber == 1)
                    ProgressDialogFragment.dismissProgress()
                else
                    setLoading(false)
                // A failed later page is asked for again on the next scroll.
                if (pageNumber > 1) {
                    // Steps back to the page that last loaded, so the next scroll's increment asks
                    // for the failed page again.
                    pageNumber -= 1
                    canLoadMore = true
                }
                // Code 0 marks a failure with no HTTP reply and selects the no-connection branch
                // of the subscriber.
                if (isAdded) EventBus.getDefault().post(BookingListItem(null,0,1))

            }

        })
    }

    /**
     * Runs on the main thread and gets only events posted while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetProductHistoryListEvent(event : BookingListItem)
    {
        when(event.responseCode) {
            200 -> {
                // A 200 event is dereferenced with !!, so a 200 reply must carry a bookings list.
                // contains() uses Booking's equality to skip rows already present, as happens when
                // a page is fetched again.
                for (booking in event.bookings!!) {
                    if (!bookings.contains(booking))
                        bookings.add(booking)
                }
                adapter!!.notifyDataSetChanged()
                // An empty later page keeps the list. For example, an empty page 3 leaves earlier
                // rows shown, while an empty page 1 shows the no-bookings state.
                if (event.bookings!!.size > 0 || event.page != 1) {
                    swipeRefreshLayout?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.VISIBLE
                    errorLayout?.visibility = View.GONE
                } else {
                    swipeRefreshLayout?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    errorLayout?.visibility = View.VISIBLE
                    responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                    responseMessage?.text = resources.getString(R.string.no_bookings_made_by_you)
                    allFormsButton?.visibility = View.GONE
                }
            }
            // Unauthorized responses leave the screen unchanged
            401 -> {
            }
            // Not-found hides the swipe layout and shows the nothing-to-show message.
            404 -> {
                swipeRefreshLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                responseMessage?.text = resources.getString(R.string.nothing_to_show)
                allFormsButton?.visibility = View.GONE
            }
            0 -> {
                // Rows already loaded stay shown when a later page fails.
                swipeRefreshLayout?.visibility = if (bookings.isEmpty()) View.GONE else View.VISIBLE
                errorLayout?.visibility = if (bookings.isEmpty()) View.VISIBLE else View.GONE
                responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                responseMessage?.text = resources.getString(R.string.nothing_to_show)
                allFormsButton?.visibility = View.GONE
                Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
            else -> {
                swipeRefreshLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                responseStatusIcon?.setImageResource(R.drawable.ic_empty_state)
                responseMessage?.text = resources.getString(R.string.nothing_to_show)
                allFormsButton?.visibility = View.GONE
                Toast.makeText(activity, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop; a reply that arrives while stopped is posted with
        // no subscriber here and never applied.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows or hides the adapter's loading footer for later pages, then redraws the whole list.
     */
    fun setLoading(isLoading: Boolean) {
        adapter?.let {
            it.showFooter = isLoading
            it.notifyDataSetChanged()
        }
    }

    override fun onDestroyView()
    {
	    super.onDestroyView()
    }
}
