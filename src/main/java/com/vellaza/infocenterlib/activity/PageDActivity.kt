/*
 * Shows one page of a bucket loaded from the server: title, description, cover photo, an optional
 * link button, attachments split into an image gallery and a downloadable document list, and
 * interlink items. onCreate binds the views and registers a download-complete receiver, while
 * onResume fetches the page again on every resume and fills the views from the Retrofit callback,
 * swapping in a not-found layout on a 404. A document tap runs through onItemClick, a confirmation
 * dialog, then write and read permission checks before startDownload hands the file to
 * PdfDownloadTask or the system DownloadManager. currentPosition carries the chosen index across
 * those steps, and downloadIds links DownloadManager ids to file names for the receiver.
 */
package com.vellaza.infocenterlib.activity

import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.SpacingItemDecoration
import com.vellaza.baselib.adapter.GalleryAdapter
import com.vellaza.baselib.adapter.PdfAdapter
import com.vellaza.baselib.task.PdfDownloadTask
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.model.PageD
import com.vellaza.baselib.model.interlink_model.Item
import com.vellaza.baselib.ui.ItemClickListener
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.baselib.util.MimeTypes
import com.vellaza.infocenterlib.R
import com.vellaza.webviewlib.CustomTabCallback
import com.vellaza.webviewlib.WebViewLauncher
import com.vellaza.webviewlib.adapter.DeeplinkAdapter
import com.squareup.picasso.Picasso
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

/**
 * To show the detail information about a page
 */
class PageDActivity : BaseActivity(), ItemClickListener {

    /**
     * Created once per activity instance and reused for every page request made in onResume.
     */
    private val apiService = ApiClient.createApiService()
    //layout for interlinking
    private lateinit var interlinkingLayout: LinearLayout
    private lateinit var urlTitleView: TextView
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var coverImageView: ImageView
    private lateinit var urlButtonLayout: LinearLayout
    private lateinit var imageGalleryRecycler: RecyclerView
    private lateinit var imagesListLayout: LinearLayout
    private lateinit var pdfListLayout: LinearLayout
    private lateinit var listView: RecyclerView
    private lateinit var scrollView: NestedScrollView
    /**
     * Null until a response with attachments arrives; the GalleryAdapter holds this same list, so
     * adding URLs to it and then notifying is what updates the gallery.
     */
    private var imageUrls: ArrayList<String>? = null
    /**
     * Non-image documents from the latest response, indexed by PdfAdapter positions and by
     * currentPosition; replaced with an empty list at the start of each onResume.
     */
    private var documentList: ArrayList<DocumentList>? = null

