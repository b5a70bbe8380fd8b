/*
 * Appends a platform capture callback for a camera capture callback to the caller's list. A
 * wrapper contributes the platform callback it already holds, and any other callback gets a new
 * CaptureCallbackAdapter around it.
 */
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;

import androidx.camera.core.impl.CameraCaptureCallback;
import app.util.CompositeCaptureCallback;

import java.util.List;
import java.util.Objects;

/**
 * Converts a camera capture callback into platform capture callbacks.
 */
public final class CallbackAdapter2 {

    public static void addCallback(CameraCaptureCallback captureCallback, List<CameraCaptureSession.CaptureCallback> callbacks) {
        if (captureCallback instanceof CompositeCaptureCallback) {
            Objects.requireNonNull((CompositeCaptureCallback) captureCallback);
            throw null;
        }
        // Unwrapping hands the platform callback held by the wrapper straight to the list instead
        // of stacking an adapter on it. The list is changed in place, so it must accept additions.
        if (captureCallback instanceof CaptureCallbackWrapper) {
            callbacks.add(((CaptureCallbackWrapper) captureCallback).captureCallback);
        } else {
            callbacks.add(new CaptureCallbackAdapter(captureCallback));
        }
    }
}
