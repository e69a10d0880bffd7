/*
 * Robolectric tests drive the broadcast list screen against the Backend rule's server. start()
 * records every controller in screens so that stopScreens can pause, stop and destroy each one
 * after the test, while controller holds the screen that lifecycle steps act on. open waits until
 * the adapter holds the expected rows plus one footer row and the first row is bound. Tests cover
 * the drawer entry and row icons, unread colouring, recreation, paging with a failed page and a
 * one-time guide, the empty state and a session the backend rejects.
 */
package com.vellaza.broadcastlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.vellaza.baselib.dialog.GuideDialogFragment;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.broadcastlib.activity.BroadcastDetailsActivity;
import com.vellaza.broadcastlib.activity.BroadcastsListActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsListActivityTest {

    /**
     * The signed-in number whose broadcast list yields ten rows on the first page in these tests.
     */
    private static final String OWNER = "+919876543210";

    @Rule
    public Backend backend = new Backend();

    /**
     * The current screen, reassigned by open and by several tests; screens keeps every controller
     * for teardown.
     */
    private ActivityController<BroadcastsListActivity> controller;
    private final List<ActivityController<BroadcastsListActivity>> screens = new ArrayList<>();

    private ActivityController<BroadcastsListActivity> start(Intent intent) {
        screens.add(Robolectric.buildActivity(BroadcastsListActivity.class, intent).setup());
        return screens.get(screens.size() - 1);
    }

    /** Stops the screens, so that they leave the (static) EventBus before the next test. */
    @After
    public void stopScreens() {
        for (ActivityController<BroadcastsListActivity> screen : screens) {
            // Pause, then stop, then destroy, in the order the activity lifecycle requires.
            screen.pause().stop().destroy();
        }
    }

    /**
     * rows counts broadcasts only; open(null, 10) returns once the adapter count is 11 and row 0
     * is bound.
     */
    private RecyclerView open(Intent intent, int rows) {
        controller = start(intent);
        RecyclerView list = controller.get().findViewById(R.id.recyclerBroadCastList);
        // the adapter counts the footer row as well
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == rows + 1
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the row container's background is a plain ColorDrawable; white marks a read row and
     * other colours unread ones.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.llRecyclerItemcontainer).getBackground()).getColor();
    }

    @Test
    public void drawerItemOpensTheListNewestFirstWithIcons() {
        Backend.signIn(OWNER);
        // start(null) builds the list without an intent, only so that its drawer can be used.
        BroadcastsListActivity from = start(null).get();
        // Selects the drawer item with identifier 5 and, with true, fires its click listener,
        // which must start this list activity again.
        from.drawer.setSelection(5L, true);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(BroadcastsListActivity.class.getName(), started.getComponent().getClassName());
        // resolveActivity succeeds only if the started component is declared in the manifest.
        assertNotNull(from.getPackageManager().resolveActivity(started, 0));

        // The newest broadcast comes first: row 0 is "Annual meet" of 11 March 2024.
        RecyclerView list = open(started, 10);
        View newest = row(list, 0);
        assertEquals("Annual meet", text(newest, R.id.txtTopic));
        assertEquals("Management", text(newest, R.id.txtDepartment));
        // The date is lower case with the weekday, and only its start is matched.
        assertTrue(text(newest, R.id.txtDateTime).startsWith("11 mar 2024, monday"));
        // Row 0 shows all three icons: attachment, interlink and web.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.imgAttachment).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.imgInterlink).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.imgWeb).getVisibility());
        View linkOnly = row(list, 1);
        assertEquals("Survey", text(linkOnly, R.id.txtTopic));
        // "Survey" has a web link but no attachment, so only the web icon shows.
        assertEquals(View.GONE, linkOnly.findViewById(R.id.imgAttachment).getVisibility());
        assertEquals(View.VISIBLE, linkOnly.findViewById(R.id.imgWeb).getVisibility());
        // Row 2 has neither attachments nor links, so the whole container is gone rather than its
        // icons one by one.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.llAttachmentsContainer).getVisibility());
        // The first page is requested as page=1.
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/me/broadcasts.json?page=1"));
    }

    @Test
    public void unreadRowsStandOutUntilOpened() {
        Backend.signIn(OWNER);
        RecyclerView list = open(null, 10);
        int white = controller.get().getResources().getColor(R.color.color_white);
        // Both top rows start unread.
        assertNotEquals(white, background(row(list, 0)));
        assertNotEquals(white, background(row(list, 1)));

        row(list, 0).performClick();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BroadcastDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping row 0 starts the detail screen with the integer extra "id" set to 11.
        assertEquals(11, detail.getIntExtra("id", 0));

        // back from the detail screen: the list comes back as it was, the opened row read
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        // The detail activity is never created in this test, so the "11" marker checked below is
        // written by the list screen itself when the row is tapped.
        Backend.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && background(row(list, 0)) == white);
        assertNotEquals(white, background(row(list, 1)));
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("Forbinary_Broadcast", Context.MODE_PRIVATE).contains("11"));
    }

    @Test
    public void aRecreatedListLoadsAgain() {
        Backend.signIn(OWNER);
        // turned mid-load, then again once loaded (as "Refresh" on the no-internet snackbar does)
        controller = start(null).recreate();
        RecyclerView list = controller.get().findViewById(R.id.recyclerBroadCastList);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // A second recreation after loading must rebuild and fill the list again.
        RecyclerView again = controller.recreate().get().findViewById(R.id.recyclerBroadCastList);
        Backend.idleUntil(() -> again.getAdapter().getItemCount() == 11 && again.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Annual meet", text(row(again, 0), R.id.txtTopic));
    }

    @Test
    public void scrollingPagesUntilTheTotalAndStopsWithTheGuideShownOnce() throws Exception {
        Backend.signIn(OWNER);
        RecyclerView list = open(null, 10);
        // page 2 fails (server down), a later scroll asks again, and its answer comes while stopped
        int port = backend.stub.port();
        backend.stub.stop();
        // Scrolling 5000 pixels reaches the footer and asks for page 2, which fails while the
        // server is down and brings up a snackbar.
        list.scrollBy(0, 5000);
        Backend.idleUntil(() -> controller.get().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        backend.stub = BackendStub.start(port);
        // Scrolling up and back down asks for page 2 again, now from the restarted server.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        // The screen is stopped before the answer comes; the wait lasts until a request is logged
        // and 500 ms have passed, so the response arrives while stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        long answered = System.currentTimeMillis() + 500;
        Backend.idleUntil(() -> !backend.stub.requests.isEmpty() && System.currentTimeMillis() > answered);
        // After resume the held answer must be applied: 12 items means 11 broadcasts plus the
        // footer.
        controller.restart().resume();
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        // Another scroll at the end must not ask for page 3, since the total has been reached.
        list.scrollBy(0, 5000);
        Backend.idleUntil(() -> true);
        assertTrue(backend.stub.requests.contains("GET /api/v1/en/me/broadcasts.json?page=2"));
        assertFalse(backend.stub.requests.contains("GET /api/v1/en/me/broadcasts.json?page=3"));

        // Counts GuideDialogFragment instances instead of looking up one tag, so a guide shown
        // twice across the stop and resume fails the test.
        int guides = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            guides += fragment instanceof GuideDialogFragment ? 1 : 0;
        }
        assertEquals(1, guides);
        // a later visit shows no guide
        open(null, 10);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("guide_dailog"));
    }

    @Test
    public void noBroadcastsShowsTheEmptyState() {
        // The backend holds no broadcasts for this number, as the empty-state assertions show.
        Backend.signIn("+919812345678");
        controller = start(null);
        BroadcastsListActivity activity = controller.get();
        View empty = activity.findViewById(R.id.llErrorLayout);
        Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.llRecyclerContainer).getVisibility());
        assertEquals(activity.getString(R.string.nts_header_broadcast),
                ((TextView) activity.findViewById(R.id.txtResponseMessage)).getText().toString());
        assertEquals(activity.getString(R.string.back),
                ((TextView) activity.findViewById(R.id.btnAllForms)).getText().toString());
        // In the empty state btnAllForms is labelled with the back string and finishes the
        // activity.
        activity.findViewById(R.id.btnAllForms).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownUserIsSentToSignIn() {
        // The backend rejects this number: the screen clears the session (isLoggedIn turns false)
        // and starts OnBoardingActivity, which the test names by its class name string.
        Backend.signIn("+910000000001");
        controller = start(null);
        AppSettings session = new AppSettings(controller.get());
        Backend.idleUntil(() -> !session.isLoggedIn());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.fendaza.teamlatagoel.activity.OnBoardingActivity", restart.getComponent().getClassName());
    }
}
