package app.tasks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Fails a pending future when the work for it could not be run.
 */
public final class CompleterCallback implements Runnable {
    public final int kind;
    public final CallbackToFutureAdapter.Completer completer;

    public CompleterCallback(CallbackToFutureAdapter.Completer completer, int kind) {
        this.kind = kind;
        this.completer = completer;
    }

    @Override
    public final void run() {
        completer.setException(new Exception("Failed to snapshot: OpenGLRenderer not ready."));
    }
}
