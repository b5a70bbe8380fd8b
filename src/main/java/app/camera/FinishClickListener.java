/*
 * Click handler that stops the activity's finishHandler, then its resultListener, and finally
 * finishes the activity; the order is the same as in ExitClickListener.
 */
package app.camera;

import android.view.View;

import com.dravelia.catfishair.activity.IdCaptureActivity;

/**
 * Stops the activity's helpers and finishes the activity on click.
 */
public final class FinishClickListener implements View.OnClickListener {

    public final IdCaptureActivity activity;

    public FinishClickListener(IdCaptureActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finishHandler.stop();
        activity.resultListener.stop();
        activity.finish();
    }
}
