/*
 * Shows a user's position on a map fragment and offers external navigation to it. onCreate takes
 * the target coordinates from the intent extras, checks location permissions, calls
 * UtilityFunctions.showGpsSettings, reads the device's current position and passes all four values
 * to MapViewFragment as arguments. The navigate button opens a maps URL with the target as the
 * destination when the device is online.
 */
package com.vs2.carspaoperator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vs2.carspaoperator.fragment.MapViewFragment;
import com.vs2.carspaoperator.object.UtilityFunctions;

/**
 * This class is used to display Google Map.
 */
public class MapActivity extends AppCompatActivity
{
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 101;

    /**
     * The device position, read once in onCreate and handed to the fragment.
     */
    private double currentLatitude, currentLongitude;
    /**
     * Navigation target; stays 0.0 when the intent has no extras, since getDouble also returns 0.0
     * for a missing key.
     */
    private double userLatitude, userLongitude;
    private Button buttonNavigate;
    private String TAG = MapActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fixed English title is set before the layout is inflated.
        setTitle("Location of User on Map");
        setContentView(R.layout.activity_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before checkPermission, which calls it again; calling it again just replaces
        // the button's listener with an equivalent one.
        initialisedView();

        if (getIntent().getExtras() != null)
        {
            userLatitude = getIntent().getExtras().getDouble("latitude");
            userLongitude = getIntent().getExtras().getDouble("longitude");
        }

        try
        {
            checkPermission();
            // Skipped when checkPermission throws, as both calls share one try block.
            UtilityFunctions.showGpsSettings(this, false);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        currentLatitude = UtilityFunctions.getCurrentLatitude(MapActivity.this);
        currentLongitude = UtilityFunctions.getCurrentLongitude(MapActivity.this);

        // The fragment gets the target and the device position as arguments, not through fields of
        // this activity.
        Fragment newFragment = Fragment.instantiate(MapActivity.this, MapViewFragment.class.getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putDouble("latitude", userLatitude);
        args.putDouble("longitude", userLongitude);
        args.putDouble("currentLatitude", currentLatitude);
        args.putDouble("currentLongitude", currentLongitude);
        newFragment.setArguments(args);
        transaction.replace(R.id.map_frame, newFragment);
        transaction.commit();
    }

    private void initialisedView()
    {
        buttonNavigate = (Button) findViewById(R.id.button_navigate);

        buttonNavigate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (UtilityFunctions.isOnline(MapActivity.this))
                {
                    // Coordinates become the destination address via Double's string form, so 23.0
                    // and 72.5 give "daddr=23.0,72.5".
                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + userLatitude + "," + userLongitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                }
                else
                {
                    Toast.makeText(MapActivity.this,
                            ""+getResources().getString(R.string.network_unavailable),
                            Toast.LENGTH_LONG).show();
                }

            }

        });

    }

    public void getCurrentLocation()
    {
        userLatitude = UtilityFunctions.getCurrentLatitude(this);
        userLongitude = UtilityFunctions.getCurrentLongitude(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * getPackageInfo is the call that can throw NameNotFoundException, which onCreate catches.
     * From API 23, a missing fine location, coarse location or internet permission makes it
     * request each of the three separately under the same request code.
     */
    public void checkPermission() throws PackageManager.NameNotFoundException
    {

        String packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        packageManager.getPackageInfo(packageName, 0);

        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                requestPermissions(new String[]{Manifest.permission.INTERNET}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            initialisedView();
        }
        else
        {
            initialisedView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_LOCATION:
            {
                // Only the first result is checked, and a grant just rebuilds the button listener;
                // a denial changes nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initialisedView();
                }
            }
        }
    }
}
