package com.ixdevik.blockid.sdk;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.globalConfig.ConfigurationAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.DocumentEnrollmentManager;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.license.Enrollments;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import app.callbacks2.DocumentFetchCallback;
import callbacks.RestoreConfigCallback;
import app.callbacks2.ResultCallback;
import app.callbacks2.TenantCallback2;
import callbacks.TenantSetupStepCallback;
import app.license.LicenseManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tenant.AppTenantCallback;
import useraccount.UnlinkUserCallback;

@Keep
public class BlockIDSDK {
    private Context context;

    private String licenseKey;

    private String serverPublicKey;

    private BIDTenant tenant;

    private BIDTenant mAppTenant;

    private boolean mIsRestoreMode = false;

    private BIDWallet applicationWallet;

    public interface TenantCallback {
        void onTenantResponse(boolean isSuccess, ErrorResponse errorResponse, BIDTenant appTenant);
    }

    @Keep
    public interface IALCallback {
        void onIALResponse(boolean isSuccess, String ial, ErrorResponse errorResponse);
    }

    @Keep
    public interface AccessCodeCallback {
        void onAccessCodeResponse(boolean isSuccess, CreateAccessCodeResponse accessCode, ErrorResponse errorResponse);
    }

    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean isSuccess, ErrorResponse errorResponse);
    }

    @Keep
    public interface IAccountRestoreListener {
        void onAccountRestoreListener(boolean isSuccess, ErrorResponse errorResponse, String userId);
    }

    @Keep
    public interface UnlinkAccountCallback {
        void onUnlinkAccount(boolean isSuccess, ErrorResponse error);
    }

    @Keep
    public interface GetNewSessionListener {
        void onNewSessionReceived(boolean status, String session, ErrorResponse errorResponse);
    }

    @Keep
    public interface VCCallback {
        void onVCResponse(boolean status, String token, ErrorResponse error);
    }

    @Keep
    public interface AddScepAccountCallback {
        void onScepAccountAdded(boolean status, ErrorResponse errorResponse);
    }

    @Keep
    public interface RestoreWalletWithLiveIDCallback {
        void onRestoreWalletWithLiveIDResponse(boolean status, ErrorResponse errorResponse);
    }

    public interface ADValidationListener {
        void ifAdValidationRequired(boolean isSuccess, BIDGenericResponse response, String userId, ErrorResponse errorResponse);
    }

    public interface AuthenticateUserCallback {
        void onAuthenticateUser(boolean isAuthenticated, String userId, ErrorResponse errorResponse);
    }

    private void reCheckLicense() {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        LicenseManager.getInstance().fetchLicense(context, tenant, apiKeyPair, new ResultCallback(this, apiKeyPair, 0));
    }

    private void redeemMagicLinkCode(String code, String userId, String origin, String requestUrl, BIDTenant tenant, APIKeyPair apiKeyPair,
            String keyHash, String privateKey, AddScepAccountCallback callback, String friendlyName, String userName, String password,
            String issuer, String certificate, String challenge) {
        // The magic link is redeemed once the user's IAL is known
        getIAL((isSuccess, ial, errorResponse) -> handleRedeemMagicLinkIAL(code, userId, origin, requestUrl, tenant, apiKeyPair, keyHash,
                privateKey, friendlyName, userName, password, issuer, certificate, challenge, callback, isSuccess, ial, errorResponse));
    }

    private void sdkSetup_1_getAppTenantDetails(BIDTenant tenant, BlockIDSDK.TenantCallback listener) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new AppTenantCallback(this, listener, tenant));
    }

    private void sdkSetup_2_getRootTenantDNS(BIDTenant tenant, BlockIDSDK.TenantCallback listener) {
        CaaSAPIs.getInstance().getSD(tenant.getDns(), new DocumentFetchCallback(this, listener, tenant, 1));
    }

    private void sdkSetup_3_getRootTenantDetails(String rootTenant, BIDTenant appTenant, BlockIDSDK.TenantCallback listener) {
        BIDTenant tempTenant = new BIDTenant(null,"default",rootTenant);

        TenantInfoApi.getInstance().fetchTenantInfo(tempTenant, new TenantSetupStepCallback(this, listener, tempTenant, appTenant, 1));
    }

    private void sdkSetup_4_getServerPublicKey(BIDTenant tempTenant, BIDTenant appTenant, BlockIDSDK.TenantCallback listener) {
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(tempTenant.getDns(), tempTenant.getCommunity(), tempTenant.getTenantTag(),
                new TenantSetupStepCallback(this, listener, tempTenant, appTenant, 0));
    }

    private void sdkSetup_5_checkLicense(BIDTenant tempTenant, BIDTenant appTenant, BIDWallet wallet,  ServerPublicKeys serverPublicKeys, TenantCallback listener) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, wallet.getPrivateKey(), wallet.getPublicKey(), serverPublicKeys.getPublicKey());
        LicenseManager.getInstance().fetchLicense(context, tempTenant, apiKeyPair, (success, message, errorResponse, licenseResponse) ->
                handleCheckLicenseResponse(listener, tempTenant, appTenant, wallet, serverPublicKeys, apiKeyPair, success, message, errorResponse, licenseResponse));
    }

    private void sdkSetup_6_getGlobalConfig(BIDTenant tenant, APIKeyPair apiKeyPair, TenantCallback listener) {
        ConfigurationAPIs.getInstance().getConfigurations(tenant.getDns(), context, apiKeyPair, new TenantCallback2(this, listener, tenant, 0));
    }

    private void setTenant(BIDTenant tenant, BIDTenant mAppTenant) {
        if (licenseKey == null) {
            throw new AssertionError("must set license key before calling register tenant");
        }
        if ((this.tenant != null || this.mAppTenant != null) && !isRestoreModeOn()) {
            throw new AssertionError("tenant can only be set once.. perhaps you want to call reset first");
        }
        this.tenant = tenant;
        this.mAppTenant = mAppTenant;
        BIDVault.getInstance().setBidTenant(this.tenant);
        BIDVault.getInstance().setAppTenant(this.mAppTenant);
    }

    @Deprecated
    @Keep
    public interface IADValidationCallback {
        void ifAdValidationRequired(boolean isRequired, BIDGenericResponse serverPublicKeys, String dnsName, ErrorResponse errorResponse);
    }

    private void registerDocument(LinkedHashMap<String, Object> docAttributes, String docScanResult, BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean isVerified, boolean isForceUpdate, String documentID, String clientID, String clientSecret) {
        if (isRestoreModeOn()) {
            listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_REGISTRATION_NOT_ALLOWED.getCode(), ErrorManager.CustomErrors.K_REGISTRATION_NOT_ALLOWED.getMessage()));
            return;
        }

        try {
            APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
                return;
            }

            ErrorResponse errorResponse = checkMandatoryAttributes(docAttributes);

            if (errorResponse != null) {
                listener.onEnrollment(false, errorResponse);
                return;
            }

            if (Objects.requireNonNull(docAttributes.get("type")).toString().equalsIgnoreCase(RegisterDocType.LIVE_ID.getValue())) {
                if (isLiveIDRegistered()) {
                    listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getCode(), ErrorManager.CustomErrors.K_LIVEID_ENROLLED.getMessage()));
                    return;
                }
            }
            if (Objects.requireNonNull(docAttributes.get("type")).toString().equalsIgnoreCase(RegisterDocType.LIVE_ID.getValue())) {
                listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_CANNOT_BE_ENROLLED.getCode(), ErrorManager.CustomErrors.K_LIVEID_CANNOT_BE_ENROLLED.getMessage()));
                return;
            }

            if (Objects.requireNonNull(docAttributes.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
                if (!Enrollments.getInstance().getDigitalAssets().EnrollIdentityDocument) {
                    listener.onEnrollment(false, new ErrorResponse(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), ErrorManager.License.MODULE_NOT_ENABLED.getMessage()));
                    return;
                }
            } else if (Objects.requireNonNull(docAttributes.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.misc_document.name())) {
                if (!Enrollments.getInstance().getDigitalAssets().EnrollMiscDocument) {
                    listener.onEnrollment(false, new ErrorResponse(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), ErrorManager.License.MODULE_NOT_ENABLED.getMessage()));
                    return;
                }
            }

            if (!docAttributes.containsKey("proofedBy") || docAttributes.get("proofedBy") == null || TextUtils.isEmpty(Objects.requireNonNull(docAttributes.get("proofedBy")).toString())) {
                docAttributes.put("proofedBy", "blockid");
            }

            if (BIDDocumentProvider.getInstance().checkUserDocumentExist(docAttributes)) {
                listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_DOCUMENT_ENROLLED.getCode(), ErrorManager.CustomErrors.K_DOCUMENT_ENROLLED.getMessage()));
                return;
            }

            {
                boolean verificationStatus = false;

                if (!TextUtils.isEmpty(docScanResult)) {
                    String docAttributesHash = BIDUtil.createObjectMD5(docAttributes);
                    verificationStatus = MessageDigest.isEqual(Objects.requireNonNull(docAttributesHash).getBytes(StandardCharsets.UTF_8), docScanResult.getBytes(StandardCharsets.UTF_8));
                }

                docAttributes.put("verifiedScan", verificationStatus);

            }
            if (Objects.requireNonNull(docAttributes.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
                ErrorResponse errorResponse1 = validateIdentityDocument(docAttributes);

                if (errorResponse1 != null) {
                    listener.onEnrollment(false, errorResponse1);
                    return;
                }

                if (!isLiveIDRegistered()) {
                    listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_LIVEID_IS_MANDATORY.getMessage()));
                    return;
                }

                DocumentEnrollmentManager.getInstance().enroll(context, apiKeyPair, tenant, docAttributes, clientID, clientSecret, (status1, error1) ->
                        handleDocumentEnrollmentResponse(listener, docAttributes, apiKeyPair, isVerified, isForceUpdate, documentID, status1, error1));
            } else {
                BIDDocumentProvider.getInstance().enrollDocument(docAttributes, context, apiKeyPair, tenant, getDID(), isVerified, isForceUpdate, documentID, listener);
            }

        } catch (Exception ex) {
            listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
        }
    }

    private void validateDocument(APIKeyPair apiKeyPair, LinkedHashMap<String, Object> docAttributes, String clientID, String clientSecret, BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        ErrorResponse errorResponse = checkMandatoryAttributes(docAttributes);

        if (errorResponse != null) {
            listener.onEnrollment(false, errorResponse);
            return;
        }

        ErrorResponse validationError;
        if (Objects.requireNonNull(docAttributes.get("type")).toString().equalsIgnoreCase(RegisterDocType.LIVE_ID.getValue())) {
            validationError = new ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_CANNOT_BE_ENROLLED.getCode(), ErrorManager.CustomErrors.K_LIVEID_CANNOT_BE_ENROLLED.getMessage());
        } else {
            String category = Objects.requireNonNull(docAttributes.get("category")).toString();
            if (category.equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name()) && !Enrollments.getInstance().getDigitalAssets().EnrollIdentityDocument
                    || category.equals(BIDDocumentProvider.RegisterDocCategory.misc_document.name()) && !Enrollments.getInstance().getDigitalAssets().EnrollMiscDocument) {
                validationError = new ErrorResponse(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), ErrorManager.License.MODULE_NOT_ENABLED.getMessage());
            } else {
                if (!BIDDocumentProvider.getInstance().checkUserDocumentExist(docAttributes)) {
                    if (Objects.requireNonNull(docAttributes.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
                        ErrorResponse errorResponse1 = validateIdentityDocument(docAttributes);

                        if (errorResponse1 != null) {
                            listener.onEnrollment(false, errorResponse1);
                            return;
                        }
                        DocumentEnrollmentManager.getInstance().enroll(context, apiKeyPair, tenant, docAttributes, clientID, clientSecret, listener);
                    } else {
                        listener.onEnrollment(true, null);
                    }
                    return;
                }
                validationError = new ErrorResponse(ErrorManager.CustomErrors.K_DOCUMENT_ENROLLED.getCode(), ErrorManager.CustomErrors.K_DOCUMENT_ENROLLED.getMessage());
            }
        }
        listener.onEnrollment(false, validationError);
    }

    private ErrorResponse validateIdentityDocument(LinkedHashMap<String, Object> docAttributes) {
        if (BIDUtil.validateMapKeys(docAttributes, "firstName")) {
            return new ErrorResponse(ErrorManager.CustomErrors.K_FIRSTNAME_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_FIRSTNAME_IS_MANDATORY.getMessage());
        }

        if (BIDUtil.validateMapKeys(docAttributes, "lastName")) {
            return new ErrorResponse(ErrorManager.CustomErrors.K_LASTNAME_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_LASTNAME_IS_MANDATORY.getMessage());
        }

        if (BIDUtil.validateMapKeys(docAttributes, "doe")) {
            return new ErrorResponse(ErrorManager.CustomErrors.K_DOE_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_DOE_IS_MANDATORY.getMessage());
        }

        if (BIDUtil.validateMapKeys(docAttributes, "dob")) {
            return new ErrorResponse(ErrorManager.CustomErrors.K_DOB_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_DOB_IS_MANDATORY.getMessage());
        }

        if (BIDUtil.validateMapKeys(docAttributes, "face")) {
            return new ErrorResponse(ErrorManager.CustomErrors.K_FACE_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_FACE_IS_MANDATORY.getMessage());
        }

        if (BIDUtil.validateMapKeys(docAttributes, "image")) {
            return new ErrorResponse(ErrorManager.CustomErrors.K_IMAGE_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_IMAGE_IS_MANDATORY.getMessage());
        }

        return null;
    }

    private void unlinkUser(String userId, String channelId, BIDLinkedAccount bidLinkedAccount, APIKeyPair apiKeyPair, UnlinkAccountCallback unlinkAccountCallback) {
        UserAPI.initialize(context);
        UserAPI.getInstance().unlinkUser(userId, channelId, getDID(), bidLinkedAccount, apiKeyPair, new UnlinkUserCallback(bidLinkedAccount, unlinkAccountCallback, 1));
    }

    private void updateTrustedSourceData(String trustedSourceInfo) {
        ArrayList<String> trustedSessionSources = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(trustedSourceInfo);
            JSONObject dataObj = jObj.getJSONObject("data");
            JSONObject appConfigObj = dataObj.getJSONObject("mobile_app_configs." + context.getPackageName().replace(".", "_"));
            JSONObject samlObj = appConfigObj.getJSONObject("blockidsdk");
            JSONArray trustedSessions = samlObj.getJSONArray("trusted_session_sources");
            if (trustedSessions != null) {
                for (int i = 0; i < trustedSessions.length(); i++) {
                    trustedSessionSources.add(trustedSessions.getString(i));
                }
            }
        } catch (JSONException e) {
        }

        if (trustedSessionSources.size() > 0) {
            // Saving session sources in the vault
            BIDVault.getInstance().setTrustedSessionSources(trustedSessionSources);
        }
    }

    //---------*** IMPLEMENTATION: RESTORE MODE ************-----------//
    private void resetRestoreMode() {
        mIsRestoreMode = false;
    }

    private void restoreWalletWithLiveIDSelfie(Context displayActivity, BIDTenant tenant, APIKeyPair apiKeyPair, String UserName, RestoreWalletWithLiveIDCallback restoreWalletWithLiveIDCallback) {
        fetchConfig(tenant.getDns(), new RestoreConfigCallback(this, restoreWalletWithLiveIDCallback, displayActivity, tenant, apiKeyPair, UserName));
    }

    // Entry points used by the callback classes to reach the response handlers
    public static void onGetVCResult(VCCallback vcCallback, boolean isSuccess, String message, ErrorResponse errorResponse, String vc) {
        handleGetVCResponse(vcCallback, isSuccess, message, errorResponse, vc);
    }

    public static void onServerPublicKeyResult(BlockIDSDK blockIDSDK, TenantCallback listener, BIDTenant tempTenant, BIDTenant appTenant,
            boolean isSuccess, String message, ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        blockIDSDK.handleServerPublicKeyResponse(listener, tempTenant, appTenant, isSuccess, message, errorResponse, serverPublicKeys);
    }

    public static void onRestoreWalletLicenseResult(BlockIDSDK blockIDSDK, RestoreWalletWithLiveIDCallback restoreWalletWithLiveIDCallback,
            Context context, BIDTenant tenant, APIKeyPair apiKeyPair, boolean isSuccess, String message, ErrorResponse errorResponse,
            BIDLicense license) {
        blockIDSDK.handleRestoreWalletLicenseResponse(restoreWalletWithLiveIDCallback, context, tenant, apiKeyPair, isSuccess, message,
                errorResponse, license);
    }

    public static void onGetIALResult(IALCallback ialCallback, boolean isSuccess, String message, ErrorResponse errorResponse, String ial) {
        handleGetIALResponse(ialCallback, isSuccess, message, errorResponse, ial);
    }

    public static void onUnlinkUserResult(BIDLinkedAccount bidLinkedAccount, UnlinkAccountCallback unlinkAccountCallback,
            ErrorResponse errorResponse, boolean isSuccess) {
        handleUnlinkUserResponse(bidLinkedAccount, unlinkAccountCallback, errorResponse, isSuccess);
    }

    public static void onGlobalConfigurationsResult(BlockIDSDK blockIDSDK, boolean isSuccess, String message, ErrorResponse errorResponse,
            String configurations) {
        blockIDSDK.handleGlobalConfigurationsResponse(isSuccess, message, errorResponse, configurations);
    }

    public static void onRegisterFIDO2KeyResult(Context context, APIKeyPair apiKeyPair, String userName, String tenantDns,
            String communityName, FIDO2KeyType keyType, String keyName, FIDO2Callback fido2Callback, boolean isSuccess, String message,
            ErrorResponse errorResponse) {
        handleRegisterFIDO2KeyResponse(context, apiKeyPair, userName, tenantDns, communityName, keyType, keyName, fido2Callback, isSuccess,
                message, errorResponse);
    }

    public static void onCreateAccessCodeResult(AccessCodeCallback accessCodeCallback, boolean isSuccess, String message,
            ErrorResponse errorResponse, CreateAccessCodeResponse accessCodeResponse) {
        handleCreateAccessCodeResponse(accessCodeCallback, isSuccess, message, errorResponse, accessCodeResponse);
    }

    public static void onCheckIfADRequiredResult(BlockIDSDK blockIDSDK, IADValidationCallback listener, String dnsName, String tenantName,
            String userId, String appId, boolean isSuccess, String message, ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        blockIDSDK.handleCheckIfADRequiredResponse(listener, dnsName, tenantName, userId, appId, isSuccess, message, errorResponse,
                serverPublicKeys);
    }

    public static void onUnenrollPinResult(BlockIDSDK blockIDSDK, APIKeyPair apiKeyPair,
            BIDDocumentProvider.IDocumentUnEnrollmentListener listener, boolean isSuccess, String message, ErrorResponse errorResponse) {
        blockIDSDK.handleUnenrollPinResponse(apiKeyPair, listener, isSuccess, message, errorResponse);
    }

    public static void onRestoreUserDataResult(IAccountRestoreListener listener, boolean isSuccess, LinkedHashMap userData,
            ErrorResponse errorResponse) {
        handleRestoreUserDataResponse(listener, isSuccess, userData, errorResponse);
    }

    public static void onSessionPublicKeyResult(BlockIDSDK blockIDSDK, String session, String sessionID,
            GetNewSessionListener getNewSessionListener, boolean isSuccess, String message, ErrorResponse errorResponse,
            PublicKeyAPIs.ServicePublicKeyResponse serverPublicKeyResponse) {
        blockIDSDK.handleSessionPublicKeyResponse(session, sessionID, getNewSessionListener, isSuccess, message, errorResponse,
                serverPublicKeyResponse);
    }

    public static void onFetchTenantInfoResult(BIDTenant tenant, boolean isSuccess, String message, ErrorResponse errorResponse,
            TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        handleFetchTenantInfoResponse(tenant, isSuccess, message, errorResponse, fetchTenantInfoResponse);
    }

}
