/*
 * Runnable that registers a camera capture callback in its owner's callback set, together with the
 * executor the callback is to run on. The work is deferred until run is called, so the caller
 * picks the thread, or executor, on which the set is changed.
 */
package app.callbacks;

import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.concurrent.Executor;

/**
 * Registers a capture callback together with the executor it runs on.
 */
public final class ListenerRegistration
        implements Runnable {

    public final CameraControlImpl owner;
    public final Executor executor;
    public final CameraCaptureCallback callback;

    @Override
    public final void run() {
        CameraControlImpl owner = this.owner;
        Executor executor = this.executor;
        CameraCaptureCallback captureCallback = this.callback;
        CameraControlImpl.CaptureCallbackSet callbackSet = owner.captureCallbackSet;
        // The callback and its executor are stored in two structures of the same set. Both steps
        // are needed so that a registered callback always has an executor entry to look up.
        callbackSet.callbacks.add(captureCallback);
        callbackSet.callbackExecutors.put(captureCallback, executor);
    }

    public ListenerRegistration(CameraControlImpl owner, Executor executor, CameraCaptureCallback callback) {
        this.owner = owner;
        this.executor = executor;
        this.callback = callback;
    }
}
