package callbacks;

import android.app.Activity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.ui.login.LiveIdVerificationActivity;

import eventlog.EventLogger;

/**
 * kind 9: the face comparison of a LiveID login. A match unlocks and returns RESULT_OK to the
 * login screen; anything else goes to the screen's error handling.
 */
public final class LiveIdVerifyCaptureCallbackRouter implements BIDAuthProvider.IFaceComparisonListener {

    public final int kind;
    public final LiveIdVerificationActivity activity;

    public LiveIdVerifyCaptureCallbackRouter(LiveIdVerificationActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFaceCompareResult(boolean isSuccess, ErrorManager.ErrorResponse errorResponse) {
        if (activity.isFinishing()) {
            return;
        }
        if (isSuccess) {
            EventLogger.getInstance(activity).logEvent("LiveID Verification", "Authentication Success");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            EventLogger.getInstance(activity).logEvent("LiveID Verification", "Authentication Failed");
            activity.showError(errorResponse != null ? errorResponse
                    : new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
        }
    }
}
