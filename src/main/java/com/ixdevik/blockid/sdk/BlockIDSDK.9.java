package com.ixdevik.blockid.sdk;

import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo.RegisterFIDO2KeyIALCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.VerifiableCredentialsAPIs;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2Helper;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.FIDO2Observer;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementCallback;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementHelper;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.license.Enrollments;
import com.ixdevik.blockid.sdk.utils.AccountFinder;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import app.callbacks2.AccountMatchCallback;
import app.callbacks.CallbackAdapter;
import callbacks.CallbackDispatcher;
import app.callbacks.CallbackHandler;
import app.callbacks.MultiCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONObject;
import walletgen.WalletGenerator;

/**
 *
 *  Main class for all the operations which exposed through BlockID SDK.
 */
@Keep
public class BlockIDSDK {

    /**
     * Context for initialising SDK
     */
    private Context context;
    /**
     * server public keys for all the tenant owned by the application
     */
    private String serverPublicKey;
    private BIDWallet applicationWallet;
    private BIDTenant tenant, mTempTenant, mAppTenant;
    private String licenseKey;

    private boolean mIsRestoreMode;

    @Keep
    public interface RestoreWalletEnabledCallback {
        void onRestoreWalletEnabled(boolean canRestoreWallet);
    }

    public interface ResetPasswordCallback {
        void onResetPasswordResponse(boolean canRestoreWallet, ErrorResponse errorResponse);
    }

    @Keep
    public interface RestoreWalletWithLiveIDCallback {
        void onRestoreWalletWithLiveIDResponse(boolean canRestoreWallet, ErrorResponse errorResponse);
    }

    public interface ResultCallback {
        void onResult(boolean isSuccess, String result, ErrorResponse error);
    }

    /**
     * Get the wallet object to save in the data structure.
     */
    public void initiateWallet() {
        // This replaces any wallet already held, and isReady() needs it to be non-null.
        this.applicationWallet = WalletGenerator.getInstance().generateWallet();
    }

    /**
     * Get SDK version
     *
     * @return string value of SDK version
     */
    public String getVersion() {
        return "1.20.20.67DC1B37";
    }

