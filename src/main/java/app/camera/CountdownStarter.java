package app.camera;

import android.os.CountDownTimer;
import android.util.Log;

import com.dravelia.catfishair.activity.IdCaptureActivity;

/**
 * Creates a countdown timer to trigger the auto capture process.
 */
public final class CountdownStarter implements Runnable {

    public final IdCaptureActivity activity;

    public CountdownStarter(IdCaptureActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public final void run() {
        // Counts down from autoCaptureRemaining in one-second ticks.
        activity.autoCaptureTimer = new CountDownTimer(activity.autoCaptureRemaining, 1000L) {

            @Override
            public final void onTick(long time) {
                Log.v("CFABaseActivity", "onTickManual " + activity.defaultTimeoutMs);
                // defaultTimeoutMs tracks the time left, so the log line above shows the previous
                // tick's value.
                activity.defaultTimeoutMs = time;
                // The cropper, an abort or a pause cancels the countdown, and a cancelled
                // CountDownTimer does not call onFinish.
                if (activity.cropperActive || activity.scanAborted || activity.paused) {
                    cancel();
                }
            }

            @Override
            public final void onFinish() {
                Log.v("CFABaseActivity", "onFinishManual " + activity.defaultTimeoutMs);
                // The timer reference is cleared before completing, and autoCaptureRemaining is reset to
                // the full timeout for the next countdown.
                activity.autoCaptureTimer = null;
                activity.onManualTimerFinished();
                activity.autoCaptureRemaining = activity.autoCaptureDuration;
            }
        };
    }
}
