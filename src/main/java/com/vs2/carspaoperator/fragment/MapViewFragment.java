/*
 * Shows a map with two markers read from the fragment arguments: the customer's position under
 * latitude and longitude, and the device's under currentLatitude and currentLongitude. The camera
 * starts centred on the customer. onCreateView inflates the MapView, hands it the saved state and
 * asks for the map asynchronously, and onMapReady then places the markers. Every later lifecycle
 * callback is forwarded to the MapView, which needs them to draw and release its resources.
 * onCreateView must run before any of them because they all use the field it sets.
 */
package com.vs2.carspaoperator.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vs2.carspaoperator.R;

/**
 * Google Map with markers at the customer's position (arguments latitude, longitude) and the
 * device's (currentLatitude, currentLongitude), centred on the customer.
 */
public class MapViewFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Zoom level for the initial camera move; a larger number shows a smaller area around the
     * customer.
     */
    private static final float ZOOM = 14;
    private MapView mapView;

    public MapViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = (MapView) inflater.inflate(R.layout.fragment_map_view, container, false);
        // The bundle is the one onSaveInstanceState below filled, so the map restores its own
        // saved state from it.
        mapView.onCreate(savedInstanceState);
        // onMapReady is called back later, once the map is loaded, and the arguments are read only
        // there.
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // getArguments() must not be null here; a missing key reads as 0.0 from getDouble, which
        // puts that marker at latitude 0, longitude 0.
        LatLng customer = new LatLng(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"));
        LatLng device = new LatLng(getArguments().getDouble("currentLatitude"), getArguments().getDouble("currentLongitude"));
        googleMap.addMarker(new MarkerOptions().position(customer).title(getString(R.string.customer)));
        googleMap.addMarker(new MarkerOptions().position(device).title(getString(R.string.your_location)));
        // Only the customer is centred, so at this zoom the device marker may lie outside the
        // visible area.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(customer, ZOOM));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Going down, the MapView is told before the fragment; going up (onStart, onResume) the
        // fragment comes first, so the map is always nested inside the fragment's state.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view rather than the fragment, because onCreateView
        // inflates a new one each time the view is rebuilt.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
