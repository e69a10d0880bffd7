/*
 * Starts BackendStub on the port from stub.port (0 when unset), stores its base URL in the
 * api.base.url system property, and builds the launcher activity under Robolectric with native
 * graphics. show waits through Backend.idleUntil, prints every visible text (hints in brackets)
 * and draws the decor view into a PNG. The optional sign-in step sets the country code and number
 * and taps next. It then waits until an activity is started and builds that activity the same way.
 * The stub stops in finally, so a failure partway through still shuts it down.
 */
package com.fendaza.teamlatagoel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fendaza.teamlatagoel.testing.Backend;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.BackendStub;

/**
 * The start (see README): runs the backend stand-in, launches the app's launcher activity under
 * Robolectric against it, prints the texts on the screen and writes target/screenshots/start.png.
 * With -Dstart.number=<mobile number of the stub's data, without +91> it also signs in and shows
 * the screen that follows (start-2.png), with its navigation drawer open (start-3.png). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first because the base URL written below comes from the running stub.
        BackendStub stub = BackendStub.start(Integer.getInteger("stub.port", 0));
        // Set before any activity is built, so anything that reads this property during launch
        // sees the stub's address.
        System.setProperty("api.base.url", stub.baseUrl());
        try {
            // Resolved from the package manager, so the activity under test is whichever one the
            // manifest marks as the launcher.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() runs create, start, post-create, resume and visible, so the screen is laid
            // out before show draws it.
            Activity activity = show(Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get(), "start");
            String number = System.getProperty("start.number");
            if (number != null) {
                ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
                ((TextView) activity.findViewById(R.id.edtMobileNumber)).setText(number);
                activity.findViewById(R.id.imgNext).performClick();
                // peekNextStartedActivity leaves the started intent queued, so
                // getNextStartedActivity on the next line can still take it.
                Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent next = shadowOf(activity).getNextStartedActivity();
                Activity home = show(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get(), "start-2");
                // The drawer is found by walking the view tree from the decor view. A screen
                // without a drawer skips the third screenshot.
                DrawerLayout drawer = findDrawer(home.getWindow().getDecorView());
                if (drawer != null) {
                    // Passing false opens the drawer without animation, so the frame drawn next
                    // already shows it fully open.
                    drawer.openDrawer(GravityCompat.START, false);
                    show(home, "start-3");
                }
            }
        } finally {
            stub.stop();
        }
    }

    private static Activity show(Activity activity, String name) throws Exception {
        Backend.idleUntil(() -> true);
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. The screen set by the qualifiers is 360×640 dp at
        // xhdpi, which is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // screenshot.dir overrides the folder. A relative path resolves against the working
        // directory.
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        // Creates the folder on first use. The result is not checked, so a failure only appears
        // when the stream opens.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        return activity;
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        // The loop condition checks for ViewGroup on every pass, so a plain view returns null
        // without a cast. The search is depth-first and returns the first drawer found in child
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DrawerLayout drawer = findDrawer(((ViewGroup) view).getChildAt(i));
            if (drawer != null) {
                return drawer;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The text comes first. An empty field prints its hint in brackets, for example
            // [Mobile Number], and a field with neither prints nothing.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
