/*
 * Prepares the Robolectric application for the report tests. It installs a test WorkManager, signs
 * in a fixed number through Backend, and grants the location, storage and camera permissions. The
 * other helpers act on that same WorkManager and on the shadow connectivity service: they release
 * one job for running, fetch the manager, and drop the network. Call setUp before the others,
 * since the test WorkManager exists only after initializeTestWorkManager.
 */
package com.vellaza.reportlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fendaza.teamlatagoel.testing.Backend;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** What the report tests share: a signed-in owner, granted permissions, WorkManager run in the test. */
public class ReportTesting {

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // With a SynchronousExecutor a job runs on the calling thread, so its effects are in place
        // by the time the call that released it returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Backend.signIn("+919876543210");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** Runs the queued work once the device is online (WorkManager's network constraint met). */
    public static void runWork(UUID id) throws Exception {
        // The test driver treats every constraint of this one job as met and runs it. The id must
        // belong to work that is already enqueued.
        WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication()).setAllConstraintsMet(id);
    }

    public static WorkManager workManager() {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes connectivity checks see no connection, so work with a
        // network constraint keeps waiting.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
