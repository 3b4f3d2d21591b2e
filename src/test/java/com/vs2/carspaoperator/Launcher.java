/*
 * Renders each screen that a launcher start shows into a PNG file. The splash activity is built
 * from a MAIN/LAUNCHER intent, and its main looper is advanced three seconds so its timer can
 * fire. The activity it then asked to start is built from that same intent. save() lays out and
 * draws the decor view at a fixed 480 by 800, so it must run only after an activity has been set
 * up.
 */
package com.vs2.carspaoperator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as a launcher tap would: SplashScreenActivity, its
 * timer, then the screen it opens. Saves target/screen-N-Name.png for each screen. Not part of the
 * test run; README gives the command (with -Dcarspa.api pointing at the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // setup() runs create, start and resume, so the splash screen has posted its timer before
        // the clock is moved.
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        save(screen, 1);
        // Idling the main looper for 3000 ms runs every delayed callback due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // getNextStartedActivity returns null if no activity was started, and the next line would
        // then throw a NullPointerException.
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The class named in the started intent is loaded by reflection, so whichever screen the
        // splash chose is built with the very intent it sent.
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Ten rounds of a real 200 ms sleep, each followed by idling, give work on other threads
        // about two seconds to post results back to the main looper before the screenshot.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(screen, 2);
    }

    /**
     * Measures, lays out and draws the activity's decor view into an ARGB bitmap, then writes it
     * as a PNG at quality 100.
     */
    private static void save(Activity activity, int number) throws Exception {
        View view = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 800 size whatever the layout asks for. layout() then places
        // the view so draw() has a non-zero area.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For number 2 and MainActivity this gives target/screen-2-MainActivity.png. The path is
        // relative to the working directory, and FileOutputStream throws if the target directory
        // does not exist.
        String name = "target/screen-" + number + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + name);
    }
}
