/*
 * Supplies the device location to the SDK, preferring a location the app hands in through
 * setLocation and otherwise using the last fix from the Google Play services fused location
 * client. init builds the client, request and callback, and starts updates if permission is
 * already present; getLastLocation starts them later if it is not. All state is static, so one set
 * of updates serves the whole process, and calls into the location client are wrapped so a missing
 * library or runtime failure is logged, not thrown.
 */
package com.valvonex.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationManager
{
    private static final String LOG_TAG = "LocationManager";
    // When side-loading actual location data via setLocation, that data is saved here
    static private Location platformLocation = null;

    // these members are used when getting location info from Google client
    static private LocationRequest locationRequest;
    static private FusedLocationProviderClient locationProvider;
    static private Location lastLocation;
    /**
     * True once updates have been requested and false after they are stopped; getLastLocation
     * reads it to decide whether to request updates again.
     */
    static private AtomicBoolean locationUpdateStarted = new AtomicBoolean(false);
    static private Object locationCallback = null;

    static public void init(final Context context)
    {
        // attempt to set up location update from Google client
        try
        {
            locationProvider = LocationServices.getFusedLocationProviderClient(context);
            locationRequest = new LocationRequest();
            // Balanced power accuracy; updates arrive at most every 60000 ms (one minute) and are
            // requested every 900000 ms (15 minutes).
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setFastestInterval(60000L);
            locationRequest.setInterval(900000L);

            locationCallback = new LocationCallback()
            {
                @Override
                public void onLocationResult(LocationResult locationResult)
                {
                    // Permission is checked again on each result because it can be revoked, or
                    // location turned off, after updates began; updates then stop and lastLocation
                    // keeps its previous value.
                    if (hasPermission(context))
                    {
                        Vlog.v(LOG_TAG, "Received location update");
                        lastLocation = locationResult.getLastLocation();
                    }
                    else
                    {
                        stopLocationUpdate(context);
                    }
                }
            };

            if (hasPermission(context))
            {
                startLocationUpdate(context);
            }
            else
            {
                Vlog.v(LOG_TAG, "SDK does not have permission to start location update during init");
            }
        }
        catch(NoClassDefFoundError e)
        {
            Vlog.v(LOG_TAG, "Cannot init LocationManager because location libraries are missing");
        }
        catch(Exception e)
        {
            Vlog.v(LOG_TAG, "Cannot init LocationManager: " + e.toString());
        }
    }

    /**
     * Returns the app-supplied location if one was set; otherwise the latest fused fix if
     * permission is held, which is null until the first update arrives; otherwise null. With
     * permission held, the first call after updates were stopped requests them again.
     */
    static public Location getLastLocation(Context context)
    {
        // First priority is any location data the app has set through our public API
        if (platformLocation != null)
        {
            return platformLocation;
        }
        else if (hasPermission(context))
        {
            // Otherwise use location update from Google client, if the SDK has permission to do so
            if (!locationUpdateStarted.get())
            {
                Vlog.v(LOG_TAG, "Location update not yet started.  Starting...");
                startLocationUpdate(context);
            }

            return lastLocation;
        }
        else
        {
            return null;
        }
    }

    static public boolean hasPermission(Context context)
    {
        try
        {
            android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Location counts as off only when both the network and GPS providers are disabled; if
            // either one is on, the runtime permission check follows.
            if (!locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
            {
                Vlog.v(LOG_TAG, "No location permission because location service is disabled");
                return false;
            }
            else
            {
                int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

                // Either grant, fine or coarse, is enough.
                boolean hasLocationPermission = coarse == PackageManager.PERMISSION_GRANTED || fine == PackageManager.PERMISSION_GRANTED;
                if (!hasLocationPermission)
                {
                    Vlog.v(LOG_TAG, "No location permission because neither FINE nor COARSE is granted");
                }

                return hasLocationPermission;
            }
        }
        catch(Throwable t)
        {
            Vlog.i(LOG_TAG, "Exception determining if location service is enabled: " + t.toString());
            return false;
        }
    }


    /**
     * The stored value takes priority over fused updates for every later getLastLocation call;
     * nothing in this class clears it.
     */
    static public void setLocation(float lat, float lon, float accuracy, float verticalAccuracy, float altitude, long timestamp)
    {
        Location loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(accuracy);
        loc.setVerticalAccuracyMeters(verticalAccuracy);
        loc.setAltitude(altitude);
        loc.setTime(timestamp);

        platformLocation = loc;
    }

    static private void startLocationUpdate(Context context)
    {
        try
        {
            if (hasPermission(context))
            {
                Vlog.v(LOG_TAG, "Starting location update");
                // If init did not create the provider, the call below throws and the exception is
                // only logged.
                locationUpdateStarted.set(true);
                locationProvider.requestLocationUpdates(locationRequest, (LocationCallback) locationCallback, Looper.getMainLooper());
            }
        }
        catch(NoClassDefFoundError e)
        {
            Vlog.i(LOG_TAG, "Unable to start location update because location libraries are missing");
        }
        catch(Exception e)
        {
            Vlog.i(LOG_TAG, "Unable to start location update: " + e.toString());
        }
    }

    static private void stopLocationUpdate(Context context)
    {
        try
        {
            Vlog.v(LOG_TAG, "Stopping location update");
            // Clearing the flag lets the next getLastLocation call that has permission request
            // updates again.
            locationUpdateStarted.set(false);
            locationProvider.removeLocationUpdates((LocationCallback) locationCallback);
        }
        catch(NoClassDefFoundError e)
        {
            Vlog.i(LOG_TAG, "Unable to stop location update because location libraries are missing");
        }
        catch(Exception e)
        {
            Vlog.i(LOG_TAG, "Unable to stop location update: " + e.toString());
        }
    }
}
