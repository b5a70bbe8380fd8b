package com.ixdevik.blockid.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import app.account.MultiTaskCallback;
import app.callbacks.OpenSessionCallback;
import callbacks.UpdateAccountInfoCallbackHandler;
import app.callbacks2.AddScepAccountCallbackHandler;
import app.callbacks2.VerifyDocumentCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.BIDAPIs.proxy.ProxyDetails;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo.UpdateAccountInfoAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.WalletResponseRouter;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementCallback;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementHelper;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

@Keep
public class BlockIDSDK {
    private boolean mIsRestoreMode;
    private ProxyDetails proxyDetails;
    private Context context;
    private String serverPublicKey;
    private String licenseKey;
    private BIDWallet applicationWallet;
    private String mOTPSeed;

    /**
     * Read by setLicenseKey in place of the vault's tenants when restore mode is on.
     */
    private BIDTenant mTempTenant, mAppTempTenant;
    private BIDTenant mAppTenant, tenant;

    /**
     * Tenant DNS is checked first, then community name; the first missing one is the only error
     * reported. The tenant is built with a null tag, and the router gets the current wallet along
     * with the given context and dvcId.
     */
    public void restoreWalletWithLiveID(Context context, String dns, String communityName, String dvcId,
            RestoreWalletWithLiveIDCallback callback) {
        if (TextUtils.isEmpty(dns)) {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getMessage());
            callback.onRestoreWalletWithLiveIDResponse(false, lErrorResponse);
            return;
        }
        if (TextUtils.isEmpty(communityName)) {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getMessage());
            callback.onRestoreWalletWithLiveIDResponse(false, lErrorResponse);
            return;
        }
        BIDWallet wallet = getWallet();
        BIDTenant lBIDTenant = new BIDTenant(null, communityName, dns);
        TenantInfoApi.getInstance().fetchTenantInfo(lBIDTenant, new WalletResponseRouter(this, callback, lBIDTenant, wallet, dvcId, context));
    }

    public void setDvcId(String dvcID) {
        BIDVault.getInstance().setDeviceId(dvcID);
    }

    public void setFido2PIN(Activity activity, String pin, FIDO2PinManagementCallback pinCallback) {
        FIDO2PinManagementHelper.getInstance().setPIN(activity, pin, pinCallback);
    }

    /**
     * Must run on the main thread; any other thread gets an AssertionError, not a callback. The
     * license key is stored in the vault first, and the tenants, wallet, server key and OTP seed
     * are then loaded from the vault into these fields.
     */
    public void setLicenseKey(String licenseKey) {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            this.licenseKey = licenseKey;
            BIDVault.getInstance().setLicenseKey(this.licenseKey);
            // In restore mode the tenants come from the temporary fields, not from the vault, so
            // they must be set before this call.
            if (isRestoreModeOn()) {
                this.tenant = mTempTenant;
                mAppTenant = mAppTempTenant;
            } else {
                this.tenant = BIDVault.getInstance().getBidTenant();
                mAppTenant = BIDVault.getInstance().getAppTenant();
            }
            BIDAuthProvider.getInstance().initialize();
            this.applicationWallet = BIDVault.getInstance().getDefaultWallet();
            this.serverPublicKey = BIDVault.getInstance().getServerPublicKey();
            this.mOTPSeed = BIDVault.getInstance().getOtpSeed();
            // License re-check, IP provider and analytics start only when isReady() is true;
            // otherwise the fields are loaded and nothing else is started.
            if (isReady()) {
                reCheckLicense();
                APIKeyPair lAPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), this.serverPublicKey);
                IPProvider.initialize();
                AnalyticsHelper.initialize(context, this.tenant, lAPIKeyPair);
            }
        } else {
            throw new AssertionError("This should be called on main thread only");
        }
    }

    /**
     * Enrolls a LiveID image, optionally bound to a document-verification token. The outcome,
     * success or failure, is reported through lLiveIDCallback.
     */
    public void setLiveID(Bitmap liveID, String challenge, String liveIDHash
            , String docuVerifyData, String sessionID, String dvcID
            , LiveIDCallback lLiveIDCallback) {

        // Checks run in this order, each with its own error: not in restore mode, LiveID enabled
        // in the enrollments, SDK unlocked, LiveID not already registered.
        if (!isRestoreModeOn()) {
            if (getInstance().getBiometricAssetEnrollments().EnrollLiveID) {
                if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
                    if (!isLiveIDRegistered()) {
                        try {
                            boolean isLiveIdTokenEnable = false;
                            String result = null;
                            // The token check runs only when both liveIDHash and docuVerifyData
                            // are non-empty. If either is empty, enrollment goes on with no token
                            // and a null result.
                            if (!TextUtils.isEmpty(liveIDHash) && !TextUtils.isEmpty(docuVerifyData)) {
                                UserAPI.DocuVerifyResult lDocuVerifyResult = BIDUtil.JSONStringToObject(docuVerifyData, UserAPI.DocuVerifyResult.class);

                                LiveIDScannerHelper.LiveIDToken liveIDToken = new LiveIDScannerHelper.LiveIDToken(liveID, lDocuVerifyResult.result);
                                isLiveIdTokenEnable = true;
                                result = docuVerifyData;
                                // A hash mismatch stops here, before the IAL is fetched, so
                                // nothing is enrolled.
                                if (!liveIDToken.isHashEqual(liveIDHash)) {
                                    ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_TOKEN_VALIDATION_FAIL.getCode(), ErrorManager.CustomErrors.K_LIVEID_TOKEN_VALIDATION_FAIL.getMessage());
                                    lLiveIDCallback.onLiveIDResponse(false, null, lErrorResponse);
                                    return;
                                }
                            }

                            APIKeyPair lAPIKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
                            // Copies into effectively final locals so the lambda below can capture
                            // them.
                            boolean finalIsLiveIdTokenAnable = isLiveIdTokenEnable;
                            String finalResult = result;
                            // Enrollment finishes inside the IAL callback, which also gets the IAL
                            // result and any IAL error.
                            getIAL((success, ial, error) -> {
                                completeLiveIDEnrollment(liveID, challenge, finalResult
                                        , finalIsLiveIdTokenAnable, lAPIKeyPair,
                                        sessionID, dvcID
                                        , lLiveIDCallback, success, ial, error);
                            });
                        } catch (Exception e) {
                            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
                            lLiveIDCallback.onLiveIDResponse(false, e.getMessage(), lErrorResponse);
                        }
                    } else {
                        ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getCode(), ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getMessage());
                        lLiveIDCallback.onLiveIDResponse(false, ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getMessage(), lErrorResponse);
                    }
                } else {
                    ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
                    lLiveIDCallback.onLiveIDResponse(false, lErrorResponse.getMessage(), lErrorResponse);
                }
            } else {
                ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), ErrorManager.License.MODULE_NOT_ENABLED.getMessage());
                lLiveIDCallback.onLiveIDResponse(false, lErrorResponse.getMessage(), lErrorResponse);
            }
        } else {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_REGISTRATION_NOT_ALLOWED.getCode(), ErrorManager.CustomErrors.K_REGISTRATION_NOT_ALLOWED.getMessage());
            lLiveIDCallback.onLiveIDResponse(false, null, lErrorResponse);
        }
    }

    /**
     * Replaces any earlier proxy settings as a whole. Fields that are not given become null, and
     * port is stored as passed.
     */
    public void setProxy(String ip, int port, String userName, String password) {
        this.proxyDetails = new ProxyDetails();
        this.proxyDetails.host = ip;
        this.proxyDetails.port = port;
        this.proxyDetails.userName = userName;
        this.proxyDetails.password = password;
    }

    /**
     * Switches restore mode on, which changes the tenant source in setLicenseKey and blocks
     * setLiveID.
     */
    public void setRestoreMode() {
        mIsRestoreMode = true;
    }

    public void setSelectedAccount(BIDLinkedAccount linkedAccount) {
        BIDVault.getInstance().setSelectedAccount(linkedAccount);
    }

    /**
     * Removes a document for the given scope. It needs an unlocked SDK and a scope that passes
     * validation, and it finishes after the IAL is fetched.
     */
    public void unRegisterDocument(Context context, LinkedHashMap<String, Object> scope, BIDDocumentProvider.IDocumentUnEnrollmentListener unEnrollmentListener) {
        try {
            // Built before the unlock check. If building it throws, the catch reports
            // K_SOMETHING_WENT_WRONG, not K_UNAUTHORIZED_ACCESS.
            APIKeyPair lAPIKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
                ErrorManager.ErrorResponse lErrorResponse = validateUnregisterDocument(scope);

                // A failed scope validation is reported without fetching the IAL.
                if (lErrorResponse != null) {
                    unEnrollmentListener.onUnEnrollment(false, lErrorResponse);
                    return;
                }

                getIAL((success, ial, error) -> {
                    completeDocumentUnregister(scope, context, lAPIKeyPair, unEnrollmentListener, success, ial, error);
                });

            } else {
                ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
                unEnrollmentListener.onUnEnrollment(false, lErrorResponse);
            }
        } catch (Exception e) {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
            unEnrollmentListener.onUnEnrollment(false, lErrorResponse);
        }
    }

    /**
     * Fetches the IAL and hands the key pair and listener to MultiTaskCallback, which carries on
     * the un-enrollment.
     */
    public void unenrollPin(BIDDocumentProvider.IDocumentUnEnrollmentListener passcodeUnenrollListener) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        getIAL(new MultiTaskCallback(this, apiKeyPair, passcodeUnenrollListener));
    }

    /**
     * Server public keys come from the account's own origin (api, community, tag), not from the
     * app tenant. Unlinking finishes in completeAccountUnlink.
     */
    public void unlinkAccount(BIDLinkedAccount account, String email, String dvcId, UnlinkAccountCallback callback) {
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            BIDOrigin lBIDOrigin = account.getOrigin();
            PublicKeyAPIs.getInstance().fetchServerPublicKeys(lBIDOrigin.getApi(), lBIDOrigin.getCommunity(), lBIDOrigin.getTag(), (success, message, error, keys) -> completeAccountUnlink(callback, account, email, dvcId, success, message, error, keys));
        } else {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            callback.onUnlinkAccount(false, lErrorResponse);
        }
    }

    /**
     * Needs an unlocked SDK. Otherwise the callback gets K_UNAUTHORIZED_ACCESS and no request is
     * sent.
     */
    public void updateAccountInfo(BIDLinkedAccount bidLinkedAccount, HashMap<String, Object> scope, String dvcId, String communityName, UpdateAccountInfoCallback lUpdateAccountInfoCallback) {
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            APIKeyPair lAPIKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            UpdateAccountInfoCallbackHandler handler = new UpdateAccountInfoCallbackHandler(lUpdateAccountInfoCallback, 8);
            UpdateAccountInfoAPIs.getInstance().updateAccountInfo(context, lAPIKeyPair, bidLinkedAccount, scope, dvcId, communityName, handler);
        } else {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            lUpdateAccountInfoCallback.onUpdateAccountInfo(false, lErrorResponse);
        }
    }

    /**
     * Uses the app key pair and passes null for the remaining three getAccessCode arguments. It
     * builds the key pair from applicationWallet.
     */
    public void validateAccessCode(String accessCode, IADValidationCallback callback) {
        APIKeyPair lAPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), serverPublicKey);
        getAccessCode(lAPIKeyPair, accessCode, null, null, null, callback);
    }

    /**
     * Fetches the server keys of the given origin first; OpenSessionCallback then validates the
     * access code against that origin.
     */
    public void validateAccessCode(String accessCode, BIDOrigin openSessionOrigin, ADValidationListener adValidationCallback) {
        BIDOrigin lBIDOrigin = openSessionOrigin;
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(openSessionOrigin.getApi(), openSessionOrigin.getCommunity(), openSessionOrigin.getTag(), new OpenSessionCallback(this, adValidationCallback, accessCode, lBIDOrigin));
    }

    public void verifyDocument(String dvcId, LinkedHashMap<String, Object> scope, String[] requires, String callBackURL, String verifyDocType, IVerifyDocumentListener iVerifyDocumentListener) {
        // An empty or null dvcId falls back to the current device id.
        if (TextUtils.isEmpty(dvcId)) dvcId = getCurrentDvcID();
        // Copies requires into a read-only list. A null array or a null entry throws
        // NullPointerException here, before any listener call, so the caller sees the exception.
        List<String> requiredList = Collections.unmodifiableList(new ArrayList<String>(requires.length) {{
            for (String require : requires) {
                this.add(Objects.requireNonNull(require));
            }

        }});

        // Face liveness in restore mode is allowed even while the SDK is locked. Every other case
        // needs the SDK unlocked.
        if ((requiredList.contains("face_liveness") && isRestoreModeOn()) || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            UserAPI.initialize(context);
            String finalDvcId = dvcId;
            // The original requires array goes to the callback. The list above is used only for
            // the face_liveness check.
            CaaSAPIs.getInstance().fetchSD(getAppTenant().getDns(), new VerifyDocumentCallback(this, iVerifyDocumentListener, finalDvcId, requires, scope, callBackURL, verifyDocType));
        } else {
            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            iVerifyDocumentListener.onDocumentVerify(false, null, errorResponse);
        }
    }

    /**
     * Passes a null dvcId, so the current device id is used.
     */
    public void verifyDocument(LinkedHashMap<String, Object> scope, String[] requires, String callBackURL, String verifyDocType, IVerifyDocumentListener iVerifyDocumentListener) {
        verifyDocument(null, scope, requires, callBackURL, verifyDocType, iVerifyDocumentListener);
    }

    /**
     * Needs a registered LiveID; otherwise the handler gets K_LIVEID_IS_MANDATORY. Exceptions
     * thrown by the provider call are reported as K_SOMETHING_WENT_WRONG.
     */
    public void verifyFaceWithLiveness(Bitmap liveID, String verifyDocType, String txnId, BIDAuthProvider.IVerifyFaceWithLivenessCallback handler) {
        if (isLiveIDRegistered()) {
            try {
                BIDAuthProvider.getInstance().verifyFaceWithLiveness(liveID, verifyDocType, txnId, handler);
            } catch (Exception e) {
                ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
                handler.onVerifyFaceWithLivenessResult(false, lErrorResponse);
            }
        } else {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_LIVEID_IS_MANDATORY.getMessage());
            handler.onVerifyFaceWithLivenessResult(false, lErrorResponse);
        }
    }

    /**
     * Compares a live image against the enrolled LiveID, optionally checking the document token
     * first. Every failure, whether a hash mismatch or an exception, is reported through the
     * handler.
     */
    public void verifyLiveID(Context context, Bitmap liveID, String liveIDHash, String docuVerifyData
            , String verifyDocType, String dvcId, BIDAuthProvider.IFaceComparisonListener handler) {
        String finalDocuVerifyData = null;
        // Same token rule as setLiveID. When either value is empty, the provider gets null
        // document data instead of docuVerifyData.
        if (!TextUtils.isEmpty(liveIDHash) && !TextUtils.isEmpty(docuVerifyData)) {
            UserAPI.DocuVerifyResult lDocuVerifyResult = BIDUtil.JSONStringToObject(docuVerifyData, UserAPI.DocuVerifyResult.class);
            LiveIDScannerHelper.LiveIDToken liveIDToken = new LiveIDScannerHelper.LiveIDToken(liveID, lDocuVerifyResult.result);
            if (!liveIDToken.isHashEqual(liveIDHash)) {
                ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_TOKEN_VALIDATION_FAIL.getCode(), ErrorManager.CustomErrors.K_LIVEID_TOKEN_VALIDATION_FAIL.getMessage());
                handler.onFaceCompareResult(false, errorResponse);
                return;
            }
            finalDocuVerifyData = docuVerifyData;
        }
        try {
            BIDAuthProvider.getInstance().verifyLiveID(liveID, finalDocuVerifyData, verifyDocType, dvcId, handler);
        } catch (Exception e) {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
            handler.onFaceCompareResult(false, lErrorResponse);
        }
    }

    public boolean verifyPin(String pin) {
        return BIDAuthProvider.getInstance().verifyPin(pin);
    }

    /**
     * Fetches the server keys for the given tenant. AddScepAccountCallbackHandler then carries on
     * with the remaining arguments.
     */
    public void verifyUserAccount(String pushToken, String otp, String scepHost, String passcodeHex, String dns, String tenantTag, String communityName
            , String BIDEmail, String otpSerial, String lngUserApp, String txnId, String pipGuid, String passcode, AddScepAccountCallback callback) {
        BIDTenant lBIDTenant = new BIDTenant(tenantTag, communityName, dns);
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(lBIDTenant.getDns(), lBIDTenant.getCommunity(), lBIDTenant.getTenantTag()
                , new AddScepAccountCallbackHandler(this, callback, pushToken, otp, scepHost, passcodeHex, lBIDTenant, pipGuid, passcode, BIDEmail, otpSerial, lngUserApp, txnId));
    }

    public interface ADValidationListener {
        void ifAdValidationRequired(boolean accessCodeValidateSuccess
                , BIDGenericResponse bidGenericResponse
                , String openSessionResult
                , ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * Same signature as ADValidationListener. It is used by the overload that takes no origin.
     */
    @Deprecated
    @Keep
    public interface IADValidationCallback {
        void ifAdValidationRequired(boolean accessCodeValidateSuccess, BIDGenericResponse bidGenericResponse, String openSessionResult, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * The second argument carries an error message on several failure paths, not a challenge.
     */
    public interface LiveIDCallback {
        void onLiveIDResponse(boolean success, String challenge, ErrorManager.ErrorResponse errorResponse);
    }

    public interface TenantCallback {
        void onTenantResponse(boolean success, ErrorManager.ErrorResponse errorResponse, BIDTenant BIDTenant);
    }

    public interface ResetPasswordCallback {
        void onResetPasswordResponse(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    public interface StatusCallback {
        void onStatusResponse(boolean success, String result, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface AccessCodeCallback {
        void onAccessCodeResponse(boolean success, CreateAccessCodeResponse data, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GetScopeCallback {
        void onGetScopeResponse(LinkedHashMap<String, Object> scope, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface MessageGatewaysCallback {
        void onMessageGatewaysResponse(boolean success, ArrayList<MessageGateway> messageGateways, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface KYCCallback {
        void onKYCResponse(boolean success, String kyc, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface PasswordPolicyCallback {
        void onPasswordPolicyResponse(boolean success, BIDPasswordPolicy passwordPolicy, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface IALCallback {
        void onIALResponse(boolean success, String ial, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface VPCallback {
        void onVPResponse(boolean success, String vp, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface VCCallback {
        void onVCResponse(boolean success, String vc, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface CommunityInfoCallback {
        void onCommunityInfoResponse(boolean success, String info, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface RestoreWalletWithLiveIDCallback {
        void onRestoreWalletWithLiveIDResponse(boolean success, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface CheckUserExistCallback {
        void onCheckUserExistCallback(boolean userExist);
    }

    @Keep
    public interface RestoreWalletEnabledCallback {
        void onRestoreWalletEnabled(boolean restoreEnabled);
    }

    @Keep
    public interface UserAccountsRemovedCallback {
        void onUserAccountsRemoved(boolean success, List<BIDLinkedAccount> unlinkedAccounts, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface IVerifyDocumentListener {
        void onDocumentVerify(boolean success, String dataModelHash, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface FetchDocumentsCallback {
        void onFetchDocumentsCallback(boolean success, LinkedHashMap<String, Object> scope, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface FetchConfigCallback {
        void onFetchConfigCallback(boolean success, String stringObjectLinkedHashMap, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface AddScepAccountCallback {
        void onScepAccountAdded(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface PollSessionCallback {
        void onPollSessionResponse(boolean success, String certificateScepHost, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean success, ErrorManager.ErrorResponse errors);
    }

    @Keep
    public interface SCEPCertificateCallback {
        void onSCEPCertificateResponse(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface LinkUserCallback {
        void onLinkedUser(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface UnlinkAccountCallback {
        void onUnlinkAccount(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface IAccountRestoreListener {
        void onAccountRestoreListener(boolean success, ErrorManager.ErrorResponse errorResponse, String pipHashValue);
    }

    @Keep
    public interface UpdateAccountInfoCallback {
        void onUpdateAccountInfo(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GenerateNewSessionListener {
        void onNewSessionGenerated(boolean status, String challenge, SessionApi.GenerateNewSessionResponsePayload generateNewSessionResponsePayload, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GetNewSessionListener {
        void onNewSessionReceived(boolean success, String newEncryptedSessionAdminPublicKey, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface DocumentSessionCallback {
        void onDocumentSessionResponse(boolean success, String challenge, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchUserAccountsInfoCallback {
        void onFetchUserAccountsInfo(boolean status, ErrorManager.ErrorResponse errorResponse);
    }

}
