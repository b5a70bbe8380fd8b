package app.callbacks;

import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A camera's control as the capture pipeline sees it: its metering and torch controls and how
 * many users keep it in use.
 */
public final class CameraControlImpl {
    public CaptureControl captureControl;
    public final TorchControl torchControl = new TorchControl();
    public final CaptureCallbackSet captureCallbackSet = new CaptureCallbackSet();
    public final Object lock = new Object();
    public int useCount;

    public void decrementUseCount() {
        synchronized (lock) {
            if (useCount == 0) {
                throw new IllegalStateException("Decrementing use count occurs more times than incrementing");
            }
            useCount--;
        }
    }

    /**
     * The capture callbacks registered on the camera, each with the executor it is called on.
     */
    public static final class CaptureCallbackSet {
        public final Set<CameraCaptureCallback> callbacks = new HashSet<>();
        public final Map<CameraCaptureCallback, Executor> callbackExecutors = new HashMap<>();
    }
}
