package com.vellaza.baselib.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.model.Appuser;
import com.vellaza.baselib.util.LogUtil;

import java.io.IOException;

import retrofit2.Response;

/**
 * Tells the backend that the user logged out. Input: "authorizationHeader" (the header of the
 * ended session) and "appuser" (the Appuser body as JSON). A call that can't reach the backend
 * is retried; one the backend refuses is not.
 */
public class LogoutUserWorker extends Worker {

    private static final String TAG = LogUtil.makeLogTag(LogoutUserWorker.class);

    public LogoutUserWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String header = getInputData().getString("authorizationHeader");
        Appuser appuser = new Gson().fromJson(getInputData().getString("appuser"), Appuser.class);
        try {
            // A synchronous call is fine here, because doWork() already runs off the main thread.
            Response<Appuser> response = ApiClient.createApiService().logoutAppUser(header, appuser).execute();
            LogUtil.log(TAG, "logout answered " + response.code());
            // Only a 2xx counts as done. Any HTTP answer means the backend was reached, so the
            // work ends without a retry.
            return response.isSuccessful() ? Result.success() : Result.failure();
        } catch (IOException e) {
            LogUtil.e(TAG, "logout not sent: " + e);
            // No answer at all: WorkManager runs the work again later.
            return Result.retry();
        }
    }
}
