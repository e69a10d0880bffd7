package com.fendaza.teamlatagoel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellaza.baselib.util.AppSettings;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.BackendStub;

/**
 * Runs the backend stand-in on a free port for one test and points the app's ApiClient at it.
 */
public class Backend extends ExternalResource {

    public BackendStub stub;

    @Override
    protected void before() throws Throwable {
        onMainThread();
        stub = BackendStub.start(0);
        System.setProperty("api.base.url", stub.baseUrl());
    }

    @Override
    protected void after() {
        stub.stop();
        System.clearProperty("api.base.url");
    }

    /**
     * Retrofit hands its callbacks to the main thread only when it finds itself on Android, which
     * it tells by the VM's name; under Robolectric that is the JVM's, so the callbacks would run on
     * OkHttp's threads. Its platform is chosen once, when the class initialises: let it see the
     * device's VM name for that moment.
     */
    private static void onMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Backend.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Signs in as an appuser of the stub's data (+919876543210 is an owner), as the sign-in screen does. */
    public static AppSettings signIn(String mobileNumber) {
        AppSettings session = new AppSettings(RuntimeEnvironment.getApplication());
        session.setMobileNumber(mobileNumber);
        session.setLoggedIn(true);
        return session;
    }

    /**
     * Runs the main looper (its clock is fake: Retrofit callbacks and Picasso arrive only when it
     * runs) until the condition holds; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
