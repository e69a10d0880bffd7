/*
 * Shows one list-type page of a bucket, loaded from the API on every resume into PageListAdapter,
 * and lists the page's interlink items in a second recycler when there are any. Tapping a document
 * asks whether to download it; a yes runs the write-then-read storage permission chain, which may
 * pause for system prompts and resume in onRequestPermissionsResult. Because of that pause,
 * currentPosition and documentList hold the chosen document until the download starts. PDFs go to
 * PdfDownloadTask and other files to DownloadManager, whose ids are kept so the receiver
 * registered in onCreate can post a completion notification. Back navigation returns to the
 * bucket's page list unless the screen was opened from an interlink.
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
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.task.PdfDownloadTask
import com.vellaza.baselib.model.DocumentList
import com.vellaza.baselib.model.PageL
import com.vellaza.baselib.model.PageListTemplateDataItem
import com.vellaza.baselib.model.interlink_model.Item
import com.vellaza.baselib.ui.ItemClickListener
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.adapter.PageListAdapter
import com.vellaza.webviewlib.adapter.DeeplinkAdapter
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

class PageLActivity : BaseActivity(), ItemClickListener {

    /**
     * Set only on a 404 answer; getLayoutResId reads it, so the not-found layout is used when
     * onResponse resets the content view.
     */
    private var notFound = false
    private var deepLinkContainer: LinearLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var pageRecyclerView: RecyclerView? = null
    /**
     * Read from the intent and false when absent; when true, onBackPressed does not reopen the
     * page list.
     */
    private var isInterlinkScreen = false
    private var deepLinkRecycler: RecyclerView? = null
    /**
     * Index into documentList of the document picked in the dialog, read once the permission chain
     * finishes.
     */
    private var currentPosition = 0
    /**
     * Recreated empty on each onResume and handed to the adapter, so the response fills the same
     * list the adapter shows.
     */
    private var pageItems: ArrayList<PageListTemplateDataItem>? = null
    /**
     * Both ids default to 1 when the intent lacks the extra.
     */
    private var pageId: Int = 0
    private var bucketId: Int = 0
    private var context: Context? = null
    private var documentList: ArrayList<DocumentList> = ArrayList()
    /**
     * Maps each DownloadManager id enqueued here to the upload's file name, so the receiver
     * ignores downloads started elsewhere.
     */
    private var downloadIds: HashMap<Long, String> = HashMap()
    private val apiService = ApiClient.createApiService()

    companion object {
        // The two codes tell the write and read permission results apart in
        // onRequestPermissionsResult.
        private var writeStorageRequestCode = 2
        private var readStorageRequestCode = 3
        private val TAG = LogUtil.makeLogTag(PageLActivity::class.java)
    }

    /**
     * Reads the intent extras and looks up the views; the view fields are nullable and are
     * dereferenced with !! in onResume.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        isInterlinkScreen = intent.getBooleanExtra("is_interlink_screen",false)
        pageId = intent.getIntExtra("id", 1)
        bucketId = intent.getIntExtra("bucket_id", 1)
        LogUtil.log(TAG, pageId.toString() + " " + bucketId)
        this.context = this
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.infocenterlib_page_l_coordinator_layout)
        pageRecyclerView = findViewById<RecyclerView>(R.id.infocenterlib_page_l_view)
        deepLinkContainer = findViewById<LinearLayout>(R.id.llDeepLinkRecycler)
        deepLinkRecycler = findViewById<RecyclerView>(R.id.deeplinkRecycler)
        // Registered here and unregistered in onDestroy, so completions are caught while the
        // activity exists, even when it is not in front.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun getLayoutResId(): Int {
        return if (notFound) R.layout.activity_not_found else R.layout.activity_page_l
    }

    /**
     * Each resume builds a new adapter over an empty list and fetches again, so returning to the
     * screen reloads the page instead of appending duplicates.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsUtils.logEvent(this, "PageTypeList", pageId.toString(), bucketId.toString())
        selectDrawerItem(6L)
        // The progress dialog is dismissed in both callbacks and in onPause.
        ProgressDialogFragment.show(this.context)
        pageItems = ArrayList()
        val pageListAdapter = PageListAdapter(this, this, pageItems!!)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        pageRecyclerView!!.layoutManager = linearLayoutManager
        pageRecyclerView!!.itemAnimator = DefaultItemAnimator()
        pageRecyclerView!!.setHasFixedSize(true)
        pageRecyclerView!!.adapter = pageListAdapter
        deepLinkRecycler!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        deepLinkRecycler!!.setHasFixedSize(true)
        deepLinkRecycler!!.itemAnimator = DefaultItemAnimator()
        session = AppSettings(this.context)
        val appSettings = session!!
        val authToken = session!!.getAuthToken()
        // For example, token abc and mobile number 555 give "Token token=abc,mobile_number=555".
        val authHeader = "Token token=" + authToken + ",mobile_number=" + appSettings.getMobileNumber()

        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so the views can be touched directly.
        apiService.getBucketPageDetail(authHeader, locale, bucketId, pageId)
            .enqueue(object : Callback<PageL> {
                override fun onResponse(call: Call<PageL>, response: Response<PageL>) {
                    ProgressDialogFragment.dismissProgress()
                    if (response.isSuccessful) {
                        // A successful answer is assumed to carry a body.
                        val pageL = response.body()!!
                        if (pageL.page.data.pageTitle.text != null) {
                            setToolbarTitle(pageL.page.data.pageTitle.text!!)
                        }
                        if (pageL.page.data.pageData != null) {
                            for (item in pageL.page.data.pageData!!) {
                                pageItems!!.add(item)
                            }
                        }
                        // Needed because items were added straight into the list the adapter
                        // holds.
                        pageListAdapter.notifyDataSetChanged()
                        // The interlinks list must be non-null; if it has entries the container is
                        // shown, otherwise it is hidden.
                        if (pageL.page.interlinks!!.isNotEmpty()) {
                            deepLinkContainer?.visibility =
                                LinearLayout.VISIBLE
                            // The layer list's item layer is recolored to a lighter shade of
                            // primary_color_one before being set as the recycler's background.
                            val background = this@PageLActivity.context!!.resources.getDrawable(R.drawable.deeplink_backround_primary_light) as LayerDrawable
                            val itemLayer = background.findDrawableByLayerId(R.id.bg_item) as GradientDrawable
                            itemLayer.setColor(
                                DrawableUtils.getLighterColor(
                                    this@PageLActivity.context!!.resources.getColor(
                                        R.color.primary_color_one
                                    )
                                )
                            )
                            deepLinkRecycler!!.background = background
                            // The items of every interlink group are flattened into one list for a
                            // single adapter.
                            val items = ArrayList<Item>()
                            for (interlink in pageL.page.interlinks!!) {
                                items.addAll(interlink.items)
                            }
                            val deeplinkAdapter =
                                DeeplinkAdapter(
                                    this@PageLActivity,
                                    items,
                                    false
                                )
                            deepLinkRecycler!!.adapter = deeplinkAdapter
                        } else {
                            deepLinkContainer?.visibility =
                                LinearLayout.GONE
                        }
                    } else {
                        // A 401 goes to handleUnauthorized, a 404 swaps to the not-found layout,
                        // and any other error code only shows a toast.
                        if (response.code() == 401) {
                            LogUtil.log(
                                TAG,
                                getString(R.string.unauthorized_access) + response.code().toString()
                            )
                            handleUnauthorized()
                        } else if (response.code() == 404) {
                            notFound = true
                            // layoutResId is Kotlin property access to getLayoutResId, which now
                            // returns the not-found layout because notFound was just set.
                            setContentView(layoutResId)
                            setupBackButton()
                        } else {
                            Toast.makeText(
                                this@PageLActivity,
                                getString(R.string.api_request_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // On a network failure an indefinite snackbar offers refresh; recreate rebuilds
                // the activity, so onResume sends the request again.
                override fun onFailure(call: Call<PageL>, t: Throwable) {
                    ProgressDialogFragment.dismissProgress()
                    LogUtil.log(TAG, "Network Failure ")
                    val snackbar = Snackbar
                        .make(
                            coordinatorLayout!!, getString(R.string.no_internet),
                            Snackbar.LENGTH_INDEFINITE
                        )
                        .setAction(
                            getString(R.string.refresh)
                        ) { recreate() }
                    snackbar.setActionTextColor(ContextCompat.getColor(this@PageLActivity.context!!, R.color.snackbar_icon))
                    // The message view is looked up by the Material library's id so its color can
                    // be changed.
                    val textView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    textView.setTextColor(ContextCompat.getColor(this@PageLActivity.context!!, R.color.snackbar_text))
                    snackbar.show()

                }
            })
    }

    /**
     * Turns off the drawer indicator and shows the up arrow, which onOptionsItemSelected handles
     * as back.
     */
    fun setToolbarTitle(title: String) {
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Keeps the progress dialog from outliving the visible screen while a request is still
     * pending.
     */
    override fun onPause() {
        super.onPause()
        ProgressDialogFragment.dismissProgress()
    }

    /**
     * A write grant moves on to the read check, and a denial of either request ends the download
     * silently.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == writeStorageRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkReadStoragePermission()
            }
        } else if (requestCode == readStorageRequestCode) {
            // After the read permission is granted the document goes on by its type, as without
            // the prompt.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkReadStoragePermission()
            }
        }
    }

    /**
     * The cast requires an ArrayList; onItemClick passes one.
     */
    fun showDownloadDialog(position: Int, listItem: List<DocumentList>) {
        currentPosition = position
        documentList = listItem as ArrayList<DocumentList>
        val yesButton = resources.getString(R.string.pdf_download_yes)
        val noButton = resources.getString(R.string.pdf_download_no)
        val title = resources.getString(R.string.pdf_download_title)
        val items = arrayOf<CharSequence>(yesButton,noButton)
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(title)
        // Options are matched by their text; only yes starts the permission chain.
        builder.setItems(items) { dialog, which ->
            if(items[which] == yesButton) {
                checkWriteStoragePermission()
            }
            else if (items[which] == noButton) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * First step of the chain; when write access is already held it goes straight on to the read
     * check.
     */
    fun checkWriteStoragePermission(){
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                writeStorageRequestCode
            )
        } else {
            // Permission has already been granted
            checkReadStoragePermission()
        }
    }

    /**
     * Second step; once read access is held the document is downloaded by its content type.
     */
    fun checkReadStoragePermission(){
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                readStorageRequestCode
            )
        } else {
            // PDFs go through the download task, other files through the download manager
            if(documentList.get(currentPosition).uploadContentType.contains("application/pdf"))
                downloadWithTask()
            else
                downloadWithManager()
        }
    }

    fun downloadWithTask(){
        val downloadFileTask = PdfDownloadTask(this)
        // The folder is the public Downloads directory plus the app name, with every whitespace
        // run removed from the whole path, so ".../Download/My App" becomes ".../Download/MyApp".
        var appDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).toString() + "/"+resources.getString(R.string.app_name)
        appDir = appDir.replace("\\s+".toRegex(), "")
        val fileUrl = documentList.get(currentPosition).directUploadUrl
        // A missing or unusable file name ends the download without a message.
        val fileName = localFileName(documentList.get(currentPosition).uploadFileName) ?: return
        // URL, folder and file name are passed to the task in that order.
        downloadFileTask.execute(fileUrl,appDir,fileName)
    }

    /**
     * Keeps only the last path segment, so "docs/report.pdf" gives "report.pdf"; a null name, an
     * empty result, "." or ".." gives null.
     */
    private fun localFileName(name: String?): String? {
        val baseName = File(name ?: return null).name
        return if (baseName.isEmpty() || baseName == "." || baseName == "..") null else baseName
    }

    fun downloadWithManager(){
        // Non-PDF files are downloaded through the system download manager
        val fileName = localFileName(documentList.get(currentPosition).uploadFileName) ?: return
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(documentList.get(currentPosition).directUploadUrl))
        // Allowed over Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(true)
        // The title uses the raw upload name, while the saved file uses the stripped name.
        request.setTitle("" + documentList.get(currentPosition).uploadFileName)
        request.setDescription("")
        request.setVisibleInDownloadsUi(true)
        // The MIME type is derived from the stripped file name.
        request.setMimeType(AnalyticsUtils.getMimeType(fileName))
        // Saved directly in public Downloads, not in the app-named folder the PDF path uses.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            fileName
        )
        val id = downloadManager.enqueue(request)
        // Recording the id lets downloadReceiver recognize this download when it completes.
        downloadIds[id] = documentList.get(currentPosition).uploadFileName
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadReceiver)
    }

    /**
     * Every document click goes through the confirmation dialog.
     */
    override fun onItemClick(view: View, position: Int, listItem: ArrayList<DocumentList>) {
        showDownloadDialog(position, listItem)
    }

    /**
     * Returns true for every menu item, so all are consumed, though only home does anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * super.onBackPressed runs first (it may only close the drawer); a screen that is leaving and
     * was not opened from an interlink then returns to the page list for the same bucket.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // isFinishing is true only when super actually finished the activity rather than closing
        // the drawer.
        if (!isInterlinkScreen && isFinishing) {
            openPageList()
        }
    }

    fun openPageList() {
        val intent = Intent(this, PageListActivity::class.java)
        // The bucket id tells the page list which bucket to show.
        intent.putExtra("bucket_id", bucketId)
        // The page list below is brought back instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        // Ends this screen after the page list has been started.
        finish()
    }

    // Shows a notification that opens the downloads list when one of this screen's downloads finishes
    private val downloadReceiver = object: BroadcastReceiver() {
        // Broadcasts for downloads not recorded in downloadIds find no name and return.
        override fun onReceive(ctxt: Context, intent: Intent) {
            val fileName = downloadIds[intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)] ?: return
            // Millisecond time truncated to Int gives each completion its own id, so a new
            // notification does not normally replace an earlier one.
            val notificationId: Int = System.currentTimeMillis().toInt()
            val resultIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            // Tapping the notification opens the system downloads list.
            val resultPendingIntent = PendingIntent.getActivity(this@PageLActivity,0,resultIntent,PendingIntent.FLAG_IMMUTABLE)
            val builder = NotificationCompat.Builder(this@PageLActivity.applicationContext, PdfDownloadTask.downloadsChannel(applicationContext))
                .setSmallIcon(R.drawable.notification_small)
                .setContentTitle(fileName)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setContentText("Download Complete")
            val notificationManager = this@PageLActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(notificationId, builder.build())
        }
    }


}
