/*
 * Shows one facility in a full-screen white popup. The popup is driven entirely by its arguments
 * bundle: the facility parcelable, a label and two origin flags. onCreateDialog builds the bare
 * dialog window, and onCreateView inflates the shared booking-detail layout, which bindViews
 * fills. When the facility has duration entries, a DurationPriceAdapter lists them, and the book
 * button hands the adapter's current selection to the hosting activity. Tapping the cover image
 * opens a SlideshowFragment as a child dialog.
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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.model.booking_model.Facility
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.activity.FacilitiesListActivity
import com.vellaza.bookinglib.activity.FacilityProviderActivity
import com.vellaza.bookinglib.adapter.DurationPriceAdapter
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextView
import com.squareup.picasso.Picasso

import java.util.ArrayList

class FacilityDetailFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_popup_booking_detail, container, false)
        // Tapping outside closes the popup; the dialog already exists here because DialogFragment
        // builds it through onCreateDialog before inflating the view.
        dialog!!.setCanceledOnTouchOutside(true)
        bindViews(view)
        return view
    }

    private fun bindViews(parentView: View) {
        // Arguments must be set; with a null facility only the label, the close button and section
        // visibility are applied, and the analytics event is logged with a null id.
        val facility: Facility? = arguments!!.getParcelable("facility")

        AnalyticsUtils.logEvent(context, "PopUpFacilityDetails", facility?.id?.toString(), null)
        // Falls back to an empty string when the key is missing; both flags below default to
        // false.
        val facilityLabel = arguments!!.getString("facility_label", "")
        val fromHistory = arguments!!.getBoolean("isFromHistory")
        val fromFacilityDetailScreen = arguments!!.getBoolean("isFromDetailScreen")

        val tvName = parentView.findViewById<ApplicationTextView>(R.id.tvNameTitle)
        val tvSubName = parentView.findViewById<ApplicationTextView>(R.id.tvName)
        val tvDescription = parentView.findViewById<ApplicationTextView>(R.id.tvDescription)
        val durationPriceTitle = parentView.findViewById<ApplicationTextView>(R.id.tvDurationPriceMap)
        val rvDurationPriceMap = parentView.findViewById<RecyclerView>(R.id.rvDurationMap)
        val imgIcon = parentView.findViewById<ImageView>(R.id.ivFacility)
        val btnBookMeeting = parentView.findViewById<View>(R.id.btnBookNow) as ApplicationButton
        if (facilityLabel != null) {
            tvName.text = facilityLabel
        }

        // Sections are made visible first so the history branch below can hide them; reversing the
        // order would show them again.
        rvDurationPriceMap.visibility = View.VISIBLE
        rvDurationPriceMap.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvDurationPriceMap.itemAnimator = DefaultItemAnimator()
        rvDurationPriceMap.setHasFixedSize(true)

        durationPriceTitle.visibility = View.VISIBLE
        btnBookMeeting.visibility = View.VISIBLE

        (parentView.findViewById<View>(R.id.imgClose) as ImageView)
                .setOnClickListener { dialog!!.dismiss() }


        // History view drops pricing and booking, leaving only image, name and description.
        if (fromHistory) {
            durationPriceTitle.visibility = View.GONE
            rvDurationPriceMap.visibility = View.GONE
            btnBookMeeting.visibility = View.GONE
        }

        if (facility != null) {
            // The default product image shows while loading and when the cover fails to load.
            Picasso.with(context)
                    .load(facility.coverUrl)
                    .placeholder(R.drawable.ic_default_product_image)
                    .error(R.drawable.ic_default_product_image)
                    .into(imgIcon)

            // String concatenation turns a null name or description into the text "null" instead
            // of throwing.
            tvSubName.text = "" + facility.name
            tvDescription.text = "" + facility.description

            // No adapter or book listener is set for an empty or null list, so the button stays
            // visible but does nothing.
            if (facility.durationMapList != null && facility.durationMapList!!.size > 0) {
                val adapter: DurationPriceAdapter
                // Opened from the provider screen, the list preselects that activity's current
                // duration; otherwise it preselects the first entry. hasPrice must be non-null.
                if (fromFacilityDetailScreen && activity is FacilityProviderActivity)
                    adapter = DurationPriceAdapter(context!!, facility.durationMapList!!, (activity as FacilityProviderActivity).selectedDuration, facility.hasPrice!!)
                else
                    adapter = DurationPriceAdapter(context!!, facility.durationMapList!!, facility.durationMapList!![0], facility.hasPrice!!)


                rvDurationPriceMap.adapter = adapter

                // The adapter's selectedDuration is read at click time, so it reflects the row the
                // user picked.
                btnBookMeeting.setOnClickListener {
                    // From the detail screen the choice is returned and the popup closes; from the
                    // list it opens the provider screen and leaves the popup open.
                    if (fromFacilityDetailScreen) {
                        if (activity is FacilityProviderActivity) {
                            (activity as FacilityProviderActivity).selectDuration(adapter.selectedDuration)
                        }
                        dialog!!.dismiss()
                    } else
                        (activity as FacilitiesListActivity).openProviderScreen(facility, adapter.selectedDuration)
                }
            }

            // The slideshow gets a one-item list at position 0 and is hosted by
            // childFragmentManager, so it belongs to this popup.
            imgIcon.setOnClickListener {
                val bundle = Bundle()
                val urls = ArrayList<String>()
                urls.add(facility.coverUrl)
                bundle.putSerializable("imageUrlList", urls)
                bundle.putInt("position", 0)

                val fm = childFragmentManager
                val ft = fm.beginTransaction()
                // Create and show the dialog.
                val newFragment: DialogFragment = SlideshowFragment.newInstance(this.activity)

                newFragment.arguments = bundle
                newFragment.show(ft, "slideshow")
            }

            // This must follow setOnClickListener, which turns clickability back on, so taps are
            // ignored when there is no cover URL.
            if (facility.coverUrl == null || facility.coverUrl.length == 0) {
                imgIcon.isClickable = false
            }
        }

    }

    /**
     * The empty RelativeLayout is only initial content; DialogFragment later sets the view from
     * onCreateView as the dialog's content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val mLayout = RelativeLayout(activity)
        mLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(activity)
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(DialogFragment.STYLE_NO_TITLE)
        dialog.setContentView(mLayout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Set after the content so the window fills the screen instead of wrapping it.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }
}
