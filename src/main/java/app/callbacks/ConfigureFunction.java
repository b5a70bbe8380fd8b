/*
 * Gates a wait on a boolean step: a true result returns CapturePipeline's wait for a capture
 * result, using the task's timeout and camera control and accepting any result, while false or
 * null yields an already completed null future.
 */
package app.callbacks;

import com.google.common.util.concurrent.ListenableFuture;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.Futures;

import java.util.Objects;

/**
 * 仅当上一步结果为 true 时才继续等待结果，否则立即返回 null。
 */
public final class ConfigureFunction implements AsyncFunction {
    public final CapturePipeline.Task sessionCallback;

    public ConfigureFunction(CapturePipeline.Task sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    @Override
    public final ListenableFuture apply(Object object) {
        CapturePipeline.Task task = this.sessionCallback;
        // A null input counts as not true, because Boolean.TRUE.equals(null) is false.
        Boolean result = (Boolean)object;
        Objects.requireNonNull(task);
        return Boolean.TRUE.equals(result) ? CapturePipeline.waitForResult(task.waitTimeout, task.cameraControl, ResultCheck.ANY) : Futures.immediateFuture(null);
    }
}
