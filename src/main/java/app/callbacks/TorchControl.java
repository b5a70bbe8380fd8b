package app.callbacks;

import androidx.camera.core.CameraControl;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * The torch of a camera: whether the camera is active, the torch state asked for, and the
 * completer of the pending torch request.
 */
public final class TorchControl {
    public boolean active;
    public boolean torchEnabled;
    public CallbackToFutureAdapter.Completer torchCompleter;

    /**
     * Asks for the torch on or off; a request still pending is cancelled by the new one.
     */
    public void enableTorch(CallbackToFutureAdapter.Completer completer, boolean enabled) {
        if (!active) {
            completer.setException(new CameraControl.OperationCanceledException("Camera is not active."));
            return;
        }
        torchEnabled = enabled;
        if (torchCompleter != null) {
            torchCompleter.setException(new CameraControl.OperationCanceledException("There is a new enableTorch being set"));
        }
        torchCompleter = completer;
    }
}
