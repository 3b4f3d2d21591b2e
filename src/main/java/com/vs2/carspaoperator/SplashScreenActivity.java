/*
 * Shows the splash layout for three seconds and then sends the user on to the next screen.
 * onCreate applies the stored language, hides the action bar, records the installed version code
 * in Global.APP_VERSION, and then posts one delayed task. If the launching intent carries an
 * appointment id and notification type, that task opens MainActivity on a fresh task with those
 * extras. Otherwise it opens MainActivity for a logged-in user and LoginActivity for anyone else.
 * Each branch finishes the splash so that Back does not return to it.
 */
package com.vs2.carspaoperator;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.UtilityFunctions;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the posted task runs, so 3000 gives three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private String mRequestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UtilityFunctions.setLocale(this, UtilityFunctions.getLanguageCode(this));
        getSupportActionBar().hide();

        //Set version code
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        // If the package lookup throws NameNotFoundException, Global.APP_VERSION keeps whatever
        // value it already had.
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            Global.APP_VERSION = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The Handler is created on the main thread, so run executes there once the delay passes.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over, unless the user left
                if (isFinishing()) return;

                Bundle extras = getIntent().getExtras();
                // The notification path needs a non-empty appointmentId and a non-null
                // notificationType. An empty notificationType still passes, while missing extras,
                // a missing or empty id, or a missing type fall through to the login check.
                if (extras == null || extras.getString("appointmentId") == null || extras.getString("appointmentId").equals("") || extras.getString("notificationType") == null) {
                    // A stored user id above zero counts as logged in. Zero or a negative id sends
                    // the user to LoginActivity.
                    if (UtilityFunctions.getUserId(SplashScreenActivity.this) > 0) {
                        Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    mRequestId = getIntent().getExtras().getString("appointmentId");
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    i.putExtra("appointmentId", mRequestId);
                    i.putExtra("notificationType", getIntent().getExtras().getString("notificationType"));
                    // Together these flags clear any existing task, so MainActivity starts as the
                    // root of a new one that carries the appointment extras.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }
}
