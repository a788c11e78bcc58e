/*
 * Wraps LocationManager in one instance per application. start registers the listener with each
 * enabled provider on the main looper. Each fix becomes a BDLocation, carrying the first address
 * line from Geocoder, and is passed to the callback. stop removes the listener. started records
 * whether there is anything for stop to remove.
 */
package com.elnoren.mobile.sign.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.List;

/** Location fixes from the device's LocationManager, with the Geocoder's address, as BDLocation. */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;
    private LocationCallback callback;
    /**
     * Becomes true once at least one provider has accepted the listener, and false again after
     * removeUpdates.
     */
    private boolean started;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (callback == null) {
                return;
            }
            // The address is looked up here, on the main looper's thread, before the callback
            // runs.
            callback.onLocationUpdated(new BDLocation(location.getLatitude(), location.getLongitude(), address(location)));
            // isLocationOnce is checked after each delivered fix. A callback that returns true
            // stops updates from every provider.
            if (callback.isLocationOnce()) {
                stop();
            }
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

    private LocationHelper(Context context) {
        this.context = context;
    }

    /** The helper of this application (a new one when the application is another). */
    public static synchronized LocationHelper getInstance(Context context) {
        // Only the application context is stored. A helper built for a different application
        // context is replaced.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /** Asks every enabled provider for updates; with none, or no permission, the fix fails. */
    @SuppressLint("MissingPermission")
    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Clears any earlier registration first, so calling start twice does not register the
        // listener twice.
        stop();
        try {
            for (String provider : manager.getProviders(true)) {
                // Asks for updates at most about every 1000 ms, with no minimum distance, from
                // each enabled provider.
                manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
                started = true;
            }
        } catch (SecurityException e) {
            // A SecurityException part way through the loop removes the providers already
            // registered and leaves started false, so the failure callback below runs.
            stop();
        }
        if (!started && callback != null) {
            callback.onLocationFailed(null);
        }
    }

    public void stop() {
        if (started) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            started = false;
        }
    }

    private String address(Location location) {
        try {
            List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
            // No Geocoder, no match, or an IOException gives an empty string, so the fix is still
            // delivered without an address.
            return found == null || found.isEmpty() ? "" : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return "";
        }
    }

    public interface LocationCallback {
        void onLocationUpdated(BDLocation location);

        boolean isLocationOnce();

        void onLocationFailed(BDLocation location);
    }
}
