/*
 * Reads device location for an Activity through LocationManager. The constructor checks the
 * providers, registers for GPS updates when GPS is on, and seeds lastLocation from the last known
 * GPS or network fix. onLocationChanged keeps lastLocation current, and
 * getLatitude()/getLongitude() copy from it into cached fields, so they return 0.0 until some fix
 * arrives. showGpsDialog() and OpenLocationSettingsListener share settingsDialogShown so at most
 * one settings prompt is open, and stopLocationUpdates() unregisters this listener.
 */
package com.ixdevik.kernel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.location.LocationListener;

import com.ixdevik.kernel.blockid.R;

public final class LocationService extends Service implements LocationListener {
    /**
     * Set by checkProviders(); the constructor reads it to decide whether to register for updates.
     */
    public boolean gpsEnabled = false;
    /**
     * Only ever set to true, when at least one of the GPS or network providers is enabled.
     */
    public boolean locationAvailable = false;
    /**
     * True while the settings prompt is on screen; cleared by its No button or by
     * OpenLocationSettingsListener.
     */
    public boolean settingsDialogShown = false;
    public LocationManager locationManager;
    public final Activity activity;
    public Location lastLocation;
    /**
     * Cached coordinates: they stay 0.0 until a fix is seen, then keep the last value read.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    public final void checkProviders() {
        // Get GPS and network status
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider enabled the user gets an error toast and locationAvailable keeps
        // its previous value.
        if (!gpsEnabled && !networkEnabled) {
            ToastManager.getInstance().show(
                    activity,
                    activity.getString(R.string.label_no_service_provider_is_available),
                    ToastManager.ToastType.TOAST_TYPE_ERROR,
                    Gravity.BOTTOM
            );
        } else {
            locationAvailable = true;
        }
    }

    public final double getLatitude() {
        // Refreshes the cached value from the newest fix, so the result follows lastLocation
        // whenever one exists.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    public final double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    public final void showGpsDialog() {
        // Guard so repeated calls do not stack dialogs while one is showing.
        if (!settingsDialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.label_gps_is_not_enabled));
            builder.setMessage(activity.getString(R.string.label_do_you_want_to_turn_on_gps));
            builder.setPositiveButton(
                    activity.getString(R.string.label_yes),
                    new OpenLocationSettingsListener(this)
            );
            builder.setNegativeButton(
                    activity.getString(R.string.label_no), (dialog, which) -> {
                        dialog.cancel();
                        settingsDialogShown = false;
                    }
            );
            builder.show();
            // Set after show(); either button clears it, letting a later call prompt again.
            settingsDialogShown = true;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Null fixes are ignored, so the previous lastLocation is kept.
        if (location != null) {
            lastLocation = location;
        }
    }

    public final void stopLocationUpdates() {
        if (locationManager != null) {
            // Returns without unregistering when neither location permission is granted.
            if (ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(this);
        }
    }

    public LocationService(Activity activity) {
        this.activity = activity;
        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Must run before the gpsEnabled test below, since it sets that field.
            checkProviders();
            if (gpsEnabled) {
                if (ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Updates are requested regardless of the result
                }
                // Asks for GPS fixes at most every 60000 ms (one minute) with no minimum distance,
                // delivered to onLocationChanged. Without a location permission the platform
                // throws SecurityException here, which the catch below handles.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        60000,
                        0.0f,
                        this
                );
                if (locationManager != null) {
                    // Seeds lastLocation at once instead of waiting for the first update: GPS
                    // first, then network as the fallback.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation == null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during setup leaves no fix, so the getters return their 0.0 defaults.
            lastLocation = null;
        }
    }
}
