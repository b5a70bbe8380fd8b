package results;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;

/**
 * Activity results. kind 10: back from account verification / ACR on the SIM verification
 * screen; the binding flow is over, so the screen leaves for app set-up or home. kind 12 (user
 * consent settings) has nothing to do.
 */
public final class ActivityResultListener implements ActivityResultCallback<ActivityResult> {

    public final int kind;
    public final Object target;

    public ActivityResultListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 10:
                ((SimVerificationActivity) target).exitToHome();
                break;
            default:
                // 12: UserConsentActivity's settings launcher, which nothing launches.
                break;
        }
    }
}
