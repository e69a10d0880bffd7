/*
 * Shows one gallery-type page from a bucket. The activity reads the bucket and page ids from its
 * intent, fetches the page summary on every resume, and fills in a cover header, a horizontal
 * strip of image attachments, a list of downloadable files, interlink items and a flexbox grid of
 * photo and video tiles. Results go from fetchPageData into showPage, which resets the shared
 * lists photos, videos, documentList and galleryPhotos, rebuilds the sections and then hands the
 * tiles to renderGalleryItems. A tap on a file goes through onItemClick to a yes/no dialog, then
 * to write and read permission checks, and ends in PdfDownloadTask for PDFs or the system
 * DownloadManager for any other type. Downloads made with DownloadManager are matched by id in a
 * broadcast receiver that posts a completion notification.
 */
package com.vellaza.infocenterlib.activity

import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.SpacingItemDecoration
import com.vellaza.baselib.adapter.GalleryAdapter
import com.vellaza.baselib.adapter.PdfAdapter
import com.vellaza.baselib.task.PdfDownloadTask
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.baselib.util.MimeTypes
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.model.GalleryPhotos
import com.vellaza.baselib.model.GalleryVideo
import com.vellaza.baselib.model.PageG
import com.vellaza.baselib.model.PageGalleryTemplate
import com.vellaza.baselib.model.interlink_model.Item
import com.vellaza.baselib.ui.ItemClickListener
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.ui.SlideshowFragment
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.popup.YoutubeDialogFragment
import com.vellaza.webviewlib.adapter.DeeplinkAdapter
import com.squareup.picasso.Picasso
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ItemClickListener and is passed to PdfAdapter, so taps on file rows arrive in
 * onItemClick with the row position.
 */
class PageGActivity : BaseActivity(), ItemClickListener {

