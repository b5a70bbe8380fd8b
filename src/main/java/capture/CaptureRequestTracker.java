package capture;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Follows one submitted capture request; completer completes when the request is done.
 */
public final class CaptureRequestTracker {
    public CallbackToFutureAdapter.Completer completer;
}
