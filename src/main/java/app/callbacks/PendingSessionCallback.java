/*
 * Settles one future from camera capture callbacks. A completed capture sets the result, a failed
 * capture sets CaptureFailedException, and a session close sets CameraClosedException. Each
 * handler does nothing when the completer is null.
 */
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import adapters.CameraClosedException;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CameraCaptureResult;
import cameracore.CaptureErrors;

public final class PendingSessionCallback extends CameraCaptureCallback {
    public final CallbackToFutureAdapter.Completer completer;

    public PendingSessionCallback(CallbackToFutureAdapter.Completer completer) {
        this.completer = completer;
    }

    @Override
    public final void onSessionClosed() {
        CallbackToFutureAdapter.Completer pending = completer;
        if (pending != null) {
            pending.setException(new CameraClosedException("Camera is closed"));
        }
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureResult captureResult) {
        CallbackToFutureAdapter.Completer pending = completer;
        if (pending != null) {
            // The first event to arrive settles the future. Under the Completer contract, later
            // set or setException calls do not change it.
            pending.set(captureResult);
        }
    }

    @Override
    public final void onCaptureFailed(CameraCaptureFailure cameraCaptureFailure) {
        CallbackToFutureAdapter.Completer pending = completer;
        if (pending != null) {
            pending.setException(new CaptureErrors.CaptureFailedException());
        }
    }
}
