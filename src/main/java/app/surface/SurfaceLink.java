package app.surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Link between a processing edge and the surface provided for it later.
 */
public final class SurfaceLink {
    /**
     * A surface still to be provided: the completer of its future, attached when the future is
     * made.
     */
    public static final class PendingSurface {
        public CallbackToFutureAdapter.Completer completer;
    }
}
