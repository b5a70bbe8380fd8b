package app.callbacks;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.List;

/**
 * A camera capture session being opened: the lock its opening is guarded by, the surfaces it
 * holds while open, and the completer of its open future.
 */
public final class LegacySessionImpl {
    public final Object lock = new Object();
    public CallbackToFutureAdapter.Completer openCaptureSessionCompleter;
    public List<DeferrableSurface> heldSurfaces;

    /**
     * Takes a use count on each surface so none is closed while the session uses it.
     */
    public void holdSurfaces(List<DeferrableSurface> surfaces) throws DeferrableSurface.SurfaceClosedException {
        synchronized (lock) {
            DeferrableSurfaces.incrementAll(surfaces);
            heldSurfaces = surfaces;
        }
    }
}