    companion object {
        private val TAG = LogUtil.makeLogTag(PageLActivity::class.java)
        /**
         * Request codes that let onRequestPermissionsResult recognise the two storage prompts;
         * both are handled the same way there.
         */
        private var WRITE_PERMISSION_REQUEST_CODE = 1
        private var READ_PERMISSION_REQUEST_CODE = 2
    }
    private var isInterlinkScreen: Boolean = false
    private var bucketId = 0
    private var pageId = 0
    /**
     * Display width in pixels, read once in initViews and used to size every gallery tile.
     */
    private var screenWidth: Int = 0
    private lateinit var headerImage: ImageView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var mediaLayout: FlexboxLayout
    /**
     * Index into documentList of the file chosen for download. showDownloadDialog sets it, and the
     * permission chain reads it later, even after a prompt, because no step passes the index
     * along.
     */
    private var currentPosition = 0
    private var isBackPressDisabled = false
    /**
     * Set on a 404 response so that getLayoutResId returns the not-found layout.
     */
    private var isNotFound = false
    /**
     * Re-created in onResume and filled by showPage; renderGalleryItems builds one tile per entry,
     * and each tile's tag is its index into the matching list.
     */
    private lateinit var photos: MutableList<GalleryPhotos>
    private lateinit var videos: MutableList<GalleryVideo>
    private lateinit var deepLinkContainer: LinearLayout
    private lateinit var deepLinkRecycler: RecyclerView
    private lateinit var mContext: Context
    private lateinit var headerLayout: LinearLayout
    private lateinit var imageAndFileContainer: LinearLayout
    private lateinit var imageContainer: LinearLayout
    private val apiService = ApiClient.createApiService()
    /**
     * Holds at most the cover photo; the header click opens the slideshow over whichever list this
     * field holds at that moment.
     */
    private var galleryPhotos: ArrayList<GalleryPhotos> = ArrayList()
    private lateinit var fileContainer: LinearLayout
    private lateinit var imageRecycler: RecyclerView
    private lateinit var fileRecycler: RecyclerView
    /**
     * Non-image attachments whose type is in MimeTypes.DOCUMENT_TYPES. The same instance is handed
     * to PdfAdapter, so showPage clears and refills it in place instead of replacing it.
     */
    private lateinit var documentList: ArrayList<DocumentList>
    /**
     * Maps DownloadManager ids enqueued here to file names, so the receiver can skip completion
     * broadcasts for any other download.
     */
    private val downloadIds = HashMap<Long, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        isInterlinkScreen = intent.getBooleanExtra("is_interlink_screen", false)
        // If the intent has no extra, both ids fall back to 1.
        pageId = intent.getIntExtra("id", 1)
        bucketId = intent.getIntExtra("bucket_id", 1)
        LogUtil.log(TAG, "" + pageId + " " + bucketId)
        val toggle = drawer.actionBarDrawerToggle
        // Turns off the drawer indicator so the toolbar shows an up arrow; onOptionsItemSelected
        // treats that arrow like Back.
        toggle.setDrawerIndicatorEnabled(false)
        this.setSupportActionBar(toolbar)
        val actionBar = this.getSupportActionBar()
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must be set before initViews, which reads colours and dimensions through mContext.
        mContext = this
        initViews()
        registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    private fun initViews() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        headerLayout = findViewById(R.id.llHeaderMain)
        headerLayout.setBackgroundColor(mContext.resources.getColor(R.color.background_secondary))
        deepLinkContainer = findViewById(R.id.llDeepLinkRecycler)
        deepLinkRecycler = findViewById(R.id.deeplinkRecycler)
        headerImage = findViewById(R.id.infocenterlib_header_image)
        coordinatorLayout = findViewById(R.id.infocenterlib_page_g_coordinator_layout)
        mediaLayout = findViewById(R.id.flVideoAndPhoto)
        imageAndFileContainer = findViewById(R.id.llImageAndFileContainer)
        imageContainer = findViewById(R.id.llImageContainer)
        fileContainer = findViewById(R.id.llFileContainer)
        fileRecycler = findViewById(R.id.recycler_file_gallery)
        imageRecycler = findViewById(R.id.recycler_image_gallery)
        documentList = ArrayList()
        fileRecycler.setHasFixedSize(true)
        fileRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        fileRecycler.itemAnimator = DefaultItemAnimator()
        imageRecycler.setHasFixedSize(true)
        imageRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageRecycler.itemAnimator = DefaultItemAnimator()
        imageRecycler.addItemDecoration(SpacingItemDecoration(mContext))
        // Opens the slideshow at position 0. showPage leaves galleryPhotos holding just the cover
        // photo, or empty with the header hidden when there is no cover.
        headerImage.setOnClickListener { v ->
            val mBundle = Bundle()
            mBundle.putBoolean("isCustomList", true)
            mBundle.putParcelableArrayList("galleryPhotos", galleryPhotos)
            mBundle.putInt("position", 0)
            val ft = supportFragmentManager.beginTransaction()
            val slideshowFragment = SlideshowFragment.newInstance(mContext)
            slideshowFragment.arguments = mBundle
            slideshowFragment.show(ft, "slideshow")
        }
    }

    /**
     * Reloads the page on every resume. photos and videos get fresh lists before the fetch because
     * showPage clears them and appends to them.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsUtils.logEvent(this, "PageTypeGallery", pageId.toString(), bucketId.toString())
        selectDrawerItem(6L)
        videos = ArrayList()
        photos = ArrayList()
        deepLinkRecycler.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        deepLinkRecycler.setHasFixedSize(true)
        deepLinkRecycler.itemAnimator = DefaultItemAnimator()
        fetchPageData()
    }

    /**
     * Shows the progress dialog, builds the auth header from the stored session and requests the
     * page summary for bucketId and pageId. Every callback branch dismisses the dialog first.
     */
    private fun fetchPageData() {
        ProgressDialogFragment.show(this)
        session = AppSettings(mContext)
        // For example, a token "t1" and a number "m1" give the header "Token
        // token=t1,mobile_number=m1".
        val token = "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber()
        // On Android, Retrofit delivers these callbacks on the main thread, so they can change
        // views directly.
        apiService.getBucketPageSummary(token, locale, bucketId, pageId).enqueue(object : Callback<PageG> {
            override fun onResponse(call: Call<PageG>, response: Response<PageG>) {
                ProgressDialogFragment.dismissProgress()
                when {
                    response.isSuccessful -> {
                        showPage(response.body()!!.page)
                    }
                    // A 401 is logged with its code and passed to the base class's
                    // handleUnauthorized.
                    response.code() == 401 -> {
                        LogUtil.log(TAG, resources.getString(R.string.unauthorized_access) + response.code().toString())
                        handleUnauthorized()
                    }
                    response.code() == 404 -> {
                        // Switches to the "not found" layout
                        isNotFound = true
                        // isNotFound has to be set before this call, because getLayoutResId reads
                        // it to choose the layout passed here.
                        setContentView(layoutResId)
                        setupBackButton()
                    }
                    else -> Toast.makeText(this@PageGActivity, resources.getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show()
                }
            }

            // A network failure shows a snackbar that stays until acted on. Its Refresh action
            // recreates the activity, which runs onCreate and onResume again and so fetches the
            // page again.
            override fun onFailure(call: Call<PageG>, t: Throwable) {
                ProgressDialogFragment.dismissProgress()
                LogUtil.log(TAG, "Network Failure ")
                val snackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.refresh)) { this@PageGActivity.recreate() }
                snackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.snackbar_icon))
                snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(ContextCompat.getColor(mContext, R.color.snackbar_text))
                snackbar.show()
            }
        })
    }

    /**
     * Stores the tapped row before the prompt, because the later steps read currentPosition
     * instead of taking a parameter. Choosing yes starts the permission chain, and choosing no
     * just closes the dialog.
     */
    private fun showDownloadDialog(position: Int) {
        currentPosition = position
        val yes = resources.getString(R.string.pdf_download_yes)
        val no = resources.getString(R.string.pdf_download_no)
        val title = resources.getString(R.string.pdf_download_title)
        val options = arrayOf<CharSequence>(yes, no)
        val alert = AlertDialog.Builder(mContext)
        alert.setTitle(title)
        alert.setItems(options) { dialog, item ->
            if (options[item] == yes) {
                checkWritePermission()
            } else if (options[item] == no) {
                dialog.dismiss()
            }
        }
        alert.show()
    }

    /**
     * Write permission is checked before read permission. If either has to be requested, this call
     * ends there and onRequestPermissionsResult goes on after a grant.
     */
    private fun checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_PERMISSION_REQUEST_CODE)
        } else {
            checkReadPermission()
        }
    }

    private fun checkReadPermission() {
        // Runs once write access is held. When read access is also granted, the chosen file's type
        // picks the download path; an empty documentList starts nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_PERMISSION_REQUEST_CODE)
        } else {
            if (documentList.size > 0) {
                val contentType = documentList[currentPosition].uploadContentType
                // A substring test, so "application/pdf" and any type that contains it use
                // PdfDownloadTask, while a type such as "application/msword" uses DownloadManager.
                if (contentType.contains("application/pdf")) {
                    downloadPdfWithAsyncTask()
                } else {
                    downloadWithDownloadManager()
                }
            }
        }
    }


    /**
     * Passes the url, the target folder and the file name to PdfDownloadTask. The folder is the
     * public Downloads path plus the app name, with every run of whitespace removed from the whole
     * string, so an app name of "My App" becomes "MyApp".
     */
    private fun downloadPdfWithAsyncTask() {
        PdfDownloadTask(this).execute(documentList[currentPosition].directUploadUrl,
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + resources.getString(R.string.app_name)).replace("\\s+".toRegex(), ""),
                documentList[currentPosition].uploadFileName)
    }

    /**
     * Enqueues the chosen file with the system DownloadManager. It may use Wi-Fi, mobile data or
     * roaming, is listed in the Downloads UI and is saved in the public Downloads directory under
     * its own file name. The MIME type is worked out from the file name, not from
     * uploadContentType.
     */
    private fun downloadWithDownloadManager() {
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val url = documentList[currentPosition].directUploadUrl
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(true)
        request.setTitle("" + documentList[currentPosition].uploadFileName)
        request.setDescription("")
        request.setVisibleInDownloadsUi(true)
        request.setMimeType(AnalyticsUtils.getMimeType(documentList[currentPosition].uploadFileName))
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, documentList[currentPosition].uploadFileName)
        val downloadID = downloadManager.enqueue(request)
        // Each enqueued id is kept in downloadIds, with its document's file name.
        downloadIds[downloadID] = documentList[currentPosition].uploadFileName
    }

    /**
     * This receiver is registered in onCreate and unregistered in onDestroy. It ignores a
     * download-complete broadcast whose id is not in downloadIds, and titles the notification with
     * that download's file name.
     */
    private var downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            val fileName = downloadIds[intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)] ?: return
            // The current time in milliseconds, cut to an Int, gives each completion its own
            // notification id, so a later download normally does not replace an earlier
            // notification.
            val id = System.currentTimeMillis().toInt()
            // Tapping the notification opens the system downloads list, not the downloaded file.
            val notificationIntent: Intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            val pendingIntent = PendingIntent.getActivity(this@PageGActivity, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE)
            // Posts on the channel returned by PdfDownloadTask.downloadsChannel, which the PDF
            // download path also uses.
            val notificationBuilder = NotificationCompat.Builder(this@PageGActivity.applicationContext, PdfDownloadTask.downloadsChannel(applicationContext))
                    .setSmallIcon(R.drawable.notification_small)
                    .setContentTitle(fileName)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText("Download Complete")
            val notificationManager = this@PageGActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(id, notificationBuilder.build())
        }
    }

    /**
     * Rebuilds the whole page from one response: the cover header, the toolbar title, the
     * attachments split into images and files, the interlink items, and finally the photo and
     * video tiles. Because every resume fetches again, each section resets its own data or hides
     * its container when the response has nothing for it.
     */
    fun showPage(pageGalleryTemplate: PageGalleryTemplate) {
        galleryPhotos = ArrayList()
        val youtubeApiKey = pageGalleryTemplate.youtubeApiKey
        val data = pageGalleryTemplate.data
        val coverPhoto = data.cover_photo
        // The cover is used only when its url is not empty. The same url serves as both the full
        // image and the thumbnail.
        if (coverPhoto != null && !TextUtils.isEmpty(coverPhoto.url)) {
            val url = coverPhoto.url
            val galleryPhoto = GalleryPhotos()
            galleryPhoto.text = coverPhoto.text
            galleryPhoto.url = url
            galleryPhoto.thumbnail_url = url
            galleryPhotos.add(galleryPhoto)
            headerLayout.visibility = View.VISIBLE
        } else {
            headerLayout.visibility = View.GONE
        }
        // An empty title leaves the toolbar title as it was.
        if (!TextUtils.isEmpty(data.title)) {
            toolbar.title = data.title
        }
        // A null or blank url is passed to Picasso as null. Picasso rejects an empty path, but for
        // null it just shows the placeholder.
        Picasso.with(mContext)
                .load(coverPhoto?.url?.takeIf { it.isNotBlank() })
                .placeholder(R.drawable.ic_default_product_image)
                .error(R.drawable.ic_default_product_image)
                .into(headerImage)
        photos.clear()
        videos.clear()

        // Attachments are split by content type. Any "image/..." type, such as "image/png", adds
        // its url to the image strip; a type found in MimeTypes.DOCUMENT_TYPES becomes a
        // DocumentList row; any other type is skipped.
        if (data.document_list != null && data.document_list.size > 0) {
            imageAndFileContainer.visibility = View.VISIBLE
            val stringImages = ArrayList<String>()
            stringImages.clear()
            documentList.clear()
            // The adapters are attached over the lists while they are still empty. The notify
            // calls after the loop then show what the loop added.
            val galleryAdapter = GalleryAdapter(this, stringImages)
            imageRecycler.adapter = galleryAdapter
            imageRecycler.isNestedScrollingEnabled = false
            galleryAdapter.notifyDataSetChanged()
            val pdfAdapter = PdfAdapter(mContext, this, documentList)
            fileRecycler.adapter = pdfAdapter
            pdfAdapter.notifyDataSetChanged()
            for (document  in data.document_list) {
                val contentType = document.uploadContentType
                if (contentType.startsWith("image/")) {
                    imageContainer.visibility = View.VISIBLE
                    stringImages.add(document.directUploadUrl)
                } else if (MimeTypes.DOCUMENT_TYPES.contains(document.uploadContentType)) {
                    fileContainer.visibility = View.VISIBLE
                    // Each kept document is copied field by field into a new DocumentList, the
                    // element type that PdfAdapter and the download steps read.
                    val documentObj = DocumentList()
                    documentObj.id = document.id
                    documentObj.directUploadUrl = document.directUploadUrl
                    documentObj.uploadFileName = document.uploadFileName
                    documentObj.uploadFileSize = document.uploadFileSize
                    documentObj.uploadContentType = document.uploadContentType
                    documentList.add(documentObj)
                }
            }
            if (documentList.size > 0) {
                pdfAdapter.notifyItemInserted(documentList.size - 1)
                pdfAdapter.notifyDataSetChanged()
            }
            if (stringImages.size > 0) {
                galleryAdapter.notifyItemInserted(stringImages.size - 1)
                galleryAdapter.notifyDataSetChanged()
            }
        } else {
            imageAndFileContainer.visibility = View.GONE
        }
        // Items from every interlink group are flattened into one list. The third argument tells
        // DeeplinkAdapter whether the file list ended up non-empty.
        val interlinks = pageGalleryTemplate.interlinks
        val itemList = ArrayList<Item>()
        if (interlinks.size > 0) {
            deepLinkContainer.visibility = View.VISIBLE
            // Tints the bg_item layer of the deeplink background with a lighter form of
            // primary_color_one before setting it on the recycler.
            val background = mContext.resources.getDrawable(R.drawable.deeplink_backround_primary_light) as LayerDrawable
            val shape: GradientDrawable = background.findDrawableByLayerId(R.id.bg_item) as GradientDrawable
            shape.setColor(DrawableUtils.getLighterColor(mContext.resources.getColor(R.color.primary_color_one)))
            deepLinkRecycler.background = background
            for (interlink in interlinks) {
                itemList.addAll(interlink.items)
            }
            val deeplinkAdapter = DeeplinkAdapter(this, itemList, documentList.size > 0)
            deepLinkRecycler.adapter = deeplinkAdapter
        } else {
            deepLinkContainer.visibility = View.GONE
        }
        // Appended after the clear calls above, so the lists hold only this response's media.
        videos.addAll(data.videos)
        photos.addAll(data.photos)
        // Called on the main thread, as from the Retrofit callback, runOnUiThread runs the block
        // at once, so the tiles exist before showPage returns.
        this.runOnUiThread(Runnable { renderGalleryItems(youtubeApiKey) })
    }

    /**
     * Empties the flexbox and adds one square tile per photo, then one per video. Each tile's tag
     * is its index in its own list, and its click handler reads that tag back.
     */
    private fun renderGalleryItems(youtubeApiKey: String) {
        mediaLayout.removeAllViews()
        if (photos.size > 0) {
            var i = 0
            val n = photos.size
            while (i < n) {
                val galleryPhoto = photos[i]
                // Worked width: for a 1081 px screen and a 30 px margin_10, the float 1081 − 120 =
                // 961 becomes an Int and is divided by 3, giving 320 px; the remainder is dropped.
                val space = mContext.resources.getDimension(R.dimen.margin_10)
                val tileMargin = mContext.resources.getDimension(R.dimen.padding_5)
                                        .toInt()
                // Three tiles per row, with four margins across the screen width
                val btnWidth = (screenWidth - 4 * space).toInt() / 3
                val inflater:LayoutInflater = layoutInflater
                val itemView: View = inflater.inflate(R.layout.page_gallery_grid_item, mediaLayout, false)
                val galleryImage: ImageView = itemView.findViewById(R.id.imgGalleryImage)
                val mainLayout: CardView = itemView.findViewById(R.id.llMainLayout)
                mainLayout.tag = i
                val layoutParams = RelativeLayout.LayoutParams(btnWidth, btnWidth)
                layoutParams.setMargins(tileMargin, tileMargin, tileMargin, tileMargin)
                mainLayout.layoutParams = layoutParams
                // The thumbnail is resized to exactly the tile size and then centre-cropped, so
                // each tile is filled with no distortion.
                Picasso.with(mContext).load(galleryPhoto.thumbnail_url).resize(btnWidth, btnWidth).centerCrop().placeholder(R.drawable.ic_default_product_image).error(R.drawable.ic_default_product_image).into(galleryImage)
                // Opens the slideshow over the full photos list at the tapped index. The cast
                // holds because onResume creates photos as an ArrayList.
                mainLayout.setOnClickListener { v ->
                    if (v.tag != null) {
                        val position =  v.tag as Int
                        val mBundle = Bundle()
                        mBundle.putBoolean("isCustomList", true)
                        mBundle.putParcelableArrayList("galleryPhotos", photos as ArrayList<GalleryPhotos>)
                        mBundle.putInt("position", position)
                        val ft = supportFragmentManager.beginTransaction()
                        val slideshowFragment = SlideshowFragment.newInstance(mContext)
                        slideshowFragment.arguments = mBundle
                        slideshowFragment.show(ft, "slideshow")
                    }
                }
                mediaLayout.addView(itemView)
                i++
            }
        }
        if (videos.size > 0) {
            var i = 0
            val n = videos.size
            while (i < n) {
                val galleryVideo = videos[i]
                val space = mContext.resources.getDimension(R.dimen.margin_10)
                val tileMargin = mContext.resources.getDimension(R.dimen.padding_5).toInt()
                val btnWidth = (screenWidth - 4 * space).toInt() / 3
                val inflater = layoutInflater
                val itemView = inflater.inflate(R.layout.page_gallery_video_item, mediaLayout, false)
                val overlayLayout: RelativeLayout = itemView.findViewById(R.id.rlImageOverLay)
                overlayLayout.layoutParams = FrameLayout.LayoutParams(btnWidth, btnWidth)
                // Each video tile gets a tinted overlay from createVideoOverlayDrawable, sized
                // like the tile.
                overlayLayout.background = createVideoOverlayDrawable()
                val galleryImage: ImageView = itemView.findViewById(R.id.imgGalleryImage)
                val mainLayout: CardView = itemView.findViewById(R.id.llMainLayout)
                mainLayout.tag = i
                val layoutParams = RelativeLayout.LayoutParams(btnWidth, btnWidth)
                layoutParams.setMargins(tileMargin, tileMargin, tileMargin, tileMargin)
                mainLayout.layoutParams = layoutParams
                Picasso.with(mContext)
                        .load(galleryVideo.thumbnail_url)
                        .resize(btnWidth, btnWidth)
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_product_image)
                        .error(R.drawable.ic_default_product_image)
                        .into(galleryImage)
                // Looks up videos at the moment of the click and passes the YouTube id and the
                // page's API key to YoutubeDialogFragment.
                mainLayout.setOnClickListener { v ->
                    if (v.tag != null) {
                        val position =  v.tag as Int
                        val mBundle = Bundle()
                        mBundle.putString("youtube_id", videos[position].youtube_id)
                        mBundle.putString("youtube_api_key", youtubeApiKey)
                        val ft = supportFragmentManager.beginTransaction()
                        val youtubeFragment = YoutubeDialogFragment.create(mContext)
                        youtubeFragment.arguments = mBundle
                        youtubeFragment.show(ft, "youtube_player")
                    }
                }
                mediaLayout.addView(itemView)
                i++
            }
        }
    }


    /**
     * Returns only the itemShape layer of the video background, not the whole LayerDrawable. The
     * layer is tinted by multiplying with a brightened primary_color_two and given an alpha of 120
     * out of 255, about 47% opaque.
     */
    fun createVideoOverlayDrawable(): Drawable {
        val drawable = resources.getDrawable(R.drawable.video_background_drawable) as LayerDrawable
        val background = drawable.findDrawableByLayerId(R.id.itemShape)
        background!!.setColorFilter(brighten(mContext.resources.getColor(R.color.primary_color_two)), PorterDuff.Mode.MULTIPLY)
        background.alpha = 120
        return background
    }

    // Raises the HSV value component by half
    override fun brighten(color: Int): Int {
        // For example, a value of 0.4 becomes 0.6. HSVToColor with no alpha argument returns a
        // fully opaque colour.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 1.5f
        return Color.HSVToColor(hsv)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns the not-found layout once isNotFound is set, and the gallery layout otherwise.
     */
    override fun getLayoutResId(): Int
        = if (isNotFound) R.layout.activity_not_found else R.layout.activity_gallery_page

    override fun onBackPressed() {
        if (!isBackPressDisabled) {
            super.onBackPressed()
        }
    }

    // Up leaves like Back, to the screen this page was opened from.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so no menu selection goes on to the default handling.
        return true
    }

    // A grant of either permission goes on with the download, as without the prompt.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Both codes continue at checkReadPermission. After a write grant it may still prompt for
        // read access; after a read grant it goes straight to the download. A denial, or an empty
        // result from a cancelled prompt, ends the chain without any message.
        if ((requestCode == WRITE_PERMISSION_REQUEST_CODE || requestCode == READ_PERMISSION_REQUEST_CODE)
                && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkReadPermission()
        }
    }

    /**
     * Only the row position is used, and it is taken as an index into documentList.
     */
    override fun onItemClick(view: View, position: Int, listItem: ArrayList<DocumentList>) {
        showDownloadDialog(position)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadCompleteReceiver)
    }
}
