/*
 * Holds a static listener that takes a single device location fix, passes it to
 * `CaptureUtil.updateLocation`, and then unregisters itself. Loading the class also loads a native
 * library. The two callback objects only check that the enclosing instance is not null.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Objects;

import app.capture.CaptureUtil;
import app.capture.LocationPermissionChecker;

@Deprecated
public class LocationCapture {

    public static LocationListenerImpl locationListener;
    public static LocationPermissionChecker locationProcessor;
    public static Context appContext;

    public CallbackHolder handler = new CallbackHolder() {
        // Its only effect is to require a non-null enclosing instance.
        public final void checkOwner() {
            Objects.requireNonNull(LocationCapture.this);
        }
    };

    public EmptyHolder placeholder = new EmptyHolder(){};

    public Notifier notifier = new Notifier() {

        public final void checkOwner() {
            Objects.requireNonNull(LocationCapture.this);
        }
    };

    static {
        // Runs when the class initializes; if the native library is missing, this throws
        // `UnsatisfiedLinkError` and the class cannot be used.
        System.loadLibrary("catfishAirDocumentCapture");

        // Takes a single location fix, then stops listening.
        locationListener = new LocationListenerImpl() {

            @Override
            public final void onLocationChanged(Location location) {

                CaptureUtil.updateLocation(location);

                // `appContext` must be set before a fix arrives, or this line throws
                // `NullPointerException`.
                LocationManager locationManager = (LocationManager) appContext.getSystemService("location");
                // Removing the listener after the first fix makes it a one-shot capture.
                locationManager.removeUpdates(locationListener);
            }

            @Override
            public final void onProviderDisabled(String provider) {
            }

            @Override
            public final void onProviderEnabled(String provider) {
            }

            @Override
            public final void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }
}
