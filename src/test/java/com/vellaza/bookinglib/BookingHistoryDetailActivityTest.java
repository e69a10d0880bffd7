/*
 * Robolectric tests of the booking detail screen, opened by booking id as the history list opens
 * it. `open` signs in, builds and sets up the activity, then `shows` binds the `activity` and
 * `screen` fields and waits for the reference text before any assertion runs. `shows` is called
 * again after `controller.recreate()`, because recreation swaps in a new activity instance.
 * `stored` reads the backend's booking records, so each screen action is checked both on the
 * screen and in the stored data.
 */
package com.vellaza.bookinglib;

import static com.vellaza.bookinglib.Screens.count;
import static com.vellaza.bookinglib.Screens.row;
import static com.vellaza.bookinglib.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonObject;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.bookinglib.activity.BookingHistoryDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookingHistoryDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Kept as a field so a test can recreate the activity and then read the new instance from the
     * same controller.
     */
    private ActivityController<BookingHistoryDetailActivity> controller;
    private BookingHistoryDetailActivity activity;
    private View screen;

    /** Opens a booking as the history list does, and waits until it shows. */
    private void open(int bookingId) {
        Backend.signIn("+919876543210");
        // Both extras are read by the detail screen; `isFromHistoryList` marks the entry path the
        // history list takes.
        Intent intent = new Intent().putExtra("booking_id", bookingId).putExtra("isFromHistoryList", true);
        controller = Robolectric.buildActivity(BookingHistoryDetailActivity.class, intent).setup();
        shows(bookingId);
    }

    private void shows(int bookingId) {
        activity = controller.get();
        screen = activity.getWindow().getDecorView();
        // Readiness signal: the reference id must read "BK-0000" followed by the id, e.g. booking
        // 2 waits for "BK-00002", so the loaded booking is on screen before assertions.
        Backend.idleUntil(() -> text(screen, R.id.tvReferenceId).equals("BK-0000" + bookingId));
    }

    private JsonObject stored(int bookingId) {
        // Maps an id to its list position by subtracting one, e.g. booking 2 reads index 1; this
        // holds only while stored bookings stay in id order from 1.
        return backend.stub.list("bookings").get(bookingId - 1).getAsJsonObject();
    }

    @Test
    public void showsTheBookingTakesACommentAndRequestsCancellation() {
        open(2);
        assertEquals("Physiotherapy", text(screen, R.id.tvFacilityName));
        assertEquals("Dr. Meera Iyer", text(screen, R.id.tvProviderName));
        // Formats with the app's own price formatter, so the check does not depend on the currency
        // format.
        assertEquals(AnalyticsUtils.formatPrice("500"), text(screen, R.id.tvPrice));
        assertEquals(activity.getString(R.string.txt_not_paid), text(screen, R.id.tvPaymentStatus));
        assertEquals("Confirmed", text(screen, R.id.tvOrderStatus));

        RecyclerView comments = activity.findViewById(R.id.recyclerCommentList);
        ((TextView) activity.findViewById(R.id.edtEnterComments)).setText("Please bring the report");
        activity.findViewById(R.id.btnComment).performClick();
        Backend.idleUntil(() -> count(comments) == 1);
        assertEquals("Please bring the report", text(row(comments, 0), R.id.txtCommentItem));
        // One stored comment shows the posted text reached the data, not just the adapter.
        assertEquals(1, stored(2).getAsJsonArray("comments").size());

        activity.findViewById(R.id.llCancel).performClick();
        // Recreating while the confirmation fragment is up checks that it is restored under the
        // same tag; `shows(2)` must run again because `activity` and `screen` still point at the
        // destroyed instance.
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("cancel_request") != null);
        controller.recreate();
        shows(2);
        Fragment confirm = activity.getSupportFragmentManager().findFragmentByTag("cancel_request");
        assertEquals("Are you sure you want to cancel booking?", text(confirm.requireView(), R.id.tvConfirmationMessage));
        assertEquals("Send", text(confirm.requireView(), R.id.btnLeave));
        confirm.requireView().findViewById(R.id.btnLeave).performClick();
        Backend.idleUntil(() -> text(screen, R.id.tvCancel).equals(activity.getString(R.string.cancel_request_sent)));
        // The stored status changes as well as the on-screen label.
        assertEquals("Cancellation requested", stored(2).get("booking_status").getAsString());

        // A fresh activity shows the status read back from the stored data, not only from the old
        // screen's state.
        open(2);
        assertEquals("Cancellation requested", text(screen, R.id.tvOrderStatus));
        assertEquals(activity.getString(R.string.cancel_request_sent), text(screen, R.id.tvCancel));
    }

    @Test
    public void pastBookingShowsItsCommentsAndCannotBeCancelled() {
        open(1);
        RecyclerView comments = activity.findViewById(R.id.recyclerCommentList);
        // Booking 1 already has one stored comment, which loads with the screen.
        Backend.idleUntil(() -> count(comments) == 1);
        assertEquals("Front desk", text(row(comments, 0), R.id.txtAuthorName));
        assertEquals(View.GONE, activity.findViewById(R.id.llCancel).getVisibility());
        assertEquals(activity.getString(R.string.txt_paid), text(screen, R.id.tvPaymentStatus));

        ((TextView) activity.findViewById(R.id.edtEnterComments)).setText("   ");
        activity.findViewById(R.id.btnComment).performClick();
        // Counts POST requests to the comments endpoint in the recorded request log; zero means
        // the blank comment was never sent.
        assertEquals(0, backend.stub.requests.stream().filter(r -> r.startsWith("POST /api/v1/comments")).count());
    }
}
