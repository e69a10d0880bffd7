/*
 * Drives the report list screen against the Backend stub. It covers reaching the screen from the
 * home drawer, the first page of the signed-in user's reports, page 2 loading on scroll, and the
 * form button. It also covers the empty state for a number with no reports, a reply without
 * pagination, and a 404. Each test starts from ReportTesting.setUp in the @Before method under the
 * Backend rule. The failure test points the api.base.url system property first at a one-off
 * HttpServer and then at a path the stub does not serve.
 */
package com.vellaza.reportlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.activity.MainActivity;
import com.fendaza.teamlatagoel.testing.Backend;
import com.mikepenz.materialdrawer.Drawer;
import com.sun.net.httpserver.HttpServer;
import com.vellaza.reportlib.R;
import com.vellaza.reportlib.ReportTesting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        ReportTesting.setUp();
    }

    /**
     * Reads the text of the TextView with the given id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersReportsPagedOnScrollAndOpensTheForm() {
        // the drawer's Report item (7) starts the list by its name
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With activity checks on, starting an activity that the manifest does not declare fails,
        // so the drawer's intent must resolve.
        shadowOf(home.getApplication()).checkActivities(true);
        Drawer drawer = home.drawer;
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        RecyclerView items = drawer.getRecyclerView();
        // getPosition turns the drawer identifier 7 into its adapter position, which may differ
        // from 7 when headers or dividers come first.
        int position = drawer.getPosition(7);
        items.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // test waits after scrolling before clicking.
        Backend.idleUntil(() -> items.findViewHolderForAdapterPosition(position) != null);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), open.getComponent().getClassName());

        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.report_List_Recycler);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 11); // a page of 10 and the footer
        // Lays out the bound rows so that findViewByPosition(0) finds a view.
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Water tanker did not arrive", text(first, R.id.txtTopic));
        assertEquals("Water supply", text(first, R.id.txtCategory));
        assertEquals("Submitted", text(first, R.id.txtSubmitStatus));
        assertEquals("(2)", text(first, R.id.txtCommentCount));
        // Only the end of the text is checked, because the date is the last part of what the row
        // shows.
        assertTrue(text(first, R.id.txtDateTime).endsWith("14 jun 2024"));

        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // The largest scroll offset is the content height minus the viewport height; for example,
        // 3000 minus 1000 gives 2000. Scrolling there reaches the bottom and triggers the next
        // page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // The count grows from 11 to 13 once page 2 has been added.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(backend.stub.requests.contains("GET /api/v1/me/reports?page=2&mode=page_data"));

        // The send button opens the report form for a result, so the started intent is taken from
        // the for-result queue.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(ReportSubmitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void showsTheEmptyStateWithoutReports() {
        // A second number for which the stub has no reports, so the list comes back empty.
        Backend.signIn("+919812345678");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        View empty = activity.findViewById(R.id.llErrorLayout);
        Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.nts_normal_error_text_report),
                ((TextView) activity.findViewById(R.id.txtResponseMessage)).getText().toString());
        // The list container is hidden while the empty-state layout is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.rlRecyclerviewContainer).getVisibility());
    }

    @Test
    public void aReplyWithoutPaginationOrA404LeavesAWorkingScreen() throws Exception {
        // a successful reply without pagination (an empty object) says the request failed
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length 2 is the byte count of "{}", the body written on the next line.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        // The property is set before the activity is built, so its request goes to this server.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        Backend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The server is stopped only after the toast appears, which proves the reply has been
        // handled.
        server.stop(0);
        assertEquals(activity.getString(R.string.api_request_failed), ShadowToast.getTextOfLatestToast());

        // a 404 shows the not-found screen, whose back button closes it
        System.setProperty("api.base.url", backend.stub.baseUrl() + "gone/");
        ReportActivity gone = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // The back button exists only once the not-found screen has been inflated, so the test
        // waits for findViewById to stop returning null.
        Backend.idleUntil(() -> gone.findViewById(R.id.btnBack) != null);
        gone.findViewById(R.id.btnBack).performClick();
        // The back button finishes the activity.
        assertTrue(gone.isFinishing());
    }
}
