/*
 * Shows a summary of a booking picked on earlier screens and submits it, with or without payment.
 * onCreate sets up the three buttons and then calls loadBookingData, which reads the facility,
 * slot, provider, date, people count and price from the launching intent, fills the views and
 * chooses which pay buttons to show. Forms opened from the interlink list return ids through
 * onActivityResult; these are collected and the list is rebuilt from fetched submission data.
 * areMandatoryFormsComplete blocks submitBooking until every mandatory prapatra id has been
 * returned. submitBooking posts to one of two endpoints chosen by payNow, then either starts a
 * payment service or replaces the summary with a success, failure or slot-unavailable panel, and
 * bookingFinished decides what back does.
 */
package com.vellaza.bookinglib.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.model.booking_model.BookingRequest
import com.vellaza.baselib.model.booking_model.BookingRequestModel
import com.vellaza.baselib.model.booking_model.BookingResponse
import com.vellaza.baselib.model.booking_model.DurationMap
import com.vellaza.baselib.model.booking_model.Facility
import com.vellaza.baselib.model.booking_model.FacilityProviderModel
import com.vellaza.baselib.model.booking_model.ServiceProvider
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot
import com.vellaza.baselib.model.booking_model.Slot
import com.vellaza.baselib.model.interlink_model.Item
import com.vellaza.baselib.model.task_model.TaskDetail
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.history.StayLeaveConfirmDialog
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.webviewlib.adapter.InterlinkAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * Serves as the click listener for all three buttons; onClick tells them apart by comparing the
 * clicked view with each button looked up by id.
 */
class BookingSummaryActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in onCreate. loadBookingData, onClick and startPaymentService all read their extras
     * from it, so none of them may run before onCreate.
     */
    private lateinit var dataIntent: Intent

    /**
     * Taken from the "FACILITY_PROVIDER" extra. When it is null, loadBookingData fills nothing.
     * Its interlinks feed the links list both at load time and after each form submission.
     */
    private var facilityProviderModel: FacilityProviderModel? = null

    /**
     * Stays null when there are no interlinks; in that case areMandatoryFormsComplete always
     * returns true.
     */
    private var linksAdapter: InterlinkAdapter? = null

    /**
     * Form submission ids in the order onActivityResult received them, with repeats kept. They are
     * sent with the booking request and used to fetch submission data.
     */
    private var submittedFormIds: ArrayList<Int> = ArrayList()

    /**
     * Prapatra ids that came back with submissions, each stored once; they are compared against
     * mandatoryPrapatraIds.
     */
    private var selectedPrapatraIds: ArrayList<Int> = ArrayList()

    /**
     * Comes from the facility extra. Null or empty means no form has to be submitted before
     * booking.
     */
    private var mandatoryPrapatraIds: List<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured first because loadBookingData reads only this field.
        dataIntent = intent

        // Turns off the drawer indicator so the toolbar shows the up arrow; each result panel
        // repeats this after calling setSupportActionBar again.
        drawer.actionBarDrawerToggle!!.isDrawerIndicatorEnabled = false
        toolbar.title = resources.getString(R.string.booking)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        selectDrawerItem(14L)
        // Both lists start empty on every create; ids gathered before a re-creation are not
        // restored here.
        submittedFormIds = ArrayList()
        selectedPrapatraIds = ArrayList()

        // The listeners are attached before loadBookingData runs. loadBookingData only changes the
        // buttons' visibility and text, so the listeners stay in place.
        setupButtons()
        loadBookingData()

        // Runs after loadBookingData, so facilityId holds the loaded id, or 0 when no
        // FACILITY_PROVIDER extra came.
        AnalyticsUtils.logEvent(this, "BookingSummary", "$facilityId", null)
    }


    /**
     * These values are copied from intent extras by loadBookingData and sent unchanged in
     * submitBooking. selectedDate is only displayed; selectedDateForRequest is the date sent to
     * the server.
     */
    private var facilityId: Int = 0
    private var peopleCount: Int = 0
    private var selectedDate: String? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private var selectedDateForRequest: String? = null
    private var bookingEndDate: String? = null
    private var durationMap: DurationMap? = null
    private var serviceProvider: ServiceProvider? = null

    private fun loadBookingData() {
        // Everything below depends on this extra. When it is absent, the views keep their layout
        // defaults and the fields keep their initial values.
        facilityProviderModel = dataIntent.getParcelableExtra("FACILITY_PROVIDER")
        
        if (facilityProviderModel != null) {
            // This "facility" extra is separate from facilityProviderModel.facility. Display and
            // payment settings come from this one, while the links adapter reads mandatoryPrapatra
            // from facilityProviderModel.facility.
            val facility = dataIntent.getParcelableExtra<Facility>("facility")!!
            mandatoryPrapatraIds = facility?.mandatoryPrapatra
            facilityId = facility?.id!!
            selectedDate = dataIntent.getStringExtra("SELECTED_DATE")
            selectedDateForRequest = dataIntent.getStringExtra("SELECTED_DATE_FOR_REQUEST")
            // Defaults to 0 when the extra is missing, which hides the seats row below.
            peopleCount = dataIntent.getIntExtra("SELECTED_PEOPLE_COUNT", 0)
            serviceProvider = dataIntent.getParcelableExtra<ServiceProvider?>("SELECTED_PROVIDER")
            
            // Handle both provider-specific and facility-wide slots
            val providerSlot = dataIntent.getParcelableExtra<ServiceProviderSlot?>("SELECTED_PROVIDER_SLOT")
            val facilitySlot = dataIntent.getParcelableExtra<Slot?>("SELECTED_SLOT")
            
            durationMap = dataIntent.getParcelableExtra<DurationMap?>("SELECTED_DURATION")
            
            // A provider slot wins when both extras are present. For example, a provider slot of
            // 10:00–11:00 and a facility slot of 12:00–13:00 give 10:00–11:00. With neither extra,
            // both times and the end date stay null.
            when {
                providerSlot != null -> {
                    startTime = providerSlot.start_time
                    endTime = providerSlot.end_time
                    bookingEndDate = providerSlot.bookingEndDate
                }
                facilitySlot != null -> {
                    startTime = facilitySlot.startTime
                    endTime = facilitySlot.endTime
                    bookingEndDate = facilitySlot.bookingEndDate
                }
            }

            // The provider block further down sets these same views again and also hides the
            // description title, so that later block decides what is shown.
            if (serviceProvider != null) {
                findViewById<ApplicationTextView>(R.id.tvProviderName)?.let {
                    it.text = "" + serviceProvider!!.name
                }
                findViewById<ApplicationTextView>(R.id.tvProviderDescription).text = "" + serviceProvider!!.description
            } else {
                findViewById<ApplicationTextView>(R.id.tvProviderName).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvProviderDescriptionTitle).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvProviderDescription).visibility = View.GONE
            }


            findViewById<ApplicationTextView>(R.id.tvFacilityName).text = "" + facility.name
            findViewById<ApplicationTextView>(R.id.tvFacilityDescription).text = "" + facility.description

            // The seats row shows only when peopleCount is above 0. Its title prefers the
            // "seats_label" extra and falls back to R.string.seats.
            if(peopleCount>0){
                findViewById<ApplicationTextView>(R.id.tvSeatsTitle).visibility = View.VISIBLE

                findViewById<ApplicationTextView>(R.id.tvSeatsTitle).text = intent.getStringExtra("seats_label") ?: getString(R.string.seats)
                findViewById<ApplicationTextView>(R.id.tvSeats).text = "" + peopleCount
            }else{
                findViewById<ApplicationTextView>(R.id.tvSeatsTitle).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvSeats).visibility = View.GONE
            }

            // Runs after the people-count check, so a facility that does not allow increased
            // capacity hides the seats row even when people were counted.
            if(!facility?.allowIncreasedCapacity!!){
                findViewById<ApplicationTextView>(R.id.tvSeatsTitle).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvSeats).visibility = View.GONE
            }

            // The start date is shown exactly as received, in brackets, while the end date goes
            // through formatDate first.
            findViewById<ApplicationTextView>(R.id.tvBookingStartDate).text = "($selectedDate)"
            findViewById<ApplicationTextView>(R.id.tvBookingStartTime).text = AnalyticsUtils.formatTime(startTime)
            
            findViewById<ApplicationTextView>(R.id.tvBookingEndDate).text = "(${AnalyticsUtils.formatDate(bookingEndDate)})"
            
            findViewById<ApplicationTextView>(R.id.tvBookingEndTime).text = AnalyticsUtils.formatTime(endTime)

            if (facility?.hasPrice!!) {
                // PRICE is formatted as a string with "/-" appended, for example 250 gives
                // formatPrice("250") + "/-". A missing PRICE shows 0.
                findViewById<ApplicationTextView>(R.id.tvAmount).text = AnalyticsUtils.formatPrice(
                    dataIntent.getIntExtra("PRICE", 0).toString() + "") + "/-"
            } else {
                findViewById<ApplicationTextView>(R.id.tvAmountTitle).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvAmount).visibility = View.GONE
            }

            // The items of every interlink are joined in order into one list. For example,
            // interlinks with 2 and 3 items give 5 rows. The adapter is built here without a
            // submission map; fetchSubmissionDetails rebuilds it with one.
            if (facilityProviderModel?.interlinks != null && facilityProviderModel?.interlinks!!.size > 0) {
                val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rvLinks).layoutManager = linearLayoutManager
                findViewById<RecyclerView>(R.id.rvLinks).setHasFixedSize(true)
                val itemList = ArrayList<Item>()
                facilityProviderModel?.interlinks!!.forEach { itemList.addAll(it.items) }
                linksAdapter = InterlinkAdapter(this, itemList, facilityProviderModel!!.facility.mandatoryPrapatra, null, false,
                    true, supportFragmentManager, true)
                findViewById<RecyclerView>(R.id.rvLinks).adapter = linksAdapter
            } else {
                // linksAdapter stays null on this branch, which lets every booking through the
                // mandatory-form check.
                findViewById<ApplicationTextView>(R.id.tvLinksHeader)!!.visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvLinks).visibility = View.GONE
            }

            // Overrides the earlier provider block: the name and description are shown, but the
            // description title is always hidden.
            if (serviceProvider != null) {
                findViewById<ApplicationTextView>(R.id.tvProviderName).visibility = View.VISIBLE
                findViewById<ApplicationTextView>(R.id.tvProviderDescriptionTitle).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvProviderDescription).visibility = View.VISIBLE
                findViewById<ApplicationTextView>(R.id.tvProviderName).text = serviceProvider!!.name
                findViewById<ApplicationTextView>(R.id.tvProviderDescription).text = serviceProvider!!.description
            } else {
                findViewById<ApplicationTextView>(R.id.tvProviderName).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvProviderDescriptionTitle).visibility = View.GONE
                findViewById<ApplicationTextView>(R.id.tvProviderDescription).visibility = View.GONE
            }

            // Handle payment options based on facility payment settings
            val paymentOption = facility.paymentOption
            // paymentOption is compared without regard to case. "required" shows only
            // pay-and-book. "not_required" shows only pay-later, labelled complete_booking. Any
            // other value, including null, shows both buttons.
            when {
                paymentOption.equals("required", ignoreCase = true) -> {
                    // Show only "Pay and book" button
                    findViewById<ApplicationButton>(R.id.btnPayLater).visibility = View.GONE
                    findViewById<ApplicationButton>(R.id.btnPayAndBook).visibility = View.VISIBLE
                    findViewById<ApplicationButton>(R.id.btnPayAndBook).text = resources.getString(R.string.pay_and_book)
                }
                paymentOption.equals("not_required", ignoreCase = true) -> {
                    // Show only "Book without paying" button
                    findViewById<ApplicationButton>(R.id.btnPayLater).visibility = View.VISIBLE
                    findViewById<ApplicationButton>(R.id.btnPayLater).text = resources.getString(R.string.complete_booking)
                    findViewById<ApplicationButton>(R.id.btnPayAndBook).visibility = View.GONE
                }
                else -> {
                    // Default behavior: show both buttons
                    findViewById<ApplicationButton>(R.id.btnPayLater).visibility = View.VISIBLE
                    findViewById<ApplicationButton>(R.id.btnPayAndBook).visibility = View.VISIBLE
                    findViewById<ApplicationButton>(R.id.btnPayLater).text = resources.getString(R.string.book_without_paying)
                    findViewById<ApplicationButton>(R.id.btnPayAndBook).text = resources.getString(R.string.pay_and_book)
                }
            }

            // Update button labels with custom labels if provided
            if (!facility?.labelWithPayment.isNullOrEmpty()) {
                // Custom labels are applied after the switch, so they override its labels, even on
                // a button it hid.
                findViewById<ApplicationButton>(R.id.btnPayAndBook).text = facility.labelWithPayment
            }
            if (!facility?.labelWithoutPayment.isNullOrEmpty()) {
                findViewById<ApplicationButton>(R.id.btnPayLater).text = facility.labelWithoutPayment
            }
        }
    }


    private fun setupButtons() {
        findViewById<RecyclerView>(R.id.rvLinks).isFocusable = false

        // This state-list background is applied only to btnViewOrder; the pay buttons keep their
        // own backgrounds.
        val buttonBackground = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
        findViewById<ApplicationButton>(R.id.btnViewOrder).background = buttonBackground

        // All three buttons share this activity's onClick.
        findViewById<ApplicationButton>(R.id.btnViewOrder).setOnClickListener(this)
        findViewById<ApplicationButton>(R.id.btnPayAndBook).setOnClickListener(this)
        findViewById<ApplicationButton>(R.id.btnPayLater).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_booking_summary
    }

    /**
     * Up is routed through onBackPressed so the same bookingFinished check applies. The method
     * returns true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    /**
     * Created when the activity is constructed and shared by the submission-data and booking
     * calls.
     */
    private val apiService = ApiClient.createApiService()

    /**
     * Fetches data for every submission id gathered so far, not only the newest one. It then
     * rebuilds the links adapter with the response's submissionListMap. Called from
     * onActivityResult after each new id.
     */
    private fun fetchSubmissionDetails() {
        session = AppSettings(this)
        // The header combines the stored auth token and mobile number; submitBooking builds the
        // same format.
        val token = "Token token=${session.getAuthToken()},mobile_number=${session.getMobileNumber()}"
        // Copies the list into an IntArray for the API call; for example, [12, 15] becomes
        // intArrayOf(12, 15).
        val submissionIds = IntArray(submittedFormIds.size)
        for (i in submissionIds.indices) {
            submissionIds[i] = submittedFormIds[i]
        }
        apiService.getFormSubmissionData(token, locale, submissionIds).enqueue(object : Callback<TaskDetail> {
            override fun onResponse(call: Call<TaskDetail>, response: Response<TaskDetail>) {
                ProgressDialogFragment.dismissProgress()
                // Only 200 and 201 count as success. Any other code shows a generic message and
                // leaves the current adapter in place.
                if (response.code() == 201 || response.code() == 200) {
                    val itemList = ArrayList<Item>()
                    // Flattens the interlinks the same way loadBookingData does, so the rows keep
                    // the same order.
                    facilityProviderModel?.interlinks!!.forEach { itemList.addAll(it.items) }
                    linksAdapter = InterlinkAdapter(this@BookingSummaryActivity,
                        itemList,
                        facilityProviderModel!!.facility.mandatoryPrapatra,
                        response.body()!!.submissionListMap,
                        false, true, supportFragmentManager, true)
                    findViewById<RecyclerView>(R.id.rvLinks).adapter = linksAdapter

                } else {
                    AnalyticsUtils.showMessage(resources.getString(R.string.oops_something_went_wrong))
                }
            }

            // Any transport failure shows the no_internet message.
            override fun onFailure(call: Call<TaskDetail>, error: Throwable) {
                ProgressDialogFragment.dismissProgress()
                AnalyticsUtils.showMessage(resources.getString(R.string.no_internet))

            }
        })
    }

    /**
     * Any result carrying a form_submission_id other than -1 counts, whatever its requestCode or
     * resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && data.getIntExtra("form_submission_id", -1) != -1) {
            // The submission id is appended even if it is already there. A missing prapatra_id
            // stores -1, at most once.
            submittedFormIds.add(data.getIntExtra("form_submission_id", -1))
            if (!selectedPrapatraIds.contains(data.getIntExtra("prapatra_id", -1)))
                selectedPrapatraIds.add(data.getIntExtra("prapatra_id", -1))

            fetchSubmissionDetails()
        }
    }

    private var payNow = false
    private var bookingFinished = false
    /**
     * The pay-later check is a separate if; the other two buttons share an if/else chain. payNow
     * is set before submitBooking because it picks the endpoint and is read again in the response
     * callback.
     */
    override fun onClick(v: View) {
        if (v == findViewById<ApplicationButton>(R.id.btnPayLater)) {
            payNow = false
            submitBooking()
        }

        if (v == findViewById<ApplicationButton>(R.id.btnPayAndBook)) {
            // Example: a PRICE of 500001 shows maximum_amount_reached and stops, while 500000 goes
            // on to submit. Pay-later has no such check.
            if (dataIntent.getIntExtra("PRICE", 0)>500000){
                Toast.makeText(this, resources.getString(R.string.maximum_amount_reached), Toast.LENGTH_SHORT).show()
                return
            }
            payNow = true
            submitBooking()
        } else if (v == findViewById<ApplicationButton>(R.id.btnViewOrder)) {
            // The "try_again" tag is set only by showFailureScreen. A retry reuses the last
            // payNow, so it calls the same endpoint as before.
            if ((v as ApplicationButton).tag == "try_again") {
                submitBooking()
            } else {
                val intent = Intent(this, BookingHistoryDetailActivity::class.java)
                // bookingId was set by the last successful response.
                intent.putExtra("booking_id", bookingId)
                intent.putExtra("booking_history_force_path", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            // The button is disabled after either action; showSuccessScreen and showFailureScreen
            // enable it again.
            findViewById<ApplicationButton>(R.id.btnViewOrder).isEnabled = false
            findViewById<ApplicationButton>(R.id.btnViewOrder).isClickable = false
        }
    }

    /**
     * Stays -1 until a response reports success.
     */
    private var bookingId = -1

    /**
     * Stops early, without showing progress, while any mandatory prapatra id is still missing.
     */
    private fun submitBooking() {
        if (!areMandatoryFormsComplete()) {
            Toast.makeText(this, "Kindly submit mandatory details.", Toast.LENGTH_SHORT).show()
            return
        }

        ProgressDialogFragment.show(this)
        val token = "Token token=${session.getAuthToken()},mobile_number=${session.getMobileNumber()}"

        // Sends selectedDateForRequest, not the display date, together with every submission id
        // gathered so far.
        val request = BookingRequest(
            facilityId,
            selectedDateForRequest,
            startTime,
            endTime,
            peopleCount,
            durationMap?.duration!!,
            serviceProvider?.id,  // This will be null for facility-wide bookings
            submittedFormIds)

        val data = BookingRequestModel(request)
        val apiCall: Call<BookingResponse>

        // payNow picks the endpoint here and, in the callback, decides between payment and the
        // success panel.
        if (payNow) {
            apiCall = apiService.createBookingWithPayment(token, data)
        } else {
            apiCall = apiService.createBookingWithoutPayment(token, data)
        }

        apiCall.enqueue(object : Callback<BookingResponse> {
            override fun onResponse(call: Call<BookingResponse>, response: Response<BookingResponse>) {
                ProgressDialogFragment.dismissProgress()
                val responseData = response.body()
                
                // Success needs a body whose isSuccess is true; this is checked before the status
                // code. Otherwise a 422 shows the slot-unavailable panel. Anything else, including
                // a 200 with a null body, shows failure.
                if (responseData?.isSuccess == true) {
                    bookingId = responseData.id
                    if (payNow) {
                        startPaymentService(responseData)
                    } else {
                        showSuccessScreen()
                    }
                } else if (response.code() == 422) {
                    // 422 - Slot not available
                    showSlotUnavailableScreen()
                } else {
                    showFailureScreen()
                }
            }

            override fun onFailure(call: Call<BookingResponse>, error: Throwable) {
                ProgressDialogFragment.dismissProgress()
                showFailureScreen()
            }
        })
    }

    /**
     * Starts the payment module as a service named by its class string. PRODUCT_ID and RESOURCE_ID
     * both carry bookingId. AMOUNT is the PRICE extra as a Float, so 250 becomes 250.0f.
     */
    private fun startPaymentService(response: BookingResponse) {
        val intent = Intent()
        intent.setClassName(this, "com.vellaza.paymentmodulelib.PaymentService")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // The display id is upper-cased, whatever the device's locale, before it is sent as
        // ORDER_ID.
        intent.putExtra("ORDER_ID", response.displayId.uppercase(Locale.ROOT))
        intent.putExtra("PRODUCT_ID", bookingId)
        intent.putExtra("PAYMENT_ID", response.paymentId)
        intent.putExtra("SCREEN_TYPE", "booking")
        intent.putExtra("AMOUNT", dataIntent.getIntExtra("PRICE",0).toFloat())
        intent.putExtra("RESOURCE_ID",bookingId)
        intent.putExtra("RESOURCE_TYPE","booking")

        startService(intent)
    }

    /**
     * Sets bookingFinished so back finishes the affinity. The "view_details" tag makes the next
     * click open the booking details.
     */
    private fun showSuccessScreen() {
        bookingFinished = true
        toolbar.title = resources.getString(R.string.text_booking_success)
        setSupportActionBar(toolbar)
        drawer.actionBarDrawerToggle!!.isDrawerIndicatorEnabled = false
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RelativeLayout>(R.id.rlBookingSummary).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSubmissionStatus).visibility = View.VISIBLE
        findViewById<ApplicationTextView>(R.id.txtRequestSent).visibility = View.GONE
        findViewById<ApplicationButton>(R.id.btnViewOrder).text = resources.getString(R.string.btn_view_details)
        findViewById<ApplicationButton>(R.id.btnViewOrder).tag = "view_details"
        findViewById<ImageView>(R.id.imgPaymentStatus).setImageResource(R.drawable.icon_success)
        findViewById<ApplicationTextView?>(R.id.txtSuccess)?.text = resources.getString(R.string.text_booking_success)
        findViewById<ApplicationButton>(R.id.btnViewOrder).isEnabled = true
        findViewById<ApplicationButton>(R.id.btnViewOrder).isClickable = true
    }

    /**
     * Leaves bookingFinished unchanged, so back still shows the stay/leave dialog. The "try_again"
     * tag makes the next click resubmit.
     */
    private fun showFailureScreen() {
        toolbar.title = resources.getString(R.string.text_booking_failure)
        setSupportActionBar(toolbar)
        drawer.actionBarDrawerToggle!!.isDrawerIndicatorEnabled = false
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RelativeLayout>(R.id.rlBookingSummary).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSubmissionStatus).visibility = View.VISIBLE
        findViewById<ApplicationTextView>(R.id.txtRequestSent).visibility = View.GONE
        findViewById<ApplicationButton>(R.id.btnViewOrder).text = resources.getString(R.string.try_again)
        findViewById<ApplicationButton>(R.id.btnViewOrder).tag = "try_again"
        findViewById<ImageView>(R.id.imgPaymentStatus).setImageResource(R.drawable.ic_booking_failure_icon)
        findViewById<ApplicationTextView?>(R.id.txtSuccess)?.text = resources.getString(R.string.text_booking_failure)
        findViewById<ApplicationButton>(R.id.btnViewOrder).isEnabled = true
        findViewById<ApplicationButton>(R.id.btnViewOrder).isClickable = true
    }

    /**
     * Sets bookingFinished and hides the action button, so this panel offers neither a retry nor a
     * details view.
     */
    private fun showSlotUnavailableScreen() {
        bookingFinished = true
        toolbar.title = resources.getString(R.string.text_booking_failure)
        setSupportActionBar(toolbar)
        drawer.actionBarDrawerToggle!!.isDrawerIndicatorEnabled = false
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RelativeLayout>(R.id.rlBookingSummary).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llSubmissionStatus).visibility = View.VISIBLE
        findViewById<ApplicationTextView>(R.id.txtRequestSent).visibility = View.GONE
        // Hide view order button for slot unavailable
        findViewById<ApplicationButton>(R.id.btnViewOrder).visibility = View.GONE
        findViewById<ImageView>(R.id.imgPaymentStatus).setImageResource(R.drawable.ic_booking_failure_icon)
        findViewById<ApplicationTextView?>(R.id.txtSuccess)?.text = resources.getString(R.string.slot_not_available)
    }

    override fun onResume() {
        super.onResume()
        // The result is discarded; the call only refreshes the dimming of the bottom buttons after
        // returning from a form.
        areMandatoryFormsComplete()
    }

    /**
     * Checks the mandatory ids only when the links list has rows; without rows it returns true.
     * For example, mandatory [3, 7] with selected [7, 3, 9] returns true, while selected [3]
     * returns false and dims the bottom buttons to 0.5 alpha. Dimming does not disable the
     * buttons, so submitBooking calls this again before sending.
     */
    private fun areMandatoryFormsComplete(): Boolean {
        if(linksAdapter != null && linksAdapter!!.itemCount>0){

            // No mandatory ids, either null or empty, means the forms count as complete.
            if(mandatoryPrapatraIds==null || (mandatoryPrapatraIds!=null && mandatoryPrapatraIds!!.isEmpty())){
                findViewById<LinearLayout>(R.id.llBottomButtonContainer).alpha = 1f
                return true
            }

            return if (selectedPrapatraIds.containsAll(mandatoryPrapatraIds!!)){
                findViewById<LinearLayout>(R.id.llBottomButtonContainer).alpha = 1f
                true
            } else{
                findViewById<LinearLayout>(R.id.llBottomButtonContainer).alpha = 0.5f
                false
            }

        }
        // Reached when there is no adapter or it has no rows.
        findViewById<LinearLayout>(R.id.llBottomButtonContainer).alpha = 1f
        return true
    }

    override fun onBackPressed() {
        // True after success or slot-unavailable. finishAffinity then finishes this activity
        // together with the ones below it that share its affinity.
        if (bookingFinished)
            ActivityCompat.finishAffinity(this)
        else {
            val dialog = StayLeaveConfirmDialog()
            // Made non-cancelable, so the dialog can only be closed through its own controls.
            dialog.isCancelable = false
            dialog.show(supportFragmentManager, "ConfirmationDialog")
        }
    }
}
