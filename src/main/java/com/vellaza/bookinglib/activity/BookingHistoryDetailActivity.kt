/*
 * Shows one booking, chosen by the "booking_id" intent extra, and lets the user comment on it or
 * ask to cancel it. loadBookingDetails enqueues a request whose static callback posts a
 * BookingDetailItem on the default EventBus. The activity is registered only between onStart and
 * onStop, and receives that item in onBookingHistoryDetailEvent, which fills the views and stores
 * the facility, provider and labels for the detail dialogs. submitComment and requestCancellation
 * use the same auth header and update the screen in their own callbacks. Each request shows the
 * shared progress dialog, and each of its callbacks dismisses it.
 */
package com.vellaza.bookinglib.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.adapter.CommentsAdapter
import com.vellaza.baselib.model.Comment
import com.vellaza.baselib.model.CommentResponse
import com.vellaza.baselib.model.Comments
import com.vellaza.baselib.model.PostComment
import com.vellaza.baselib.model.booking_model.BookingDetailModel
import com.vellaza.baselib.model.booking_model.CancellationResponse
import com.vellaza.baselib.model.booking_model.Facility
import com.vellaza.baselib.model.booking_model.ServiceProvider
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.model.BookingDetailItem
import com.vellaza.bookinglib.history.FacilityDetailFragment
import com.vellaza.bookinglib.history.ProviderDetailFragment
import com.vellaza.bookinglib.history.StayLeaveConfirmDialog
import com.vellaza.language.util.LanguageAppUtils
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextInputEditText
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.webviewlib.adapter.InterlinkAdapter
import com.google.android.material.snackbar.Snackbar

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows Particular booking details like facility name,
 * booking status along with payment details and comments
 */
class BookingHistoryDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the comment rows; a new CommentsAdapter is attached each time a fresh comment list
     * arrives, from the detail response or from a posted comment.
     */
    private var commentList: RecyclerView? = null

    /**
     * Set to this in onCreate; the context!! uses in initViews and the event handler rely on that
     * order.
     */
    private var context: Context? = null
    private var commentButton: ApplicationButton? = null
    /**
     * Copied from the booking on each detail response and cleared after a successful cancellation
     * request.
     */
    private var cancellable = false
    /**
     * Facility, provider and both labels stay null until a 200 detail response arrives; opening a
     * detail dialog before that passes nulls in its bundle.
     */
    private var facility: Facility? = null
    private var facilityLabel: String? = null
    private var providerLabel: String? = null
    private var serviceProvider: ServiceProvider? = null
    /**
     * From the "booking_history_force_path" extra; in onBackPressed it chooses between rebuilding
     * the task stack and a plain navigate-up.
     */
    private var historyForcePath = false
    /**
     * From the "isFromHistoryList" extra; when true, back falls through to the default behaviour.
     */
    private var fromHistoryList = false
    /**
     * Defaults to 0 when the extra is missing, and that value is then sent unchanged in the
     * detail, comment and cancellation requests.
     */
    private var bookingId = 0
    private var commentInput: ApplicationTextInputEditText? = null
    /**
     * Same list object the current adapter displays; submitComment clears it before swapping in
     * the server's list.
     */
    private var comments: MutableList<Comments>? = null
    private var commentAdapter: CommentsAdapter? = null
    /**
     * Created once per activity instance and shared by all three requests.
     */
    private val apiService = ApiClient.createApiService()
    /**
     * Kept as a field so the same listener can be attached to a new dialog and also to one the
     * fragment manager restores under the "cancel_request" tag.
     */
    private val cancelListener = object : StayLeaveConfirmDialog.DialogButtonListener {
        override fun onLeaveConfirmed() {
            requestCancellation()
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_booking_history_detail
    }

    /**
     * Dispatches on the clicked view's id; every listener is wired in initViews.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.llCancel) {
            // Nothing is sent here; the request goes out only when the user confirms, through
            // cancelListener.onLeaveConfirmed.
            val dialog = StayLeaveConfirmDialog()
            dialog.setMessage("Are you sure you want to cancel booking?")
            dialog.setButtonLabels("Send", "Don't send")
            dialog.setDialogButtonListener(cancelListener)
            // This tag must match the lookup in onCreate, or a restored dialog would not get its
            // listener back.
            dialog.show(supportFragmentManager, "cancel_request")
        } else if (id == R.id.btnComment) {
            // The trim drops every char up to ' ', so input like "   " shows the blank-comment
            // message and sends no request.
            if (TextUtils.isEmpty(commentInput!!.text!!.toString().trim { it <= ' ' })) {
                AnalyticsUtils.showMessage(context!!
                        .resources
                        .getString(R.string.no_blank_comment))
                return
            }
            submitComment()
        } else if (id == R.id.rlProvider) {
            openProviderDetail()
        } else if (id == R.id.rlServiceInfoParent) {
            openServiceInfo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the drawer indicator so the toolbar shows the up arrow set just below.
        val toggle = drawer.actionBarDrawerToggle
        toggle.setDrawerIndicatorEnabled(false)
        toolbar.title = resources.getString(R.string.booking_order_history)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        selectDrawerItem(14L)
        context = this
        bookingId = intent.getIntExtra("booking_id", 0)
        historyForcePath = intent.getBooleanExtra("booking_history_force_path", false)
        fromHistoryList = intent.getBooleanExtra("isFromHistoryList", false)
        initViews()
        (supportFragmentManager.findFragmentByTag("cancel_request") as StayLeaveConfirmDialog?)?.setDialogButtonListener(cancelListener)
        loadBookingDetails()
        //log event for bookingDetail
        AnalyticsUtils.logEvent(context,"BookingHistoryDetail",""+bookingId,null)
    }

    private fun initViews() {
        findViewById<RelativeLayout>(R.id.rlServiceInfoParent)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlProvider)?.setOnClickListener(this)
        //EDIT TEXT input field for comments
        commentInput = findViewById(R.id.edtEnterComments)

        //submit comment button
        commentButton = findViewById<View>(R.id.btnComment) as ApplicationButton
        // The comment button gets a state-dependent background built from the primary colour.
        val drawable = DrawableUtils.createStateListDrawable(this.resources.getColor(R.color.primary_color_one))
        commentButton?.setBackground(drawable)
        commentButton?.setOnClickListener(this)
        // A separate LinearLayoutManager is made for each RecyclerView, because one layout manager
        // can be attached to only a single RecyclerView.
        var manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvInterLinks)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.rvInterLinks)?.setHasFixedSize(true)

        //recyclerview for comments
        commentList = findViewById(R.id.recyclerCommentList)
        manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        commentList?.setHasFixedSize(true)
        commentList?.layoutManager = manager
        commentList?.setItemAnimator(DefaultItemAnimator())
        // With nested scrolling off, the comments scroll along with the surrounding content
        // instead of on their own.
        commentList?.isNestedScrollingEnabled = false
        commentList?.isFocusable = false
        val swipeRefreshLayout: SwipeRefreshLayout? = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout?.setColorSchemeColors(context!!.resources.getColor(R.color.primary_color_one))
        // Pull-to-refresh simply reloads the booking; loadBookingDetails stops the spinner at once
        // and shows the progress dialog instead.
        swipeRefreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {loadBookingDetails()}
        )
        findViewById<LinearLayout>(R.id.llCancel).setOnClickListener(this)
    }

    /**
     * The result is not returned; it arrives later through BookingDetailCallback and the EventBus
     * subscriber.
     */
    private fun loadBookingDetails() {

        //Load booking details
        val swipeRefreshLayout: SwipeRefreshLayout? = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout?.isRefreshing = false
        val locale = LanguageAppUtils.getSelectedLanguage().locale
        ProgressDialogFragment.show(this)
        // The session is rebuilt before each request, so the header uses the currently stored
        // token and mobile number.
        session = AppSettings(this)
        // Header shape: "Token token=<authToken>,mobile_number=<mobileNumber>"; the comment and
        // cancellation requests build the same string.
        val authHeader = "Token token=" + session.authToken + ",mobile_number=" + session.mobileNumber

        apiService.getBookingDetail(authHeader, locale, bookingId).enqueue(BookingDetailCallback());
    }

    /**
     * A static nested class holds no reference to the activity; it hands the result over through
     * EventBus, so whichever instance is registered at that moment receives it.
     */
    class BookingDetailCallback : Callback<BookingDetailModel> {
        override fun onResponse(call: Call<BookingDetailModel>, response: Response<BookingDetailModel>) {
            // A non-2xx response usually has a null body, so the subscriber checks the status code
            // before it reads the detail.
            EventBus.getDefault().post(BookingDetailItem(response.body(), response.code()))
            ProgressDialogFragment.dismissProgress()
        }

        override fun onFailure(call: Call<BookingDetailModel>, t: Throwable) {
            // Code 0 marks a request that never got an HTTP response; the subscriber shows the
            // offline snackbar for it.
            EventBus.getDefault().post(BookingDetailItem(null, 0));
            ProgressDialogFragment.dismissProgress()
        }
    }

    /**
     * Without a thread mode the handler runs on the thread that posts, which is the Retrofit
     * callback thread, so the view updates below happen there.
     */
    @Subscribe
    fun onBookingHistoryDetailEvent(bookingHistoryDetailsEvent: BookingDetailItem) {
        // The response code is the HTTP status: 200 renders the booking,
        // 401 goes to handleUnauthorized, 0 means the request never completed, and anything else
        // shows a generic failure toast.
        if (bookingHistoryDetailsEvent.responseCode == 200) {
            val bookingDetailModel = bookingHistoryDetailsEvent.bookingDetail
            // The !! assumes every 200 response carries a body.
            facilityLabel = bookingDetailModel!!.facilityLabel
            providerLabel = bookingDetailModel.serviceProviderLabel
            val booking = bookingDetailModel.booking
            facility = bookingDetailModel.facility
            serviceProvider = bookingDetailModel.serviceProvider
            findViewById<ApplicationTextView>(R.id.tvReferenceId)?.text = "" + booking.displayId.uppercase(Locale.getDefault())
            findViewById<ApplicationTextView>(R.id.tvFacilityName)!!.text = "" + booking.facilityName
            findViewById<ApplicationTextView>(R.id.tvBookedAt)?.text = "" + AnalyticsUtils.formatDateTime(booking.createdAt)
            findViewById<ApplicationTextView>(R.id.tvBookingStartDate)?.text = "(" + AnalyticsUtils.formatDate(booking.bookingDate) + ")"
            findViewById<ApplicationTextView>(R.id.tvBookingStartTime)?.text = AnalyticsUtils.formatTime(booking.startTime)
            findViewById<ApplicationTextView>(R.id.tvBookingEndDate)?.text = "(" + AnalyticsUtils.formatDate(booking.bookingEndDate) + ")"
            findViewById<ApplicationTextView>(R.id.tvBookingEndTime)?.text = AnalyticsUtils.formatTime(booking.endTime)
            // The seat row appears only when the facility allows increased capacity; its title
            // falls back to R.string.seats when the server sends no seatsLabel.
            if (facility?.allowIncreasedCapacity!!) {
                findViewById<ApplicationTextView>(R.id.tvCount)?.setVisibility(View.VISIBLE)
                findViewById<ApplicationTextView>(R.id.tvSeatsTitle).setVisibility(View.VISIBLE)
                findViewById<ApplicationTextView>(R.id.tvSeatsTitle).text = if (bookingDetailModel.seatsLabel != null) bookingDetailModel.seatsLabel else getText(R.string.seats)
                findViewById<ApplicationTextView>(R.id.tvCount)?.text = "" + booking.numberOfSeats
            } else {
                findViewById<ApplicationTextView>(R.id.tvCount)?.setVisibility(View.GONE)
                findViewById<ApplicationTextView>(R.id.tvSeatsTitle)?.setVisibility(View.GONE)
            }
            // First pass at the price row, based on the facility's hasPrice flag; the hasPayment
            // block below can still hide it.
            if (bookingDetailModel.facility != null && bookingDetailModel.facility.hasPrice && booking.price != null) {
                findViewById<ApplicationTextView>(R.id.tvPrice)?.text = AnalyticsUtils.formatPrice("" + booking.price)
            } else {
                findViewById<ApplicationTextView>(R.id.tvPriceTitle)?.setVisibility(View.GONE)
                findViewById<ApplicationTextView>(R.id.tvPrice)?.setVisibility(View.GONE)
            }
            // True only when booking.hasPrice is true and a price exists. For example,
            // facility.hasPrice=true, booking.hasPrice=false and price=50 shows the price at 220
            // and then hides it here, so this block decides last.
            val hasPayment = !(booking.hasPrice == null || !booking.hasPrice || booking.price == null)
            if (hasPayment) {
                // getPaymentStatusText also recolours tvPaymentStatus as a side effect, so it must
                // run while that view exists.
                findViewById<ApplicationTextView>(R.id.tvPaymentStatus)?.text = getPaymentStatusText(booking.paymentStatus)
                findViewById<ApplicationTextView>(R.id.tvPrice)?.text = AnalyticsUtils.formatPrice("" + booking.price)
                findViewById<ApplicationTextView>(R.id.tvPaymentStatus)?.setVisibility(View.VISIBLE)
                findViewById<ApplicationTextView>(R.id.tvPaymentStatusTitle)?.setVisibility(View.VISIBLE)
            } else {
                findViewById<ApplicationTextView>(R.id.tvPaymentStatus)?.setVisibility(View.GONE)
                findViewById<ApplicationTextView>(R.id.tvPaymentStatusTitle)?.setVisibility(View.GONE)
                findViewById<ApplicationTextView>(R.id.tvPriceTitle)?.setVisibility(View.GONE)
                findViewById<ApplicationTextView>(R.id.tvPrice)?.setVisibility(View.GONE)
            }
            findViewById<ApplicationTextView>(R.id.tvOrderStatus)?.text = "" + booking.bookingStatus
            // Matched case-insensitively, so "Cancelled" also counts: the status turns red,
            // commenting is hidden, the card is greyed and the cancel row is removed.
            if (booking.bookingStatus != null && booking.bookingStatus.equals("cancelled", ignoreCase = true)) {
                findViewById<ApplicationTextView>(R.id.tvOrderStatus)?.setTextColor(resources.getColor(R.color.primary_color_danger))
                commentInput?.setVisibility(View.GONE)
                commentButton?.setVisibility(View.GONE)
                findViewById<CardView>(R.id.cardviewBookingDetail)?.setCardBackgroundColor(resources.getColor(R.color.user_color_f9))
                findViewById<LinearLayout>(R.id.llCancel)?.setVisibility(View.GONE)
            }
            cancellable = booking.isBookingCancellable
            // A cancellation already asked for leaves the row in place but dimmed to 0.5 alpha and
            // no longer clickable. Otherwise the row is shown and clickable only while the booking
            // is cancellable.
            if (booking.isRequestToCancel) {
                findViewById<ApplicationTextView>(R.id.tvCancel)?.text = resources.getString(R.string.cancel_request_sent)
                findViewById<LinearLayout>(R.id.llCancel)?.alpha = 0.5f
                findViewById<LinearLayout>(R.id.llCancel)?.setClickable(false)
                findViewById<LinearLayout>(R.id.llCancel)?.background = null
            } else {
                findViewById<ApplicationTextView>(R.id.tvCancel)?.text = resources.getString(R.string.request_to_cancel)
                if (cancellable) {
                    findViewById<LinearLayout>(R.id.llCancel)?.setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.llCancel)?.setClickable(true)
                } else {
                    findViewById<LinearLayout>(R.id.llCancel)?.setVisibility(View.GONE)
                }
            }

            // Check service provider visibility for facility and provider is null or NOT
            val serviceProviderVisibilityOption = bookingDetailModel.facility.serviceProviderVisibilityOption
            // The provider row is hidden only when the option is exactly "hide" or no provider was
            // sent; a null option counts as visible.
            val isProviderVisible = !(serviceProviderVisibilityOption != null
                    && serviceProviderVisibilityOption == "hide")
            if (!isProviderVisible || serviceProvider == null) {
                findViewById<RelativeLayout>(R.id.rlProvider)?.setVisibility(View.GONE)
            } else {
                findViewById<RelativeLayout>(R.id.rlProvider)?.setVisibility(View.VISIBLE)
                findViewById<ApplicationTextView>(R.id.tvProviderName)?.text = "" + (if (serviceProvider != null) serviceProvider!!.name else null)
            }
            // Each interlink group's items are joined in order into one flat list; groups of 2 and
            // 3 items give 5 rows.
            if (bookingDetailModel.interlinks != null && bookingDetailModel.interlinks.size > 0) {
                val interlinkList = ArrayList(bookingDetailModel.interlinks
                        .flatMap { interLinking -> interLinking.items }
                        )
                val adapter = InterlinkAdapter(
                        this, interlinkList,
                        bookingDetailModel.facility.mandatoryPrapatra,
                        bookingDetailModel.submissionListMap, false, true, supportFragmentManager,false)
                findViewById<RecyclerView>(R.id.rvInterLinks)?.adapter = adapter
            } else {
                findViewById<RecyclerView>(R.id.rvInterLinks)?.visibility = View.GONE
            }
            // A new adapter is built on every successful load, so a refresh replaces the comment
            // list rather than appending to it.
            comments = bookingDetailModel.comments
            commentAdapter = CommentsAdapter(this, comments)
            commentList?.adapter = commentAdapter
            commentAdapter?.notifyDataSetChanged()
        } else if (bookingHistoryDetailsEvent.responseCode == 401) {
            handleUnauthorized()
        } else if (bookingHistoryDetailsEvent.responseCode == 0) {
            // The snackbar stays until acted on; its refresh action recreates the activity, which
            // runs onCreate again and so reloads the booking.
            val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.clBookingHistoryDetails), getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.refresh), View.OnClickListener { recreate() });
            snackbar.setActionTextColor(ContextCompat.getColor(context!!, R.color.snackbar_icon));
            val snackbarView = snackbar.view
            // The text colour is changed by looking up the Material library's own snackbar_text id
            // inside the snackbar view.
            val textView = snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.snackbar_text))
            snackbar.show()
        } else {
            Toast.makeText(this, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any non-null value other than "false" counts as paid: "true" or "paid" give txt_paid in
     * green, while null or "false" give txt_not_paid in red.
     */
    private fun getPaymentStatusText(paymentStatus: String?): String {
        return if (paymentStatus != null && paymentStatus != "false") {
            findViewById<ApplicationTextView>(R.id.tvPaymentStatus)?.setTextColor(resources.getColor(R.color.discount_green))
            resources.getString(R.string.txt_paid)
        } else {
            findViewById<ApplicationTextView>(R.id.tvPaymentStatus)?.setTextColor(resources.getColor(R.color.primary_color_danger))
            resources.getString(R.string.txt_not_paid)
        }
    }

    /**
     * The request binds the comment to this booking with resource type "booking". The text is sent
     * as typed, untrimmed, even though the blank check in onClick trims.
     */
    fun submitComment() {
        session = AppSettings(this)
        val postedComment = PostComment()
        val comment = Comment()
        comment.resource_id = bookingId
        comment.resource_type = "booking"
        comment.text = commentInput?.text?.toString()
        postedComment.comment = comment
        val authHeader = "Token token=" + session.authToken + ",mobile_number=" + session.mobileNumber
        ProgressDialogFragment.show(this)
        apiService.postComment(authHeader, postedComment).enqueue(object : Callback<CommentResponse> {
            override fun onResponse(call: Call<CommentResponse>, response: Response<CommentResponse>) {
                ProgressDialogFragment.dismissProgress()
                if (response.isSuccessful) {
                    // The input is cleared only after the server accepts the comment; on failure
                    // the typed text remains for a retry.
                    commentInput?.setText("")
                    val commentResponse = response.body()
                    // The server's list replaces the local one only when it has at least one
                    // entry; an empty or missing list keeps the comments already shown.
                    if (commentResponse?.commentsList != null && commentResponse.commentsList.size > 0) {
                        comments?.clear()
                        comments = commentResponse.commentsList
                        commentAdapter = CommentsAdapter(this@BookingHistoryDetailActivity, comments)
                        commentList?.adapter = commentAdapter
                        commentAdapter?.notifyDataSetChanged()
                    }
                } else {
                    Toast.makeText(this@BookingHistoryDetailActivity, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<CommentResponse>, t: Throwable) {
                ProgressDialogFragment.dismissProgress()
                Toast.makeText(this@BookingHistoryDetailActivity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Called only from the confirmation dialog's listener. Every path shows a toast or updates the
     * cancel row, and then dismisses the progress dialog.
     */
    private fun requestCancellation() {
        ProgressDialogFragment.show(this)
        session = AppSettings(this)
        val authHeader = "Token token=" + session.authToken + ",mobile_number=" + session.mobileNumber
        apiService.requestBookingCancellation(authHeader, bookingId).enqueue(object : Callback<CancellationResponse> {
            override fun onResponse(call: Call<CancellationResponse>, response: Response<CancellationResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    val cancellationResponse = response.body()
                    // A 2xx response whose body reports isSuccess false is treated like an HTTP
                    // failure and shows the same message.
                    if (cancellationResponse!!.isSuccess) {
                        findViewById<ApplicationTextView>(R.id.tvCancel)?.text = resources.getString(R.string.cancel_request_sent)
                        // These settings match the "already requested" state set by the detail
                        // handler, so the row looks the same before and after a refresh.
                        cancellable = false
                        findViewById<LinearLayout>(R.id.llCancel)?.setClickable(false)
                        findViewById<LinearLayout>(R.id.llCancel)?.alpha = 0.5f
                    } else {
                        Toast.makeText(this@BookingHistoryDetailActivity, resources.getString(R.string.cancel_request_failed_msg), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@BookingHistoryDetailActivity, resources.getString(R.string.cancel_request_failed_msg), Toast.LENGTH_SHORT).show()
                }
                ProgressDialogFragment.dismissProgress()
            }

            override fun onFailure(call: Call<CancellationResponse>, t: Throwable) {
                Toast.makeText(this@BookingHistoryDetailActivity, resources.getString(R.string.cancel_request_failed_msg), Toast.LENGTH_SHORT).show()
                ProgressDialogFragment.dismissProgress()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means a detail result posted while the
        // activity is stopped is not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so both routes share the same
        // navigation rules.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * open facility detail
     */
    private fun openServiceInfo() {
        // Sends the stored facility and label, and marks the dialog as opened from history.
        val serviceDetailFragment = FacilityDetailFragment()
        val bundle = Bundle()
        bundle.putBoolean("isFromHistory", true)
        bundle.putParcelable("facility", facility)
        bundle.putString("facility_label", facilityLabel)
        serviceDetailFragment.arguments = bundle
        serviceDetailFragment.show(supportFragmentManager, "BookingDetailFragment")
    }

    /**
     * open provider detail
     */
    private fun openProviderDetail() {
        // Uses the provider stored by the last successful detail load; the row that opens this
        // dialog is visible only when that provider is non-null.
        val providerDetailFragment = ProviderDetailFragment()
        val bundle = Bundle()
        bundle.putParcelable("provider", serviceProvider)
        bundle.putString("provider_label", providerLabel)
        providerDetailFragment.arguments = bundle
        providerDetailFragment.show(supportFragmentManager, "ProviderDetailFragment")
    }

    override fun onBackPressed() {

        // When the screen was not opened from the history list, back first computes the manifest
        // parent intent; the !! below requires that a parent is declared.
        if (!fromHistoryList) {
            val upIntent = NavUtils.getParentActivityIntent(this)
            val navigateIntent = Intent()
            navigateIntent.setClassName(this, "com.fendaza.teamlatagoel.activity.MainActivity")
            // With the force-path flag, a new task stack is started: first the main screen named
            // by class, then the parent activity with its own parent stack. Without the flag, the
            // app navigates up to the existing parent.
            if (historyForcePath) {
                TaskStackBuilder.create(this).addNextIntent(navigateIntent).addNextIntentWithParentStack(upIntent!!).startActivities()
            } else {
                NavUtils.navigateUpTo(this, upIntent!!)
            }
        } else {
            super.onBackPressed()
        }
    }
}
