package com.vs2.carspaoperator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import carspa.stub.StandInServer;

import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Starts the stand-in backend on a free port for each test and points JSONParser at it through
 * the carspa.api setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected static final int OPERATOR = 12;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("carspa.api", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("carspa.api");
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores an operator id as a sign-in does. */
    protected static void signedIn(int operatorId) {
        PreferenceData.setIntPref(PreferenceData.KEY_OPERATOR_ID, context(), operatorId);
    }

    /** Appointment ids of the home list, in order. */
    protected static List<Integer> homeIds() {
        List<Integer> ids = new ArrayList<>();
        for (Request r : HomeFragment.requests) ids.add(r.getAppointmentId());
        return ids;
    }

    /** Types the credentials into a LoginActivity, taps Login and waits for the answer. */
    protected static LoginActivity login(LoginActivity activity, String email, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        settle();
        return activity;
    }

    protected static LoginActivity login(String email, String password) throws Exception {
        return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    /**
     * Lets every AsyncTask finish its background call and runs what they post to the main thread,
     * including tasks those start in turn.
     */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants the permissions a device user would (INTERNET is granted at install there), turns
     * both location providers on and gives them (lat, lon) as last known position.
     */
    protected static void deviceAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager = shadowOf(context().getSystemService(LocationManager.class));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            manager.setProviderEnabled(provider, true);
            manager.setLastKnownLocation(provider, location);
        }
    }
}
