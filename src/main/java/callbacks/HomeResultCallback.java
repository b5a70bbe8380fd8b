package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Activity results of Home; kind 10 is the return from the security settings, which needs nothing
 * here: HomeActivity.onResume picks up the pending biometric enrolment.
 */
public final class HomeResultCallback implements ActivityResultCallback<ActivityResult> {
    public final Object target;
    public final int kind;

    public HomeResultCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
    }
}
