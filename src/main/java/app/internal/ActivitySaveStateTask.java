/*
 * Wraps an activity's save-instance-state event as an AdManager task. When the task runs, it sends
 * the wrapped activity, the callback and the task's timestamp to the manager's exposure service.
 */
package app.internal;

import android.app.Activity;

import wrapper.ActivityWrapper;

import java.util.Objects;

/**
 * Forwards an activity's save-instance-state event to the measurement
 * service, passing along the given {@link SaveStateCallback}.
 */
public final class ActivitySaveStateTask extends AdManager.Task
{
    public final Activity activity;
    public final SaveStateCallback callback;
    public final AdManager.ActivityTaskHolder outer;

    public ActivitySaveStateTask(AdManager.ActivityTaskHolder outer, Activity activity, SaveStateCallback callback)
    {
        // Task is an inner class of AdManager, so its constructor must be called on the enclosing
        // manager instance.
        outer.this$0.super(true);
        this.activity = activity;
        this.callback = callback;
        this.outer = outer;
    }

    @Override
    public final void execute() {
        MeasurementService service = outer.this$0.exposureService;
        // Throws NullPointerException if no exposure service is set when the task runs.
        Objects.requireNonNull(service, "null reference");
        service.onActivitySaveInstanceState(new ActivityWrapper<>(activity), callback, timestamp);
    }
}
