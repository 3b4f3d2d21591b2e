package com.vs2.carspaoperator.object;

/**
 * Values shared across the app for the life of the process.
 */
public class Global {

    /**
     * The package's versionCode, sent as appVersion with every call. SplashScreenActivity sets it.
     */
    public static int APP_VERSION;

    /**
     * True while HomeFragment is resumed: new push messages then sound and go to its receiver.
     */
    public static boolean sAlertActive;
}
