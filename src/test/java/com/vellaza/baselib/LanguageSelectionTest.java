/*
 * Checks that picking a language on LanguageSelection stores its list position, sets the selected
 * locale, finishes the screen and restarts the app. It then follows the restart to the screen the
 * launcher opens and waits for a backend call that carries that language's code in its path.
 * restoreLocale sets the default locale back to US after each test, so a changed default does not
 * carry into other tests.
 */
package com.vellaza.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.activity.OnBoardingActivity;
import com.fendaza.teamlatagoel.testing.Backend;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.language.model.LocaleInfo;
import com.vellaza.language.util.LanguageAppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pickedLanguageIsStoredAndTheRestartedAppCallsWithItsLocale() throws Exception {
        // Signing in first lets the launcher skip the sign-in page after the restart.
        Backend.signIn("+919812345678").setFirstTime(true);
        LanguageSelection activity = Robolectric.buildActivity(LanguageSelection.class).setup().get();
        RecyclerView languages = activity.findViewById(R.id.rvLanguages);
        // One row is expected per LocaleInfo value, and the checks wait until every row is laid
        // out.
        Backend.idleUntil(() -> languages.getChildCount() == LocaleInfo.values().length);
        // Row 1 holds Hindi.
        assertEquals(activity.getString(R.string.language_hindi),
                languages.getChildAt(1).<android.widget.TextView>findViewById(R.id.home_language_button).getText().toString());

        languages.getChildAt(1).findViewById(R.id.home_language_button).performClick();
        // The stored value is the tapped row's position as a string, here "1".
        assertEquals("1", new AppSettings(activity).getLanguagePosition());
        assertSame(LocaleInfo.HINDI, LanguageAppUtils.getSelectedLanguage());
        assertTrue(activity.isFinishing());

        // the app restarts at the launcher, which sends this first-time user to the profile setup
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        OnBoardingActivity launcher = Robolectric.buildActivity(OnBoardingActivity.class, restart).setup().get();
        // The class is taken from the launcher's intent and built by name, so the test follows
        // whichever screen comes next.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // "hi" in place of the "en" seen elsewhere shows that the restarted app uses the picked
        // locale.
        Backend.idleUntil(() -> backend.stub.requests.contains("GET /api/v1/hi/appusers/me"));
    }
}