    private lateinit var imageAdapter: GalleryAdapter
    private lateinit var documentAdapter: PdfAdapter
    private lateinit var context: Context
    //image gallary and file
    private lateinit var imageAndFileContainer: LinearLayout
    /**
     * Filled by enqueueDownload and read by downloadCompleteReceiver to name the notification; PDF
     * downloads through PdfDownloadTask are not recorded here.
     */
    private val downloadIds = HashMap<Long, String>()
    /**
     * Both id and bucketId fall back to 1 when the extra is missing; both go to getBucketPage and
     * to the analytics event.
     */
    private var id: Int = 0
    private var bucketId: Int = 0
    /**
     * Index into documentList set by showDownloadConfirmation and read later by startDownload,
     * enqueueDownload and downloadPdf, possibly after permission dialogs, so the list must not
     * change in between.
     */
    private var currentPosition: Int = 0
    /**
     * Read by getLayoutResId; set to true only in the 404 branch.
     */
    private var notFound: Boolean = false
    /**
     * Starts as the webview title string, is replaced by the page's URL title when one is present,
     * and is passed to the custom tab in openUrl.
     */
    private lateinit var activityTitle: String
    private lateinit var deeplinkRecycler: RecyclerView
    /**
     * When true, leaving with back does not reopen the page list.
     */
    private var isInterlinkScreen: Boolean = false
    //snackbar
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var webViewManager: WebViewLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle = resources.getString(R.string.title_activity_webview)
        isInterlinkScreen = intent.getBooleanExtra("is_interlink_screen", false)
        id = intent.getIntExtra("id", 1)
        bucketId = intent.getIntExtra("bucket_id", 1)
        context = this@PageDActivity
        // The session is assigned here and again in onResume before building the auth token.
        session = AppSettings(context)
        coordinatorLayout = findViewById(R.id.infocenterlib_page_d_coordinator_layout)
        imageGalleryRecycler = findViewById(R.id.recycler_image_gallery)
        val galleryLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The gallery scrolls horizontally and gets spacing from SpacingItemDecoration; the
        // document list below is vertical.
        imageGalleryRecycler.setHasFixedSize(true)
        imageGalleryRecycler.setLayoutManager(galleryLayoutManager)
        imageGalleryRecycler.setItemAnimator(DefaultItemAnimator())
        imageGalleryRecycler.addItemDecoration(SpacingItemDecoration(context))
        webViewManager = WebViewLauncher()
        descriptionView = findViewById(R.id.infocenterlib_page_description)
        titleView = findViewById(R.id.infocenterlib_page_title)
        coverImageView = findViewById(R.id.infocenterlib_cover_image)
        listView = findViewById(R.id.infocenterlib_page_d_list_view)
        scrollView = findViewById(R.id.infocenterlib_page_d_scroll_view)
        val listLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView.setHasFixedSize(true)
        listView.setLayoutManager(listLayoutManager)
        listView.setItemAnimator(DefaultItemAnimator())
        imageAndFileContainer = findViewById(R.id.llImageAndFileContainer)
        pdfListLayout = findViewById(R.id.infocenterlib_pdf_list_view)
        interlinkingLayout = findViewById(R.id.interlinking_list)
        imagesListLayout = findViewById(R.id.infocenterlib_images_list_view)
        urlTitleView = findViewById(R.id.infocenterlib_url_title_page_d)
        urlButtonLayout = findViewById(R.id.infocenterlib_url_button)
        // The link button background is a state list built from the primary color.
        val urlButtondrawable = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
        urlButtonLayout.setBackground(urlButtondrawable)
        deeplinkRecycler = findViewById(R.id.deeplinkRecycler)
        // Registered for the whole activity lifetime and unregistered only in onDestroy, so
        // completions are still caught while the screen is paused.
        registerReceiver(
            downloadCompleteReceiver,
            IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }


    /**
     * Gives the not-found layout once setNotFound(true) has run; the 404 branch relies on this
     * when it calls setContentView.
     */
    override fun getLayoutResId(): Int {
        return if (notFound) R.layout.activity_not_found else R.layout.activity_page_d
    }

