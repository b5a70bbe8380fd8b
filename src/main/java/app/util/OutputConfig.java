package app.util;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * A camera output surface: the lock its state is guarded by and the completer of its termination
 * future, attached when that future is made.
 */
public final class OutputConfig {
    public final Object lock = new Object();
    public CallbackToFutureAdapter.Completer terminationCompleter;
}
