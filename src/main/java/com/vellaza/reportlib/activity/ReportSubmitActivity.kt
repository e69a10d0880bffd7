/*
 * Collects a report made of a title, a description, a category, an optional photo and the last
 * known location, and hands it to a background worker for submission. initViews wires up the form
 * and calls loadCategories, which fills the spinner behind a placeholder entry at position 0. The
 * photo flow runs from showImageOptions through onActivityResult to showImagePreview or
 * resetImage, and all of these share imagePath and imageName. submitReport trims the text, builds
 * a LocalReport, saves its JSON in preferences under the WorkManager request id, enqueues
 * SubmitReportWorker and stores that id in jobId. onSubmitReportEvent accepts only the
 * ReportStatusEvent carrying that id, and it receives events only between onStart and onStop.
 */
package com.vellaza.reportlib.activity

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.loader.content.CursorLoader
import androidx.work.Data
import androidx.work.WorkManager

import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.ApiService
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.baselib.util.AppSettings
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.baselib.util.LogUtil
import com.vellaza.baselib.utils.PermissionUtils
import com.vellaza.baselib.jobs.WorkRequests
import com.vellaza.baselib.model.Category
import com.vellaza.baselib.model.Sender
import com.vellaza.baselib.ui.ProgressDialogFragment
import com.vellaza.language.util.LanguageAppUtils
import com.vellaza.language.widget.ApplicationButton
import com.vellaza.language.widget.ApplicationTextInputEditText
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.reportlib.R
import com.vellaza.reportlib.model.LocalReport
import com.vellaza.reportlib.jobs.SubmitReportWorker
import com.vellaza.reportlib.ui.ReportStatusEvent
import com.squareup.picasso.Picasso
import com.google.gson.Gson

import java.io.File
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The OnClickListener implementation is used only by allFormsButton, after a result panel is
 * shown; its tag picks between finishing and reloading.
 */
class ReportSubmitActivity : BaseActivity(), View.OnClickListener {

    private val apiService: ApiService = ApiClient.createApiService()
    /**
     * This is the file the camera app writes to. It is created in showImageOptions right before
     * the capture intent is launched.
     */
    private var photoFile: File? = null
    /**
     * This holds the absolute path of the attached image; an empty string means no image is
     * attached. submitReport copies it into the report as the attachment path.
     */
    private var imagePath = ""
    /**
     * This is the last path segment of imagePath, for example "123.jpg". It is cleared together
     * with imagePath.
     */
    private var imageName = ""
    private lateinit var context: Context
    private lateinit var categorySpinner: Spinner

    private lateinit var submitButton: ApplicationButton
    private lateinit var descriptionInput: ApplicationTextInputEditText
    private lateinit var titleInput: ApplicationTextInputEditText
    private lateinit var titleText: String
    private lateinit var descriptionText: String
    /**
     * loadCategories preloads this with the first real category id, but submitReport always
     * overwrites it from the spinner selection before building the report.
     */
    private var categoryId = 0
    private var categoryName: String? = null

    private lateinit var cancelImage: ImageView
    private lateinit var takePhotoButton: ApplicationButton
    private lateinit var reportImage: ImageView
    private lateinit var defaultImage: ImageView
    private lateinit var categoryAdapter: ArrayAdapter<Category>
    private lateinit var categories: ArrayList<Category>
    /**
     * This is "latitude,longitude" from the last onResume that had a fix, and it stays empty until
     * one is available.
     */
    private var location: String = ""
    private lateinit var imageContainer: RelativeLayout
    private lateinit var inputContainer: RelativeLayout
    private lateinit var errorLayout: LinearLayout
    private lateinit var responseMessageView: ApplicationTextView
    private lateinit var responseStatusIcon: ImageView
    private lateinit var allFormsButton: ApplicationButton
    private lateinit var categoryErrorView: ApplicationTextView
    private lateinit var descriptionErrorView: ApplicationTextView
    private lateinit var addressErrorView: ApplicationTextView
    private var preferences: SharedPreferences? = null
    /**
     * This is the WorkManager request id of the submission started by this activity.
     * onSubmitReportEvent ignores every event whose jobId differs, including all events that
     * arrive before any submit.
     */
    private var jobId: String? = null

