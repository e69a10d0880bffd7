/*
 * Covers two shared pieces, each hosted in a plain AppCompatActivity. First, PdfDownloadTask
 * pointed at a path the stub does not serve must finish without leaving a file or posting a
 * notification. Second, GuideDialogFragment, given a layout and a guide key, must show that
 * layout, mark only that key as shown in AppSettings, and close when its view is tapped.
 */
package com.vellaza.baselib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * The shared pieces the feature screens use: the document download's failure (the feature screens
 * test a download that succeeds) and the one-time guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedInfraTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aFailedDownloadLeavesNoFileAndNoNotification() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The target folder sits under the activity's cache folder.
        File dir = new File(activity.getCacheDir(), "Download/MyApp");

        PdfDownloadTask task = new PdfDownloadTask(activity);
        // The arguments are the URL, the folder and the file name, in that order.
        task.execute(backend.stub.baseUrl() + "files/missing.pdf", dir.getPath(), "missing.pdf");

        // AsyncTask reports FINISHED only after its result is delivered on the main thread, so the
        // looper runs until then.
        Backend.idleUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(new File(dir, "missing.pdf").exists());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists every notification posted, so an empty list means no notification at
        // all.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void theGuideShowsItsLayoutOnceAndClosesOnATap() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppSettings settings = new AppSettings(activity);
        // The key has not been shown yet, so the guide should still be offered.
        assertTrue(settings.shouldShowGuide("broadcast_list"));

        GuideDialogFragment guide = new GuideDialogFragment();
        Bundle bundle = new Bundle();
        // "LAYOUT" names the layout to inflate; finding txtReferenceNumber later proves that it
        // was used.
        bundle.putInt("LAYOUT", R.layout.submission_list_item);
        bundle.putString("guide_for", "broadcast_list");
        guide.setArguments(bundle);
        // show commits a fragment transaction, which happens only once the looper idles.
        guide.show(activity.getSupportFragmentManager(), "guide_dailog");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(guide.getDialog().isShowing());
        assertTrue(guide.getView().findViewById(R.id.txtReferenceNumber) != null);
        // Showing the guide marks only its own key; another key is still offered.
        assertFalse(settings.shouldShowGuide("broadcast_list"));
        assertTrue(settings.shouldShowGuide("info_center_grid"));
        // A tap on the root view closes the guide; the idle lets the removal finish.
        guide.getView().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(guide.isAdded());
    }
}
