/*
 * Watches capture results for one that reports the requested autofocus mode and that
 * CaptureControl.isSessionUpdated accepts for the given timestamp. When such a result arrives, it
 * completes and clears the focus control's pending completer. It returns true for that matching
 * result and false for every other result.
 */
package app.callbacks;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Objects;

public final class AfCaptureCallback implements CaptureControl.CaptureResultListener {
    public final FocusControl owner;
    public final int afMode;
    public final long timestamp;

    @Override
    public final boolean checkCaptureResult(TotalCaptureResult totalCaptureResult) {
        FocusControl focusControl = owner;
        int mode = this.afMode;
        long time = this.timestamp;
        Objects.requireNonNull(focusControl);
        boolean completed;
        if (totalCaptureResult.get(CaptureResult.CONTROL_AF_MODE).intValue() == mode && CaptureControl.isSessionUpdated(totalCaptureResult, time)) {
            CallbackToFutureAdapter.Completer<Void> completer = focusControl.focusCompleter;
            // The completer may already have been set and cleared by an earlier match, so a later
            // matching result completes nothing.
            if (completer != null) {
                completer.set(null);
                focusControl.focusCompleter = null;
            }
            completed = true;
        } else {
            completed = false;
        }
        return completed;
    }

    public AfCaptureCallback(FocusControl focusControl, int mode, long time) {
        owner = focusControl;
        afMode = mode;
        timestamp = time;
    }
}
