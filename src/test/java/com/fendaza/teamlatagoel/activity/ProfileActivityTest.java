/*
 * Checks the name step shown to a signed-in first-time user. The screen prefills the signed-in
 * number and refuses an empty name without starting any screen. With a name filled in, it posts
 * that name once to the backend, saves it in the local session, clears the first-time flag and
 * opens the home screen. The Backend rule gives each test its own stub, and idleUntil runs the
 * main looper so that network replies reach the screen.
 */
package com.fendaza.teamlatagoel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.testing.Backend;
import com.vellaza.baselib.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void nameStepSavesTheNameOnTheBackendAndOpensHome() {
        // The session is written before the activity is built, so the screen starts as this
        // signed-in first-time user.
        Backend.signIn("+919812345678").setFirstTime(true);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The form is touched only after the name field can be found.
        Backend.idleUntil(() -> activity.findViewById(R.id.edtProfileName) != null);
        assertEquals("+919812345678", ((TextView) activity.findViewById(R.id.edtProfileNumber)).getText().toString());

        // the name is mandatory for this user: an empty one is refused on the screen
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtFieldError).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((TextView) activity.findViewById(R.id.edtProfileName)).setText("Ravi Kumar");
        activity.findViewById(R.id.btnNext).performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity, which removes it.
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stub's stored appuser for this number must now carry the typed name, so the name
        // reached the backend and not only the screen.
        assertEquals("Ravi Kumar", backend.stub.findAppuser("+919812345678").get("name").getAsString());
        AppSettings session = new AppSettings(activity);
        assertEquals("Ravi Kumar", session.getUserDetails().get("name"));
        assertFalse(session.isFirstTime());
        // Counting exact matches proves the update was posted once, neither by the refused empty
        // click nor twice.
        assertEquals(1, backend.stub.requests.stream().filter(r -> r.equals("POST /api/v1/en/appusers/me/update")).count());
    }
}