    /**
     * Each resume logs the analytics event, resets documentList and requests the page again; the
     * progress dialog shown before the call is dismissed in both callbacks and in onPause.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsUtils.logEvent(
            context,
            "PageTypeDetail",
            id.toString(),
            bucketId.toString()
        )
        selectDrawerItem(6L)
        documentList = ArrayList<DocumentList>()
        session = AppSettings(context)
        // Produces "Token token=<auth token>,mobile_number=<mobile number>" from the stored
        // session values.
        val token =
            "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber()
        ProgressDialogFragment.show(context)
        // Retrofit runs these callbacks on the main thread, so views are updated directly inside
        // them.
        apiService.getBucketPage(token, locale, bucketId, id).enqueue(object : Callback<PageD> {
            override fun onResponse(call: Call<PageD>, response: Response<PageD>) {
                ProgressDialogFragment.dismissProgress()
                if (response.isSuccessful()) {
                    val pageD = response.body()
                    // On success the body is assumed present; an empty body throws here.
                    val page = pageD!!.getPage()
                    val pageData = page.getData()
                    val title = pageData.getTitle()
                    // The toolbar title is set only for non-null text, while titleView takes the
                    // text either way.
                    if (title.text != null) {
                        setToolbarTitle(title.text!!)
                    }
                    descriptionView.text = pageData.getDescription().text
                    titleView.text = title.text
                    val coverPhoto = pageData.getCoverPhoto()
                    val urlTitle: String? = pageData.getUrlTitle()
                    val url: String? = pageData.getUrl()
                    // A null or empty URL title leaves the view hidden and activityTitle
                    // unchanged.
                    if (urlTitle != null && !urlTitle.isEmpty()) {
                        urlTitleView.visibility = View.VISIBLE
                        urlTitleView.text = urlTitle
                        activityTitle = urlTitle
                    }
                    val documentList: List<DocumentList>? = pageData.getDocumentList()
                    if (documentList != null && documentList.size > 0) {
                        imageAndFileContainer.visibility = View.VISIBLE
                        // New adapters over fresh or cleared lists on each successful response
                        // keep a reload from duplicating earlier entries.
                        imageUrls = ArrayList<String>()
                        imageUrls!!.clear()
                        this@PageDActivity.documentList!!.clear()
                        imageAdapter = GalleryAdapter(context, imageUrls!!)
                        imageGalleryRecycler.adapter = imageAdapter
                        imageGalleryRecycler.setNestedScrollingEnabled(false)
                        imageAdapter.notifyDataSetChanged()
                        documentAdapter = PdfAdapter(
                            context,
                            this@PageDActivity,
                            this@PageDActivity.documentList!!
                        )
                        listView.adapter = documentAdapter
                        documentAdapter.notifyDataSetChanged()
                        // Sorts attachments by type: "image/png" matches the "image/" prefix and
                        // goes to the gallery, a type in MimeTypes.DOCUMENT_TYPES becomes a
                        // DocumentList entry, and any other type is dropped.
                        for (attachment in documentList) {
                            val contentType: String = attachment.uploadContentType
                            if (contentType.startsWith("image/")) {
                                // Each section is made visible on its first matching attachment.
                                imagesListLayout.visibility = View.VISIBLE
                                imageUrls!!.add(attachment.directUploadUrl)
                                continue
                            }
                            if (MimeTypes.DOCUMENT_TYPES.contains(attachment.uploadContentType)) {
                                pdfListLayout.visibility = View.VISIBLE
                                // The copy keeps only id, URL, file name, size and content type of
                                // the attachment.
                                val doc = DocumentList()
                                doc.setId(attachment.id)
                                doc.setDirectUploadUrl(attachment.directUploadUrl)
                                doc.setUploadFileName(attachment.uploadFileName)
                                doc.setUploadFileSize(attachment.uploadFileSize)
                                doc.setUploadContentType(attachment.uploadContentType)
                                this@PageDActivity.documentList!!.add(doc)
                            }
                        }
                        // Items were added after the adapters were attached, so each adapter is
                        // notified once the loop ends and only if its list is non-empty.
                        if (this@PageDActivity.documentList!!.size > 0) {
                            documentAdapter.notifyItemInserted(this@PageDActivity.documentList!!.size - 1)
                            documentAdapter.notifyDataSetChanged()
                        }
                        if (imageUrls!!.size > 0) {
                            imageAdapter.notifyItemInserted(imageUrls!!.size - 1)
                            imageAdapter.notifyDataSetChanged()
                        }
                    } else {
                        imageAndFileContainer.visibility = View.GONE
                    }
                    //code for interlink
                    val deeplinkLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    deeplinkRecycler.setLayoutManager(deeplinkLayoutManager)
                    deeplinkRecycler.setHasFixedSize(true)
                    deeplinkRecycler.setItemAnimator(DefaultItemAnimator())
                    // Recolors the layer with id bg_item to a lighter primary color; the casts
                    // throw if the drawable is not a LayerDrawable with a GradientDrawable layer.
                    val backgroundLayout =
                        context.resources.getDrawable(R.drawable.deeplink_backround_primary_light) as LayerDrawable
                    val gradientDrawable =
                        backgroundLayout.findDrawableByLayerId(R.id.bg_item) as GradientDrawable
                    gradientDrawable.setColor(DrawableUtils.getLighterColor(context.resources.getColor(R.color.primary_color_one)))
                    deeplinkRecycler.setBackground(backgroundLayout)
                    val interlinkList = page.getInterlinkList()
                    // Items of all interlink groups are flattened into one list in group order;
                    // groups whose items are null are skipped.
                    val interlinkings = ArrayList<Item>()
                    if (interlinkList != null && interlinkList.size > 0) {
                        interlinkingLayout.visibility = View.VISIBLE
                        for (interlink in interlinkList) {
                            val items = interlink.getItems()
                            if (items != null) {
                                interlinkings.addAll(items)
                            }
                        }
                        // True only when at least one document was listed; a page with only images
                        // gives false.
                        val showPadding = this@PageDActivity.documentList != null &&
                                this@PageDActivity.documentList!!.size > 0
                        val interlinkAdapter =
                            DeeplinkAdapter(this@PageDActivity, interlinkings, showPadding)
                        deeplinkRecycler.adapter = interlinkAdapter
                    } else {
                        interlinkingLayout.visibility = View.GONE
                    }
                    // The URL is stored in the button's tag, where openUrl reads it back.
                    if (url != null && !url.isEmpty()) {
                        urlButtonLayout.tag = url
                        urlButtonLayout.visibility = View.VISIBLE
                    }
                    // TextUtils.isEmpty is true for both null and an empty string, so neither
                    // shows the cover; Picasso loads the image asynchronously.
                    if (!TextUtils.isEmpty(coverPhoto)) {
                        coverImageView.visibility = View.VISIBLE
                        Picasso.with(context).load(coverPhoto).into(coverImageView)
                        // A cover tap opens SlideshowFragment with a one-item list starting at
                        // position 0.
                        coverImageView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val imageList = ArrayList<String>()
                                imageList.add(coverPhoto)
                                val bundle = Bundle()
                                bundle.putSerializable("imageUrlList", imageList)
                                bundle.putInt("position", 0)
                                val fm = supportFragmentManager
                                val ft = fm.beginTransaction()
                                val slideshowDialogFragment =
                                    SlideshowFragment.newInstance(this@PageDActivity)
                                slideshowDialogFragment.setArguments(bundle)
                                slideshowDialogFragment.show(ft, "slideshow")
                            }
                        })
                    }
                } else if (response.code() == 401) {
                    LogUtil.log(
                        Companion.TAG,
                        resources.getString(R.string.unauthorized_access) + response.code()
                            .toString()
                    )
                    // A 401 is logged with its code, then handleUnauthorized takes over.
                    handleUnauthorized()
                } else if (response.code() == 404) {
                    // The flag must be set before setContentView, because getLayoutResId reads it;
                    // views bound in onCreate belong to the replaced layout afterwards.
                    setNotFound(true)
                    setContentView(getLayoutResId())
                    setupBackButton()
                } else {
                    // Any other unsuccessful code only shows a short toast.
                    Toast.makeText(
                        this@PageDActivity,
                        resources.getString(R.string.api_request_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Network failures show an indefinite snackbar whose refresh action recreates the
            // activity, which runs onCreate and onResume again and so repeats the request.
            override fun onFailure(call: Call<PageD>, t: Throwable) {
                ProgressDialogFragment.dismissProgress()
                LogUtil.log(Companion.TAG, "Network Failure")
                val snackBar = Snackbar.make(
                    coordinatorLayout,
                    getString(R.string.no_internet),
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setAction(
                        getString(R.string.refresh),
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                recreate()
                            }
                        })
                snackBar.setActionTextColor(ContextCompat.getColor(context, R.color.snackbar_icon))
                val snackBarView = snackBar.view
                // The snackbar text view is found through the Material library's id so its color
                // can be changed.
                val textView = snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                textView.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text))
                snackBar.show()
            }
        })
    }

    /**
     * The notification names the file of the finished download, found by the broadcast's download
     * id. Ids this screen did not enqueue are ignored.
     */
    private var downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            val fileName = downloadIds[intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)] ?: return
            // A notification id taken from the current time truncated to Int gives each completion
            // its own notification instead of replacing the previous one.
            val id = System.currentTimeMillis().toInt()
            val viewDownloadsIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            // Tapping the notification opens the system downloads view; the PendingIntent is
            // immutable and uses request code 0.
            val pIntent = PendingIntent.getActivity(
                this@PageDActivity,
                0,
                viewDownloadsIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // Uses the same channel as PdfDownloadTask, and auto-cancel removes the notification
            // once tapped.
            val downloadCompleteBuilder = NotificationCompat.Builder(applicationContext, PdfDownloadTask.downloadsChannel(applicationContext))
                .setSmallIcon(R.drawable.notification_small)
                .setContentTitle(fileName)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setContentText("Download Complete")
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(id, downloadCompleteBuilder.build())
        }
    }


    /**
     * set the title of the toolbar
     */
    fun setToolbarTitle(title: String) {
        // Hides the drawer indicator, sets the toolbar as the support action bar again and shows
        // the up arrow, which onOptionsItemSelected handles as back.
        val toggle = drawer.actionBarDrawerToggle
        toggle.setDrawerIndicatorEnabled(false)
        toolbar.title = title
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Show download confirmation dialog
     */
    fun showDownloadConfirmation(position: Int) {
        // Stored in a field because the download continues in later callbacks, after the dialog
        // and any permission requests.
        currentPosition = position
        val yes = resources.getString(R.string.pdf_download_yes)
        val no = resources.getString(R.string.pdf_download_no)
        val title = resources.getString(R.string.pdf_download_title)
        val options = arrayOf<CharSequence>(yes, no)
        val alert = AlertDialog.Builder(context)
        alert.setTitle(title)
        alert.setItems(options, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The tapped option is matched by comparing its label with the yes and no strings.
                if (options[which] == yes) {
                    requestWritePermission()
                } else if (options[which] == no) {
                    dialog.dismiss()
                }
            }
        })
        alert.show()
    }

    /**
     * open the url stored in the view's tag in a custom tab
     */
    fun openUrl(view: View) {
        // The tag must be a String, which onResume sets only when the page has a URL; the cast
        // throws otherwise.
        val url = view.tag as String
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(resources.getColor(R.color.primary_color_one))
        builder.setShowTitle(true)
        WebViewLauncher.openCustomTab(this, builder.build(), Uri.parse(url), activityTitle, CustomTabCallback())
    }

    /**
     * When write permission is missing the flow resumes in onRequestPermissionsResult; otherwise
     * it goes straight to startDownload.
     */
    fun requestWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Companion.writeStoragePermissionCode
            )
        } else {
            startDownload()
        }
    }

    /**
     * Second gate on read permission; the download starts only once both are granted, and nothing
     * happens when documentList is empty. With both missing: write dialog, grant, startDownload,
     * read dialog, grant, startDownload, download.
     */
    fun startDownload() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                Companion.readStoragePermissionCode
            )
        } else {
            if (documentList != null && documentList!!.size > 0) {
                // A contains check also matches content types that carry parameters after
                // "application/pdf".
                val contentType: String = documentList!!.get(currentPosition).getUploadContentType()
                // PDFs go through PdfDownloadTask into an app folder. Every other type is handed
                // to the system DownloadManager.
                if (contentType.contains("application/pdf")) {
                    downloadPdf()
                } else {
                    enqueueDownload()
                }
            }
        }
    }

    /**
     * Enqueues the chosen document with the system DownloadManager over Wi-Fi or mobile data,
     * roaming allowed, titled by its file name, with a MIME type derived from that name by
     * AnalyticsUtils.getMimeType.
     */
    fun enqueueDownload() {
        val downloadManager =
            getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri =
            Uri.parse(documentList!!.get(currentPosition).getDirectUploadUrl())
        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(true)
        request.setTitle(
            "" + documentList!!.get(currentPosition).getUploadFileName()
        )
        request.setDescription("")
        request.setVisibleInDownloadsUi(true)
        request.setMimeType(
            AnalyticsUtils.getMimeType(
                documentList!!.get(currentPosition).getUploadFileName()
            )
        )
        // Saves directly into the public Downloads folder under the base file name.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            baseFileName(documentList!!.get(currentPosition).getUploadFileName())
        )
        val downloadId = downloadManager.enqueue(request)
        // Each enqueued id is recorded here, with its document's file name.
        downloadIds[downloadId] = documentList!!.get(currentPosition).getUploadFileName()
    }

    /**
     * The target folder is the public Downloads path plus "/" and the app name, with all
     * whitespace then removed from the whole path; an app name "My App" gives
     * ".../Download/MyApp".
     */
    fun downloadPdf() {
        val downloadTask = PdfDownloadTask(this)
        var rootPath: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/"
        rootPath = rootPath + resources.getString(R.string.app_name)
        rootPath = rootPath.replace("\\s+".toRegex(), "")
        val fileName = baseFileName(documentList!!.get(currentPosition).getUploadFileName())
        downloadTask.execute(
            documentList!!.get(currentPosition).getDirectUploadUrl(), rootPath,
            fileName
        )
    }

    /**
     * Keeps only the last path segment: "docs/report.pdf" becomes "report.pdf", and a name without
     * a separator is returned unchanged.
     */
    private fun baseFileName(name: String): String {
        return File(name).name
    }

    override fun onPause() {
        super.onPause()
        // Dismisses the progress dialog so it does not stay up after leaving the screen with a
        // request still pending.
        ProgressDialogFragment.dismissProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadCompleteReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Both request codes continue into startDownload on a grant; a denial or an empty result
        // array, as with a cancelled request, ends the flow silently.
        if (requestCode == writeStoragePermissionCode) {
            if (grantResults.size > 0 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                startDownload()
            }
        } else if (requestCode == readStoragePermissionCode) {
            // Granting read permission re-enters startDownload, which picks the path by the
            // document's type.
            if (grantResults.size > 0 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                startDownload()
            }
        }
    }


    /**
     * The list argument is not used; position indexes the field list, which is the same list given
     * to PdfAdapter.
     */
    override fun onItemClick(
        v: View,
        position: Int,
        documentList: ArrayList<DocumentList>
    ) {
        showDownloadConfirmation(position)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Outside interlink navigation, back that leaves the screen (not one that only closes the
        // drawer) also returns to the page list for the same bucket.
        if (!isInterlinkScreen && isFinishing) {
            openPageList()
        }
    }

    /**
     * Reopens the page list for the same bucket and finishes this screen.
     */
    fun openPageList() {
        val intent = Intent(this@PageDActivity, PageListActivity::class.java)
        intent.putExtra("bucket_id", bucketId)
        // The page list below is brought back instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, including ones not handled here.
        when (item.getItemId()) {
            android.R.id.home ->
                onBackPressed()
        }
        return true
    }

    fun setNotFound(notFound: Boolean) {
        this.notFound = notFound
    }

    override fun onStart() {
        super.onStart()
        // Binding here pairs with the unbind in onStop, so the custom tabs service is held only
        // while the activity is visible.
        webViewManager.bindCustomTabsService(this@PageDActivity)
    }

    override fun onStop() {
        super.onStop()
        webViewManager.unbindCustomTabsService(this@PageDActivity)
    }

    /**
     * Request codes 1 and 2 tell the write and read permission results apart in
     * onRequestPermissionsResult, and TAG labels this activity's log lines.
     */
    companion object {
        private var writeStoragePermissionCode = 1
        private var readStoragePermissionCode = 2
        private val TAG = LogUtil.makeLogTag(PageDActivity::class.java)
    }

}
