/*
 * Constructing this class fetches an EventLogger from the shared cache in StringLookup, keyed by a
 * "common" LoggingOptions, and creates that cache on first use. All the work runs while holding
 * the StringLookup class monitor, so creating the cache and looking up the logger cannot
 * interleave with other code that locks the same class.
 */
package app.config;

import eventlog.EventLogger;
import logging.LoggerCache;
import logging.LoggingOptions;
import logging.StringLookup;

public final class CommonConfigInit {
    public CommonConfigInit() {
        // The class object is the lock, so any code that synchronizes on StringLookup.class is
        // serialized with this constructor.
        Class lock = StringLookup.class;
        synchronized (lock) {
            byte b;
            // Each bit marks one required property as set.
            b = (byte)0;
            b |= 0x1;
            b |= 0x2;
            // A value of 3 means both bits are set; otherwise each unset bit adds its property
            // name to the message.
            if (b != 3) {
                StringBuilder sb = new StringBuilder();
                if ((b & 0x1) == 0x0) {
                    sb.append(" enableFirelog");
                }
                if ((b & 0x2) == 0x0) {
                    sb.append(" firelogEventType");
                }
                throw new IllegalStateException("Missing required properties:" + sb);
            }
            // The options object is the key passed to the cache lookup below.
            final LoggingOptions options = new LoggingOptions("common", true, 1);
            // Java monitors are reentrant, so locking the same class again inside the outer block
            // does not deadlock.
            synchronized (lock) {
                // The cache is created lazily, here with an argument of 0, the first time any
                // caller finds it null.
                if (StringLookup.cache == null) {
                    StringLookup.cache = new LoggerCache(0);
                }
                final EventLogger logger = (EventLogger) StringLookup.cache.get(options);
            }
        }
    }
}
