/*
 * Handles a view click for one of six screens, with the integer action chosen at construction
 * picking which, and casts target to that screen's type. Codes 0, 1, 2 and 4 pass the click to the
 * screen's onBackPressed. Code 3 opens the LiveID restore screen from the restore options. Any
 * other value treats target as an EnrollmentDialog and fires its positive button.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ixdevik.kernel.ui.IDPWebViewActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.restore.RestoreOptionsActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;

/**
 * Click listener shared by several screens; {@code action} selects the behaviour.
 */
public final class ClickActionListener implements View.OnClickListener {

    public final int action;

    /**
     * Typed as Object so one class can serve both activities and a dialog; a mismatch with action
     * throws ClassCastException on click.
     */
    public final Object target;

    public ClickActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View subject) {
        switch (action) {
            case 0: {
                IDPWebViewActivity activity = (IDPWebViewActivity) target;
                int initialState = IDPWebViewActivity.initialState;
                activity.onBackPressed();
                return;
            }
            case 1: {
                MyIdentityActivity activity = (MyIdentityActivity) target;
                int DEFAULT_VALUE = MyIdentityActivity.DEFAULT_VALUE;
                activity.onBackPressed();
                return;
            }
            case 2: {
                DocumentScanActivity activity = (DocumentScanActivity) target;
                String CAMERA_PERMISSIONS[] = DocumentScanActivity.CAMERA_PERMISSIONS;
                activity.onBackPressed();
                return;
            }
            case 3: {
                RestoreOptionsActivity activity = (RestoreOptionsActivity) target;
                int defaultFlag = RestoreOptionsActivity.defaultFlag;
                // The options screen is not finished, so it stays beneath
                // RestoreWalletWithLiveIDInfo and back returns to it; animateForward plays the
                // entry transition.
                activity.startActivity(new Intent(activity, RestoreWalletWithLiveIDInfo.class));
                activity.animateForward();
                return;
            }
            case 4: {
                ScanWalletContentActivity activity = (ScanWalletContentActivity) target;
                int DEFAULT_CODE = ScanWalletContentActivity.DEFAULT_CODE;
                activity.onBackPressed();
                return;
            }
            default: {
                EnrollmentDialog activity = (EnrollmentDialog) target;
                // The stored handler receives the dialog itself and BUTTON_POSITIVE before
                // dismiss, so it runs while the dialog is still showing.
                activity.onClickListener.onClick(activity, DialogInterface.BUTTON_POSITIVE);
                activity.dismiss();
                return;
            }
        }
    }
}
