package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Objects;

import app.capture.CaptureUtil;
import app.capture.LocationPermissionChecker;
import storage.LocationCache;

public final class LocationHelper {
    /**
     * Overwritten by every getInstance call, and the listener reads it when it unregisters itself.
     */
    public static Context context = null;
    public static LocationHelper instance = null;
    /**
     * Created once, from the context of the first call only.
     */
    public static LocationPermissionChecker provider = null;
    public static LocationUpdateListener listener = new LocationUpdateListener();
    public LocationCache store = new LocationCache();
    public OwnerHandle callback = new OwnerHandle();

    private class OwnerHandle {
        private OwnerHandle() {
        }

        public final void notifyOwner() {
            Objects.requireNonNull(LocationHelper.this);
        }
    }

    /**
     * A one-shot listener that hands over the first fix and then removes itself.
     */
    public static class LocationUpdateListener implements LocationListener {
        @Override // android.location.LocationListener
        public final void onProviderDisabled(String str) {
        }

        @Override // android.location.LocationListener
        public final void onProviderEnabled(String str) {
        }

        @Override // android.location.LocationListener
        public final void onStatusChanged(String str, int status, Bundle bundle) {
        }

        private LocationUpdateListener() {
        }

        @Override // android.location.LocationListener
        public final void onLocationChanged(Location location) {
            CaptureUtil.updateLocation(location);
            ((LocationManager) LocationHelper.context.getSystemService("location")).removeUpdates(LocationHelper.listener);
        }
    }

    /**
     * Prefers the network provider over GPS. It uses the cached fix when one exists and otherwise
     * asks for one update; with neither provider enabled, nothing is requested.
     */
    public static LocationHelper getInstance(Context newContext) {
        context = newContext;
        if (provider == null) {
            provider = new LocationPermissionChecker(context);
        }
        if (instance == null) {
            instance = new LocationHelper();
        }
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        if (provider.hasLocationPermission()) {
            if (locationManager.isProviderEnabled("network")) {
                Location lastKnownLocation = locationManager.getLastKnownLocation("network");
                if (lastKnownLocation == null) {
                    // Without a Looper argument, the callback runs on the calling thread's Looper,
                    // so this must be called from a Looper thread.
                    locationManager.requestLocationUpdates("network", 0L, 0.0f, listener);
                } else {
                    CaptureUtil.updateLocation(lastKnownLocation);
                }
            } else if (locationManager.isProviderEnabled("gps")) {
                Location lastKnownLocation2 = locationManager.getLastKnownLocation("gps");
                if (lastKnownLocation2 == null) {
                    locationManager.requestLocationUpdates("gps", 0L, 0.0f, listener);
                } else {
                    CaptureUtil.updateLocation(lastKnownLocation2);
                }
            }
        } else {
            Log.v("DSHandler", "Location Permission OFF");
        }
        return instance;
    }
}
