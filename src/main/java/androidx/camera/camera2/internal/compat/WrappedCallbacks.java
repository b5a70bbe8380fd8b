package androidx.camera.camera2.internal.compat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;

/**
 * Not a camera2 class: written in camera2's compat package so that code outside it can reach the
 * callback wrapped by camera2's package-private executor wrappers (their mWrappedCallback).
 */
public final class WrappedCallbacks {

    private WrappedCallbacks() {
    }

    /** The callback a CameraCaptureSessionCompat.StateCallbackExecutorWrapper hands on to. */
    public static CameraCaptureSession.StateCallback stateCallback(Object wrapper) {
        return ((CameraCaptureSessionCompat.StateCallbackExecutorWrapper) wrapper).mWrappedCallback;
    }

    /** The callback a CameraManagerCompat.AvailabilityCallbackExecutorWrapper hands on to. */
    public static CameraManager.AvailabilityCallback availabilityCallback(Object wrapper) {
        return ((CameraManagerCompat.AvailabilityCallbackExecutorWrapper) wrapper).mWrappedCallback;
    }
}
