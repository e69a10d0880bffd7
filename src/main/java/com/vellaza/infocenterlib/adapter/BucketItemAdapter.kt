/*
 * Shows a list of BucketItem as full-width rows, followed by one footer row with a progress bar.
 * Each bound row stores its adapter position as its tag. A tap reads that tag back and opens
 * PageListActivity with the item's id and name. Rows with an image URL load a 60 by 60 picture
 * through Picasso with ImageTransformation. Rows without one show the item's label text on a
 * different background. The showChildCount constructor flag decides whether the page count area is
 * visible. The divider is hidden under the last real item. The footer's visibility follows a flag
 * that is read at bind time.
 */
package com.vellaza.infocenterlib.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.model.BucketItem
import com.vellaza.baselib.util.LogUtil
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.activity.PageListActivity
import com.vellaza.infocenterlib.ui.ImageTransformation
import com.vellaza.language.widget.ApplicationTextView
import com.squareup.picasso.Picasso

/**
 * showChildCount is fixed at construction as far as this adapter goes, because only
 * onBindViewHolder reads it. A null list gives zero rows and no footer.
 */
class BucketItemAdapter(private val context: Context, private val items: List<BucketItem>?, private var showChildCount: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var footerHidden = false
    /**
     * The view type codes are private vars exposed read-only through the itemType and footerType
     * getters. onCreateViewHolder and getItemViewType use them directly.
     */
    companion object {
        private var TYPE_ITEM = 1
        private var TYPE_FOOTER = 2
        val itemType: Int
            get() = TYPE_ITEM
        val footerType: Int
            get() = TYPE_FOOTER
        private val TAG = LogUtil.makeLogTag(BucketGridAdapter::class.java)
    }

    private inner class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val listIcon: ImageView
        val folderIcon: ImageView
        val labelView: ApplicationTextView
        val countView: ApplicationTextView
        private val countLayout: LinearLayout
        val childCountLayout: LinearLayout
        val backgroundFrame: FrameLayout
        val titleView: ApplicationTextView
        val mainLayout: LinearLayout
        val divider: View





        init {
            divider  = itemView.findViewById(R.id.viewLine)
            listIcon = itemView.findViewById(R.id.imgListIcon)
            folderIcon = itemView.findViewById(R.id.imgFolder)
            labelView = itemView.findViewById(R.id.txtLabel)
            countView  = itemView.findViewById(R.id.txtListCount)
            this.countLayout = itemView.findViewById(R.id.llListCount)
            this.childCountLayout = itemView.findViewById(R.id.llChildCountLayout)
            backgroundFrame = itemView.findViewById(R.id.framlayout_bg)
            titleView = itemView.findViewById(R.id.txtHeadingName)
            mainLayout = itemView.findViewById(R.id.llMainLayout)


            // The click handler creates scene-transition options by casting context to Activity,
            // so the adapter needs an Activity context for taps to work.
            mainLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The tag is null until the row is bound, and taps before that are ignored.
                    if (v.getTag() != null) {
                        val index = v.tag as Int
                        // Asks RecyclerView to rebind the tapped row before navigating.
                        notifyItemChanged(index)
                        val item = items!![index]
                        if (index != -1) {
                            val listItemIntent = Intent(context, PageListActivity::class.java)
                            listItemIntent.putExtra("bucket_id",item.id)
                            listItemIntent.putExtra("title",item.name.text)
                            // Scene transition options are created but not passed to startActivity
                            val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, mainLayout, "profile")
                            context.startActivity(listItemIntent)

                        }
                    }
                }

            })
        }
    }

    private inner class ListFooterHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById(R.id.pbFooter)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BucketItemAdapter.ListItemHolder) {
            holder.titleView.setText("" + getItem(position).name.text)
            holder.mainLayout.setTag(position)

            // A null or empty URL takes the label branch below.
            if (!TextUtils.isEmpty(getItem(position).image_url)) {
                holder.folderIcon.visibility = View.VISIBLE
                holder.labelView.visibility = View.GONE
                // The background, the icon visibility and the label visibility are all reset on
                // each bind, so a recycled row never keeps the other branch's look.
                holder.backgroundFrame.background = context.resources.getDrawable(R.drawable.card_bg_f9_primary)

                // The image is loaded at a fixed 60 by 60 pixels and center-cropped. The same
                // default drawable serves as both the placeholder and the error image.
                Picasso.with(context).load(getItem(position).image_url).transform(ImageTransformation()).resize(60, 60).centerCrop().placeholder(R.drawable.ic_default_product_image).error(R.drawable.ic_default_product_image).into(holder.folderIcon)
            }
            else {
                holder.folderIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift.
                holder.folderIcon.visibility = View.INVISIBLE
                holder.labelView.visibility = View.VISIBLE
                // The label is shown as given, with no uppercasing, unlike the grid adapter.
                holder.labelView.setText("" + getItem(position).label)
                holder.backgroundFrame.background = context.resources.getDrawable(R.drawable.card_bg_primary_one)



            }
            ViewCompat.setElevation(holder.backgroundFrame, 10F)
            // The page count is read once and reused for the count text.
            val childCnt =  getItem(position).page_count
            // The count area is shown only when the constructor's flag allows it.
            if(showChildCount)
            holder.childCountLayout.visibility = View.VISIBLE
            else
                holder.childCountLayout.visibility = View.GONE

            // The text is set even when the count area is hidden, so turning the area on shows a
            // current value.
            holder.countView.setText(""+childCnt)


            // With 5 items, the row at position 4 hides its divider and rows 0 to 3 show it.
            // Position 5 is the footer, which uses a different holder.
            if(position == items!!.size -1)
                holder.divider.visibility =View.GONE
            else
                holder.divider.visibility =View.VISIBLE

        }
        else if (holder is BucketItemAdapter.ListFooterHolder) {

            // This is read only when the footer is bound, so a change to the flag needs a rebind
            // before it shows.
            if (footerHidden)
                holder.progressBar.visibility = View.GONE
            else {
                holder.progressBar.visibility = View.VISIBLE
            }
        }
    }



    private fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.bucket_list_new_item, parent, false)
        return ListItemHolder(v)
    }

    private fun createFooterHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false)
        return ListFooterHolder(v)
    }


    /**
     * Any view type other than TYPE_ITEM produces a footer holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_ITEM)
            viewHolder = createItemHolder(inflater, parent)
        else
            viewHolder = createFooterHolder(inflater, parent)
        return viewHolder
    }

    override fun getItemCount(): Int {
        // The list size plus one adds the footer row. A null list gives 0.
        return if (items != null) items!!.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) TYPE_FOOTER else TYPE_ITEM
    }

    private fun isFooterPosition(position: Int): Boolean {
        // The footer is the position equal to the list size.
        return position == items!!.size
    }

    private fun getItem(position: Int): BucketItem {
        return items!!.get(position)
    }

    /**
     * This only stores the flag, and it takes effect at the footer's next bind.
     */
    fun setFooterHidden(isFooterHidden: Boolean) {
        this.footerHidden = isFooterHidden
    }
}
