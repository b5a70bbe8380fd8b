package com.ixdevik.blockid.sdk;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import handlers.IndexedApiCallback;
import handlers.IndexedSdkCallback;
import app.callbacks2.ScopedEnrollmentCallback;

@Keep
public class BlockIDSDK {

    private Context context;
    private BIDWallet applicationWallet;
    private String licenseKey;


    /**
     * When authentication fails, userAccountId is null, as in the locked and untrusted-source
     * cases below.
     */
    public interface AuthenticateUserCallback {
        /**
         * Callback response for authentication request
         */
        void onAuthenticateUser(boolean isSuccess, String userAccountId, ErrorManager.ErrorResponse error);
    }

    public interface SdkSetupCallback {
        /**
         * Callback response for SDK setup with the resolved tenant
         */
        void onSdkSetup(boolean status, ErrorManager.ErrorResponse error, BIDTenant tenant);
    }

    @Keep
    public interface GenerateNewSessionListener {
        /**
         * Callback response for generating a new session
         */
        void onNewSessionGenerated(boolean status, String message, SessionApi.GenerateNewSessionResponsePayload responsePayload, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface DocumentSessionCallback {
        /**
         * Callback response for Document Session
         */
        void onDocumentSessionResponse(boolean status, String message, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface PollSessionCallback {
        /**
         * Callback response for Poll Document Session
         */
        void onPollSessionResponse(boolean status, String did, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface CheckUserExistCallback {
        /**
         * Callback response for Check User Exist
         */
        void onCheckUserExistCallback(boolean status);
    }

    @Keep
    public interface UnlinkAccountCallback {
        /**
         * Callback response for Unlink Account Request
         */
        void onUnlinkAccount(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface IVerifyDocumentListener {
        /**
         * Callback response for document verification
         */
        void onDocumentVerify(boolean status, String message, ErrorManager.ErrorResponse error);
    }


    @Keep
    public interface RestoreWalletWithLiveIDCallback {
        /**
         * Callback response for restoring the wallet with LiveID
         */
        void onRestoreWalletWithLiveIDResponse(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface FetchConfigCallback {
        /**
         * Callback response for fetch config
         */
        void onFetchConfigCallback(boolean status, String message, ErrorManager.ErrorResponse error);
    }


    @Keep
    public interface SCEPCertificateCallback {
        /**
         * Callback response for SCEP Certificate Request
         */
        void onSCEPCertificateResponse(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface AddScepAccountCallback {
        /**
         * Callback response for add SCEP Account Request
         */
        void onScepAccountAdded(boolean status, ErrorManager.ErrorResponse error);
    }

    /**
     * Deprecated in favor of ADValidationListener, which has the same callback signature.
     */
    @Deprecated
    @Keep
    public interface IADValidationCallback {
        /**
         * Callback response for Access Code Request
         */
        void ifAdValidationRequired(boolean isRegistrationRequired, BIDGenericResponse identity_document, String accessCode, ErrorManager.ErrorResponse error);
    }

    public interface ADValidationListener {
        /**
         * Callback response for Access Code Request
         */
        void ifAdValidationRequired(boolean isRegistrationRequired, BIDGenericResponse identity_document, String accessCode, ErrorManager.ErrorResponse error);
    }


    public interface ResetPasswordCallback {
        /**
         * Callback response for reset password request
         */
        void onResetPasswordResponse(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface PasswordPolicyCallback {
        /**
         * Callback response for Password Policy Request
         */
        void onPasswordPolicyResponse(boolean status, BIDPasswordPolicy passwordPolicy, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface CommunityInfoCallback {
        /**
         * Callback response for Community Info Request
         */
        void onCommunityInfoResponse(boolean status, String data, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface FIDO2Callback {
        /**
         * Callback response for FIDO2 requests
         */
        void onFIDO2Response(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface UserAccountsRemovedCallback {
        /**
         * Callback response for User Accounts Removed
         */
        void onUserAccountsRemoved(boolean status, List<BIDLinkedAccount> linkedAccounts, ErrorManager.ErrorResponse error);
    }

    private void authenticateUser(Context context, String traitName, String sessionUrl, String scopes, LinkedHashMap<String, Object> documentList, String regObj, BIDOrigin origin, String scopesJWT, String scopeType, final String clientId, final String userIAL, FIDO2KeyType fido2KeyType, final String accessCodeJWT, final HashMap<String, Object> jweEncryption, final String requestId, final String sdkAppType, final AuthenticateUserCallback callback) {
        // The origin must be non-null, because its tag, community and api form the tenant and its
        // publicKey goes into the key pair.
        BIDTenant tenant = new BIDTenant(origin.tag, origin.community, origin.api);
        // The key pair takes both keys from applicationWallet, so the wallet has to be set before
        // any authentication runs.
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), origin.publicKey);
        String sdkName = context.getString(R.string.app_name);
        // UserAPI is initialized here, before the scope lookup, because the enrollment callback
        // goes on to use it.
        UserAPI.initialize(context);
        // ScopedEnrollmentCallback carries every request value forward, so authentication can
        // continue once the scope data is ready.
        BIDScopesProvider.getInstance(context, scopesJWT, scopeType).checkAndGetScopeData(context, traitName, scopes, documentList, regObj, origin, false, fido2KeyType, accessCodeJWT, userIAL, new ScopedEnrollmentCallback(this, jweEncryption, sessionUrl, requestId, userIAL, tenant, keyPair, scopesJWT, scopeType, clientId, context, sdkName, sdkAppType, callback, scopes, traitName, origin));

    }

    /**
     * The requestId is taken separately from the other arguments so that callers may leave it
     * empty.
     */
    private void callAuthenticateUser(Context context, String traitName, String requestId, String sessionUrl, String scopes, LinkedHashMap<String, Object> documentList, String regObj, BIDOrigin origin, String scopesJWT, String scopeType, final String clientId, FIDO2KeyType fido2KeyType, final String accessCodeJWT, final HashMap<String, Object> jweEncryption, final String sdkAppType, final AuthenticateUserCallback callback) {

        // A blank or null requestId is replaced by a random UUID, and that ID is passed on by both
        // the IAL path and the direct path.
        String requestIDTemp = TextUtils.isEmpty(requestId) ? UUID.randomUUID().toString() : requestId;

        // The checks run in order and only the first failure is reported. A locked SDK is rejected
        // before the session URL or scopes are looked at.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            callback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        else if (!TextUtils.isEmpty(sessionUrl) && !isTrustedSessionSource(sessionUrl.split("/session/")[0])) {
            // Only the part of sessionUrl before the first "/session/" is checked for trust. A URL
            // without that segment is checked whole. An empty sessionUrl skips the check.
            callback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getCode(), ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getMessage()));
        } else if (!TextUtils.isEmpty(scopes) && scopes.contains("ial")) {
            // the IAL scope needs the user's current IAL before authenticating
            getIAL(new ScopedEnrollmentCallback(this, context, traitName, sessionUrl, scopes, documentList, regObj, origin, scopesJWT, scopeType, clientId, fido2KeyType, accessCodeJWT, jweEncryption, requestIDTemp, sdkAppType, callback));
        } else {
            // Without an IAL scope, the IAL already stored in the vault is used and no lookup is
            // made.
            authenticateUser(context, traitName, sessionUrl, scopes, documentList, regObj, origin, scopesJWT, scopeType, clientId, BIDVault.getInstance().getUserIAL(), fido2KeyType, accessCodeJWT, jweEncryption, requestIDTemp, sdkAppType, callback);
        }
    }

    private void callResetPasswordApi(String userId, String currentPassword, String newPassword, BIDAccount account, APIKeyPair keyPair, BIDTenant tenant, ResetPasswordCallback callback) {
        // initialize runs before getInstance so the instance is bound to this context.
        UserAPI.initialize(context);
        UserAPI.getInstance().resetPassword(getDID(), userId, currentPassword, newPassword, account, keyPair, tenant, new IndexedApiCallback(callback, 4));
    }

    /**
     * Returns null when documentList passes every check. Otherwise it returns the error for the
     * first failing check, in this order: empty map, id, type, category, category value.
     */
    private ErrorManager.ErrorResponse checkMandatoryAttributes(LinkedHashMap<String, Object> documentList) {
        ErrorManager.ErrorResponse error;
        // A null map and an empty map give the same error.
        if (documentList == null || documentList.isEmpty()) {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_DOCUMENT_DATA_MANDATORY;
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else if (BIDUtil.validateMapKeys(documentList, "id")) {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_ID_IS_MANDATORY;
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else if (BIDUtil.validateMapKeys(documentList, "type")) {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_TYPE_IS_MANDATORY;
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else if (BIDUtil.validateMapKeys(documentList, "category")) {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_CATEGORY_IS_MANDATORY;
            // The category value must match identity_document or misc_document exactly, compared
            // through toString(). requireNonNull throws NullPointerException if category maps to
            // null.
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else if (!Objects.requireNonNull(documentList.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name()) && !Objects.requireNonNull(documentList.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.misc_document.name())) {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_INVALID_CATEGORY;
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else {
            error = null;
        }
        return error;
    }

    private void enrollLiveIDWithDocument(APIKeyPair keyPair, Bitmap liveIdImage, String proofedBy, String signToken, LinkedHashMap<String, Object> documentData, String documentId, boolean storeDocument, boolean isRegistered, String mobileSessionId, String mobileDocumentId, BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        // The document is enrolled only from inside the setLiveID callback. Document enrollment
        // therefore always follows the LiveID result, and the listener receives that result.
        setLiveID(liveIdImage, proofedBy, signToken, null, mobileSessionId, mobileDocumentId,
                (status, message, error) -> _lambda$enrollLiveIDWithDocument$54(listener, documentId, documentData, keyPair, storeDocument, isRegistered, status, message, error));
    }

    /**
     * The tenant info result is handled by IndexedSdkCallback on this instance rather than being
     * returned.
     */
    private void fetchAppTenantInfo(BIDTenant tenant) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new IndexedSdkCallback(this, 7));
    }

}
