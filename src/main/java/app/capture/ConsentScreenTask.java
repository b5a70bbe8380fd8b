package app.capture;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.WorkstationOtpFragment;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.camera.CaptureResultHolder;

/**
 * Posted work for several screens; kind picks the branch and the types of target and argument.
 */
public final class ConsentScreenTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ConsentScreenTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // Retake from the review screen: drop the review and go back to capturing.
                CaptureResultHolder holder = (CaptureResultHolder) target;
                holder.layout.setVisibility(View.GONE);
                holder.activity.getFragmentManager().popBackStack();
                holder.activity.onClickRetake(null);
                break;
            }
            case 5: {
                // Next 30 s OTP window, while the fragment is still shown.
                WorkstationOtpFragment fragment = (WorkstationOtpFragment) target;
                if (fragment.isAdded()) {
                    fragment.startOtpTimer((String) argument);
                }
                break;
            }
            case 6:
                ((ScanQRCodeActivity) target).handleScannedCode((String) argument);
                break;
            case 7: {
                // The consent scopes were refused: say so and leave the consent screen.
                UserConsentActivity activity = (UserConsentActivity) target;
                ErrorManager.ErrorResponse errorResponse = (ErrorManager.ErrorResponse) argument;
                activity.hideProgress();
                ErrorDialog errorDialog = new ErrorDialog(activity);
                errorDialog.showError(null, activity.getString(R.string.label_error), errorResponse.getMessage(), dialog -> activity.finish());
                break;
            }
            default: {
                // Auto-close of a notification dialog.
                Activity activity = (Activity) target;
                Dialog dialog = (Dialog) argument;
                if (!activity.isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
        }
    }
}
