package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * State of a camera capture session that its release future completes against: the lock it is
 * guarded by and the completer of the pending release, if one was attached.
 */
public final class CaptureSessionImpl {
    public final Object lock = new Object();
    public CallbackToFutureAdapter.Completer releaseCompleter;
}
