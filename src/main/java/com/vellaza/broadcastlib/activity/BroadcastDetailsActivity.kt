/*
 * Shows one broadcast fetched by id and lets the user download its attachments. onCreate reads the
 * id from the launching intent, stores a flag for it in shared preferences, binds the views and
 * registers a download receiver. Each onResume calls the broadcast API. On success it fills the
 * text views, splits the attachments into a document list and an image gallery, and builds the
 * interlink list. Tapping a document opens a confirm dialog, then write and read storage
 * permission checks, and ends in PdfDownloadTask for PDFs or DownloadManager for other types. That
 * chain shares documents and currentPosition, and downloadIds links DownloadManager ids to file
 * names for the completion notification.
 */
package com.vellaza.broadcastlib.activity

import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.ApiService
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.SpacingItemDecoration
import com.vellaza.baselib.adapter.GalleryAdapter
import com.vellaza.baselib.adapter.PdfAdapter
import com.vellaza.baselib.model.Broadcast
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.model.interlink_model.Item
import com.vellaza.baselib.task.PdfDownloadTask
import com.vellaza.baselib.ui.ItemClickListener
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.baselib.util.MimeTypes
import com.vellaza.broadcastlib.R
import com.vellaza.webviewlib.CustomTabCallback
import com.vellaza.webviewlib.WebViewLauncher
import com.vellaza.webviewlib.adapter.DeeplinkAdapter
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ItemClickListener. onItemClick sends the tapped position into the download confirm
 * dialog.
 */
class BroadcastDetailsActivity : BaseActivity(), ItemClickListener {
    private lateinit var context: Context
    /**
     * Set in onCreate. A string extra broadcast_id takes priority over an int extra id, and the
     * int extra falls back to 1 when absent.
     */
    private var broadcastId = 0
    private val apiService: ApiService = ApiClient.createApiService()
    private lateinit var fileRecycler: RecyclerView
    /**
     * Holds only attachments whose content type is in MimeTypes.DOCUMENT_TYPES. It is replaced
     * with a new list on every onResume, and each download method indexes it with currentPosition.
     */
    private var documents: MutableList<DocumentList?>? = null
    private lateinit var descriptionView: TextView
    private lateinit var subjectView: TextView
    private lateinit var scheduleView: TextView
    private lateinit var senderView: TextView
    /**
     * Set only on a 404 response. getLayoutResId reads it, so the setContentView call that follows
     * loads the not-found layout.
     */
    private var isNotFound = false
    private lateinit var imageGalleryRecycler: RecyclerView
    /**
     * Direct upload URLs of the image attachments, in response order. Built only when at least one
     * image attachment exists.
     */
    private var imageUrls: ArrayList<String>? = null
    private lateinit var pdfListView: LinearLayout
    private lateinit var imagesListView: LinearLayout
    private lateinit var progressBar: ProgressBar
    private var currentPosition = 0
    private var fileAdapter: PdfAdapter? = null
    private var imageAdapter: GalleryAdapter? = null
    private lateinit var urlButton: LinearLayout
    private lateinit var urlTitleView: TextView
    private lateinit var webViewManager: WebViewLauncher
    /**
     * Title handed to the custom tab. It starts as the default webview title string and is
     * replaced by the broadcast's urlTitle when that is non-empty.
     */
    private var webViewTitle: String? = null
    private lateinit var interlinkingLayout: LinearLayout
    private lateinit var deeplinkRecycler: RecyclerView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var preferences: SharedPreferences
    /**
     * Maps DownloadManager ids to file names. Only downloadDocument adds entries, so the receiver
     * ignores completions of downloads this activity did not enqueue, including PDFs fetched by
     * PdfDownloadTask.
     */
    private val downloadIds: HashMap<Long, String> = HashMap()

