/*
 * Settles the future of one still-capture request. Completion sets it to null, while failure and
 * cancellation fail it with an ImageCaptureException. Its error code, ERROR_CAPTURE_FAILED or
 * ERROR_CAMERA_CLOSED, lets callers tell the two cases apart.
 */
package app.callbacks;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Completes the future of one still-capture request from the request's outcome.
 */
public final class CompleterCaptureCallback extends CameraCaptureCallback {
    public final CallbackToFutureAdapter.Completer completer;

    public CompleterCaptureCallback(CallbackToFutureAdapter.Completer completer) {
        this.completer = completer;
    }

    @Override
    public void onCaptureCompleted(int captureConfigId, CameraCaptureResult cameraCaptureResult) {
        // Only completion matters; the capture result is not passed on.
        completer.set(null);
    }

    @Override
    public void onCaptureFailed(int captureConfigId, CameraCaptureFailure failure) {
        // The failure reason appears only in the message text; no cause is attached.
        completer.setException(new ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED,
                "Capture request failed with reason " + failure.getReason(), null));
    }

    @Override
    public void onCaptureCancelled(int captureConfigId) {
        // Cancellation is reported as the camera having closed.
        completer.setException(new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED,
                "Capture request is cancelled because camera is closed", null));
    }
}
