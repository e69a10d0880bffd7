/*
 * Exercises the report form: the category spinner, a photo from the gallery or the camera, field
 * validation, and what submitting does online and offline. The @Before method grants permissions
 * through ReportTesting, feeds a GPS fix to the shadow LocationManager, points external storage at
 * the parent of the public Pictures folder, and only then builds the form. Submitting stores the
 * report's JSON in REPORT_PREFERENCE under the id of an enqueued WorkManager job. Running that job
 * sends the report to the Backend stub. Offline, the entry stays stored and shows up in the list's
 * offline section.
 */
package com.vellaza.reportlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.WorkInfo;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vellaza.reportlib.R;
import com.vellaza.reportlib.ReportTesting;
import com.vellaza.reportlib.model.LocalReport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportSubmitActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** A gallery that gives its photo without a file path, as cloud pickers do. */
    public static class NoPathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The query returns one row holding a single null, so the file path the form asks for is
         * missing. MatrixCursor accepts the row only when the projection has exactly one column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null});
            return cursor;
        }
        /**
         * Reports the content as a JPEG even though no file path is known.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write operations do nothing; the form only queries and reads.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ReportSubmitActivity activity;
    private SharedPreferences stored;

    @Before
    public void setUp() {
        Context app = ReportTesting.setUp();
        // The same preferences file that submitting writes to, read here to check what was saved.
        stored = app.getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        // The fix is stamped with the current time, so it counts as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and this fix simulated, the form reads the location 12.9716,77.5946
        // that later assertions expect.
        shadowOf(locations).simulateLocation(here);
        // as on a device, the public Pictures folder lies in the external storage that FileProvider serves
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The form is built after the location and storage setup, so its creation already sees
        // both.
        activity = Robolectric.buildActivity(ReportSubmitActivity.class).setup().get();
    }

    private Spinner categories() {
        Spinner spinner = activity.findViewById(R.id.spnReportCategory);
        // Categories arrive asynchronously, so the spinner has no adapter until the reply is
        // handled.
        Backend.idleUntil(() -> spinner.getAdapter() != null);
        return spinner;
    }

    /**
     * category is a spinner position; position 0 holds the "Select a category" prompt.
     */
    private void fill(String title, String description, int category) {
        ((TextView) activity.findViewById(R.id.edtReportTitle)).setText(title);
        ((TextView) activity.findViewById(R.id.edtReportDescription)).setText(description);
        categories().setSelection(category);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.txtResponseMessage)).getText().toString();
    }

    @Test
    public void sendsTheReportWithPhotoAndLocationInTheBackground() throws Exception {
        Spinner spinner = categories();
        // Five entries: the prompt at position 0 and four categories.
        assertEquals(5, spinner.getCount());
        assertEquals("Select a category", spinner.getItemAtPosition(0).toString());
        // Position 4 is chosen, and the saved report later carries category id 4.
        fill("Leaking pipe on 3rd Main", "Water has been leaking since Monday.", 4);

        // a gallery photo whose provider knows no file path leaves the form without a photo
        Robolectric.setupContentProvider(NoPathProvider.class, "picker");
        activity.findViewById(R.id.btnTakePhoto).performClick();
        // Item 1 of the choice dialog is the gallery; item 0, used below, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/photos/1")));
        // Because the provider gives no path, no photo is attached and the image container stays
        // hidden.
        assertEquals(View.GONE, visibility(activity, R.id.llImageContainer));

        activity.findViewById(R.id.btnTakePhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing a 1200 by 900 JPEG to the EXTRA_OUTPUT Uri stands in for the camera app. This
        // works because setUp put external storage where the FileProvider serves it.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because the camera saves its image to the output Uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.llImageContainer));

        activity.findViewById(R.id.btnReportSubmit).performClick();
        // The click stores the entry before returning, so it can be read straight away.
        Map<String, ?> saved = stored.getAll();
        assertEquals(1, saved.size());
        String jobId = saved.keySet().iterator().next();
        // The stored value is the report as JSON, keyed by its job id.
        LocalReport report = new Gson().fromJson((String) saved.get(jobId), LocalReport.class);
        assertEquals("Leaking pipe on 3rd Main", report.getAddress());
        assertEquals(Integer.valueOf(4), report.getCategoryId());
        assertEquals("12.9716,77.5946", report.getLocation());
        // The attachment path ends with the stored file name.
        assertTrue(report.getAttachmentPath().endsWith(report.getFileName()));
        // The job waits as ENQUEUED, because the test driver has not yet met its constraints.
        assertEquals(WorkInfo.State.ENQUEUED, ReportTesting.workManager().getWorkInfoById(UUID.fromString(jobId)).get().getState());

        // a new form, open and unsent, ignores the status of this report's job
        ReportSubmitActivity next = Robolectric.buildActivity(ReportSubmitActivity.class).setup().get();
        ReportTesting.runWork(UUID.fromString(jobId));
        // The thank-you message appears only after the job has run on the synchronous executor.
        Backend.idleUntil(() -> visibility(activity, R.id.llErrorLayout) == View.VISIBLE);
        assertEquals(activity.getString(R.string.thank_u_for_your_response), message());
        assertEquals(View.GONE, visibility(next, R.id.llErrorLayout));
        // A successful send removes the report's stored entry.
        assertTrue(stored.getAll().isEmpty());
        JsonArray reports = backend.stub.data.getAsJsonArray("reports");
        JsonObject created = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("12.9716,77.5946", created.get("location").getAsString());
        assertTrue(created.has("document_id"));

        // btnAllForms returns RESULT_OK and closes the form.
        activity.findViewById(R.id.btnAllForms).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saysWhichFieldIsMissingAndSendsNothing() throws Exception {
        // Waits for the spinner to fill, so the category error reflects the selection and not a
        // missing adapter.
        categories();
        activity.findViewById(R.id.btnReportSubmit).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.txtAddressError));
        assertEquals(View.VISIBLE, visibility(activity, R.id.txtDescriptionError));
        // With nothing filled in, all three errors show.
        assertEquals(View.VISIBLE, visibility(activity, R.id.txtCategoryError));

        // A title and category 2 but an empty description, so only the description error should
        // remain.
        fill("Street light out", "", 2);
        activity.findViewById(R.id.btnReportSubmit).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.txtAddressError));
        assertEquals(View.VISIBLE, visibility(activity, R.id.txtDescriptionError));
        assertEquals(View.GONE, visibility(activity, R.id.txtCategoryError));
        assertTrue(stored.getAll().isEmpty());
        // Nothing stored and no job tagged with the worker's class name: a failed validation
        // enqueues nothing.
        assertTrue(ReportTesting.workManager().getWorkInfosByTag(
                com.vellaza.reportlib.jobs.SubmitReportWorker.class.getName()).get().isEmpty());
    }

    @Test
    public void offlineTheReportStaysSavedAndIsListedAsNotSent() throws Exception {
        fill("Garbage not collected", "The bins on 5th Cross are full.", 3);
        // The network goes down after the form is filled and before submitting, so the job cannot
        // run.
        ReportTesting.goOffline();
        activity.findViewById(R.id.btnReportSubmit).performClick();
        Backend.idleUntil(() -> visibility(activity, R.id.llErrorLayout) == View.VISIBLE);
        assertEquals(activity.getString(R.string.form_saved_offline), message());
        // The offline message hides the button that leads back to all forms.
        assertEquals(View.GONE, visibility(activity, R.id.btnAllForms));
        // The report stays stored under its pending job id.
        assertEquals(1, stored.getAll().size());

        // A list built afterwards reads the stored entry and shows the offline section.
        ReportActivity list = Robolectric.buildActivity(ReportActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(list, R.id.llOffline));
        androidx.recyclerview.widget.RecyclerView offline = list.findViewById(R.id.OfflineRecyclerview);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = offline.getLayoutManager().findViewByPosition(0);
        assertEquals("Garbage not collected", ((TextView) row.findViewById(R.id.txtTopic)).getText().toString());
        // The row shows the name of category 3 as given by the stub.
        assertEquals("Garbage collection", ((TextView) row.findViewById(R.id.txtCategory)).getText().toString());
        // imgOffline marks a row that has not been sent.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgOffline).getVisibility());
    }
}
