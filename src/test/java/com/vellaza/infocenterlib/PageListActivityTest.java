/*
 * Drives PageListActivity, given a folder id as "bucket_id", against the Backend rule's stub. open
 * waits until the given rows and the loading row under them are both in the adapter and laid out.
 * clickRow taps a row and reduces the started intent to a string, so each test compares plain
 * text. Bucket 1 shows a header image row above two pages, and bucket 2 shows two pages with no
 * header. The tests cover the title and header, the screen each row opens, paging up to the total,
 * and an unknown folder id.
 */
package com.vellaza.infocenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonParser;
import com.vellaza.infocenterlib.activity.PageDActivity;
import com.vellaza.infocenterlib.activity.PageGActivity;
import com.vellaza.infocenterlib.activity.PageLActivity;
import com.vellaza.infocenterlib.activity.PageListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A folder's pages: title, header image, paging, and a row opening the screen its category names. */
@RunWith(RobolectricTestRunner.class)
public class PageListActivityTest {

    /**
     * A fresh rule for each test, whose stub serves the folders and pages and logs the requests.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void signIn() {
        Backend.signIn("+919876543210");
    }

    /**
     * rows counts every row above the loading row, including the header image row, so open(1, 3)
     * waits for four items and four children.
     */
    private PageListActivity open(int bucketId, int rows) {
        Intent intent = new Intent().putExtra("bucket_id", bucketId);
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.infocenterlib_pages_recycler_view);
        // the rows and the loading row under them
        Backend.idleUntil(() -> pages.getAdapter().getItemCount() == rows + 1 && pages.getChildCount() == rows + 1);
        return activity;
    }

    /**
     * Returns the data string when the intent names no component. Otherwise it returns "class
     * bucketId/id", with -1 for a missing extra. For example, row 2 of folder 1 gives
     * PageDActivity's name followed by " 1/2".
     */
    private String clickRow(PageListActivity activity, int position) {
        RecyclerView pages = activity.findViewById(R.id.infocenterlib_pages_recycler_view);
        pages.getChildAt(position).findViewById(R.id.llMainLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName()
                + " " + next.getIntExtra("bucket_id", -1) + "/" + next.getIntExtra("id", -1);
    }

    @Test
    public void pagesShowWithTheFolderNameAndHeaderImage() {
        PageListActivity activity = open(1, 3); // the header image and two pages
        // The toolbar title is the folder's name.
        assertEquals("Community guide", activity.toolbar.getTitle().toString());
        RecyclerView pages = activity.findViewById(R.id.infocenterlib_pages_recycler_view);
        // Row 1 holds the first page, since row 0 holds the header image.
        assertEquals("Contacts and services",
                ((TextView) pages.getChildAt(1).findViewById(R.id.infocenterlib_page_name)).getText().toString());
        View header = pages.getChildAt(0).findViewById(R.id.imgHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The slideshow fragment is looked up by tag after a wait, because fragment commits run
        // asynchronously.
        header.performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/buckets/1/pages.json?page=1"));
    }

    @Test
    public void aRowOpensTheScreenItsCategoryNames() {
        PageListActivity folder = open(1, 3);
        // In folder 1, row 1 opens PageLActivity for page 1 and row 2 opens PageDActivity for page
        // 2.
        assertEquals(PageLActivity.class.getName() + " 1/1", clickRow(folder, 1));
        assertEquals(PageDActivity.class.getName() + " 1/2", clickRow(folder, 2));

        PageListActivity events = open(2, 2); // no header image
        assertEquals(PageGActivity.class.getName() + " 2/3", clickRow(events, 0));
        // The last row of bucket 2 starts an intent that names no component and whose data holds a
        // web address.
        assertTrue(clickRow(events, 1).contains("https://association.example/"));
    }

    @Test
    public void pagingStopsAtTheTotal() {
        // Adds fifteen pages, ids 100 to 114, to bucket 2's two, making seventeen.
        for (int id = 100; id < 115; id++) {
            backend.stub.list("infocenter_pages").add(JsonParser.parseString("{\"id\":" + id
                    + ",\"bucket_id\":2,\"category\":\"detail_template\",\"title\":\"Notice " + id + "\",\"page\":{}}"));
        }
        Intent intent = new Intent().putExtra("bucket_id", 2);
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.infocenterlib_pages_recycler_view);
        Backend.idleUntil(() -> pages.getAdapter().getItemCount() == 11); // 10 pages and the loading row
        for (int i = 0; i < 6; i++) {
            pages.scrollBy(0, 3000);
            Backend.idleUntil(() -> true);
        }
        // Eighteen items: all seventeen pages and the loading row, so the second page brought the
        // last seven.
        Backend.idleUntil(() -> pages.getAdapter().getItemCount() == 18);
        // Scrolling further must not request a third page once the total is reached.
        for (int i = 0; i < 6; i++) {
            pages.scrollBy(0, 3000);
            Backend.idleUntil(() -> true);
        }
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/buckets/2/pages.json?page=2"));
        assertFalse(backend.stub.requests.contains("GET /api/v1/en/buckets/2/pages.json?page=3"));
        assertEquals(18, pages.getAdapter().getItemCount());
    }

    @Test
    public void unknownFolderShowsNotFound() {
        Intent intent = new Intent().putExtra("bucket_id", 99);
        PageListActivity activity = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
        // btnBack is looked up only after it is in the view hierarchy, and tapping it must finish
        // the screen.
        Backend.idleUntil(() -> activity.findViewById(R.id.btnBack) != null);
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
