/*
 * Validates a magic-link URL. It Base64-decodes the link's "code" query parameter into an
 * ACRPublicKeyResponse, builds a BIDOrigin from its api, community and tag, and passes the
 * response's code to BlockIDSDK.validateAccessCode with a Value that holds the caller's callback.
 * A failure anywhere in that parsing reports a failed AdValidationStatus with error code 1000.
 * AdValidationStatus is an immutable result holder, and K_AUTH_TYPES holds the auth-type strings
 * compared in AccountVerificationActivity. init must run before instance is used.
 */
package com.ixdevik.kernel.ui.verifyaccount;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.model.ACRPublicKeyResponse;

import validation.Value;

public final class CheckAdVerificationStatus {

    /**
     * Null until init runs; later init calls are ignored, so the first context passed is kept.
     */
    public static CheckAdVerificationStatus instance;
    public Context context;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CheckAdVerificationStatus();
            instance.context = context;
        }
    }

    /**
     * A null URL, a missing "code" parameter, invalid Base64 or JSON that parses to null each
     * throw inside the try, so the caller gets a failure status instead of an exception. This
     * relies on init having set context.
     */
    public void verifyLink(String deepLinkUrl, ValidationCallback callback) {
        try {
            // The link's "code" parameter carries Base64-encoded JSON
            Uri uri = Uri.parse(deepLinkUrl);
            String dcode = uri.getQueryParameter("code");
            byte[] data = Base64.decode(dcode, Base64.DEFAULT);
            String decodeStr = new String(data);

            ACRPublicKeyResponse acrPublicKeyResponse = BIDUtil.JSONStringToObject(decodeStr, ACRPublicKeyResponse.class);
            BIDOrigin bidOrigin = new BIDOrigin();
            bidOrigin.api = acrPublicKeyResponse.getApi();
            bidOrigin.community = acrPublicKeyResponse.getCommunity();
            bidOrigin.tag = acrPublicKeyResponse.getTag();

            BlockIDSDK.getInstance().validateAccessCode(acrPublicKeyResponse.getCode(), bidOrigin, new Value(this, acrPublicKeyResponse, callback));
        } catch (Exception ex) {
            if (callback != null) {
                // Status false with error 1000 and the invalid-link message; every other field is
                // null or false.
                callback.onValidated(new AdValidationStatus(false, null, new ErrorManager.ErrorResponse(1000, context.getString(R.string.label_invalid_link)), null, null, null, null, false, null));
            }
            new AdValidationStatus(false, null, new ErrorManager.ErrorResponse(1000, context.getString(R.string.label_invalid_link)), null, null, null, null, false, null);
        }
    }

    public interface ValidationCallback {
        void onValidated(AdValidationStatus adValidationStatus);
    }

    @Keep
    public static class AdValidationStatus {

        private final boolean status;
        private final ACRPublicKeyResponse acrPublicKeyResponse;
        private final ErrorManager.ErrorResponse error;
        private final String userID;
        private final String smsServiceNumber;
        private final String tenantId;
        private final String communityId;
        private final boolean phone;
        private final String authType;

        public AdValidationStatus(boolean status, ACRPublicKeyResponse acrPublicKeyResponse, ErrorManager.ErrorResponse error, String userID, String smsServiceNumber, String tenantId, String communityId, boolean phone, String authType) {
            this.status = status;
            this.acrPublicKeyResponse = acrPublicKeyResponse;
            this.error = error;
            this.userID = userID;
            this.smsServiceNumber = smsServiceNumber;
            this.tenantId = tenantId;
            this.communityId = communityId;
            this.phone = phone;
            this.authType = authType;
        }

        public ACRPublicKeyResponse getAcrPublicKeyResponse() {
            return acrPublicKeyResponse;
        }

        public String getAuthType() {
            return authType;
        }

        public String getCommunityId() {
            return communityId;
        }

        public ErrorManager.ErrorResponse getError() {
            return error;
        }

        /**
         * Builds a new origin on each call and reads acrPublicKeyResponse without a null check, so
         * it throws on the failure status built in verifyLink, whose response is null.
         */
        public BIDOrigin getOrigin() {
            BIDOrigin origin = new BIDOrigin();
            origin.tag = getAcrPublicKeyResponse().getTag();
            origin.url = getTenantId();
            origin.communityName = getAcrPublicKeyResponse().getCommunity();
            origin.communityId = getCommunityId();
            origin.authPage = "blockid://authenticate";
            origin.api = getAcrPublicKeyResponse().getApi();
            return origin;
        }

        public boolean getPhone() {
            return phone;
        }

        public String getSmsServiceNumber() {
            return smsServiceNumber;
        }

        public boolean getStatus() {
            return status;
        }

        public String getTenantId() {
            return tenantId;
        }

        public String getUserID() {
            return userID;
        }

    }

    /**
     * applyAuthType compares the K_AUTH_TYPE extra to these strings ignoring case; only K_NONE's
     * value is checked there.
     */
    @Keep
    public enum K_AUTH_TYPES {
        K_AUTHN("authn"),
        K_OTP("otp"),
        K_NONE("none");

        public final String vaultKeyId;

        K_AUTH_TYPES(String vaultKeyId) {
            this.vaultKeyId = vaultKeyId;
        }

    }

}
