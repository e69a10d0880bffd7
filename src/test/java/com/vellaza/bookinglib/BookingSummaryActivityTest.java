/*
 * Robolectric tests of the booking summary step. `pickAndContinue` drives the real slot picker: it
 * taps the first row and Continue, then builds the summary from the intent the picker started. The
 * summary therefore receives exactly the extras the picker produces. The tests book without paying
 * and follow on to the detail screen, hand an unpaid booking to a payment service, and book a slot
 * that another stored booking has just filled. `lastBooking` reads the newest stored booking to
 * check what the summary sent.
 */
package com.vellaza.bookinglib;

import static com.vellaza.bookinglib.Screens.count;
import static com.vellaza.bookinglib.Screens.row;
import static com.vellaza.bookinglib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonObject;
import com.vellaza.bookinglib.activity.BookingHistoryDetailActivity;
import com.vellaza.bookinglib.activity.BookingSummaryActivity;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class BookingSummaryActivityTest {

    @Rule
    public Backend backend = new Backend();

    private BookingSummaryActivity activity;

    /** Picks the first free slot of a facility (and its first provider) and continues to the summary. */
    private void pickAndContinue(int facilityId) {
        Backend.signIn("+919876543210");
        Intent intent = new Intent()
                .putExtra("facility", Screens.facility(backend, facilityId))
                .putExtra("seats_label", "Seats")
                .putExtra("isFromFacilityList", true);
        FacilityProviderActivity picker = Robolectric.buildActivity(FacilityProviderActivity.class, intent).setup().get();
        // Facility 2 lists providers rather than slots, so its first pickable row sits in
        // `rvProviders`; every other id uses `rvSlots`.
        RecyclerView slots = picker.findViewById(facilityId == 2 ? R.id.rvProviders : R.id.rvSlots);
        Backend.idleUntil(() -> count(slots) > 0);
        row(slots, 0).performClick();
        picker.findViewById(R.id.btnContinue).performClick();
        // `getNextStartedActivity` takes the intent that Continue started, so the summary gets the
        // picker's real extras.
        activity = Robolectric.buildActivity(BookingSummaryActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
    }

    private JsonObject lastBooking() {
        // The last element is the booking appended most recently.
        return backend.stub.list("bookings").get(backend.stub.list("bookings").size() - 1).getAsJsonObject();
    }

    @Test
    public void takesAFormOfTheLinksListAndBooksWithoutPayingThenShowsTheBooking() {
        // Stores a form submission whose id 31 and `prapatra_id` 7 match the result the form
        // screen returns below, so the summary can load it into the link's submission list.
        JsonObject submission = new JsonObject();
        submission.addProperty("id", 31);
        submission.addProperty("prapatra_id", 7);
        submission.addProperty("reference_number", "F-31");
        backend.stub.list("form_submissions").add(submission);
        pickAndContinue(1);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Conference Room", text(screen, R.id.tvFacilityName));
        assertEquals("1", text(screen, R.id.tvSeats));

        RecyclerView links = activity.findViewById(R.id.rvLinks);
        assertEquals("Room rules", text(row(links, 0), R.id.txtItemLink));
        row(links, 0).findViewById(R.id.llParentLayout).performClick();
        // The link opens the form for a result; `receiveResult` answers it as if the form was
        // submitted with id 31.
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK,
                new Intent().putExtra("form_submission_id", 31).putExtra("prapatra_id", 7));
        // Looks up `rvLinks` again on every poll, so the row's nested submission list is read
        // after rebinding; one entry means the submission loaded.
        Backend.idleUntil(() -> count(row(activity.findViewById(R.id.rvLinks), 0).findViewById(R.id.recyclerSubmissionList)) == 1);

        activity.findViewById(R.id.btnPayLater).performClick();
        View done = activity.findViewById(R.id.llSubmissionStatus);
        Backend.idleUntil(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.text_booking_success), text(screen, R.id.txtSuccess));
        JsonObject booking = lastBooking();
        // 09:00 is the first free slot of facility 1 and 150 its price; the form submission id 31
        // goes out in `prapatra_data_ids`.
        assertEquals("09:00", booking.get("start_time").getAsString());
        assertEquals(150, booking.get("price").getAsInt());
        assertEquals(31, booking.getAsJsonArray("prapatra_data_ids").get(0).getAsInt());

        activity.findViewById(R.id.btnViewOrder).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is opened with the id of the booking just stored.
        assertEquals(booking.get("id").getAsInt(), detail.getIntExtra("booking_id", 0));
    }

    @Test
    public void payAndBookHandsOnToThePaymentServiceAndStaysUnpaid() {
        pickAndContinue(2);
        // Facility 2 offers no pay-later option.
        assertEquals(View.GONE, activity.findViewById(R.id.btnPayLater).getVisibility());
        activity.findViewById(R.id.btnPayAndBook).performClick();
        // `peekNextStartedService` leaves the intent queued, so `getNextStartedService` below
        // still returns it.
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent payment = shadowOf(activity).getNextStartedService();
        assertEquals("com.vellaza.paymentmodulelib.PaymentService", payment.getComponent().getClassName());
        // The amount travels as a float; a delta of 0 requires exactly 500.
        assertEquals(500f, payment.getFloatExtra("AMOUNT", 0), 0);
        assertEquals(lastBooking().get("id").getAsInt(), payment.getIntExtra("RESOURCE_ID", 0));
        // The booking is stored before the handoff and stays unpaid, its status held as the string
        // "false".
        assertEquals("false", lastBooking().get("payment_status").getAsString());

        // Leaving with back is answered with a confirmation dialog rather than closing.
        activity.onBackPressed();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog") != null);
    }

    @Test
    public void slotTakenMeanwhileIsRefused() {
        pickAndContinue(1);
        // Copies the last stored booking so the edits below leave the original untouched; the copy
        // becomes a confirmed 12-seat booking by another user at facility 1, today 09:00 to 10:00,
        // the same slot this test picked.
        JsonObject other = lastBooking().deepCopy();
        other.addProperty("id", 50);
        other.addProperty("appuser", "+919812345678");
        other.addProperty("facility_id", 1);
        other.addProperty("booking_date", LocalDate.now().toString());
        other.addProperty("start_time", "09:00");
        other.addProperty("end_time", "10:00");
        other.addProperty("number_of_seats", 12);
        other.addProperty("booking_status", "Confirmed");
        backend.stub.list("bookings").add(other);

        activity.findViewById(R.id.btnPayLater).performClick();
        View done = activity.findViewById(R.id.llSubmissionStatus);
        Backend.idleUntil(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.slot_not_available), text(activity.getWindow().getDecorView(), R.id.txtSuccess));
        assertEquals(View.GONE, activity.findViewById(R.id.btnViewOrder).getVisibility());
        // The list holds three bookings, the added one among them, so the refused attempt stored
        // nothing.
        assertEquals(3, backend.stub.list("bookings").size());
    }
}
