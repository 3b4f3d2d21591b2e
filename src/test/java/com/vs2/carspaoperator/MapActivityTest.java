/*
 * Builds MapActivity with a customer position in its intent extras while the device is set to
 * another position. It checks that the MapViewFragment in map_frame receives both pairs of
 * coordinates as arguments. Navigate must start an ACTION_VIEW intent with a maps directions URL
 * to the customer. With no active network it must start nothing and show the network_unavailable
 * toast.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.vs2.carspaoperator.fragment.MapViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** MapActivity shows a MapViewFragment with both positions; Navigate opens directions. */
public class MapActivityTest extends BackendTestBase {

    @Test
    public void showsMapOfCustomerAndDeviceAndNavigates() {
        deviceAt(24.71, 46.67);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(context(), MapActivity.class)
                .putExtra("latitude", 24.6911).putExtra("longitude", 46.6856)).setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.map_frame);
        assertTrue(fragment instanceof MapViewFragment);
        assertTrue(fragment.getView() instanceof MapView);
        // latitude and longitude are the customer's position from the intent, while
        // currentLatitude and currentLongitude are the device position set by deviceAt.
        Bundle args = fragment.getArguments();
        assertEquals(24.6911, args.getDouble("latitude"), 0);
        assertEquals(46.6856, args.getDouble("longitude"), 0);
        assertEquals(24.71, args.getDouble("currentLatitude"), 0);
        assertEquals(46.67, args.getDouble("currentLongitude"), 0);

        activity.findViewById(R.id.button_navigate).performClick();
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // daddr holds the customer's latitude and longitude joined by a comma, not the device
        // position.
        assertEquals("http://maps.google.com/maps?daddr=24.6911,46.6856", navigate.getDataString());

        // A null active network makes the app treat the device as offline, so the second click is
        // refused.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.button_navigate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context().getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
