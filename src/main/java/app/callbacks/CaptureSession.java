/*
 * Declares a camera capture session that exposes its device and configuration, submits single or
 * burst requests, stops repeating requests, and can be released or closed. State changes go out
 * through SessionStateCallback, whose handlers all default to empty bodies.
 */
package app.callbacks;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import app.compat.CaptureSessionCompat;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * A camera capture session whose state changes are reported through {@link SessionStateCallback}.
 */
public interface CaptureSession {

    /** Callback for capture session state. */
    abstract class SessionStateCallback {
        /**
         * Every handler here has an empty body, so a subclass overrides only the events it needs
         * and ignores the rest.
         */
        public void onConfigured(CaptureSession session) {
        }

        public void onConfigureFailed(CaptureSession session) {
        }

        public void onReady(CaptureSession session) {
        }

        public void onActive(CaptureSession session) {
        }

        public void onClosed(CaptureSession session) {
        }

        public void onDisconnected(CaptureSession session) {
        }

        public void onError(CaptureSession session) {
        }

        public void onSurfacePrepared(CaptureSession session,
                                      Surface surface) {
        }
    }

    /**
     * Returns the callback that receives this session's state events.
     */
    SessionStateCallback getStateCallback();

    CaptureSessionCompat getConfiguration();

    CameraDevice getDevice();

    void release();

    void close();

    int capture(CaptureRequest request,
                CameraCaptureSession.CaptureCallback listener) throws CameraAccessException;

    /**
     * Takes a list of requests together with a single listener for all of them.
     */
    int captureBurst(List<CaptureRequest> requests,
                     CameraCaptureSession.CaptureCallback listener) throws CameraAccessException;

    void stopRepeating() throws CameraAccessException;

    /**
     * Gives callers a future to wait on for release, instead of polling the session.
     */
    ListenableFuture<Void> getReleaseFuture();
}
