package compat;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Capture-session helpers: a session state callback that is called on another executor.
 */
public final class CaptureSessionCompat {
    /**
     * Holds the wrapped state callback that each state change is forwarded to.
     */
    public static final class StateCallbackWrapper {
        public final CameraCaptureSession.StateCallback callback;

        public StateCallbackWrapper(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }
    }
}
