package scheduling;

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;

/**
 * Uploads stored events; after an upload it starts the client health metrics afresh.
 */
public final class UploadScheduler {
    public final ClientHealthMetricsStore metricsStore;

    public UploadScheduler(ClientHealthMetricsStore metricsStore) {
        this.metricsStore = metricsStore;
    }
}
