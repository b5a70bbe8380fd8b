/*
 * Click handler that stops the activity's finishHandler and then its resultListener before
 * finishing the activity, which is the same sequence FinishClickListener runs.
 */
package app.camera;

import android.view.View;

import com.dravelia.catfishair.activity.IdCaptureActivity;

/**
 * Stops the activity's helpers and finishes the activity on click.
 */
public final class ExitClickListener implements View.OnClickListener {

    public final IdCaptureActivity activity;

    public ExitClickListener(IdCaptureActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishHandler.stop();
        activity.resultListener.stop();
        activity.finish();
    }
}
