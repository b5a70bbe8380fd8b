package workitems;

/**
 * One unit of work waiting in a queue; a worker runs it when its turn comes.
 */
public interface WorkItem extends Runnable {
}
