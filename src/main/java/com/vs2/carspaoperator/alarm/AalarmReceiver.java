/*
 * Each alarm broadcast triggers a background post of the device's current latitude, longitude and
 * user id to a location-update endpoint. onReceive stores the context in a field that the nested
 * task reads. onPreExecute collects the coordinates and user id, doInBackground sends them as a
 * multipart form, and the response is discarded. Exceptions are swallowed at every stage, so a
 * failed update leaves no trace beyond the alarm firing again.
 */
package com.vs2.carspaoperator.alarm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.Logcat;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.UtilityFunctions;

import java.util.Random;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class AalarmReceiver extends BroadcastReceiver {
   private String tag = "CarSpaAalarmReceiver";
   private Context mContext;

   public void onReceive(Context context, Intent intent) {

      // This must be set before execute() because the task's methods read this outer field rather
      // than receiving the context as a parameter.
      mContext = context;
      try {
         new UpdateLocationApi().execute();
      } catch (Exception e) {
      }

   }

   /**
    * The result lies in 100..900099: nextInt(900000) yields 0..899999, and 100 is added to that.
    */
   private static int getRequestCode() {
      Random rand = new Random();
      int n = rand.nextInt(900000);
      n += 100;
      return n;

   }

   public class UpdateLocationApi extends AsyncTask<String, Integer, JSONObject> {
      /**
       * These are filled in onPreExecute and read in doInBackground. Prefixing "" turns a null
       * from a helper into the text "null", not a null reference.
       */
      String cur_lat, cur_lnt, userId;
      private String mUserSessionId = "";

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         try {

            // If any of these three calls throws, the fields after it stay null and the exception
            // is ignored.
            cur_lat = "" + UtilityFunctions.getCurrentLatitude(mContext);
            cur_lnt = "" + UtilityFunctions.getCurrentLongitude(mContext);
            userId = "" + UtilityFunctions.getUserId(mContext);
         } catch (Exception e) {

         }
      }

      @Override
      protected JSONObject doInBackground(String... params) {
         try {
            try {
               mUserSessionId = PreferenceData.getStringPref("usersessionkey", mContext);
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Building Parameters
            JSONParser jsonParser = new JSONParser(mContext);
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("latitude", cur_lat);
            values.put("longitude", cur_lnt);
            values.put("language", UtilityFunctions.getLanguageCode(mContext));
            values.put("appVersion", Global.APP_VERSION);
            values.put("user_session_id", mUserSessionId);

            Logcat.e(tag, "Location");
            // Five form fields are sent: userId, latitude, longitude, language and appVersion. The
            // appVersion value is converted with String.valueOf.
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                  .addFormDataPart("userId", userId).addFormDataPart("latitude", cur_lat)
                  .addFormDataPart("longitude", cur_lnt).addFormDataPart("language", UtilityFunctions.getLanguageCode(mContext))
                  .addFormDataPart("appVersion", String.valueOf(Global.APP_VERSION)).build();
            return jsonParser.sendHttpPostNew("https://api.service.example/api/VanOperator/updateLocation", body);


         } catch (Exception e) {

         }
         // This is reached only when an exception was caught. onPostExecute ignores the result
         // either way.
         return null;
      }

      @Override
      protected void onPostExecute(JSONObject result) {
         super.onPostExecute(result);

      }
   }

}
