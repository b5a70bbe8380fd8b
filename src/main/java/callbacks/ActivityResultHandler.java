package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ixdevik.kernel.ui.LauncherActivity;

/**
 * Activity results. kind 8: back from the data migration on the splash screen; a completed
 * migration continues the launch, otherwise the app closes. kind 11 (My Identity) has nothing to
 * do with the result.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    public final int kind;
    public final Object target;

    public ActivityResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (kind == 8) {
            LauncherActivity activity = (LauncherActivity) target;
            if (result.getResultCode() == Activity.RESULT_OK) {
                activity.proceedToNextScreen();
            } else {
                activity.finish();
            }
        }
    }
}
