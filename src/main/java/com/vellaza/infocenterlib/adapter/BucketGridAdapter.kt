/*
 * Shows a list of BucketItem as square cards sized so that two fit across the screen, and adds one
 * footer row with a progress bar after them. Each bound card stores its adapter position as its
 * view tag. A tap reads that tag back, looks up the item and opens PageListActivity with the
 * item's id and name. Cards with an image URL load the picture through Picasso at the computed
 * cell size. Cards without one hide the picture and show the item's label in uppercase on a
 * different background. The footer's visibility comes from a flag that is read only when the
 * footer is bound.
 */
package com.vellaza.infocenterlib.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.model.BucketItem
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.activity.BucketsListActivity
import com.vellaza.infocenterlib.activity.PageListActivity
import com.vellaza.language.widget.ApplicationTextView
import com.squareup.picasso.Picasso

/**
 * The context must be a BucketsListActivity, because both the constructor and the click handler
 * cast it. A null list gives zero rows, so no footer is shown either.
 */
class BucketGridAdapter(private val context: Context, private val items: List<BucketItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The default of false keeps the footer progress bar visible until setFooterHidden(true) is
     * called and the footer is bound again.
     */
    private var footerHidden = false
    /**
     * This is recomputed on every bind from screenWidth and the margin dimension, so it always
     * matches the current resources.
     */
    private var cellSize = 0
    /**
     * The two view type codes are returned by getItemViewType and compared in onCreateViewHolder.
     */
    private val itemType = 1;
    private val footerType = 2
    private var screenWidth = 0;

    init {
        val metrics = DisplayMetrics()
        (context as BucketsListActivity).windowManager.defaultDisplay.getMetrics(metrics)
        // Width in raw pixels, captured once when the adapter is constructed.
        screenWidth = metrics.widthPixels
    }

    inner class ItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageFolder: ImageView
        val titleView: ApplicationTextView
        val countView: ApplicationTextView
        val labelView: ApplicationTextView
        val mainLayout: RelativeLayout
        val cardLayout: RelativeLayout
        val labelFrame: FrameLayout
        val gradientFrame: FrameLayout
        init {
            imageFolder = itemView.findViewById(R.id.imgFolder)
            titleView = itemView.findViewById(R.id.txtHeadingName)
            countView  = itemView.findViewById(R.id.txtListCount)
            labelView = itemView.findViewById(R.id.txtLabel)
            mainLayout = itemView.findViewById(R.id.rlMainLayout)
            cardLayout = itemView.findViewById(R.id.cardFolder)
            labelFrame = itemView.findViewById(R.id.frameLayout_Label)
            gradientFrame = itemView.findViewById(R.id.frameLayoutGradient)
            cardLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The tag stays null until onBindViewHolder sets it, so taps on a card that
                    // was never bound are ignored.
                    if (v.getTag() != null) {
                        val index = v.tag as Int
                        // Asks RecyclerView to rebind the tapped card before navigating.
                        notifyItemChanged(index)
                        val item = items!![index]
                        if (index != -1) {
                            val listItemIntent = Intent(context, PageListActivity::class.java)
                            listItemIntent.putExtra("bucket_id",item.id)
                            listItemIntent.putExtra("title",item.name.text)
                            context.startActivity(listItemIntent)
                            (context as BucketsListActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        }
                    }
                }

            })
        }


    }

    private inner class FooterHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById(R.id.pbFooter)

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val margin: Float

        // The margin is doubled to account for space on both sides of the grid.
        margin = context.getResources().getDimension(R.dimen.margin_10) * 2
        // Integer division by two gives one square cell. For example, a screen width of 1080 minus
        // a 20 pixel margin gives 1060, so each cell is 530. A result of 1061 would also give 530.
        cellSize = (screenWidth - margin).toInt() / 2
        if (holder is ItemHolder) {
            holder.titleView.setText("" + getItem(position).name.text)
            holder.cardLayout.setTag(position)
            // These are minimum sizes only, so the layout can still make the views larger.
            holder.cardLayout.setMinimumHeight(cellSize)
            holder.cardLayout.setMinimumWidth(cellSize)
            holder.imageFolder.setMinimumHeight(cellSize)
            holder.imageFolder.setMinimumWidth(cellSize)
            holder.gradientFrame.setMinimumHeight(cellSize)
            holder.gradientFrame.setMinimumWidth(cellSize)
            holder.countView.setText(""+getItem(position).page_count)
            // TextUtils.isEmpty is true for both a null and an empty URL, so either one takes the
            // label branch.
            if (!TextUtils.isEmpty(getItem(position).image_url)) {
                // Both branches set the background and both visibilities, because recycled holders
                // may still carry the other branch's state.
                holder.cardLayout.background = context.resources.getDrawable(R.drawable.list_item_selector)
                holder.imageFolder.visibility = View.VISIBLE
                holder.labelFrame.visibility = View.GONE
                holder.imageFolder.scaleType = ImageView.ScaleType.CENTER_CROP
                // The image is resized to a cellSize square before being cropped. The same default
                // drawable is shown while the image loads and if loading fails.
                Picasso.with(context).load(getItem(position).image_url).resize(cellSize,cellSize).centerCrop().placeholder(R.drawable.ic_default_product_image).error(R.drawable.ic_default_product_image).into(holder.imageFolder)

            }
            else {
                holder.imageFolder.scaleType = ImageView.ScaleType.CENTER_CROP

                holder.imageFolder.setImageResource(R.drawable.ic_default_product_image)

                // The picture is hidden and the label frame is shown in its place.
                holder.imageFolder.visibility = View.GONE
                holder.labelFrame.visibility = View.VISIBLE
                holder.cardLayout.background = context.resources.getDrawable(R.drawable.list_item_selector_primary)
                // uppercase uses the default locale.
                holder.labelView.setText("" + getItem(position).label.uppercase(java.util.Locale.getDefault()))

                ViewCompat.setElevation(holder.labelFrame, 5F)
            }
            ViewCompat.setElevation(holder.mainLayout, 10F)
        } else if (holder is BucketGridAdapter.FooterHolder) {

            // This is read only at bind time, so the footer needs to be rebound before a change to
            // the flag shows on screen.
            if (footerHidden)
                holder.progressBar.visibility = View.GONE
            else {
                holder.progressBar.visibility = View.VISIBLE
            }
        }

    }

    private fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.bucket_grid_new_item, parent, false)
        return ItemHolder(v)
    }

    private fun createFooterHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false)
        return FooterHolder(v)
    }


    /**
     * Any view type other than itemType gets a footer holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == itemType)
            viewHolder = createItemHolder(inflater, parent)
        else
            viewHolder = createFooterHolder(inflater, parent)
        return viewHolder
    }

    override fun getItemCount(): Int {
        // With 5 items this returns 6: positions 0 to 4 are cards and position 5 is the footer.
        return if (items != null) items!!.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) footerType else itemType
    }

    private fun isFooterPosition(position: Int): Boolean {
        // The footer sits at the position equal to the list size, just past the last item.
        return position == items!!.size
    }

    private fun getItem(position: Int):BucketItem {
        return items!!.get(position)
    }

    /**
     * This only stores the flag. The footer row changes the next time it is bound.
     */
    fun setFooterHidden(isFooterHidden: Boolean) {
        this.footerHidden = isFooterHidden
    }
}
