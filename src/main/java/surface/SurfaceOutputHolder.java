package surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * An output surface handed to a consumer; closeCompleter completes when the consumer closes it.
 */
public final class SurfaceOutputHolder {
    public CallbackToFutureAdapter.Completer closeCompleter;
}
