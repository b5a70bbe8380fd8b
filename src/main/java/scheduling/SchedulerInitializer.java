package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * At start-up, schedules the upload of every transport that still has stored events.
 */
public final class SchedulerInitializer {
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;

    public SchedulerInitializer(EventStore eventStore, WorkScheduler workScheduler) {
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }
}
