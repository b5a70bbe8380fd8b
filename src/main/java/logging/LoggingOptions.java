package logging;

/**
 * The options a logger is made for: the library's name, whether its events are sent, and the
 * event type. Used as the key of LoggerCache, so two equal options share one logger.
 */
public final class LoggingOptions {
    public final String libraryName;
    public final boolean enableFirelog;
    public final int firelogEventType;

    public LoggingOptions(String libraryName, boolean enableFirelog, int firelogEventType) {
        this.libraryName = libraryName;
        this.enableFirelog = enableFirelog;
        this.firelogEventType = firelogEventType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LoggingOptions)) {
            return false;
        }
        LoggingOptions other = (LoggingOptions) o;
        return libraryName.equals(other.libraryName) && enableFirelog == other.enableFirelog
                && firelogEventType == other.firelogEventType;
    }

    @Override
    public int hashCode() {
        return (libraryName.hashCode() * 31 + (enableFirelog ? 1231 : 1237)) * 31 + firelogEventType;
    }
}
