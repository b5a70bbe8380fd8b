package app.callbacks;

import app.util.PrivateAccess;

import org.web3j.utils.Async;

import java.util.concurrent.ExecutorService;

public final class FlushRunnable implements Runnable {
    /**
     * Mode 0 does nothing; every other mode, not just 1, shuts down Async's executor, as Async's own
     * shutdown hook does.
     */
    public static final FlushRunnable NO_OP = new FlushRunnable(0);
    public static final FlushRunnable ASYNC = new FlushRunnable(1);
    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                return;
            default:
                PrivateAccess.call(Async.class, "shutdown", PrivateAccess.<ExecutorService>get(Async.class, "executor"));
                return;
        }
    }

    public FlushRunnable(int n) {
        this.mode = n;
    }
}
