/*
 * Wraps another executor so that, after shutdown, no new command is submitted and commands already
 * queued are skipped when they run; the flag is checked at submit time and again just before each
 * command runs.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import androidx.annotation.Keep;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class ScopedExecutor implements Executor {
    private final Executor mExecutor;
    private final AtomicBoolean mShutdown = new AtomicBoolean();

    public ScopedExecutor(Executor executor) {
        this.mExecutor = executor;
    }

    private void runIfActive(Runnable command) {
        if (this.mShutdown.get()) {
            return;
        }
        command.run();
    }

    @Override
    public void execute(final Runnable command) {
        if (this.mShutdown.get()) {
            return;
        }
        this.mExecutor.execute(() -> runIfActive(command));
    }

    public void shutdown() {
        this.mShutdown.set(true);
    }
}
