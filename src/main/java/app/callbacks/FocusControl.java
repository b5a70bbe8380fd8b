package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Auto-focus of a camera: the completer of the pending focus request, completed when a capture
 * result shows the focus mode asked for.
 */
public final class FocusControl {
    public CallbackToFutureAdapter.Completer<Void> focusCompleter;
}
