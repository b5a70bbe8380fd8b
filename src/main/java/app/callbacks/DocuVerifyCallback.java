/*
 * One object serves as five different SDK and AndroidX callbacks, built from a target and a kind.
 * apiResponse and onActivityResult branch on kind; the other three methods cast target directly.
 * Configuration responses go to a fetch-config callback, and community info prepares SIM
 * selection. FIDO2 results are forwarded, and the IAL is stored on the ACR screen. Fetched wallet
 * documents choose the next restore screen. Activity results either close the authentication
 * screen or finish account restoration.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2Helper;
import com.ixdevik.kernel.apis.fetchTenantInfo.FetchTenantInfoResponse;
import com.ixdevik.kernel.ui.acr.ACRActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.ui.restore.VerifyWalletLiveIDActivity;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Stands in for several single-method callbacks. kind picks the branch in the methods that more
 * than one of them share; target must have the type the branch casts it to.
 */
public final class DocuVerifyCallback implements ApiResponseCallback, FIDO2Helper.ResultCallback, BlockIDSDK.IALCallback, BlockIDSDK.FetchDocumentsCallback, ActivityResultCallback {
    public final int kind;
    public final Object target;

    public DocuVerifyCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void apiResponse(boolean success, String requestId, ErrorManager.ErrorResponse errorResponse, Object response) {
        // Kind 7 forwards a configuration response. Any other kind treats target as a
        // SimSelectionActivity, so a wrong kind fails the cast.
        switch (kind) {
            case 7:
                // Configuration fetch: the response body is handed on as the message.
                ((BlockIDSDK.FetchConfigCallback) target).onFetchConfigCallback(success, (String) response, errorResponse);
                break;
            default: {
                // Community info for the SIM binding screen.
                SimSelectionActivity activity = (SimSelectionActivity) target;
                // On failure, progress is hidden first. A null errorResponse counts as a
                // non-connection error and shows the verification error.
                if (!success) {
                    activity.hideProgress();
                    if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                        activity.showOfflineDialog();
                    } else {
                        activity.showVerificationError(false);
                    }
                    return;
                }
                FetchTenantInfoResponse info = (FetchTenantInfoResponse) response;
                // The community name is copied only when both the response and its community
                // exist; otherwise permissionAlertArg keeps its earlier value.
                if (info != null && info.getCommunity() != null) {
                    activity.permissionAlertArg = info.getCommunity().getName();
                }
                activity.hideProgress();
                activity.childLayout.setVisibility(View.VISIBLE);
                // With every required permission held, the SIM cards load at once. Otherwise the
                // system prompt is raised, and its result comes back tagged with request code
                // 1012.
                if (PermissionUtils.hasPermissions(activity.requiredPermissions, activity)) {
                    activity.loadSimCards();
                } else {
                    activity.requestPermissions(activity.requiredPermissions, 1012);
                }
                break;
            }
        }
    }

    @Override
    public final void onResult(boolean success, ErrorManager.ErrorResponse errorResponse) {
        ((BlockIDSDK.FIDO2Callback) target).onFIDO2Response(success, errorResponse);
    }

    /**
     * status and errorResponse are ignored, so ial is stored even from a failed call.
     */
    @Override
    public final void onIALResponse(boolean status, String ial, ErrorManager.ErrorResponse errorResponse) {
        // The ACR screen sends the user's IAL with its event data.
        ((ACRActivity) target).ial = ial;
    }

    @Override
    public final void onFetchDocumentsCallback(boolean success, LinkedHashMap documentsPayLoad, ErrorManager.ErrorResponse errorResponse) {
        ScanWalletContentActivity activity = (ScanWalletContentActivity) target;
        if (!success) {
            // errorResponse is non-null here, so its code and message feed the offline message
            // directly.
            if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                activity.showOfflineDialog(ResetSDKMessages.REGISTRATION_FAILED_DURING_QR.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
            } else {
                String message = errorResponse != null ? errorResponse.getMessage() : null;
                // A null errorResponse yields code 0 and a null message.
                activity.showErrorDialog(message, ResetSDKMessages.REGISTRATION_FAILED_DURING_QR.getMessage(errorResponse != null ? errorResponse.getCode() : 0, message));
            }
            return;
        }
        // As in the mnemonic route: a LiveID as the first document is verified first, anything
        // else goes straight to account restoration.
        Intent intent = new Intent(activity, AccountRestorationActivity.class);
        // AccountRestorationActivity is the default. It is replaced only when the first entry of
        // "docs" has a non-empty id and data and the id equals the LiveID document id, ignoring
        // case. A missing "docs", an empty array or absent fields throw and are swallowed, keeping
        // the default.
        if (documentsPayLoad != null) {
            try {
                JSONObject document = new JSONObject(documentsPayLoad).getJSONArray("docs").getJSONObject(0);
                String id = document.getString("id");
                String data = document.getString("data");
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(data) && id.equalsIgnoreCase(BIDAuthProvider.K_LIVEID_DOCUMENT_ID)) {
                    intent = new Intent(activity, VerifyWalletLiveIDActivity.class);
                }
            } catch (Exception ignored) {
            }
        }
        // The flag is set whichever screen was chosen.
        intent.putExtra("K_IS_FROM_RESTORE_VIA_QR_ROUTE", true);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public final void onActivityResult(Object result) {
        // The cast runs before the switch for every kind, though kind 13 never uses the result.
        ActivityResult activityResult = (ActivityResult) result;
        switch (kind) {
            case 13:
                // Back from the ACR screen: this authentication screen is done.
                ((ApplicationAuthActivity) target).finish();
                break;
            default: {
                AccountRestorationActivity activity = (AccountRestorationActivity) target;
                // RESULT_OK commits and pre-links the accounts; any other code, including a
                // cancel, backs out of the screen.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    activity.commitAndPreLinkAccounts();
                } else {
                    activity.onBackPressed();
                }
                break;
            }
        }
    }
}
