/*
 * A RecyclerView adapter that shows broadcast rows followed by one footer row with a progress bar.
 * Item rows show subject, department, the formatted update date and attachment/link icons. Their
 * style depends on whether the broadcast id is a key in a shared-preferences file. Clicking a row
 * writes that key and opens BroadcastDetailsActivity with the id. The footer's spinner follows the
 * flag from setFooterHidden, and each bind plays a slide animation chosen by comparing the
 * position with the one bound before it.
 */
package com.vellaza.broadcastlib.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.model.BroadcastList
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.broadcastlib.R
import com.vellaza.broadcastlib.activity.BroadcastDetailsActivity
import com.vellaza.language.widget.ApplicationTextView
import java.text.SimpleDateFormat
import java.util.Date

class BroadcastListAdapter(private val mContext: Context, list: List<BroadcastList>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at -1 so the first bind, at any position of 0 or more, uses the downward-scroll
     * animation.
     */
    private var lastPosition = -1
    /**
     * A non-null list must be an ArrayList at runtime or the cast throws, and the cast keeps the
     * caller's list object rather than a copy.
     */
    private val broadcastList: ArrayList<BroadcastList> = if (list != null) list as ArrayList<BroadcastList> else arrayListOf()
    /**
     * Only the presence of a broadcast id as a key marks it read, and the stored value is never
     * checked.
     */
    private val preferences: SharedPreferences = mContext.getSharedPreferences("Forbinary_Broadcast",0)
    private var footerHidden = false

    companion object {
        private var VIEW_TYPE_ITEM = 1
        private var VIEW_TYPE_FOOTER = 2
        private val TAG = LogUtil.makeLogTag(BroadcastListAdapter::class.java)
    }

    private fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return BroadcastViewHolder(inflater.inflate(R.layout.broadcast_recycler_list_item, parent, false))
    }

    private fun createFooterViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return FooterViewHolder(inflater.inflate(R.layout.recyclerview_footer_layout, parent, false))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // Any view type other than the two constants throws.
        if (viewType == VIEW_TYPE_ITEM)
            return createItemViewHolder(inflater, parent)
        else if (viewType == VIEW_TYPE_FOOTER)
            return createFooterViewHolder(inflater, parent)
        else
            throw RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly")
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is BroadcastViewHolder) {
            // Here position is always below the list size, since index size is the footer.
            val broadcastItem = broadcastList[position]
            viewHolder.topicView.text = broadcastItem.subject
            viewHolder.departmentView.text = broadcastItem.department
            // A null or non-Date updatedAt makes this cast throw.
            val submittedDate = broadcastItem.updatedAt as Date
            viewHolder.dateTimeView.text = formatDate(submittedDate)
            val isRead = preferences.contains(broadcastItem.id.toString())

            when {
                broadcastItem.isHas_attachment -> viewHolder.attachmentIcon.visibility = View.VISIBLE
                else -> viewHolder.attachmentIcon.visibility = View.GONE
            }

            when {
                broadcastItem.isHas_interlink -> viewHolder.interlinkIcon.visibility = View.VISIBLE
                else -> viewHolder.interlinkIcon.visibility = View.GONE
            }

            when {
                broadcastItem.isHas_weblink -> viewHolder.webIcon.visibility = View.VISIBLE
                else -> viewHolder.webIcon.visibility = View.GONE
            }

            when {
                // The icon row is shown if any of the three flags is set, and hidden when none is.
                broadcastItem.isHas_attachment || broadcastItem.isHas_interlink || broadcastItem.isHas_weblink -> viewHolder.attachmentsContainer.visibility = View.VISIBLE
                else -> viewHolder.attachmentsContainer.visibility = View.GONE
            }

            // Unread broadcasts get a highlighted background
            if (!isRead) {
                viewHolder.topicView.setType(4)
                // Unread rows get a shade derived from the primary colour, and read rows get plain
                // white.
                viewHolder.itemContainer.setBackgroundColor(DrawableUtils.getBackgroundShade(mContext.resources.getColor(R.color.primary_color_one)))
            } else {
                viewHolder.topicView.setType(2)
                viewHolder.itemContainer.setBackgroundColor(mContext.resources.getColor(R.color.color_white))
            }
        } else if (viewHolder is FooterViewHolder) {
            // The flag is read only when the footer is bound, so a change needs the footer rebound
            // before it shows.
            when (footerHidden) {
                true -> viewHolder.progressBar.visibility = View.GONE
                else -> viewHolder.progressBar.visibility = View.VISIBLE
            }
        }

        when {
            // For example, binding 5 then 6 slides up, 6 then 3 slides down, and binding the same
            // position twice plays no animation.
            position > lastPosition -> {
                val animation = AnimationUtils.loadAnimation(mContext, R.anim.down_to_top_scroll)
                viewHolder.itemView.startAnimation(animation)
            }
            lastPosition > position -> {
                val animation = AnimationUtils.loadAnimation(mContext, R.anim.top_to_down_scroll)
                viewHolder.itemView.startAnimation(animation)
            }
        }

        lastPosition = position
    }

    // One extra row for the loading footer
    override fun getItemCount(): Int {
        // The count is never zero, because an empty list still yields one footer row at position
        // 0.
        return broadcastList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_ITEM
        }
    }

    fun formatDate(submitted_date: Date): String {
        // The date is formatted in the device's default locale and time zone and then lowercased,
        // so the output looks like "5 mar 2020, thursday, 2:05 pm", with a 12-hour hour.
        val simpleDateFormat = SimpleDateFormat("d MMM yyyy, EEEE, h:mm aaa")
        var dateString = simpleDateFormat.format(submitted_date)
        dateString = dateString.lowercase()
        return dateString
    }

    private fun isFooterPosition(position: Int): Boolean {
        // With 10 broadcasts, positions 0–9 are items and position 10 is the footer.
        return position == broadcastList.size
    }

    fun setFooterHidden(footerHidden: Boolean) {
        // Only stores the flag and does not notify the adapter.
        this.footerHidden = footerHidden
    }

    inner class BroadcastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topicView: ApplicationTextView = itemView.findViewById(R.id.txtTopic)
        val departmentView: ApplicationTextView = itemView.findViewById(R.id.txtDepartment)
        val dateTimeView: ApplicationTextView = itemView.findViewById(R.id.txtDateTime)
        val attachmentIcon: ImageView = itemView.findViewById(R.id.imgAttachment)
        val interlinkIcon: ImageView = itemView.findViewById(R.id.imgInterlink)
        val webIcon: ImageView = itemView.findViewById(R.id.imgWeb)
        val itemContainer: LinearLayout = itemView.findViewById(R.id.llRecyclerItemcontainer)
        val attachmentsContainer: LinearLayout = itemView.findViewById(R.id.llAttachmentsContainer)

        init {
            // Marks the broadcast as read and opens its details
            itemView.setOnClickListener {
                val position = adapterPosition
                // The click is ignored when the holder no longer maps to an adapter position, for
                // example while its row is being removed.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val edit = preferences.edit()
                // The key is the id as a string, the same form onBindViewHolder checks, and apply
                // saves it without blocking.
                edit.putBoolean("${broadcastList[position].id}",true)
                edit.apply()
                val intent = Intent(mContext, BroadcastDetailsActivity::class.java)
                val broadcast = broadcastList[position]
                intent.putExtra("id", broadcast.id)
                // The read styling is not refreshed here, so this row keeps its unread look until
                // it is bound again.
                mContext.startActivity(intent)
            }
        }
    }

    private class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Its visibility is set on each bind from footerHidden.
         */
        val progressBar: ProgressBar = itemView.findViewById(R.id.pbFooter)
    }
}
