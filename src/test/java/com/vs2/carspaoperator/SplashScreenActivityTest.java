/*
 * Drives SplashScreenActivity under Robolectric and checks which activity it opens once its delay
 * has run. Each test builds the splash through next with a launch intent, after first setting up
 * stored preferences or a global value where it needs them. next returns the intent of the
 * activity the splash started.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.PreferenceData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash screen opens Login, Main, or Main with the notification's extras. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Builds and sets up the splash with the given launch intent, then checks that nothing has
     * started yet, so the hand-off must be posted and not done during setup. It then advances the
     * main looper by 3000 ms, and the splash must be finishing. A hand-off posted with a longer
     * delay would leave the last call returning null.
     */
    private Intent next(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensLoginWithoutStoredOperatorAndSetsVersion() throws Exception {
        // Seeds a value the splash cannot already hold, so the final assertion proves the splash
        // wrote the version code.
        Global.APP_VERSION = -1;
        Intent next = next(new Intent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The expected value is the versionCode that Robolectric's package manager reports for the
        // app's own package.
        int versionCode = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.vs2.carspaoperator", 0).versionCode;
        assertEquals(versionCode, Global.APP_VERSION);
    }

    @Test
    public void opensMainForStoredOperator() {
        // A stored operator id (12 here) is what sends the splash to Main instead of Login.
        PreferenceData.setIntPref(PreferenceData.KEY_OPERATOR_ID, RuntimeEnvironment.getApplication(), 12);
        assertEquals(MainActivity.class.getName(), next(new Intent()).getComponent().getClassName());
    }

    @Test
    public void passesNotificationExtrasToMain() {
        // This test stores no operator id, yet it expects Main. The two extras are strings and
        // must arrive on Main's intent unchanged, so "105" stays a string and is not parsed to a
        // number.
        Intent next = next(new Intent().putExtra("appointmentId", "105").putExtra("notificationType", "4"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("appointmentId"));
        assertEquals("4", next.getStringExtra("notificationType"));
    }
}
