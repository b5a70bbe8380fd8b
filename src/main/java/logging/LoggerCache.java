package logging;

import java.util.HashMap;
import java.util.Map;

import eventlog.EventLogger;

/**
 * One logger per LoggingOptions, made on first request. The loggers write to the app's event log
 * (EventLogger), which exists once EventLogger.getInstance(context) has been called; before that
 * get returns null and nothing is cached.
 */
public final class LoggerCache {
    private final Map<LoggingOptions, EventLogger> loggers;

    public LoggerCache(int initialCapacity) {
        loggers = new HashMap<>(initialCapacity);
    }

    public synchronized EventLogger get(LoggingOptions options) {
        EventLogger logger = loggers.get(options);
        if (logger == null && EventLogger.instance != null) {
            logger = EventLogger.instance;
            loggers.put(options, logger);
        }
        return logger;
    }
}