    /**
     * Get a verifiable credential.
     *
     * @param vcId     credential request value
     * @param callback VCCallback
     */
    public void getVC(String vcId, VCCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onVCResponse(false, null,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // The key pair uses the current license key and wallet, so the SDK must be set up with a
        // wallet first.
        APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), getPublicKey());
        VerifiableCredentialsAPIs.getInstance().requestVC(context, vcId, mKeyPair, new CallbackAdapter(callback, 4));
    }

    /**
     * Get a verifiable presentation for the given credential data.
     *
     * @param vcData   credential data
     * @param callback VPCallback
     */
    public void getVP(JSONObject vcData, VPCallback callback) {
        // The lock check comes first, so a locked SDK reports K_UNAUTHORIZED_ACCESS even when
        // vcData is null.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onVPResponse(false, null,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // Null credential data is answered with INVALID_VC_DATA and no request is made.
        if (vcData == null) {
            ErrorManager.VCs invalidData = ErrorManager.VCs.INVALID_VC_DATA;
            callback.onVPResponse(false, null, new ErrorResponse(invalidData.getCode(), invalidData.getMessage()));
            return;
        }
        APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), getPublicKey());
        VerifiableCredentialsAPIs.getInstance().requestVP(context, mKeyPair, vcData, new MultiCallback(callback, 3));
    }

    /**
     * Get whether device fingerprint is enabled or not.
     *
     * @return BIDGenericResponse object
     */
    public BIDGenericResponse isDeviceFingerPrintEnable() {
        // An unlocked SDK returns false with a null error when the hardware or an enrolled
        // fingerprint is missing. A locked SDK returns false with K_UNAUTHORIZED_ACCESS. Only the
        // error tells the two cases apart.
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            if (isHardwareSupported(context) && isFingerprintAvailable(context)) {
                return new BIDGenericResponse(true, null, null);
            }
            return new BIDGenericResponse(false, null, null);
        } else
            return new BIDGenericResponse(false, null,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    /**
     * Get whether device security is enabled or not.
     *
     * @param context context
     * @return BIDGenericResponse object
     */
    public BIDGenericResponse isDeviceSecure(Context context) {
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // This uses the context argument, not the context the SDK was initialised with.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return new BIDGenericResponse(keyguardManager.isDeviceSecure(), null, null);
        } else
            return new BIDGenericResponse(false, null,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    /**
     * Check whether a FIDO2 PIN is configured.
     *
     * @param activity Activity object
     * @param callback FIDO2PinManagementCallback
     */
    public void isFido2PinConfigured(Activity activity, FIDO2PinManagementCallback callback) {
        FIDO2PinManagementHelper.getInstance().isPINConfigured(activity, callback);
    }

    /**
     * Gets whether pin enrolled or not.
     *
     * @return boolean true if pin enrolled false otherwise
     */
    public boolean isPinRegistered() {
        return BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN);
    }

    /**
     * Gets whether LiveID enrolled or not.
     *
     * @return boolean true if LiveID enrolled false otherwise
     */
    public boolean isLiveIDRegistered() {
        return BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_LIVE_ID);
    }


    /**
     * Gets whether the biometric asset enrolled or not
     *
     * @return boolean true if biometric enrolled, false otherwise
     */
    public boolean isBiometricAssetsEnabled() {
        return Enrollments.getInstance().isBiometricAssetsEnabled();
    }

    /**
     * Gets whether the digital asset enrolled or not
     *
     * @return boolean true if digital asset registered, false otherwise
     */
    public boolean isDigitalAssetsEnabled() {
        return Enrollments.getInstance().isDigitalAssetsEnabled();
    }

    /**
     * Gets whether the Personal asset enrolled or not
     *
     * @return boolean true if Personal asset registered, false otherwise
     */
    public boolean isPersonalAssetsEnabled() {
        return Enrollments.getInstance().isPersonalAssetsEnabled();
    }

    /**
     * Check is device authentication enrolled.
     *
     * @return boolean value
     */
    public boolean isDeviceAuthEnrolled() {
        return BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE);
    }

    /**
     * Gets whether application is ready to use.
     *
     * @return boolean true if ready
     */
    public boolean isReady() {
        // All three must be set. resetSDK clears all three, and resetRestorationData clears the
        // wallet.
        return licenseKey != null && tenant != null && applicationWallet != null;
    }

    /**
     * Checks through the tenant config whether wallet restoration is enabled.
     *
     * @param tenantDns tenant dns
     * @param callback  RestoreWalletEnabledCallback
     */
    public void isRestoreWalletEnabled(String tenantDns, RestoreWalletEnabledCallback callback) {
        // A null or empty DNS answers false at once, without fetching the config.
        if (TextUtils.isEmpty(tenantDns)) {
            callback.onRestoreWalletEnabled(false);
            return;
        }
        fetchConfig(tenantDns, new CallbackHandler(this, callback, 3));
    }

    /**
     * Checks whether the session source is trusted. Sources stored in the vault take precedence
     * over the built-in list.
     *
     * @param source session source
     * @return true if trusted
     */
    public boolean isTrustedSessionSource(String source) {
        // A non-empty vault list replaces the built-in trustedSessionSources completely, so a
        // source in only the built-in list is then rejected. A null or empty vault list falls back
        // to the built-in list.
        List<String> vaultSources = BIDVault.getInstance().getTrustedSessionSources();
        if (vaultSources != null && vaultSources.size() > 0) {
            return vaultSources.contains(source);
        }
        return new ArrayList<>(Arrays.asList(trustedSessionSources)).contains(source);
    }

    /**
     * Notifies whether tenant registration succeeded.
     */
    public interface TenantCallback {
        /**
         * Notifies whether tenant obj is successfully received from server.
         *
         * @param isValid whether request was success or not
         * @param tenant  BIDTenant obj if successful (can be null).
         * @param error   ErrorResponse obj if unsuccessful (can be null)
         * @see ErrorResponse
         */
        void onTenantResponse(boolean isValid, ErrorResponse error, BIDTenant tenant);
    }

    /**
     * Register tenant
     *
     * @param tenant   BIDTenant obj
     * @param callback TenantCallback
     */
    public void registerTenant(BIDTenant tenant, TenantCallback callback) {
        // An empty or null license key throws instead of calling back, so setLicenseKey must run
        // before registerTenant.
        if (TextUtils.isEmpty(licenseKey)) {
            throw new RuntimeException(); //Found null licenseKey.
        } else if (this.tenant == null) { //If tenant already received, don't go for new request.
            // The caller's tenant goes through a JSON round trip before setup starts.
            BIDTenant tempTenant = BIDUtil.JSONStringToObject(BIDUtil.objectToJSONString(tenant, true), BIDTenant.class);
            sdkSetup_1_getAppTenantDetails(tempTenant, callback);
        } else callback.onTenantResponse(true, null, null);
    }

    /**
     * Use this for SDK migration with changed tenant properties.
     * <br>
     * Fetches the IAL and continues the migration with its result.
     *
     * @param context           Context obj
     * @param mOldTenant        Tenant obj from which data are collection to be retrieved
     * @param mNewTenant        Tenant obj in which data are collection to be stored
     * @param deleteOldFlag     migrating flag
     * @param migrationListener Callback for knowing result of migration
     */
    public void migrateData(
            Context context,
            BIDTenant mOldTenant,
            BIDTenant mNewTenant,
            boolean deleteOldFlag,
            DataMigrationHelper.IMigrationListener migrationListener) {
        // Migration runs only when deleteOldFlag is true. Otherwise the method returns without
        // calling migrationListener.
        if (deleteOldFlag) {
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            // The IAL result is passed into the private migrateData overload together with the key
            // pair built here.
            getIAL((isValid, response, error) -> migrateData(context, mKeyPair, mOldTenant, mNewTenant, deleteOldFlag, migrationListener, isValid, response, error));
        }
    }

    /**
     * Poll a document session using the current device ID.
     *
     * @param context   Context obj
     * @param sessionId session id
     * @param callback  PollSessionCallback
     */
    public void pollDocumentSession(Context context, String sessionId, PollSessionCallback callback) {
        pollDocumentSession(context, sessionId, null, callback);
    }

    /**
     * Poll a document session.
     *
     * @param context   Context obj
     * @param sessionId session id
     * @param dvcId     device id, the current device ID is used when empty
     * @param callback  PollSessionCallback
     */
    public void pollDocumentSession(Context context, String sessionId, String dvcId, PollSessionCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onPollSessionResponse(false, null,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // A null or empty dvcId falls back to the current device ID. The ID is resolved once,
        // before the asynchronous call, so the response handler gets the same value.
        String deviceId = TextUtils.isEmpty(dvcId) ? getCurrentDvcID() : dvcId;
        CaaSAPIs.getInstance()
                .pollSession(getAppTenant().getDns(),
                        (isSuccess, status, error, sdResponse) -> onPollDocumentSessionResponse(callback, context,
                                sessionId, deviceId, isSuccess, status, error, sdResponse));
    }

    /**
     * Redeem an access code for the registered tenant.
     *
     * @param passcode   first code value
     * @param userName   user name
     * @param nickName   nick name
     * @param email      email
     * @param phone      phone
     * @param accessCode access code
     * @param callback   AddScepAccountCallback
     */
    public void redeemAccessCode(String passcode, String userName, String nickName, String email, String phone, String accessCode, AddScepAccountCallback callback) {
        // The access code is redeemed against the registered tenant. The app's package name and
        // app_name resource are sent with it.
        APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        redeemMagicLinkCode(passcode, null, null, null, tenant, mKeyPair, email, phone, callback, accessCode, context.getPackageName(), context.getString(R.string.app_name), userName, nickName, null);
    }

    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, Bitmap bitmap,
            String proofedBy, String signToken, String liveIdSignature, String mobileSessionId, String mobileDocumentId,
            BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        // verifyDocument and storeDocument both default to true.
        registerDocument(context, documentMap, bitmap, proofedBy, signToken, liveIdSignature, true, true,
                mobileSessionId, mobileDocumentId, listener);
    }

    /**
     * Register a document. Without a registered LiveID the document is validated first,
     * otherwise the LiveID is verified first.
     */
    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, Bitmap bitmap,
            String proofedBy, String signToken, String liveIdSignature, boolean verifyDocument, boolean storeDocument,
            String mobileSessionId, String mobileDocumentId,
            BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        // Without a registered LiveID, the document is validated first and the LiveID step follows
        // in onDocumentValidated. With a LiveID, the LiveID is verified first.
        if (!isLiveIDRegistered()) {
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            // The unlock check applies only on this branch. The LiveID branch below has no unlock
            // check.
            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                listener.onEnrollment(false,
                        new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
                return;
            }
            validateDocument(mKeyPair, documentMap, mobileSessionId, mobileDocumentId,
                    (isValid, error) -> onDocumentValidated(listener, documentMap, context, bitmap, mobileSessionId,
                            mobileDocumentId, mKeyPair, proofedBy, liveIdSignature, signToken, verifyDocument,
                            storeDocument, isValid, error));
        } else {
            verifyLiveID(context, bitmap, liveIdSignature, null, mobileSessionId, mobileDocumentId,
                    (isValid, error) -> onLiveIDVerified(listener, documentMap, signToken, verifyDocument,
                            storeDocument, mobileSessionId, mobileDocumentId, isValid, error));
        }
    }

    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, String signToken,
            String mobileSessionId, String mobileDocumentId, BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        // verifyDocument and storeDocument both default to true.
        registerDocument(context, documentMap, signToken, true, true, mobileSessionId, mobileDocumentId, listener);
    }

    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, String signToken,
            boolean verifyDocument, boolean storeDocument, String mobileSessionId, String mobileDocumentId,
            BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        // This overload takes no image. Registration continues from the IAL response.
        getIAL((isValid, response, error) -> onRegisterDocumentIALResponse(documentMap, signToken, listener,
                verifyDocument, storeDocument, mobileSessionId, mobileDocumentId, isValid, response, error));
    }

    /**
     * It will reset SDK state and internal cached data
     * and only call when account restoration process is going.
     */
    public void resetRestorationData() {
        // Only restore-related state is cleared. licenseKey, tenant and serverPublicKey are kept,
        // but with the wallet null, isReady() returns false until initiateWallet runs.
        resetRestoreMode();
        mTempTenant = null;
        mAppTenant = null;
        BIDDocumentProvider.getInstance().reset();
        BIDAuthProvider.getInstance().reset();
        applicationWallet = null;
    }

    /**
     * It will check whether SDK is currently in restore mode or not.
     *
     * @return true if SDK is in restore mode otherwise false.
     */
    public boolean isRestoreModeOn() {
        return mIsRestoreMode;
    }

    /**
     * This Api will be used for restore operation.
     *
     * @param listener IAccountRestoreListener
     */
    public void restoreUserDataFromWallet(IAccountRestoreListener listener) {
        HashMap<String, Object> configMap = new HashMap<>();
        // For restore, metadataOnly is set to false.
        configMap.put("metadataOnly", false);
        fetchDocuments(configMap, new CallbackDispatcher(listener, 3));
    }

    /**
     * Restore wallet with LiveID.
     */
    public void restoreWalletWithLiveID(Context context, String liveIdImage, String signToken, RestoreWalletWithLiveIDCallback callback) {
        // With no extra argument given, null is passed to the full overload.
        restoreWalletWithLiveID(context, liveIdImage, signToken, null, callback);
    }

    /**
     * Register FIDO2 SecurityKey with InsId
     *
     * @param activity              Activity Object
     * @param insId                 InsId
     * @param insTenantDns          InsTenant Dns
     * @param insTenantCommunity    InsTenant Community
     * @param fido2RegisterCallback FIDO2 Response Callback
     */
    public void registerFIDO2Key(Activity activity, String insId, String insTenantDns, String insTenantCommunity, FIDO2Callback fido2RegisterCallback) {
        // The key name is left null.
        this.registerFIDO2Key(activity, insId, insTenantDns, insTenantCommunity, null, fido2RegisterCallback);
    }

    public void registerFIDO2Key(Activity activity, String insId, String insTenantDns, String insTenantCommunity, String keyName, FIDO2Callback callback) {
        // Registration goes ahead either when no PIN and no device authentication are enrolled, or
        // when the SDK is unlocked. Only an enrolled but still locked user gets
        // K_UNAUTHORIZED_ACCESS.
        if ((!getInstance().isPinRegistered() && !getInstance().isDeviceAuthEnrolled())
                || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // The server public key slot is null for FIDO2 registration, while the credential
            // calls pass getPublicKey().
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
            FIDO2Helper.getInstance().registerKey(activity, insId, insTenantDns, insTenantCommunity, mKeyPair, keyName,
                    new MultiCallback(callback, 4));
            return;
        }
        callback.onFIDO2Response(false,
                new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    @Deprecated
    public void registerFIDO2Key(Context context, BIDLinkedAccount account, FIDO2KeyType type, FIDO2Observer observer,
            FIDO2Callback callback) {
        // The observer is not used, and the key name is passed as an empty string.
        registerFIDO2Key(context, account, type, "", callback);
    }

    public void registerFIDO2Key(Context context, BIDLinkedAccount account, FIDO2KeyType type, String keyName,
            FIDO2Callback callback) {
        // This uses the same gate as the Activity overload: open when no PIN or device auth is
        // enrolled, otherwise the SDK must be unlocked.
        if ((!getInstance().isPinRegistered() && !getInstance().isDeviceAuthEnrolled())
                || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();
            // The account is matched by user id and origin against the vault's linked accounts.
            // The list is handed on with the match result.
            AccountFinder.getInstance()
                    .findLinkedAccount(account.getUserId(), account.getOrigin(), linkedAccounts,
                            (isFound, linkedAccount, index) -> onFIDO2AccountResolved(callback, context, account,
                                    type, keyName, linkedAccounts, isFound, linkedAccount, index));
            return;
        }
        callback.onFIDO2Response(false,
                new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    @Deprecated
    public void registerFIDO2Key(Context context, String userId, String tenantDns, String community, FIDO2KeyType type,
            FIDO2Observer observer, FIDO2Callback callback) {
        // The observer is not used, and the key name is passed as an empty string.
        registerFIDO2Key(context, userId, tenantDns, community, type, "", callback);
    }

    public void registerFIDO2Key(Context context, String userId, String tenantDns, String community, FIDO2KeyType type,
            String keyName, FIDO2Callback callback) {
        // This uses the same enrolment/unlock gate as the other FIDO2 overloads. The input checks
        // below run only after the gate passes.
        if ((!getInstance().isPinRegistered() && !getInstance().isDeviceAuthEnrolled())
                || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // The checks run in a fixed order, and only the first failure is reported: context,
            // then tenant DNS, then community, then user id.
            if (context == null) {
                ErrorManager.CustomErrors nullActivity = ErrorManager.CustomErrors.K_NULL_ACTIVITY;
                callback.onFIDO2Response(false, new ErrorResponse(nullActivity.getCode(), nullActivity.getMessage()));
                return;
            }
            if (TextUtils.isEmpty(tenantDns)) {
                ErrorManager.CustomErrors dnsMissing = ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY;
                callback.onFIDO2Response(false, new ErrorResponse(dnsMissing.getCode(), dnsMissing.getMessage()));
                return;
            }
            if (TextUtils.isEmpty(community)) {
                ErrorManager.CustomErrors communityMissing = ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY;
                callback.onFIDO2Response(false,
                        new ErrorResponse(communityMissing.getCode(), communityMissing.getMessage()));
                return;
            }
            // userId must be non-null. An id that is empty after trimming, for example "   ", is
            // rejected as INVALID_USER.
            if (TextUtils.isEmpty(userId.trim())) {
                ErrorManager.FIDO2 invalidUser = ErrorManager.FIDO2.INVALID_USER;
                callback.onFIDO2Response(false, new ErrorResponse(invalidUser.getCode(), invalidUser.getMessage()));
                return;
            }
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
            // The IAL is fetched before registration, and RegisterFIDO2KeyIALCallback carries the
            // request on from there.
            getIAL(new RegisterFIDO2KeyIALCallback(context, mKeyPair, userId, tenantDns, community, type, keyName,
                    callback));
            return;
        }
        callback.onFIDO2Response(false,
                new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    /**
     * Request a SCEP certificate for the linked account.
     *
     * @param account  linked account
     * @param callback SCEPCertificateCallback
     */
    public void requestSCEPCertificate(BIDLinkedAccount account, SCEPCertificateCallback callback) {
        // The lock is checked before the null account, so a locked SDK never reports NOT_LINKED.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onSCEPCertificateResponse(false,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // A null account is reported as NOT_LINKED without searching the vault.
        if (account == null) {
            ErrorManager.SCEPAccount notLinked = ErrorManager.SCEPAccount.NOT_LINKED;
            callback.onSCEPCertificateResponse(false, new ErrorResponse(notLinked.getCode(), notLinked.getMessage()));
            return;
        }
        List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();
        AccountFinder.getInstance()
                .findLinkedAccount(account.getUserId(), account.getOrigin(), linkedAccounts,
                        new AccountMatchCallback(this, callback, account, linkedAccounts));
    }

    /**
     * Reset the FIDO2 security key.
     *
     * @param activity Activity object
     * @param callback FIDO2PinManagementCallback
     */
    public void resetFido2(Activity activity, FIDO2PinManagementCallback callback) {
        FIDO2PinManagementHelper.getInstance().resetSecurityKey(activity, callback);
    }

    /**
     * Reset password for the account of the given origin.
     */
    public void resetPassword(String userId, String password, String requestId, BIDAccount account, BIDOrigin origin,
            ResetPasswordCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onResetPasswordResponse(false,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // origin must be non-null. Its public keys are fetched on a tenant built from its tag,
        // community and API before the reset continues.
        BIDTenant originTenant = new BIDTenant(origin.getTag(), origin.getCommunity(), origin.getApi());
        PublicKeyAPIs.getInstance()
                .fetchPublicKeys(originTenant.getDns(), originTenant.getCommunity(), originTenant.getTenantTag(),
                        (isSuccess, publicKey, error, keys) -> onResetPasswordPublicKeyResponse(callback, userId,
                                password, requestId, account, originTenant, isSuccess, publicKey, error, keys));
    }

    /**
     * Reset the SDK state and cached data, optionally setting a new license key.
     *
     * @param newLicenseKey license key to set after the reset, may be empty
     * @param tenant        tenant used for analytics when the SDK is not ready
     * @param reason        reset reason sent with the analytics event
     */
    public void resetSDK(String newLicenseKey, BIDTenant tenant, String reason) {
        // When the SDK is not ready, analytics may not be set up yet, so it is initialised from
        // the current license key and wallet before the reset event is logged. licenseKey may be
        // null at this point. The event must be logged before the state below is cleared.
        if (!isReady()) {
            BIDWallet wallet = getWallet();
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, wallet.getPrivateKey(), wallet.getPublicKey(), null);
            AnalyticsHelper.initialize(context, tenant, mKeyPair);
        }
        AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_SDK_RESET, reason);
        // The vault, the cache, the keys, the wallet, the license and the tenant are all cleared.
        // Until they are set up again, isReady() returns false.
        BIDVault.getInstance().clearVault();
        BIDCacheManager.getInstance().clear();
        serverPublicKey = null;
        applicationWallet = null;
        licenseKey = null;
        this.tenant = null;
        BIDAuthProvider.getInstance().reset();
        BIDLicenseValidator.getInstance().reset();
        // A null or empty newLicenseKey leaves licenseKey null, so isReady() stays false until a
        // license key is set again.
        if (!TextUtils.isEmpty(newLicenseKey)) {
            setLicenseKey(newLicenseKey);
        }
    }

    @Keep
    public interface IAccountRestoreListener {
        void onAccountRestoreListener(boolean isAccountRestored, ErrorResponse restoreError, String docId);
    }

    @Keep
    public interface SCEPCertificateCallback {
        void onSCEPCertificateResponse(boolean isSuccess, ErrorResponse error);
    }

    @Keep
    public interface AddScepAccountCallback {
        void onScepAccountAdded(boolean isSuccess, ErrorResponse error);
    }


    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean isSuccess, ErrorResponse error);
    }

    @Keep
    public interface VCCallback {
        void onVCResponse(boolean isSuccess, String result, ErrorResponse error);
    }

    @Keep
    public interface VPCallback {
        void onVPResponse(boolean isSuccess, String result, ErrorResponse error);
    }

    @Keep
    public interface PollSessionCallback {
        void onPollSessionResponse(boolean isSuccess, String mVerificationStatus, ErrorResponse error);
    }

}
