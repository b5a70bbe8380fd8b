/*
 * Fans each session state event out, in list order, to every callback given at construction. The
 * nested adapter works in the other direction: it turns a CaptureSession event into a call on a
 * single platform CameraCaptureSession.StateCallback. The adapter passes that callback the
 * session's configuration converted with toCameraCaptureSession.
 */
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import compat.SessionCallbackCompat;
import compat.SurfacePreparedCompat;

import java.util.ArrayList;
import java.util.List;

public final class CompositeSessionCallback extends CaptureSession.SessionStateCallback {
    /**
     * Filled once from the constructor list, so callbacks are notified in that list's order, and
     * later edits to the source list are not seen.
     */
    public final ArrayList callbacks = new ArrayList();

    public CompositeSessionCallback(List<CaptureSession.SessionStateCallback> list) {
        callbacks.addAll(list);
    }

    @Override
    public final void onConfigured(CaptureSession captureSession) {
        // An exception thrown by one callback ends the loop, and the callbacks after it are not
        // notified of this event.
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onConfigured(captureSession);
        }
    }

    @Override
    public final void onConfigureFailed(CaptureSession captureSession) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onConfigureFailed(captureSession);
        }
    }

    @Override
    public final void onReady(CaptureSession captureSession) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onReady(captureSession);
        }
    }

    @Override
    public final void onActive(CaptureSession captureSession) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onActive(captureSession);
        }
    }

    @Override
    public final void onClosed(CaptureSession captureSession) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onClosed(captureSession);
        }
    }

    @Override
    public final void onDisconnected(CaptureSession captureSession) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onDisconnected(captureSession);
        }
    }

    @Override
    public final void onError(CaptureSession captureSession) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onError(captureSession);
        }
    }

    @Override
    public final void onSurfacePrepared(CaptureSession captureSession, Surface surface) {
        for (CaptureSession.SessionStateCallback callback : (ArrayList<CaptureSession.SessionStateCallback>) callbacks) {
            callback.onSurfacePrepared(captureSession, surface);
        }
    }

    public static final class StateCallbackAdapter extends CaptureSession.SessionStateCallback {
        public final CameraCaptureSession.StateCallback callback;

        public StateCallbackAdapter(List<CameraCaptureSession.StateCallback> list) {
            CameraCaptureSession.StateCallback stateCallback;
            // An empty list gets an EmptyStateCallback, so the field is always set. A single
            // callback is used directly, and two or more are combined, so a list of three becomes
            // one CompositeStateCallback.
            if (list.isEmpty()) {
                stateCallback = new EmptyStateCallback();
            } else {
                stateCallback = list.size() == 1 ? list.get(0) : new CompositeStateCallback(list);
            }
            callback = stateCallback;
        }

        @Override
        public final void onActive(CaptureSession captureSession) {
            callback.onActive(captureSession.getConfiguration().toCameraCaptureSession());
        }

        @Override
        public final void onClosed(CaptureSession captureSession) {
            // Unlike the other events, a close reads the platform session straight from the
            // configuration's impl, after casting the session to LegacySessionImpl. Any other
            // CaptureSession class throws ClassCastException here.
            callback.onClosed(((LegacySessionImpl) captureSession).getConfiguration().impl.captureSession);
        }

        @Override
        public final void onConfigured(CaptureSession captureSession) {
            callback.onConfigured(captureSession.getConfiguration().toCameraCaptureSession());
        }

        @Override
        public final void onConfigureFailed(CaptureSession captureSession) {
            // A configure failure is routed through SessionCallbackCompat.dispatch rather than
            // calling the platform callback directly.
            SessionCallbackCompat.dispatch(callback, captureSession.getConfiguration().toCameraCaptureSession());
        }

        @Override
        public final void onDisconnected(CaptureSession captureSession) {
            // A disconnect reaches the platform callback as an onReady call on the converted
            // session.
            callback.onReady(captureSession.getConfiguration().toCameraCaptureSession());
        }

        @Override
        public final void onError(CaptureSession captureSession) {
        }

        @Override
        public final void onReady(CaptureSession captureSession) {
            callback.onReady(captureSession.getConfiguration().toCameraCaptureSession());
        }

        @Override
        public final void onSurfacePrepared(CaptureSession captureSession, Surface surface) {
            // The prepared surface goes through SurfacePreparedCompat.dispatch along with the
            // converted session.
            SurfacePreparedCompat.dispatch(callback, captureSession.getConfiguration().toCameraCaptureSession(), surface);
        }
    }
}
