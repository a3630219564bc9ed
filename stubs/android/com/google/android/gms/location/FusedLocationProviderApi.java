/* Stand-in for Google Play services' fused location provider: fixes come from Android's LocationManager
   (GPS and network providers), while the requesting client is connected. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        // Takes the newest last fix from the GPS and network providers; Play services answers from
        // its fused provider's own last fix.
        for (String provider : providers(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (delivered >= request.numUpdates) {
                    return;
                }
                delivered++;
                if (delivered >= request.numUpdates) {
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(location);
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
        };
        for (String provider : providers(manager)) {
            // Only the request's interval and update count are used, with no minimum distance, and
            // fixes arrive on the main looper; Play services also weighs the request's priority
            // and calls back on the calling thread's looper.
            manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
        }
        // A disconnected client's requests end with it.
        client.whenDisconnected(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(forward);
            }
        });
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager) {
        List<String> all = manager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }
}
