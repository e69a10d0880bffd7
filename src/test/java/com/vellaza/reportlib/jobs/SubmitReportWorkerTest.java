/*
 * Runs SubmitReportWorker through the test WorkManager against the Backend stub and records each
 * ReportStatusEvent code the worker posts on the default EventBus. submit() builds the job's input
 * the way the form does, stores the report under the request id, enqueues the job, and meets its
 * constraints so it runs once. The tests cover three outcomes: a successful upload that links a
 * scaled-down photo through document_id, a network error that is retried, and a refused report
 * that is retried and then marked failed.
 */
package com.vellaza.reportlib.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.fendaza.teamlatagoel.testing.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellaza.baselib.jobs.WorkRequests;
import com.vellaza.reportlib.ReportTesting;
import com.vellaza.reportlib.model.LocalReport;
import com.vellaza.reportlib.ui.ReportStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitReportWorkerTest {

    @Rule
    public Backend backend = new Backend();

    private Context context;
    private SharedPreferences stored;
    /**
     * Codes posted during one test, in order; each test gets a fresh instance, so each starts with
     * an empty list.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        context = ReportTesting.setUp();
        stored = context.getSharedPreferences("REPORT_PREFERENCE", Context.MODE_PRIVATE);
        // Registering here and unregistering in tearDown stops events from reaching instances of
        // earlier tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus's default POSTING mode delivers on the posting thread. With the synchronous
     * executor, the codes are therefore in the list by the time submit returns.
     */
    @Subscribe
    public void onStatus(ReportStatusEvent event) {
        statuses.add(event.getCode());
    }

    /** Saves the report as the form does and runs its job once the network is there. */
    private WorkInfo submit(LocalReport report) throws Exception {
        // The input keys match what the form passes: auth key, mobile number, the report as JSON,
        // and the has_job_failed flag.
        Data data = new Data.Builder()
                .putString("authKey", "token")
                .putString("mobile_number", "+919876543210")
                .putString("reportLocal", new Gson().toJson(report))
                .putBoolean("has_job_failed", true)
                .build();
        OneTimeWorkRequest request = WorkRequests.build(SubmitReportWorker.class, data, true);
        // The report is stored under the request id, the same key the worker's outcome is later
        // checked against.
        stored.edit().putString(request.getId().toString(), new Gson().toJson(report)).commit();
        // Waiting on the enqueue result makes sure the job is recorded before its constraints are
        // met.
        ReportTesting.workManager().enqueue(request).getResult().get();
        ReportTesting.runWork(request.getId());
        // The WorkInfo is read after the run, so its state shows how that run ended.
        return ReportTesting.workManager().getWorkInfoById(request.getId()).get();
    }

    /**
     * Builds a report with fixed description and location; the caller chooses the address and
     * category id.
     */
    private LocalReport report(String address, int categoryId) {
        LocalReport report = new LocalReport();
        report.setAddress(address);
        report.setDescription("Water has been leaking onto the road since Monday.");
        report.setCategoryId(categoryId);
        report.setLocation("12.9716,77.5946");
        report.setCreatedAt(new Date());
        return report;
    }

    private JsonObject lastReport() {
        JsonArray reports = backend.stub.data.getAsJsonArray("reports");
        return reports.get(reports.size() - 1).getAsJsonObject();
    }

    @Test
    public void uploadsThePhotoAndCreatesTheReportWithIt() throws Exception {
        File photo = new File(context.getExternalFilesDir(null), "1700000000000.jpg");
        // A 2000 by 1700 bitmap filled with one colour, large enough that compression must scale
        // it down.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1700, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 111, 217));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalReport report = report("Leaking pipe on 3rd Main", 4);
        report.setAttachmentPath(photo.getAbsolutePath());
        report.setFileName(photo.getName());

        WorkInfo info = submit(report);

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Exactly one event, with code 201, is posted for the created report.
        assertEquals(List.of(201), statuses);
        assertTrue(stored.getAll().isEmpty());
        JsonObject created = lastReport();
        assertEquals("Leaking pipe on 3rd Main", created.get("address").getAsString());
        assertEquals(4, created.get("category_id").getAsInt());
        assertEquals("12.9716,77.5946", created.get("location").getAsString());
        // Finds the document whose id equals the created report's document_id.
        JsonObject document = null;
        for (JsonElement each : backend.stub.data.getAsJsonArray("report_documents")) {
            if (each.getAsJsonObject().get("id").getAsInt() == created.get("document_id").getAsInt()) {
                document = each.getAsJsonObject();
            }
        }
        assertEquals("1700000000000.jpg", document.get("upload_file_name").getAsString());
        JsonObject upload = null;
        // Finds the stored upload whose path equals the document's direct_upload_url.
        for (JsonElement each : backend.stub.data.getAsJsonArray("report_uploads")) {
            if (each.getAsJsonObject().get("path").getAsString().equals(document.get("direct_upload_url").getAsString())) {
                upload = each.getAsJsonObject();
            }
        }
        byte[] file = Base64.getDecoder().decode(upload.get("data").getAsString());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size and MIME type, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(file, 0, file.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        // For example, 2000 halved once gives 1000, and a second halving would give 500, below
        // 800.
        assertEquals(1000, bounds.outWidth); // Compressor samples down by powers of two toward 800 wide
        // The photo is sent with a PUT to a signed URL under /uploads/.
        assertTrue(backend.stub.requests.stream().anyMatch(r -> r.startsWith("PUT /uploads/") && r.contains("?signature=")));
    }

    @Test
    public void aNetworkErrorOnThePhotoUploadIsRetried() throws Exception {
        System.setProperty("api.base.url", "http://127.0.0.1:1/"); // nothing listens there
        LocalReport report = report("Leaking pipe on 3rd Main", 4);
        // The path names a file the test never writes; the upload fails on the network before it
        // would be read.
        report.setAttachmentPath(new File(context.getExternalFilesDir(null), "1700000000000.jpg").getAbsolutePath());
        report.setFileName("1700000000000.jpg");

        WorkInfo info = submit(report);
        // A single 504 is posted for the network error.
        assertEquals(List.of(504), statuses);
        // ENQUEUED after the run means the worker asked to be retried.
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
    }

    @Test
    public void aRefusedReportIsRetriedAndGivenUpAfterFiveRetries() throws Exception {
        // The stub refuses category 99, and the worker posts 422.
        WorkInfo info = submit(report("Somewhere", 99));
        assertEquals(List.of(422), statuses);
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        // One attempt has been made, and the job is waiting for a retry.
        assertEquals(1, info.getRunAttemptCount());
        String jobId = info.getId().toString();

        // Builds the worker outside WorkManager with the same id and a run attempt count of 6, to
        // reach the give-up path directly.
        SubmitReportWorker last = TestListenableWorkerBuilder.from(context, SubmitReportWorker.class)
                .setId(info.getId()).setRunAttemptCount(6).build();
        assertEquals(ListenableWorker.Result.failure(), last.doWork());
        // On giving up, the stored report for this job id is marked as failed.
        assertTrue(new Gson().fromJson(stored.getString(jobId, null), LocalReport.class).getJobFailed());
    }
}
