/*
 * Handles Firebase Cloud Messaging events: refreshed registration tokens are saved through
 * PreferenceToken, and each incoming message becomes an alert. onMessageReceived pulls appointment
 * fields from the data payload. When Global.sAlertActive is set, it plays the bundled sound and
 * sends a local "RequestIntent" broadcast. A message with a notification block is posted through
 * sendNotification, whose tap opens MainActivity with the same fields, and type "11" opens
 * MainActivity immediately.
 */
package com.vs2.carspaoperator.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vs2.carspaoperator.MainActivity;
import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.PreferenceToken;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
   private static final String TAG = "MyFirebaseMsgService";

   @Override
   public void onCreate() {
      // The returned token is discarded. Token storage happens in onNewToken.
      FirebaseInstanceId.getInstance().getToken();
   }

   /**
    * Stores the token that sign-in sends as deviceToken.
    */
   @Override
   public void onNewToken(String token) {
      PreferenceToken.setStringPref(PreferenceToken.KEY_GCM_ID, this, token);
   }

   /**
    * Called when message is received.
    *
    * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
    */
   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      // All of these stay null when the data payload is empty. The null values are then carried
      // into the broadcast extras and into sendNotification, which skips null extras.
      String notificationType = null, userId = null, appointmentId = null, statusTime = null, serviceId = null, sound = null;
      if (remoteMessage.getData().size() > 0) {

         try {
            userId = remoteMessage.getData().get("userId");

            appointmentId = remoteMessage.getData().get("appointmentId");
            serviceId = remoteMessage.getData().get("serviceId");
            notificationType = remoteMessage.getData().get("notificationType");
            statusTime = remoteMessage.getData().get("statusTime");
            sound = remoteMessage.getData().get("sound");


         } catch (Exception e) {

         }

      }

      // The sound and the local broadcast happen only while the shared static flag is set. The
      // broadcast reaches only receivers registered with LocalBroadcastManager for "RequestIntent"
      // in this process.
      if (Global.sAlertActive) {
         Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sound);
         Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
         r.play();
         Intent intent = new Intent("RequestIntent");
         intent.putExtra("appointmentId", appointmentId);
         // notificationType is sent twice, under "status" and under "notificationType".
         intent.putExtra("status", notificationType);
         intent.putExtra("dateTime", statusTime);
         intent.putExtra("notificationType", notificationType);
         LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
      }


      // Data-only messages, which have no notification block, post no system notification.
      if (remoteMessage.getNotification() != null) {
         sendNotification(this, remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(),
               userId, appointmentId, serviceId, notificationType, remoteMessage.getNotification().getSound());
      }
      // Putting the literal first makes a null type simply fail the test. NEW_TASK is required
      // because a service, not an activity, starts the activity.
      if ("11".equals(notificationType)) {
         Intent in = new Intent(this.getApplicationContext(), MainActivity.class);
         in.putExtra("appointmentId", appointmentId);
         in.putExtra("notificationType", notificationType);
         in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(in);
      }
   }


   /**
    * This method is static and needs only a Context, so code outside this service can post the
    * same notification.
    */
   public static void sendNotification(Context con, String body, String title, String userId, String appointmentId,
                                       String serviceID, String notificationType, String sound) {

      Intent intent = new Intent(con, MainActivity.class);
      if (userId != null) {
         intent.putExtra("userId", userId);
      }
      if (appointmentId != null) {
         intent.putExtra("appointmentId", appointmentId);
      }
      if (serviceID != null) {
         intent.putExtra("serviceId", serviceID);
      }
      if (notificationType != null) {

         intent.putExtra("notificationType", notificationType);

      }
      // The body is passed on as "message" only for type "9".
      if ("9".equals(notificationType)) {
         intent.putExtra("message", body);
      }
      if (sound != null) {

         intent.putExtra("sound", sound);

      }
      // CLEAR_TASK together with NEW_TASK discards the existing task, so MainActivity starts fresh
      // with these extras.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // FLAG_ONE_SHOT means this PendingIntent can be sent only once. FLAG_UPDATE_CURRENT puts
      // this message's extras into a still-pending one.
      PendingIntent pendingIntent = PendingIntent.getActivity(con, 0, intent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
      // This is the same raw sound resource played for in-app alerts.
      Uri alarmSound = Uri.parse("android.resource://" + con.getPackageName() + "/" + R.raw.sound);

      // An empty or null title falls back to the app name.
      NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(con)
                  .setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.drawable.ic_notify_car_new))
                  .setSmallIcon(R.drawable.ic_notifi_new)
                  .setContentTitle(title != null && title.length() > 0 ? title : con.getString(R.string.app_name))
                  .setContentText(body)
                  .setAutoCancel(true)
                  .setSound(alarmSound)
                  .setContentIntent(pendingIntent);
      NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
      // The fixed id 0 means each new notification replaces the previous one instead of stacking.
      mNotificationManager.notify(0, mBuilder.build());
   }

}
