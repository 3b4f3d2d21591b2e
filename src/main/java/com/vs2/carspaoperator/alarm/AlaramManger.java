/*
 * Schedules, replaces and cancels alarms that broadcast to AalarmReceiver. A PendingIntent is
 * matched by its request code and target component, not by its extras. So passing the same id to
 * updateAlaram or cancelAlaram affects the alarm set under that id, including the repeating
 * location alarm that uses ALARM_LOCATION_ID.
 */
package com.vs2.carspaoperator.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlaramManger {
   private static final String tag = "NotifyAlaramManger";

   /**
    * This is the request code of the repeating location alarm. Pass it to cancelAlaram to stop
    * that alarm.
    */
   public static final int ALARM_LOCATION_ID = 99;

   /*
    * Repeating alarm that triggers the location update every two minutes
    */
   public static void setAlaramForUpdateLocation(Context context) {
      try {
         Calendar calendar = Calendar.getInstance();
         Intent intent = new Intent(context, AalarmReceiver.class);
         intent.putExtra("AlarmId", ALARM_LOCATION_ID + "");
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_LOCATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         // The first trigger is the current time, so the alarm fires at once, then every 120000 ms
         // (two minutes). RTC_WAKEUP wakes the device for it.
         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 120000L, pendingIntent);
      } catch (Exception e) {
      }
   }

   /**
    * Sets a one-time alarm at an absolute wall-clock time in milliseconds. FLAG_UPDATE_CURRENT
    * makes an existing alarm with the same id take this trigger time instead.
    */
   public static void updateAlaram(Context context, int alarmId, long timeInMilisecond, String title, String message) {
      try {
         Intent intent = new Intent(context, AalarmReceiver.class);
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilisecond, pendingIntent);

      } catch (Exception e) {
      }
   }

   public static void cancelAlaram(Context context, int alarmId) {
      try {
         Intent intent = new Intent(context, AalarmReceiver.class);
         // An identically keyed PendingIntent is rebuilt here only so that cancel can find the
         // matching scheduled alarm.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         alarmManager.cancel(pendingIntent);

      } catch (Exception e) {
      }
   }

}
