package workers;

import java.util.logging.Level;
import java.util.logging.Logger;

import workitems.WorkItem;

/**
 * Processes queued work items one at a time. An item that fails is logged, so the items after it
 * still run.
 */
public class QueueWorker {

    public static final Logger logger = Logger.getLogger(QueueWorker.class.getName());

    public void process(WorkItem workItem) {
        try {
            workItem.run();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Exception while processing " + workItem, e);
        }
    }
}
