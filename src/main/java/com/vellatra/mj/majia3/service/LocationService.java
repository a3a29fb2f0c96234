/*
 * Started service that takes the newest last-known fix from the enabled location providers,
 * reverse-geocodes it on a new thread and broadcasts the result. No fresh location request is
 * made, so the result is only as current as each provider's cache. When no provider has a fix, the
 * service stops itself and nothing is broadcast.
 */
package com.vellatra.mj.majia3.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the last known location and broadcasts "Address" with type "service" and msg =
 * {admin area, locality, sub-locality, latitude, longitude, thoroughfare}; names are null when
 * the geocoder has none.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Location location = lastKnownLocation();
        if (location == null) {
            stopSelf();
        } else {
            // Geocoder.getFromLocation blocks while it looks up the address, and onStartCommand
            // runs on the main thread, so the lookup runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    broadcast(location);
                }
            }).start();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only when started again.
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix wins by timestamp; with gps at 1000 ms and network at 2000 ms,
            // network is chosen. On equal times the provider listed first is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void broadcast(Location location) {
        Address address = null;
        try {
            // Locale.CHINA selects the language of the returned place names, and at most one
            // result is requested.
            List<Address> list = new Geocoder(this, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                address = list.get(0);
            }
        } catch (IOException e) {
            // After a geocoder failure the broadcast still goes out, with coordinates but null
            // place names.
            e.printStackTrace();
        }
        String[] msg = {
                address == null ? null : address.getAdminArea(),
                address == null ? null : address.getLocality(),
                address == null ? null : address.getSubLocality(),
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()),
                address == null ? null : address.getThoroughfare()};
        // An implicit broadcast with action "Address", delivered to every receiver registered for
        // that action.
        Intent intent = new Intent("Address");
        intent.putExtra("type", "service");
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through startService.
        return null;
    }
}
