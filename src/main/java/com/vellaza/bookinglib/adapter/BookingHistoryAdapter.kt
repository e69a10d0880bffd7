/*
 * Feeds a RecyclerView with one row per booking plus a trailing footer row that holds a progress
 * bar. getItemViewType marks the position equal to the list size as the footer, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills booking rows with id, facility,
 * formatted start and end times, an optional price, the comment count and a status tint. The
 * footer's progress bar follows the public showFooter flag, which is read only at bind time, so a
 * new value appears once the footer is rebound. Tapping a booking row opens
 * BookingHistoryDetailActivity for that booking's id.
 */
package com.vellaza.bookinglib.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.model.booking_model.Booking
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.activity.BookingHistoryDetailActivity
import com.vellaza.language.widget.ApplicationTextView

class BookingHistoryAdapter(private val context: Context, bookingList: List<Booking>, private val historyType: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor argument must be an ArrayList at runtime, because the cast throws otherwise.
     * The cast keeps the caller's list by reference, so later changes to that list show up in
     * counts and binds once the adapter is notified.
     */
    private val bookingList: ArrayList<Booking>? = bookingList as ArrayList<Booking>
    /**
     * True shows the footer's progress bar and false hides it; the value is read only in
     * onBindViewHolder.
     */
    var showFooter: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_ITEM) {
            return createBookingViewHolder(layoutInflater, parent)
        } else if (viewType == TYPE_FOOTER) {
            return createFooterViewHolder(layoutInflater, parent)
        } else {
            // getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, so this branch is reached
            // only if the two methods stop agreeing.
            throw RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly")
        }
    }

    private fun createBookingViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        // The parent is passed so the row's layout params resolve against it, and attachToRoot is
        // false so RecyclerView can add the row itself.
        val bookingListRow = inflater.inflate(R.layout.booking_history_list_item, group, false)
        return BookingViewHolder(bookingListRow)
    }

    private fun createFooterViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.recyclerview_footer_layout, group, false)
        return FooterViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookingViewHolder) {
            // Footer positions get a FooterViewHolder and never reach this branch, so position is
            // always below the list size here.
            val booking = bookingList!![position]
            val bookingId = booking.displayId.uppercase()
            holder.bookingIdText.text = "" + bookingId
            holder.facilityNameText.text = "" + booking.facilityName

            //Start Date and Time
            holder.startTimeText.text = AnalyticsUtils.formatTime(booking.startTime)
            holder.startDateText.text = "(" + AnalyticsUtils.formatDate(booking.bookingDate) + ")"

            //End Date and Time
            holder.endTimeText.text = AnalyticsUtils.formatTime(booking.endTime)
            holder.endDateText.text = "(" + AnalyticsUtils.formatDate(booking.bookingEndDate) + ")"

            // Both branches set visibility because holders are recycled, and a row without a price
            // would otherwise keep the previous row's visible amount. GONE collapses the container
            // rather than leaving a gap.
            if (booking.hasPrice) {
                holder.amountContainer.visibility = View.VISIBLE
                holder.amountText.text = "" + booking.price
            } else {
                holder.amountContainer.visibility = View.GONE
            }

            holder.commentsCountText.text = " (" + booking.commentCount + ")"

            // The lambda captures this booking, so a recycled holder gets a fresh listener for its
            // new row. The id is unwrapped only when the row is tapped.
            holder.itemView.setOnClickListener { startDetailActivity(context, BookingHistoryDetailActivity::class.java, historyType, booking.id!!) }

            val bookingStatus = booking.bookingStatus
            if (bookingStatus != null) {
                holder.statusText.text = bookingStatus
                // Matching ignores case; any other status resets alpha and tint.
                when {
                    // For example, a status of "CANCELLED" matches here, dims the whole row to
                    // half opacity and tints the flag with the danger color.
                    bookingStatus.equals("Cancelled", true) -> {
                        holder.itemView.alpha = 0.5f
                        holder.statusFlag.setColorFilter(context.resources.getColor(R.color.primary_color_danger))
                    }
                    bookingStatus.equals("Requested", true) -> {
                        holder.itemView.alpha = 1f
                        holder.statusFlag.setColorFilter(context.resources.getColor(R.color.user_color_blue))
                    }
                    bookingStatus.equals("Confirmed", true) -> {
                        holder.itemView.alpha = 1f
                        holder.statusFlag.setColorFilter(context.resources.getColor(R.color.add_green_color))
                    }
                    bookingStatus.equals("Completed", true) -> {
                        holder.itemView.alpha = 1f
                        holder.statusFlag.setColorFilter(context.resources.getColor(R.color.discount_green))
                    }
                    else -> {
                        holder.itemView.alpha = 1f
                        holder.statusFlag.clearColorFilter()
                    }
                }
            }
        } else if (holder is FooterViewHolder) {
            if (showFooter) {
                holder.progressBar.visibility = View.VISIBLE
            } else {
                holder.progressBar.visibility = View.GONE
            }
        }
    }

    private fun startDetailActivity(context: Context, cls: Class<*>, historyType: String, bookingId: Int) {
        // The detail screen receives the booking id under "booking_id" and a boolean that marks
        // the history list as the caller.
        val intent = Intent(context, cls)
        intent.putExtra("booking_id", bookingId)
        intent.putExtra("isFromHistoryList", true)
        context.startActivity(intent)
    }

    override fun getItemCount(): Int {
        // The count holds one extra slot for the footer: three bookings give a count of four, with
        // position 3 as the footer.
        return if (bookingList != null) bookingList.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER
        }
        return TYPE_ITEM
    }

    private fun isFooterPosition(position: Int): Boolean {
        // The footer sits right after the last booking, at the index equal to the list size; with
        // two bookings that is position 2.
        return position == bookingList!!.size
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar = itemView.findViewById(R.id.pbFooter) as ProgressBar
    }

    /**
     * Every child view is looked up once when the row is created, so later binds only set text,
     * visibility and tint.
     */
    inner class BookingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val bookingIdContainer = view.findViewById(R.id.llBookingIDContainer) as LinearLayout
        private val facilityNameContainer = view.findViewById(R.id.llFacilityNameContainer) as LinearLayout
        val amountContainer = view.findViewById(R.id.llAmountContainer) as LinearLayout
        private val dateTimeCommentsContainer = view.findViewById(R.id.rlDateTimeCommentsContainer) as RelativeLayout
        val bookingIdText = view.findViewById(R.id.tvBookingID) as ApplicationTextView
        val facilityNameText = view.findViewById(R.id.tvFacilityName) as ApplicationTextView
        val startTimeText = view.findViewById(R.id.tvStartTime) as ApplicationTextView
        val startDateText = view.findViewById(R.id.tvStartDate) as ApplicationTextView
        val endTimeText = view.findViewById(R.id.tvEndTime) as ApplicationTextView
        val endDateText = view.findViewById(R.id.tvEndDate) as ApplicationTextView
        val commentsCountText = view.findViewById(R.id.tvCommentsCount) as ApplicationTextView
        val amountText = view.findViewById(R.id.tvAmount) as ApplicationTextView
        val statusText = view.findViewById(R.id.tvBookingStatus) as ApplicationTextView
        val statusFlag = view.findViewById(R.id.ivStatusFlag) as ImageView
    }

    companion object {
        private val TAG = LogUtil.makeLogTag(BookingHistoryAdapter::class.java)
        /**
         * These two distinct codes are returned by getItemViewType and checked in
         * onCreateViewHolder to choose the layout.
         */
        private val TYPE_ITEM = 1
        private val TYPE_FOOTER = 2
    }
}
