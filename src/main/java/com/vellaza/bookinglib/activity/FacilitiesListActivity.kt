/*
 * Shows a paged, searchable list of bookable facilities, loaded with Retrofit and applied to a
 * RecyclerView through an EventBus subscriber. A fetch starts from onCreate, pull-to-refresh,
 * scrolling down while more pages remain, and each search text change. Before each fetch the
 * caller resets or advances page. The response callback updates pagination, canLoadMore, the
 * labels and page, then hands a FacilityListItem to deliver. onFacilitiesListEvent then fills the
 * shared facilities list or shows the empty, error or not-found state. Tapping a row opens a
 * detail dialog, and openProviderScreen forwards the facility and the labels to the provider
 * screen.
 */
package com.vellaza.bookinglib.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.adapter.ItemClickListener
import com.vellaza.baselib.model.Pagination
import com.vellaza.baselib.model.booking_model.DurationMap
import com.vellaza.baselib.model.booking_model.FacilitiesListModel
import com.vellaza.baselib.model.booking_model.Facility
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.adapter.FacilitiesAdapter
import com.vellaza.bookinglib.model.FacilityListItem
import com.vellaza.bookinglib.history.FacilityDetailFragment
import com.vellaza.language.util.LanguageAppUtils
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FacilitiesListActivity : BaseActivity(), SearchView.OnQueryTextListener, ItemClickListener {

    /**
     * notFound starts false, so the list layout is used; a 404 answer sets it and calls
     * setContentView with this value, which switches to the not-found layout.
     */
    override fun getLayoutResId(): Int = if (notFound) R.layout.activity_not_found else R.layout.activity_facilities_list

    private var emptyErrorLayout: LinearLayout? = null
    private var responseMessageView: ApplicationTextView? = null
    private var allFormsButton: ApplicationButton? = null
    private var statusIcon: ImageView? = null
    /**
     * The facilities the adapter renders; every change to it in this class is followed by an
     * adapter notify call.
     */
    private var facilities: MutableList<Facility>? = null
    private var adapter: FacilitiesAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * The page to request next: set to 1 by refresh and search, raised by scrolling, and
     * overwritten by the response's current_page, or by 1 when there is no pagination.
     */
    private var page = 1
    private var lastVisibleItem: Int = 0
    private var canLoadMore = false
    /**
     * Set only by a successful HTTP response; an unsuccessful one leaves the previous value, which
     * the callback then reads for canLoadMore and page.
     */
    private var pagination: Pagination? = null
    /**
     * These three labels stay null until a successful response with a body arrives; they are
     * forwarded to the detail dialog and the provider screen.
     */
    private var facilityLabel: String? = null
    private var providerLabel: String? = null
    private var seatsLabel: String? = null
    /**
     * Null until the user types in the search field; it is sent with every fetch, so paging
     * continues within the current search.
     */
    private var searchQuery: String? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Created once per activity instance, when the activity object is constructed.
     */
    private val apiService = ApiClient.createApiService()
    private var errorLayout: LinearLayout? = null
    private var notFound = false
    // An answer that arrived while the screen was stopped; onStart hands it to the handler
    private var heldEvent: FacilityListItem? = null

    /**
     * setupViews must run before fetchFacilities, because the response callback dereferences
     * adapter with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
        toolbar.title = resources.getString(R.string.booking)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setupViews()
        fetchFacilities()
        AnalyticsUtils.logEvent(this,"FacilitiesList",null,null)
    }

    override fun onResume() {
        super.onResume()
        selectDrawerItem(14L)
    }

    private fun setupViews() {
        locale = LanguageAppUtils.getSelectedLanguage().locale
        recyclerView = findViewById(R.id.rvFacilities)

        /*Initialize the recycler view with layout manager and the adapter*/
        layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)

        errorLayout = findViewById<View>(R.id.llErrorLayout) as LinearLayout
        emptyErrorLayout = findViewById<View>(R.id.llEmptyErrorLayout) as LinearLayout
        responseMessageView = findViewById<View>(R.id.txtResponseMessage) as ApplicationTextView
        statusIcon = findViewById<View>(R.id.icResponseStatus) as ImageView
        allFormsButton = findViewById<View>(R.id.btnAllForms) as ApplicationButton
        val intColor = resources.getColor(R.color.primary_color_one)
        val buttonBg = DrawableUtils.createStateListDrawable(intColor)
        // The button gets a state-list background built from the primary color.
        allFormsButton!!.background = buttonBg

        facilities = ArrayList()

        adapter = FacilitiesAdapter(this, facilities as ArrayList<Facility>?)
        adapter?.setItemClickListener(this)
        recyclerView?.setAdapter(adapter)

        /*Pull to refresh */
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to page 1 and emptying the list first makes the handler take its
                // replace branch for the fresh answer.
                page = 1
                facilities?.clear()
                adapter?.notifyDataSetChanged()
                fetchFacilities()
                // The refresh spinner is turned off at once, not when the response arrives; the
                // loading footer shows progress instead.
                swipeRefreshLayout!!.isRefreshing = false
            }
        })

        /*recycler view scroll listener*/
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                /*Check for scroll down*/
                if (dy > 0) {
                    // Example: with total_count 25 and last visible position 19, 19 < 25, so the
                    // next page is requested if canLoadMore is set.
                    lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                    if (canLoadMore && pagination != null) {
                        if (lastVisibleItem < pagination!!.total_count) {
                            // canLoadMore is cleared before the request is sent, so repeated
                            // scroll callbacks start only one fetch. It is set again only after a
                            // response whose pagination shows more items, or after a failed fetch.
                            canLoadMore = false
                            page++
                            fetchFacilities()
                        }
                    }
                }
            }
        })
    }

    private fun fetchFacilities() {
        // The footer shows while the request runs and hides once it completes, on success or failure.
        setLoadingState(true)
        // The credentials string is rebuilt from the session on every call, so a changed token
        // applies to the next request.
        val accessToken = "Token token=${session.getAuthToken()},mobile_number=${session.getMobileNumber()}"
        // locale was read in setupViews from the selected language; page and searchQuery are read
        // at call time.
        apiService.getFacilities(accessToken, locale, page,searchQuery).enqueue(object : Callback<FacilitiesListModel> {
            override fun onResponse(call: Call<FacilitiesListModel>, response: Response<FacilitiesListModel>) {
                setLoadingState(false)
                // This local shadows the facilities field, so in this callback the name means only
                // the items of this page.
                var facilities: List<Facility>? = null
                var hasFacility = false
                if (response.isSuccessful) {
                    facilities = response.body()?.facilities
                    pagination = response.body()?.pagination
                    if (response.body() != null) {
                        facilityLabel = response.body()?.facilityLabel
                        providerLabel = response.body()?.serviceProviderLabel
                        seatsLabel = response.body()?.seatsLabel
                        hasFacility = response.body()!!.hasFacility
                        // The toolbar title, set to "booking" in onCreate, is replaced by the
                        // facility label in upper case.
                        toolbar.title = ("" + facilityLabel!!).uppercase()
                    }

                }

                if (pagination != null) {
                    // Paging is re-armed only while the facilities shown, this page's counted,
                    // are fewer than total_count. itemCount includes the footer row.
                    if (adapter!!.itemCount - 1 + (facilities?.size ?: 0) < pagination!!.total_count) {
                        canLoadMore = true
                    }
                }

                // The page is synced to the server's current_page, so the handler and the next
                // scroll fetch use the page the server reported.
                page = pagination?.current_page ?: 1

                // The result is posted through EventBus rather than applied here. The subscriber
                // is registered only between onStart and onStop, so a response that arrives while
                // the activity is stopped is kept and handled at the next onStart.
                deliver(FacilityListItem(facilities, response.code(), page,hasFacility))
            }

            override fun onFailure(call: Call<FacilitiesListModel>, t: Throwable) {
                setLoadingState(false)
                // A failed later page is asked for again on the next scroll.
                if (page > 1) {
                    page--
                    canLoadMore = true
                }
                // Response code 0 marks a network failure; the handler turns it into the
                // no-internet toast.
                deliver(FacilityListItem(null, 0, page,false))
            }
        })
    }

    // While the screen is stopped no subscriber is registered, so the event is kept for onStart
    private fun deliver(event: FacilityListItem) {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().post(event) else heldEvent = event
    }

    /**
     * Branches on the HTTP code: 200 and 201 update the list or the empty states, 401 goes to
     * handleUnauthorized, 404 swaps in the not-found layout, 0 means no connection, and any other
     * code shows a generic failure toast. The replace-or-append choice reads the field page, while
     * the empty branch reads the event's page.
     */
    @Subscribe
    fun onFacilitiesListEvent(facilitiesListEvent: FacilityListItem) {
        if (facilitiesListEvent.responseCode == 200 || facilitiesListEvent.responseCode == 201) {
            if (facilitiesListEvent.facilities != null && !facilitiesListEvent.facilities!!.isEmpty()) {

                //empty status layout is hidden
                emptyErrorLayout?.visibility = View.GONE
                swipeRefreshLayout?.visibility = View.VISIBLE
                updateOwnerLayout(true)
                // A page-1 answer replaces the list. Later pages append only facilities the
                // list does not already contain, using Facility equality, so an overlapping page
                // adds no duplicates.
                if (page == 1) {
                    facilities?.clear()
                    facilities?.addAll(facilitiesListEvent.facilities!!)
                    adapter?.notifyDataSetChanged()
                } else {
                    for (facility in facilitiesListEvent.facilities!!) {
                        if (!facilities!!.contains(facility)) {
                            facilities?.add(facility)
                            adapter!!.notifyItemInserted(facilities!!.size - 1)
                        }
                    }
                }
            } else {
                // An empty answer for a later page changes nothing; only page 1 switches to an
                // empty state.
                if (facilitiesListEvent.facilities == null || facilitiesListEvent.facilities!!.isEmpty()) {
                    if (facilitiesListEvent.page == 1)
                        // When hasFacility is true, emptyErrorLayout is shown in place of the
                        // list; otherwise the list is hidden and, unless the session hides empty
                        // states, errorLayout shows the empty icon and message with a back button.
                        if (facilitiesListEvent.hasFacility) {
                            emptyErrorLayout?.visibility = View.VISIBLE
                            swipeRefreshLayout?.visibility = View.GONE
                        } else {
                            updateOwnerLayout(false)
                            swipeRefreshLayout?.visibility = View.GONE
                            if (!session.isEmptyStateHidden()) {
                                errorLayout?.visibility = View.VISIBLE
                                statusIcon?.setImageResource(R.drawable.ic_empty_state)
                                responseMessageView?.text = resources.getString(R.string.nothing_added_here_yet)
                                allFormsButton?.text = resources.getString(R.string.back)
                                allFormsButton?.setOnClickListener {
                                    onBackPressed()
                                }
                            }
                        }
                }

            }
        } else if (facilitiesListEvent.responseCode == 401) {
            handleUnauthorized()
        } else if (facilitiesListEvent.responseCode == 404) {
            // With notFound set, getLayoutResId returns the not-found layout, and setContentView
            // replaces the list screen with it.
            notFound = true
            setContentView(getLayoutResId())
            setupBackButton()
        } else if (facilitiesListEvent.responseCode == 0) {
            Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering before the held event is replayed means any response from now on is posted
        // directly, not held.
        EventBus.getDefault().register(this)
        // heldEvent is cleared before the handler runs, so a held answer is applied only once.
        heldEvent?.let { heldEvent = null; onFacilitiesListEvent(it) }
    }

    override fun onStop() {
        // After unregistering, deliver stores answers in heldEvent until the next onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    override fun onItemClick(selectedItem: Any) {
        // The listener passes Any; items from this adapter are cast to Facility.
        showBookingDetail(selectedItem as Facility)
    }

    /**
     * The detail opens as a dialog fragment that gets the facility as a Parcelable under
     * "facility" and the label under "facility_label".
     */
    private fun showBookingDetail(facility: Facility) {
        val bookingDetailFragment = FacilityDetailFragment()
        val bundle = Bundle()
        bundle.putParcelable("facility", facility)
        bundle.putString("facility_label", facilityLabel)
        bookingDetailFragment.arguments = bundle
        bookingDetailFragment.show(supportFragmentManager, "BookingDetailFragment")
    }

    /**
     * Starts FacilityProviderActivity with the facility, the three labels, the chosen duration map
     * and a flag marking this list as the caller; the labels are null if no successful response
     * has arrived yet.
     */
    fun openProviderScreen(facility: Facility,map: DurationMap?) {
        val providerIntent = Intent(this, FacilityProviderActivity::class.java)
        providerIntent.putExtra("facility", facility)
        providerIntent.putExtra("facility_label", facilityLabel)
        providerIntent.putExtra("provider_label", providerLabel)
        providerIntent.putExtra("seats_label",seatsLabel)
        providerIntent.putExtra("selectedDuration",map)
        providerIntent.putExtra("isFromFacilityList", true)
        startActivity(providerIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.info) {
            val historyIntent = Intent(this, BookingHistoryActivity::class.java)
            // SINGLE_TOP reuses the history activity if it is already on top of the task.
            historyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(historyIntent)
        }else if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        // Returning true marks every menu selection as handled, including ids not matched above.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_booking, menu)
        val item = menu.findItem(R.id.menu_info)
        item.isVisible = true
        val searchMenuItem = menu.findItem(R.id.facility_search)
        searchMenuItem.isVisible = true
        val booking = ApplicationTextView(this)
        booking.text = resources.getString(R.string.booking_order_history)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.rightMargin = 5
        booking.setTextSize(12f)
        booking.layoutParams = params
        booking.background = resources.getDrawable(R.drawable.toolbar_history_background)
        booking.setOnClickListener {
            val activity = BookingHistoryActivity::class.java
            val intent = Intent(this, activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }

        // The second item of menu_booking, by index, gets the order-history text view as its
        // action view.
        val infoButton = menu.getItem(1)
        infoButton.actionView = booking

        val searchView = searchMenuItem.actionView as SearchView
        try {

            // Walks the SearchView's internal child views at fixed indices to reach its text
            // field; if that hierarchy differs, the cast or index throws and the catch leaves the
            // default styling.
            val searchViewTextView = ((((searchView.getChildAt(0) as LinearLayout).getChildAt(2) as LinearLayout).getChildAt(1) as LinearLayout).getChildAt(0) as SearchView.SearchAutoComplete)

            searchViewTextView.setHintTextColor(resources.getColor(R.color.background_secondary))
            searchViewTextView.setTextColor(resources.getColor(R.color.background_tertiary))
            searchViewTextView.typeface = Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf")
            // The input type is set to the no-suggestions flag alone.
            searchViewTextView.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        } catch (e: Exception) {
            e.printStackTrace()
        }

        searchView.queryHint = resources.getString(R.string.product_search)
        searchView.setOnQueryTextListener(this)
        return true
    }

    /**
     * Called with true when a fetch starts and with false when it succeeds or fails.
     */
    fun setLoadingState(loadingState: Boolean) {
        if (adapter != null) {
            adapter!!.setFooterVisible(loadingState)
            if (facilities != null) {
                // The footer row follows the last facility.
                adapter!!.notifyItemChanged(facilities!!.size)
            }
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit to the SearchView's default handling; searching is driven
        // by text changes instead.
        return false
    }

    /**
     * Each text change, including clearing the field to an empty string, resets to page 1, empties
     * the list and starts a new fetch with the new query.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText != null) {
            searchQuery = newText
            page = 1
            facilities?.clear()
            adapter?.notifyDataSetChanged()
            fetchFacilities()
        }
        return true
    }

}
