/*
 * Lists a user's reports in a RecyclerView with a progress-bar footer after the last report.
 * getItemCount adds one to the report count, and getItemViewType marks the position equal to the
 * report count as the footer, so onCreateViewHolder and onBindViewHolder pick the report or footer
 * holder by type. Binding fills address, category, status, thumbnail, comment count and date,
 * styles offline reports differently and wires a click that opens a detail screen chosen by
 * status. Each bind also animates the row in a direction found by comparing its position with the
 * previously bound one, which lastPosition carries between calls.
 */
package com.vellaza.reportlib.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.model.MyReportItem
import com.vellaza.baselib.util.LogUtil
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.reportlib.R
import com.vellaza.reportlib.activity.OfflineReportDetailActivity
import com.vellaza.reportlib.activity.ReportDetailActivity
import com.vellaza.reportlib.activity.ReportSubmitActivity
import com.squareup.picasso.Picasso
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ReportListAdapter(
    mContext: Context,
    reportList: List<MyReportItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context: Context = mContext
    /**
     * Nullable but set from the constructor list; when it is null getItemCount returns zero, so no
     * position is ever bound.
     */
    private var reportList: ArrayList<MyReportItem>? = reportList as ArrayList<MyReportItem>
    /**
     * Holds only the item of the most recent bind; the click listener reads the list through the
     * row's tag instead, since this field changes as other rows bind.
     */
    private var currentItem: MyReportItem? = null
    /**
     * Starts at -1 so the first bound row, at position 0, counts as moving down and gets the
     * down_to_top_scroll animation.
     */
    private var lastPosition = -1
    /**
     * Read on each footer bind to hide or show its progress bar, so a change only shows on an
     * already bound footer once that row is bound again.
     */
    var isFooterHidden: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_ITEM) {
            return createReportViewHolder(inflater, parent)
        } else if (viewType == TYPE_FOOTER) {
            return createFooterViewHolder(inflater, parent)
        }

        // Reached only for a viewType other than TYPE_ITEM or TYPE_FOOTER, which getItemViewType
        // never returns.
        throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
    }

    private fun createReportViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.report_list_item, group, false)
        return ReportViewHolder(view)
    }

    private fun createFooterViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.recyclerview_footer_layout, group, false)
        return FooterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReportViewHolder) {
            currentItem = reportList!![position]
            // Concatenating with an empty string turns a null address into the text null instead
            // of failing.
            holder.topicText.text = "" + currentItem?.address

            if (reportList!![position].category != null) {
                holder.categoryText.text = "" + currentItem?.category?.name
            }
            holder.submitStatusText.text = "" + currentItem?.status

            if (currentItem?.image != null) {
                // Offline reports keep their image as a local file
                if (currentItem?.status == ReportSubmitActivity.getOfflineKey()) {
                    Picasso.with(context)
                        .load(File(currentItem?.image))
                        .fit()
                        .placeholder(R.drawable.ic_default_product_image)
                        .centerCrop()
                        .into(holder.reportImage)
                } else {
                    // Any other status hands the image string to Picasso unchanged; both branches
                    // fit and centre-crop into the same view with the same placeholder.
                    Picasso.with(context)
                        .load(currentItem?.image)
                        .fit()
                        .placeholder(R.drawable.ic_default_product_image)
                        .centerCrop()
                        .into(holder.reportImage)
                }
            }

            // Offline is matched by equality here, as in the image branch. Offline rows show the
            // offline icon and the error_profile_edittext_bg background, and every other row
            // resets both, which matters because holders are reused between rows.
            if (currentItem?.status == ReportSubmitActivity.getOfflineKey()) {
                holder.offlineImage.visibility = View.VISIBLE
                holder.itemLayout.background = ContextCompat.getDrawable(context, R.drawable.error_profile_edittext_bg)
            } else {
                holder.offlineImage.visibility = View.GONE
                holder.itemLayout.setBackgroundColor(context.resources.getColor(R.color.color_white))
            }

            // A count of 5 shows as (5).
            holder.commentCountText.text = "(" + currentItem?.comment_count + ")"

            // The click listener reads the position from this tag, so a listener set here stays
            // tied to the row bound in this call.
            holder.itemLayout.tag = position
            // lowercase also lowers the marker and month, so 2:05 PM,3 Jun becomes 2:05 pm,3 jun
            // before the year.
            val formattedCreatedAt = formatDate(currentItem?.createdAt).lowercase()
            holder.dateTimeText.text = "" + formattedCreatedAt
            holder.itemLayout.setOnClickListener { v ->
                if (v.tag != null) {
                    val pos = v.tag as Int

                    val status = reportList!![pos].status

                    // A status containing ReportSubmitActivity.getOfflineKey() opens the offline detail
                    // with the whole item. Any other status opens the detail screen by id and
                    // reference number.
                    if (!status.contains(ReportSubmitActivity.getOfflineKey())) {
                        val intent = Intent(context, ReportDetailActivity::class.java)
                        intent.putExtra("id", reportList!![pos].id)
                        intent.putExtra("ref_num", reportList!![pos].referenceNumber)
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(context, OfflineReportDetailActivity::class.java)
                        val bundle = Bundle()
                        bundle.putParcelable("MYREPORT_ITEM", reportList!![pos] as Parcelable)
                        intent.putExtras(bundle)
                        context.startActivity(intent)
                    }
                }
            }
        } else if (holder is FooterViewHolder) {
            // The footer's spinner follows isFooterHidden each time the footer is bound.
            if (isFooterHidden) {
                holder.progressBar.visibility = View.GONE
            } else {
                holder.progressBar.visibility = View.VISIBLE
            }
        }

        // The animation step runs for footer and report rows alike.
        val animation: Animation
        // With lastPosition 4, binding 5 slides in with down_to_top_scroll, binding 3 uses
        // top_to_down_scroll, and rebinding 4 starts no animation.
        if (position > lastPosition) {
            animation =
                AnimationUtils.loadAnimation(context, R.anim.down_to_top_scroll)
            holder.itemView.startAnimation(animation)
        } else if (lastPosition > position) {
            animation =
                AnimationUtils.loadAnimation(context, R.anim.top_to_down_scroll)
            holder.itemView.startAnimation(animation)
        }
        lastPosition = position
    }

    fun formatDate(date: Date?): String {
        var finalDate = ""
        if (date != null) {
            // The pattern has no space after the comma and pairs the 12-hour h with the marker,
            // giving text like "2:05 PM,3 Jun" followed by the year. A null date returns an empty
            // string.
            val dateFormat = SimpleDateFormat("h:mm a,d MMM yyyy")
            finalDate = dateFormat.format(date)
        }
        return finalDate
    }

    /**
     * With 3 reports this returns 4: positions 0 to 2 are reports and position 3 is the footer.
     */
    override fun getItemCount(): Int {
        // One extra row for the loading footer
        return if (reportList != null) reportList!!.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            TYPE_FOOTER
        } else TYPE_ITEM

    }

    private fun isFooterPosition(position: Int): Boolean {
        // The !! relies on the list being non-null, which holds whenever getItemCount is above
        // zero.
        return position == reportList!!.size
    }

    class ReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.llItemLayout)
        val offlineImage: ImageView = view.findViewById<ImageView>(R.id.imgOffline)
        val reportImage: ImageView = view.findViewById<ImageView>(R.id.imgReportImage)
        val topicText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtTopic)
        val submitStatusText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtSubmitStatus)
        val categoryText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtCategory)
        val dateTimeText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtDateTime)
        val commentCountText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtCommentCount)
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.pbFooter)
    }

    companion object {
        private val TAG = LogUtil.makeLogTag(ReportListAdapter::class.java)
        /**
         * Any two distinct values would work; only getItemViewType and onCreateViewHolder compare
         * them.
         */
        private val TYPE_ITEM = 1
        private val TYPE_FOOTER = 2
    }
}
