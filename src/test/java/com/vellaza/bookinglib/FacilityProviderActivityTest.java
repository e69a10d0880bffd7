/*
 * Robolectric tests of the slot and provider picker. `open` builds it with a facility taken from
 * the stored data, plus the labels the facilities list passes. `asked` checks the recorded
 * requests for a facilities GET ending in a given query. `settle` waits for that request and for
 * the progress dialog to close, so each change of date, seats or duration can be traced to the
 * exact query sent. The tests then check slot counts, the price per person, which controls are
 * visible, and the extras Continue hands to the summary.
 */
package com.vellaza.bookinglib;

import static com.vellaza.bookinglib.Screens.count;
import static com.vellaza.bookinglib.Screens.pick;
import static com.vellaza.bookinglib.Screens.row;
import static com.vellaza.bookinglib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonParser;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.bookinglib.activity.BookingSummaryActivity;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;
import com.vellaza.bookinglib.common.ApplicationViewSpinner;
import com.vellaza.bookinglib.model.FacilityProviderItem;

import org.greenrobot.eventbus.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class FacilityProviderActivityTest {

    @Rule
    public Backend backend = new Backend();

    private FacilityProviderActivity activity;

    /** Opens the picker as the facilities list does. */
    private void open(int facilityId) {
        Backend.signIn("+919876543210");
        Intent intent = new Intent()
                .putExtra("facility", Screens.facility(backend, facilityId))
                .putExtra("facility_label", "Facility")
                .putExtra("provider_label", "Provider")
                .putExtra("seats_label", "Seats")
                .putExtra("isFromFacilityList", true);
        activity = Robolectric.buildActivity(FacilityProviderActivity.class, intent).setup().get();
    }

    private static String day(int fromToday) {
        // No zero padding, to match the picker's `booking_date` format; e.g. the ninth of the
        // third month gives "-3-9" at the end.
        LocalDate day = LocalDate.now().plusDays(fromToday);
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    private boolean asked(String query) {
        // Only the query tail is matched, so the facility id in the path does not matter.
        return backend.stub.requests.stream().anyMatch(r -> r.startsWith("GET /api/v1/en/facilities/") && r.endsWith(query));
    }

    /** Waits until the picker asked for these slots and its progress dialog is gone with the answer. */
    private void settle(String query) {
        // Runs work already queued on the main looper, such as the request a click posted, before
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        // "Progress_Dailog" is the tag string the picker uses; a different spelling would never
        // match and the wait would not settle.
        Backend.idleUntil(() -> asked(query) && activity.getSupportFragmentManager().findFragmentByTag("Progress_Dailog") == null);
    }

    @Test
    public void picksDateSeatsDurationAndSlotThenContinues() {
        // Adds a third duration of 1800 seconds priced at 0 to facility 1; it becomes spinner
        // entry 2 and is picked near the end of this test.
        BackendStub.find(backend.stub.list("facilities"), 1).getAsJsonArray("duration_map")
                .add(JsonParser.parseString("{\"id\": \"3\", \"duration\": 1800, \"price\": 0}"));
        open(1);
        RecyclerView slots = activity.findViewById(R.id.rvSlots);
        Backend.idleUntil(() -> count(slots) == 9);
        // The defaults are today, 1 seat and 3600 seconds.
        assertTrue(asked("?booking_date=" + day(0) + "&number_of_seats=1&duration=3600"));

        activity.findViewById(R.id.tvNextDate).performClick();
        settle("?booking_date=" + day(1) + "&number_of_seats=1&duration=3600");
        // Seat entry 2 sends `number_of_seats=3`, and duration entry 1 sends 7200.
        pick(activity.findViewById(R.id.noOfPersonViewSpinner), 2);
        settle("?booking_date=" + day(1) + "&number_of_seats=3&duration=3600");
        pick(activity.findViewById(R.id.durationSpinner), 1);
        settle("?booking_date=" + day(1) + "&number_of_seats=3&duration=7200");
        assertEquals(4, count(slots));
        // 750 is shown per person with a " /-" suffix.
        assertEquals(AnalyticsUtils.formatPrice("750") + " /-", text(activity.getWindow().getDecorView(), R.id.tvPricePerPerson));

        View continueButton = activity.findViewById(R.id.btnContinue);
        // Continue stays hidden until a slot is picked.
        assertEquals(View.GONE, continueButton.getVisibility());
        row(slots, 1).performClick();
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();

        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The second slot row starts at 11:00; the seat count, price and request date travel with
        // it.
        assertEquals("11:00", ((Slot) summary.getParcelableExtra("SELECTED_SLOT")).getStartTime());
        assertEquals(3, summary.getIntExtra("SELECTED_PEOPLE_COUNT", 0));
        assertEquals(750, summary.getIntExtra("PRICE", 0));
        assertEquals(day(1), summary.getStringExtra("SELECTED_DATE_FOR_REQUEST"));

        // The picker is still live after Continue; picking the added 1800-second duration shows
        // its price of 0.
        pick(activity.findViewById(R.id.durationSpinner), 2);
        settle("?booking_date=" + day(1) + "&number_of_seats=3&duration=1800");
        assertEquals(AnalyticsUtils.formatPrice("0") + " /-", text(activity.getWindow().getDecorView(), R.id.tvPricePerPerson));

        // an answer with a 2xx status and no body shows the no-data panel
        EventBus.getDefault().post(new FacilityProviderItem(null, 200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoDataContainer).getVisibility());
    }

    @Test
    public void providerFacilityOffersTimeAndProviderTabs() {
        // Facility 2 has providers, so the picker shows a 4-entry carousel, a 2-row provider list
        // and a tabs header.
        open(2);
        RecyclerView carousel = activity.findViewById(R.id.rvSlotSelector);
        RecyclerView providers = activity.findViewById(R.id.rvProviders);
        Backend.idleUntil(() -> count(carousel) == 4 && count(providers) == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTabsHeaderContainer).getVisibility());
        assertEquals("Dr. Meera Iyer", text(row(providers, 0), R.id.tvProviderName));

        row(providers, 1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnContinue).getVisibility());
        // Tapping the provider's info area opens its detail fragment, separate from picking the
        // provider.
        row(providers, 1).findViewById(R.id.rlProviderInfo).performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ProviderDetailFragment") != null);

        // The other tab shows the grouped provider list with 2 groups and hides Continue.
        activity.findViewById(R.id.btnTabResourceRelevant).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llResourceRelevantContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(2, ((android.widget.ExpandableListView) activity.findViewById(R.id.expandableProviders))
                .getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void seatsStartAtTheSmallestCountPricePerPersonGrowsWithThemAndDatesStayInTheWindow() {
        open(3);
        // Facility 3 starts at 2 seats, its smallest count, rather than 1.
        settle("?booking_date=" + day(0) + "&number_of_seats=2&duration=3600");

        open(4);
        ApplicationViewSpinner seats = activity.findViewById(R.id.noOfPersonViewSpinner);
        Backend.idleUntil(() -> count(activity.findViewById(R.id.rvSlotSelector)) == 3);
        // Facility 4 starts at 800 per person; seat entry 1 sends 2 seats, and the price shows 800
        // × 2 = 1600 as soon as the entry is picked, before its request settles.
        assertEquals(AnalyticsUtils.formatPrice("800") + " /-", text(activity.getWindow().getDecorView(), R.id.tvPricePerPerson));
        pick(seats, 1);
        assertEquals(AnalyticsUtils.formatPrice("1600") + " /-", text(activity.getWindow().getDecorView(), R.id.tvPricePerPerson));
        settle("?booking_date=" + day(0) + "&number_of_seats=2&duration=3600");

        open(2);
        View next = activity.findViewById(R.id.tvNextDate);
        View previous = activity.findViewById(R.id.tvPrevDate);
        // The previous-date control is hidden on today.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        for (int i = 1; i <= 3; i++) {
            next.performClick();
            settle("?booking_date=" + day(i) + "&number_of_seats=1&duration=1800");
        }
        // After three steps forward, a fourth hides the next-date control and sends no request for
        // day 4, so dates stay within today plus three days.
        next.performClick();
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertFalse(asked("?booking_date=" + day(4) + "&number_of_seats=1&duration=1800"));
        // Stepping back from day 3 requests day 2.
        previous.performClick();
        settle("?booking_date=" + day(2) + "&number_of_seats=1&duration=1800");
    }
}
