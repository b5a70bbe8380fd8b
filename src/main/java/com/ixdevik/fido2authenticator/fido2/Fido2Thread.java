/*
 * Base for background operations against the key. A subclass supplies performOperation and the two
 * delivery methods, and run calls the operation and then posts the outcome to the handler's
 * thread. Once the thread has been interrupted, results and errors are dropped instead of posted;
 * onStateChanged sets that interrupt when the observed lifecycle reaches ON_DESTROY. In every
 * case, the optional task manager is called with this thread at the end.
 */
package com.ixdevik.fido2authenticator.fido2;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

import app.callbacks.ErrorTask;
import app.callbacks.RunnableTask;

/**
 * Runs one operation against the key off the caller's thread and delivers its result or failure
 * through the handler. The operation is interrupted when its lifecycle owner is destroyed.
 */
public abstract class Fido2Thread<T> extends Thread implements LifecycleEventObserver {

    protected final Handler mHandler;
    protected final int mUserPresenceCheckDelayMs;
    protected final Fido2ConnectionManager mFido2ConnectionManager;
    /**
     * This field is set after construction and may stay null, in which case run skips the cleanup
     * call.
     */
    private Fido2AsyncTaskManager mFido2AsyncTaskManager;

    protected Fido2Thread(Handler handler, int userPresenceCheckDelayMs, Fido2ConnectionManager fido2ConnectionManager) {
        mHandler = handler;
        mUserPresenceCheckDelayMs = userPresenceCheckDelayMs;
        mFido2ConnectionManager = fido2ConnectionManager;
    }

    public abstract void deliverIoException(Exception e);

    public abstract void deliverResponse(T response);

    public abstract T performOperation() throws IOException;

    public void setFido2AsyncTaskManager(Fido2AsyncTaskManager fido2AsyncTaskManager) {
        mFido2AsyncTaskManager = fido2AsyncTaskManager;
    }

    @Override
    public void run() {
        try {
            final T response = performOperation();
            // The interrupt flag is checked only after the operation returns. An operation that
            // ignores interrupts still runs to completion, but its result is not posted.
            if (!isInterrupted()) {
                mHandler.post(() -> deliverResponse(response));
            }
        } catch (IOException e) {
            if (!isInterrupted()) {
                // IOExceptions and all other exceptions are posted through different task objects,
                // with case numbers 1 and 6.
                mHandler.post(new ErrorTask(this, e, 1));
            }
        } catch (Exception e) {
            if (!isInterrupted()) {
                mHandler.post(new RunnableTask(this, e, 6));
            }
        } finally {
            // finally runs on every path, including after an interruption, so the manager is
            // cleared even when nothing was posted.
            if (mFido2AsyncTaskManager != null) {
                mFido2AsyncTaskManager.clearAsyncOperation(false, this);
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The observer is removed so the lifecycle keeps no reference to this thread after
            // destruction.
            source.getLifecycle().removeObserver(this);
            interrupt();
        }
    }

    /**
     * Both static helpers route to deliverIoException, whether the exception is an IOException or
     * any other kind.
     */
    public static void onIoError(Fido2Thread fido2Thread, IOException e) {
        fido2Thread.deliverIoException(e);
    }

    public static void reportError(Fido2Thread fido2Thread, Exception e) {
        fido2Thread.deliverIoException(e);
    }
}
