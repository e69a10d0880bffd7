/*
 * Feeds a RecyclerView with one row per facility, followed by a single footer row that holds a
 * progress bar. getItemViewType marks the position equal to the list size as the footer, and
 * onCreateViewHolder inflates the layout for that type. Binding a facility row loads its cover
 * image and fills in its name, duration and price. It also creates a DurationMap that the duration
 * spinner's listener overwrites and the book-now button reads when tapped. Row taps go to an
 * optional ItemClickListener, while book-now taps go straight to the hosting
 * FacilitiesListActivity.
 */
package com.vellaza.bookinglib.adapter

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.adapter.ItemClickListener
import com.vellaza.baselib.model.booking_model.DurationMap
import com.vellaza.baselib.model.booking_model.Facility
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.activity.FacilitiesListActivity
import com.vellaza.bookinglib.common.ApplicationViewSpinner
import com.vellaza.language.widget.ApplicationTextView
import com.squareup.picasso.Picasso

class FacilitiesAdapter(val mContext: Context, private val facilities: ArrayList<Facility>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only when the footer row is bound, so a change shows up the next time that row is
     * bound.
     */
    private var footerVisible: Boolean = false
    private var itemClickListener: ItemClickListener? = null

    /**
     * getItemViewType returns these values, and onCreateViewHolder dispatches on them.
     */
    companion object {
        private var ITEM_TYPE_FACILITY = 1
        private var ITEM_TYPE_FOOTER = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            ITEM_TYPE_FACILITY -> inflateFacilityViewHolder(inflater, parent)
            // Any other view type fails fast with a RuntimeException.
            ITEM_TYPE_FOOTER -> inflateFooterViewHolder(inflater, parent)
            else -> throw RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly")
        }
    }

    private fun inflateFacilityViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val layout = inflater.inflate(R.layout.facilities_list_item, parent, false)
        return FacilityViewHolder(layout)
    }

    private fun inflateFooterViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val layout = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false)
        return FooterViewHolder(layout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FacilityViewHolder) {
            val facility = facilities!![position]
            // A fresh object per bind, shared by reference: the spinner listener writes the chosen
            // duration into it, and the book-now click reads whatever it holds at tap time.
            var selectedDurationMap = DurationMap(null, 0, 0)
            facility?.let {
                val request = Picasso.with(mContext).load(it.coverUrl).placeholder(R.drawable.ic_default_product_image)
                request.into(holder.facilityImage)

                holder.nameText.setText(it.name)

                val durationMapList = it.durationMapList
                val adapter = DurationAdapter(mContext, durationMapList)
                holder.durationSpinner.setAdapter(adapter)
                // The listener gets the same selectedDurationMap instance, so later spinner picks
                // update it in place.
                holder.durationSpinner.setOnItemSelectedListener(DurationSpinnerListener(selectedDurationMap, durationMapList, it, holder))

                // With no durations the spinner row, duration text and price layout are hidden.
                if (durationMapList.size > 0) {
                    // The first entry is the default choice; for durations 30 and 60, the row
                    // starts with 30 and its price.
                    selectedDurationMap.duration = durationMapList[0].duration
                    selectedDurationMap.price =durationMapList[0].price
                    selectedDurationMap.id = durationMapList[0].id

                    // Two or more durations need the spinner. With exactly one, the spinner is
                    // hidden and the formatted duration is shown as plain text.
                    if(durationMapList.size > 1){
                        holder.spinnerLayout.visibility = View.VISIBLE
                        holder.durationText.visibility = View.GONE
                        holder.durationSpinner.setSelection(0)
                    }else{
                        holder.spinnerLayout.visibility = View.GONE
                        holder.durationText.visibility = View.VISIBLE
                        holder.durationText.text = AnalyticsUtils.formatDuration(selectedDurationMap.duration!!, true, false)
                    }
                    // Price is shown only when the facility has a price and the chosen entry's
                    // price is above zero, so a price of 0 hides the layout.
                    if(facility.hasPrice!! && selectedDurationMap.price!! > 0){
                        holder.priceLayout.visibility = View.VISIBLE
                        holder.priceText.text = selectedDurationMap.price!!.toString()
                    }else{
                        holder.priceLayout.visibility = View.GONE
                    }
                } else {
                    holder.spinnerLayout.visibility = View.GONE
                    holder.durationText.visibility = View.GONE
                    holder.priceLayout.visibility = View.GONE
                }

                // The adapter must be built with a FacilitiesListActivity as its context,
                // otherwise this cast throws when the button is tapped.
                holder.bookNowButton.setOnClickListener{
                    (mContext as FacilitiesListActivity).openProviderScreen(facility, selectedDurationMap)
                }

                // Row taps do nothing until setItemClickListener has been called.
                holder.itemView.setOnClickListener {
                    itemClickListener?.let {
                        it.onItemClick(facility)
                    }
                }

                // Tapping anywhere in the spinner's surrounding layout opens the spinner through
                // performClick.
                holder.spinnerLayout.setOnClickListener(SpinnerClickListener(holder))
            }
        } else if (holder is FooterViewHolder) {
            // The footer's progress bar follows footerVisible each time the footer is bound.
            holder.progressBar.visibility = if (!footerVisible) View.GONE else View.VISIBLE
        }
    }

    /**
     * A null list gives zero rows, so no footer either; an empty list gives only the footer.
     */
    override fun getItemCount(): Int {
        // One row per facility plus the footer.
        return if (facilities != null) facilities.size + 1 else 0
    }

    /**
     * Stores the flag without notifying the adapter, so the caller must trigger a rebind for the
     * footer to change.
     */
    fun setFooterVisible(footerVisible: Boolean) {
        this.footerVisible = footerVisible
    }

    fun setItemClickListener(recyclerItemClickListener: ItemClickListener) {
        itemClickListener = recyclerItemClickListener
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) ITEM_TYPE_FOOTER else ITEM_TYPE_FACILITY
    }

    // The footer sits right after the last facility.
    private fun isFooterPosition(position: Int): Boolean {
        return position == facilities!!.size
    }

    /**
     * Looks up the row's views once per holder and gives the book-now button a state-list
     * background built from the primary color.
     */
    class FacilityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameText: ApplicationTextView
        val facilityImage: ImageView
        val priceText: ApplicationTextView
        val durationSpinner: ApplicationViewSpinner
        val priceLayout: LinearLayout
        val bookNowButton: Button
        val durationText: ApplicationTextView
        private val background: StateListDrawable
        val spinnerLayout: RelativeLayout

        init {
            nameText = itemView.findViewById(R.id.tvName)
            facilityImage = itemView.findViewById(R.id.ivFacilityIamge)
            priceText = itemView.findViewById(R.id.tvPrice)
            durationSpinner = itemView.findViewById(R.id.durationSpinner)
            priceLayout = itemView.findViewById(R.id.llPrice)
            spinnerLayout = itemView.findViewById(R.id.rlDurationSpinner)
            bookNowButton = itemView.findViewById(R.id.btnBookNow)
            durationText = itemView.findViewById(R.id.tvDuration)
            background = DrawableUtils.createStateListDrawable(itemView.context.resources.getColor(R.color.primary_color_one))
            bookNowButton.background = background
        }
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar

        init {
            progressBar = itemView.findViewById(R.id.pbFooter)
        }
    }

    /**
     * Copies the picked entry's duration, price and id into the bound row's shared DurationMap
     * rather than replacing it, so the book-now click sees the pick. It then reapplies the same
     * price visibility rule used during binding.
     */
    private class DurationSpinnerListener(private val durationMap: DurationMap, private val durationMapList: List<DurationMap>, private val facility: Facility, private val holder: RecyclerView.ViewHolder) : ApplicationViewSpinner.OnItemSelectedListener {
        override fun onItemSelected(parent: BaseAdapter, spinner_position: Int) {
            durationMap.duration = durationMapList[spinner_position].duration
            durationMap.price =durationMapList[spinner_position].price
            durationMap.id = durationMapList[spinner_position].id

            if(facility.hasPrice!! && durationMap.price!! > 0){
                (holder as FacilityViewHolder).priceLayout.visibility = View.VISIBLE
                (holder as FacilityViewHolder).priceText.text = durationMap.price!!.toString()
            }else{
                (holder as FacilityViewHolder).priceLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Forwards a click on the spinner's layout to the spinner itself.
     */
    private class SpinnerClickListener(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            (holder as FacilityViewHolder).durationSpinner.performClick()
        }
    }
}
