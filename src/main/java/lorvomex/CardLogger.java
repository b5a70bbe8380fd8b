/*
 * Holds one static SLF4J logger named after this class.
 */
package lorvomex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardLogger {
    public static final Logger LOG = LoggerFactory.getLogger(CardLogger.class);
}
