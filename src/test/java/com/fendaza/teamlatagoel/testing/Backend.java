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
        // Port 0 takes a free port, so runs do not collide on a fixed one.
        stub = BackendStub.start(0);
        // ApiClient reads this property.
        System.setProperty("api.base.url", stub.baseUrl());
    }

    @Override
    protected void after() {
        stub.stop();
        // Cleared so no later test calls a stopped stub.
        System.clearProperty("api.base.url");
    }

    /** Signs in as an appuser of the stub's data (+919876543210 is an owner), as the sign-in screen does. */
    public static AppSettings signIn(String mobileNumber) {
        // Written to the app's settings before an activity is built, so it starts signed in.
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
        // Ten seconds of wall time, not of the looper's fake clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Moves the fake clock 50 ms and runs what is due; the real 10 ms sleep lets network
            // threads hand their responses to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
