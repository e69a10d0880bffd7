/*
 * Shows a list of page items in a RecyclerView, drawing each one either as a phone row or as a
 * regular row with a title, description and image. getItemViewType picks the row type from each
 * item's type string, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * the row, animates it by scroll direction and hides the divider under the last row. Tapping a
 * phone row opens a yes/no dialog that can open the dialer. Tapping a regular row first stores the
 * item's description and documents in the adapter's fields, then reads them back into a Bundle for
 * a PagePopupFragment, which is shown through the activity's fragment manager.
 */
package com.vellaza.infocenterlib.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.model.PageListTemplateDataItem
import com.vellaza.baselib.ui.ItemClickListener
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.popup.PagePopupFragment
import com.vellaza.infocenterlib.ui.ImageTransformation
import com.vellaza.language.widget.ApplicationTextView
import com.squareup.picasso.Picasso

/**
 * mContext must be an AppCompatActivity, because init casts it to get the fragment manager. The
 * pageList passed in must be an ArrayList at runtime, or the cast in init throws
 * ClassCastException.
 */
class PageListAdapter(
    private val mContext: Context,
    private var pdfRecyclerViewClickListener: ItemClickListener,
    pageList: List<PageListTemplateDataItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the caller's list object itself, cast and not copied.
     */
    private var pageList: ArrayList<PageListTemplateDataItem>
    /**
     * Starts at -1, so the first bind at position 0 counts as higher and gets the
     * down_to_top_scroll animation.
     */
    private var previousPosition = -1
    /**
     * Scratch value written on each regular-row tap just before the popup Bundle is built. It is
     * "-" when the item has no description text.
     */
    private var description: String = ""
    private var fragmentManager: FragmentManager
    /**
     * Documents of the last tapped regular item, or null when that item has none.
     */
    private var documentList: ArrayList<DocumentList>? = null

    companion object {
        /**
         * Row type 0 is used for items whose type is "phone". Type 1 is used for every other item.
         */
        private const val phoneViewType: Int = 0
        private var regularViewType: Int = 1
    }

    init {
        this.pageList = pageList as ArrayList<PageListTemplateDataItem>
        this.fragmentManager = (mContext as AppCompatActivity).supportFragmentManager
    }

    fun getDescription(): String{
        return description
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun getFragmentManager(): FragmentManager {
        return fragmentManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // getItemViewType only returns 0 or 1, so the throwing branch is reached only if those
        // values stop matching.
        return when (viewType) {
            phoneViewType -> createPhoneViewHolder(inflater, parent)
            regularViewType -> createRegularViewHolder(inflater, parent)
            else -> throw RuntimeException(
                "there is no type that matches the type " +
                        viewType + " + make sure you're using types correctly"
            )
        }
    }

    private fun createPhoneViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.page_l_phone_item, group, false)
        return PhoneViewHolder(view)
    }

    private fun createRegularViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.page_l_regular_item, group, false)
        return RegularViewHolder(view)
    }

    /**
     * previousPosition is the last bound position: a higher position picks the down_to_top_scroll
     * animation, a lower or the same one top_to_down_scroll.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val animation: Animation = AnimationUtils.loadAnimation(
            mContext,
            if (position > previousPosition) R.anim.down_to_top_scroll else R.anim.top_to_down_scroll
        )

        // The animation runs on every bind, including rebinds of recycled rows.
        holder.itemView.startAnimation(animation)
        previousPosition = position

        when (holder) {
            is PhoneViewHolder -> {
                holder.getTitleView().text = pageList[position].title.text
                holder.getPhoneNumberView().text = pageList[position].phoneNumber

                holder.itemView.setOnClickListener {
                    // confirm dialog before making a phone call
                    val yesString = mContext.resources.getString(R.string.call_yes)
                    val noString = mContext.resources.getString(R.string.call_no)
                    // For example, with a title of "Reception" and the number "123" this builds
                    // the call_title text followed by " Reception (123)?".
                    val title = mContext.resources.getString(
                        R.string.call_title
                    )  + " " + pageList[position].title.text + " (" + pageList[position].phoneNumber + ")?"

                    val options: Array<CharSequence> = arrayOf(yesString, noString)
                    val builder = AlertDialog.Builder(mContext)
                    builder.setTitle(title)
                    // which is the index of the tapped option: 0 for yes, 1 for no. The check
                    // compares the option text, so if both strings are equal the yes branch wins.
                    builder.setItems(options) { dialog, which ->
                        if (options[which] == yesString) {
                            // The row's position is captured when the row is bound, and the number
                            // is read again at tap time.
                            makePhoneCall(mContext, pageList[position].phoneNumber)
                        } else if (options[which] == noString) {
                            dialog.dismiss()
                        }
                    }
                    builder.show()
                }

                ViewCompat.setElevation(holder.getBackgroundFrame(), 5.0f)

                // The else branch is needed because a recycled holder may still have GONE from an
                // earlier bind as the last row.
                if (position == pageList.size-1){
                    holder.getLineView().visibility = View.GONE
                } else {
                    holder.getLineView().visibility = View.VISIBLE
                }
            }

            is RegularViewHolder -> {
                holder.getTitleView().text = pageList[position].title.text

                // set on every bind (empty without a description), so a recycled row drops the last one
                holder.getDescriptionView().text = pageList[position].description?.text

                // load the cover photo if there is one, otherwise show the default image
                if (!TextUtils.isEmpty(pageList[position].coverPhoto)){
                    val picasso: Picasso = Picasso.with(mContext)
                    // Picasso shows the default drawable while loading and if the load fails.
                    // fit() makes the load wait until the ImageView has been measured.
                    picasso.load(pageList[position].coverPhoto)
                        .transform(ImageTransformation())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_product_image)
                        .error(R.drawable.ic_default_product_image)
                        .into(holder.getImageView())
                } else{
                    // The scale type is set here so the default image is cropped like the loaded
                    // photos.
                    holder.getImageView().scaleType = ImageView.ScaleType.CENTER_CROP
                    holder.getImageView().setImageResource(R.drawable.ic_default_product_image)
                }
                // The bound position is stored in the tag so the click handler reads the row's
                // position from its latest bind.
                holder.itemView.tag = position

                ViewCompat.setElevation(holder.getImageView(), 10.0f)

                holder.itemView.setOnClickListener {
                    // The tag is set on every bind before this listener, so it holds an Int here.
                    if (it.tag != null){
                        val pos = it.tag as Int
                        // The value falls back to "-" when the description object is null or when
                        // its text is null.
                        val descText: String = if(pageList[pos].description == null){
                            "-"
                        } else{
                            if (pageList[pos].description.text != null){
                                pageList[pos].description.text
                            } else{
                                "-"
                            }
                        }
                        setDescription(descText)

                        // The tapped item's own documents, or none.
                        documentList = pageList[pos].document_list as ArrayList<DocumentList>?

                        val popup = PagePopupFragment()
                        val bundle = Bundle()
                        bundle.putString("TITLE", pageList[pos].title.text)
                        bundle.putString("DESCRIPTION", getDescription())
                        bundle.putString("COVERPHOTO", pageList[pos].coverPhoto)
                        bundle.putSerializable("DOC_LIST", documentList)
                        popup.arguments = bundle
                        // The popup reads TITLE, DESCRIPTION, COVERPHOTO and DOC_LIST from its
                        // arguments.
                        popup.show(getFragmentManager(), "Popup Fragment")


                    }
                }

                if (position == pageList.size-1){
                    holder.getLineView().visibility = View.GONE
                } else {
                    holder.getLineView().visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call. When no activity can handle the intent, nothing happens.
     */
    fun makePhoneCall(context: Context, phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        // For example, the number 123 becomes the URI "tel:123".
        intent.data = Uri.parse("tel:$phoneNumber")
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }


    // stop the item animation once the view leaves the window
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A row can leave the window while its bind animation is still running; clearing the
        // animation stops it there.
        holder.itemView.clearAnimation()
    }

    /**
     * The count comes from the same list that onBindViewHolder indexes, so every position passed
     * to bind is valid for pageList.
     */
    override fun getItemCount(): Int {
        return pageList.size
    }

    /**
     * Looks up the phone row's views once per holder so binds do not search the layout again.
     */
    inner class PhoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: ApplicationTextView = view.findViewById(R.id.infocenterlib_item_title)
        private val phoneNumberView: ApplicationTextView = view.findViewById(R.id.infocenterlib_item_phone_number)
        private val backgroundFrame: FrameLayout = view.findViewById(R.id.frame_layout_bg)
        private val lineView: View = view.findViewById(R.id.viewLineL)

        fun getTitleView(): ApplicationTextView {
            return titleView
        }

        fun getPhoneNumberView(): ApplicationTextView {
            return phoneNumberView
        }

        fun getBackgroundFrame(): FrameLayout{
            return backgroundFrame
        }

        fun getLineView(): View{
            return lineView
        }


    }

    /**
     * Looks up the regular row's views once per holder, including the divider, which has a
     * different id from the phone row's divider.
     */
    inner class RegularViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: ApplicationTextView = view.findViewById(R.id.infocenterlib_item_title)
        private val descriptionView: ApplicationTextView = view.findViewById(R.id.infocenterlib_item_description)
        private val imageView: ImageView = view.findViewById(R.id.infocenterlib_item_image)
        private val lineView: View = view.findViewById(R.id.viewLineR)

        fun getTitleView(): ApplicationTextView {
            return titleView
        }

        fun getDescriptionView(): ApplicationTextView {
            return descriptionView
        }

        fun getImageView(): ImageView{
            return imageView
        }

        fun getLineView(): View{
            return lineView
        }
    }

    /**
     * The match is exact and case-sensitive. Any other value, including null, gives the regular
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (pageList[position].type == "phone"){
            phoneViewType
        } else{
            regularViewType
        }
    }



}
