package app.callbacks;

import org.web3j.utils.Async;

public final class FlushRunnable implements Runnable {
    /**
     * Mode 0 does nothing; every other mode, not just 1, calls Async.a().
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
                Async.a();
                return;
        }
    }

    public FlushRunnable(int n) {
        this.mode = n;
    }
}
