/*
 * Settles a CallbackToFutureAdapter future from a single capture request. Success completes it,
 * while failure or cancellation fails it with a camera-control exception.
 */
package app.callbacks;

import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Completes the future of a one-off capture request from the request's outcome.
 */
public final class AdManager extends CameraCaptureCallback {
    public final CallbackToFutureAdapter.Completer completer;

    public AdManager(CallbackToFutureAdapter.Completer completer) {
        this.completer = completer;
    }

    @Override
    public void onCaptureCompleted(int captureConfigId, CameraCaptureResult cameraCaptureResult) {
        // The capture result is dropped; the future only reports that the request finished.
        completer.set(null);
    }

    @Override
    public void onCaptureFailed(int captureConfigId, CameraCaptureFailure failure) {
        // The CameraCaptureFailure is wrapped in a CameraControlException, so the future fails
        // with that exception.
        completer.setException(new CameraControlInternal.CameraControlException(failure));
    }

    @Override
    public void onCaptureCancelled(int captureConfigId) {
        // Cancellation fails with OperationCanceledException rather than the exception used for a
        // failure.
        completer.setException(new CameraControl.OperationCanceledException("Camera is closed"));
    }
}
