package callbacks;

import app.callbacks.MultiCallbackHandler;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tenant registration answer; kind 14 is the restore by recovery phrase: on success the wallet's
 * LiveID document is fetched (answer to MultiCallbackHandler), on failure an error is shown.
 */
public final class ActivityCallback implements BlockIDSDK.TenantCallback {
    public final Object target;
    public final int kind;

    public ActivityCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onTenantResponse(boolean success, ErrorManager.ErrorResponse error, BIDTenant tenant) {
        RestoreWalletActivity activity = (RestoreWalletActivity) target;
        if (!success) {
            activity.loadingDialog.dismiss();
            String message = ResetSDKMessages.REGISTRATION_FAILED_RESTORE_MNEMONIC_SCR.getMessage(error.getCode(), error.getMessage());
            if (error.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                activity.showOfflineDialog(message);
            } else {
                activity.showErrorDialog(message, error.getMessage());
            }
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("id", ids);
        BlockIDSDK.getInstance().fetchDocuments(filter, new MultiCallbackHandler(activity, kind));
    }
}
