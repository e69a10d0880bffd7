/*
 * Robolectric tests cover the payment link screens: the detail screen as the in-app link opens it,
 * its document downloads, error handling, paying through the summary screen into the order
 * history, and the owner's list. openLink first checks that the link intent resolves to
 * PaymentLinksDetailAcivity and then builds that activity; loaded waits for clPaymentLink to
 * become visible, which marks a successful load. rowText waits for a bound row before reading one
 * of its TextViews. Some tests edit backend.stub.data before opening a screen, so the server's
 * next answers change.
 */
package com.vellaza.businesscenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.businesscenterlib.activity.CategoriesOrderHistoryActivity;
import com.vellaza.businesscenterlib.activity.PaymentLinkListActivity;
import com.vellaza.businesscenterlib.activity.PaymentLinkSummaryActivity;
import com.vellaza.businesscenterlib.activity.PaymentLinksDetailAcivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentLinksTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * The Robolectric application; shadowOf(app) tracks started activities and granted permissions
     * across all screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The detail screen as the in-app link "demovendor_sampleclient://payment_link" opens it. */
    private PaymentLinksDetailAcivity openLink(int id) {
        // ACTION_VIEW on the custom scheme URI with "id" and is_interlink_screen set; the
        // assertion checks the manifest's intent filter maps it to the detail activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("demovendor_sampleclient://payment_link"))
                .putExtra("id", id).putExtra("is_interlink_screen", true);
        assertEquals(PaymentLinksDetailAcivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(PaymentLinksDetailAcivity.class, intent).setup().get();
    }

    private static PaymentLinksDetailAcivity loaded(PaymentLinksDetailAcivity detail) {
        // A missing or failed link never shows clPaymentLink, so use this only for links expected
        // to load.
        Backend.idleUntil(() -> detail.findViewById(R.id.clPaymentLink).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String rowText(RecyclerView list, int position, int textId) {
        Backend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    @Test
    public void linkShowsThePaymentLinkWithItsAttachmentsAndLinks() {
        Backend.signIn("+919876543210");
        // Link 12 has a price of 250.0, one image, two documents and two links, as the assertions
        // show.
        PaymentLinksDetailAcivity detail = loaded(openLink(12));

        assertEquals("Annual membership", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Membership fee for one year", ((TextView) detail.findViewById(R.id.txtProductDescription)).getText().toString());
        // The expected price goes through AnalyticsUtils.formatPrice, so the check follows
        // whatever currency format the app uses.
        assertEquals(AnalyticsUtils.formatPrice("250.0"), ((TextView) detail.findViewById(R.id.txtProductPrice)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llAmount).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPayment).getVisibility());
        // image attachments in the gallery, documents in the file list
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_image_gallery)).getAdapter().getItemCount());
        RecyclerView files = detail.findViewById(R.id.recycler_file);
        assertEquals(2, files.getAdapter().getItemCount());
        // Row 1 is rules.docx; row 0 is brochure.pdf, which the download test uses.
        assertEquals("rules.docx", rowText(files, 1, R.id.txtPdfName));
        // the link's own URL first, then its interlinks
        RecyclerView links = detail.findViewById(R.id.deeplinkRecycler);
        assertEquals(2, links.getAdapter().getItemCount());
        assertEquals("Membership terms", rowText(links, 0, R.id.txtItemLink));
        assertEquals("Volunteer day", rowText(links, 1, R.id.txtItemLink));

        // Tapping the header image opens the "slideshow" fragment, which is added later, hence the
        // wait.
        detail.findViewById(R.id.ivPaymentLinkImage).performClick();
        Backend.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
    }

    @Test
    public void documentsDownloadAfterYesAndThePermissions() {
        Backend.signIn("+919876543210");
        PaymentLinksDetailAcivity detail = loaded(openLink(12));
        RecyclerView files = detail.findViewById(R.id.recycler_file);
        // Called only to wait until row 1 is bound; the returned text is ignored.
        rowText(files, 1, R.id.txtPdfName);

        // rules.docx: yes, then the asked permissions are granted
        files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llFileLinearLayout).performClick();
        // Item 0 is yes; no storage permission is granted yet, so the screen asks for it with
        // request code 1.
        chooseInDialog(0);
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permissions and then delivers the result by hand; after that one DownloadManager request
        // is recorded.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id;
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            // The request URI ends with the document's path under files/payment_links.
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)).endsWith("/files/payment_links/rules.docx"));
        }

        // brochure.pdf: through PdfDownloadTask into Downloads/<app name>
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llFileLinearLayout).performClick();
        chooseInDialog(0);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name).replaceAll("\\s+", "") + "/brochure.pdf");
        // Waits until the file holds 593 bytes and exactly one notification, titled brochure.pdf,
        // has been posted; the docx has none yet.
        Backend.idleUntil(() -> pdf.length() == 593 && notificationTitles().equals(Arrays.asList("brochure.pdf")));

        // the completed DownloadManager download is announced under its own name, others are not
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Backend.idleUntil(() -> notificationTitles().size() == 2);
        assertTrue(notificationTitles().contains("rules.docx"));
    }

    /**
     * Collects the titles in the order the NotificationManager shadow returns them.
     */
    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /**
     * Taps a list entry of the latest dialog by position; unlike answerYes in the broadcast test,
     * the label is not checked.
     */
    private static void chooseInDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void errorsLeadToSignInNotFoundOrTheErrorPanel() {
        Backend.signIn("+919876543210");
        // No link has id 99, so the screen switches to the not-found layout that holds btnBack.
        PaymentLinksDetailAcivity missing = openLink(99);
        Backend.idleUntil(() -> missing.findViewById(R.id.btnBack) != null);

        // Replacing the first entry of payment_links with a bare string breaks the answer for link
        // 12, so the screen shows the error panel with the generic message.
        backend.stub.data.getAsJsonArray("payment_links").set(0, new JsonPrimitive("broken"));
        PaymentLinksDetailAcivity failed = openLink(12);
        View errorPanel = failed.findViewById(R.id.llErrorLayout);
        Backend.idleUntil(() -> errorPanel.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.oops_something_went_wrong),
                ((TextView) failed.findViewById(R.id.txtResponseMessage)).getText().toString());

        // The backend rejects this number: the session's mobile number is cleared and
        // OnBoardingActivity is started.
        Backend.signIn("+910000000001");
        openLink(12);
        AppSettings session = new AppSettings(app);
        Backend.idleUntil(() -> session.getMobileNumber() == null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fendaza.teamlatagoel.activity.OnBoardingActivity", restart.getComponent().getClassName());
    }

    @Test
    public void priceAndPayButtonShowOnlyForAPrice() {
        Backend.signIn("+919876543210");
        // Link 13 has no price: the amount row is INVISIBLE, so it keeps its space, while the
        // payment request row is GONE.
        PaymentLinksDetailAcivity free = loaded(openLink(13));
        assertEquals(View.INVISIBLE, free.findViewById(R.id.llAmount).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.llRequestPayment).getVisibility());
    }

    @Test
    public void payPlacesAnUnpaidOrderThatPreviousOrdersList() {
        Backend.signIn("+919876543210");
        PaymentLinksDetailAcivity detail = loaded(openLink(12));
        detail.findViewById(R.id.btnPayment).performClick();
        // The pay button starts the summary screen with REQUEST_TYPE_STRING set to "payment".
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentLinkSummaryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("payment", pay.getStringExtra("REQUEST_TYPE_STRING"));

        PaymentLinkSummaryActivity summary = Robolectric.buildActivity(PaymentLinkSummaryActivity.class, pay).setup().get();
        assertEquals("Annual membership", ((TextView) summary.findViewById(R.id.txtName)).getText().toString());
        // Placing the order fills the response message with order_placed, formatted with the order
        // number PLO-1 and the status unpaid.
        summary.findViewById(R.id.btnPayment).performClick();
        TextView message = summary.findViewById(R.id.txtResponseMessage);
        Backend.idleUntil(() -> message.length() > 0);
        assertEquals(summary.getString(R.string.order_placed, "PLO-1", "unpaid"), message.getText().toString());
        // The stored order is read back: unpaid, of type payment, for an amount of 250.
        JsonObject order = backend.stub.list("payment_link_orders").get(0).getAsJsonObject();
        assertEquals("unpaid", order.get("status").getAsString());
        assertEquals("payment", order.get("order_type").getAsString());
        assertEquals(250f, order.get("amount").getAsFloat(), 0f);

        // clickMenuItem returns true only if the menu item was handled; the history screen
        // receives PAYMENT_LINK_ID 12.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.business_category_history));
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(12, history.getIntExtra("PAYMENT_LINK_ID", 0));
        CategoriesOrderHistoryActivity orders = Robolectric.buildActivity(CategoriesOrderHistoryActivity.class, history).setup().get();
        ListView list = orders.findViewById(R.id.lvOrders);
        // The list's empty view being set is taken as the end of loading.
        Backend.idleUntil(() -> list.getEmptyView() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Each history row reads order number, formatted price and status, separated by " · ".
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("PLO-1 · " + AnalyticsUtils.formatPrice("250.0") + " · unpaid"));
    }

    @Test
    public void listOpensALinkWhoseBackReturnsToTheList() {
        // The list screen is opened as an owner; setIsOwner is called on the session that signIn
        // returns.
        Backend.signIn("+919876543210").setIsOwner(true);
        PaymentLinkListActivity list = Robolectric.buildActivity(PaymentLinkListActivity.class).setup().get();
        ListView links = list.findViewById(R.id.lvPaymentLinks);
        Backend.idleUntil(() -> links.getAdapter() != null);
        assertEquals(2, links.getAdapter().getCount());
        assertEquals("Volunteer day", links.getAdapter().getItem(1).toString());
        // Item 0 is link 12 and item 1 is "Volunteer day".
        links.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(12, open.getIntExtra("id", 0));

        PaymentLinksDetailAcivity detail = loaded(Robolectric.buildActivity(PaymentLinksDetailAcivity.class, open).setup().get());
        // Back from a detail screen opened from the list starts PaymentLinkListActivity again.
        detail.onBackPressed();
        assertEquals(PaymentLinkListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Index 1 is removed before index 0 so the second removal still hits a valid index; with
        // no links the owner layout shows the nts header text.
        backend.stub.data.getAsJsonArray("payment_links").remove(1);
        backend.stub.data.getAsJsonArray("payment_links").remove(0);
        PaymentLinkListActivity empty = Robolectric.buildActivity(PaymentLinkListActivity.class).setup().get();
        Backend.idleUntil(() -> empty.ownerLayout.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.nts_header_payment_links), empty.headerText.getText().toString());
    }
}
