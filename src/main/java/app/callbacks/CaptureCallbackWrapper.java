/*
 * Wraps a camera2 CameraCaptureSession.CaptureCallback in a CameraX CameraCaptureCallback, keeping
 * it in a public final field and overriding no callback methods.
 */
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;

import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.Objects;

public final class CaptureCallbackWrapper extends CameraCaptureCallback {
    public final CameraCaptureSession.CaptureCallback captureCallback;

    public CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback captureCallback) {
        // A null callback is rejected at construction, so the field is never null.
        Objects.requireNonNull(captureCallback, "captureCallback is null");
        this.captureCallback = captureCallback;
    }
}
