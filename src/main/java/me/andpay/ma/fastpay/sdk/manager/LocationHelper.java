/*
 * Tracks the device's latest location in one process-wide instance. startLocationUpdates seeds
 * lastLocation from a cached fix and registers a listener that keeps replacing it. getLastLocation
 * reads that value, and stopLocationUpdates unregisters the listener and clears both fields.
 * Without the fine-location permission, start returns without doing anything.
 */
package me.andpay.ma.fastpay.sdk.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class LocationHelper {
    private Location lastLocation;
    private LocationListener locationListener;

    private static LocationHelper locationHelper;

    private LocationHelper(){}

    /**
     * This also sets lastLocation as a side effect. It walks the enabled providers in order and
     * stops at the first one with a cached fix. If none has a fix, lastLocation ends up null and
     * null is returned.
     */
    private String getFirstProviderWithLocation(LocationManager locationManager) {
        List<String> providers = locationManager.getProviders(true);
        for(String provider : providers){
            lastLocation = locationManager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                return provider;
            }
        }

        return null;
    }

    public static LocationHelper getInstance(){
        if(locationHelper == null){
            synchronized (LocationHelper.class){
                if(locationHelper == null){
                    locationHelper = new LocationHelper();
                }
            }
        }

        return locationHelper;
    }

    public void startLocationUpdates(Context context){

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Any earlier listener is removed first, so repeated start calls do not leave two
        // registrations.
        if(locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        locationListener = new LocationListener(){
            @Override
            public void onLocationChanged(Location location) {

                // Null updates are ignored, so the last good fix is kept.
                if(location != null){
                    lastLocation = location;
                }
            }

            @Override
            public void onProviderDisabled(String provider){}

            @Override
            public void onProviderEnabled(String provider){}

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras){}
        };

        String locationProvider = this.getFirstProviderWithLocation(locationManager);

        // No provider has a cached location; fall back to the best matching provider
        if(locationProvider == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            locationProvider = locationManager.getBestProvider(criteria, true);

            // When no enabled provider matches the criteria, the method returns without requesting
            // any updates.
            if(locationProvider == null) {
                return;
            }else {
                lastLocation = locationManager.getLastKnownLocation(locationProvider);
            }
        }

        // Update more often while no location is known yet
        long minTime = 60000;

        // If a fix is known, updates come at most every 60000 ms; if not, every 10000 ms. Either
        // way the update also needs a move of at least 10 m.
        if(this.lastLocation == null){
            minTime = 10000;
        }

        // This overload delivers updates on the calling thread's Looper, so the method must run on
        // a thread that has one, such as the main thread.
        locationManager.requestLocationUpdates(locationProvider, minTime, 10, locationListener);
    }

    public Location getLastLocation(){
        return this.lastLocation;
    }


    public void stopLocationUpdates(Context context){
        LocationManager locationManager = null;
        // Without the permission the manager is never fetched and nothing is unregistered, but
        // both fields are still cleared below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        }

        if(locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        locationListener = null;
        lastLocation = null;
    }

}
