/*
 * Supplies the rows of a RecyclerView listing pages: an optional header image row, one row per
 * page, and a footer row with a progress bar after the list. getItemViewType picks each row's kind
 * from the list contents, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it in. Each page row's click listener is set once per holder and finds its page again
 * through the position stored in the row's tag. The footer's spinner follows a flag set from
 * outside, and each bind plays a slide animation chosen by comparing the position with the one
 * bound before it.
 */
package com.vellaza.infocenterlib.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import androidx.browser.customtabs.CustomTabsIntent

import com.vellaza.baselib.util.LogUtil
import com.vellaza.baselib.model.PageList
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.activity.PageDActivity
import com.vellaza.infocenterlib.activity.PageGActivity
import com.vellaza.infocenterlib.activity.PageLActivity
import com.vellaza.infocenterlib.ui.ImageTransformation
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.webviewlib.CustomTabCallback
import com.vellaza.webviewlib.WebViewLauncher
import com.squareup.picasso.Picasso

/**
 * The adapter keeps the list it is given and reads it on every call, so the caller must notify the
 * adapter after changing that list. The context must be an Activity for url_template clicks, and
 * fragmentManager hosts the header's slideshow dialog.
 */
class PageItemAdapter(
    private val context: Context,
    private val pageList: List<PageList>?,
    private var showBucketName: Boolean,
    private val fragmentManager: FragmentManager
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Last bound position, used to pick the direction of the item animation
    private var lastPosition = -1
    /**
     * False means the footer spinner is shown; it is read only when the footer row is bound.
     */
    private var footerHidden = false
    /**
     * Recomputed on every getItemViewType call and read only there.
     */
    private var headerAvailable = false
    /**
     * Stops the slide animation started in onBindViewHolder, so a holder that is recycled
     * mid-animation is reused without it.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.clearAnimation()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Positions map straight to list indexes with no offset, because the header is itself a
        // list entry. For example, the list [header(id -1), A, B] gives a count of 4: position 0
        // is the header, 1 is A, 2 is B and 3 is the footer.
        if (holder is PageViewHolder) {
            val item = getPage(position)
            // Set again on every bind because holders are reused; the click listener reads this
            // tag.
            holder.mainLayout.setTag(position)
            // The empty title is set explicitly so a recycled row does not keep the previous
            // page's title.
            if (item.data != null && !TextUtils.isEmpty(item.data.title)) {
                holder.pageName.setText(item.data.title)
            } else {
                holder.pageName.setText("")
            }

            // Comparing with true sends a null flag to the icon branch as well.
            if (item.isCustom_image == true) {
                holder.cardImage.setVisibility(View.VISIBLE)
                holder.cardIcon.setVisibility(View.GONE)
                if (!TextUtils.isEmpty(item.icon_image)) {
                    // A custom image fills the image card with the transformation applied, and the
                    // default drawable serves as both placeholder and error image.
                    Picasso.with(this.context).load(item.icon_image).transform(ImageTransformation()).fit().placeholder(
                            R.drawable.ic_default_product_image
                        )
                        .error(R.drawable.ic_default_product_image).into(
                            holder.pageImage
                        )
                } else {
                    // Without a URL, the default drawable still goes through Picasso, so it gets
                    // the same transformation and fit as a loaded image.
                    Picasso.with(this.context).load(R.drawable.ic_default_product_image)
                        .transform(ImageTransformation()).fit().placeholder(
                            R.drawable.ic_default_product_image
                        )
                        .error(R.drawable.ic_default_product_image).into(
                            holder.pageImage
                        )
                }
            } else {
                holder.cardImage.setVisibility(View.GONE)
                holder.cardIcon.setVisibility(View.VISIBLE)
                if (!TextUtils.isEmpty(item.icon_image)) {
                    // An icon URL takes priority over the category icon.
                    Picasso.with(this.context).load(item.icon_image).fit().placeholder(
                            R.drawable.ic_default_product_image
                        )
                        .error(R.drawable.ic_default_product_image).into(
                            holder.iconLeft
                        )
                } else if (!TextUtils.isEmpty(item.category)) {
                    // The category picks a built-in icon, and any unlisted category gets the
                    // reload icon.
                    when (item.category) {
                        "url_template" -> holder.iconLeft.setImageResource(R.drawable.ic_web_shapes)
                        "detail_template" -> holder.iconLeft.setImageResource(R.drawable.ic_detail_shapes)
                        "list_template" -> holder.iconLeft.setImageResource(R.drawable.ic_list_shapes)
                        "gallery_template" -> holder.iconLeft.setImageResource(R.drawable.ic_gallery_shape)
                        else -> holder.iconLeft.setImageResource(R.drawable.icon_reload_black)
                    }
                } else {
                    // Clears any drawable left over from the row this view showed before.
                    holder.iconLeft.setImageDrawable(null)
                }
            }

            // The folder label is shown only when the flag is on and the bucket name is non-empty.
            if (showBucketName) {
                if (!TextUtils.isEmpty(item.bucket_name)) {
                    holder.folderNameLayout.visibility = View.VISIBLE
                    holder.folderName.text = item.bucket_name + ""
                } else {
                    holder.folderNameLayout.visibility = View.GONE
                }
            } else {
                holder.folderNameLayout.visibility = View.GONE
            }

            // Hides the divider under the last list entry, which sits just above the footer. With
            // a list of size 3, only position 2 hides it.
            if (position == pageList!!.size - 1) {
                holder.viewLine.visibility = View.GONE
            } else {
                holder.viewLine.visibility = View.VISIBLE
            }
        } else if (holder is HeaderViewHolder) {
            // The header image URL comes from the list entry at this position, which is the id -1
            // entry at index 0.
            val imgUrl = pageList!![position].header_image
            if (!TextUtils.isEmpty(imgUrl)) {
                holder.headerImage.visibility = View.VISIBLE
                Picasso.with(context).load(pageList[position].header_image).placeholder(
                    R.drawable.ic_default_product_image
                )
                    .error(R.drawable.ic_default_product_image).into(holder.headerImage)
            } else {
                holder.headerImage.scaleType = ImageView.ScaleType.CENTER_CROP
                holder.headerImage.visibility = View.GONE
            }
            // Replaced on every bind. It opens the slideshow dialog with a one-element
            // "imageUrlList" that starts at index 0.
            holder.headerImage.setOnClickListener {
                val imagesList = ArrayList<String>()
                imagesList.add(imgUrl)
                val bundle = Bundle()
                bundle.putSerializable("imageUrlList", imagesList)
                bundle.putInt("position", 0)
                val ft = fragmentManager.beginTransaction()
                val newFragment = SlideshowFragment.newInstance(context)
                newFragment.arguments = bundle
                newFragment.show(ft, "slideshow")
            }
        } else if (holder is FooterViewHolder) {
            // The flag is read only here, so a change made through setFooterHidden shows once the
            // footer is bound again.
            if (footerHidden) {
                holder.progressBar.visibility = View.GONE
            } else {
                holder.progressBar.visibility = View.VISIBLE
            }
        }

        // Moving to a larger position plays down_to_top and a smaller one plays top_to_down;
        // rebinding the same position plays nothing. For example, with lastPosition 4, binding 5
        // slides up, and binding 3 afterwards slides down.
        if (position > lastPosition) {
            val animation =
                AnimationUtils.loadAnimation(this.context, R.anim.down_to_top_scroll)
            holder.itemView.startAnimation(animation)
        } else if (lastPosition > position) {
            val animation =
                AnimationUtils.loadAnimation(this.context, R.anim.top_to_down_scroll)
            holder.itemView.startAnimation(animation)
        }
        // Updated for every row kind, headers and footers included.
        lastPosition = position
    }

    private fun createPageViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the view itself; the parent is
        // passed only so the layout params resolve.
        val view = inflater.inflate(R.layout.page_list_item, parent, false)
        return PageViewHolder(view)
    }

    private fun createHeaderViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.list_page_header_image, parent, false)
        return HeaderViewHolder(view)
    }

    private fun createFooterViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false)
        return FooterViewHolder(view)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The types are the companion's constants returned by getItemViewType; any other value
        // throws.
        return if (viewType == TYPE_ITEM) {
            createPageViewHolder(inflater, parent)
        } else if (viewType == TYPE_FOOTER) {
            createFooterViewHolder(inflater, parent)
        } else if (viewType == TYPE_HEADER) {
            createHeaderViewHolder(inflater, parent)
        } else {
            throw RuntimeException(
                "there is no type that matches the type $viewType" + " + make sure your using types correctly"
            )
        }
    }

    override fun getItemCount(): Int {
        // A null list shows nothing here, but the bind and position helpers use !! and need a
        // non-null list once they run. The +1 is the loading footer row.
        return if (pageList != null) pageList.size + 1 else 0
    }

    /**
     * Runs for every position and checks this adapter's own list each time, so a header row
     * inserted later takes effect on the next rebind without recreating the adapter. The header
     * check comes first, so position 0 becomes a header only while the list starts with the
     * header row (id -1) that the page list inserts.
     */
    override fun getItemViewType(position: Int): Int {
        headerAvailable = pageList!!.firstOrNull()?.id == -1
        // When the first entry's id is not -1, position 0 falls through to the footer or item
        // checks. With an empty list, position 0 equals the size and becomes the footer.
        return if (isHeaderPosition(position) && headerAvailable) {
            TYPE_HEADER
        } else if (isFooterPosition(position)) {
            TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }

    private fun isFooterPosition(position: Int): Boolean {
        // This matches only a position equal to the list size: the row getItemCount adds after
        // the list.
        return position == pageList!!.size
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    /**
     * No bounds or header adjustment is made here; callers pass positions that index the list
     * directly.
     */
    private fun getPage(position: Int): PageList {
        return pageList!![position]
    }

    /**
     * Only stores the flag; the caller must trigger a rebind of the footer for the change to show.
     */
    fun setFooterHidden(footerHidden: Boolean) {
        this.footerHidden = footerHidden
    }

    /**
     * As an inner class it uses the adapter's context and getPage from the click listener.
     */
    private inner class PageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val container: LinearLayout = itemView.findViewById(R.id.llContainer)
        val mainLayout: LinearLayout = itemView.findViewById(R.id.llMainLayout)
        val folderNameLayout: LinearLayout = itemView.findViewById(R.id.llFolderNameLayout)
        val pageName: ApplicationTextView = itemView.findViewById(R.id.infocenterlib_page_name)
        val folderName: ApplicationTextView = itemView.findViewById(R.id.txtPageFolderName)
        val iconLeft: ImageView = itemView.findViewById(R.id.infocenterlib_icon_left)
        val pageImage: ImageView = itemView.findViewById(R.id.imgPageImage)
        val cardIcon: CardView = itemView.findViewById(R.id.cardIcon)
        val cardImage: CardView = itemView.findViewById(R.id.cardImage)
        val viewLine: View = itemView.findViewById(R.id.viewLine)

        init {
            ViewCompat.setElevation(container, 5f)
            // The three intents are built once per holder and reused on every click. Each branch
            // sets the same three extras every time, so values from an earlier click are
            // overwritten.
            val detailIntent = Intent(context, PageDActivity::class.java)
            val listIntent = Intent(context, PageLActivity::class.java)
            val galleryIntent = Intent(context, PageGActivity::class.java)
            mainLayout.setOnClickListener { view ->
                // The tag holds the adapter position set in onBindViewHolder
                val pos = view.tag ?: return@setOnClickListener
                // A tag of -1 is ignored.
                if ((pos as Int) != -1) {
                    val item: PageList? = getPage(pos) ?: return@setOnClickListener
                    // An empty category does nothing on click.
                    if (!TextUtils.isEmpty(item!!.category)) {
                        when (item.category) {
                            "url_template" -> {
                                // A url_template page opens in a custom tab with the primary
                                // toolbar color, and its title falls back to the webview string
                                // resource when null. Casting context to Activity throws
                                // ClassCastException if the adapter was given any other kind of
                                // context.
                                val url = item.data.url
                                var title: String? = item.data.title
                                if (title == null)
                                    title = context.getString(R.string.title_activity_webview)
                                val customTabsIntent = CustomTabsIntent.Builder()
                                customTabsIntent.setToolbarColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.primary_color_one
                                    )
                                )
                                customTabsIntent.setShowTitle(true)
                                if (url != null) {
                                    WebViewLauncher.openCustomTab(
                                        context as Activity,
                                        customTabsIntent.build(),
                                        Uri.parse(url),
                                        title,
                                        CustomTabCallback()
                                    )
                                } else
                                    Toast.makeText(context, "NO DATA FOUND !", Toast.LENGTH_SHORT)
                                        .show()
                            }
                            "detail_template" -> {
                                // The detail, list and gallery templates each start their own
                                // activity with bucket_id, id and title extras.
                                detailIntent.putExtra("bucket_id", item.bucketId)
                                detailIntent.putExtra("id", item.id)
                                detailIntent.putExtra("title", item.data.title)
                                context.startActivity(detailIntent)
                            }
                            "list_template" -> {
                                listIntent.putExtra("bucket_id", item.bucketId)
                                listIntent.putExtra("id", item.id)
                                listIntent.putExtra("title", item.data.title)
                                context.startActivity(listIntent)
                            }
                            "gallery_template" -> {
                                galleryIntent.putExtra("bucket_id", item.bucketId)
                                galleryIntent.putExtra("id", item.id)
                                galleryIntent.putExtra("title", item.data.title)
                                context.startActivity(galleryIntent)
                            }
                            else -> LogUtil.log(TAG, "no page category match")
                        }
                    }
                }
            }
        }
    }


    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerImage: ImageView

        init {
            headerImage = itemView.findViewById(R.id.imgHeader)
        }

    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar

        init {
            progressBar = itemView.findViewById(R.id.pbFooter)
        }
    }

    companion object {

        /**
         * Used to log a category that matches no template.
         */
        private val TAG = LogUtil.makeLogTag(PageItemAdapter::class.java)
        /**
         * The three values must stay distinct because onCreateViewHolder and getItemViewType both
         * match on them.
         */
        private val TYPE_ITEM = 1
        private val TYPE_FOOTER = 2
        private val TYPE_HEADER = 3
    }
}
