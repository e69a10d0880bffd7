package com.vellaza.baselib;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class is for call initialise the call throw networks
 * Additionally it can handle versioning to check client application version to server through custom headers
 */
public class ApiClient {

    private static final String logTag = LogUtil.makeLogTag(ApiClient.class);

    /**
     * this method is for creating ApiService instance
     * this instance contain all methods for calling to network
     */
    public static ApiService createApiService() {

        // json data formating through gson
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss") // this will format date in particular format
                .setLenient()
                .create();

        // The cache directory comes from this context, so the app context must already be set
        // before the first call.
        Context context = AnalyticsUtils.getAppContext();

        // Responses are cached on disk up to 200 MB (1024 * 1024 * 200 = 209,715,200 bytes).
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(new okhttp3.Cache(context.getCacheDir(), 1024 * 1024 * 200))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {

                        // handling cache control condition wise by checking internet
                        Request.Builder requestBuilder = chain.request().newBuilder();

                        // Online, a cached response counts as fresh for 5 seconds; offline, only
                        // the cache is used and entries up to 7 days old (604,800 s) are still
                        // accepted.
                        if (AnalyticsUtils.isNetworkAvailable()){
                            requestBuilder.header("Cache-Control", "public, max-age=" + 5);// 5 = 5 sec
                        }else{
                            int maxStale = 60 * 60 * 24 * 7; // 7 days
                            requestBuilder.header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
                        }

                        // set custom header to app user app version name
                        requestBuilder.addHeader("X-Forbinary-VersionName", "1.5.14");

                        // The header changes must come before build(), because the built request
                        // is what goes down the chain.
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // Each call builds a new client, cache and Retrofit instance, so callers should keep the
        // returned service instead of calling this per request.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.example/"))
                .client(okHttpClient)
                // callbacks on the main thread, as Retrofit does by itself only where it detects Dalvik
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create(gson)) // for data mapping object through gson
                .build()
                .create(ApiService.class);
    }
}
