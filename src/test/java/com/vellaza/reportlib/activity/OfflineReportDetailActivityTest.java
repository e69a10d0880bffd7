/*
 * Checks that a report saved under a job id WorkManager does not know is shown as offline, opens
 * in the detail screen, and is sent again under a new job. The test writes a JPEG and the report's
 * JSON into REPORT_PREFERENCE, opens ReportActivity, clicks the first offline row, and builds the
 * detail activity from the intent that click started. It then waits for the old key to be replaced
 * by exactly one new key and runs that job. Last, it checks that the stub backend holds the report
 * and that the screen reopens the list with a cleared task.
 */
package com.vellaza.reportlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vellaza.reportlib.R;
import com.vellaza.reportlib.ReportTesting;
import com.vellaza.reportlib.model.LocalReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineReportDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheSavedReportAndSendsItAgainWhenItsJobIsUnknown() throws Exception {
        Context app = ReportTesting.setUp();
        // The photo lives in the app's external files folder, so the saved attachment path points
        // at a real file.
        File photo = new File(app.getExternalFilesDir(null), "1700000000000.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 300 bitmap compressed as JPEG at quality 90 gives the saved report a
            // readable image to show and upload.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalReport report = new LocalReport();
        report.setAddress("Dark stretch near the park");
        report.setDescription("Three lamps are out.");
        report.setCategoryId(2);
        report.setCategoryName("Street lights");
        report.setLocation("12.9716,77.5946");
        report.setAttachmentPath(photo.getAbsolutePath());
        report.setFileName(photo.getName());
        report.setCreatedAt(new Date());
        // saved under the id of a job WorkManager no longer knows
        String oldJob = UUID.randomUUID().toString();
        SharedPreferences stored = app.getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE);
        // commit writes synchronously, so the entry is stored before ReportActivity reads the
        // preferences.
        stored.edit().putString(oldJob, new Gson().toJson(report)).commit();

        ReportActivity list = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Draining the main looper lets the RecyclerView lay out its rows; before that,
        // findViewByPosition(0) returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView offline = list.findViewById(R.id.OfflineRecyclerview);
        offline.getLayoutManager().findViewByPosition(0).findViewById(R.id.llItemLayout).performClick();
        // The detail screen is built from the intent the list actually started, so whatever extras
        // the list chose reach it unchanged.
        Intent open = shadowOf(list).getNextStartedActivity();
        OfflineReportDetailActivity detail = Robolectric.buildActivity(OfflineReportDetailActivity.class, open).setup().get();

        // Both sections must be visible for a saved, unsent report that has a photo.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llOffline).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llImageRecyclerContainer).getVisibility());
        assertEquals("Dark stretch near the park", ((TextView) detail.findViewById(R.id.txtTopic)).getText().toString());
        assertEquals("Street lights", ((TextView) detail.findViewById(R.id.txtCategory)).getText().toString());
        assertEquals("Three lamps are out.", ((TextView) detail.findViewById(R.id.txtDescription)).getText().toString());

        // The detail screen re-enqueues the report under a new id and moves its entry. The wait
        // ends only when the old key is gone and exactly one key remains, so that key is the new
        // job.
        Backend.idleUntil(() -> !stored.contains(oldJob) && stored.getAll().size() == 1);
        String newJob = stored.getAll().keySet().iterator().next();
        // Meeting the new job's constraints runs it at once on the synchronous executor.
        ReportTesting.runWork(UUID.fromString(newJob));
        // A successful send removes the saved entry.
        assertTrue(stored.getAll().isEmpty());
        JsonArray reports = backend.stub.data.getAsJsonArray("reports");
        // The report just sent is the last element of the stub's reports array.
        JsonObject sent = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("Dark stretch near the park", sent.get("address").getAsString());
        assertTrue(sent.has("document_id"));
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested with a bitwise AND because the intent may carry other flags as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
