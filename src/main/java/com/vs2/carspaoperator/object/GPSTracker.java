/*
 * Supplies the device's latitude and longitude from the network and GPS providers. For each
 * enabled provider, the constructor takes the last known location and asks for one fresh update
 * delivered on the main looper. Every reading goes through onLocationChanged, which overwrites the
 * shared latitude and longitude. Because GPS is visited after network, its last known fix wins
 * when both exist, and the fresh update that arrives last is what the getters then return. Until a
 * reading arrives, both values stay 0.0.
 */
package com.vs2.carspaoperator.object;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Device position from the GPS and network providers: the last known location when created (GPS
 * preferred), then one fresh update from each enabled provider.
 */
public class GPSTracker implements LocationListener {
    private final Context mContext;
    /**
     * Set as soon as any provider is enabled, even before a fix has arrived.
     */
    private boolean canGetLocation;
    private double latitude, longitude;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // If a location call throws for lack of permission, the remaining providers are skipped
        // and no update is requested, though canGetLocation may already be true.
        try {
            // Order matters: a provider later in this array overwrites the earlier one's last
            // known location.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                    // The update is delivered on the main looper, so the coordinates can change
                    // after the constructor returns without callers being told.
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Location permission not granted yet.
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings in UtilityFunctions' dialog. Needs an Activity context.
     */
    public void showSettingsAlert() {
        UtilityFunctions.showGpsSettings(mContext, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
