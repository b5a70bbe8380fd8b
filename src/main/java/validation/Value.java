package validation;

import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.GetAccessCodeResponse;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.kernel.ui.acr.model.ACRPublicKeyResponse;
import com.ixdevik.kernel.ui.verifyaccount.CheckAdVerificationStatus;

/**
 * Turns the access-code validation of a magic link into an AdValidationStatus for the caller:
 * an auth type in the code's payload means the account must be verified with the directory
 * (status true); a required phone with an SMS service number sends the user to SIM binding.
 */
public final class Value implements BlockIDSDK.ADValidationListener {

    public final CheckAdVerificationStatus owner;
    public final ACRPublicKeyResponse acrPublicKeyResponse;
    public final CheckAdVerificationStatus.ValidationCallback callback;

    public Value(CheckAdVerificationStatus owner, ACRPublicKeyResponse acrPublicKeyResponse, CheckAdVerificationStatus.ValidationCallback callback) {
        this.owner = owner;
        this.acrPublicKeyResponse = acrPublicKeyResponse;
        this.callback = callback;
    }

    @Override
    public final void ifAdValidationRequired(boolean success, BIDGenericResponse response, String userId, ErrorManager.ErrorResponse error) {
        if (callback == null) {
            return;
        }
        if (!success || response == null) {
            callback.onValidated(new CheckAdVerificationStatus.AdValidationStatus(false, acrPublicKeyResponse, error, null, null, null, null, false, null));
            return;
        }
        GetAccessCodeResponse accessCode = response.getDataObject();
        String authType = accessCode.getAccessCodePayload() != null ? accessCode.getAccessCodePayload().getAuthType() : null;
        callback.onValidated(new CheckAdVerificationStatus.AdValidationStatus(!TextUtils.isEmpty(authType), acrPublicKeyResponse, null, userId,
                accessCode.getSmsServiceNumber(), accessCode.getTenantId(), accessCode.getCommunityId(), accessCode.isPhoneRequired(), authType));
    }
}
