/*
 * Tests the request-access screen, opened the way sign-in opens it after refusing a number.
 * fromSignIn walks the real sign-in steps and builds the screen from the intent they start. fill
 * types a name and number and taps send. One test checks that a full request is stored by the stub
 * under access_requests, shows the sent toast and finishes the screen. The other checks that blank
 * fields get a field-required error and that no call is made.
 */
package com.fendaza.teamlatagoel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fendaza.teamlatagoel.R;
import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestAccessActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** Opens the request screen the way a refused number does on the sign-in screen. */
    private RequestAccessActivity fromSignIn() {
        // Code 91 with 9000000001 forms +919000000001, a number the sign-in step refuses, which is
        // what brings up the request-access link.
        OnBoardingActivity signIn = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ((CountryCodePicker) signIn.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        ((TextView) signIn.findViewById(R.id.edtMobileNumber)).setText("9000000001");
        signIn.findViewById(R.id.imgNext).performClick();
        View requestAccess = signIn.findViewById(R.id.txtRequestAccess);
        // The link is waited for because it depends on the sign-in reply, which is delivered only
        // as the main looper runs.
        Backend.idleUntil(() -> requestAccess.isShown());
        requestAccess.performClick();
        // The intent sign-in started, extras included, builds the request screen, so it starts as
        // a real tap would start it.
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        return Robolectric.buildActivity(RequestAccessActivity.class, intent).setup().get();
    }

    /**
     * Both fields are overwritten on every call, so each tap sees exactly the pair given here.
     */
    private static void fill(RequestAccessActivity activity, String name, String number) {
        ((TextView) activity.findViewById(R.id.edtRequestName)).setText(name);
        ((TextView) activity.findViewById(R.id.edtRequestMobileNumber)).setText(number);
        activity.findViewById(R.id.btnSendRequest).performClick();
    }

    @Test
    public void requestIsStoredOnTheBackend() {
        RequestAccessActivity activity = fromSignIn();
        fill(activity, "Meena Iyer", "+919000000001");
        // Finishing the screen marks the end of the send, so the stored request is read only after
        // that.
        Backend.idleUntil(activity::isFinishing);
        // get(0) relies on this being the first request stored in this test's fresh stub.
        JsonObject stored = backend.stub.list("access_requests").get(0).getAsJsonObject();
        assertEquals("Meena Iyer", stored.get("name").getAsString());
        assertEquals("+919000000001", stored.get("mobile_number").getAsString());
        assertEquals(activity.getString(R.string.request_access_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldIsRefusedBeforeSending() {
        RequestAccessActivity activity = fromSignIn();
        // Sign-in calls made by fromSignIn are already counted here, so the later comparison
        // covers only the send taps.
        int callsBefore = backend.stub.requests.size();
        // A number of a single space must count as empty and get the field-required error.
        fill(activity, "Meena Iyer", " ");
        assertEquals(activity.getString(R.string.field_required),
                ((TextView) activity.findViewById(R.id.edtRequestMobileNumber)).getError().toString());
        // Both fields are set again, so this time only the name is empty and the error moves to
        // the name field.
        fill(activity, "", "+919000000001");
        assertEquals(activity.getString(R.string.field_required),
                ((TextView) activity.findViewById(R.id.edtRequestName)).getError().toString());
        Backend.idleUntil(() -> true);
        // An unchanged count shows that neither refused tap reached the backend.
        assertEquals(callsBefore, backend.stub.requests.size());
        assertFalse(activity.isFinishing());
        assertTrue(backend.stub.list("access_requests").isEmpty());
    }
}
