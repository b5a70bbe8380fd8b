/*
 * Handles the Yes button of LocationService.showGpsDialog(). It opens the system location source
 * settings from the service's Activity, then clears settingsDialogShown so the prompt can be shown
 * again.
 */
package com.ixdevik.kernel.utils;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Objects;

public final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {
    public final LocationService service;

    public OpenLocationSettingsListener(LocationService service) {
        this.service = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LocationService service = this.service;
        Objects.requireNonNull(service);// Open GPS settings

        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        service.activity.startActivity(intent);
        service.settingsDialogShown = false;
    }
}
