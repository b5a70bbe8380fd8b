package impl;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * A camera surface that can be closed: the lock its close state is guarded by and the completer of
 * its close future, attached when that future is made.
 */
public final class GradientWrapper {
    public final Object lock = new Object();
    public CallbackToFutureAdapter.Completer closeCompleter;
}
