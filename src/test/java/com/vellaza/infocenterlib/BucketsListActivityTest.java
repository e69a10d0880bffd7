/*
 * Drives the folder screen, BucketsListActivity, and the search screen under Robolectric, against
 * the Backend rule's stub, which serves the data and logs each request as a string. A signed-in
 * session is set up before every test. Most tests reach the screen through open(), which keeps the
 * controller in a field so the test can later pause, destroy or recreate that same instance.
 * Assertions read on-screen text and visibility, the next started intent, the stub's request log
 * and the session's guide flag. Item counts include a trailing loading row, so two folders show as
 * three items.
 */
package com.vellaza.infocenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.activity.MainActivity;
import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mikepenz.materialdrawer.Drawer;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.infocenterlib.activity.BucketsListActivity;
import com.vellaza.infocenterlib.activity.PageDActivity;
import com.vellaza.infocenterlib.activity.PageListActivity;
import com.vellaza.infocenterlib.activity.SearchableActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Folders (grid or list, paged, empty state, guide, re-created) and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class BucketsListActivityTest {

    /**
     * A fresh rule for each test. Its stub holds the served data, reached through data and list,
     * and the recorded requests the assertions read.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Returned by signing in. The guide tests read and set the "info_center_grid" guide flag on
     * it.
     */
    private AppSettings session;
    /**
     * Set by open() and by the test that builds the screen by hand, so a test can drive that same
     * instance's lifecycle afterwards.
     */
    private ActivityController<BucketsListActivity> controller;

    @Before
    public void signIn() {
        session = Backend.signIn("+919876543210");
    }

    /**
     * setup runs the screen through create, start, resume and visible. Waiting for the
     * buckets.json request alone could return before the answer is shown. Requiring more than one
     * item means at least one folder is present beside the loading row.
     */
    private BucketsListActivity open() {
        controller = Robolectric.buildActivity(BucketsListActivity.class).setup();
        BucketsListActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.infocenterlib_buckets_recycler_view);
        Backend.idleUntil(() -> backend.stub.requests.stream().anyMatch(r -> r.contains("buckets.json"))
                && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        return activity;
    }

    @Test
    public void foldersShowInTheGridAndOpenTheirPages() {
        BucketsListActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.infocenterlib_buckets_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount()); // two folders and the loading row
        // An item count does not mean rows are laid out, and the child views are needed before
        // their text can be read.
        Backend.idleUntil(() -> grid.getChildCount() > 0);
        View first = grid.getChildAt(0);
        assertEquals("Community guide", ((TextView) first.findViewById(R.id.txtHeadingName)).getText().toString());
        assertEquals("CG", ((TextView) first.findViewById(R.id.txtLabel)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.txtListCount)).getText().toString());
        // the guide came up once, and is marked as shown
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("guide_dailog"));
        assertFalse(session.shouldShowGuide("info_center_grid"));

        // Tapping the card of the first folder, id 1, starts PageListActivity with that id as
        // "bucket_id".
        first.findViewById(R.id.cardFolder).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("bucket_id", -1));
        // Requests are logged as "GET " followed by the path and query.
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/buckets.json?page=1"));
    }

    @Test
    public void drawerItemSixOpensTheInfoCenter() {
        // checkActivities(true) makes Robolectric fail the start of an activity the manifest does
        // not declare, so the drawer's intent must resolve.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home.getApplication()).checkActivities(true);
        Drawer drawer = home.drawer;
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        RecyclerView items = drawer.getRecyclerView();
        // Maps drawer identifier 6 to its adapter position. The row is scrolled to and waited for
        // because a view holder exists only once that position is bound.
        int position = drawer.getPosition(6);
        items.scrollToPosition(position);
        Backend.idleUntil(() -> items.findViewHolderForAdapterPosition(position) != null);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        // One pass with an always-true condition lets any work the click posted run before the
        // started activity is read.
        Backend.idleUntil(() -> true);
        assertEquals(BucketsListActivity.class.getName(),
                shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideIsNotShownAgain() {
        // Marking the guide as shown before the screen opens must keep the guide fragment from
        // being added.
        session.setGuideShown("info_center_grid");
        BucketsListActivity activity = open();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guide_dailog"));
    }

    @Test
    public void noFoldersShowsTheEmptyState() {
        // Puts an empty array under "infocenter_buckets". open() cannot be used here, because it
        // waits for more than one item.
        backend.stub.data.add("infocenter_buckets", new JsonArray());
        BucketsListActivity activity = Robolectric.buildActivity(BucketsListActivity.class).setup().get();
        View errorLayout = activity.findViewById(R.id.llErrorLayout);
        Backend.idleUntil(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.nts_header_infocenter),
                ((TextView) activity.findViewById(R.id.txtResponseMessage)).getText().toString());
    }

    @Test
    public void gridOrListChoiceIsKept() {
        BucketsListActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSwitcherGrid).getVisibility());
        // The grid/list menu item swaps which switcher is visible.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.info_center_grid_list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSwitcherList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewSwitcherGrid).getVisibility());

        // The instance is destroyed so that the choice has to carry over into a new screen built
        // by open().
        controller.pause().stop().destroy();
        BucketsListActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.viewSwitcherList).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.viewSwitcherGrid).getVisibility());
        RecyclerView list = again.findViewById(R.id.llRecyclerviewBucketList);
        // Reading the first row checks that the list is filled, not only visible.
        Backend.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("Community guide",
                ((TextView) list.getChildAt(0).findViewById(R.id.txtHeadingName)).getText().toString());
    }

    @Test
    public void foldersAndPagesAreLoadedAgainWhenTheScreenIsRecreated() {
        open();
        controller.recreate(); // a rotation, or Refresh on the no-internet snackbar
        RecyclerView grid = controller.get().findViewById(R.id.infocenterlib_buckets_recycler_view);
        // Three items (two folders and the loading row) and three laid-out children show that the
        // new instance bound the folders again.
        Backend.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);

        ActivityController<PageListActivity> folder = openFolder();
        folder.recreate();
        RecyclerView pages = folder.get().findViewById(R.id.infocenterlib_pages_recycler_view);
        // Four items: the header image row, two pages and the loading row.
        Backend.idleUntil(() -> pages.getAdapter().getItemCount() == 4 && pages.getChildCount() == 4);
    }

    @Test
    public void answersThatComeWhileTheScreenIsAwayShowOnItsReturn() {
        // left while the first folders are on their way (the looper has not run), back once they have come
        controller = Robolectric.buildActivity(BucketsListActivity.class).create().start().resume();
        RecyclerView grid = controller.get().findViewById(R.id.infocenterlib_buckets_recycler_view);
        // A one-element array gives the anonymous observer a flag that the lambda below can read.
        boolean[] answered = {false};
        // The observer is registered before the screen leaves, so the flag records the folder
        // answer reaching the adapter while the screen is stopped.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        // Stops the screen, with its state saved, while the folder request is still unanswered.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Runs until the answer has reached the adapter while the screen is still stopped.
        Backend.idleUntil(() -> answered[0]);
        // The same instance comes back, and its grid must show the answer that arrived while it
        // was away.
        controller.restart().resume().visible();
        Backend.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);

        // the same with a folder's pages
        ActivityController<PageListActivity> folder = Robolectric.buildActivity(PageListActivity.class,
                new Intent().putExtra("bucket_id", 1)).create().start().resume();
        folder.pause().saveInstanceState(new Bundle()).stop();
        // A non-null getPagination is taken as the sign that the pages answer arrived while the
        // screen was stopped.
        Backend.idleUntil(() -> folder.get().getPagination() != null);
        folder.restart().resume().visible();
        RecyclerView pages = folder.get().findViewById(R.id.infocenterlib_pages_recycler_view);
        Backend.idleUntil(() -> pages.getAdapter().getItemCount() == 4 && pages.getChildCount() == 4);
    }

    /** A folder with a header image: its header, two pages and the loading row. */
    private static ActivityController<PageListActivity> openFolder() {
        ActivityController<PageListActivity> folder = Robolectric.buildActivity(PageListActivity.class,
                new Intent().putExtra("bucket_id", 1)).setup();
        // The wait covers laid-out children as well as items, so callers can touch rows right
        // away.
        RecyclerView pages = folder.get().findViewById(R.id.infocenterlib_pages_recycler_view);
        Backend.idleUntil(() -> pages.getAdapter().getItemCount() == 4 && pages.getChildCount() == 4);
        return folder;
    }

    @Test
    public void pagingStopsAtTheTotal() {
        // Adds thirteen folders, ids 10 to 22, to the stub's two, making fifteen in all.
        JsonArray buckets = backend.stub.list("infocenter_buckets");
        for (int id = 10; id < 23; id++) {
            buckets.add(JsonParser.parseString("{\"id\":" + id + ",\"name\":{\"text\":\"Folder " + id
                    + "\"},\"label\":\"f\"}"));
        }
        BucketsListActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.infocenterlib_buckets_recycler_view);
        // Eleven items: a first page of ten folders and the loading row.
        Backend.idleUntil(() -> grid.getAdapter().getItemCount() == 11);
        // Large scrolls, each followed by a looper pass, reach the bottom of the grid and set off
        // the next page load.
        for (int i = 0; i < 5; i++) {
            grid.scrollBy(0, 2000);
            Backend.idleUntil(() -> true);
        }
        Backend.idleUntil(() -> grid.getAdapter().getItemCount() == 16); // 15 folders and the loading row
        // Scrolling past the end must not ask for a third page, since the second page already
        // brought the total of fifteen.
        for (int i = 0; i < 5; i++) {
            grid.scrollBy(0, 2000);
            Backend.idleUntil(() -> true);
        }
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/buckets.json?page=2"));
        assertFalse(backend.stub.requests.contains("GET /api/v1/en/buckets.json?page=3"));
        // Still fifteen folders and the loading row.
        assertEquals(16, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsPagesAndOpensThem() {
        BucketsListActivity list = open();
        // The menu item starts SearchableActivity, and the test then builds that screen from the
        // very intent that was started.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.info_center_search));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, started).setup();
        SearchableActivity search = controller.get();
        openFolder(); // a folder with a header image, visited while the search screen is open
        EditText query = search.findViewById(R.id.edtSearch);
        query.setText("quiet hours");
        // Sending the IME search action runs the query the way the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.searchRecyclerView);
        // the result and the (empty) loading row
        Backend.idleUntil(() -> results.getAdapter().getItemCount() == 2 && results.getChildCount() == 2);
        View row = results.getChildAt(0);
        assertEquals("House rules", ((TextView) row.findViewById(R.id.infocenterlib_page_name)).getText().toString());
        assertEquals("Community guide", ((TextView) row.findViewById(R.id.txtPageFolderName)).getText().toString());
        // The space in the query is sent percent-encoded.
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/info-center/search?query=quiet%20hours"));

        // The result opens PageDActivity with page id 2 and its folder id 1.
        row.findViewById(R.id.llMainLayout).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(PageDActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("id", -1));
        assertEquals(1, page.getIntExtra("bucket_id", -1));

        query.setText("no such words");
        // A query that matches nothing shows the message and leaves one item in the adapter, the
        // loading row.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View message = search.findViewById(R.id.txtSearchMessage);
        Backend.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getItemCount());
    }
}
