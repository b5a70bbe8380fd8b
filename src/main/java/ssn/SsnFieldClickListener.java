package ssn;

import android.view.View;

import com.ixdevik.kernel.ui.login.PinVerificationActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;

/**
 * Click handler shared by several screens; kind selects the screen and the action.
 * 3 PinVerificationActivity closes the error panel, 5 RestoreWalletWithLiveIDInfo continue
 * asks for the camera, 7 SSNEnrollmentActivity SSN field puts the cursor at the end.
 */
public final class SsnFieldClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public SsnFieldClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3:
                ((PinVerificationActivity) target).errorLayout.setVisibility(View.GONE);
                break;
            case 5:
                // The screen's onRequestPermissionsResult starts the restore once the camera is granted.
                ((RestoreWalletWithLiveIDInfo) target).requestPermissions(RestoreWalletWithLiveIDInfo.cameraPermissions, 1009);
                break;
            default: {
                SSNEnrollmentActivity activity = (SSNEnrollmentActivity) target;
                activity.ssnEditText.setSelection(activity.ssnEditText.length());
                break;
            }
        }
    }
}
