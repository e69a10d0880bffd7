/*
 * Tests what BaseActivity gives the home screen: drawer items that start their screens, logout,
 * handling of an unauthorized reply, and the owner-only block. home signs in the owner number with
 * a chosen owner flag and builds MainActivity. tap opens the drawer, clicks an item by identifier
 * and returns the next intent recorded on the application. assertSignIn builds the launcher from a
 * restart intent to confirm it shows sign-in. setUp installs a test WorkManager with a synchronous
 * executor before each test, so queued work runs on the calling thread as soon as its constraints
 * are met.
 */
package com.vellaza.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fendaza.teamlatagoel.activity.MainActivity;
import com.fendaza.teamlatagoel.activity.OnBoardingActivity;
import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.Drawer;
import com.vellaza.baselib.activity.NotFoundActivity;
import com.vellaza.baselib.util.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home screen's drawer, logout, the 401 handling and the owner-only block of BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Started intents, the session and WorkManager are all read through the application, so starts
     * made from any context are seen.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // WorkManager must be initialised before an activity builds, or the logout enqueue would
        // find no test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private MainActivity home(boolean owner) {
        // The same number is used in both cases; only the owner flag differs.
        Backend.signIn("+919876543210").setIsOwner(owner);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the drawer and taps the item with this identifier; returns what that started. */
    private Intent tap(MainActivity activity, long identifier) {
        Drawer drawer = activity.drawer;
        // Passing false opens the drawer without animation, so its items can be laid out at once.
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        RecyclerView items = drawer.getRecyclerView();
        // The adapter position is looked up from the identifier rather than assumed equal to it.
        int position = drawer.getPosition(identifier);
        items.scrollToPosition(position);
        // A holder exists only after the scroll is laid out, which needs the looper to run.
        Backend.idleUntil(() -> items.findViewHolderForAdapterPosition(position) != null);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        Backend.idleUntil(() -> true);
        // The intent is read from the application, so the call consumes it and the next tap starts
        // from an empty queue.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = home(true);
        // The footer's version line is checked first, before any tap changes the screen.
        assertEquals("Version 1.5.14",
                ((TextView) activity.drawer.getFooter().findViewById(R.id.txtBuildVersion)).getText().toString());

        Intent homeIntent = tap(activity, 2);
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        // CLEAR_TOP means the home item returns to an existing home screen instead of stacking
        // another one.
        assertTrue((homeIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Identifier 1 opens LanguageSelection.
        assertEquals(LanguageSelection.class.getName(), tap(activity, 1).getComponent().getClassName());

        // Identifier 4 shares the app: a chooser that wraps an ACTION_SEND with a store link as
        // its text.
        Intent share = tap(activity, 4);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));

        // profile (8), forms (9) and business center (10) are modules this app doesn't have;
        // starting a screen that is not in the app fails as on a device
        shadowOf(app).checkActivities(true);
        // Each of the three identifiers must yield an intent for NotFoundActivity, not a crash.
        for (long missing : new long[]{8, 9, 10}) {
            assertEquals(NotFoundActivity.class.getName(), tap(activity, missing).getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSessionTellsTheBackendAndRestartsAtSignIn() throws Exception {
        // A member account is enough for logout; identifier 3 is the logout item.
        MainActivity activity = home(false);
        assertSignIn(tap(activity, 3));
        AppSettings session = new AppSettings(app);
        assertFalse(session.isLoggedIn());
        // Logout clears the stored number as well as the logged-in flag.
        assertNull(session.getMobileNumber());

        // the logout call waits for the network, then runs
        List<WorkInfo> queued = WorkManager.getInstance(app)
                .getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
        // Exactly one job is waiting here, held back by its network constraint.
        assertEquals(1, queued.size());
        // Once the constraint is marked met, the synchronous executor runs the job at once, so the
        // next read already sees SUCCEEDED.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(queued.get(0).getId());
        assertEquals(WorkInfo.State.SUCCEEDED,
                WorkManager.getInstance(app).getWorkInfoById(queued.get(0).getId()).get().getState());
        // The stub keeps the logout body, in which both the top level and the nested appuser carry
        // the signed-out number.
        JsonObject logout = backend.stub.list("logouts").get(0).getAsJsonObject();
        assertEquals("+919876543210", logout.get("mobile_number").getAsString());
        assertEquals("+919876543210", logout.getAsJsonObject("appuser").get("mobile_number").getAsString());
    }

    @Test
    public void unauthorizedEndsTheSessionAndRestartsAtSignIn() throws Exception {
        MainActivity activity = home(true);
        // Called directly, as a reply with status 401 would trigger it.
        activity.handleUnauthorized();
        assertEquals(activity.getString(R.string.unauthorized_access), ShadowToast.getTextOfLatestToast());
        assertFalse(new AppSettings(app).isLoggedIn());
        assertSignIn(shadowOf(app).getNextStartedActivity());
        // Unlike logout, this path leaves no queued job.
        assertTrue(WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().isEmpty());
    }

    /** The app restarted: a cleared task at the launcher, which now shows the sign-in page. */
    private void assertSignIn(Intent restart) {
        // CLEAR_TASK means the restart drops every screen of the old task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The session is already cleared, so the launcher built from this intent stays on the
        // number field.
        OnBoardingActivity launcher = Robolectric.buildActivity(OnBoardingActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE,
                launcher.findViewById(com.fendaza.teamlatagoel.R.id.edtMobileNumber).getVisibility());
    }

    @Test
    public void ownerBlockShowsOnlyForOwners() {
        MainActivity owner = home(true);
        // For an owner the argument decides: false shows the block and true hides it.
        owner.updateOwnerLayout(false);
        assertEquals(View.VISIBLE, owner.ownerLayout.getVisibility());
        owner.updateOwnerLayout(true);
        assertEquals(View.GONE, owner.ownerLayout.getVisibility());

        MainActivity member = home(false);
        // For a member the block stays gone even when the argument is false.
        member.updateOwnerLayout(false);
        assertEquals(View.GONE, member.ownerLayout.getVisibility());
    }
}
