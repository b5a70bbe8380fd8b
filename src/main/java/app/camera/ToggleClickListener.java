/*
 * Passes a view click to the static IdCaptureActivity.onDialogDismissed for the activity held
 * since construction, so one listener serves one activity.
 */
package app.camera;

import android.view.View;

import com.dravelia.catfishair.activity.IdCaptureActivity;

/**
 * Resumes the capture process on click.
 */
public final class ToggleClickListener implements View.OnClickListener {

    public final IdCaptureActivity activity;

    public ToggleClickListener(IdCaptureActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public final void onClick(View view) {
        IdCaptureActivity.onDialogDismissed(activity);
    }
}
