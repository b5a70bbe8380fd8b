package focus;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Waits for the capture result that shows the 3A (focus, exposure, white balance) state asked for;
 * completer completes the wait.
 */
public final class FocusResultWaiter {
    public CallbackToFutureAdapter.Completer completer;
}
