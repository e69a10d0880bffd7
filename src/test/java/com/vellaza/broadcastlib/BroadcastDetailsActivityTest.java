/*
 * Robolectric tests drive the broadcast detail screen against the backend that the Backend rule
 * serves. Each test signs in, builds the activity with an "id" extra and waits for loading to end
 * before it checks any views. The helper open treats either a filled subject or a missing subject
 * view as the end of loading, so found and not-found broadcasts both come back ready. The helper
 * row waits for a RecyclerView holder to be bound, and answerYes checks the first entry of the
 * newest dialog before tapping it. The tests cover the read marker, link and image taps, document
 * downloads with their notifications, interlinks and the not-found layout.
 */
package com.vellaza.broadcastlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.vellaza.broadcastlib.activity.BroadcastDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastDetailsActivityTest {

    /**
     * The tests read and change backend.stub (its data, requests and base URL); Backend's static
     * helpers sign in and wait on conditions.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Signs in before setup(), so the load that creating the activity starts runs with the session
     * already in place.
     */
    private BroadcastDetailsActivity open(Intent intent) {
        Backend.signIn("+919876543210");
        // setup() takes the activity through create, start and resume, so its views exist once
        // this returns.
        BroadcastDetailsActivity activity = Robolectric.buildActivity(BroadcastDetailsActivity.class, intent).setup().get();
        // loaded: the subject is shown, or the not-found layout replaced the screen
        Backend.idleUntil(() -> activity.findViewById(R.id.broadcastlib_subject) == null
                || text(activity, R.id.broadcastlib_subject).length() > 0);
        return activity;
    }

    /**
     * Builds an explicit intent with the integer "id" extra that the screen loads; open(999) in
     * the last test uses an id the backend lacks.
     */
    private BroadcastDetailsActivity open(int id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), BroadcastDetailsActivity.class).putExtra("id", id));
    }

    /**
     * Casts without checks, so call it only while the view exists and is a TextView.
     */
    private static String text(BroadcastDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition returns null until the row is laid out, so this waits for
     * the holder before reading itemView.
     */
    private static View row(BroadcastDetailsActivity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        Backend.idleUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks "Yes" in the download dialog. */
    private static void answerYes() {
        // Assumes the download dialog is the latest dialog and offers its choices as list items;
        // the assertion makes sure item 0 is the "yes" string before it is tapped.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pdf_download_yes),
                items.getAdapter().getItem(0).toString());
        // performItemClick with a null view at position 0 fires the dialog's item listener as a
        // tap on the first entry.
        items.performItemClick(null, 0, 0);
    }

    @Test
    public void showsTheBroadcastMarksItReadAndOpensItsLinkAndImages() {
        // Id 11 has a URL, one image and two documents, as the later assertions show.
        BroadcastDetailsActivity activity = open(11);
        assertEquals("Annual meet", text(activity, R.id.broadcastlib_subject));
        assertEquals("Annual meet", activity.toolbar.getTitle().toString());
        assertTrue(text(activity, R.id.broadcastlib_description).startsWith("The annual meet is on 20 March."));
        assertEquals("Office of the director", text(activity, R.id.broadcastlib_sender));
        // The schedule is the time, a comma and two spaces, then the date, matched exactly.
        assertEquals("09:00 AM,  11 Mar, 2024", text(activity, R.id.broadcastlib_schedule));
        assertEquals("Register", text(activity, R.id.broadcastlib_url_title));
        // Opening the screen is enough to store "11" as a key in the "Forbinary_Broadcast"
        // preferences; the list screen test checks the same key.
        assertTrue(activity.getSharedPreferences("Forbinary_Broadcast", Context.MODE_PRIVATE).contains("11"));

        activity.findViewById(R.id.broadcastlib_url_button).performClick();
        // getNextStartedActivity takes the intent the button started; its data must be the
        // broadcast's URL.
        assertEquals(Uri.parse("https://meet.example/annual"), shadowOf(activity).getNextStartedActivity().getData());

        // the image goes to the strip (not the documents), and a tap opens the slideshow
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_image_gallery)).getAdapter().getItemCount());
        // The slideshow fragment is added after the tap has been handled, so the test waits for
        // the "slideshow" tag instead of checking it at once.
        row(activity, R.id.recycler_image_gallery, 0).findViewById(R.id.frame_layout).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
    }

    @Test
    public void documentsDownloadAfterYesAndNotify() throws Exception {
        // Grants storage permissions up front, so the yes answers below go straight to downloading
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With this second screen alive, the count of exactly two notifications further down shows
        // that a screen which started no download announces nothing.
        open(3); // a broadcast without documents, lower in the stack
        BroadcastDetailsActivity activity = open(11);
        // Row 0 is agenda.pdf and row 1 is seating.doc, as the steps below rely on.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_file)).getAdapter().getItemCount());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // a PDF is fetched from the stand-in into Downloads/<app name>/
        row(activity, R.id.recycler_file, 0).findViewById(R.id.llFileLinearLayout).performClick();
        answerYes();
        // Whitespace is stripped from app_name for the folder, so a name such as "My App" would
        // give Downloads/MyApp/agenda.pdf.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.app_name).replaceAll("\\s+", "") + "/agenda.pdf");
        // One notification means the PDF has finished; only then is the file compared byte for
        // byte with the "text" that broadcast_files holds for agenda.pdf.
        Backend.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertArrayEquals(backend.stub.data.getAsJsonObject("broadcast_files").getAsJsonObject("agenda.pdf")
                .get("text").getAsString().getBytes(StandardCharsets.UTF_8), Files.readAllBytes(pdf.toPath()));

        // any other document goes to the DownloadManager; its completion posts "Download Complete"
        row(activity, R.id.recycler_file, 1).findViewById(R.id.llFileLinearLayout).performClick();
        answerYes();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow records enqueued requests without fetching them, so
        // the count and the URI (base URL plus files/broadcasts/seating.doc) confirm the hand-off.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(backend.stub.baseUrl() + "files/broadcasts/seating.doc"),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        long id;
        // Reads back the id assigned to the single recorded request; try-with-resources closes the
        // cursor.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        // only this screen's download is announced, by the screen that started it
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Backend.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // The order of posted notifications is not relied on: it picks the one titled seating.doc
        // and checks its text.
        Notification done = posted.get(0).extras.getString(Notification.EXTRA_TITLE).equals("seating.doc") ? posted.get(0) : posted.get(1);
        assertEquals("Download Complete", done.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void linksOpenTheLinkedBroadcastAndTheWebPage() {
        BroadcastDetailsActivity activity = open(11);
        // row 0 is the divider under the documents
        row(activity, R.id.deeplinkRecycler, 1).findViewById(R.id.llParentLayout).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(BroadcastDetailsActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Opening that intent loads the linked broadcast, whose subject is "Parking rules".
        BroadcastDetailsActivity linked = open(link);
        assertEquals("Parking rules", text(linked, R.id.broadcastlib_subject));

        // Row 2 is a web link; the intent it starts carries the page URI as data.
        row(activity, R.id.deeplinkRecycler, 2).findViewById(R.id.llParentLayout).performClick();
        assertEquals(Uri.parse("https://meet.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void unknownBroadcastShowsTheNotFoundLayout() {
        // No broadcast has id 999, so open's wait ends once the subject view has been replaced.
        BroadcastDetailsActivity activity = open(999);
        assertNull(activity.findViewById(R.id.broadcastlib_subject));
        // btnBack is part of the not-found layout and finishes the activity.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
