/*
 * Decides how the given accounts are linked once the tenant configuration has been fetched during
 * a transfer into this app. A failed fetch shows the activity's offline error for a connection
 * error and its general error otherwise, both built from the same reset-SDK message. A successful
 * fetch reads this app's list of origins and either hands it, with the accounts, to the activity's
 * origin filter or links all accounts.
 */
package app.adapters;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.ui.dataTransfer.VIDToBIDDataTransferActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Tenant configuration for a data transfer into this app: the accounts are linked only for the
 * origins that this app's configuration allows to transfer ("origins_allowed_to_transfer"); with no
 * such list all accounts are linked.
 */
public final class ConfigFetchCallback implements BlockIDSDK.FetchConfigCallback {

    public final VIDToBIDDataTransferActivity activity;
    public final List<BIDLinkedAccount> accounts;

    public ConfigFetchCallback(VIDToBIDDataTransferActivity activity, List<BIDLinkedAccount> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public final void onFetchConfigCallback(boolean success, String response, ErrorManager.ErrorResponse errorResponse) {
        if (!success) {
            // errorResponse may be null: the code then becomes 0 and the message null, which takes
            // the general-error branch.
            int code = errorResponse != null ? errorResponse.getCode() : 0;
            String message = errorResponse != null ? errorResponse.getMessage() : null;
            if (code == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                activity.showOfflineError(ResetSDKMessages.FETCH_CONFIG_FAILED_DURING_DATA_TRANSFER.getMessage(code, message));
            } else {
                activity.showError(message, ResetSDKMessages.FETCH_CONFIG_FAILED_DURING_DATA_TRANSFER.getMessage(code, message));
            }
            return;
        }
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            // Dots in the package name become underscores, so a package a.b.c is looked up under
            // "mobile_app_configs.a_b_c".
            String appKey = "mobile_app_configs." + activity.getPackageName().replace(".", "_");
            JSONArray origins = data.getJSONObject(appKey).getJSONObject("app").getJSONArray("origins_allowed_to_transfer");
            // An empty list links all accounts. So does any missing key, since it throws a
            // JSONException into the catch below.
            if (origins.length() != 0) {
                activity.filterAccountsByOrigin(origins, accounts);
                return;
            }
        } catch (Exception ignored) {
            // No (or malformed) allow-list: every account is linked.
        }
        activity.linkAccounts(accounts);
    }
}
