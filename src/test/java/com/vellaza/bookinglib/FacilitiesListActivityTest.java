/*
 * Robolectric tests of the facilities list screen. `open` signs in with a number, sets up the
 * activity and keeps its `activity` and `list` fields; `rows` counts shown facilities by leaving
 * out the footer. The tests reach the screen from the main drawer and follow a row to its popup,
 * the slot picker and the history screen. They also page, search and refresh the list, show the
 * empty state, and end the session for an unknown number. For search, the test registers itself on
 * the default EventBus and counts posted `FacilityListItem` answers, so it can wait for a given
 * number of answers rather than a row count.
 */
package com.vellaza.bookinglib;

import static com.vellaza.bookinglib.Screens.row;
import static com.vellaza.bookinglib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendaza.teamlatagoel.activity.MainActivity;
import com.fendaza.teamlatagoel.activity.OnBoardingActivity;
import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.Drawer;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.bookinglib.activity.BookingHistoryActivity;
import com.vellaza.bookinglib.activity.FacilitiesListActivity;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;
import com.vellaza.bookinglib.model.FacilityListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FacilitiesListActivityTest {

    @Rule
    public Backend backend = new Backend();

    private FacilitiesListActivity activity;
    private RecyclerView list;

    private ActivityController<FacilitiesListActivity> open(String number) {
        Backend.signIn(number);
        ActivityController<FacilitiesListActivity> screen = Robolectric.buildActivity(FacilitiesListActivity.class).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.rvFacilities);
        return screen;
    }

    /** Rows shown, the footer row left out. */
    private int rows() {
        // The footer is the last adapter item, e.g. 16 facilities make 17 items and 16 rows; the
        // footer row is then reachable at position 16.
        return list.getAdapter().getItemCount() - 1;
    }

    private String name(int position) {
        return text(row(list, position), R.id.tvName);
    }

    /**
     * Incremented by `onAnswer` and polled by `idleUntil`, so it only counts while this test is
     * registered on the bus.
     */
    private int answers;

    /** Counts the list's answers, after the screen took each. */
    @Subscribe
    public void onAnswer(FacilityListItem answer) {
        answers++;
    }

    @Test
    public void listsFacilitiesOpensPopupPickerAndHistory() {
        Backend.signIn("+919876543210");
        Drawer drawer = Robolectric.buildActivity(MainActivity.class).setup().get().drawer;
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        RecyclerView items = drawer.getRecyclerView();
        // Maps the drawer item with identifier 14 to its adapter position.
        int booking = drawer.getPosition(14);
        items.scrollToPosition(booking);
        // Rows off screen have no view holder, so the test scrolls first and waits until the row
        // is bound before clicking it.
        Backend.idleUntil(() -> items.findViewHolderForAdapterPosition(booking) != null);
        items.findViewHolderForAdapterPosition(booking).itemView.performClick();
        // The drawer starts the list from the application context, so the intent is read from the
        // application's shadow.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(FacilitiesListActivity.class, start).setup().get();
        list = activity.findViewById(R.id.rvFacilities);
        // The base data holds four facilities.
        Backend.idleUntil(() -> rows() == 4);
        View first = row(list, 0);
        assertEquals("Conference Room", text(first, R.id.tvName));
        assertEquals("150", text(first, R.id.tvPrice));

        first.performClick();
        Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("BookingDetailFragment") != null);
        View popup = activity.getSupportFragmentManager().findFragmentByTag("BookingDetailFragment").requireView();
        assertEquals("Conference Room", text(popup, R.id.tvName));
        popup.findViewById(R.id.btnBookNow).performClick();
        // Book Now in the popup passes the facility's first duration, whose id is "1".
        assertEquals("1", ((DurationMap) shadowOf(activity).getNextStartedActivity().getParcelableExtra("selectedDuration")).getId());

        // The row's own Book Now skips the popup and opens the picker directly.
        first.findViewById(R.id.btnBookNow).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacilityProviderActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, ((Facility) picker.getParcelableExtra("facility")).getId().intValue());
        assertEquals("Seats", picker.getStringExtra("seats_label"));

        // The info item uses an action view, so the click goes to that view and not through the
        // menu callback.
        activity.toolbar.getMenu().findItem(R.id.menu_info).getActionView().performClick();
        assertEquals(BookingHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchesPagesAndRefreshes() throws Exception {
        // Copies facility 0 under ids 5 to 16, giving 16 facilities with the four already stored.
        for (int i = 5; i <= 16; i++) {
            JsonObject extra = backend.stub.list("facilities").get(0).getAsJsonObject().deepCopy();
            extra.addProperty("id", i);
            extra.addProperty("name", "Meeting Room " + i);
            backend.stub.list("facilities").add(extra);
        }
        ActivityController<FacilitiesListActivity> screen = open("+919876543210");
        // The first page holds 10 facilities.
        Backend.idleUntil(() -> rows() == 10);

        // Scrolling to the end requests page 2, which adds the remaining 6 to reach 16.
        list.scrollBy(0, 200);
        Backend.idleUntil(() -> rows() == 16);
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/facilities?page=2"));
        // all 16 shown: scrolling on loads no third page
        list.scrollBy(0, 200);
        // With every facility shown, the footer's progress bar stays hidden.
        assertEquals(View.GONE, row(list, 16).findViewById(R.id.pbFooter).getVisibility());

        EventBus.getDefault().register(this);
        // Two query changes are expected to produce two answers; unregistering once both have
        // arrived stops the counting before the row check.
        activity.onQueryTextChange("cour");
        activity.onQueryTextChange("court");
        Backend.idleUntil(() -> answers == 2);
        EventBus.getDefault().unregister(this);
        // Only one facility matches "court".
        assertEquals(1, rows());
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/facilities?page=1&query=court"));

        // An empty query brings back the unfiltered first page.
        activity.onQueryTextChange("");
        Backend.idleUntil(() -> rows() == 10);
        // Dropping the first stored facility makes the refresh visible: Physiotherapy moves to the
        // top only if the list is reloaded.
        backend.stub.list("facilities").remove(0);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // `mListener` is a private field of `SwipeRefreshLayout`; it is read by reflection to fire
        // the refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Backend.idleUntil(() -> rows() == 10 && "Physiotherapy".equals(name(0)));

        // typed, then left before the answer (the stand-in serves its calls under its lock): the
        // answer shows on coming back
        synchronized (backend.stub) {
            activity.onQueryTextChange("court");
            // The screen is paused and stopped before the monitor is released, so the search
            // answer arrives while the screen is stopped.
            screen.pause().stop();
        }
        // The footer spinner going away marks that the answer was handled while stopped.
        Backend.idleUntil(() -> row(list, 0).findViewById(R.id.pbFooter).getVisibility() == View.GONE);
        // Restarting and resuming acts as coming back to the screen; the one matching row must
        // then be shown.
        screen.restart().resume();
        Backend.idleUntil(() -> rows() == 1);
    }

    @Test
    public void showsEmptyStateWhenThereAreNoFacilities() {
        // Replaces the stored facilities with an empty array before the screen loads.
        backend.stub.data.add("facilities", new JsonArray());
        open("+919876543210");
        View empty = activity.findViewById(R.id.llErrorLayout);
        Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.nothing_added_here_yet), text(empty, R.id.txtResponseMessage));
    }

    @Test
    public void unknownUserIsSentBackToSignIn() {
        // Signs in with a number the other tests do not use; the screen's request should end the
        // session.
        open("+919000000001");
        // Waits until the saved settings report the user as signed out.
        Backend.idleUntil(() -> !new AppSettings(activity).isLoggedIn());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), restart.getComponent().getClassName());
    }
}
