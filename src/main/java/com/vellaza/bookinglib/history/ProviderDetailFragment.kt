/*
 * Shows one service provider in a full-screen white popup, filled from a "provider" parcelable and
 * a label in the arguments. onCreateDialog creates the bare dialog, and onCreateView inflates the
 * same booking-detail layout the facility popup uses, which bindViews then fills. Contact lines
 * appear only for the details the provider has. Tapping the photo opens a SlideshowFragment as a
 * child dialog.
 */
package com.vellaza.bookinglib.history

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.model.booking_model.ServiceProvider
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.bookinglib.R
import com.vellaza.language.widget.ApplicationTextView
import com.squareup.picasso.Picasso

import java.util.ArrayList

class ProviderDetailFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_popup_booking_detail, container, false)
        // Closing on an outside tap is applied only when a dialog exists, so embedding the
        // fragment without one skips it.
        dialog?.setCanceledOnTouchOutside(true)
        bindViews(view)
        return view
    }

    private fun bindViews(parentView: View) {
        // Arguments must be set; a null provider leaves only the close button wired and logs the
        // analytics event with a null id.
        val provider: ServiceProvider? = arguments!!.getParcelable("provider")

        AnalyticsUtils.logEvent(context, "PopUpProviderDetails", provider?.id?.toString(), null)
        // Defaults to an empty string when the key is missing.
        val providerLabel = arguments!!.getString("provider_label", "")
        val nameTitle = parentView.findViewById<ApplicationTextView>(R.id.tvNameTitle)
        val descriptionTitle = parentView.findViewById<ApplicationTextView>(R.id.tvDescriptionTitle)
        val serviceName = parentView.findViewById<ApplicationTextView>(R.id.tvName)
        val description = parentView.findViewById<ApplicationTextView>(R.id.tvDescription)
        val contactInfoTitle = parentView.findViewById<ApplicationTextView>(R.id.tvContactInfoTitle)
        val contactNumberName = parentView.findViewById<ApplicationTextView>(R.id.tvContactNumber)
        val emailTxtView = parentView.findViewById<ApplicationTextView>(R.id.tvEmail)
        val serviceIcon = parentView.findViewById<ImageView>(R.id.ivFacility)

        (parentView.findViewById<View>(R.id.imgClose) as ImageView)
                .setOnClickListener { dialog!!.dismiss() }

        if (provider != null) {
            // The default product image shows while the photo loads and if it fails.
            Picasso.with(context)
                    .load(provider.photoUrl)
                    .placeholder(R.drawable.ic_default_product_image)
                    .error(R.drawable.ic_default_product_image)
                    .into(serviceIcon)

            if (providerLabel != null)
                nameTitle.text = providerLabel
            else
                nameTitle.visibility = View.GONE

            // The shared layout's description heading is set explicitly for this popup.
            descriptionTitle.text = resources.getString(R.string.description)
            // Concatenation renders a null name or description as the text "null".
            serviceName.text = "" + provider.name
            description.text = "" + provider.description

            // The contact heading appears when either a number or an email exists, and each line
            // is revealed only for its own non-null value.
            if (provider.mobileNumber != null) {
                contactInfoTitle.visibility = View.VISIBLE
                contactNumberName.visibility = View.VISIBLE
                contactNumberName.text = provider.mobileNumber
            }

            if (provider.email != null) {
                contactInfoTitle.visibility = View.VISIBLE
                emailTxtView.visibility = View.VISIBLE
                emailTxtView.text = provider.email
            }

            // The slideshow receives a one-item list at position 0 through childFragmentManager,
            // tying it to this popup.
            serviceIcon.setOnClickListener {
                val bundle = Bundle()
                val urls = ArrayList<String>()
                urls.add(provider.photoUrl)
                bundle.putSerializable("imageUrlList", urls)
                bundle.putInt("position", 0)
                val fm = childFragmentManager
                val ft = fm.beginTransaction()
                // Create and show the dialog.
                val newFragment: DialogFragment = SlideshowFragment.newInstance(this.activity)
                newFragment.arguments = bundle
                newFragment.show(ft, "slideshow")
            }

            // This must follow setOnClickListener, which makes the view clickable again, so taps
            // do nothing without a photo URL.
            if (provider.photoUrl == null || provider.photoUrl.isEmpty())
                serviceIcon.isClickable = false
        }

    }

    /**
     * The placeholder layout is later replaced by the inflated view. The title feature is
     * requested before setContentView, and the window is sized to fill the screen after the
     * content is set.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mLayout = RelativeLayout(activity)
        mLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(DialogFragment.STYLE_NO_TITLE)
        dialog.setContentView(mLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }
}