    companion object {
        /**
         * This exposes the companion's offline key string to other code.
         */
        fun getOfflineKey(): String {
            return offlineKey
        }

        /**
         * The two codes differ so that onActivityResult can tell a camera capture from a gallery
         * pick.
         */
        private var cameraRequestCode = 100
        private var galleryRequestCode = 200
        private val TAG = LogUtil.makeLogTag(ReportSubmitActivity::class.java)
        private var offlineKey = "offline"

        /**
         * Maps an image file to a MediaStore content Uri by matching its absolute path against the
         * DATA column. If a row exists its id is appended to the media base Uri, so id 42 gives
         * ".../images/media/42". If no row exists but the file does, a new row holding only the
         * path is inserted. If the file is missing, the result is null.
         */
        fun getImageUri(context: Context, imageFile: File): Uri? {
            var id = 0
            var url = imageFile.getAbsolutePath()
            var imageId = url

            var cursor: Cursor? = context.contentResolver
                .query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media._ID),
                    MediaStore.Images.Media.DATA + "=? ",
                    arrayOf(imageId),
                    null
                )
            // moveToFirst fails on an empty result, and that case falls through to the insert
            // branch.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                cursor.close()
                val baseUri: Uri = Uri.parse("content://media/external/images/media")
                return Uri.withAppendedPath(baseUri, "" + id)
            } else {
                cursor?.close()
                // The file must exist before a MediaStore row is created for it; otherwise the
                // caller gets null.
                if (imageFile.exists()) {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, url)
                    return context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                } else {
                    return null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawer.actionBarDrawerToggle.setDrawerIndicatorEnabled(false)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The context must be assigned before initViews, because initViews and loadCategories both
        // read it.
        context = this
        initViews()
    }

    private fun initViews() {
        selectDrawerItem(7)
        categories = ArrayList()

        categoryErrorView = findViewById(R.id.txtCategoryError)
        descriptionErrorView = findViewById(R.id.txtDescriptionError)
        addressErrorView = findViewById(R.id.txtAddressError)

        imageContainer = findViewById(R.id.llImageContainer)
        inputContainer = findViewById(R.id.llInputContainer)
        errorLayout = findViewById(R.id.llErrorLayout)
        responseMessageView = findViewById(R.id.txtResponseMessage)
        responseStatusIcon = findViewById(R.id.icResponseStatus)
        allFormsButton = findViewById(R.id.btnAllForms)
        allFormsButton.background = DrawableUtils.createStateListDrawable(
            context.resources.getColor(
                R.color.primary_color_one
            )
        )

        descriptionInput = findViewById(R.id.edtReportDescription)
        titleInput = findViewById(R.id.edtReportTitle)
        defaultImage = findViewById(R.id.imgDefault)
        cancelImage = findViewById(R.id.imgCross)
        reportImage = findViewById(R.id.reportlib_report_image)

        takePhotoButton = findViewById(R.id.btnTakePhoto)
        takePhotoButton.background = DrawableUtils.createSelectorWithColors(
            context.resources.getColor(
                R.color.primary_color_three
            ), context.resources.getColor(R.color.background_secondary),
            context.resources.getColor(
                R.color.background_primary
            )
        )

        submitButton = findViewById(R.id.btnReportSubmit)
        submitButton.background = DrawableUtils.createStateListDrawable(
            context.resources.getColor(
                R.color.primary_color_one
            )
        )
        categorySpinner = findViewById(R.id.spnReportCategory)

        // The button and the placeholder image both open the same camera/gallery chooser; the
        // cross clears the attached image.
        takePhotoButton.setOnClickListener {
            showImageOptions()
        }
        cancelImage.setOnClickListener {
            resetImage()
        }

        defaultImage.setOnClickListener {
            showImageOptions()
        }
        // validateForm runs first so that every field error is shown together, and it returns true
        // only when no category is picked. Empty title or description stops the submit silently,
        // since their errors are already visible. Position 0 is the placeholder, so the final
        // check requires a real category.
        submitButton.setOnClickListener {
            if (validateForm()) {
                //Do nothing
            } else if (TextUtils.isEmpty(titleInput.text!!.toString())) {
                //Do nothing
            } else if (TextUtils.isEmpty(descriptionInput.text!!.toString())) {
                //Do nothing
            } else if (categorySpinner.getSelectedItemPosition() > 0) {
                submitReport()
                // The button is disabled after submitting so a second tap cannot enqueue a
                // duplicate worker. Only a reload of the activity brings back a usable form.
                submitButton.isEnabled = false
                submitButton.isClickable = false
            }
        }

        categorySpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The category error is hidden as soon as a real category is chosen, but it is not
                // shown again here when the user goes back to the placeholder.
                if (categorySpinner.getSelectedItemPosition() > 0) {
                    categoryErrorView.visibility = View.GONE
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        })

        // These preferences hold submitted reports as JSON keyed by WorkManager request id,
        // written in submitReport.
        preferences = getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE)
        loadCategories()

    }

    // Shows the field errors; returns true when no category is selected
    private fun validateForm(): Boolean {
        var title = titleInput.text!!.toString()
        var description = descriptionInput.text!!.toString()
        var category = categorySpinner.getSelectedItemPosition()

        // The title's error is shown in the view named for the address, which matches submitReport
        // storing the title as the report's address.
        if (TextUtils.isEmpty(title)) {
            addressErrorView.visibility = View.VISIBLE
        } else {
            addressErrorView.visibility = View.GONE
        }

        if (TextUtils.isEmpty(description)) {
            descriptionErrorView.visibility = View.VISIBLE
        } else {
            descriptionErrorView.visibility = View.GONE
        }

        // The inverted result lets the submit listener stop when it is true. Position -1 (no
        // adapter yet, for example after a failed category load) also counts as unselected.
        return if (category <= 0) {
            categoryErrorView.visibility = View.VISIBLE
            true
        } else {
            categoryErrorView.visibility = View.GONE
            false
        }
    }

    override fun onResume() {
        super.onResume()
        val location = getLocation()
        if (location != null) {
            // For example, 12.5 and 77.25 give "12.5,77.25". A null fix keeps the previous value.
            this.location = location.getLatitude().toString() + "," + location.getLongitude()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_report_new
    }

    override fun onClick(view: View?) {
        // "RELOAD_ACTIVITY" restarts this screen with the same intent to get a fresh form. Any
        // other tag reports RESULT_OK to the caller and closes.
        if (view?.tag != null && view.tag == "RELOAD_ACTIVITY") {
            finish()
            startActivity(intent)

        } else {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun loadCategories() {
        val applicationContext = context.applicationContext
        // The session assigned here is read again by submitReport for the worker's auth data, so
        // loadCategories must run first.
        session = AppSettings(applicationContext)
        val token = session.getAuthToken()
        // The header combines the stored token and the mobile number, as in "Token
        // token=abc,mobile_number=555".
        val authHeader = "Token token=$token,mobile_number=${session.getMobileNumber()}"
        locale = LanguageAppUtils.getSelectedLanguage().locale

        apiService.getCategories(authHeader, locale).enqueue(object : Callback<List<Category>> {
            override fun onResponse(
                call: Call<List<Category>>,
                response: Response<List<Category>>
            ) {
                if (response.isSuccessful) {
                    // The placeholder with id 0 goes in first, so that spinner positions equal
                    // list indexes and position 0 means "nothing chosen".
                    val selectDefault = Category()
                    val defaultName = Sender()
                    defaultName.setText(resources.getString(R.string.report_category_default))
                    selectDefault.setCategoryName(defaultName)
                    selectDefault.setId(0)
                    categories.add(selectDefault)

                    val body = response.body()
                    if (body != null) {
                        for (category in body) {
                            categories.add(category)
                            // Only the first category in the response sets these, because
                            // categoryId is no longer below 1 after that.
                            if (categoryId < 1) {
                                categoryId = category.getId()
                                categoryName = category.getCategoryName().getText()
                            }
                        }
                    }

                    // A NullPointerException while building or setting the adapter is only logged,
                    // and the spinner keeps whatever adapter it had.
                    try {
                        categoryAdapter = ArrayAdapter(
                            context,
                            R.layout.spinner_item, categories
                        )
                        categoryAdapter.setDropDownViewResource(
                            R.layout.spinner_item
                        )
                        categorySpinner.setAdapter(categoryAdapter)

                    } catch (e: NullPointerException) {
                        Log.i(TAG, "Something wrong in the spinner")
                    }
                } else {
                    // A 401 hands control to handleUnauthorized; any other non-success code only
                    // shows a toast, and the spinner stays without categories.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        val error = resources.getString(R.string.unauthorized_access)
                        val errorCode = response.code().toString()
                        LogUtil.log(TAG, error + errorCode)
                        handleUnauthorized()
                    } else {
                        val apiFailMessage = resources.getString(R.string.api_request_failed)
                        Toast.makeText(context, apiFailMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // A network failure is only logged, so the spinner has no adapter and validateForm
            // keeps rejecting the form.
            override fun onFailure(call: Call<List<Category>>, t: Throwable) {
                Log.i(TAG, "Network Failure")
            }
        })
    }

    private fun showImageOptions() {

        val takePhoto = resources.getString(R.string.image_option_camera)
        val galleryPhoto = resources.getString(R.string.image_option_gallery)
        val cancelText = resources.getString(R.string.image_option_cancel)
        val imageOption = resources.getString(R.string.image_option_builder)

        val galleryOption = resources.getString(R.string.gallery_option)

        // Options are matched by their text, not their index. If two option strings were
        // identical, the first matching branch would win.
        val options = arrayOf<CharSequence>(takePhoto, galleryPhoto, cancelText)
        val builder = AlertDialog.Builder(context)

        builder.setTitle(imageOption)
        builder.setItems(options, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, item: Int) {
                if (options[item] == takePhoto) {
                    val destination: String =
                        (Environment
                            .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                            ).toString() + "/"
                                + resources
                            .getString(R.string.app_name))
                    // The regex removes all whitespace from the whole path, not only from the app
                    // name, so "My App" becomes "MyApp".
                    var finalDestination = destination.replace("\\s+".toRegex(), "")
                    val currentTimeStamp = System.currentTimeMillis()
                    // The current time in milliseconds names the photo, for example "123456.jpg",
                    // so each capture gets its own file in the folder.
                    imageName = "$currentTimeStamp.jpg"
                    photoFile = File(finalDestination, imageName)
                    Log.i("destination ImageURI: ", imagePath)
                    if (photoFile != null && !photoFile!!.exists()) {
                        // mkdirs creates the folder and any missing parents; it is a no-op when
                        // the folder already exists.
                        File(finalDestination).mkdirs()
                        Log.i("New Folder created!", finalDestination)
                    }
                    // imagePath is set before the camera starts because the camera result carries
                    // no path, and onActivityResult reads this field to preview the file.
                    imagePath = photoFile!!.absolutePath

                    // Create Intent and add output path to the intent bundle
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    var contentUri: Uri?
                    contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val context = this@ReportSubmitActivity.applicationContext
                        val authority = context.packageName + ".provider"
                        FileProvider.getUriForFile(
                            this@ReportSubmitActivity,
                            authority,
                            photoFile!!
                        )
                    } else {
                        Uri.fromFile(photoFile)
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                    startActivityForResult(takePictureIntent, cameraRequestCode)
                } else if (options[item] == galleryPhoto) {
                    val intent =
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    // The chooser wraps the pick intent, and its result comes back under
                    // galleryRequestCode.
                    intent.type = "image/*"
                    startActivityForResult(
                        Intent.createChooser(intent, galleryOption),
                        galleryRequestCode
                    )
                } else if (options[item] == cancelText) {
                    dialog.dismiss()
                }
            }
        })
        builder.show()
    }

    /**
     * Reads and trims the form, saves a LocalReport copy and queues SubmitReportWorker; the result
     * comes back asynchronously as a ReportStatusEvent.
     */
    private fun submitReport() {

        val title = titleInput.text!!.toString()
        val len = title.length
        var st = 0
        var et = len - 1
        var foundSt = false
        // Trims characters up to and including space from both ends. For "  ab ", st moves from 0
        // to 2, then et moves from 4 to 3 and stops at 'b', so subSequence(2, 4) gives "ab". An
        // all-blank title ends with st past et, which gives an empty string.
        while (st <= et) {
            val charTest = if (!foundSt) title[st] else title[et]
            val testLetter = charTest <= ' '
            if (!foundSt) {
                if (!testLetter) {
                    foundSt = true
                } else {
                    st++
                }

            } else {
                if (testLetter) {
                    et--
                } else {
                    break
                }
            }
        }
        titleText = title.subSequence(st, et + 1).toString()
        titleInput.error = null

        val description = descriptionInput.text!!.toString()
        val len2 = description.length
        var st2 = 0
        var et2 = len2 - 1
        var foundSt2 = false
        // This is the same trim applied to the description. A whitespace-only description passes
        // the isEmpty check in the click listener and ends up as an empty string here.
        while (st2 <= et2) {
            val charTest2 = if (!foundSt2) description[st2] else description[et2]
            val testLetter2 = charTest2 <= ' '
            if (!foundSt2) {
                if (!testLetter2) {
                    foundSt2 = true
                } else {
                    st2++
                }

            } else {
                if (testLetter2) {
                    et2--
                } else {
                    break
                }
            }
        }
        descriptionText = description.subSequence(st2, et2 + 1).toString()
        descriptionInput.error = null

        // The selected position indexes categories directly, which works because the placeholder
        // at index 0 keeps the two aligned.
        categoryId = categories[categorySpinner.selectedItemPosition].getId()
        Log.i(TAG, "Sent parameters:  " + categorySpinner.getSelectedItemId())

        //Prepare the report
        val report = LocalReport()

        // The trimmed title is stored as the report's address.
        report.setAddress(titleText)
        report.setAttachmentPath(imagePath)
        report.setFileName(imageName)
        report.setLocation(location)
        report.setDescription(descriptionText)
        report.setCategoryId(categoryId)
        report.setCategoryName(categorySpinner.selectedItem.toString())

        // A new report starts with failure code 0 and not submitted.
        report.setFailureCode(0)
        report.setSubmitted(false)

        val calendar = Calendar.getInstance()
        report.setCreatedAt(calendar.time)


        Log.i(TAG, imagePath + "  :  " + imageName)
        // The progress dialog stays up until onSubmitReportEvent or onPause dismisses it.
        ProgressDialogFragment.show(this)

        val mWorkManager = WorkManager.getInstance()
        val gson = Gson()

        //Set data
        val setBuilder = Data.Builder()
        // The worker gets the credentials and the whole report as JSON, because WorkManager Data
        // only carries primitive values and strings.
        var data = setBuilder
            .putString(
                "authKey", session?.getAuthToken()
            )
            .putString(
                "mobile_number",
                session?.getMobileNumber()
            )
            .putString("reportLocal", gson.toJson(report))
            .putBoolean("has_job_failed", true)
            .build()

        val submitReportRequest = WorkRequests.build(
            SubmitReportWorker::class.java, data, true
        )
        // The request id is the shared key for the preferences entry, jobId and the events the
        // worker posts back.
        val requestId = submitReportRequest.id.toString()
        jobId = requestId

        //Preparing the record for local storage
        val jsonString = gson.toJson(report)
        val editor = if (preferences != null) preferences!!.edit() else null
        // An existing entry under the same id is never overwritten. commit writes synchronously,
        // so the record is stored before the work is enqueued.
        if (preferences != null && !preferences!!.contains(requestId)) {
            editor?.putString(requestId, jsonString)
            editor?.commit()
        }

        mWorkManager.enqueue(submitReportRequest)
        // When offline, a 504 event is posted right away with this request id, so the screen shows
        // the saved-offline panel while the queued work waits.
        if (!AnalyticsUtils.isNetworkAvailable()) {
            EventBus.getDefault().post(
                ReportStatusEvent(
                    HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
                    requestId
                )
            )
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubmitReportEvent(event: ReportStatusEvent) {
        // Events for other submissions, or events arriving before this activity has submitted
        // anything, are dropped.
        if (event.jobId != jobId) return
        LogUtil.log(TAG, "SubmitReportEvent")

        ProgressDialogFragment.dismissProgress()
        // 200 and 201 show the thank-you panel, 504 shows the saved-offline panel, and any other
        // code shows the retry panel. Every branch hides the input form.
        when (event.code) {
            (HttpURLConnection.HTTP_OK),
            (HttpURLConnection.HTTP_CREATED) -> {
                inputContainer.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE
                responseMessageView.text =
                    resources.getString(R.string.thank_u_for_your_response)
                responseStatusIcon.setImageResource(
                    R.drawable.ic_thank_you
                )
                // The "SUCCESSFUL" tag is not "RELOAD_ACTIVITY", so a tap in onClick returns
                // RESULT_OK and finishes.
                allFormsButton.tag = "SUCCESSFUL"
                allFormsButton.text = resources.getString(R.string.see_all_reports)
                allFormsButton.setOnClickListener(this)
            }
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                inputContainer.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE
                responseStatusIcon.setImageResource(
                    R.drawable.ic_saved_offline
                )
                responseMessageView.text = resources.getString(R.string.form_saved_offline)
                // The offline panel hides the action button, so the user leaves through
                // navigation.
                allFormsButton.visibility = View.GONE
            }
            else -> {
                inputContainer.visibility = View.GONE
                errorLayout.visibility = View.VISIBLE
                responseMessageView.text =
                    resources.getString(R.string.oops_something_went_wrong)
                allFormsButton.text = resources.getString(R.string.try_again)
                // This tag makes onClick restart the activity, which re-enables the submit button
                // on a fresh form.
                allFormsButton.tag = "RELOAD_ACTIVITY"
                responseStatusIcon.setImageResource(
                    R.drawable.ic_went_wrong
                )
                allFormsButton.setOnClickListener(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart and onStop, so a status posted while the activity is
        // stopped does not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    override fun onPause() {
        super.onPause()
        // Dismissing the progress dialog here means it is not shown again when the user returns
        // before the result arrives.
        ProgressDialogFragment.dismissProgress()
    }


    /**
     * A non-OK result from either request clears any attached image, including one picked earlier.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            if (requestCode == ReportSubmitActivity.cameraRequestCode) {
                // The camera writes to the path saved before launch, so only imagePath is needed
                // here.
                val imgFile = File(imagePath)
                showImagePreview(imgFile)
            } else if (requestCode == ReportSubmitActivity.galleryRequestCode) {
                var selectedImageUri = intent!!.data
                LogUtil.log(TAG, "SELECT_FILE::${selectedImageUri!!}")
                if (selectedImageUri.toString().startsWith("file")) {
                    val filePath = selectedImageUri!!.path

                    selectedImageUri = getImageUri(context, File(filePath))
                }
                val filePathColumn =
                    arrayOf(MediaStore.Images.Media.DATA)
                // loadInBackground runs the query on the calling thread, which here is the main
                // thread.
                val cursor =
                    CursorLoader(context, selectedImageUri!!, filePathColumn, null, null, null)
                        .loadInBackground()!!
                val hasRow = cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0])
                // When there is no row or the DATA value is null, imagePath becomes "" and the
                // image is reset instead of previewed.
                imagePath = (if (hasRow) cursor.getString(columnIndex) else null) ?: ""
                cursor.close()

                val imgFile = File(imagePath)
                if (imagePath.isEmpty()) resetImage() else showImagePreview(imgFile)
            }
        } else {
            resetImage()
        }
    }

    private fun showImagePreview(imgFile: File) {
        defaultImage.visibility = View.GONE
        reportImage.visibility = View.VISIBLE
        imageContainer.visibility = View.VISIBLE
        cancelImage.visibility = View.VISIBLE
        imagePath = imgFile.path
        // The name is the text after the last '/', so "/x/Pictures/App/123.jpg" gives "123.jpg". A
        // path without a slash is kept whole.
        var lastIndexOfSlash = imagePath.lastIndexOf('/')
        imageName = imagePath.substring(lastIndexOfSlash + 1)
        Picasso.with(context).load(imgFile).fit().centerCrop()
            .into(reportImage)
        val retakeImage = resources.getString(R.string.retake_image)
        takePhotoButton.text = retakeImage
    }

    /**
     * Clearing both fields makes submitReport send an empty attachment path and file name.
     */
    private fun resetImage() {
        imagePath = ""
        imageName = ""
        imageContainer.visibility = View.GONE
        defaultImage.visibility = View.VISIBLE
        cancelImage.visibility = View.GONE
        reportImage.visibility = View.GONE
        val takeImage = resources.getString(R.string.take_image)
        takePhotoButton.text = takeImage
    }

    /**
     * Constructing PermissionUtils with this activity comes before reading the last location. The
     * method returns null when no location is available, and onResume handles that.
     */
    fun getLocation(): Location? {
        PermissionUtils(this)
        return PermissionUtils.getLastLocation()
    }


}
