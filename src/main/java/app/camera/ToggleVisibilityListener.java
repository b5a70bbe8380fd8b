/*
 * Shows or hides the activity's capture controls. The bubble text is shown while the controls are
 * hidden. Hiding also hides the bracket message and resets the brackets unless the activity is
 * stopped. When it is stopped and not processing, the overlay's clickability and the
 * tap-to-capture view follow the visible flag.
 */
package app.camera;

import android.view.View;

import camera.ControlsVisibilityHandler;

import com.dravelia.catfishair.activity.IdCaptureActivity;

/**
 * Shows or hides the capture controls of the activity.
 */
public final class ToggleVisibilityListener implements ControlsVisibilityHandler {

    public final IdCaptureActivity activity;

    public ToggleVisibilityListener(IdCaptureActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public final void setControlsVisible(boolean visible) {
        activity.bubbleTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            activity.bracketMessageView.setVisibility(View.GONE);
        }
        if (!visible && !activity.stopped) {
            activity.resetBrackets(false);
        }
        if (activity.stopped && !activity.processing) {
            activity.overlayContainer.setClickable(visible);
            activity.tapToCaptureView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
