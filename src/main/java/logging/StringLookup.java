package logging;

/**
 * Holder of the process-wide logger cache that CommonConfigInit fills lazily; CommonConfigInit
 * also locks on this class while it does so. Despite its name it holds no strings.
 */
public final class StringLookup {
    public static LoggerCache cache;

    private StringLookup() {
    }
}
