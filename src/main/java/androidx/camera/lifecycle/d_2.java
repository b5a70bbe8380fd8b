package androidx.camera.lifecycle;

import android.content.Intent;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.menu.MenuActivity;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.ui.restore.VerifyWalletLiveIDActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Predicate;

/**
 * Not a CameraX class: the R8 name under this package of one class standing for several small
 * callbacks; `type` selects the case and `target` is what the case works on.
 */
public final class d_2 implements Predicate<Object>, BlockIDSDK.AuthenticateUserCallback, ApiResponseCallback,
        BlockIDSDK.IALCallback, BlockIDSDK.IAccountRestoreListener, BIDAuthProvider.IFaceComparisonListener {

    public final Object target;
    public final int type;

    public d_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    /** Case 3: whether a stored document index entry (JSONObject) is the document target. */
    @Override
    public boolean test(Object entry) {
        return BIDVault.isSameDocument((LinkedHashMap) target, (JSONObject) entry);
    }

    /** Case 4: a FIDO2 authentication reports to the FIDO2Callback. */
    @Override
    public void onAuthenticateUser(boolean isSuccess, String userAccountId, ErrorManager.ErrorResponse error) {
        ((BlockIDSDK.FIDO2Callback) target).onFIDO2Response(isSuccess, error);
    }

    /** Case 5: the message gateways reach the MessageGatewaysCallback. */
    @Override
    public void apiResponse(boolean isSuccess, String requestId, ErrorManager.ErrorResponse errorResponse, Object response) {
        ((BlockIDSDK.MessageGatewaysCallback) target).onMessageGatewaysResponse(isSuccess, (ArrayList<MessageGateway>) response, errorResponse);
    }

    /** Case 8: the menu shows the identity assurance level it was given. */
    @Override
    public void onIALResponse(boolean status, String ial, ErrorManager.ErrorResponse errorResponse) {
        MenuActivity activity = (MenuActivity) target;
        if (status && ial != null) {
            activity.ialText.setText(activity.getString(R.string.label_identity_assurance_level) + " " + ial);
        }
    }

    /**
     * Case 9: a restored wallet's accounts are committed and pre-linked; a failure ends the
     * restore with the error dialog.
     */
    @Override
    public void onAccountRestoreListener(boolean isSuccess, ErrorManager.ErrorResponse errorResponse, String userId) {
        AccountRestorationActivity activity = (AccountRestorationActivity) target;
        if (isSuccess) {
            activity.commitAndPreLinkAccounts();
        } else {
            activity.restoreInProgress = false;
            activity.showErrorDialog(errorResponse != null ? errorResponse.getMessage() : null, activity.getRestoreFlowType());
        }
    }

    /**
     * Case 10: a matching face continues the restore on the account-restoration screen, with the
     * route the verification came from; otherwise the failure is handled by the screen.
     */
    @Override
    public void onFaceCompareResult(boolean isSuccess, ErrorManager.ErrorResponse e) {
        VerifyWalletLiveIDActivity activity = (VerifyWalletLiveIDActivity) target;
        if (isSuccess) {
            Intent intent = new Intent(activity, AccountRestorationActivity.class);
            if (activity.isMnemonicRoute) {
                intent.putExtra("K_IS_FROM_MNEMONIC_ROUTE", true);
            }
            if (activity.isQrRoute) {
                intent.putExtra("K_IS_FROM_RESTORE_VIA_QR_ROUTE", true);
            }
            activity.startActivity(intent);
            activity.finishAffinity();
            activity.animateForward();
        } else {
            activity.handleVerificationError(e, ResetSDKMessages.FAILED_LIVEID_VERIFICATION_DURING_RESTORE.getMessage() + activity.getRestoreFlowType());
        }
    }
}
