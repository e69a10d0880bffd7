/*
 * Shows a full-screen white popup with a title, a description, an optional cover image and a list
 * of attached documents, all taken from the fragment arguments. onCreateDialog builds the bare
 * window, onCreateView reads the arguments into fields, and initViews binds those fields to the
 * inflated layout. Document entries are filtered to non-image types found in
 * MimeTypes.DOCUMENT_TYPES and passed to a PdfAdapter, whose clicks go to the host activity.
 * Tapping the cover image opens a SlideshowFragment as a child dialog holding that one image.
 */
package com.vellaza.infocenterlib.popup

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.adapter.PdfAdapter
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.ui.ItemClickListener
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.MimeTypes
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.activity.PageLActivity
import com.squareup.picasso.Picasso

/**
 * A simple [Fragment] subclass.
 */
class PagePopupFragment : DialogFragment() {

    /**
     * Views bound in initViews; they must not be read before onCreateView has run.
     */
    private lateinit var headerIcon: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var headerText: TextView
    private lateinit var detailText: TextView
    private var title: String? = null
    private var description: String? = null
    private var coverPhoto: String? = null
    private lateinit var scrollView: ScrollView
    private lateinit var documentsLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private var documents: ArrayList<DocumentList>? = null
    private lateinit var idView: View
    private var pageListener: ItemClickListener? = null
    private lateinit var adapter: PdfAdapter
    /**
     * Copies of the documents that passed the type filter; this list backs the adapter.
     */
    private val filteredDocuments = ArrayList<DocumentList>()
    private val imageUrls = ArrayList<String>()

    /**
     * The empty RelativeLayout is only placeholder content, because DialogFragment sets the view
     * returned by onCreateView as the dialog content. The window is titleless, white and fills the
     * screen in both directions.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = RelativeLayout(activity)
        view.layoutParams = ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(activity!!)
        dialog.window!!.attributes.windowAnimations = R.style.PauseDialogAnimation
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_popup, container, false)

        // A touch outside the window closes the popup; because the window fills the screen, such
        // touches can occur only where the layout leaves uncovered space.
        dialog!!.setCanceledOnTouchOutside(true)
        // Keys read are TITLE, DESCRIPTION, COVERPHOTO and DOC_LIST. With no arguments every field
        // stays null, so the text views show the word null and the document section is hidden.
        if (arguments != null) {
            title = arguments!!.getString("TITLE")
            description = arguments!!.getString("DESCRIPTION")
            coverPhoto = arguments!!.getString("COVERPHOTO")
            if (arguments!!.getSerializable("DOC_LIST") != null) {
                documents = arguments!!.getSerializable("DOC_LIST") as ArrayList<DocumentList>
            }
        }
        initViews(view)
        return view
    }

    private fun initViews(view: View) {

        // Logged on every view creation, so a recreated view logs the event again.
        AnalyticsUtils.logEvent(activity, "PageLPopUp", null, null)

        scrollView = view.findViewById(R.id.svData)
        // any direction other than FOCUS_DOWN scrolls to the top
        scrollView.post { scrollView.fullScroll(0) }
        headerIcon = view.findViewById(R.id.imgHeaderIcon)
        headerText = view.findViewById(R.id.txtHeader)
        detailText = view.findViewById(R.id.txtDetail)
        closeButton = view.findViewById(R.id.imgClose)
        documentsLayout = view.findViewById(R.id.llDocuments)
        recyclerView = view.findViewById(R.id.pdfRecyclerview)
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        idView = view.findViewById(R.id.idView)
        // A null or empty document list takes the else branch and hides the section; in that case
        // no adapter is set.
        if (null != documents && documents!!.size > 0) {
            for (document in documents!!) {
                // Images are excluded first, then only types listed in MimeTypes.DOCUMENT_TYPES
                // are kept. For example, image/png is dropped while a type in that set is kept.
                if (!document.uploadContentType.startsWith("image/")) {
                    if (MimeTypes.DOCUMENT_TYPES.contains(document.uploadContentType)) {
                        // Only id, URL, file name, size and content type are copied into a fresh
                        // DocumentList, so any other field of the source entry is left at its
                        // default.
                        val docList = DocumentList()
                        docList.id = document.id
                        docList.directUploadUrl = document.directUploadUrl
                        docList.uploadFileName = document.uploadFileName
                        docList.uploadFileSize = document.uploadFileSize
                        docList.uploadContentType = document.uploadContentType
                        filteredDocuments.add(docList)
                    }
                }
            }
            // When every entry is filtered out, the layout is never set visible here, so it keeps
            // the visibility declared in the XML. The adapter is still attached with an empty
            // list.
            if (filteredDocuments.size > 0) {
                documentsLayout.visibility = View.VISIBLE
            }
            // The host activity must be a PageLActivity; any other activity type makes this cast
            // throw. The activity receives the adapter's item clicks.
            pageListener = activity as PageLActivity?
            adapter = PdfAdapter(activity, pageListener, filteredDocuments)
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        } else {
            documentsLayout.visibility = View.GONE
        }
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        // Any non-null URL, even an empty one, shows the image area. However, the tap handler
        // below only opens the slideshow for a non-empty URL.
        if (coverPhoto != null) {
            Picasso.with(activity).load(coverPhoto).error(R.drawable.ic_default_product_image)
                    .placeholder(R.drawable.ic_default_product_image).into(headerIcon)
            idView.visibility = View.VISIBLE
        } else {
            idView.visibility = View.GONE
        }
        // String templates turn a null value into the text null rather than leaving the view
        // blank.
        headerText.text = "$title"
        detailText.text = "$description"
        // Descriptions of 1 to 39 characters are centred, for example a 13-character text. A
        // description of 40 or more characters, or a null or empty one, is left-aligned.
        if (!description.isNullOrEmpty() && description!!.length < 40) {
            detailText.gravity = Gravity.CENTER
        } else {
            detailText.gravity = Gravity.LEFT
        }

        headerIcon.setOnClickListener {
            if (!coverPhoto.isNullOrEmpty()) {
                // The list is cleared first so that repeated taps always pass exactly one URL, and
                // the slideshow starts at index 0.
                imageUrls.clear()
                imageUrls.add(coverPhoto!!)
                val bundle = Bundle()
                bundle.putSerializable("imageUrlList", imageUrls)
                bundle.putInt("position", 0)
                // The slideshow is shown through childFragmentManager, so it belongs to this popup
                // rather than to the activity.
                val ft = childFragmentManager.beginTransaction()
                val slideshow = SlideshowFragment.newInstance(activity)
                slideshow.arguments = bundle
                slideshow.show(ft, "slideshow")
            }
        }
        closeButton.setOnClickListener { dialog!!.dismiss() }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
