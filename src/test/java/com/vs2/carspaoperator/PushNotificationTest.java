/*
 * Tests MyFirebaseMessagingService by calling onNewToken and onMessageReceived directly on a
 * service that Robolectric builds. A new token must reach the server at the next sign-in. A
 * message with a notification part posts a notification under id 0 whose tap intent opens
 * MainActivity with appointmentId and notificationType; type 11 also starts that activity at once.
 * A data-only message is sent as a local RequestIntent broadcast, with a sound, only while
 * Global.sAlertActive is set. sAlertActive is static and FirebaseApp keeps its instances, so both
 * are reset before and after every test.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.vs2.carspaoperator.fcm.MyFirebaseMessagingService;
import com.vs2.carspaoperator.object.Global;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The FCM service stores the token, posts notifications and feeds the Home screen. */
public class PushNotificationTest extends BackendTestBase {
    private MyFirebaseMessagingService service;

    @Before
    public void startService() {
        Global.sAlertActive = false; // as when Home is not shown; a Main started by another test leaves it set
        // FirebaseApp is initialised before the service is built, and clearFirebase removes it
        // again so each test starts without an instance.
        FirebaseApp.initializeApp(context());
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void clearFirebase() {
        Global.sAlertActive = false;
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Builds a RemoteMessage from raw data keys. appointmentId and notificationType are data
     * values, while the gcm.n.e flag and the gcm.notification keys give the message a notification
     * part with a title and body.
     */
    private static RemoteMessage message(String appointmentId, String type, boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("appointmentId", appointmentId);
        bundle.putString("notificationType", type);
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", "Emergency");
            bundle.putString("gcm.notification.body", "New request");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void newTokenIsSentAtNextSignIn() throws Exception {
        // The token arrives before any sign-in, so it has to be kept until the login below sends
        // it.
        service.onNewToken("token-1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText("op@carspa.test");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.button_login).performClick();
        settle();
        assertEquals("token-1", server.lastDeviceToken(OPERATOR));
    }

    @Test
    public void notificationOpensMainAndEmergencyOpensItAtOnce() {
        service.onMessageReceived(message("113", "11", true));
        // Notification id 0 is the one posted for this message; its contentIntent is the intent a
        // tap would send.
        Notification notification = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // An activity started at once, without a tap, is read from the application's queue of
        // started activities.
        Intent now = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Both routes must open MainActivity with the same appointment id and type, here "113" and
        // "11".
        for (Intent intent : new Intent[]{tap, now}) {
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("113", intent.getStringExtra("appointmentId"));
            assertEquals("11", intent.getStringExtra("notificationType"));
        }
    }

    @Test
    public void laterNotificationOpensItsOwnRequest() {
        // Two messages for different requests are received. The single notification at id 0 must
        // hold the later one, so a tap opens request 102, not 101.
        service.onMessageReceived(message("101", "2", true));
        service.onMessageReceived(message("102", "2", true));
        Notification notification = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("102", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("appointmentId"));
    }

    @Test
    public void dataMessageIsBroadcastOnlyWhileAlertActive() {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("RequestIntent"));

        final List<MediaPlayer> players = new ArrayList<>();
        // The media-info provider lets any data source be prepared, and the create listener
        // collects every MediaPlayer so the alert sound can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        context().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // While sAlertActive is false, the data-only message produces no broadcast.
        service.onMessageReceived(message("105", "4", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());
        // Once sAlertActive is set, as happens while Home is shown, the same message is broadcast
        // once and the first player created is playing.
        Global.sAlertActive = true;
        service.onMessageReceived(message("105", "4", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals("105", received.get(0).getStringExtra("appointmentId"));
        assertEquals("4", received.get(0).getStringExtra("notificationType"));
        // A data-only message starts no activity, unlike the type 11 notification above.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
