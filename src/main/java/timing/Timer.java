package timing;

/**
 * A timer of the given type, named by the events it sends to a TimerEventListener.
 */
public final class Timer {
    public enum Type {
        ONE_SHOT,
        REPEATING
    }
}
