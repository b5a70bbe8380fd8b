/*
 * Receives each TimerEvent a timer sends, one call per event.
 */
package timing;

public interface TimerEventListener {
    void onEvent(TimerEvent event);
}
