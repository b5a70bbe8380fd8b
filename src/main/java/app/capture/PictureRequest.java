package app.capture;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * One picture being taken: the completer of its capture future, attached when the future is made.
 */
public final class PictureRequest {
    public CallbackToFutureAdapter.Completer captureCompleter;
}
