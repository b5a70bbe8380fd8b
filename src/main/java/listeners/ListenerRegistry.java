package listeners;

import android.content.Context;

/**
 * Holds the result listener the app sets before starting the capture screen. A listener left unset
 * ignores its events.
 */
public final class ListenerRegistry {
    public static final ListenerRegistry instance = new ListenerRegistry();

    public ResultListener resultListener = new ResultListener() {
    };

    public static ListenerRegistry forContext(Context context) {
        return instance;
    }

    /** Told when the capture screen hands back its result or is left. */
    public interface ResultListener {
        default void onResult() {
        }

        default void stop() {
        }
    }
}
