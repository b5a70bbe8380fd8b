/*
 * Passes a view click to the static IdCaptureActivity.onDialogDismissed for the activity held
 * since construction, so each listener instance serves exactly one activity.
 */
package app.camera;

import android.view.View;

import com.dravelia.catfishair.activity.IdCaptureActivity;

/**
 * Resumes the capture process on click.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final IdCaptureActivity activity;

    public ActionClickListener(IdCaptureActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public final void onClick(View v) {
        IdCaptureActivity.onDialogDismissed(activity);
    }
}
