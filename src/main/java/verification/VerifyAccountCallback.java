/*
 * Handles the outcome of adding the verified account. On success the activity shows its success
 * label. On failure its controls are re-enabled and an error message is chosen, and whether a
 * phone number was given at construction decides where that message goes.
 */
package verification;

import android.content.Intent;
import android.view.Gravity;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.model.ACRPublicKeyResponse;
import com.ixdevik.kernel.ui.simbindingworkflow.SimVerificationActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.utils.ToastManager;

/**
 * Result of BlockIDSDK.verifyUserAccount for the account verification screen. A failure on the
 * SIM binding path (a phone number was sent) goes back to SIM verification in its failed state;
 * otherwise the form is enabled again and the error is shown.
 */
public final class VerifyAccountCallback implements BlockIDSDK.AddScepAccountCallback {

    public final AccountVerificationActivity activity;
    public final String phoneNumber;
    /**
     * Kept, but not read in the callback.
     */
    public final ACRPublicKeyResponse acrPublicKeyResponse;

    public VerifyAccountCallback(AccountVerificationActivity activity, String phoneNumber, ACRPublicKeyResponse acrPublicKeyResponse) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.acrPublicKeyResponse = acrPublicKeyResponse;
    }

    @Override
    public final void onScepAccountAdded(boolean status, ErrorManager.ErrorResponse error) {
        if (status) {
            activity.showSuccess(activity.getString(R.string.label_account_verification));
            return;
        }
        // Re-enabled before either failure path, so the form is usable again if the user stays on
        // this screen.
        activity.enableControls();
        // A null error falls back to the generic something-went-wrong string.
        String message = error != null ? error.getMessage() : activity.getString(R.string.label_something_went_wrong);
        // Any non-null phone number takes the SIM path, even an empty one.
        if (phoneNumber != null) {
            Intent intent = new Intent(activity, SimVerificationActivity.class);
            // These extras open SimVerificationActivity in its failed state with this message, and
            // carry over whether the flow began from app auth.
            intent.putExtra("K_ACCOUNT_VERIFICATION_FAILED", true);
            intent.putExtra("K_VERIFICATION_FAILED_MESSAGE", message);
            intent.putExtra("K_IS_FROM_APP_AUTH", activity.isFromAppAuth);
            // With NO_ANIMATION the switch has no transition, and finish() removes this screen so
            // back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ToastManager.getInstance().show(activity, message, ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
        }
    }
}
