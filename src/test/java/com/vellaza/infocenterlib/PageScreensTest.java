/*
 * Exercises PageLActivity, PageDActivity and PageGActivity, each opened with a "bucket_id" and an
 * "id" extra, against the Backend rule's stub. Helpers open a screen through setup, wait until a
 * recycler holds and lays out a given number of rows, pick an item in the latest AlertDialog, and
 * tap a row until its popup fragment is present. The tests follow taps into the dialer, popups,
 * slideshow and video fragments, and web and deep-link intents. They also follow downloads through
 * DownloadManager, whose completion broadcasts must lead to exactly one notification. The last
 * test checks which intent, with which flags, Back and Up start from each screen.
 */
package com.vellaza.infocenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonParser;
import com.vellaza.infocenterlib.activity.PageDActivity;
import com.vellaza.infocenterlib.activity.PageGActivity;
import com.vellaza.infocenterlib.activity.PageLActivity;
import com.vellaza.infocenterlib.activity.PageListActivity;
import com.vellaza.infocenterlib.popup.PagePopupFragment;
import com.vellaza.infocenterlib.popup.YoutubeDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stub.BackendStub;

/** The three page screens: list page (calls, popup, downloads, links), detail page, gallery page; their download notices, Back and Up. */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

    /**
     * A fresh rule for each test. Its stub serves the pages and files, logs requests and lets
     * tests edit the served JSON.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void signIn() {
        Backend.signIn("+919876543210");
    }

    /**
     * Generic over the screen class, so each test gets its own activity type back without a cast.
     */
    private static <T extends androidx.appcompat.app.AppCompatActivity> T open(Class<T> screen, int bucketId, int id) {
        Intent intent = new Intent().putExtra("bucket_id", bucketId).putExtra("id", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Checks for a null adapter first, so the wait does not throw before an adapter is set. It
     * also requires laid-out children so callers can touch rows at once.
     */
    private static RecyclerView shown(View root, int recyclerId, int rows) {
        RecyclerView recycler = root.findViewById(recyclerId);
        Backend.idleUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows
                && recycler.getChildCount() == rows);
        return recycler;
    }

    /**
     * Clicks the list item at the given position in the most recent AlertDialog. The tests pass 0
     * for the first, accepting, choice.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
    }

    /**
     * Waits on the "Popup Fragment" tag because the popup is added asynchronously. A popup still
     * showing under that tag would be returned instead, which is why callers dismiss one and wait
     * before tapping another.
     */
    private PagePopupFragment tapRow(PageLActivity activity, RecyclerView rows, int position) {
        rows.getChildAt(position).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Popup Fragment") != null);
        return (PagePopupFragment) activity.getSupportFragmentManager().findFragmentByTag("Popup Fragment");
    }

    @Test
    public void listPageCallsOpensThePopupAndDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // A dialer registered for this exact tel: intent lets the dial intent resolve in
        // Robolectric's package manager.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+911234567890")), dialer);
        // With storage permission already granted, the download below can proceed without the
        // screen asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        PageLActivity activity = open(PageLActivity.class, 1, 1);
        RecyclerView rows = shown(activity.getWindow().getDecorView(), R.id.infocenterlib_page_l_view, 3);
        assertEquals("Contacts and services", activity.toolbar.getTitle().toString());
        assertEquals("+911234567890",
                ((TextView) rows.getChildAt(0).findViewById(R.id.infocenterlib_item_phone_number)).getText().toString());

        // a phone row asks, then dials
        rows.getChildAt(0).performClick();
        // The phone row first shows a choice dialog, and item 0 leads to the ACTION_DIAL intent
        // checked below.
        choose(0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());

        // a row opens its popup: title, description, and its documents (the picture is left out)
        PagePopupFragment popup = tapRow(activity, rows, 1);
        View content = popup.getView();
        assertEquals("Swimming pool", ((TextView) content.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals("Open from 6 am to 9 pm, closed on Mondays.",
                ((TextView) content.findViewById(R.id.txtDetail)).getText().toString());
        RecyclerView documents = shown(content, R.id.pdfRecyclerview, 1);

        // a document downloads into Downloads/<app name>, and a notification says so
        documents.getChildAt(0).performClick();
        choose(0);
        // The target is Downloads/<app name with whitespace removed>/pool-rules.pdf. An app name
        // such as "My App" would give the folder "MyApp".
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.app_name).replaceAll("\\s+", "") + "/pool-rules.pdf");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Waits for both the file on disk and a posted notification, since the download and its
        // notice finish asynchronously.
        Backend.idleUntil(() -> file.exists() && !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(backend.stub.requests.contains("GET /files/infocenter/pool-rules.pdf"));

        // the links block opens the linked page through its deep link
        RecyclerView links = shown(activity.getWindow().getDecorView(), R.id.deeplinkRecycler, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDeepLinkRecycler).getVisibility());
        links.getChildAt(0).findViewById(R.id.llParentLayout).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("demovendor_sampleclient://page_d", link.getDataString());
        assertEquals(2, link.getIntExtra("id", -1));
        // Resolving the link through the package manager checks that the manifest routes this deep
        // link to PageDActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(PageDActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void popupShowsTheTappedRowsDocuments() {
        PageLActivity activity = open(PageLActivity.class, 1, 1);
        RecyclerView rows = shown(activity.getWindow().getDecorView(), R.id.infocenterlib_page_l_view, 3);
        PagePopupFragment pool = tapRow(activity, rows, 1);
        assertEquals(View.VISIBLE, pool.getView().findViewById(R.id.llDocuments).getVisibility());
        pool.dismiss();
        // Waiting until the first popup is gone keeps the next tapRow from returning it in place
        // of the gym popup.
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Popup Fragment") == null);

        PagePopupFragment gym = tapRow(activity, rows, 2);
        assertEquals("Gym", ((TextView) gym.getView().findViewById(R.id.txtHeader)).getText().toString());
        // Row 2 has no documents, so its documents block is hidden.
        assertEquals(View.GONE, gym.getView().findViewById(R.id.llDocuments).getVisibility());
    }

    @Test
    public void detailPageShowsTextPicturesDocumentsAndLinks() {
        PageDActivity activity = open(PageDActivity.class, 1, 2);
        View root = activity.getWindow().getDecorView();
        RecyclerView documents = shown(root, R.id.infocenterlib_page_d_list_view, 1);
        assertEquals("House rules", ((TextView) activity.findViewById(R.id.infocenterlib_page_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.infocenterlib_page_description)).getText().toString()
                .startsWith("Quiet hours"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infocenterlib_cover_image).getVisibility());
        shown(root, R.id.recycler_image_gallery, 1);
        shown(root, R.id.deeplinkRecycler, 2); // a divider row above the link: the page has documents

        // Tapping the cover image opens the slideshow fragment.
        activity.findViewById(R.id.infocenterlib_cover_image).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("slideshow") != null);

        View urlButton = activity.findViewById(R.id.infocenterlib_url_button);
        assertEquals(View.VISIBLE, urlButton.getVisibility());
        urlButton.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // toUri(0) flattens the whole intent, so the address is found whether it sits in the data
        // or in an extra.
        assertTrue(web.toUri(0).contains("https://association.example/rules"));
    }

    @Test
    public void galleryPageShowsPhotosVideosAndDocuments() {
        PageGActivity activity = open(PageGActivity.class, 2, 3);
        FlexboxLayout media = activity.findViewById(R.id.flVideoAndPhoto);
        Backend.idleUntil(() -> media.getChildCount() == 3); // two photos, one video
        assertEquals("Summer festival", activity.toolbar.getTitle().toString());
        shown(activity.getWindow().getDecorView(), R.id.recycler_file_gallery, 1);

        // Child 1 is the second photo, so the slideshow opens at position 1 over the two photos,
        // without the video.
        media.getChildAt(1).findViewById(R.id.llMainLayout).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        Fragment slideshow = activity.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertEquals(1, slideshow.getArguments().getInt("position"));
        assertEquals(2, slideshow.getArguments().getParcelableArrayList("galleryPhotos").size());

        // Child 2 is the video, whose tap opens the video dialog with its id in the arguments.
        media.getChildAt(2).findViewById(R.id.llMainLayout).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("youtube_player") != null);
        YoutubeDialogFragment video = (YoutubeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("youtube_player");
        assertEquals("M7lc1UVf-VE", video.getArguments().getString("youtube_id"));
        assertNotNull(video.getView().findViewById(R.id.youtubePlayerView));

        // a cover photo without an address: the page shows without its header
        BackendStub.find(backend.stub.list("infocenter_pages"), 3).getAsJsonObject("page").getAsJsonObject("data")
                .getAsJsonObject("cover_photo").addProperty("url", "");
        // The stub's page 3 is edited after the first screen loaded it, so this second screen
        // receives an empty cover address.
        PageGActivity noCover = open(PageGActivity.class, 2, 3);
        FlexboxLayout noCoverMedia = noCover.findViewById(R.id.flVideoAndPhoto);
        Backend.idleUntil(() -> noCoverMedia.getChildCount() == 3);
        assertEquals(View.GONE, noCover.findViewById(R.id.llHeaderMain).getVisibility());
    }

    @Test
    public void aFinishedDownloadIsAnnouncedOnlyByTheScreenThatStartedIt() {
        // Adds a second document to page 3, a Word file served by the stub itself, so the
        // gallery's file list shows two rows.
        BackendStub.find(backend.stub.list("infocenter_pages"), 3).getAsJsonObject("page").getAsJsonObject("data")
                .getAsJsonArray("document_list").add(JsonParser.parseString("{\"id\":32,\"upload_file_name\":\"minutes.docx\","
                        + "\"direct_upload_url\":\"" + backend.stub.baseUrl() + "files/infocenter/minutes.docx\","
                        + "\"upload_content_type\":\"application/msword\"}"));
        // two page screens lower in the stack, which download nothing
        shown(open(PageLActivity.class, 1, 1).getWindow().getDecorView(), R.id.infocenterlib_page_l_view, 3);
        // Both screens stay created beneath the gallery, so a notice from either would break the
        // count of one checked below.
        shown(open(PageDActivity.class, 1, 2).getWindow().getDecorView(), R.id.infocenterlib_page_d_list_view, 1);

        // the gallery page's Word document: yes, then the asked permission is granted
        PageGActivity gallery = open(PageGActivity.class, 2, 3);
        RecyclerView files = shown(gallery.getWindow().getDecorView(), R.id.recycler_file_gallery, 2);
        files.getChildAt(1).findViewById(R.id.llFileLinearLayout).performClick();
        // Item 0 accepts, and the grant is then given the way the comment above describes.
        choose(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission result is delivered by hand, with request code 1, after the grant is
        // recorded.
        gallery.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        long id;
        // The first row of an unfiltered query is read as the download just enqueued, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }

        // another download of the app finishes, then this one: one notification, under its own name
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100));
        // The first broadcast carries an id other than the enqueued one, and it must produce no
        // notice. This one carries the enqueued id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Backend.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notice, titled with the downloaded file's name.
        assertEquals(1, shown.size());
        assertEquals("minutes.docx", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void backAndUpFromAPageReturnToTheOnePageList() {
        // Expected on the Back and Up intents: bring the PageListActivity already in the stack to
        // the top, rather than stacking another.
        int toTheListBelow = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        PageLActivity list = open(PageLActivity.class, 1, 1);
        // Back with the drawer open only closes the drawer (whose animation does not run here)
        list.drawer.getDrawerLayout().openDrawer(list.drawer.getSlider(), false);
        // With the drawer open, Back must neither finish the screen nor start anything.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());
        // Closing without animation leaves the drawer closed at once, ready for the next Back.
        list.drawer.getDrawerLayout().closeDrawer(list.drawer.getSlider(), false);
        // Back again leaves, to the folder's page list below rather than a new one on top
        list.onBackPressed();
        Intent pages = shadowOf(list).getNextStartedActivity();
        assertEquals(PageListActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(1, pages.getIntExtra("bucket_id", -1));
        assertEquals(toTheListBelow, pages.getFlags());
        assertTrue(list.isFinishing());

        PageDActivity detail = open(PageDActivity.class, 1, 2);
        // Up is sent as the home menu item through onMenuItemSelected, as a toolbar tap would send
        // it.
        detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertEquals(toTheListBelow, shadowOf(detail).getNextStartedActivity().getFlags());

        // the gallery page's Up goes back to the screen it came from, as its Back does
        PageGActivity gallery = open(PageGActivity.class, 2, 3);
        // Up on PageGActivity finishes it without starting another screen.
        gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.isFinishing());
    }
}
