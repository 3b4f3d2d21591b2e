/*
 * Re-arms the two-minute location alarm through AlaramManger whenever this receiver gets any
 * broadcast, and ignores any exception. startAlaram lets other code arm the same alarm directly.
 */
package com.vs2.carspaoperator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootWakeUp extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      try {
         startAlaram(context);
      } catch (Exception e) {
      }
   }

   public static void startAlaram(Context context) {
      try {
         AlaramManger.setAlaramForUpdateLocation(context);
      } catch (Exception e) {
      }

   }
}
