/*
 * Drives the mobile-number step of the onboarding screen with country code 91 and checks what each
 * kind of number leads to. An owner's known number signs in and opens home. A first-time number
 * opens the profile setup. An unknown number shows an error with the request-access row. An empty
 * number is refused without a call. enterNumber builds a fresh screen for each test and leaves it
 * in the field that the checks read.
 */
package com.fendaza.teamlatagoel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.activity.OnBoardingActivity;
import com.fendaza.teamlatagoel.testing.Backend;
import com.hbb20.CountryCodePicker;
import com.vellaza.baselib.util.AppSettings;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginMobileNumberFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Set by enterNumber, which every test calls first.
     */
    private OnBoardingActivity activity;

    /**
     * The stored number becomes "+91" followed by the typed digits, as the knownNumber test
     * confirms.
     */
    private void enterNumber(String number) {
        activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        ((ApplicationTextInputEditText) activity.findViewById(R.id.edtMobileNumber)).setText(number);
        activity.findViewById(R.id.imgNext).performClick();
    }

    @Test
    public void knownNumberSignsInAndGoesOn() {
        enterNumber("9876543210");
        AppSettings session = new AppSettings(activity);
        // isLoggedIn turns true only after the sign-in reply is handled, so the looper runs until
        // then.
        Backend.idleUntil(session::isLoggedIn);
        // Worked example: code 91 and 9876543210 are stored as +919876543210.
        assertEquals("+919876543210", session.getMobileNumber());
        assertTrue(session.isOwner());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fendaza.teamlatagoel.activity.MainActivity", next.getComponent().getClassName());
        // The stub's request log shows that sign-in used a POST to the appusers endpoint.
        assertTrue(backend.stub.requests.contains("POST /api/v1/appusers"));
    }

    @Test
    public void firstTimeUserGoesToProfileSetup() {
        enterNumber("9812345678");
        // peek leaves the intent in place for the getNextStartedActivity on the next line.
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.fendaza.teamlatagoel.activity.ProfileActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownNumberOffersRequestAccess() {
        enterNumber("9000000001");
        View requestAccess = activity.findViewById(R.id.llRequestAccess);
        // The request-access row shows once the refusal is handled, and only then are the error
        // checks run.
        Backend.idleUntil(() -> requestAccess.getVisibility() == View.VISIBLE);
        ApplicationTextView error = activity.findViewById(R.id.txtError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.unauthorise_access_on_this_number), error.getText().toString());
        // A refused number leaves the session signed out.
        assertFalse(new AppSettings(activity).isLoggedIn());

        ((ApplicationTextInputEditText) activity.findViewById(R.id.edtMobileNumber)).setText("");
        activity.findViewById(R.id.imgNext).performClick();
        assertEquals(activity.getString(R.string.enter_valid_mobile_number), error.getText().toString());
    }

    @Test
    public void emptyNumberShowsErrorWithoutCall() {
        // No looper run follows this tap, so the error, the empty request log and the absent
        // navigation are all checked right after the click.
        enterNumber("");
        ApplicationTextView error = activity.findViewById(R.id.txtError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.enter_valid_mobile_number), error.getText().toString());
        assertTrue(backend.stub.requests.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
