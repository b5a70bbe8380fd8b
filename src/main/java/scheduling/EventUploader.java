/*
 * Holds the event store that events are written to and the work scheduler that plans their upload;
 * both are fixed at construction and exposed as public fields.
 */
package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * Stores events and schedules their upload.
 */
public final class EventUploader {
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;

    public EventUploader(EventStore eventStore, WorkScheduler workScheduler) {
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }
}
