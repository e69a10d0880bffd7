package com.vellaza.baselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fendaza.teamlatagoel.testing.Backend;
import com.vellaza.baselib.task.PdfDownloadTask;
import com.vellaza.baselib.dialog.GuideDialogFragment;
import com.vellaza.baselib.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The shared pieces the feature screens use: the document download and the one-time guide. */
@RunWith(RobolectricTestRunner.class)
public class SharedInfraTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void downloadsTheDocumentIntoTheFolderAndNotifies() throws Exception {
        byte[] pdf = "%PDF-1.4 brochure".getBytes("UTF-8");
        backend.stub.route("GET", "/files/brochure\\.pdf", call -> call.send(200, "application/pdf", pdf));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "Download/MyApp");

        new PdfDownloadTask(activity).execute(backend.stub.baseUrl() + "files/brochure.pdf", dir.getPath(), "brochure.pdf");

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertArrayEquals(pdf, Files.readAllBytes(new File(dir, "brochure.pdf").toPath()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("brochure.pdf", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download Complete", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndNoNotification() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "Download/MyApp");

        PdfDownloadTask task = new PdfDownloadTask(activity);
        task.execute(backend.stub.baseUrl() + "files/missing.pdf", dir.getPath(), "missing.pdf");

        Backend.idleUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(new File(dir, "missing.pdf").exists());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void theGuideShowsItsLayoutOnceAndClosesOnATap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppSettings settings = new AppSettings(activity);
        assertTrue(settings.shouldShowGuide("broadcast_list"));

        GuideDialogFragment guide = new GuideDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT", R.layout.submission_list_item);
        bundle.putString("guide_for", "broadcast_list");
        guide.setArguments(bundle);
        guide.show(activity.getSupportFragmentManager(), "guide_dailog");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(guide.getDialog().isShowing());
        assertTrue(guide.getView().findViewById(R.id.txtReferenceNumber) != null);
        assertFalse(settings.shouldShowGuide("broadcast_list"));
        assertTrue(settings.shouldShowGuide("info_center_grid"));
        guide.getView().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(guide.isAdded());
    }
}
