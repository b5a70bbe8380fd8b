package app.callbacks;

import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The capture callbacks registered on a capture session, each with the executor it is called on.
 */
public final class CaptureSessionController {
    public static final class CaptureCallbackSet {
        public final Set<CameraCaptureCallback> callbacks = new HashSet<>();
        public final Map<CameraCaptureCallback, Executor> callbackExecutors = new HashMap<>();
    }

    public final CaptureCallbackSet captureCallbacks = new CaptureCallbackSet();
}