    /**
     * Listens for the system download-complete broadcast. An id that is not in downloadIds returns
     * early, and so does a missing extra, which reads as -1.
     */
    private var downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            val fileName = downloadIds[intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)] ?: return
            // The notification id is the current time in milliseconds truncated to Int.
            // Completions at different moments get separate notifications instead of replacing one
            // another.
            val id = System.currentTimeMillis().toInt()
            val requestCode = 0
            val target = Intent("android.intent.action.VIEW_DOWNLOADS")
            // Tapping the notification opens the system downloads screen. requestCode 0 means
            // every notification shares one PendingIntent.
            val pendingIntent = PendingIntent.getActivity(this@BroadcastDetailsActivity, requestCode, target, PendingIntent.FLAG_IMMUTABLE)
            // Posts on the downloads channel from PdfDownloadTask.downloadsChannel, the same
            // helper the PDF task class provides.
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, PdfDownloadTask.downloadsChannel(applicationContext))
                    .setSmallIcon(R.drawable.notification_small)
            builder.setContentTitle(fileName)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText("Download Complete")
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(id, builder.build())
        }

    }

    /**
     * Formats updatedAt as 12-hour time with an AM/PM marker, a comma and two spaces, then day,
     * short month name and four-digit year. Month names follow the default locale.
     */
    private val dateFormat = SimpleDateFormat("hh:mm a,  dd MMM, yyyy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The string extra is parsed with parseInt, so a non-numeric value throws
        // NumberFormatException here.
        if (intent.hasExtra("broadcast_id")) {
            broadcastId = Integer.parseInt(intent.getStringExtra("broadcast_id"))
        } else {
            broadcastId = getIntent().getIntExtra("id", 1)
        }

        context = this
        session = AppSettings(context!!)
        // Writes true under the broadcast id, as a string key, in the Forbinary_Broadcast
        // preferences file. apply saves asynchronously without blocking onCreate.
        preferences = context!!.getSharedPreferences("Forbinary_Broadcast", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preferences!!.edit()
        editor.putBoolean(broadcastId.toString(), true)
        editor.apply()
        webViewTitle = resources.getString(R.string.title_activity_webview)
        coordinatorLayout = findViewById(R.id.broadcastlib_broadcast_detail_coordinator_layout)
        /* initializing recycler view */
        fileRecycler = findViewById<RecyclerView>(R.id.recycler_file)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        fileRecycler.setHasFixedSize(true)
        fileRecycler.layoutManager = layoutManager
        fileRecycler.itemAnimator = DefaultItemAnimator()
        imageGalleryRecycler = findViewById<RecyclerView>(R.id.recycler_image_gallery)
        val layoutManagerHorizontal = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        imageGalleryRecycler.setHasFixedSize(true)
        imageGalleryRecycler.layoutManager = layoutManagerHorizontal
        imageGalleryRecycler.itemAnimator = DefaultItemAnimator()
        imageGalleryRecycler.addItemDecoration(SpacingItemDecoration(context))
        webViewManager = WebViewLauncher()

        deeplinkRecycler = findViewById(R.id.deeplinkRecycler)

        /*initialize views*/
        descriptionView = findViewById<TextView>(R.id.broadcastlib_description)
        subjectView = findViewById<TextView>(R.id.broadcastlib_subject)
        scheduleView = findViewById<TextView>(R.id.broadcastlib_schedule)
        senderView = findViewById<TextView>(R.id.broadcastlib_sender)
        urlTitleView = findViewById<TextView>(R.id.broadcastlib_url_title)
        urlButton = findViewById<LinearLayout>(R.id.broadcastlib_url_button)

        // Background whose look depends on pressed state, built from the primary colour.
        val urlButtonDrawable: StateListDrawable = DrawableUtils.createStateListDrawable(resources.getColor(R.color.primary_color_one))
        urlButton.setBackground(urlButtonDrawable)

        pdfListView = findViewById<LinearLayout>(R.id.broadcastlib_pdf_list_view_broadcast)
        imagesListView = findViewById<LinearLayout>(R.id.broadcastlib_images_list_view)
        interlinkingLayout = findViewById<LinearLayout>(R.id.llInterlinking)
        /*initialize progress bar*/
        progressBar = findViewById<ProgressBar>(R.id.broadcastlib_progressLoader)
        // Registered here and unregistered in onDestroy. Completions are therefore caught for the
        // whole life of the activity, even while it is stopped.
        registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onStart() {
        super.onStart()
        // The custom tabs service is bound only between onStart and onStop, and each bind is
        // matched by an unbind.
        webViewManager.bindCustomTabsService(this)
    }

    override fun onStop() {
        super.onStop()
        webViewManager.unbindCustomTabsService(this)
    }

    /**
     * Adds nothing beyond the base behaviour. onStart and onResume still run after it and refetch
     * the data.
     */
    override fun onRestart() {
        super.onRestart()
    }

    override fun getLayoutResId(): Int {
        if (isNotFound) {
            return R.layout.activity_not_found
        }
        return R.layout.activity_broadcast_details
    }

    /**
     * Refetches the broadcast on every resume, including a return from a custom tab or the
     * download dialog. documents is reset to an empty list first, so repeated resumes do not
     * append duplicates.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsUtils.logEvent(this, "BroadcastDetail", broadcastId.toString(), null)
        deeplinkRecycler.layoutManager = LinearLayoutManager(context)
        selectDrawerItem(5)
        progressBar.setVisibility(View.VISIBLE)
        documents = ArrayList()
        val token: String? = session!!.getAuthToken()
        // Builds the header in the form Token token=<token>,mobile_number=<number>. Kotlin string
        // concatenation turns a null token into the text null.
        val userAuthentication: String? = "Token token=" + token + ",mobile_number=" + session.getMobileNumber()
        val call: Call<Broadcast?> = apiService.getBroadcast(userAuthentication, locale, broadcastId)
        call.enqueue(object : Callback<Broadcast?> {
            override fun onResponse(call: Call<Broadcast?>, response: Response<Broadcast?>) {
                if (response.isSuccessful) {
                    progressBar.setVisibility(View.GONE)
                    val broadcast: Broadcast? = response.body()
                    // The toolbar is switched to Up mode and titled only when the subject text is
                    // non-null.
                    broadcast?.subject?.text?.let { setupToolbar(it) }
                    descriptionView.setText(broadcast?.description?.text)
                    subjectView.setText(broadcast?.subject?.text)
                    senderView.setText(broadcast?.sender?.text)
                    scheduleView.text = dateFormat.format(broadcast?.updatedAt)
                    val urlTitle = broadcast?.urlTitle
                    val broadcastUrl = broadcast?.url

                    // The title row shows only for a non-empty title. The button is revealed, with
                    // the URL stored in its tag, only for a non-empty URL, and openUrl later reads
                    // that tag.
                    if (urlTitle != null && urlTitle.isNotEmpty()) {
                        urlTitleView.visibility = View.VISIBLE
                        urlTitleView!!.text = urlTitle
                        webViewTitle = urlTitle
                    }
                    if (broadcastUrl != null && broadcastUrl.isNotEmpty()) {
                        urlButton.tag = broadcastUrl
                        urlButton!!.visibility = View.VISIBLE
                    }
                    //process documents

                    val responseDocuments: MutableList<DocumentList?>? = broadcast?.documentList
                    // Splits attachments by content type. Exact matches in DOCUMENT_TYPES go to
                    // documents and reveal the document section, types starting with image/ go to
                    // the gallery, and any other type is skipped. A null element fails the !!
                    // check.
                    val imageDocuments: ArrayList<DocumentList?> = ArrayList()
                    if (responseDocuments != null) {
                        for (i in responseDocuments.indices) {
                            val responseDocument: DocumentList? = responseDocuments.get(i)
                            // The document test runs first, so a type listed in DOCUMENT_TYPES
                            // never reaches the image/ test.
                            if (MimeTypes.DOCUMENT_TYPES.toList().contains(responseDocument!!.uploadContentType)) {
                                documents!!.add(responseDocument)
                                pdfListView.visibility = View.VISIBLE
                            } else if (responseDocument.uploadContentType.startsWith("image/")) {
                                imageDocuments.add(responseDocument)
                            }
                        }
                    }
                    // The adapter is attached even when no documents were kept. The null check
                    // always passes because onResume assigned documents before making the request.
                    fileAdapter = PdfAdapter(context, this@BroadcastDetailsActivity, documents)
                    if (documents != null) {
                        fileRecycler!!.adapter = fileAdapter
                        fileAdapter!!.notifyDataSetChanged()
                    }
                    // Each URL is inserted at its own index, so imageUrls keeps the image
                    // attachments in response order.
                    if (imageDocuments.size > 0) {
                        imageUrls = ArrayList()
                        for (i in imageDocuments.indices) {
                            imageUrls!!.add(i, imageDocuments.get(i)!!.directUploadUrl)
                        }
                        imagesListView.visibility = View.VISIBLE
                        imageAdapter = GalleryAdapter(this@BroadcastDetailsActivity, imageUrls)
                        imageGalleryRecycler!!.adapter = imageAdapter
                        imageAdapter!!.notifyDataSetChanged()
                    }
                    val interlinkings = broadcast?.interlinks

                    var items = ArrayList<Item>()

                    // Items from every interlink are flattened into one list, in interlink order,
                    // for a single adapter.
                    if (interlinkings != null && interlinkings.size > 0) {
                        interlinkingLayout.visibility = View.VISIBLE
                        deeplinkRecycler.visibility = View.VISIBLE

                        for (interlink in interlinkings) {
                            items.addAll(interlink.items)
                        }

                        // True when any document was kept, whatever its actual type. It is passed
                        // to the adapter and also decides the extra top padding.
                        val hasPdf = documents != null && documents!!.size > 0

                        val deeplinkAdapter = DeeplinkAdapter(
                                this@BroadcastDetailsActivity,
                                items, hasPdf)
                        // The background is a layer list. Only its bg_item layer is recoloured, to
                        // a lighter shade of the primary colour.
                        val bgItemDrawable = context.getResources().getDrawable(R.drawable.deeplink_backround_primary_light) as LayerDrawable
                        val drawableItem =
                                bgItemDrawable.findDrawableByLayerId(R.id.bg_item) as GradientDrawable
                        drawableItem.setColor(
                                DrawableUtils.getLighterColor(
                                        context.getResources().getColor(R.color.primary_color_one)))
                        // With documents present the background gets 5 dp of top padding,
                        // converted to pixels. LayerDrawable.setPadding exists only from API 23
                        // (M), hence the version check.
                        if (hasPdf) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                bgItemDrawable.setPadding(0, AnalyticsUtils.dpToPx(5), 0, 0)
                            }
                        }
                        deeplinkRecycler.background = bgItemDrawable
                        deeplinkRecycler.adapter = deeplinkAdapter
                    } else {
                        interlinkingLayout.visibility = View.GONE
                        deeplinkRecycler.visibility = View.GONE
                    }
                } else {
                    // 401 goes to handleUnauthorized. 404 swaps in the not-found layout. Any other
                    // code hides the progress bar and shows a toast.
                    if (response.code() == 401) {
                        LogUtil.log(
                                TAG,
                                resources.getString(R.string.unauthorized_access) + Integer.toString(response.code())
                        )
                        handleUnauthorized()
                    } else if (response.code() == 404) {
                        // isNotFound must be set before setContentView so that getLayoutResId
                        // returns the not-found layout. setupBackButton then wires up navigation
                        // on the new layout.
                        isNotFound = true
                        setContentView(getLayoutResId())
                        setupBackButton()
                    } else {
                        progressBar.setVisibility(View.GONE)
                        Toast.makeText(this@BroadcastDetailsActivity, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<Broadcast?>, t: Throwable) {
                progressBar.setVisibility(View.GONE)
                LogUtil.log(TAG, "Network Failure")

                // The snackbar stays until its action is used. Refresh calls recreate, which runs
                // onCreate and onResume again and so retries the request.
                val snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.refresh), View.OnClickListener {
                            recreate()
                        })

                snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.snackbar_icon))
                val snackbarView = snackbar.view
                // The text colour is set by finding the Material snackbar's own text view through
                // its library id.
                val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView?
                textView!!.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text))
                snackbar.show()
            }
        })
    }

    /**
     * Turns off the drawer indicator and shows an Up arrow instead, with the broadcast subject as
     * the title. drawer and toolbar come from the base class.
     */
    private fun setupToolbar(title: String) {
        val toggle = drawer.actionBarDrawerToggle
        toggle.setDrawerIndicatorEnabled(false)
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    private fun showDownloadDialog(position: Int) {
        // The chosen position is kept in a field because the permission callbacks and the download
        // methods read it later.
        currentPosition = position
        val downloadYes = resources.getString(R.string.pdf_download_yes)
        val downloadNo = resources.getString(R.string.pdf_download_no)
        val downloadTitle = resources.getString(R.string.pdf_download_title)
        val items = arrayOf<CharSequence>(downloadYes, downloadNo)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(downloadTitle)
        // The tapped entry is matched by its label. Yes starts the permission chain and No only
        // dismisses the dialog.
        builder.setItems(items) { dialog, which ->
            if (items[which] == downloadYes) {
                checkWriteStoragePermission()
            } else if (items[which] == downloadNo) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Click handler for the URL button. It reads the URL from the view's tag, set in onResume, and
     * opens it in a custom tab with the primary colour and webViewTitle as the title.
     */
    fun openUrl(view: View) {
        val urlString = view.tag as String
        val customTabsIntentBuilder = CustomTabsIntent.Builder()
        customTabsIntentBuilder.setToolbarColor(resources.getColor(R.color.primary_color_one))
        customTabsIntentBuilder.setShowTitle(true)
        WebViewLauncher.openCustomTab(this, customTabsIntentBuilder.build(), Uri.parse(urlString), webViewTitle, CustomTabCallback())
    }

    /**
     * First step of the download chain. Without write permission it requests it and waits for
     * onRequestPermissionsResult; with it, it moves straight on to the read check.
     */
    fun checkWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //Request Permission
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    writeStorageRequestCode)
        } else {
            checkReadStoragePermission()
        }
    }

    /**
     * Second step. Without read permission it requests it and waits. Once the permission is held,
     * a content type containing application/pdf goes to startPdfDownload and any other type goes
     * to DownloadManager.
     */
    fun checkReadStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //Request Permission
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    readStorageRequestCode)

        } else {
            //check if document is pdf
            if (documents!![currentPosition]!!.uploadContentType.contains("application/pdf")) {
                startPdfDownload()
            } else {
                downloadDocument()
            }
        }
    }

    /**
     * Queues the current document with the system DownloadManager over Wi-Fi or mobile data, with
     * roaming allowed. The file is saved under its upload file name in the public Downloads folder
     * and listed in the downloads UI, and its MIME type is derived from the file name.
     */
    fun downloadDocument() {
        val downloadManager: DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(documents!![currentPosition]!!.directUploadUrl)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(true)
        request.setTitle("" + documents!![currentPosition]!!.uploadFileName)
        request.setDescription("")
        request.setVisibleInDownloadsUi(true)
        request.setMimeType(AnalyticsUtils.getMimeType(documents!![currentPosition]!!.uploadFileName))

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, documents!![currentPosition]!!.uploadFileName)

        val id = downloadManager.enqueue(request)
        // Ids are recorded as downloads are enqueued, each with its document's file name.
        downloadIds[id] = documents!![currentPosition]!!.uploadFileName
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadCompleteReceiver)
    }

    /**
     * Each grant continues the chain. A write grant runs the read check, and a read grant runs the
     * read check again, which now passes and starts the download. A denial, or an empty result as
     * when the request is cancelled, only logs, so no download starts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == writeStorageRequestCode) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.log(TAG, "Permission: Write Storage granted")
                checkReadStoragePermission()
            } else {
                LogUtil.log(TAG, "Permission: Write Storage denied, BOO!")
            }
        } else if (requestCode == readStorageRequestCode) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.log(TAG, "Permission: READ Storage granted")
                checkReadStoragePermission()
            } else {
                LogUtil.log(TAG, "Permission: READ Storage denied, BOO!")
            }
        }
    }

    /**
     * Downloads the current document through PdfDownloadTask into a folder named after the app
     * under public Downloads. Whitespace is removed from the whole path, so an app name My App
     * gives a folder ending in Download/MyApp.
     */
    fun startPdfDownload() {
        val pdfDownloadTask: PdfDownloadTask = PdfDownloadTask(this)
        var destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + resources.getString(R.string.app_name)
        destinationDir = destinationDir.replace("\\s+".toRegex(), "")
        // The catch covers a bad index or null document in documents and anything execute throws.
        // It shows a toast instead of crashing.
        try {
            val fileName = documents!![currentPosition]!!.uploadFileName
            pdfDownloadTask.execute(documents!![currentPosition]!!.directUploadUrl, destinationDir, fileName)
        } catch (exception: Exception) {
            LogUtil.log(TAG, "array index out of exception")
            Toast.makeText(this, "Unable to download pdf", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Every item click goes to the confirm dialog with the clicked position.
     */
    override fun onItemClick(view: View, position: Int, listItem: ArrayList<DocumentList>) {
        showDownloadDialog(position)
    }

    /**
     * The two request codes let onRequestPermissionsResult tell the write and read requests apart.
     */
    companion object {
        private var writeStorageRequestCode = 1
        private var readStorageRequestCode = 2
        private val TAG = LogUtil.makeLogTag(BroadcastDetailsActivity::class.java)
    }
}
