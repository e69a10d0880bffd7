/*
 * Opens the report detail screen for report 12 with its reference number and checks, against the
 * Backend stub, the action-bar title, the fields, the time format and the comments. It then blanks
 * the title and pauses and resumes the activity to force a reload. After the reload the comment
 * list must still have exactly one item decoration. Last, it waits until the stub has served the
 * photo, clicks it, and checks that the slideshow dialog receives exactly that one URL.
 */
package com.vellaza.reportlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.vellaza.reportlib.R;
import com.vellaza.reportlib.ReportTesting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads the text of the TextView with the given id in the detail activity.
     */
    private static String text(ReportDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReportWithItsCommentsAndOpensItsImage() {
        ReportTesting.setUp();
        // The id selects which report is loaded, and ref_num becomes the action-bar title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class)
                .putExtra("id", 12).putExtra("ref_num", "REP-0012");
        ActivityController<ReportDetailActivity> controller = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup();
        ReportDetailActivity activity = controller.get();
        // The report loads asynchronously, so the test waits until the title has text.
        Backend.idleUntil(() -> text(activity, R.id.txtTopic).length() > 0);

        assertEquals("REP-0012", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Water tanker did not arrive", text(activity, R.id.txtTopic));
        assertEquals("Water supply", text(activity, R.id.txtCategory));
        assertEquals("Submitted", text(activity, R.id.txtStatus));
        assertTrue(text(activity, R.id.txtDescription).startsWith("Reported by a resident"));
        // Expected shape of the date: 12-hour time with AM or PM, a comma and two spaces, then
        // day, short month, comma and year.
        assertEquals("07:15 PM,  14 Jun, 2024", text(activity, R.id.txtDateTime));
        RecyclerView comments = activity.findViewById(R.id.recyclerComments);
        assertEquals(2, comments.getAdapter().getItemCount());
        // Lays out the comment rows so that findViewByPosition(0) returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A tanker has been scheduled for tomorrow morning.",
                ((TextView) comments.getLayoutManager().findViewByPosition(0).findViewById(R.id.txtComments)).getText().toString());

        // coming back to the screen reloads the report: still one divider, the photo once
        ((TextView) activity.findViewById(R.id.txtTopic)).setText("");
        controller.pause().resume();
        Backend.idleUntil(() -> text(activity, R.id.txtTopic).length() > 0);
        // A reload that added another divider each time would raise this count above 1.
        assertEquals(1, comments.getItemDecorationCount());

        String image = backend.stub.baseUrl() + "uploads/seed-1/tanker.png";
        // The click is made only after the image request has reached the stub.
        Backend.idleUntil(() -> backend.stub.requests.contains("GET /uploads/seed-1/tanker.png"));
        activity.findViewById(R.id.imgReportImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The slideshow is looked up under the fragment tag "slideshow".
        DialogFragment slideshow = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
        // The URL list argument must hold exactly the one photo URL, and it must not be doubled by
        // the reload.
        assertEquals(List.of(image), slideshow.getArguments().getSerializable("imageUrlList"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llImageRecyclerContainer).getVisibility());
    }
}
