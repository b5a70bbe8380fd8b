/*
 * Reports whether the app currently holds the camera permission, treating a checkSelfPermission
 * result of 0 (PERMISSION_GRANTED) as granted.
 */
package com.ixdevik.kernel.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class CameraPermissionChecker {
    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == 0;
    }
}
