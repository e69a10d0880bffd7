/*
 * Shows the details of one payment link, fetched from the API by the id in the launching intent,
 * and lets the user request or pay for it, view its image, open related links and download its
 * attachments. onCreate wires the views and registers a download-complete receiver. onResume reads
 * the id again and reloads, and the response callback fills the header, the buttons, the document
 * and image lists and the link list, or switches to a not-found or error state. Tapping a document
 * goes through a dialog, write and read permission checks, then PdfDownloadTask for PDFs or
 * DownloadManager for other types. The receiver announces only the DownloadManager jobs recorded
 * in downloadIds.
 */
package com.vellaza.businesscenterlib.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.SpacingItemDecoration;
import com.vellaza.baselib.adapter.GalleryAdapter;
import com.vellaza.baselib.adapter.PdfAdapter;
import com.vellaza.baselib.task.PdfDownloadTask;
import com.vellaza.baselib.model.DocumentList;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.model.payment_link_model.PaymentLinkModel;
import com.vellaza.baselib.ui.ItemClickListener;
import com.vellaza.baselib.ui.ProgressDialogFragment;
import com.vellaza.baselib.ui.SlideshowFragment;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.MimeTypes;
import com.vellaza.businesscenterlib.R;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.CustomTabCallback;
import com.vellaza.webviewlib.WebViewLauncher;
import com.vellaza.webviewlib.adapter.DeeplinkAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks on its own request, payment and image views through onClick, and receives
 * document-row taps through onItemClick, which starts the download flow.
 */
public class PaymentLinksDetailAcivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    private ImageView paymentLinkImage;
    Context context;
    private CoordinatorLayout coordinatorLayout;
    private ApplicationTextView nameTextView;
    private ApplicationTextView descriptionTextView;
    private ApplicationTextView priceTextView;
    private LinearLayout nameLayout;
    private LinearLayout aboutProductLayout;
    private LinearLayout amountLayout;
    private LinearLayout requestImageLayout;
    private LinearLayout errorLayout;
    private LinearLayout requestPdfLayout;
    private LinearLayout interlinkingLayout;
    private LinearLayout requestPaymentLayout;
    private LinearLayout attachmentLayout;
    private RecyclerView imageGalleryRecycler;
    private RecyclerView fileRecycler;
    private RecyclerView deeplinkRecycler;
    private ApplicationButton requestButton;
    private ApplicationButton paymentButton;
    GalleryAdapter imageAdapter;
    private ApplicationButton allFormsButton;
    private ApplicationTextView responseMessageTextView;
    private ImageView responseStatusIcon;
    PaymentLink paymentLink;
    /**
     * Both analytics fields are static, so every instance of this screen shares them and they
     * outlive any one activity; they are read and written only through the static accessors at the
     * end of the class.
     */
    private static String analyticsScreen;
    private static String analyticsItem;
    /**
     * Holds the intent id while onResume loads the link, then onClick overwrites it with the id of
     * the tapped view; onResume reads the intent again before each load, so the overwrite does not
     * change which link is fetched.
     */
    int selectedViewId;
    /**
     * Filled by the response callback with the attachments whose type is in
     * MimeTypes.DOCUMENT_TYPES; the positions reported by the document list index into it.
     */
    private List<DocumentList> documentList;
    private ArrayList<String> imageUrls;
    private RelativeLayout headerLayout;
    private ApiService apiService = ApiClient.createApiService();
    PdfAdapter documentAdapter;
    String title;
    /**
     * Set by showDownloadDialog and read later by checkReadPermission, downloadFile and
     * downloadPdf, including after a permission prompt returns, so it must still point at a valid
     * entry of documentList at that point.
     */
    int selectedDocumentIndex;
    /**
     * Maps each DownloadManager id from downloadFile to its file name; the receiver looks ids up
     * here to filter and title its notifications.
     */
    HashMap<Long, String> downloadIds = new HashMap<>();
    /**
     * Together with paymentEnabled, decides the button layout in setupButtons and whether the
     * order-history menu item is shown; the defaults leave only payment on.
     */
    boolean requestEnabled = false;
    boolean paymentEnabled = true;
    /**
     * Set on a 404 so that getLayoutResId returns the not-found layout when setContentView is
     * called again.
     */
    boolean notFound = false;
    /**
     * When true, back only closes this screen instead of also opening the payment link list.
     */
    boolean fromInterlinkScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        session = new AppSettings(context);
        // Only this flag is read once here; the link id is read in onResume so that each return to
        // the screen reloads it.
        fromInterlinkScreen = getIntent().getBooleanExtra("is_interlink_screen", false);
        initViews();
    }

    private void initViews() {
        paymentLinkImage = findViewById(R.id.ivPaymentLinkImage);
        coordinatorLayout = findViewById(R.id.clPaymentLink);
        nameTextView = findViewById(R.id.txtName);
        descriptionTextView = findViewById(R.id.txtProductDescription);
        priceTextView = findViewById(R.id.txtProductPrice);
        nameLayout = findViewById(R.id.llName);
        aboutProductLayout = findViewById(R.id.llAboutProduct);
        amountLayout = findViewById(R.id.llAmount);
        attachmentLayout = findViewById(R.id.llAttachmentLayout);
        requestImageLayout = findViewById(R.id.llRequestImageRecycler);
        imageGalleryRecycler = findViewById(R.id.recycler_image_gallery);
        requestPdfLayout = findViewById(R.id.llRequestPdf);
        fileRecycler = findViewById(R.id.recycler_file);
        interlinkingLayout = findViewById(R.id.llInterlinking);
        deeplinkRecycler = findViewById(R.id.deeplinkRecycler);
        headerLayout = findViewById(R.id.rlHeaderLayout);
        errorLayout = findViewById(R.id.llErrorLayout);
        responseMessageTextView = findViewById(R.id.txtResponseMessage);
        responseStatusIcon = findViewById(R.id.icResponseStatus);
        allFormsButton = findViewById(R.id.btnAllForms);
        // Each button gets its own background built from the theme colours: a state list for the
        // error-panel button, a bordered selector for request and a filled selector for payment.
        StateListDrawable allFormsDrawable = DrawableUtils.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        allFormsButton.setBackground(allFormsDrawable);
        requestPaymentLayout = findViewById(R.id.llRequestPayment);
        requestButton = findViewById(R.id.btnRequest);
        StateListDrawable requestDrawable = DrawableUtils.createBorderedSelector(getResources().getColor(R.color.background_tertiary),
                getResources().getColor(R.color.header_border_background));
        requestButton.setBackground(requestDrawable);
        paymentButton = findViewById(R.id.btnPayment);
        StateListDrawable paymentDrawable = DrawableUtils.createFilledSelector(getResources().getColor(R.color.primary_color_one));
        paymentButton.setBackground(paymentDrawable);
        fileRecycler = findViewById(R.id.recycler_file);
        // Documents are laid out in a vertical list and images in a horizontal strip with item
        // spacing.
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        fileRecycler.setHasFixedSize(true);
        fileRecycler.setLayoutManager(recyclerViewLayoutManager);
        fileRecycler.setItemAnimator(new DefaultItemAnimator());

        imageGalleryRecycler = findViewById(R.id.recycler_image_gallery);
        RecyclerView.LayoutManager galleryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        imageGalleryRecycler.setHasFixedSize(true);
        imageGalleryRecycler.setLayoutManager(galleryLayoutManager);
        imageGalleryRecycler.setItemAnimator(new DefaultItemAnimator());
        imageGalleryRecycler.addItemDecoration(new SpacingItemDecoration(context));
        requestButton.setOnClickListener(this);
        paymentButton.setOnClickListener(this);
        paymentLinkImage.setOnClickListener(this);
        // The receiver field is initialised before onCreate runs, so it is non-null here; this
        // registration is paired with the unregister in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing extra gives 0, and that 0 is still sent to the API as the id.
        selectedViewId = getIntent().getIntExtra("id", 0);
        AnalyticsUtils.logEvent(this, "PaymentLinkDetail", String.valueOf(selectedViewId), null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        deeplinkRecycler.setLayoutManager(layoutManager);
        // Reset before every load because the response callback appends to it; without the reset,
        // each resume would add the same documents again.
        documentList = new ArrayList<>();
        loadPaymentLink(locale, selectedViewId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a progress dialog still open from a load in flight, so it does not outlive the
        // visible screen; the callbacks dismiss it as well.
        ProgressDialogFragment.dismissProgress();
    }

    private void loadPaymentLink(String locale, int id) {
        // Shown for the whole request and dismissed first thing in both onResponse and onFailure.
        ProgressDialogFragment.show(this);
        // Authorization header built from the stored token and mobile number
        String authorizationToken = "Token token=" + session.getAuthToken() + ",mobile_number=" + session.getMobileNumber();
        apiService.getPaymentLink(authorizationToken, locale, id).enqueue(new Callback<PaymentLinkModel>() {
            @Override
            public void onResponse(Call<PaymentLinkModel> call, Response<PaymentLinkModel> response) {
                ProgressDialogFragment.dismissProgress();
                // Any 2xx status takes this branch, and the body is read without a null check.
                if (response.isSuccessful()) {
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    paymentLink = response.body().getPaymentLink();
                    // The main image is shown only for a non-empty URL; the default product image
                    // is used while loading and if loading fails.
                    if (paymentLink.getImageUrl() != null && !paymentLink.getImageUrl().isEmpty()) {
                        paymentLinkImage.setVisibility(View.VISIBLE);
                        Picasso.with(PaymentLinksDetailAcivity.this)
                                .load(paymentLink.getImageUrl())
                                .placeholder(R.drawable.ic_default_product_image)
                                .error(R.drawable.ic_default_product_image)
                                .into(paymentLinkImage);
                    }
                    // The name sets the toolbar and also stores title, which openSummary later
                    // passes to the summary screen.
                    if (paymentLink.getName() != null) {
                        setToolbarTitle(paymentLink.getName());
                        nameTextView.setText(paymentLink.getName());
                    }
                    if (paymentLink.getDescription() != null && !paymentLink.getDescription().equals("")) {
                        aboutProductLayout.setVisibility(View.VISIBLE);
                        descriptionTextView.setText(paymentLink.getDescription());
                    } else aboutProductLayout.setVisibility(View.GONE);
                    // Runs only once paymentLink is set, because setupButtons and updatePrice read
                    // its price.
                    setupButtons();
                    List<DocumentList> attachments = paymentLink.getDocument_list();
                    List<DocumentList> images = new ArrayList<>();
                    // The attachment section is shown for a non-empty list and hidden for a null
                    // or empty one.
                    if (attachments != null && attachments.size() > 0) {
                        attachmentLayout.setVisibility(View.VISIBLE);
                    } else {
                        attachmentLayout.setVisibility(View.GONE);
                    }
                    if (attachments != null) {
                        for (DocumentList attachment : attachments) {
                            // The document-type list is checked first, so a type in both groups
                            // goes to the download list; other types starting with image/ go to
                            // the gallery, and anything else is dropped, e.g. image/png joins the
                            // gallery while an unlisted non-image type appears nowhere.
                            if (Arrays.asList(MimeTypes.DOCUMENT_TYPES).contains(attachment.getUploadContentType())) {
                                documentList.add(attachment);
                                requestPdfLayout.setVisibility(View.VISIBLE);
                            } else if (attachment.getUploadContentType().startsWith("image/")) {
                                images.add(attachment);
                            }
                        }
                    }
                    // The adapter is always created; documentList is never null here because
                    // onResume set it.
                    documentAdapter = new PdfAdapter(context, PaymentLinksDetailAcivity.this, documentList);
                    if (documentList != null) {
                        fileRecycler.setAdapter(documentAdapter);
                        documentAdapter.notifyDataSetChanged();
                    }

                    // Each image attachment contributes its direct upload URL; since i always
                    // equals the list size, add(i, url) appends, so three images give URLs at
                    // positions 0, 1 and 2 in attachment order.
                    if (images.size() > 0) {
                        imageUrls = new ArrayList<>();
                        int i = 0;
                        for (DocumentList singleImage : images) {
                            String url = singleImage.getDirectUploadUrl();
                            imageUrls.add(i, url);
                            i++;
                        }
                        requestImageLayout.setVisibility(View.VISIBLE);
                        imageAdapter = new GalleryAdapter(PaymentLinksDetailAcivity.this, imageUrls);
                        imageGalleryRecycler.setAdapter(imageAdapter);
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        requestImageLayout.setVisibility(View.GONE);
                    }

                    // The rows are the link's own web URL first, if non-empty, then every item of
                    // every interlink in order; e.g. a URL plus interlinks holding two items and
                    // one item gives four rows.
                    ArrayList<Item> items = new ArrayList<>();
                    if (paymentLink.getUrl() != null && !paymentLink.getUrl().equals("")) {
                        Item item = new Item();
                        item.setName(paymentLink.getUrl_title());
                        // The web URL is wrapped as an Item with host web_link and the link's URL
                        // title as its name.
                        item.setHost("web_link");
                        item.setWebUrl(paymentLink.getUrl());
                        items.add(item);
                    }

                    List<Interlink> interlinks = paymentLink.getInterlinks();
                    if (interlinks != null && interlinks.size() > 0) {
                        for (Interlink interlink : interlinks) {
                            items.addAll(interlink.getItems());
                        }
                    }
                    if (items.size() > 0) {
                        interlinkingLayout.setVisibility(View.VISIBLE);
                        // The casts require the drawable to be a LayerDrawable whose bg_item layer
                        // is a GradientDrawable; that layer is tinted with a lighter form of the
                        // primary colour before it is used as the list background.
                        LayerDrawable shape = (LayerDrawable) context.getResources().getDrawable(R.drawable.deeplink_backround_primary_light);
                        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.bg_item);
                        gradientDrawable.setColor(DrawableUtils.getLighterColor(context.getResources().getColor(R.color.primary_color_one)));
                        deeplinkRecycler.setBackground(shape);
                        DeeplinkAdapter deeplinkAdapter = new DeeplinkAdapter(PaymentLinksDetailAcivity.this, items, false);
                        deeplinkRecycler.setAdapter(deeplinkAdapter);
                    } else {
                        interlinkingLayout.setVisibility(View.GONE);
                    }
                } else if (response.code() == 401) {
                    // 401 goes to the handler in BaseActivity.
                    handleUnauthorized();
                } else if (response.code() == 404) {
                    // notFound must be set before setContentView so getLayoutResId picks the
                    // not-found layout; the views found in initViews belong to the replaced layout
                    // after this.
                    notFound = true;
                    setContentView(getLayoutResId());
                    setupBackButton();
                } else {
                    // Any other status hides the header, shows the error panel and turns its
                    // button into a back button.
                    headerLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    responseStatusIcon.setImageResource(R.drawable.ic_went_wrong);
                    responseMessageTextView.setText(getResources().getString(R.string.oops_something_went_wrong));
                    allFormsButton.setText(getResources().getString(R.string.back));
                    allFormsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<PaymentLinkModel> call, Throwable t) {
                // A network failure only closes the progress dialog; no message is shown and the
                // views keep their current state.
                ProgressDialogFragment.dismissProgress();
            }
        });
    }

    public void setupButtons() {
        // A null price counts as 0, and the price decides the layout. With both buttons on and
        // price above 0, the request button gets width 0 and the payment button stays beside it.
        // Request alone takes the full width. Payment alone needs a price above 0, e.g. 25 hides
        // request and widens payment. Payment with price 0 hides the whole button row.
        float price = paymentLink.getPrice() != null ? paymentLink.getPrice().floatValue() : 0;
        if (requestEnabled && paymentEnabled) {
            if (price > 0) {
                ViewGroup.LayoutParams params = requestButton.getLayoutParams();
                params.width = 0;
                requestButton.setLayoutParams(params);
                updatePrice();
            } else {
                setFullWidth(requestButton);
                updatePrice();
            }
        } else if (requestEnabled) {
            setFullWidth(requestButton);
            updatePrice();
        } else if (paymentEnabled && price > 0) {
            requestButton.setVisibility(View.GONE);
            setFullWidth(paymentButton);
            updatePrice();
        } else {
            requestPaymentLayout.setVisibility(View.GONE);
        }
    }

    public void setFullWidth(ApplicationButton button) {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        button.setLayoutParams(params);
    }

    /**
     * INVISIBLE rather than GONE keeps the amount row's space when there is no positive price.
     */
    public void updatePrice() {
        if (paymentLink.getPrice() != null && paymentLink.getPrice() > 0) {
            amountLayout.setVisibility(View.VISIBLE);
            // The price is turned into a string by concatenation before formatPrice formats it.
            priceTextView.setText(AnalyticsUtils.formatPrice(paymentLink.getPrice() + ""));
        } else {
            amountLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns off the drawer indicator so the toolbar shows an up arrow, which onOptionsItemSelected
     * handles as back; the title is kept for openSummary.
     */
    public void setToolbarTitle(String toolbarTitle) {
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = toolbarTitle;
    }

    /**
     * The index is stored before the dialog opens, because the permission checks and downloads
     * read it later, possibly after a permission prompt.
     */
    public void showDownloadDialog(int position) {
        this.selectedDocumentIndex = position;
        String dialogYes = getResources().getString(R.string.pdf_download_yes);
        String dialogNo = getResources().getString(R.string.pdf_download_no);
        String dialogTitle = getResources().getString(R.string.pdf_download_title);
        final CharSequence[] items = {dialogYes, dialogNo};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        builder.setItems(items, (dialog, item) -> {
            // The tapped entry is matched by its text against the two localized strings.
            if (items[item].equals(dialogYes)) {
                checkWritePermission();
            } else if (items[item].equals(dialogNo)) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Write access is checked first with request code 1; once it is granted, the read check
     * follows.
     */
    public void checkWritePermission() {
        int permission = ContextCompat.checkSelfPermission(PaymentLinksDetailAcivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        } else {
            checkReadPermission();
        }
    }

    /**
     * Read access uses request code 2; once both are held, a content type containing
     * application/pdf goes to downloadPdf and any other type goes to downloadFile.
     */
    public void checkReadPermission() {
        int permission = ContextCompat.checkSelfPermission(PaymentLinksDetailAcivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2
            );
        } else if (documentList.get(selectedDocumentIndex).getUploadContentType().contains("application/pdf")) {
            downloadPdf();
        } else {
            downloadFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request codes take the same path and only the first result is checked; on a denial
        // nothing further happens and no download starts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Write (1) granted: the read check follows; read (2) granted: the check passes and the
        // download starts.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkReadPermission();
        }
    }

    public void downloadFile() {
        DownloadManager downloadmanager = (DownloadManager) getSystemService(context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(documentList.get(selectedDocumentIndex).getDirectUploadUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Mobile and Wi-Fi are both allowed, as is roaming; the file is saved in the public
        // Downloads folder under its upload file name.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);
        request.setTitle("" + documentList.get(selectedDocumentIndex).getUploadFileName());
        request.setDescription("");
        request.setVisibleInDownloadsUi(true);
        request.setMimeType(AnalyticsUtils.getMimeType(documentList.get(selectedDocumentIndex).getUploadFileName()));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, documentList.get(selectedDocumentIndex).getUploadFileName());
        // enqueue returns the id that the completion broadcast later carries.
        long refid = downloadmanager.enqueue(request);
        // Each enqueued download id is recorded in downloadIds, with its document's file name.
        downloadIds.put(refid, documentList.get(selectedDocumentIndex).getUploadFileName());
    }

    // Posts a notification that opens the downloads list once a download finishes
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this screen's downloads are announced, each titled with its own document.
            String fileName = downloadIds.get(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            if (fileName == null) {
                return;
            }

            // Using the current time as the id gives each completion its own notification instead
            // of replacing the last one.
            int notificationId = (int) System.currentTimeMillis();
            Intent notificationIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // Tapping the notification opens the system downloads list; it is cleared
            // automatically once tapped.
            PendingIntent pendingIntent = PendingIntent.getActivity(PaymentLinksDetailAcivity.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            // The channel comes from PdfDownloadTask, so both download paths post to the same
            // channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), PdfDownloadTask.downloadsChannel(getApplicationContext()))
                    .setSmallIcon(R.drawable.notification_small)
                    .setContentTitle(fileName)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText("Download Complete");
            NotificationManager notificationManager = (NotificationManager) getSystemService(context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the receiver does not outlive the activity.
        unregisterReceiver(downloadReceiver);

    }

    public void downloadPdf() {
        PdfDownloadTask downloadTask = new PdfDownloadTask(this);
        // Saves into a folder named after the app inside public Downloads, with all whitespace
        // removed from the whole path, e.g. .../Download/My App becomes .../Download/MyApp.
        String path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name)).replaceAll("\\s+", "");
        try {
            String fileName = documentList.get(selectedDocumentIndex).getUploadFileName();
            downloadTask.execute(
                    documentList.get(selectedDocumentIndex).getDirectUploadUrl(),
                    path,
                    fileName
            );
        } catch (Exception ex) {
            // Any exception thrown while the task is being started is reported as a short toast.
            Toast.makeText(this, "Unable to download pdf", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutResId() {
        // Also called by the 404 branch of the load callback through setContentView.
        if (notFound) {
            return R.layout.activity_not_found;
        } else {
            return R.layout.activity_payment_links_detail;
        }
    }

    /**
     * The view's tag must hold the URL string; the custom tab always takes the payment link's URL
     * title and assumes the link has loaded.
     */
    public void openUrl(View view) {
        String url = (String) view.getTag();
        androidx.browser.customtabs.CustomTabsIntent.Builder customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder();
        customTabsIntent.setToolbarColor(getResources().getColor(R.color.primary_color_one));
        customTabsIntent.setShowTitle(true);
        WebViewLauncher.openCustomTab(PaymentLinksDetailAcivity.this, customTabsIntent.build(), Uri.parse(url), paymentLink.getUrl_title(), new CustomTabCallback());
    }

    /**
     * Taps before the link has loaded do nothing; otherwise the summary screen gets the title, the
     * parcelled link and the type string, request or payment.
     */
    private void openSummary(Context context, Class<?> cls, String type) {
        if (paymentLink == null) return;
        Intent intent = new Intent(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putParcelable("PAYMENTLINK_OBJECT", paymentLink);
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("REQUEST_TYPE_STRING", type);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_business_center, menu);
        MenuItem searchItem = menu.findItem(R.id.business_category_search);
        searchItem.setVisible(false);
        MenuItem historyItem = menu.findItem(R.id.business_category_history);
        // The order-history item is shown when either request or payment is on; it is drawn as a
        // small labelled text view, 11 size text, with 5 dp padding and right margin.
        if (requestEnabled || paymentEnabled) {
            historyItem.setVisible(true);

            ApplicationTextView view = new ApplicationTextView(this);
            String previousOrders = getResources().getString(R.string.previous_orders);
            view.setText(previousOrders);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = AnalyticsUtils.dpToPx(5);
            view.setTextSize(11);
            view.setLayoutParams(params);
            view.setPadding(AnalyticsUtils.dpToPx(5), AnalyticsUtils.dpToPx(5), AnalyticsUtils.dpToPx(5), AnalyticsUtils.dpToPx(5));
            view.setBackground(getResources().getDrawable(R.drawable.toolbar_history_background));

            // With an action view set, taps reach this listener; it opens the same history screen
            // as the history branch of onOptionsItemSelected.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing to open until a payment link has loaded.
                    if (paymentLink == null) return;
                    Intent intent = new Intent(PaymentLinksDetailAcivity.this, CategoriesOrderHistoryActivity.class);
                    intent.putExtra("SCREEN_TYPE", "payment_link");
                    intent.putExtra("PAYMENT_LINK_ID", paymentLink.getId());
                    startActivity(intent);
                }
            });
            historyItem.setActionView(view);
        } else {
            historyItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow enabled in setToolbarTitle arrives here as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.business_category_history && paymentLink != null) {
            Intent intent = new Intent(this, CategoriesOrderHistoryActivity.class);
            intent.putExtra("SCREEN_TYPE", "payment_link");
            intent.putExtra("PAYMENT_LINK_ID", paymentLink.getId());
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; unless it was opened from an interlink screen, the
        // payment link list is then started in its place.
        super.onBackPressed();
        if (!fromInterlinkScreen) {
            Intent intent = new Intent(PaymentLinksDetailAcivity.this, PaymentLinkListActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The tapped view's id is stored in the shared selectedViewId before it is matched.
        selectedViewId = view.getId();
        if (selectedViewId == R.id.btnRequest) {
            openSummary(this, PaymentLinkSummaryActivity.class, "request");
        } else if (selectedViewId == R.id.btnPayment) {
            openSummary(this, PaymentLinkSummaryActivity.class, "payment");
        } else if (selectedViewId == R.id.ivPaymentLinkImage) {
            showImageSlideshow();
        }
    }

    @Override
    public void onItemClick(View view, int position, ArrayList<DocumentList> arrayList) {
        // Only the position is used; it indexes documentList once the dialog is confirmed.
        showDownloadDialog(position);
    }

    public static void setAnalyticsScreen(String analyticsScreen) {
        PaymentLinksDetailAcivity.analyticsScreen = analyticsScreen;
    }

    public static String getAnalyticsScreen() {
        return analyticsScreen;
    }

    public static String getAnalyticsItem() {
        return analyticsItem;
    }

    public static void setAnalyticsItem(String analyticsItem) {
        PaymentLinksDetailAcivity.analyticsItem = analyticsItem;
    }

    /**
     * The slideshow shows only the main image at position 0, not the attachment gallery, and does
     * nothing before the link has loaded or when it has no image URL.
     */
    private void showImageSlideshow() {
        if (paymentLink != null) {
            if (paymentLink.getImageUrl() != null && !paymentLink.getImageUrl().isEmpty()) {
                ArrayList<String> imageUrlList = new ArrayList<String>();
                imageUrlList.add(paymentLink.getImageUrl());
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageUrlList", imageUrlList);
                bundle.putInt("position", 0);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowFragment slideshow = SlideshowFragment.newInstance(PaymentLinksDetailAcivity.this);
                slideshow.setArguments(bundle);
                slideshow.show(ft, "slideshow");
            }
        }
    }
}
