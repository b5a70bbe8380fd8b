package timing;

/**
 * One event of the timer timerId: what happened (event) and the kind of timer.
 */
public final class TimerEvent {
    public final int event;
    public final Timer.Type type;
    public final long timerId;

    public TimerEvent(int event, Timer.Type type, long timerId) {
        this.event = event;
        this.type = type;
        this.timerId = timerId;
    }
}
