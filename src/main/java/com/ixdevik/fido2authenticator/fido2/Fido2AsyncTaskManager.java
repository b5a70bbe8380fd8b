/*
 * Tracks one running Fido2Thread at a time: startAsyncOperation interrupts any previous thread
 * before starting the new one, and clearAsyncOperation ends tracking. Both methods guard the
 * shared field with a single lock. Each started thread also gets a back reference to this manager
 * and is registered as a lifecycle observer of the given owner.
 */
package com.ixdevik.fido2authenticator.fido2;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class Fido2AsyncTaskManager {

    public Fido2Thread<?> mFido2Thread;
    private final Object asyncOperationLock = new Object();

    /**
     * A null owner skips registration; off the main thread the call is posted to the main looper
     * and runs later.
     */
    private static void addLifecycleObserver(final LifecycleOwner owner, final LifecycleObserver lifecyclePlugin) {
        if (owner != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                observeLifecycle(owner, lifecyclePlugin);
            } else {
                // Observers are added on the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> observeLifecycle(owner, lifecyclePlugin));
            }
        }
    }

    public static void observeLifecycle(LifecycleOwner owner, LifecycleObserver lifecyclePlugin) {
        owner.getLifecycle().addObserver(lifecyclePlugin);
    }

    public void clearAsyncOperation() {
        clearAsyncOperation(true, null);
    }

    /**
     * When a specific thread is named but is no longer the tracked one, only that stale thread is
     * interrupted (if asked) and the tracked field is left alone. Otherwise the tracked thread is
     * interrupted if it is alive and interrupting was requested, and the field is cleared.
     */
    public void clearAsyncOperation(boolean interrupt, Thread newThread) {
        synchronized (asyncOperationLock) {
            if (newThread != null && mFido2Thread != newThread) {
                if (interrupt) {
                    newThread.interrupt();
                }
                return;
            }
            if (mFido2Thread != null && mFido2Thread.isAlive() && interrupt) {
                mFido2Thread.interrupt();
            }
            mFido2Thread = null;
        }
    }

    public void startAsyncOperation(LifecycleOwner owner, Fido2Thread<?> newThread) {
        synchronized (asyncOperationLock) {
            if (mFido2Thread != null) {
                mFido2Thread.interrupt();
            }
            mFido2Thread = newThread;
            newThread.setFido2AsyncTaskManager(this);
            mFido2Thread.start();

            addLifecycleObserver(owner, mFido2Thread);
        }
    }
}
