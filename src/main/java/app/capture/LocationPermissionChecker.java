/*
 * Reports whether the held context has been granted both coarse and fine location permission.
 */
package app.capture;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class LocationPermissionChecker {
    public Context context;

    public LocationPermissionChecker(Context context) {
        this.context = context;
    }

    public final boolean hasLocationPermission() {
        int coarse = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION");
        int fine = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
        // Zero is PackageManager.PERMISSION_GRANTED; if either permission is denied, the result is
        // false.
        return coarse == 0 && fine == 0;
    }
}
