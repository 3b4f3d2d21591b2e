/*
 * Checks the repeating location alarm end to end. With an operator signed in and a device position
 * set, MainActivity is created, and the next scheduled alarm is fired so the coordinates the
 * server stored can be compared. The alarm is then cancelled, and a boot broadcast must schedule
 * an equivalent one. A second test switches off the GPS and network providers and expects
 * GPSTracker and UtilityFunctions to report no location.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.LocationManager;

import com.vs2.carspaoperator.alarm.AalarmReceiver;
import com.vs2.carspaoperator.object.GPSTracker;
import com.vs2.carspaoperator.object.UtilityFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The two-minute alarm set by MainActivity and at boot reports the device position. */
public class LocationReportingTest extends BackendTestBase {

    /**
     * Asserts that the next alarm repeats every 120000 ms, which is two minutes, and that its
     * PendingIntent targets AalarmReceiver. It returns the alarm so callers can fire or cancel it;
     * if nothing is scheduled, peekNextScheduledAlarm gives null and this helper throws.
     */
    private ScheduledAlarm locationAlarm(ShadowAlarmManager alarms) {
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(120000L, alarm.getIntervalMs());
        assertEquals(AalarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void mainSetsAlarmThatReportsPositionAndBootSetsItAgain() throws Exception {
        signedIn(OPERATOR);
        deviceAt(24.71, 46.67);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        AlarmManager manager = context().getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(manager);
        ScheduledAlarm alarm = locationAlarm(alarms);
        // fireAlarm sends the alarm's PendingIntent, so the receiver runs, and the reported
        // position reaches the server after settle().
        alarms.fireAlarm(alarm);
        settle();
        assertEquals(24.71, server.operatorLatitude(OPERATOR), 0);
        assertEquals(46.67, server.operatorLongitude(OPERATOR), 0);

        // The alarm is cancelled with the same PendingIntent and the schedule must then be empty.
        // This proves that the locationAlarm check after the boot broadcast finds a newly
        // scheduled alarm, not the old one.
        manager.cancel(alarm.operation);
        assertEquals(0, alarms.getScheduledAlarms().size());
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        locationAlarm(alarms);
    }

    @Test
    public void gpsTrackerNeedsAnEnabledProvider() {
        deviceAt(24.71, 46.67);
        // With a provider enabled, both entry points return the position set by deviceAt.
        assertEquals(24.71, UtilityFunctions.getCurrentLatitude(context()), 0);
        assertEquals(46.67, new GPSTracker(context()).getLongitude(), 0);

        // Both the GPS and the network providers are switched off before checking that no location
        // can be obtained.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(provider, false);
        }
        assertFalse(new GPSTracker(context()).canGetLocation());
        // With no enabled provider, getCurrentLatitude returns 0.0 instead of the 24.71 set above.
        assertEquals(0.0, UtilityFunctions.getCurrentLatitude(context()), 0);
    }
}
