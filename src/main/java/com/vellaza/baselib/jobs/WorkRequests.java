package com.vellaza.baselib.jobs;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

/**
 * One-time work requests for the app's background jobs.
 */
public class WorkRequests {

    /**
     * A request to run the worker once with the given input (may be null); with needsNetwork it
     * waits until the device is online.
     */
    public static OneTimeWorkRequest build(Class<? extends ListenableWorker> workerClass, Data inputData,
                                           boolean needsNetwork) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
        // With null, the request keeps WorkManager's empty input.
        if (inputData != null) {
            builder.setInputData(inputData);
        }
        if (needsNetwork) {
            // The worker does not start while the device is offline, so its network call is not
            // lost to that.
            builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
        }
        return builder.build();
    }
}
