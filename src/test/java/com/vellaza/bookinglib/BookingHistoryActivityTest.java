/*
 * Tests the booking history screen against the stub. Active and past tabs split bookings by date
 * against today, and a row opens BookingHistoryDetailActivity with its id. Further pages load on
 * scroll until none remain, and a failed page keeps the rows already shown and is asked for again
 * on a later scroll. Tab fragments accept a visibility hint before they have a view, and a user
 * with no bookings sees the empty state. book copies the stub's first booking with a new id,
 * display id and date, and rows counts list items minus the footer.
 */
package com.vellaza.bookinglib;

import static com.vellaza.bookinglib.Screens.count;
import static com.vellaza.bookinglib.Screens.row;
import static com.vellaza.bookinglib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.vellaza.bookinglib.activity.BookingHistoryActivity;
import com.vellaza.bookinglib.activity.BookingHistoryDetailActivity;
import com.vellaza.bookinglib.history.BookingHistoryFragment;
import com.vellaza.bookinglib.history.UpcomingBookingHistoryFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BookingHistoryActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Set by open, or directly by the test that passes an intent, and read by list and rows.
     */
    private BookingHistoryActivity activity;

    private BookingHistoryActivity open(String number) {
        Backend.signIn(number);
        activity = Robolectric.buildActivity(BookingHistoryActivity.class).setup().get();
        return activity;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rvBookingHistory);
    }

    /** Rows shown, the footer row left out. */
    private int rows() {
        // -1 while the list cannot be found keeps the idle conditions waiting rather than failing.
        // Worked example: 3 items, footer included, gives 2 rows.
        return list() == null ? -1 : count(list()) - 1;
    }

    private void book(int id, int dayOffset) {
        // deepCopy keeps the stub's first booking unchanged while the copy is edited.
        JsonObject booking = backend.stub.list("bookings").get(0).getAsJsonObject().deepCopy();
        booking.addProperty("id", id);
        // Worked example: id 10 gives "bk-00010", which the row shows as "BK-00010".
        booking.addProperty("display_id", "bk-000" + id);
        // Offset 0 is today, -1 is yesterday and 1 is tomorrow.
        booking.addProperty("booking_date", LocalDate.now().plusDays(dayOffset).toString());
        backend.stub.list("bookings").add(booking);
    }

    @Test
    public void activeFromTheBookingDateOnPreviousBeforeItEachOpensTheDetail() {
        book(10, 0);
        book(11, -1);
        open("+919876543210");
        // Today's booking counts as active: this tab shows BK-00010 and the existing BK-00002.
        Backend.idleUntil(() -> rows() == 2);
        assertEquals("BK-00010", text(row(list(), 0), R.id.tvBookingID));
        assertEquals("BK-00002", text(row(list(), 1), R.id.tvBookingID));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The past tab holds yesterday's BK-00011 and the existing BK-00001.
        Backend.idleUntil(() -> rows() == 2 && text(row(list(), 0), R.id.tvBookingID).equals("BK-00011"));
        assertEquals("BK-00001", text(row(list(), 1), R.id.tvBookingID));
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/me/bookings?mode=past&page=1"));

        row(list(), 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the numeric id 1 of row BK-00001 as "booking_id".
        assertEquals(1, detail.getIntExtra("booking_id", 0));
    }

    /** Scrolls on once all rows are shown: no further page is loading. */
    private void scrollPastTheLastPage() {
        list().scrollBy(0, 300);
        // After 12 rows the footer is at index 12, and its spinner stays gone because no page is
        // loading.
        assertEquals(View.GONE, row(list(), 12).findViewById(R.id.pbFooter).getVisibility());
    }

    @Test
    public void pagesMoreBookingsOnScroll() {
        // Ids 20 to 30 make 11 bookings for tomorrow and 11 for yesterday (ids 40 to 50). With the
        // two existing bookings, each tab has 12: a page of 10, then 2.
        for (int id = 20; id < 31; id++) {
            book(id, 1);
            book(id + 20, -1);
        }
        open("+919876543210");
        Backend.idleUntil(() -> rows() == 10);
        list().scrollBy(0, 300);
        Backend.idleUntil(() -> rows() == 12);
        // Reaching the end of the list asks for page 2 of the active tab.
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/me/bookings?mode=active&page=2"));
        scrollPastTheLastPage();

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Backend.idleUntil(() -> rows() == 10);
        list().scrollBy(0, 300);
        Backend.idleUntil(() -> rows() == 12);
        scrollPastTheLastPage();
    }

    @Test
    public void aFailedLaterPageKeepsTheRowsShownAndIsAskedForAgain() throws Exception {
        for (int id = 20; id < 31; id++) {
            book(id, -1);
        }
        Backend.signIn("+919876543210");
        // The "type" extra opens the past tab directly, which holds the 11 added bookings plus
        // BK-00001.
        activity = Robolectric.buildActivity(BookingHistoryActivity.class, new Intent().putExtra("type", "past")).setup().get();
        Backend.idleUntil(() -> rows() == 10);
        // the connection is lost before the next page
        int port = backend.stub.port();
        backend.stub.stop();
        list().scrollBy(0, 300);
        Backend.idleUntil(() -> activity.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list area stays visible with its 10 rows, rather than switching to
        // an error state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(10, rows());
        // the connection is back: the next scroll asks for page 2 again
        backend.stub = BackendStub.start(port);
        for (int id = 20; id < 31; id++) {
            book(id, -1);
        }
        // Scrolling back first makes the next scroll reach the end again, which triggers the new
        // request for page 2.
        list().scrollBy(0, -100);
        list().scrollBy(0, 300);
        Backend.idleUntil(() -> rows() == 12);
    }

    @Test
    public void tabsMarkedVisibleBeforeTheirViewIsCreatedWaitForIt() {
        // as a pager does before it adds the tab
        new BookingHistoryFragment().setUserVisibleHint(true);
        // The pass condition is that neither call throws; there is no assert.
        new UpcomingBookingHistoryFragment().setUserVisibleHint(true);
    }

    @Test
    public void userWithoutBookingsSeesTheEmptyState() {
        open("+919812345678");
        // The null check comes first because the error layout may not be found yet.
        Backend.idleUntil(() -> activity.findViewById(R.id.llErrorLayout) != null
                && activity.findViewById(R.id.llErrorLayout).getVisibility() == View.VISIBLE);
        // The message is looked up from the decor view, which holds every view on the screen.
        assertEquals(activity.getString(R.string.no_bookings_made_by_you),
                text(activity.getWindow().getDecorView(), R.id.txtResponseMessage));
    }
}
