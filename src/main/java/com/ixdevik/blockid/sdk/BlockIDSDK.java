package com.ixdevik.blockid.sdk;
import android.content.Context;
import android.text.TextUtils;
import androidx.annotation.Keep;
import androidx.fragment.app.x0_2;
import accounts.AccountHelper;
import app.account.PolicyResponseListener;
import app.callbacks.CallbackAdapter;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.managedWallets.ManagedWalletsAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.fetchUserAccountInfo.FetchUserAccountInfoAPI;
import com.ixdevik.blockid.sdk.BIDAPIs.proxy.ProxyDetails;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.datamodel.WorkstationAuthOrigin;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import keys.WalletManager;
import network.HttpRequest;
import otp.OTPSeedUpdateCallback;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;
import org.bitcoinj.wallet.DeterministicSeed;
import app.callbacks.AuthNotificationCallback;
import app.callbacks.LowerCaseStreamFunction;
import app.callbacks.OriginStreamFunction;
import app.callbacks.OriginValuesFunction;
import app.callbacks.UserAccountsRemovedResponseCallback;
import android.graphics.Bitmap;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import java.util.Objects;
import java.util.UUID;
import app.callbacks.ScopedEnrollmentCallback;
import androidx.biometric.BiometricManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.globalConfig.ConfigurationAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.scep.SCEPCertificateManager;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.FaceData;
import app.adapters.TenantInfoHandler;
import app.callbacks.ActivityEnrollmentCallback;
import app.callbacks.DocumentEnrollmentCallback;
import app.session.ConfigurationResponseHandler;
import java.util.stream.Collectors;
import org.json.JSONObject;
import com.google.gson.GsonBuilder;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.GetAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.fetchUserAccountInfo.FetchUserAccountResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.blockid.sdk.datamodel.BIDRestoreDoc;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.json.JSONException;
import app.callbacks.CallbackHandler;
import app.callbacks.VerifyDocumentCallback;
import android.content.Intent;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeRedeemResponse;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import org.json.JSONArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.document.DocumentEnrollmentManager;
import com.ixdevik.blockid.sdk.license.Enrollments;
import app.callbacks.DocumentFetchCallback;
import app.callbacks.ConfigCallback;
import app.license.LicenseCheckCallback;
import app.license.ResponseForwarder;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.SelfieRestoreManager;
import app.callbacks.ResultCallback;
import app.callbacks.TenantCallback2;
import app.license.LicenseManager;
import tenant.AppTenantCallback;
import useraccount.UnlinkUserCallback;
import android.app.Activity;
import android.app.KeyguardManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodePayload;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGatewayTenantCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.VerifiableCredentialCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.WalletResponseRouter;
import com.ixdevik.blockid.sdk.fido2.FIDO2Helper;
import com.ixdevik.blockid.sdk.fido2.FIDO2Observer;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementCallback;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementHelper;
import listeners.ActivityResultListener;
import app.callbacks.CallbackRelay;
import app.callbacks.DocuVerifyCallback;
import app.callbacks.AccountLinkCallback;
import app.callbacks.Fido2ResponseCallback;
import app.callbacks.SessionCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGatewayAPIs;
import com.ixdevik.blockid.sdk.datamodel.OfflineAuthAccountDetail;
import com.ixdevik.blockid.sdk.totp.TOTP;
import com.ixdevik.blockid.sdk.totp.TotpGenerator;
import app.callbacks.MultiCallbackHandler;
import app.callbacks.ActivityCallbackRouter;
import app.callbacks.CallbackAdapter3;
import app.callbacks.Fido2AccountCallback;
import app.callbacks.DelegatingCallback;
import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.VerifiableCredentialsAPIs;
import app.callbacks.AccountMatchCallback;
import app.callbacks.CallbackDispatcher;
import app.callbacks.MultiCallback;
import java.util.Arrays;
import android.os.Looper;
import app.account.MultiTaskCallback;
import app.callbacks.OpenSessionCallback;
import app.callbacks.AddScepAccountCallbackHandler;
import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo.UpdateAccountInfoAPIs;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;

/**
 *
 *  Main class for all the operations which exposed through BlockID SDK.
 */
/**
 * The type Block id sdk.
 */
@Keep
public class BlockIDSDK {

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
     * Callback of setLiveID and of the LiveID enrolment it starts. handleLiveIDResponse always
     * passes null for challenge, while the failure paths in setLiveID put message text in that
     * slot: the exception message, the K_LIVEID_ENROLLED message or the error's own message. A
     * caller should therefore read the error object for the reason and not rely on challenge
     * holding a challenge value.
     */
    public interface LiveIDCallback {
        void onLiveIDResponse(boolean success, String challenge, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * Both deliverScopes and deliverFetchedScopes pass a null error, so in the calls shown an
     * error reaches this callback only from the lock check in getScopes, which also passes a null
     * payload.
     */
    @Keep
    public interface GetScopeCallback {
        /**
         * On get scope response.
         *
         * @param payload       the payloadResponse
         * @param errorResponse the error response
         */
        void onGetScopeResponse(LinkedHashMap<String, Object> payload, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * Shared result type for FIDO2 registration and authentication. Only the status and error
     * reach it: deliverFIDO2Result, onFIDO2KeyAuthenticated and onFIDO2KeyAuthenticationFinished
     * all drop the message string that the FIDO2 helpers return, and onFIDO2SelectedAccountChecked
     * always reports true.
     */
    @Keep
    public interface FIDO2Callback {
        /**
         * Callback response for FIDO2 requests
         */
        void onFIDO2Response(boolean status, ErrorManager.ErrorResponse error);
    }


    /**
     * Used by both checkSCEPCertificate and requestSCEPCertificate. On success
     * onRequestSCEPCertificateResult and onCheckSCEPCertificateResult pass the incoming error
     * object through with status true, so a non-null error does not by itself mean failure; status
     * decides.
     */
    @Keep
    public interface SCEPCertificateCallback {
        /**
         * Callback response for SCEP Certificate Request
         */
        void onSCEPCertificateResponse(boolean status, ErrorManager.ErrorResponse error);
    }

    /**
     * The interface Kyc callback.
     */
    @Keep
    public interface KYCCallback {
        /**
         * The callback interface.
         *
         * @param status        the status
         * @param response      the response
         * @param errorResponse the error response
         */
        void onKYCResponse(boolean status, String response, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * deliverPasswordPolicyResult passes the policy object on failure too, so passwordPolicy may
     * be non-null while status is false. The early exits in getPasswordPolicy and
     * onPasswordPolicyResult pass null for it.
     */
    @Keep
    public interface PasswordPolicyCallback {

        /**
         * Callback response for Password Policy Request
         * Password policy response.
         *
         * @param status         the status
         * @param passwordPolicy the password policy
         * @param errorResponse  the error response
         */
        void onPasswordPolicyResponse(boolean status, BIDPasswordPolicy passwordPolicy, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * handleAccountInfoUpdate forwards only status and error; the message and result strings of
     * the update call never reach this callback.
     */
    @Keep
    public interface UpdateAccountInfoCallback {
        void onUpdateAccountInfo(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * message carries the result string that forwardDocumentSession receives as its last argument,
     * not the API's status message; on every failure path shown it is null.
     */
    @Keep
    public interface DocumentSessionCallback {
        /**
         * Callback response for Document Session
         */
        void onDocumentSessionResponse(boolean status, String message, ErrorManager.ErrorResponse error);
    }


    /**
     * updateOTPSeeds calls this once per completed fetch after walking its account list, and not
     * at all when that list is empty. fetchUserAccountsInfo starts one key fetch per account, so a
     * caller with several accounts can hear more than one result, each reporting on its own
     * account's origin.
     */
    @Keep
    public interface FetchUserAccountsInfoCallback {
        /**
         * On fetch account info callback.
         *
         * @param status        the success
         * @param errorResponse the error response
         */
        void onFetchUserAccountsInfo(boolean status, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * getRemovedAccountList reports through this once, when the countdown of per-origin requests
     * reaches zero; the result of whichever origin finishes last decides the status passed.
     */
    @Keep
    public interface UserAccountsRemovedCallback {
        /**
         * Callback response for User Accounts Removed
         * In the calls shown, a failure always passes null for removedAccounts, and errorResponse
         * may also be null.
         * removedAccounts lists the linked accounts found to be removed.
         */
        void onUserAccountsRemoved(boolean success, List<BIDLinkedAccount> removedAccounts, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * Set only by initialize, which ignores later calls; getInstance returns null until then, and
     * resetSDK clears the state inside the instance but keeps the instance itself.
     */
    private static BlockIDSDK sharedInstance;
    /**
     * Set by setRestoreMode and cleared by resetRestoreMode. While true,
     * handleCheckLicenseResponse parks the tenants in mTempTenant and mAppTempTenant instead of
     * saving them, setLicenseKey restores those parked tenants, and setLiveID and the private
     * registerDocument refuse with K_REGISTRATION_NOT_ALLOWED.
     */
    private boolean mIsRestoreMode;
    /**
     * Stays null until setProxy fills it; getProxyDetails returns this same object, so a caller's
     * changes to its fields are seen by every later reader.
     */
    private ProxyDetails proxyDetails;

    /**
     * server public keys for all the tenant owned by the application
     */
    private String serverPublicKey;

    /**
     * Source of the private and public keys in every APIKeyPair built here and of getDID. It is
     * set by initiateWallet, restoreWallet or setLicenseKey (from the vault) and cleared by
     * resetSDK and resetRestorationData. Many methods read its keys without a null check, so they
     * need a wallet first; getWallet is the fallback used by setup, fetchConfig and resetSDK.
     */
    private BIDWallet applicationWallet;
    /**
     * Action of the local broadcast that commitApplicationWallet sends; the K_MESSAGE extra then
     * holds K_WALLET_GENERATED or K_WALLET_GENERATION_FAILED depending on whether the vault
     * returns a wallet afterwards.
     */
    public static String K_WALLET_CREATION = "WALLET_CREATION";
    public static String K_WALLET_GENERATED = "WALLET_GENERATED";
    public static String K_WALLET_GENERATION_FAILED = "WALLET_GENERATION_FAILED";

    public static String K_MESSAGE = "MESSAGE";
    /**
     * OTP seed taken from the server public-key response during setup. handleCheckLicenseResponse
     * keeps it in memory only; commitApplicationWallet or commitRestorationData writes it to the
     * vault, setLicenseKey reloads it, and getTOTP() uses it as its seed.
     */
    private String mOTPSeed;

    /**
     * tenant is the committed root tenant used by most requests; mTempTenant holds the root tenant
     * found by setup in restore mode until commitRestorationData moves it over. getIAL and
     * enrollPinWithTenant prefer mTempTenant when it is set, while fetchDocuments prefers tenant
     * and falls back to mTempTenant.
     */
    private BIDTenant mTempTenant, tenant;

    // region Variables
    /**
     * Context for initialising SDK
     */
    private Context context;
    /**
     * First part of every APIKeyPair. registerTenant and addPreLinkedUser throw RuntimeException
     * when it is empty, and setTenant asserts it is non-null; setLicenseKey sets it and saves it
     * to the vault, and resetSDK clears it.
     */
    private String licenseKey;

    /**
     * App tenant given by the caller to registerTenant. getAppTenant returns it unless
     * mAppTempTenant is set, and its DNS is the service-directory host for createDocumentSession,
     * pollDocumentSession and verifyDocument.
     */
    private BIDTenant mAppTenant;

    /**
     * Restore-mode counterpart of mAppTenant, filled by handleCheckLicenseResponse and moved into
     * mAppTenant by commitRestorationData; while it is set, getAppTenant returns it instead of
     * mAppTenant.
     */
    private BIDTenant mAppTempTenant;
    // endregion

    public void getRemovedAccountList(UserAccountsRemovedCallback removedCallback) {
        // Finds linked accounts that the servers no longer know. A locked SDK fails at once with
        // K_UNAUTHORIZED_ACCESS and no list, and no request is sent. Otherwise one server-key
        // fetch goes out for each distinct origin, and the per-origin answers are merged into one
        // removed-account list.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            removedCallback.onUserAccountsRemoved(false, null, errorResponse);
            return;
        }
        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        // Null or empty ends the call with ACCOUNTS_NOT_FOUND before any request is sent, which
        // also keeps getUniqueOrigins from returning null below.
        if (linkedAccounts == null || linkedAccounts.isEmpty()) {
            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.Account.ACCOUNTS_NOT_FOUND.getCode(), ErrorManager.Account.ACCOUNTS_NOT_FOUND.getMessage());
            removedCallback.onUserAccountsRemoved(false, null, errorResponse);
            return;
        }
        // Requests are per distinct origin (BIDOrigin equality through distinct()), not per
        // account: for accounts A1 and A2 on origin O1 and A3 on O2, two requests go out and the
        // countdown starts at 2.
        List<BIDOrigin> origins= getUniqueOrigins(linkedAccounts);
        // A one-element array acts as a mutable countdown shared by all per-origin handlers: each
        // finished origin decrements it, and the handler that brings it to 0 calls
        // removedCallback. With two origins the callback fires after the second answer, in
        // whatever order they arrive.
        int[] pendingRequests = {origins.size()};
        // Synchronized because several origin answers may append their removed accounts to this
        // shared list; getRemovedAccountListResponse also locks on it while adding.
        List<BIDLinkedAccount> accountsToRemove = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < origins.size(); i++){
           BIDOrigin origin = origins.get(i);
            // A tenant is rebuilt from the origin's tag, community and API so that the origin's
            // own server public keys are fetched; UserAccountsRemovedResponseCallback carries it,
            // the origin, the countdown and the shared list to the next step.
            BIDTenant tenant = new BIDTenant(origins.get(i).tag, origins.get(i).community, origins.get(i).api);
            PublicKeyAPIs.getInstance().fetchServerPublicKeys(tenant.getDns(), tenant.getCommunity(), tenant.getTenantTag(), new UserAccountsRemovedResponseCallback(
                    this, removedCallback, tenant, origin, pendingRequests, accountsToRemove));
        }

    }

    /**
     * Rebuilds the application wallet from a recovery phrase. It returns false and leaves the
     * current wallet untouched when the words fail the length, word-list or checksum test. The new
     * wallet is held in memory only; commitApplicationWallet or commitRestorationData writes it to
     * the vault, and deliverRestoreWalletResult uses this method for the LiveID selfie restore.
     */
    public boolean restoreWallet(List<String> mnemonics) {
        WalletManager walletManager = WalletManager.getInstance();
        BIDWallet bidWallet;
        try {
            // Called only to validate the phrase; the entropy it returns is discarded, and an
            // invalid phrase throws one of the three caught MnemonicException subtypes before any
            // wallet is built.
            MnemonicCode.INSTANCE.toEntropy(mnemonics);
            // The seed gets an empty passphrase and the current time as creation time. The BIP-44
            // path string is split on '/', giving [m, 44', 60', 0', 0, 0], the usual first
            // Ethereum account path, which createWalletFromSeed receives as separate components.
            bidWallet = walletManager.createWalletFromSeed(new DeterministicSeed(mnemonics, null, "", System.currentTimeMillis()),
                    "m/44'/60'/0'/0/0".split("/"));
        } catch (MnemonicException.MnemonicLengthException | MnemonicException.MnemonicWordException | MnemonicException.MnemonicChecksumException e) {
            e.printStackTrace();
            bidWallet = null;
        }
        if (bidWallet != null) {
            applicationWallet = bidWallet;
            return true;
        }
        else
            return false;
    }

    /**
     * Private so that the only instance is the one initialize creates.
     */
    private BlockIDSDK() {
    }
    /**
     * Built-in fallback list of session bases; isTrustedSessionSource consults it only when the
     * vault holds no sources from the global configuration. Every entry ends in /sessions and is
     * compared by exact string equality against the part of a session URL before its first
     * '/session/'.
     */
    private final String[] trustedSessionSources = new String[]{
        "https://dev.auth-cloud.example/sessions",
        "https://qa.auth-cloud.example/sessions",
        "https://uat.auth-cloud.example/sessions",
        "https://pilot.auth-cloud.example/sessions",
        "https://pilot-in.auth-cloud.example/sessions",
        "https://prod-us.auth-cloud.example/sessions",
        "https://prod-in.auth-cloud.example/sessions",
        "https://prod-eu.auth-cloud.example/sessions",
        "https://staging-gcp-in.auth-cloud.example/sessions",
        "https://fedramp-dev.auth-cloud.example/sessions",
        "https://perf-client.auth-cloud.example/sessions",
        "https://perf-root.auth-cloud.example/sessions",
        "https://staging-gcp-us.auth-cloud.example/sessions",
        "https://prod-eu-eu-west2.auth-cloud.example/sessions",
        "https://prod-eu-eu-west4.auth-cloud.example/sessions",
        "https://dev-aws-01.auth-cloud.example/sessions",
        "https://dev-fedramp-aws.auth-cloud.example/sessions",
        "https://staging-aws-01.auth-cloud.example/sessions",
        "https://uat-govcloud.auth-cloud.example/sessions",
        "https://staging-govcloud.auth-cloud.example/sessions",
        "https://ha-poc-eu-west4.auth-cloud.example/sessions",
        "https://ha-poc-eu-west2.auth-cloud.example/sessions",
        "https://ha-poc-eu.auth-cloud.example/sessions",
        "https://staging-ca.auth-cloud.example/sessions",
        "https://prod-ca.auth-cloud.example/sessions"
    };

    /**
     * Attaches a workstation-auth origin to the linked account found for authModule at origin;
     * onAuthenticateUserResponse passes the user ID as authModule and the scopes string as
     * notificationData. The new origin copies the session origin's API, tag, community and public
     * key, and AuthNotificationCallback carries the account list and the new origin to the next
     * step.
     */
    private void addOfflineAuthInfo(String authModule, BIDOrigin origin, String notificationData) {
        WorkstationAuthOrigin offlineOrigin = new WorkstationAuthOrigin(origin.api,
                origin.tag,
                origin.community,
                origin.publicKey, notificationData);
        List<BIDLinkedAccount> accountList = (List<BIDLinkedAccount>) x0_2.g();
        LinkedAccountResolver.getInstance().findAccountByOrigin(authModule, origin, accountList, new AuthNotificationCallback(this, accountList, offlineOrigin));
    }

    // Static bridges that let callback classes outside this class reach the private result handlers.
    public static void dispatchFIDO2Authentication(FIDO2Callback fidoCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.onFIDO2KeyAuthenticated(fidoCallback, status, data, errorResponse);
    }

    public static void updateAccountInfo2(UpdateAccountInfoCallback infoCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        BlockIDSDK.handleAccountInfoUpdate(infoCallback, status, data, errorResponse, result);
    }

    public static void getScopes2(GetScopeCallback scopeCallback, LinkedHashMap scopes) {
        BlockIDSDK.deliverScopes(scopeCallback, scopes);
    }

    /**
     * Entry to handleGlobalConfig, the last step of tenant setup, for the callback object created
     * in sdkSetup_6_getGlobalConfig.
     */
    public static void dispatchGlobalConfig(BlockIDSDK sdkInstance, TenantCallback tenantCallback, BIDTenant lastConfiguredTenant, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        sdkInstance.handleGlobalConfig(tenantCallback, lastConfiguredTenant, status, data, errorResponse, result);
    }

    public static void dispatchOTPSeedUpdate(BIDLinkedAccount linkedAccount, String otpSeed, boolean status) {
        BlockIDSDK.handleOTPSeedUpdate(linkedAccount, otpSeed, status);
    }

    /**
     * Entry to onAppTenantInfoFetched, which fills mAppTenant's IDs when onLicenseIALChecked found
     * them empty.
     */
    public static void fetchAppTenantInfo2(BlockIDSDK sdkInstance, boolean status, String data, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse tenantInfo) {
        sdkInstance.onAppTenantInfoFetched(status, data, errorResponse, tenantInfo);
    }

    /**
     * accountIndex is the position in accounts that onFIDO2KeyRegistered overwrites with the
     * updated account before saving the whole list.
     */
    public static void dispatchFIDO2Registration(FIDO2Callback fidoCallback, FIDO2KeyType keyType, BIDLinkedAccount linkedAccount, List accounts, int accountIndex, boolean status, String data, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.onFIDO2KeyRegistered(fidoCallback, keyType, linkedAccount, accounts, accountIndex, status, data, errorResponse);
    }

    public static void relayDocumentSessionResponse(DocumentSessionCallback sessionCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        BlockIDSDK.forwardDocumentSession(sessionCallback, status, data, errorResponse, result);
    }

    public static void dispatchKYCResponse(KYCCallback kycCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        BlockIDSDK.forwardKycResponse(kycCallback, status, data, errorResponse, result);
    }

    public static void dispatchScopesAlternate(GetScopeCallback scopeCallback, LinkedHashMap scopes) {
        BlockIDSDK.deliverFetchedScopes(scopeCallback, scopes);
    }

    public static void dispatchLiveIDResponse(LiveIDCallback liveIDCallback, boolean status, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.handleLiveIDResponse(liveIDCallback, status, errorResponse);
    }

    // Result handlers of the multi-step requests, reached from the bridges above and the callback
    // classes.
    private static void handleAccountInfoUpdate(UpdateAccountInfoCallback callback, boolean status, String message, ErrorManager.ErrorResponse error, String result) {
        // The update's message and result strings are dropped; only status and error reach the
        // caller.
        callback.onUpdateAccountInfo(status, error);
    }

    private static void handleOTPSeedUpdate(BIDLinkedAccount selectedAccount, String otpSeed, boolean isSameAccount) {
        // Only the selected account that matches the updated one takes the new seed.
        if (isSameAccount) {
            selectedAccount.getAccount().setOtpSeed(otpSeed);
            // The selected account is stored on its own in the vault, so the new seed is written
            // there as well; updateOTPSeeds has already saved the updated list.
            BIDVault.getInstance().setSelectedAccount(selectedAccount);
        }
    }

    private static void handleLiveIDResponse(LiveIDCallback callback, boolean status, ErrorManager.ErrorResponse error) {
        // The challenge slot is always null on this path, since the enrolment result carries only
        // status and error.
        callback.onLiveIDResponse(status, null, error);
    }

    /**
     * Setup step after the app tenant's details: its IDs are kept, then the root tenant is looked
     * up through the app tenant's service directory.
     */
    public static void onAppTenantDetails(BlockIDSDK sdk, TenantCallback listener, BIDTenant appTenant, boolean status, String message, ErrorManager.ErrorResponse error, TenantInfoApi.FetchTenantInfoResponse tenantInfo) {
        // Step 1 result of tenant setup. A missing body counts as failure even when status is
        // true, and then the caller gets the server's error, which may be null.
        if (!status || tenantInfo == null) {
            listener.onTenantResponse(false, error, null);
            return;
        }
        // The IDs go onto the same BIDTenant object that later becomes mAppTenant, through
        // setTenant or, in restore mode, through mAppTempTenant.
        appTenant.setTenantId(tenantInfo.getTenant().id);
        appTenant.setCommunityId(tenantInfo.getCommunity().id);
        // Step 2 looks up the service directory at the app tenant's DNS.
        sdk.sdkSetup_2_getRootTenantDNS(appTenant, listener);
    }

    /**
     * Step 2 result: the directory's global_caas URL becomes the DNS of the root tenant fetched in
     * step 3. A failed lookup passes the server error on; an empty global_caas stops setup with
     * K_SERVICE_URL_NOT_SET. The same instance that started setup runs the next step.
     */
    public static void onRootTenantDNS(BlockIDSDK sdk, TenantCallback listener, BIDTenant appTenant, boolean status, String message, ErrorManager.ErrorResponse error, CaaSAPIs.SDResponse sdResponse) {
        if (!status) {
            listener.onTenantResponse(false, error, null);
        } else if (TextUtils.isEmpty(sdResponse.global_caas)) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET;
            listener.onTenantResponse(false, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()), null);
        } else {
            sdk.sdkSetup_3_getRootTenantDetails(sdResponse.global_caas, appTenant, listener);
        }
    }

    /**
     * Step 3 result: the root tenant, built in sdkSetup_3 with no tag and the community 'default',
     * gets its tenant and community IDs from the response and moves on to the server public-key
     * fetch (step 4). A missing body fails setup like a failed call.
     */
    public static void onRootTenantDetails(BlockIDSDK sdk, TenantCallback listener, BIDTenant tempTenant, BIDTenant appTenant, boolean status, String message, ErrorManager.ErrorResponse error, TenantInfoApi.FetchTenantInfoResponse tenantInfo) {
        if (!status || tenantInfo == null) {
            listener.onTenantResponse(false, error, null);
            return;
        }
        tempTenant.setTenantId(tenantInfo.getTenant().id);
        tempTenant.setCommunityId(tenantInfo.getCommunity().id);
        sdk.sdkSetup_4_getServerPublicKey(tempTenant, appTenant, listener);
    }

    /**
     * Step 4 result: the fetched keys feed the licence check. getWallet falls back to
     * WalletManager's wallet when no application wallet is held yet, so setup can run before a
     * wallet has been committed.
     */
    private void handleServerPublicKeyResponse(TenantCallback listener, BIDTenant tempTenant, BIDTenant appTenant, boolean status, String message, ErrorManager.ErrorResponse error, ServerPublicKeys serverPublicKeys) {
        if (!status || serverPublicKeys == null) {
            listener.onTenantResponse(false, error, null);
            return;
        }
        sdkSetup_5_checkLicense(tempTenant, appTenant, getWallet(), serverPublicKeys, listener);
    }

    /**
     * The tenants, the server key and the OTP seed are kept only after the licence check passed; in
     * restore mode they wait until commitRestorationData. The OTP seed reaches the vault with the
     * wallet (commitApplicationWallet, commitRestorationData).
     */
    private void handleCheckLicenseResponse(TenantCallback listener, BIDTenant tempTenant, BIDTenant appTenant, BIDWallet wallet, ServerPublicKeys serverPublicKeys, APIKeyPair apiKeyPair, boolean status, String message, ErrorManager.ErrorResponse error, BIDLicense license) {
        if (!status) {
            listener.onTenantResponse(false, error, null);
            return;
        }
        // A null licence is allowed; the validator then keeps whatever licence it held before.
        if (license != null) {
            BIDLicenseValidator.getInstance().setLicense(license);
        }
        serverPublicKey = serverPublicKeys.getPublicKey();
        mOTPSeed = serverPublicKeys.getOtpSeed();
        // In restore mode the tenants are only parked and the vault is left untouched; setTenant
        // is not called, so its set-once assertion cannot fire on this path.
        if (isRestoreModeOn()) {
            mTempTenant = tempTenant;
            mAppTempTenant = appTenant;
        } else {
            // setTenant also writes both tenants to the vault, and it throws AssertionError when a
            // tenant is already held outside restore mode.
            setTenant(tempTenant, appTenant);
            BIDVault.getInstance().setServerPublicKey(serverPublicKey);
        }
        // Step 6 reuses the licence-checked key pair; both tenants are kept by now, so a failing
        // configuration fetch does not undo the registration.
        sdkSetup_6_getGlobalConfig(tempTenant, apiKeyPair, listener);
    }

    private void handleGlobalConfig(TenantCallback listener, BIDTenant tenant, boolean status, String message, ErrorManager.ErrorResponse error, String configurations) {
        // The tenant is registered by now; the configuration only adds the trusted session sources.
        if (status) {
            updateTrustedSourceData(configurations);
        }
        // tenant is the root tenant from step 3; in restore mode it is reported here even though
        // it has not been committed yet.
        listener.onTenantResponse(true, null, tenant);
    }

    /**
     * Fetches the licence for the given tenant with the given key pair; status, ial and error of
     * the preceding step are not consulted. The result goes to app.callbacks.ResultCallback, as in
     * reCheckLicense.
     */
    public static void checkLicenseStep(BlockIDSDK sdk, APIKeyPair apiKeyPair, BIDTenant tenant, boolean status, String ial, ErrorManager.ErrorResponse error) {
        LicenseManager.getInstance().fetchLicense(sdk.context, tenant, apiKeyPair, new app.callbacks.ResultCallback(sdk, apiKeyPair, 0));
    }

    /**
     * Restore step after the tenant's details: the licence is checked before the LiveID selfie
     * restore starts.
     */
    public static void restoreWalletWithLiveIDStep(BlockIDSDK sdk, RestoreWalletWithLiveIDCallback callback, BIDTenant tenant, BIDWallet wallet, String dvcId, Context context, boolean status, String message, ErrorManager.ErrorResponse error, TenantInfoApi.FetchTenantInfoResponse tenantInfo) {
        if (!status || tenantInfo == null) {
            callback.onRestoreWalletWithLiveIDResponse(false, error);
            return;
        }
        tenant.setTenantId(tenantInfo.getTenant().id);
        tenant.setCommunityId(tenantInfo.getCommunity().id);
        // A device ID given by the caller is saved in the vault before the licence call, so
        // getCurrentDvcID returns it afterwards unless the licence validator holds its own device
        // ID.
        if (!TextUtils.isEmpty(dvcId)) {
            sdk.setDvcId(dvcId);
        }
        // No server key is included; the wallet is the one getWallet returned when
        // restoreWalletWithLiveID started, which may be WalletManager's fallback wallet.
        APIKeyPair apiKeyPair = new APIKeyPair(sdk.licenseKey, wallet.getPrivateKey(), wallet.getPublicKey(), null);
        LicenseManager.getInstance().fetchLicense(context, tenant, apiKeyPair, new ResponseForwarder(sdk, callback, context, tenant, apiKeyPair));
    }

    /**
     * After the licence passes, the tenant configuration is fetched to read the LiveID selfie
     * settings. The device ID is re-read through getCurrentDvcID rather than taken from the
     * caller, so the licence validator's device ID wins if it has one.
     */
    private void handleRestoreWalletLicenseResponse(RestoreWalletWithLiveIDCallback callback, Context context, BIDTenant tenant, APIKeyPair apiKeyPair, boolean status, String message, ErrorManager.ErrorResponse error, BIDLicense license) {
        if (!status) {
            callback.onRestoreWalletWithLiveIDResponse(false, error);
            return;
        }
        if (license != null) {
            BIDLicenseValidator.getInstance().setLicense(license);
        }
        restoreWalletWithLiveIDSelfie(context, tenant, apiKeyPair, getCurrentDvcID(), callback);
    }

    /**
     * Reached once the configuration for the restore tenant arrives. Missing or malformed selfie
     * settings fail the restore with the configuration call's error, which is null when the call
     * itself succeeded but the settings were absent.
     */
    public static void onRestoreWalletConfigFetched(BlockIDSDK sdk, RestoreWalletWithLiveIDCallback callback, Context context, BIDTenant tenant, APIKeyPair apiKeyPair, String dvcId, boolean status, String configurations, ErrorManager.ErrorResponse error) {
        JSONObject liveIDSelfieSettings = status ? sdk.getLiveIDSelfieSettings(configurations) : null;
        if (liveIDSelfieSettings == null) {
            callback.onRestoreWalletWithLiveIDResponse(false, error);
            return;
        }
        // The 'scopes' value of the liveid_selfie settings (an empty string when absent, as
        // optString returns) goes to the selfie page; its answer is handled by
        // deliverRestoreWalletResult.
        SelfieRestoreManager.getInstance().launch(context, tenant, apiKeyPair, dvcId, liveIDSelfieSettings.optString("scopes"), (result, restoreWalletData, restoreError) -> deliverRestoreWalletResult(callback, result, restoreWalletData, restoreError));
    }

    /**
     * The selfie page's answer holds the recovery words of the wallet that the selfie matched
     * (under "mnemonic"): the wallet is restored from them, as from the phrase, before the caller
     * hears of it. An answer without valid words is a failed restore.
     */
    public static void deliverRestoreWalletResult(RestoreWalletWithLiveIDCallback callback, boolean status, String restoreWalletData, ErrorManager.ErrorResponse error) {
        if (status) {
            ManagedWalletsAPIs.CreateWalletData walletData = BIDUtil.JSONStringToObject(restoreWalletData, ManagedWalletsAPIs.CreateWalletData.class);
            // getInstance() is used because this method is static; restoreWallet replaces
            // applicationWallet only when the words are valid, and any failure here becomes
            // K_RESTORE_LIVE_ID_FAILED.
            if (walletData == null || walletData.mnemonic == null || !getInstance().restoreWallet(walletData.mnemonic)) {
                callback.onRestoreWalletWithLiveIDResponse(false, new ErrorResponse(ErrorManager.CustomErrors.K_RESTORE_LIVE_ID_FAILED.getCode(), ErrorManager.CustomErrors.K_RESTORE_LIVE_ID_FAILED.getMessage()));
                return;
            }
        }
        // A failed selfie restore reaches the caller with the page's own status and error
        // unchanged.
        callback.onRestoreWalletWithLiveIDResponse(status, error);
    }

    /**
     * Only status and error reach the listener; userData is not passed on and userId is always
     * null.
     */
    private static void handleRestoreUserDataResponse(IAccountRestoreListener listener, boolean status, LinkedHashMap userData, ErrorManager.ErrorResponse error) {
        listener.onAccountRestoreListener(status, error, null);
    }

    /**
     * Runs after the IAL fetch started by unenrollPin; the status and error of that fetch are not
     * consulted, and the un-enrolment uses the root tenant and this wallet's DID.
     */
    private void handleUnenrollPinResponse(APIKeyPair apiKeyPair, BIDDocumentProvider.IDocumentUnEnrollmentListener listener, boolean status, String ial, ErrorManager.ErrorResponse error) {
        BIDAuthProvider.getInstance().unenrollPin(context, apiKeyPair, tenant, getDID(), ial, listener);
    }

    /**
     * Runs after the IAL fetch in unRegisterDocument; status and error of that fetch are not
     * consulted, and the document is removed for the root tenant and this wallet's DID.
     */
    private void completeDocumentUnregister(LinkedHashMap<String, Object> scope, Context context, APIKeyPair apiKeyPair, BIDDocumentProvider.IDocumentUnEnrollmentListener listener, boolean status, String ial, ErrorManager.ErrorResponse error) {
        BIDDocumentProvider.getInstance().unEnrollDocument(scope, context, apiKeyPair, tenant, getDID(), ial, listener);
    }

    /**
     * Runs after the IAL fetch in setLiveID; the fetch's status and error are not consulted. The
     * enrolment result goes back through handleLiveIDResponse, which passes a null challenge.
     */
    private void completeLiveIDEnrollment(Bitmap liveID, String challenge, String docuVerifyResult, boolean isLiveIdTokenEnabled, APIKeyPair apiKeyPair, String sessionID, String dvcID, LiveIDCallback callback, boolean status, String ial, ErrorManager.ErrorResponse error) {
        BIDAuthProvider.getInstance().enrollLiveId(liveID, challenge, docuVerifyResult, isLiveIdTokenEnabled, context, apiKeyPair, tenant, getDID(), ial, sessionID, dvcID, (enrolled, enrollError) -> handleLiveIDResponse(callback, enrolled, enrollError));
    }

    /**
     * The account's FIDO key, if any, is deleted first; LicenseCheckCallback then unlinks the user.
     */
    private void completeAccountUnlink(UnlinkAccountCallback callback, BIDLinkedAccount account, String email, String dvcId, boolean status, String message, ErrorManager.ErrorResponse error, ServerPublicKeys serverPublicKeys) {
        if (!status || serverPublicKeys == null) {
            callback.onUnlinkAccount(false, error);
            return;
        }
        // The server key is the one just fetched for the account's own origin, not
        // this.serverPublicKey, so accounts of other tenants are unlinked with their tenant's key.
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey());
        FIDO2NativeHelper.getInstance().deleteKey(context, apiKeyPair, account, null, new LicenseCheckCallback(this, callback, account, email, dvcId, apiKeyPair));
    }

    public static void unlinkAccountStep(BlockIDSDK sdk, UnlinkAccountCallback callback, BIDLinkedAccount account, String email, String dvcId, APIKeyPair apiKeyPair, boolean status, ErrorManager.ErrorResponse error) {
        // The status and error of the FIDO key deletion are not consulted; the server unlink goes
        // ahead either way.
        sdk.unlinkUser(email, dvcId, account, apiKeyPair, callback);
    }

    private static void handleUnlinkUserResponse(BIDLinkedAccount account, UnlinkAccountCallback callback, ErrorManager.ErrorResponse error, boolean status) {
        if (!status) {
            callback.onUnlinkAccount(false, error);
            return;
        }
        // The vault list is reloaded here and the account removed by equals, so an object equal to
        // the stored entry is enough; a null list skips the removal.
        List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();
        if (linkedAccounts != null) {
            linkedAccounts.remove(account);
            BIDVault.getInstance().setLinkedAccounts(linkedAccounts);
        }
        // A removed selection moves to the first account left, or is cleared.
        if (account.equals(BIDVault.getInstance().getSelectedAccount())) {
            BIDVault.getInstance().setSelectedAccount(linkedAccounts == null || linkedAccounts.isEmpty() ? null : linkedAccounts.get(0));
        }
        // The analytics event is logged only after the vault has been updated, just before the
        // caller hears of success.
        AnalyticsHelper.getInstance().logAccountUnlinkEvent(AnalyticsEvent.E_ACCOUNT_UNLINK, "unlink", new AnalyticsHelper.AccountLink(account.getUserId(), account.getOrigin()));
        callback.onUnlinkAccount(true, null);
    }

    /**
     * Second step of validateAccessCode with an origin: the freshly fetched server key and the
     * origin's tag, API and community feed getAccessCode, with the access code travelling in its
     * userId parameter. A failed key fetch ends with ifAdValidationRequired(false) and the fetch
     * error.
     */
    public static void validateAccessCodeStep(BlockIDSDK sdk, ADValidationListener listener, String accessCode, BIDOrigin origin, boolean status, String message, ErrorManager.ErrorResponse error, ServerPublicKeys serverPublicKeys) {
        if (!status || serverPublicKeys == null) {
            listener.ifAdValidationRequired(false, null, null, error);
            return;
        }
        sdk.getAccessCode(new APIKeyPair(sdk.licenseKey, sdk.applicationWallet.getPrivateKey(), sdk.applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey()), accessCode, origin.getTag(), origin.getApi(), origin.getCommunity(), listener);
    }

    /**
     * Continues verifyDocument with the app tenant's service directory. A failed lookup passes its
     * error on; an empty docuverify URL ends with K_SERVICE_URL_NOT_SET.
     */
    public static void verifyDocumentStep(BlockIDSDK sdk, IVerifyDocumentListener listener, String dvcId, String[] requires, LinkedHashMap scope, String callBackURL, String verifyDocType, boolean status, String message, ErrorManager.ErrorResponse error, CaaSAPIs.SDResponse sdResponse) {
        if (!status) {
            listener.onDocumentVerify(false, null, error);
            return;
        }
        if (TextUtils.isEmpty(sdResponse.docuverify)) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET;
            listener.onDocumentVerify(false, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            return;
        }
        // This pair uses the stored root server key, not a key fetched for the docuverify service.
        APIKeyPair apiKeyPair = new APIKeyPair(sdk.licenseKey, sdk.applicationWallet.getPrivateKey(), sdk.applicationWallet.getPublicKey(), sdk.serverPublicKey);
        UserAPI.getInstance().verifyDocument(sdResponse.docuverify, apiKeyPair, dvcId, requires, scope, callBackURL, verifyDocType, new CallbackAdapter3(listener, 8));
    }

    /**
     * Request flow of requestSCEPCertificate: an unlinked account is answered with
     * SCEPAccount.NOT_LINKED, a linked one gets a new certificate issued.
     */
    public static void onScepCertificateResult(BlockIDSDK sdk, SCEPCertificateCallback callback, BIDLinkedAccount account, List accounts, boolean found, BIDLinkedAccount linkedAccount, int index) {
        if (!found) {
            ErrorManager.SCEPAccount notLinked = ErrorManager.SCEPAccount.NOT_LINKED;
            callback.onSCEPCertificateResponse(false, new ErrorManager.ErrorResponse(notLinked.getCode(), notLinked.getMessage()));
            return;
        }
        // issueCertificate's answer passes through onScepCertificateReceived, which checks whether
        // this account is the selected one before updating the vault list and selection.
        APIKeyPair pair = new APIKeyPair(sdk.licenseKey, sdk.applicationWallet.getPrivateKey(), sdk.applicationWallet.getPublicKey(), sdk.serverPublicKey);
        SCEPCertificateManager.getInstance().issueCertificate(sdk.context, pair, account, sdk.getDID(),
                (status, message, error, updatedAccount) -> onScepCertificateReceived(account, accounts, index, callback, status, message, error, updatedAccount));
    }

    /**
     * Step after the origin's server keys in resetPassword. userId, currentPassword and
     * newPassword here receive resetPassword's userId, password and requestId, in that order, and
     * the key pair uses the key just fetched for the origin.
     */
    private void onResetPasswordPublicKeyResponse(ResetPasswordCallback callback, String userId, String currentPassword, String newPassword, BIDAccount account, BIDTenant tenant, boolean status, String message, ErrorManager.ErrorResponse error, ServerPublicKeys serverPublicKeys) {
        if (!status || serverPublicKeys == null) {
            callback.onResetPasswordResponse(false, error);
            return;
        }
        callResetPasswordApi(userId, currentPassword, newPassword, account, new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey()), tenant, callback);
    }

    /**
     * The API message is dropped; the listener's message slot receives the result string.
     */
    public static void deliverDocumentVerifyResult(IVerifyDocumentListener listener, boolean status, String message, ErrorManager.ErrorResponse error, String result) {
        listener.onDocumentVerify(status, result, error);
    }

    /**
     * Reached through callVerifyUserAccountWithKeys once the server keys of the tenant built in
     * verifyUserAccount arrive. A failed fetch or missing keys ends with onScepAccountAdded(false)
     * and the fetch error.
     */
    private void verifyUserAccountWithKeys(AddScepAccountCallback callback, String pushToken, String otp, String scepHost, String passcodeHex, BIDTenant tenant, String pipGuid, String passcode, String email, String otpSerial, String lngUserApp, String txnId, boolean status, String message, ErrorManager.ErrorResponse error, ServerPublicKeys serverPublicKeys) {
        if (!status || serverPublicKeys == null) {
            callback.onScepAccountAdded(false, error);
            return;
        }
        // The key pair uses the key just fetched for that tenant rather than the stored root
        // server key.
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey());
        // In the order UserAPI.redeemAccessCode sends them: code, user id, password, phone, push id
        // and provider, app version, id and name, latitude, longitude, device id.
        redeemMagicLinkCode(pushToken, otp, scepHost, passcodeHex, tenant, apiKeyPair, pipGuid, passcode, callback, email, context.getPackageName(), context.getString(R.string.app_name), otpSerial, lngUserApp, txnId);
    }

    /**
     * Applies a certificate request's answer to the stored account list. A 401 is treated as the
     * account having been removed: it is logged, dropped at accountIndex, and a selection that
     * pointed at it moves to the first remaining account or null. Any other failure leaves the
     * list alone; on success the updated account replaces the entry and the selection.
     */
    private static void onRequestSCEPCertificateResult(boolean isSuccess, ErrorManager.ErrorResponse errorResponse, BIDLinkedAccount bidLinkedAccount, List<BIDLinkedAccount> accountList, int accountIndex, SCEPCertificateCallback certificateCallback, BIDLinkedAccount bidLinkedAccount1, boolean isSelectedAccount) {

        if (!isSuccess) {
            if (errorResponse.getCode() == 401) {
                AnalyticsHelper.getInstance()
                        .logAccountUnlinkEvent(AnalyticsEvent.E_ACCOUNT_REMOVED,"On-Demand SCEP enrollment (("+ errorResponse.getCode() + ") "+ errorResponse.getMessage()+ ")"
                        ,new AnalyticsHelper.AccountLink(bidLinkedAccount.getUserId(), bidLinkedAccount.getOrigin()));
                // accountIndex must still point at this account in the list captured when the
                // request began; setLinkedAccounts then stores that list whole.
                accountList.remove(accountIndex);
                BIDVault.getInstance().setLinkedAccounts(accountList);
                if (isSelectedAccount) {
                    BIDVault.getInstance().setSelectedAccount(accountList.size() > 0 ? accountList.get(0) : null);
                }
            }
            // Every failure reaches the caller with the server error after the list has been
            // updated.
            certificateCallback.onSCEPCertificateResponse(false, errorResponse);
            return;
        }
        if (isSelectedAccount)
            BIDVault.getInstance().setSelectedAccount(bidLinkedAccount1);

        accountList.set(accountIndex, bidLinkedAccount1);
        BIDVault.getInstance().setLinkedAccounts(accountList);
        certificateCallback.onSCEPCertificateResponse(true, errorResponse);
    }

    /**
     * Same handling as onRequestSCEPCertificateResult for a 401 and for success. A different
     * failure also clears the SCEP expiry, smartcard hash and SCEP token when the stored expiry
     * has passed, after which checkSCEPCertificate refuses the account with SCEPAccount.INVALID
     * until a new certificate is requested.
     */
    private static void onCheckSCEPCertificateResult(boolean isSuccess, ErrorManager.ErrorResponse errorResponse, BIDLinkedAccount bidLinkedAccount, List<BIDLinkedAccount> accountList, int accountIndex, SCEPCertificateCallback certificateCallback, BIDLinkedAccount bidLinkedAccount1, boolean isSelectedAccount) {
        if (!isSuccess) {
            if (errorResponse.getCode() == 401) {
                AnalyticsHelper.getInstance()
                        .logAccountUnlinkEvent(AnalyticsEvent.E_ACCOUNT_REMOVED,"SCEP Check (("+ errorResponse.getCode() + ") "+ errorResponse.getMessage()+ ")"
                                ,new AnalyticsHelper.AccountLink(bidLinkedAccount.getUserId(), bidLinkedAccount.getOrigin()));
                accountList.remove(accountIndex);
                BIDVault.getInstance().setLinkedAccounts(accountList);
                if (isSelectedAccount) {
                    BIDVault.getInstance().setSelectedAccount(accountList.size() > 0 ? accountList.get(0) : null);
                }
            } else {
                // BIDUtil.isExpired decides on the stored expiry string; an account whose
                // certificate is still valid is left untouched by a failed check.
                if (BIDUtil.isExpired(bidLinkedAccount.getScepExpiry())) {
                    bidLinkedAccount.setScepExpiry(null);
                    bidLinkedAccount.setSmartcardhash(null);
                    bidLinkedAccount.setSceptoken(null);
                    accountList.set(accountIndex, bidLinkedAccount);
                    if (isSelectedAccount)
                        BIDVault.getInstance().setSelectedAccount(bidLinkedAccount);
                    BIDVault.getInstance().setLinkedAccounts(accountList);
                }
            }
            certificateCallback.onSCEPCertificateResponse(false, errorResponse);
            return;
        }

        if (isSelectedAccount)
            BIDVault.getInstance().setSelectedAccount(bidLinkedAccount1);

        accountList.set(accountIndex, bidLinkedAccount1);
        BIDVault.getInstance().setLinkedAccounts(accountList);
        certificateCallback.onSCEPCertificateResponse(true, errorResponse);

    }

    /**
     * Builds the password-policy GET by hand once the origin's server keys arrive: the URL
     * template's tenant, community and module placeholders are filled from the account's IDs, and
     * the request ID from the key pair is added to the path parameters. A failed key fetch or
     * missing keys returns the fetch error with a null policy.
     */
    private void onPasswordPolicyResult(PasswordPolicyCallback passwordPolicyCallback, BIDLinkedAccount bidLinkedAccount, boolean isGetServerKeysSuccess, String serverKeysData, ErrorManager.ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        if (isGetServerKeysSuccess && serverPublicKeys != null) {
            APIKeyPair keyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey());
            // AccountHelper.instance is created lazily on first use; the helper is only handed on
            // to PolicyResponseListener.
            if (AccountHelper.instance == null) {
                AccountHelper.instance = new AccountHelper();
            }
            AccountHelper accountHelper = AccountHelper.instance;
            CallbackAdapter callbackAdapter = new CallbackAdapter(passwordPolicyCallback, 5);
            // An empty request ID ends the call with K_ENCRYPTION through the adapter, without
            // sending a request.
            String requestId = keyPair.getRequestId(this.context);
            if (TextUtils.isEmpty(requestId)) {
                ErrorManager.CustomErrors encryptionError = ErrorManager.CustomErrors.K_ENCRYPTION;
                callbackAdapter.apiResponse(false, null,
                        new ErrorManager.ErrorResponse(encryptionError.getCode(), encryptionError.getMessage()), null);
            } else {
                String url = bidLinkedAccount.getOrigin().getApi()
                        + "/users-mgmt/tenant/{tenantId}/community/{communityId}/module/{moduleId}/pwd-policy";
                HttpRequest.GetBuilder requestBuilder = new HttpRequest.GetBuilder<>(url);
                String tenantId = bidLinkedAccount.getAccount().getTenantId();
                requestBuilder.pathParameters.put("tenantId", tenantId);
                String communityId = bidLinkedAccount.getAccount().getCommunityId();
                requestBuilder.pathParameters.put("communityId", communityId);
                String authModuleId = bidLinkedAccount.getAccount().getAuthModuleId();
                requestBuilder.pathParameters.put("moduleId", authModuleId);
                requestBuilder.pathParameters.put("requestid", requestId);
                requestBuilder.addHeader("Content-Type", "application/json");
                // The answer is parsed as BIDPasswordPolicy and handed, with the account and the
                // adapter, to PolicyResponseListener.
                new HttpRequest<>(requestBuilder).getAsObject(BIDPasswordPolicy.class, new PolicyResponseListener(accountHelper, bidLinkedAccount, callbackAdapter));
            }
        } else {
            passwordPolicyCallback.onPasswordPolicyResponse(false, null, errorResponse);
        }
    }

    /**
     * Handles one origin's account-info answer in the removed-account check. On success, stored
     * accounts of bidOrigin whose user ID is missing from the server's userIdList are marked; a
     * 500 naming a missing user record or no linked accounts marks that origin's accounts
     * outright. The vault is rewritten without the marked accounts, a removed selection moves to
     * the first account left, and the shared countdown fires the caller once the last origin is
     * done.
     */
    public void getRemovedAccountListResponse(APIKeyPair apiKeyPair, BIDOrigin bidOrigin, List<BIDLinkedAccount> accountsToDelete, List<BIDLinkedAccount> currentAccounts, int[] pendingRequests, UserAccountsRemovedCallback removedCallback, List<BIDLinkedAccount> syncronizedAccountsToDelete, boolean isSuccess, String serverResponse, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse response) {
        List<BIDLinkedAccount> originAccounts = (List<BIDLinkedAccount>) x0_2.g();
        if (isSuccess) {
            // The response data goes to b_2.b().d with the server key and the wallet's private
            // key, and its result is parsed as GetUserAccountsLinked; a null parse marks nothing
            // for this origin and still counts it as done.
            String decryptedData = com.bumptech.glide.manager.b_2.b().d(apiKeyPair.serverKey(), apiKeyPair.privateKey(), response.data);
            FetchUserAccountInfoAPI.GetUserAccountsLinked getUserAccountsLinked = BIDUtil.JSONStringToObject(decryptedData, FetchUserAccountInfoAPI.GetUserAccountsLinked.class);

            if (getUserAccountsLinked != null){
                // Accounts are grouped by origin so that only those of bidOrigin are compared with
                // this server's list; accounts of other origins are left to their own answers.
                Map<BIDOrigin, List<BIDLinkedAccount>> groupedAccounts = new HashMap<>();

                if (originAccounts != null && !originAccounts.isEmpty()) {
                    for (BIDLinkedAccount obj : originAccounts) {
                        groupedAccounts.computeIfAbsent(obj.getOrigin(), OriginValuesFunction.INSTANCE).add(obj);
                    }

                    List<BIDLinkedAccount> accountsForOrigin = groupedAccounts.getOrDefault(bidOrigin, new ArrayList<>());
                    if (accountsForOrigin != null && !accountsForOrigin.isEmpty()) {
                        Iterator<BIDLinkedAccount> iterator = accountsForOrigin.iterator();
                        while (iterator.hasNext()) {
                            BIDLinkedAccount linkedAccount = iterator.next();

                            // Each server ID, after LowerCaseStreamFunction, goes to
                            // matchesUserId, which compares it with the account's ID in lower
                            // case; an account with no match in the list is logged as an orphan
                            // and marked.
                            if (!getUserAccountsLinked.userIdList.stream().map(LowerCaseStreamFunction.INSTANCE).anyMatch(userId -> matchesUserId(linkedAccount, (String) userId))) {
                                accountsToDelete.add(linkedAccount);
                                AnalyticsHelper.getInstance().logAccountUnlinkEvent(AnalyticsEvent.E_ORPHAN_ACCOUNT_REMOVED, "Orphan account",
                                        new AnalyticsHelper.AccountLink(linkedAccount.getUserId(), linkedAccount.getOrigin()));
                                // Removing through the iterator keeps the loop free of
                                // ConcurrentModificationException while it walks
                                // accountsForOrigin.
                                iterator.remove();
                            }
                        }
                        // Read before the vault is rewritten so that a removed selection can be
                        // detected. getSelectedAccount gives a null data object when the SDK is
                        // locked, which skips the reselection.
                        BIDLinkedAccount selectedAccount = (BIDLinkedAccount) getInstance().getSelectedAccount().getDataObject();
                              // currentAccounts receives every stored account and then loses the
                              // marked ones; removeAll uses equals, so every equal copy goes. The
                              // result is saved as the new vault list.
                              currentAccounts.addAll(originAccounts);
                        currentAccounts.removeAll(accountsToDelete);
                        BIDVault.getInstance().setLinkedAccounts(currentAccounts);
                        if (selectedAccount != null && accountsToDelete.contains(selectedAccount) && !currentAccounts.isEmpty()) {
                            setSelectedAccount(currentAccounts.get(0));
                        }
                    }
                }

            }
        } else {
            // Only a 500 whose message names a missing user record or no linked accounts counts as
            // proof that this origin's accounts are gone; any other failure is only counted down
            // below.
            if (errorResponse.getCode()==500 && !errorResponse.getMessage().isEmpty() &&
                    (errorResponse.getMessage().contains("Unable to locate user record in SC") ||
                            errorResponse.getMessage().contains("Able to locate record but no accounts linked"))) {
                // With exactly one stored account, that account is marked and the vault list is
                // set to null, without comparing its origin with bidOrigin.
                if (originAccounts.size() == 1) {
                    AnalyticsHelper.getInstance().logAccountUnlinkEvent(AnalyticsEvent.E_ORPHAN_ACCOUNT_REMOVED,
                            "Orphaned Account (("+ errorResponse.getCode() + ") "+ errorResponse.getMessage()+ ")"
                            ,new AnalyticsHelper.AccountLink(originAccounts.get(0).getUserId(), originAccounts.get(0).getOrigin()));

                    accountsToDelete.addAll(originAccounts);
                    BIDVault.getInstance().setLinkedAccounts((List<BIDLinkedAccount>) null);
                }
                else {
                    Map<BIDOrigin, List<BIDLinkedAccount>> groupedAccounts = new HashMap<>();

                    for (BIDLinkedAccount obj : originAccounts) {
                        groupedAccounts.computeIfAbsent(obj.getOrigin(), OriginStreamFunction.INSTANCE).add(obj);
                    }

                    List<BIDLinkedAccount> accountsForOrigin = groupedAccounts.getOrDefault(bidOrigin, new ArrayList<>());
                    accountsToDelete.addAll(accountsForOrigin);

                    if (accountsForOrigin != null && !accountsForOrigin.isEmpty()) {
                        for (BIDLinkedAccount linkedAccount : accountsForOrigin) {
                            AnalyticsHelper.getInstance().logAccountUnlinkEvent(AnalyticsEvent.E_ORPHAN_ACCOUNT_REMOVED, "Orphaned Account (("+ errorResponse.getCode() + ") "+ errorResponse.getMessage()+ ")"
                                    ,new AnalyticsHelper.AccountLink(linkedAccount.getUserId(), linkedAccount.getOrigin()));
                        }
                    }
                    BIDLinkedAccount selectedAccount = (BIDLinkedAccount) getInstance().getSelectedAccount().getDataObject();
                    currentAccounts.addAll(originAccounts);
                    currentAccounts.removeAll(accountsToDelete);
                    BIDVault.getInstance().setLinkedAccounts(currentAccounts);
                    if (selectedAccount != null && accountsToDelete.contains(selectedAccount) && !currentAccounts.isEmpty()) {
                        setSelectedAccount(currentAccounts.get(0));
                    }
                }
            } else {
                // A failure that proves nothing still counts this origin as done; if it was the
                // last one, the caller gets false with no list and a null error.
                pendingRequests[0]--;
                if (pendingRequests[0] == 0) {
                    removedCallback.onUserAccountsRemoved(false, null, null);
                }
                return;
            }
        }
        // This origin's marks are merged into the shared list under its lock before the countdown,
        // so the final callback sees them.
        synchronized (syncronizedAccountsToDelete) {
            syncronizedAccountsToDelete.addAll(accountsToDelete);
        }
        // Whichever origin finishes last decides the call: this path reports true with every
        // account marked so far across origins, while the unproven-failure path above reports
        // false.
        pendingRequests[0]--;
        if (pendingRequests[0] == 0) {
            removedCallback.onUserAccountsRemoved(true, syncronizedAccountsToDelete, null);
        }
    }

    /**
     * Applies one origin's OTP seeds: every account of bidOrigin in the list whose username equals
     * a key of userContext, ignoring case, gets that key's seed, and the list is saved. For
     * accounts [alice@O, bob@P] and seeds {ALICE: s1} fetched for O, only alice gets s1. The
     * selected account is updated too when the resolver finds it is the same account.
     */
    private void updateOTPSeeds(Map<String, String> userContext, BIDOrigin bidOrigin, FetchUserAccountsInfoCallback userAccountsInfoCallback) {

        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        for (int i = 0; i < linkedAccounts.size(); i++) {
            for (int j = 0; j < userContext.size(); j++) {
                // The key array is rebuilt for each j; its order is the insertion order of the
                // LinkedHashMap filled in onUserAccountsInfoFetched.
                String username = (String) userContext.keySet().toArray()[j];
                if (linkedAccounts.get(i).getOrigin().equals(bidOrigin) && linkedAccounts.get(i).getAccount().getUsername().equalsIgnoreCase(username)) {
                    String otpSeed = userContext.get(username);
                    linkedAccounts.get(i).getAccount().setOtpSeed(otpSeed);
                    linkedAccounts.set(i, linkedAccounts.get(i));
                    // The whole list is saved on each match, so two matching accounts write it
                    // twice.
                    BIDVault.getInstance().setLinkedAccounts(linkedAccounts);
                    BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
                    // The selected account takes the seed only when LinkedAccountResolver reports
                    // it is the same account; handleOTPSeedUpdate then saves it.
                    LinkedAccountResolver.getInstance().verifyLinkedAccountMatch(selectedAccount, linkedAccounts.get(i), new OTPSeedUpdateCallback(selectedAccount, otpSeed));
                }
            }
            // Once per fetch, after the last account, also when the server sent no seeds.
            if (i == linkedAccounts.size() - 1)
                userAccountsInfoCallback.onFetchUserAccountsInfo(true, null);
        }
    }


    /**
     * userAccountId receives the session ID on success (onAuthenticateUserResponse and
     * onCustomAuthenticateResponse) and is null on failure.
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


    /**
     * sdk methods related to new sessions
     */
    @Keep
    public interface GenerateNewSessionListener {
        /**
         * Callback response for generating a new session
         * *
         * Invoked after fetching receiving the response.
         *
         * @param requestId       sent back unique identifier as given in generateNewSession API
         * @param responsePayload not null when the session api call success
         * @param apiStatus       if SDK is initialised correctly this returns true else false
         * @param errorResponse   not null when generateNewSession API call fails
         */
        void onNewSessionGenerated(boolean apiStatus, String requestId, SessionApi.GenerateNewSessionResponsePayload responsePayload, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * did receives the session result string passed on by deliverPollSessionResult, not a DID; it
     * is null on every failure path shown.
     */
    @Keep
    public interface PollSessionCallback {
        /**
         * Callback response for Poll Document Session
         */
        void onPollSessionResponse(boolean status, String did, ErrorManager.ErrorResponse error);
    }

    /**
     * status is true when the user is already linked. checkUserExist also reports false for an
     * empty user ID and for a locked SDK once a PIN or device auth is enrolled, so false does not
     * prove the user is absent.
     */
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

    /**
     * message carries the verification result string that deliverDocumentVerifyResult passes; the
     * API's own message is dropped.
     */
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

    /**
     * message receives the configuration JSON, the last argument of forwardFetchConfig, rather
     * than the call's status message.
     */
    @Keep
    public interface FetchConfigCallback {
        /**
         * Callback response for fetch config
         */
        void onFetchConfigCallback(boolean status, String message, ErrorManager.ErrorResponse error);
    }

    /**
     * scep public API
     */
    @Keep
    public interface AddScepAccountCallback {
        /**
         * Callback response for add SCEP Account Request
         */
        void onScepAccountAdded(boolean status, ErrorManager.ErrorResponse error);
    }

    /**
     * Deprecated in favor of ADValidationListener, which has the same callback signature.
     * Same signature as ADValidationListener. It is used by the overload that takes no origin.
     */
    @Deprecated
    @Keep
    public interface IADValidationCallback {
        /**
         * Callback response for Access Code Request
         * On failure the response and message are null, and the error carries the reason.
         */
        void ifAdValidationRequired(boolean isRegistrationRequired, BIDGenericResponse identity_document, String accessCode, ErrorManager.ErrorResponse error);
    }

    /**
     * On success isRegistrationRequired is always true, identity_document wraps the
     * GetAccessCodeResponse, and accessCode holds the user ID taken from that response's
     * access-code payload.
     */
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

    /**
     * response is the tenant info serialized to JSON by handleTenantInfoResponse; it is null on
     * failure.
     */
    @Keep
    public interface CommunityInfoCallback {
        /**
         * Callback response for Community Info Request
         * Community info response.
         *
         * @param status        the status
         * @param response      the response
         * @param errorResponse the error response
         */
        void onCommunityInfoResponse(boolean status, String response, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * Continues an authentication once the IAL is known. The tenant and key pair come from the
     * session origin, using the origin's own public key rather than the stored root server key.
     * BIDScopesProvider then gathers the requested scope data, and ScopedEnrollmentCallback
     * carries the session, key and request details to the step that sends the authentication.
     */
    private void authenticateUser(Context context, String traitName, String sessionUrl, String scopes, LinkedHashMap<String, Object> documentList, String regObj, BIDOrigin origin, String scopesJWT, String scopeType, final String clientId, final String userIAL, FIDO2KeyType fido2KeyType, final String accessCodeJWT, final HashMap<String, Object> jweEncryption, final String requestId, final String sdkAppType, final AuthenticateUserCallback callback) {
        BIDTenant tenant = new BIDTenant(origin.tag, origin.community, origin.api);
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), origin.publicKey);
        String sdkName = context.getString(R.string.app_name);
        // UserAPI gets the context before any UserAPI call made later in this chain.
        UserAPI.initialize(context);
        BIDScopesProvider.getInstance(context, scopesJWT, scopeType).checkAndGetScopeData(context, traitName, scopes, documentList, regObj, origin, false, fido2KeyType, accessCodeJWT, userIAL, new ScopedEnrollmentCallback(this, jweEncryption, sessionUrl, requestId, userIAL, tenant, keyPair, scopesJWT, scopeType, clientId, context, sdkName, sdkAppType, callback, scopes, traitName, origin));

    }

    /**
     * Gate for the context-based authentication overloads, checked in order: lock, then the
     * session URL's base against isTrustedSessionSource, then an IAL fetch only when the scopes
     * mention 'ial'; otherwise the IAL stored in the vault is used directly.
     */
    private void callAuthenticateUser(Context context, String traitName, String requestId, String sessionUrl, String scopes, LinkedHashMap<String, Object> documentList, String regObj, BIDOrigin origin, String scopesJWT, String scopeType, final String clientId, FIDO2KeyType fido2KeyType, final String accessCodeJWT, final HashMap<String, Object> jweEncryption, final String sdkAppType, final AuthenticateUserCallback callback) {

        // An empty request ID is replaced with a random UUID, so every request carries one.
        String requestIDTemp = TextUtils.isEmpty(requestId) ? UUID.randomUUID().toString() : requestId;

        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            callback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        else if (!TextUtils.isEmpty(sessionUrl) && !isTrustedSessionSource(sessionUrl.split("/session/")[0])) {
            callback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getCode(), ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getMessage()));
        } else if (!TextUtils.isEmpty(scopes) && scopes.contains("ial")) {
            // the IAL scope needs the user's current IAL before authenticating
            getIAL(new ScopedEnrollmentCallback(this, context, traitName, sessionUrl, scopes, documentList, regObj, origin, scopesJWT, scopeType, clientId, fido2KeyType, accessCodeJWT, jweEncryption, requestIDTemp, sdkAppType, callback));
        } else {
            authenticateUser(context, traitName, sessionUrl, scopes, documentList, regObj, origin, scopesJWT, scopeType, clientId, BIDVault.getInstance().getUserIal(), fido2KeyType, accessCodeJWT, jweEncryption, requestIDTemp, sdkAppType, callback);
        }
    }

    /**
     * The reset runs with the tenant and key pair built for the account's own origin and with this
     * wallet's DID.
     */
    private void callResetPasswordApi(String userId, String currentPassword, String newPassword, BIDAccount account, APIKeyPair keyPair, BIDTenant tenant, ResetPasswordCallback callback) {
        UserAPI.initialize(context);
        UserAPI.getInstance().resetPassword(getDID(), userId, currentPassword, newPassword, account, keyPair, tenant, new CallbackHandler(callback, 4));
    }

    /**
     * Checks a document map in a fixed order and returns the first failure or null: empty map,
     * then id, type and category (BIDUtil.validateMapKeys returning true is the failure), then a
     * category other than identity_document or misc_document. For example {id, type, category:
     * other} gets K_INVALID_CATEGORY, while a map missing both type and category gets
     * K_TYPE_IS_MANDATORY.
     */
    private ErrorManager.ErrorResponse checkMandatoryAttributes(LinkedHashMap<String, Object> documentList) {
        ErrorManager.ErrorResponse error;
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
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else if (!Objects.requireNonNull(documentList.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name()) && !Objects.requireNonNull(documentList.get("category")).toString().equals(BIDDocumentProvider.RegisterDocCategory.misc_document.name())) {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_INVALID_CATEGORY;
            error = new ErrorManager.ErrorResponse(customError.getCode(), customError.getMessage());
        } else {
            error = null;
        }
        return error;
    }

    /**
     * Enrols the LiveID with setLiveID and, once that succeeds, marks the document's verified scan
     * and enrols it through onVerifiedScanChecked. setLiveID gets null DocuVerify data, so its
     * token comparison is skipped; the value in documentId is the one compared with the map's MD5
     * to set verifiedScan.
     */
    private void enrollLiveIDWithDocument(APIKeyPair keyPair, Bitmap liveIdImage, String proofedBy, String signToken, LinkedHashMap<String, Object> documentData, String documentId, boolean storeDocument, boolean isRegistered, String mobileSessionId, String mobileDocumentId, BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        setLiveID(liveIdImage, proofedBy, signToken, null, mobileSessionId, mobileDocumentId,
                (status, message, error) -> onVerifiedScanChecked(listener, documentId, documentData, keyPair, storeDocument, isRegistered, status, message, error));
    }

    /**
     * Called only with mAppTenant, from onLicenseIALChecked, when both its IDs are empty.
     */
    private void fetchAppTenantInfo(BIDTenant tenant) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new MultiCallbackHandler(this, 7));
    }

    /**
     * Any answer other than BIOMETRIC_ERROR_NO_HARDWARE counts as supported, including no
     * biometric enrolled and hardware temporarily unavailable.
     */
    private static boolean isHardwareSupported(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);

        return biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    /**
     * Only BIOMETRIC_SUCCESS counts, so hardware without an enrolled biometric gives false.
     */
    private static boolean isFingerprintAvailable(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);

        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Reads data, then 'mobile_app_configs.' plus the package name with dots turned into
     * underscores, then blockidsdk, then liveid_selfie; for package a.b.c the key is
     * mobile_app_configs.a_b_c. Any missing level, a null string or malformed JSON throws inside
     * the try and yields null.
     */
    private JSONObject getLiveIDSelfieSettings(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");

            JSONObject settingsObject = jsonObject.getJSONObject("mobile_app_configs." + context.getPackageName().replace(".", "_"));

            JSONObject selfieSettings = settingsObject.getJSONObject("blockidsdk").getJSONObject("liveid_selfie");

            return selfieSettings;
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Creates the single instance once; later calls, with any context, are ignored. Only the
     * application context is kept, so an Activity passed here is not retained, and the vault and
     * cache manager are set up here, which is why this must precede getInstance and every other
     * call.
     */
    public static void initialize(Context context) {

        if (sharedInstance == null) {
            sharedInstance = new BlockIDSDK();
            sharedInstance.context = context.getApplicationContext();
            BIDVault.init(context.getApplicationContext());
            BIDCacheManager.initialize(context.getApplicationContext());
        }
    }

    /**
     * A non-empty metaData string is parsed from JSON into GenerateNewSessionMetaData; an empty
     * one sends null. On success the listener receives the userId argument, which
     * onServicePublicKeyForSession fills with the sessions URL, as its requestId.
     */
    private void generateNewSession(String userId, BIDOrigin origin, String mobileAuthAppId, String authMode, String metaData, APIKeyPair apiKeyPair, GenerateNewSessionListener generateNewSessionListener) {

        SessionApi.GenerateNewSessionMetaData generateNewSessionMetaData = !TextUtils.isEmpty(metaData) ? BIDUtil.JSONStringToObject(metaData, SessionApi.GenerateNewSessionMetaData.class) : null;
        SessionApi.getInstance().createNewSession(context, userId, origin, mobileAuthAppId, authMode, generateNewSessionMetaData, apiKeyPair, (isSuccess, message, error, payload) -> onNewSessionResponse(generateNewSessionListener, userId, isSuccess, message, error, payload));
    }

    /**
     * Called from onLicenseIALChecked when the root tenant has neither ID; a successful answer of
     * this kind is applied by onTenantInfoFetched, which also saves the tenant to the vault.
     */
    private void fetchTenantInfo(BIDTenant tenant) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new TenantInfoHandler(tenant, 4));
    }

    /**
     * Fetches account info with OTP seeds for one origin; the answer goes to
     * onUserAccountsInfoFetched together with the same key pair, whose keys are needed to read it.
     */
    private void fetchUserAccountsInfo(BIDOrigin origin, APIKeyPair pair, BIDTenant tenant,
                                       FetchUserAccountsInfoCallback callback) {
        FetchUserAccountInfoAPI.getInstance().fetchAccountInfoWithSeed(context, pair, tenant,
                (status, message, error, response) -> onUserAccountsInfoFetched(callback, pair, origin, status, message,
                        error, response));
    }

    public static void callContinueAuthenticateUser(BlockIDSDK idsdk, Context context, String mobileAuthAppId, String scope,
                                                    String contractId, LinkedHashMap params, String authType, BIDOrigin origin,
                                                    String oAuthState, String oAuthHostName, String redirectUri,
                                                    FIDO2KeyType fido2KeyType, String referenceId, HashMap claims,
                                                    String oAuthClientId, String oAuthResponseType,
                                                    AuthenticateUserCallback callback, boolean status, String sessionToken,
                                                    ErrorManager.ErrorResponse error) {
        idsdk.continueAuthenticateUser(context, mobileAuthAppId, scope, contractId, params, authType, origin, oAuthState,
                oAuthHostName, redirectUri, fido2KeyType, referenceId, claims, oAuthClientId, oAuthResponseType, callback,
                status, sessionToken, error);
    }

    /**
     * Returns a new empty list on every call; the origin is not used.
     */
    public static List callCreateRemovedAccountList(BIDOrigin origin) {
        return newRemovedListForOrigin(origin);
    }

    /**
     * When tag, DNS and community are all empty, the root tenant's values are used; if only some
     * are empty they are passed through as they are.
     */
    @Deprecated
    private void getAccessCode(APIKeyPair pair, String userId, String tenantTag, String dns, String community,
                               IADValidationCallback callback) {
        if (TextUtils.isEmpty(tenantTag) && TextUtils.isEmpty(dns) && TextUtils.isEmpty(community)) {
            tenantTag = tenant.getTenantTag();
            dns = tenant.getDns();
            community = tenant.getCommunity();
        }
        AccessCodeAPIs.getInstance().getAccessCode(context, userId, tenantTag, dns, community, pair,
                new DocumentEnrollmentCallback(pair, callback, userId, 1));
    }

    /**
     * Same root-tenant fallback as the deprecated overload; only the listener type differs, and
     * the result goes to the non-deprecated handler.
     */
    private void getAccessCode(APIKeyPair pair, String userId, String tenantTag, String dns, String community,
                               ADValidationListener listener) {
        if (TextUtils.isEmpty(tenantTag) && TextUtils.isEmpty(dns) && TextUtils.isEmpty(community)) {
            tenantTag = tenant.getTenantTag();
            dns = tenant.getDns();
            community = tenant.getCommunity();
        }
        AccessCodeAPIs.getInstance().getAccessCode(context, userId, tenantTag, dns, community, pair,
                new DocumentEnrollmentCallback(pair, listener, userId, 0));
    }

    /**
     * Returns the face field of a FaceData JSON, or null when the JSON cannot be parsed.
     */
    private String getFaceData(String faceJson) {
        FaceData data = BIDUtil.JSONStringToObject(faceJson, FaceData.class);
        return data != null ? data.face : null;
    }

    /**
     * configType receives the root tenant's DNS from onLicenseIALChecked; the configuration's
     * trusted session sources are stored when the answer succeeds.
     */
    private void getGlobalConfigurations(String configType, APIKeyPair pair) {
        ConfigurationAPIs.getInstance().getConfigurations(configType, context, pair, new ConfigurationResponseHandler(this, 6));
    }

    /**
     * Null until initialize has run.
     */
    public static BlockIDSDK getInstance() {
        return sharedInstance;
    }

    /**
     * Sends one origin's account-info request. The two fresh lists become that origin's
     * accountsToDelete and currentAccounts, while pendingCount and accounts are the shared
     * countdown and result list, passed to CallbackDispatcher in the order
     * getRemovedAccountListResponse takes them.
     */
    private void getRemovedAccountList(APIKeyPair pair, BIDTenant tenant, BIDOrigin origin, int[] pendingCount,
                                       List<BIDLinkedAccount> accounts, UserAccountsRemovedCallback callback) {
        ArrayList removedAccounts = new ArrayList<>();
        ArrayList updatedAccounts = new ArrayList<>();
        FetchUserAccountInfoAPI.getInstance()
                .fetchAccountInfo(context, pair, tenant,
                        new com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo.CallbackDispatcher(this, pair, origin, removedAccounts, updatedAccounts, pendingCount,
                                callback, accounts));
    }

    /**
     * The answer reaches the listener through deliverSessionResponse, which puts the session data
     * in the tokenId slot.
     */
    private void getSessionResponse(String sessionId, String sessionUrl, APIKeyPair pair, GetNewSessionListener listener) {
        SessionApi.getInstance().scheduleSessionResponse(context, sessionId, sessionUrl, pair,
                (status, message, error, data) -> deliverSessionResponse(listener, status, message, error, data));
    }

    /**
     * Distinct by BIDOrigin.equals, keeping first-seen order; null or empty input gives null
     * rather than an empty list.
     */
    private List<BIDOrigin> getUniqueOrigins(List<BIDLinkedAccount> list) {
        if (list != null && !list.isEmpty()) {
            return list.stream().map(BIDLinkedAccount::getOrigin).distinct().collect(Collectors.toList());
        }
        return null;
    }

    /**
     * Prefers the in-memory application wallet and falls back to WalletManager's wallet, which
     * lets setup, fetchConfig, restoreWalletWithLiveID and resetSDK build key pairs before a
     * wallet is committed.
     */
    private BIDWallet getWallet() {
        BIDWallet applicationWallet = this.applicationWallet;
        if (applicationWallet != null) {
            return applicationWallet;
        }
        return WalletManager.getInstance().getWallet();
    }

    public static void callOnPreLinkedUserChecked(LinkUserCallback callback, String userId, String smartcardHash,
                                                  String scepToken, String scepExpiry, BIDOrigin origin,
                                                  BIDAccount account, boolean userExists) {
        onPreLinkedUserChecked(callback, userId, smartcardHash, scepToken, scepExpiry, origin, account, userExists);
    }

    /**
     * s0 to s9 map by position to verifyUserAccountWithKeys' pushToken, otp, scepHost,
     * passcodeHex, then, after the tenant, pipGuid, passcode, email, otpSerial, lngUserApp and
     * txnId.
     */
    public static void callVerifyUserAccountWithKeys(BlockIDSDK idsdk, AddScepAccountCallback callback, String s0, String s1,
                                                     String s2, String s3, BIDTenant tenant, String s4, String s5,
                                                     String s6, String s7, String s8, String s9, boolean status,
                                                     String message, ErrorManager.ErrorResponse error,
                                                     ServerPublicKeys keys) {
        idsdk.verifyUserAccountWithKeys(callback, s0, s1, s2, s3, tenant, s4, s5, s6, s7, s8, s9, status, message, error,
                keys);
    }

    public static void notifySessionResponse(GetNewSessionListener listener, boolean status, String message,
                                             ErrorManager.ErrorResponse error, String data) {
        deliverSessionResponse(listener, status, message, error, data);
    }

    public static void callOnUserAccountsInfoFetched(BlockIDSDK idsdk, FetchUserAccountsInfoCallback callback,
                                                     APIKeyPair pair, BIDOrigin origin, boolean status, String message,
                                                     ErrorManager.ErrorResponse error, BaseAPIResponse response) {
        idsdk.onUserAccountsInfoFetched(callback, pair, origin, status, message, error, response);
    }

    public static void callOnDocumentsFetched(BlockIDSDK idsdk, FetchDocumentsCallback callback, APIKeyPair pair,
                                              boolean status, String message, ErrorManager.ErrorResponse error,
                                              BaseAPIResponse response) {
        idsdk.onDocumentsFetched(callback, pair, status, message, error, response);
    }

    /**
     * The message argument carries the configuration JSON, which onRestoreWalletSettingsFetched
     * reads as its settings.
     */
    public static void checkRestoreWalletEnabled(BlockIDSDK idsdk, RestoreWalletEnabledCallback callback,
                                                          boolean status, String message,
                                                          ErrorManager.ErrorResponse error) {
        idsdk.onRestoreWalletSettingsFetched(callback, status, message, error);
    }

    /**
     * The selected account is stored separately in the vault, so it gets the same workstation
     * origin when the resolver reports it is the account just updated.
     */
    private static void updateSelectedAccountAuthOrigin(BIDLinkedAccount selectedAccount, WorkstationAuthOrigin origin,
                                                        boolean isSameAccount) {
        if (isSameAccount) {
            selectedAccount.setWorkstationAuthOrigin(origin);
            BIDVault.getInstance().setSelectedAccount(selectedAccount);
        }
    }

    /**
     * Only accounts whose origin's auth method is 'scep' get the workstation origin written into
     * the stored list; any found account can still update the selected copy through
     * updateSelectedAccountAuthOrigin. A not-found account changes nothing and nobody is called.
     */
    public void onOfflineAuthAccountFound(List list, WorkstationAuthOrigin origin, boolean found,
                                           BIDLinkedAccount account, int index) {
        if (!found) {
            return;
        }
        if (account.getOrigin().getAuthMethod() != null && account.getOrigin().getAuthMethod().equals("scep")) {
            ((BIDLinkedAccount) list.get(index)).setWorkstationAuthOrigin(origin);
            list.set(index, (BIDLinkedAccount) list.get(index));
            BIDVault.getInstance().setLinkedAccounts(list);
        }
        // The data object is null when the SDK is locked, and the resolver then compares the
        // account against null.
        BIDLinkedAccount dataObject = (BIDLinkedAccount) getSelectedAccount().getDataObject();
        LinkedAccountResolver.getInstance().verifyLinkedAccountMatch(dataObject, account,
                isSameAccount -> updateSelectedAccountAuthOrigin(dataObject, origin, isSameAccount));
    }

    /**
     * Adds a new linked account built from the given fields unless the user is already linked,
     * which fails with K_USERID_ALREADY_EXITS. The first account linked becomes the selected one;
     * later links leave the selection alone. The link is logged to analytics before the caller
     * hears of success.
     */
    private static void onPreLinkedUserChecked(LinkUserCallback callback, String userId, String smartcardHash,
                                               String scepToken, String scepExpiry, BIDOrigin origin,
                                               BIDAccount account, boolean userExists) {
        if (userExists) {
            ErrorManager.CustomErrors errors;
            callback.onLinkedUser(false,
                    new ErrorManager.ErrorResponse((errors = ErrorManager.CustomErrors.K_USERID_ALREADY_EXITS).getCode(),
                            errors.getMessage()));
            return;
        }
        List<BIDLinkedAccount> list = BIDVault.getInstance().getLinkedAccounts();
        // The vault may hold no list yet, in which case a new one is started.
        if (list == null) {
            list = new ArrayList<>();
        }
        BIDLinkedAccount linkedAccount = new BIDLinkedAccount();
        linkedAccount.setUserId(userId);
        linkedAccount.setSmartcardhash(smartcardHash);
        linkedAccount.setSceptoken(scepToken);
        linkedAccount.setScepExpiry(scepExpiry);
        linkedAccount.setOrigin(origin);
        linkedAccount.setAccount(account);
        list.add(linkedAccount);
        BIDVault.getInstance().setLinkedAccounts(list);
        if (BIDVault.getInstance().getSelectedAccount() == null) {
            BIDVault.getInstance().setSelectedAccount(linkedAccount);
        }
        AnalyticsHelper.getInstance()
                .logAccountLinkEvent(AnalyticsEvent.E_ACCOUNT_LINK, new AnalyticsHelper.AccountLink(userId, origin));
        callback.onLinkedUser(true, null);
    }

    /**
     * The message string is dropped; only status and error reach the caller.
     */
    private static void onFIDO2KeyAuthenticated(FIDO2Callback callback, boolean status, String message,
                                                ErrorManager.ErrorResponse error) {
        callback.onFIDO2Response(status, error);
    }

    private static void onFIDO2KeyAuthenticationFinished(FIDO2Callback callback, boolean status, String message,
                                                         ErrorManager.ErrorResponse error) {
        callback.onFIDO2Response(status, error);
    }

    /**
     * After a successful authenticate call: for SCEP-credential or 'windows' scopes with a linked
     * user, the workstation auth origin is attached to the account. A session analytics event is
     * then logged with version '1.0' when there is no session URL and '2.0' when there is, and the
     * caller receives the session ID.
     */
    private void onAuthenticateUserResponse(AuthenticateUserCallback callback, String scopes, String userId,
                                            BIDOrigin origin, String sessionId, String sessionUrl, String latitude,
                                            String longitude, String eventData, boolean status, String message,
                                            ErrorManager.ErrorResponse error, BaseAPIResponse response) {
        if (!status) {
            callback.onAuthenticateUser(false, null, error);
            return;
        }
        try {
            // 'windows' must be the whole scopes string (ignoring case), while scep_creds is a
            // substring test. getLinkedUserList's data object is null when the SDK is locked with
            // a PIN or device auth enrolled, which skips the step.
            if ((scopes.contains("scep_creds") || scopes.equalsIgnoreCase("windows"))
                    && getInstance().getLinkedUserList().getDataObject() != null && !TextUtils.isEmpty(userId)) {
                addOfflineAuthInfo(userId, origin, scopes);
            }
            AnalyticsHelper.getInstance()
                    .logSessionEvent(AnalyticsEvent.E_SESSION_AUTH,
                            new AnalyticsHelper.Session(sessionId, TextUtils.isEmpty(sessionUrl) ? "1.0" : "2.0", "scopes",
                                    new AnalyticsHelper.Location(latitude, longitude)), eventData,
                            TextUtils.isEmpty(sessionUrl) ? null : sessionUrl);
            callback.onAuthenticateUser(true, sessionId, null);
        } catch (Exception e) {
            ErrorManager.CustomErrors errors;
            callback.onAuthenticateUser(false, null,
                    new ErrorManager.ErrorResponse((errors = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG).getCode(),
                            errors.getMessage()));
        }
    }

    /**
     * Sends the authentication with this SDK's licence key and DID; the result goes to
     * onAuthenticateUserResponse together with the scopes and user ID it needs for the
     * workstation-auth step.
     */
    public void invokeUserApiAuthenticate(HashMap extraData, String sessionUrl, String sessionId, String ial,
                                           BIDTenant tenant, APIKeyPair apiKeyPair, String latitude, String longitude,
                                           String purpose, Context context, String appName, String eventData,
                                           AuthenticateUserCallback callback, String scopes, String userId,
                                           BIDOrigin origin, LinkedHashMap authenticationData) {
        // entries of extraData override the authentication data
        if (extraData != null && extraData.size() > 0) {
            // Entries of extraData replace authentication entries with the same keys.
            authenticationData.putAll(extraData);
        }
        UserAPI.getInstance().authenticateUser(licenseKey, sessionUrl, getDID(), sessionId, authenticationData, ial, tenant,
                apiKeyPair, latitude, longitude, purpose, context.getPackageName(), appName, eventData,
                (status, message, error, response) -> onAuthenticateUserResponse(callback, scopes, userId, origin,
                        sessionId, sessionUrl, latitude, longitude, eventData, status, message, error, response));
    }

    /**
     * Same as onAuthenticateUserResponse but logs the scope type 'custom' and has no
     * workstation-auth step; a failed call passes the server error through.
     */
    public static void onCustomAuthenticateResponse(String sessionId, String sessionUrl, String latitude,
                                                     String longitude, String eventData,
                                                     AuthenticateUserCallback callback, boolean status, String message,
                                                     ErrorManager.ErrorResponse error, BaseAPIResponse response) {
        if (status) {
            try {
                AnalyticsHelper.getInstance()
                        .logSessionEvent(AnalyticsEvent.E_SESSION_AUTH,
                                new AnalyticsHelper.Session(sessionId, TextUtils.isEmpty(sessionUrl) ? "1.0" : "2.0",
                                        "custom", new AnalyticsHelper.Location(latitude, longitude)), eventData,
                                TextUtils.isEmpty(sessionUrl) ? null : sessionUrl);
                callback.onAuthenticateUser(true, sessionId, null);
            } catch (Exception e) {
                ErrorManager.CustomErrors errors;
                callback.onAuthenticateUser(false, null,
                        new ErrorManager.ErrorResponse((errors = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG)
                                .getCode(), errors.getMessage()));
            }
        } else {
            callback.onAuthenticateUser(false, null, error);
        }
    }

    /**
     * Called with getIAL's answer from fetchCredentialsThenIal. The fetch's status and error are
     * not consulted; the ial string is sent as it arrives.
     */
    public void callUserApiWithAppName(String sessionUrl, String sessionId, LinkedHashMap authenticationData,
                                        BIDTenant tenant, APIKeyPair apiKeyPair, String latitude, String longitude,
                                        String purpose, String eventData, AuthenticateUserCallback callback,
                                        boolean status, String ial, ErrorManager.ErrorResponse error) {
        UserAPI.getInstance().authenticateUser(licenseKey, sessionUrl, getDID(), sessionId, authenticationData, ial, tenant,
                apiKeyPair, latitude, longitude, purpose, context.getPackageName(), context.getString(R.string.app_name),
                eventData, (apiStatus, message, apiError, response) -> onCustomAuthenticateResponse(sessionId, sessionUrl,
                        latitude, longitude, eventData, callback, apiStatus, message, apiError, response));
    }

    /**
     * Adds the target account's user ID and the credential object to the authentication data, each
     * only when non-empty, then fetches the IAL and sends. isLinked and index are not consulted,
     * and a null account simply leaves out 'userid'.
     */
    public void fetchCredentialsThenIal(LinkedHashMap authenticationData, String creds, String latitude,
                                         String longitude, BIDOrigin origin, String sessionUrl, String sessionId,
                                         BIDTenant tenant, APIKeyPair apiKeyPair, String purpose, String eventData,
                                         AuthenticateUserCallback callback, boolean isLinked,
                                         BIDLinkedAccount bidLinkedAccount, int index) {
        String userId;
        if (bidLinkedAccount != null) {
            userId = bidLinkedAccount.getUserId();
        } else {
            userId = null;
        }
        if (userId != null && !userId.isEmpty()) {
            authenticationData.put("userid", userId);
        }
        if (creds != null && !creds.isEmpty()) {
            authenticationData.put("creds", BIDScopesProvider.getInstance(context, latitude, longitude).getCredObj(creds, origin));
        }
        getIAL((status, ial, error) -> callUserApiWithAppName(sessionUrl, sessionId, authenticationData, tenant, apiKeyPair,
                latitude, longitude, purpose, eventData, callback, status, ial, error));
    }

    private void continueAuthenticateUser(Context context, String mobileAuthAppId, String scope, String contractId,
                                          LinkedHashMap params, String authType, BIDOrigin origin, String oAuthState,
                                          String oAuthHostName, String redirectUri, FIDO2KeyType fido2KeyType,
                                          String referenceId, HashMap claims, String oAuthClientId,
                                          String oAuthResponseType, AuthenticateUserCallback callback, boolean status,
                                          String sessionToken, ErrorManager.ErrorResponse error) {
        // Arguments pass on by position: the IAL arrives as sessionToken and fills
        // authenticateUser's userIAL slot; the status and error of that fetch are not consulted.
        authenticateUser(context, mobileAuthAppId, scope, contractId, params, authType, origin, oAuthState, oAuthHostName,
                redirectUri, sessionToken, fido2KeyType, referenceId, claims, oAuthClientId, oAuthResponseType, callback);
    }

    /**
     * The response body is not read; success is reported as soon as status is true. The catch
     * covers an exception thrown by the caller's own callback, which is then called again with
     * K_SOMETHING_WENT_WRONG.
     */
    private static void handleResetPasswordResponse(ResetPasswordCallback callback, boolean status, String message,
                                                    ErrorManager.ErrorResponse error, BaseAPIResponse response) {
        if (status) {
            try {
                callback.onResetPasswordResponse(true, null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResetPasswordResponse(false,
                        new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(),
                                ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
            }
        } else {
            callback.onResetPasswordResponse(false, error);
        }
    }

    /**
     * With keys, the access-code lookup runs with the freshly fetched server key; otherwise the
     * caller gets the fetch error.
     */
    private void onADServerKeysReceived(IADValidationCallback callback, String userId, String tenantTag, String dns,
                                        String community, boolean status, String message,
                                        ErrorManager.ErrorResponse error, ServerPublicKeys keys) {
        if (status && keys != null) {
            getAccessCode(new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                    applicationWallet.getPublicKey(), keys.getPublicKey()), userId, tenantTag, dns, community, callback);
        } else {
            callback.ifAdValidationRequired(false, null, null, error);
        }
    }

    /**
     * Compares with the selected account first so that onCheckSCEPCertificateResult knows whether
     * to update the selection as well as the list.
     */
    private static void onSCEPCertificateChecked(BIDLinkedAccount account, List list, int index,
                                                 SCEPCertificateCallback callback, boolean status, String message,
                                                 ErrorManager.ErrorResponse error, BIDLinkedAccount updatedAccount) {
        BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
        LinkedAccountResolver.getInstance()
                .verifyLinkedAccountMatch(selectedAccount, account,
                        isSameAccount -> onCheckSCEPCertificateResult(status, error, account, list, index, callback,
                                updatedAccount, isSameAccount));
    }

    /**
     * notifySCEPCertificateResponse forwards here after checkSCEPCertificate's account lookup. A
     * found account gets its certificate renewed with the stored root server key; an account
     * missing from the vault fails with SCEPAccount.NOT_LINKED.
     */
    private void checkSCEPCertificateForAccount(SCEPCertificateCallback callback, BIDLinkedAccount account, List list,
                                                boolean found, BIDLinkedAccount linkedAccount, int index) {
        if (!found) {
            ErrorManager.SCEPAccount scepAccountError;
            callback.onSCEPCertificateResponse(false,
                    new ErrorManager.ErrorResponse((scepAccountError = ErrorManager.SCEPAccount.NOT_LINKED).getCode(),
                            scepAccountError.getMessage()));
            return;
        }
        APIKeyPair pair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                applicationWallet.getPublicKey(), serverPublicKey);
        SCEPCertificateManager.getInstance()
                .renewCertificate(context, pair, account, getDID(),
                        (status, message, error, updatedAccount) -> onSCEPCertificateChecked(account, list, index,
                                callback, status, message, error, updatedAccount));
    }

    /**
     * account and index are not used; only the found flag reaches the caller.
     */
    private static void onUserExistChecked(CheckUserExistCallback callback, boolean exists, BIDLinkedAccount account,
                                           int index) {
        callback.onCheckUserExistCallback(exists);
    }

    @Keep
    public interface FetchDocumentsCallback {
        /**
         * On fetch documents callback.
         *
         * @param success       the success
         * @param documentsPayLoad (LinkedHashMap<String, Object>) the payloadResponse
         * @param errorResponse the error response key: DOCUMENT_KEY, or ERROR_RESPONSE_KEY
         *                      In case if success the Response is return based on key
         *                      Type = LinkedHashMap<String,List<BIDDocumentObject>>
         */
        void onFetchDocumentsCallback(boolean success, LinkedHashMap<String, Object> documentsPayLoad, ErrorManager.ErrorResponse errorResponse);

    }

    /**
     * addPreLinkedUser's answer: false with K_USERID_ALREADY_EXITS when the user is already
     * linked, false with K_UNAUTHORIZED_ACCESS when locked.
     */
    @Keep
    public interface LinkUserCallback {
        void onLinkedUser(boolean status, ErrorManager.ErrorResponse error);
    }

    /**
     * tokenId carries the session response data passed on by deliverSessionResponse; it is null
     * when the service key fetch fails.
     */
    @Keep
    public interface GetNewSessionListener {
        void onNewSessionReceived(boolean status, String tokenId, ErrorManager.ErrorResponse errorMessage);
    }

    /**
     * false covers every failure too: a failed configuration fetch, missing selfie settings, an
     * absent restore_wallet_enabled flag or an empty DNS.
     */
    @Keep
    public interface RestoreWalletEnabledCallback {
        void onRestoreWalletEnabled(boolean status);
    }

    private static void onCreateAccessCodeResponse(AccessCodeCallback accessCodeCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, CreateAccessCodeResponse createAccessCodeResponse) {
        if (z) {
            accessCodeCallback.onAccessCodeResponse(true, createAccessCodeResponse, null);
        } else {
            accessCodeCallback.onAccessCodeResponse(false, null, errorResponse);
        }
    }

    private static void forwardDocumentSession(DocumentSessionCallback documentSessionCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        documentSessionCallback.onDocumentSessionResponse(z, str2, errorResponse);
    }

    /**
     * Third step of document-session creation: with the docuverify service's own public key the
     * session is created at that URL. str and str2 are the verification URL and device ID carried
     * unchanged from onDocumentSdResponse; a failed key fetch passes its error on.
     */
    public void onServicePublicKeyForDocumentSession(DocumentSessionCallback documentSessionCallback, Context context, BIDTenant bIDTenant, CaaSAPIs.SDResponse sDResponse, String str, String str2, boolean z, String str3, ErrorManager.ErrorResponse errorResponse, PublicKeyAPIs.ServicePublicKeyResponse servicePublicKeyResponse) {
        if (z) {
            APIKeyPair aPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), servicePublicKeyResponse.publicKey);
            UserAPI.initialize(context);
            UserAPI.getInstance().createDocumentSession(context, bIDTenant, aPIKeyPair, sDResponse.docuverify, str, str2, getDID(), new CallbackHandler(documentSessionCallback, 5));
            return;
        }
        documentSessionCallback.onDocumentSessionResponse(false, null, errorResponse);
    }

    /**
     * Second step of document-session creation: needs a docuverify URL in the app tenant's service
     * directory, else K_SERVICE_URL_NOT_SET, and fetches that service's public key next.
     */
    public void onDocumentSdResponse(DocumentSessionCallback documentSessionCallback, Context context, BIDTenant bIDTenant, String str, String str2, boolean z, String str3, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse sdResponse) {
        if (!z) {
            documentSessionCallback.onDocumentSessionResponse(false, null, errorResponse);
        } else if (TextUtils.isEmpty(sdResponse.docuverify)) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET;
            documentSessionCallback.onDocumentSessionResponse(false, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        } else {
            PublicKeyAPIs.getInstance().fetchServicePublicKey(sdResponse.docuverify, new VerifyDocumentCallback(this, documentSessionCallback, context, bIDTenant, sdResponse, str, str2));
        }
    }

    /**
     * Runs after the IAL fetch; its status and error are not consulted, and the document is
     * enrolled for the root tenant with the IAL string.
     */
    private void enrollDocumentWithIal(LinkedHashMap linkedHashMap, APIKeyPair aPIKeyPair, boolean z, boolean z2, BIDDocumentProvider.IDocumentEnrollmentListener iDocumentEnrollmentListener, boolean z3, String str, ErrorManager.ErrorResponse errorResponse) {
        BIDDocumentProvider.getInstance().enrollDocument(linkedHashMap, this.context, aPIKeyPair, this.tenant, getDID(), z, z2, str, iDocumentEnrollmentListener);
    }

    /**
     * Runs after LiveID enrolment. On success verifiedScan becomes true only when str equals, byte
     * for byte, the MD5 of the document map as BIDUtil computes it, taken before verifiedScan is
     * added; an empty str gives false. proofedBy defaults to 'blockid', then the document is
     * enrolled with the current IAL. A failed LiveID enrolment ends with its error.
     */
    private void onVerifiedScanChecked(BIDDocumentProvider.IDocumentEnrollmentListener iDocumentEnrollmentListener, String str, LinkedHashMap linkedHashMap, APIKeyPair aPIKeyPair, boolean z, boolean z2, boolean z3, String str2, ErrorManager.ErrorResponse errorResponse) {
        if (z3) {
            // MessageDigest.isEqual compares in time that does not depend on where the bytes first
            // differ.
            linkedHashMap.put("verifiedScan", TextUtils.isEmpty(str) ? Boolean.FALSE : Boolean.valueOf(MessageDigest.isEqual(Objects.requireNonNull(BIDUtil.createObjectMD5(linkedHashMap)).getBytes(StandardCharsets.UTF_8), str.getBytes(StandardCharsets.UTF_8))));
            if (linkedHashMap.containsKey("proofedBy") && linkedHashMap.get("proofedBy") != null) {
                Objects.requireNonNull(linkedHashMap.get("proofedBy"));
                if (TextUtils.isEmpty(linkedHashMap.get("proofedBy").toString())) {
                    linkedHashMap.put("proofedBy", "blockid");
                }
            } else {
                linkedHashMap.put("proofedBy", "blockid");
            }
            getIAL((ialSuccess, ial, ialError) -> enrollDocumentWithIal(linkedHashMap, aPIKeyPair, z, z2, iDocumentEnrollmentListener, ialSuccess, ial, ialError));
            return;
        }
        iDocumentEnrollmentListener.onEnrollment(false, errorResponse);
    }

    /**
     * Uses mTempTenant when it is set, so during restore the PIN goes to the tenant found by
     * setup; otherwise the root tenant. The IAL status and error are not consulted.
     */
    private void enrollPinWithTenant(String str, String str2, APIKeyPair aPIKeyPair, BIDDocumentProvider.IDocumentEnrollmentListener iDocumentEnrollmentListener, boolean z, String str3, ErrorManager.ErrorResponse errorResponse) {
        BIDAuthProvider bIDAuthProvider = BIDAuthProvider.getInstance();
        Context context = this.context;
        BIDTenant bIDTenant = this.mTempTenant;
        if (bIDTenant == null) {
            bIDTenant = this.tenant;
        }
        bIDAuthProvider.enrollPin(str, str2, context, aPIKeyPair, bIDTenant, getDID(), str3, iDocumentEnrollmentListener);
    }

    /**
     * On failure nothing changes and nobody is told; a success fills mAppTenant's IDs and saves it
     * to the vault.
     */
    private void onAppTenantInfoFetched(boolean z, String str, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        if (z) {
            this.mAppTenant.setTenantId(fetchTenantInfoResponse.getTenant().id);
            this.mAppTenant.setCommunityId(fetchTenantInfoResponse.getCommunity().id);
            BIDVault.getInstance().setAppTenant(this.mAppTenant);
        }
    }

    private static void forwardFetchConfig(FetchConfigCallback fetchConfigCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        fetchConfigCallback.onFetchConfigCallback(z, str2, errorResponse);
    }

    /**
     * Reads the documents answer. In restore mode each document is also loaded into the providers:
     * a PIN into BIDAuthProvider, a LiveID as a face map, and anything else as a map with its
     * metadata turned into top-level keys. The caller then gets the whole response converted to a
     * map, with each document's data replaced.
     */
    private void onDocumentsFetched(FetchDocumentsCallback fetchDocumentsCallback, APIKeyPair aPIKeyPair, boolean z, String str, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        String str2;
        if (!z) {
            fetchDocumentsCallback.onFetchDocumentsCallback(false, null, errorResponse);
            return;
        }
        // The response data goes to b_2.b().d with the server key and the wallet's private key; an
        // empty result ends with K_DECRYPTION.
        String d = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data);
        if (TextUtils.isEmpty(d)) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DECRYPTION;
            fetchDocumentsCallback.onFetchDocumentsCallback(false, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            return;
        }
        UserAPI.FetchDocumentsResponse fetchDocumentsResponse = BIDUtil.JSONStringToObject(d, UserAPI.FetchDocumentsResponse.class);
        if (fetchDocumentsResponse == null) {
            ErrorManager.CustomErrors customErrors2 = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
            fetchDocumentsCallback.onFetchDocumentsCallback(false, null, new ErrorManager.ErrorResponse(customErrors2.getCode(), customErrors2.getMessage()));
            return;
        }
        for (BIDRestoreDoc next : fetchDocumentsResponse.docs) {
            // Each document's data goes through the same call with the wallet's own public key
            // rather than the server key, and the result replaces the data in place, so the map
            // returned to the caller holds the processed values.
            String d2 = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.publicKey(), aPIKeyPair.privateKey(), next.data);
            next.data = d2;
            if (isRestoreModeOn()) {
                String type = next.type;
                String str3 = "blockid";
                if (type.equals(RegisterDocType.PIN.getValue())) {
                    BIDAuthProvider.getInstance().setPin(next.data, "blockid");
                } else if (next.type.equals(RegisterDocType.LIVE_ID.getValue())) {
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                    // A LiveID stored under K_LIVEID_DOCUMENT_ID holds the face directly; any
                    // other LiveID entry is FaceData JSON whose face field is taken, and it is
                    // re-keyed to K_LIVEID_DOCUMENT_ID.
                    if (next.id.equals(BIDAuthProvider.K_LIVEID_DOCUMENT_ID)) {
                        linkedHashMap.put("face", next.data);
                        str2 = next.id;
                    } else {
                        linkedHashMap.put("face", getFaceData(next.data));
                        str2 = BIDAuthProvider.K_LIVEID_DOCUMENT_ID;
                    }
                    linkedHashMap.put("id", str2);
                    linkedHashMap.put("type", next.type);
                    // A missing category defaults to identity_document, and a missing proofedBy to
                    // 'blockid'.
                    linkedHashMap.put("category", TextUtils.isEmpty(next.category) ? BIDDocumentProvider.RegisterDocCategory.identity_document.name() : next.category);
                    if (!TextUtils.isEmpty(next.proofedBy)) {
                        str3 = next.proofedBy;
                    }
                    linkedHashMap.put("proofedBy", str3);
                    BIDAuthProvider.getInstance().setLiveID(linkedHashMap);
                } else {
                    LinkedHashMap linkedHashMap2 = new GsonBuilder().disableHtmlEscaping().create().fromJson(next.data, LinkedHashMap.class);
                    linkedHashMap2.put("id", next.id);
                    linkedHashMap2.put("type", next.type);
                    linkedHashMap2.put("category", TextUtils.isEmpty(next.category) ? BIDDocumentProvider.RegisterDocCategory.identity_document.name() : next.category);
                    if (!TextUtils.isEmpty(next.proofedBy)) {
                        str3 = next.proofedBy;
                    }
                    linkedHashMap2.put("proofedBy", str3);
                    // DataMigrationHelper turns the metadata into top-level keys for this document
                    // type; the metadata key itself is removed even when the conversion returns
                    // null.
                    if (linkedHashMap2.containsKey("metadata")) {
                        String objectToJSONString = BIDUtil.objectToJSONString(linkedHashMap2.get("metadata"), Boolean.FALSE);
                        LinkedHashMap<String, Object> metadataMap = DataMigrationHelper.getInstance().convertMetaDataToMap(objectToJSONString, next.type);
                        if (metadataMap != null) {
                            linkedHashMap2.putAll(metadataMap);
                        }
                        linkedHashMap2.remove("metadata");
                    }
                    BIDDocumentProvider.getInstance().setEnrolledDocument(linkedHashMap2);
                }
            }
        }
        fetchDocumentsCallback.onFetchDocumentsCallback(true, BIDUtil.convertObjectToMap(fetchDocumentsResponse), errorResponse);
    }

    /**
     * On success the tenant's IDs are filled and it is saved as the root tenant in the vault; a
     * failure is silent.
     */
    private static void onTenantInfoFetched(BIDTenant bIDTenant, boolean z, String str, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        if (z) {
            bIDTenant.setCommunityId(fetchTenantInfoResponse.getCommunity().id);
            bIDTenant.setTenantId(fetchTenantInfoResponse.getTenant().id);
            BIDVault.getInstance().setBidTenant(bIDTenant);
        }
    }

    /**
     * Per-account step of fetchUserAccountsInfo: the account at index i supplies the origin whose
     * info is fetched with the key just received. A failed fetch or missing keys reports false for
     * this account alone.
     */
    private void onServerPublicKeysForAccounts(FetchUserAccountsInfoCallback fetchUserAccountsInfoCallback, List list, int i, BIDTenant bIDTenant, boolean z, String str, ErrorManager.ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        if (z && serverPublicKeys != null) {
            APIKeyPair aPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey());
            fetchUserAccountsInfo(((BIDLinkedAccount) list.get(i)).getOrigin(), aPIKeyPair, bIDTenant, fetchUserAccountsInfoCallback);
            return;
        }
        fetchUserAccountsInfoCallback.onFetchUserAccountsInfo(false, errorResponse);
    }

    /**
     * Reads one origin's account info. The body and then its otpseeds field both go through
     * b_2.b().d with the server and private keys; the otpseeds JSON object maps usernames to
     * seeds, so {"alice":"S1"} becomes alice mapped to S1 and is handed to updateOTPSeeds.
     */
    private void onUserAccountsInfoFetched(FetchUserAccountsInfoCallback fetchUserAccountsInfoCallback, APIKeyPair aPIKeyPair, BIDOrigin bIDOrigin, boolean z, String str, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        if (!z) {
            fetchUserAccountsInfoCallback.onFetchUserAccountsInfo(false, errorResponse);
            return;
        }
        FetchUserAccountResponse fetchUserAccountResponse = BIDUtil.JSONStringToObject(com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data), FetchUserAccountResponse.class);
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        try {
            // Malformed JSON is reported as K_SOMETHING_WENT_WRONG and no seed is changed.
            JSONObject jSONObject = new JSONObject(com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), fetchUserAccountResponse.otpseeds));
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                linkedHashMap.put(next, jSONObject.getString(next));
            }
        } catch (JSONException unused) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
            fetchUserAccountsInfoCallback.onFetchUserAccountsInfo(false, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            return;
        }
        updateOTPSeeds(linkedHashMap, bIDOrigin, fetchUserAccountsInfoCallback);
    }

    /**
     * The key pair uses the sessions service's own public key, not the tenant's server key.
     */
    private void onServicePublicKeyForSession(CaaSAPIs.SDResponse sDResponse, BIDOrigin bIDOrigin, String str, String str2, String str3, GenerateNewSessionListener generateNewSessionListener, boolean z, String str4, ErrorManager.ErrorResponse errorResponse, PublicKeyAPIs.ServicePublicKeyResponse servicePublicKeyResponse) {
        if (z) {
            APIKeyPair aPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), servicePublicKeyResponse.publicKey);
            generateNewSession(sDResponse.sessions, bIDOrigin, str, str2, str3, aPIKeyPair, generateNewSessionListener);
            return;
        }
        generateNewSessionListener.onNewSessionGenerated(false, null, null, errorResponse);
    }

    /**
     * Step after the service directory of the origin's API: the sessions service's public key is
     * fetched, and a failed lookup ends with onNewSessionGenerated(false).
     */
    private void onSessionsSdResponse(BIDOrigin bIDOrigin, String str, String str2, String str3, GenerateNewSessionListener generateNewSessionListener, boolean z, String str4, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse sDResponse) {
        if (z) {
            PublicKeyAPIs.getInstance().fetchServicePublicKey(sDResponse.sessions, (keySuccess, keyMessage, keyError, keyResponse) -> onServicePublicKeyForSession(sDResponse, bIDOrigin, str, str2, str3, generateNewSessionListener, keySuccess, keyMessage, keyError, keyResponse));
        } else {
            generateNewSessionListener.onNewSessionGenerated(false, null, null, errorResponse);
        }
    }

    /**
     * str, the sessions URL passed in as userId, is returned to the listener as requestId.
     */
    private static void onNewSessionResponse(GenerateNewSessionListener generateNewSessionListener, String str, boolean z, String str2, ErrorManager.ErrorResponse errorResponse, SessionApi.GenerateNewSessionResponsePayload generateNewSessionResponsePayload) {
        if (z) {
            generateNewSessionListener.onNewSessionGenerated(true, str, generateNewSessionResponsePayload, null);
        } else {
            generateNewSessionListener.onNewSessionGenerated(false, null, null, errorResponse);
        }
    }

    /**
     * On success the access-code answer goes through b_2.b().d with the server and private keys;
     * an empty result is K_DECRYPTION. An answer that needs a phone and names an SMS number logs
     * an ACR analytics event with str as the user. A successful answer always reports
     * isRegistrationRequired true.
     */
    public static void onAccessCodeValidation(APIKeyPair aPIKeyPair, IADValidationCallback iADValidationCallback, String str, boolean z, String str2, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        if (z) {
            String d = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data);
            if (TextUtils.isEmpty(d)) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DECRYPTION;
                iADValidationCallback.ifAdValidationRequired(false, null, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
                return;
            }
            GetAccessCodeResponse getAccessCodeResponse = BIDUtil.JSONStringToObject(d, GetAccessCodeResponse.class);
            if (getAccessCodeResponse.isPhoneRequired() && !TextUtils.isEmpty(getAccessCodeResponse.getSmsServiceNumber())) {
                AnalyticsHelper.getInstance().logAcrEvent(AnalyticsEvent.E_ACR_PHONE_REQUIRED, new AnalyticsHelper.ACREventData(getAccessCodeResponse.getTenantId(), getAccessCodeResponse.getCommunityId(), str));
            }
            iADValidationCallback.ifAdValidationRequired(true, new BIDGenericResponse(true, getAccessCodeResponse, null), getAccessCodeResponse.getAccessCodePayload().getUserid(), null);
            return;
        }
        iADValidationCallback.ifAdValidationRequired(false, null, null, errorResponse);
    }

    /**
     * Same handling as onAccessCodeValidation, for the non-deprecated listener type.
     */
    public static void onAccessCodeValidationListener(APIKeyPair aPIKeyPair, ADValidationListener aDValidationListener, String str, boolean z, String str2, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        if (z) {
            String d = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data);
            if (TextUtils.isEmpty(d)) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DECRYPTION;
                aDValidationListener.ifAdValidationRequired(false, null, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
                return;
            }
            GetAccessCodeResponse getAccessCodeResponse = BIDUtil.JSONStringToObject(d, GetAccessCodeResponse.class);
            if (getAccessCodeResponse.isPhoneRequired() && !TextUtils.isEmpty(getAccessCodeResponse.getSmsServiceNumber())) {
                AnalyticsHelper.getInstance().logAcrEvent(AnalyticsEvent.E_ACR_PHONE_REQUIRED, new AnalyticsHelper.ACREventData(getAccessCodeResponse.getTenantId(), getAccessCodeResponse.getCommunityId(), str));
            }
            aDValidationListener.ifAdValidationRequired(true, new BIDGenericResponse(true, getAccessCodeResponse, null), getAccessCodeResponse.getAccessCodePayload().getUserid(), null);
            return;
        }
        aDValidationListener.ifAdValidationRequired(false, null, null, errorResponse);
    }

    public static void handleTenantInfoResponse(CommunityInfoCallback communityInfoCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        if (!z) {
            communityInfoCallback.onCommunityInfoResponse(false, null, errorResponse);
        } else {
            communityInfoCallback.onCommunityInfoResponse(true, BIDUtil.objectToJSONString(fetchTenantInfoResponse, Boolean.TRUE), null);
        }
    }

    /**
     * A failed fetch leaves the stored session sources as they were.
     */
    private void onGlobalConfigFetched(boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        if (z) {
            updateTrustedSourceData(str2);
        }
    }

    /**
     * A failed or empty IAL answer is still reported as success, with the stored IAL or 'IAL1'
     * when none is stored, and the fetch error attached. A real answer is saved to the vault
     * before the caller hears of it.
     */
    private static void onIalFetched(IALCallback iALCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        if (!z || TextUtils.isEmpty(str2)) {
            iALCallback.onIALResponse(true, TextUtils.isEmpty(BIDVault.getInstance().getUserIal()) ? "IAL1" : BIDVault.getInstance().getUserIal(), errorResponse);
            return;
        }
        BIDVault.getInstance().setUserIal(str2);
        iALCallback.onIALResponse(z, str2, errorResponse);
    }

    private static void forwardKycResponse(KYCCallback kYCCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        kYCCallback.onKYCResponse(z, str2, errorResponse);
    }

    private static void forwardMessageGateways(MessageGatewaysCallback messageGatewaysCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, ArrayList arrayList) {
        messageGatewaysCallback.onMessageGatewaysResponse(z, arrayList, errorResponse);
    }

    @Keep
    public interface AccessCodeCallback {
        void onAccessCodeResponse(boolean b, CreateAccessCodeResponse accessCodeResponse, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * The interface ial callback.
     */
    @Keep
    public interface IALCallback {
        /**
         * On ial response callback.
         *
         * @param status        the status
         * @param ial           the ial
         * @param errorResponse the error response
         */
        void onIALResponse(boolean status, String ial, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * The interface message gateway callback.
     */
    @Keep
    public interface MessageGatewaysCallback {
        /**
         * Gateway api response.
         *
         * @param status      the status
         * @param gateways    the gateways
         * @param errResponse the err response
         */
        void onMessageGatewaysResponse(boolean status, ArrayList<MessageGateway> gateways, ErrorManager.ErrorResponse errResponse);
    }

    public interface ResultCallback {
        void onResult(boolean success, String response, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * response is the credential string passed by deliverVC; the status message is dropped.
     */
    @Keep
    public interface VCCallback {
        void onVCResponse(boolean value, String response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface VPCallback {
        void onVPResponse(boolean value, String response, ErrorManager.ErrorResponse errorResponse);
    }

    public static void deliverPasswordPolicyResult(PasswordPolicyCallback callback, boolean success, String message,
            ErrorManager.ErrorResponse error, BIDPasswordPolicy policy) {
        if (success) {
            callback.onPasswordPolicyResponse(true, policy, null);
        } else {
            callback.onPasswordPolicyResponse(false, policy, error);
        }
    }

    /**
     * Second step of the removal check for one origin: positions is the shared countdown and
     * accounts the shared result list. A failed key fetch or missing keys is reported straight to
     * the caller with the fetch error.
     */
    public void onRemovedAccountsKeysFetched(UserAccountsRemovedCallback callback, BIDTenant tenant,
            BIDOrigin origin, int[] positions, List accounts, boolean success, String message,
            ErrorManager.ErrorResponse error, ServerPublicKeys keys) {
        if (success && keys != null) {
            getRemovedAccountList(new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                    applicationWallet.getPublicKey(), keys.getPublicKey()), tenant, origin, positions, accounts, callback);
            return;
        }
        callback.onUserAccountsRemoved(false, null, error);
    }

    /**
     * Returns a new empty list; the origin is not used.
     */
    public static List resolveOrigin(BIDOrigin origin) {
        return new ArrayList<>();
    }

    /**
     * userId is compared as given, while the account's ID is lower-cased first, so the caller
     * passes an already lower-cased ID.
     */
    private static boolean matchesUserId(BIDLinkedAccount account, String userId) {
        return userId.equals(account.getUserId().toLowerCase());
    }

    private static List newRemovedListForOrigin(BIDOrigin origin) {
        return new ArrayList<>();
    }

    private static void deliverScopes(GetScopeCallback callback, LinkedHashMap scopeData) {
        callback.onGetScopeResponse(scopeData, null);
    }

    /**
     * Runs after the IAL fetch in getScopes; the fetch's status and error are not consulted, and
     * the scope data is delivered with a null error.
     */
    private void fetchScopeData(String dns, String community, String scopes, String credential, String userId,
            BIDOrigin origin, GetScopeCallback callback, boolean success, String ial, ErrorManager.ErrorResponse error) {
        BIDScopesProvider.getInstance(context, dns, community)
                .checkAndGetScopeData(scopes, credential, userId, origin, true, ial,
                        scopeData -> deliverFetchedScopes(callback, scopeData));
    }

    private static void deliverFetchedScopes(GetScopeCallback callback, LinkedHashMap scopeData) {
        callback.onGetScopeResponse(scopeData, null);
    }

    /**
     * The public key fetched for url goes into the key pair for the session request; a failed
     * fetch ends with onNewSessionReceived(false) and the fetch error.
     */
    private void onSessionServiceKeyFetched(String url, String requestData, GetNewSessionListener listener,
            boolean success, String message, ErrorManager.ErrorResponse error,
            PublicKeyAPIs.ServicePublicKeyResponse keyResponse) {
        if (success) {
            getSessionResponse(url, requestData,
                    new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(),
                            keyResponse.publicKey), listener);
        } else {
            listener.onNewSessionReceived(false, null, error);
        }
    }

    private static void deliverSessionResponse(GetNewSessionListener listener, boolean success, String message,
            ErrorManager.ErrorResponse error, String sessionResponse) {
        listener.onNewSessionReceived(success, sessionResponse, error);
    }

    private static void deliverVC(VCCallback callback, boolean success, String message,
            ErrorManager.ErrorResponse error, String vc) {
        callback.onVCResponse(success, vc, error);
    }

    public static void deliverVPResult(VPCallback callback, boolean success, String message,
            ErrorManager.ErrorResponse error, String vp) {
        callback.onVPResponse(success, vp, error);
    }

    /**
     * Enabled only when the liveid_selfie settings exist and restore_wallet_enabled is true. A
     * missing flag makes getBoolean throw, which is also reported as false.
     */
    private void onRestoreWalletSettingsFetched(RestoreWalletEnabledCallback callback, boolean success,
            String settings, ErrorManager.ErrorResponse error) {
        if (!success) {
            callback.onRestoreWalletEnabled(false);
            return;
        }
        try {
            JSONObject liveIDSelfieSettings = getLiveIDSelfieSettings(settings);
            callback.onRestoreWalletEnabled(liveIDSelfieSettings != null
                    && liveIDSelfieSettings.getBoolean("restore_wallet_enabled"));
        } catch (Exception e) {
            callback.onRestoreWalletEnabled(false);
        }
    }

    /**
     * Runs after the IAL fetch in migrateData; the fetch's status and error are not consulted.
     */
    private void startDataMigration(Context context, APIKeyPair pair, BIDTenant tenant, BIDTenant appTenant,
            boolean migrationOption, DataMigrationHelper.IMigrationListener listener, boolean success, String ial,
            ErrorManager.ErrorResponse error) {
        DataMigrationHelper.getInstance().startMigration(context, pair, tenant, appTenant, getDID(), migrationOption,
                ial, listener);
    }

    private static void deliverPollSessionResult(PollSessionCallback callback, boolean success, String message,
            ErrorManager.ErrorResponse error, String sessionResult) {
        callback.onPollSessionResponse(success, sessionResult, error);
    }

    /**
     * Polls the document session with the docuverify service's own key; requestId here is the
     * device ID chosen in pollDocumentSession.
     */
    public void onDocuVerifyKeyFetched(PollSessionCallback callback, Context context, String sessionId,
            String requestId, CaaSAPIs.SDResponse serviceDirectory, boolean success, String message,
            ErrorManager.ErrorResponse error, PublicKeyAPIs.ServicePublicKeyResponse keyResponse) {
        if (!success) {
            callback.onPollSessionResponse(false, null, error);
            return;
        }
        APIKeyPair pair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                applicationWallet.getPublicKey(), keyResponse.publicKey);
        UserAPI.initialize(context);
        UserAPI.getInstance().pollSession(context, sessionId, requestId, pair, serviceDirectory.docuverify,
                (pollSuccess, pollMessage, pollError, sessionResult) ->
                        deliverPollSessionResult(callback, pollSuccess, pollMessage, pollError, sessionResult));
    }

    /**
     * Needs a docuverify URL in the app tenant's service directory, else K_SERVICE_URL_NOT_SET,
     * and fetches that service's public key next.
     */
    private void onServiceDirectoryFetched(PollSessionCallback callback, Context context, String sessionId,
            String requestId, boolean success, String message, ErrorManager.ErrorResponse error,
            CaaSAPIs.SDResponse serviceDirectory) {
        if (!success) {
            callback.onPollSessionResponse(false, null, error);
            return;
        }
        if (TextUtils.isEmpty(serviceDirectory.docuverify)) {
            callback.onPollSessionResponse(false, null,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET.getCode(),
                            ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET.getMessage()));
            return;
        }
        PublicKeyAPIs.getInstance()
                .fetchServicePublicKey(serviceDirectory.docuverify,
                        (keySuccess, keyMessage, keyError, keyResponse) -> onDocuVerifyKeyFetched(callback, context,
                                sessionId, requestId, serviceDirectory, keySuccess, keyMessage, keyError, keyResponse));
    }

    /**
     * Follow-up of a successful licence recheck: stores the licence, fetches IDs for the root or
     * app tenant when both of its IDs are empty, applies presets for the current IAL, and
     * refreshes the global configuration for the root tenant's DNS. Neither tenant fetch is
     * awaited.
     */
    public void onLicenseIALChecked(BIDLicense license, APIKeyPair pair, boolean success, String ial,
            ErrorManager.ErrorResponse error) {
        if (license != null) {
            BIDLicenseValidator.getInstance().setLicense(license);
        }
        if (TextUtils.isEmpty(tenant.getCommunityId()) && TextUtils.isEmpty(tenant.getTenantId())) {
            fetchTenantInfo(tenant);
        }
        if (TextUtils.isEmpty(mAppTenant.getCommunityId()) && TextUtils.isEmpty(mAppTenant.getTenantId())) {
            fetchAppTenantInfo(mAppTenant);
        }
        BIDAuthProvider.getInstance().handlePreset(context, pair, tenant, getDID(), ial);
        getGlobalConfigurations(tenant.getDns(), pair);
    }

    /**
     * A failed recheck calls no callback; it broadcasts BlockIDSDKResetNotification locally with a
     * code and the message 'License check issue'.
     */
    public void onLicenseChecked(APIKeyPair pair, boolean success, String message, ErrorManager.ErrorResponse error,
            BIDLicense license) {
        if (success) {
            getIAL((ialSuccess, ial, ialError) -> onLicenseIALChecked(license, pair, ialSuccess, ial, ialError));
        } else {
            // The code joins the reset code and the server code as decimal strings, so codes 12
            // and 401 give 12401; the joined value must fit in an int for parseInt.
            Intent intent = new Intent("BlockIDSDKResetNotification");
            // Reset code is the SDK reset code followed by the server error code
            intent.putExtra("code",
                    Integer.parseInt("" + ErrorManager.CustomErrors.K_SDK_RESET.getCode() + error.getCode()));
            intent.putExtra("message", "License check issue");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Adds the redeemed account unless the user is already linked, which fails with
     * K_USERID_ALREADY_EXITS; the first account linked becomes the selected one. A null redeem
     * response still reports success without adding anything.
     */
    private static void onUserExistChecked(AddScepAccountCallback callback,
            AccessCodeRedeemResponse redeemResponse, boolean exists) {
        if (exists) {
            callback.onScepAccountAdded(false,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_USERID_ALREADY_EXITS.getCode(),
                            ErrorManager.CustomErrors.K_USERID_ALREADY_EXITS.getMessage()));
            return;
        }
        if (redeemResponse != null) {
            List<BIDLinkedAccount> list = BIDVault.getInstance().getLinkedAccounts();
            if (list == null) {
                list = new ArrayList<>();
            }
            BIDLinkedAccount account = new BIDLinkedAccount();
            account.setUserId(redeemResponse.getUserId());
            account.setSmartcardhash(redeemResponse.getScep_hash());
            account.setSceptoken(redeemResponse.getScep_privatekey());
            account.setScepExpiry(redeemResponse.getScepExpiry());
            account.setOrigin(redeemResponse.getOrigin());
            account.setAccount(redeemResponse.getAccount());
            list.add(account);
            BIDVault.getInstance().setLinkedAccounts(list);
            if (BIDVault.getInstance().getSelectedAccount() == null) {
                BIDVault.getInstance().setSelectedAccount(account);
            }
        }
        callback.onScepAccountAdded(true, null);
    }

    /**
     * Result of the redemption. With neither a user nor an account ID nothing is linked and
     * success is reported at once; otherwise the redeemed origin is checked for an existing link
     * before the account is added.
     */
    private void onAccessCodeRedeemed(String userId, String accountId, AddScepAccountCallback callback, String acr,
            boolean success, String message, ErrorManager.ErrorResponse error,
            AccessCodeRedeemResponse redeemResponse) {
        if (success) {
            if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(accountId)) {
                callback.onScepAccountAdded(true, null);
                return;
            }
            checkUserExist(userId, redeemResponse.getOrigin(),
                    exists -> onUserExistChecked(callback, redeemResponse, exists));
        } else {
            callback.onScepAccountAdded(false, error);
        }
        // The ACR redemption event is logged for any non-empty acr, on success and failure alike,
        // after the callback or link check has been started.
        if (!TextUtils.isEmpty(acr)) {
            AnalyticsHelper.getInstance().logStatusEvent(AnalyticsEvent.E_ACR_REDEMPTION, success);
        }
    }

    /**
     * Runs after the IAL fetch in redeemMagicLinkCode; the fetch's status and error are not
     * consulted, and UserAPI gets the context before the call.
     */
    private void redeemAccessCodeWithIAL(String magicLinkCode, String userId, String accountId, String acr,
            BIDTenant tenant, APIKeyPair pair, String redeemParam1, String redeemParam2, String redeemParam3,
            String redeemParam4, String redeemParam5, String redeemParam6, String redeemParam7, String redeemParam8,
            AddScepAccountCallback callback, boolean success, String ial, ErrorManager.ErrorResponse error) {
        UserAPI.initialize(context);
        UserAPI.getInstance()
                .redeemAccessCode(licenseKey, getDID(), ial, magicLinkCode, userId, accountId, acr, tenant, pair,
                        redeemParam1, redeemParam2, redeemParam3, redeemParam4, redeemParam5, redeemParam6,
                        redeemParam7, redeemParam8,
                        (redeemSuccess, redeemMessage, redeemError, redeemResponse) -> onAccessCodeRedeemed(userId,
                                accountId, callback, acr, redeemSuccess, redeemMessage, redeemError, redeemResponse));
    }

    /**
     * Passes to the private registerDocument by position: documentType becomes docScanResult, the
     * two flags become isVerified and isForceUpdate, ial becomes documentID, and sessionId and
     * documentId become clientID and clientSecret.
     */
    private void continueDocumentRegistration(LinkedHashMap documentData, String documentType,
            BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean firstOption, boolean secondOption,
            String sessionId, String documentId, boolean ialSuccess, String ial, ErrorManager.ErrorResponse error) {
        registerDocument(documentData, documentType, listener, firstOption, secondOption, ial, sessionId, documentId);
    }

    /**
     * Reads the face-compare answer: the first entry of the result's certifications must have
     * verified true. A missing entry, missing flag or parse error counts as no match, which fails
     * with K_LIVEID_DOC_FACE_NOT_MATCH carrying the raw result; a match goes on to enrol the
     * LiveID with the document.
     */
    private void onFaceCompareVerified(BIDDocumentProvider.IDocumentEnrollmentListener listener, APIKeyPair pair,
            Bitmap faceBitmap, String liveIdInfo, String liveIdDetail, LinkedHashMap documentData, String documentType,
            boolean firstOption, boolean secondOption, String sessionId, String documentId, boolean verified,
            String result, ErrorManager.ErrorResponse error) {
        if (!verified) {
            listener.onEnrollment(false, error);
            return;
        }
        boolean faceMatched;
        try {
            UserAPI.DocuVerifyResult verifyResult = BIDUtil.JSONStringToObject(result, UserAPI.DocuVerifyResult.class);
            JSONArray certifications = new JSONObject(verifyResult.result).getJSONArray("certifications");
            JSONObject certification;
            if (certifications.length() > 0) {
                certification = certifications.getJSONObject(0);
            } else {
                certification = null;
            }
            if (certification != null && certification.has("verified")) {
                faceMatched = certification.getBoolean("verified");
            } else {
                faceMatched = false;
            }
        } catch (Exception e) {
            faceMatched = false;
        }
        if (!faceMatched) {
            listener.onEnrollment(false,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_DOC_FACE_NOT_MATCH.getCode(),
                            ErrorManager.CustomErrors.K_LIVEID_DOC_FACE_NOT_MATCH.getMessage(), result));
            return;
        }
        enrollLiveIDWithDocument(pair, faceBitmap, liveIdInfo, liveIdDetail, documentData, documentType, firstOption,
                secondOption, sessionId, documentId, listener);
    }

    /**
     * Runs once validateDocument accepted the document. An identity document's face is first
     * compared with the live image through verifyDocument; other categories go straight to LiveID
     * enrolment. A rejected validation ends with its error.
     */
    private void enrollDocumentWithLiveID(BIDDocumentProvider.IDocumentEnrollmentListener listener,
            LinkedHashMap documentData, Context context, Bitmap faceBitmap, String sessionId, String documentId,
            APIKeyPair pair, String liveIdInfo, String liveIdDetail, String documentType, boolean firstOption,
            boolean secondOption, boolean success, ErrorManager.ErrorResponse error) {
        if (!success) {
            listener.onEnrollment(false, error);
            return;
        }
        Object category = documentData.get("category");
        Objects.requireNonNull(category);
        if (category.toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
            UserAPI.initialize(context);
            String liveIdImage = BitmapUtils.encodeToBase64(faceBitmap, Bitmap.CompressFormat.JPEG, 100);
            // 'face' was required by validateIdentityDocument in validateDocument before this
            // point; newlines are stripped from both images before sending.
            String documentFace = documentData.get("face").toString();
            LinkedHashMap<String, Object> faceCompareData = new LinkedHashMap<>();
            // The live image is JPEG at quality 100, and the comparison request is identified as
            // '<DID>.face_compare' with purpose doc_enrollment.
            faceCompareData.put("id", getInstance().getDID() + ".face_compare");
            faceCompareData.put("type", "face_compare");
            faceCompareData.put("image1", liveIdImage.replace("\n", ""));
            faceCompareData.put("image2", documentFace.replace("\n", ""));
            faceCompareData.put("purpose", "doc_enrollment");
            verifyDocument(faceCompareData, new String[]{"face_compare"}, sessionId, documentId,
                    (verified, result, verifyError) -> onFaceCompareVerified(listener, pair, faceBitmap, liveIdInfo,
                            liveIdDetail, documentData, documentType, firstOption, secondOption, sessionId,
                            documentId, verified, result, verifyError));
        } else {
            enrollLiveIDWithDocument(pair, faceBitmap, liveIdInfo, liveIdDetail, documentData, documentType,
                    firstOption, secondOption, sessionId, documentId, listener);
        }
    }

    /**
     * Same positional mapping as continueDocumentRegistration; the IAL status and error are not
     * consulted.
     */
    private void continueRegistrationWithIAL(LinkedHashMap documentData, String documentType,
            BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean firstOption, boolean secondOption,
            String sessionId, String documentId, boolean ialSuccess, String ial, ErrorManager.ErrorResponse error) {
        registerDocument(documentData, documentType, listener, firstOption, secondOption, ial, sessionId, documentId);
    }

    /**
     * Runs after the new image was checked against the registered LiveID: a match fetches the IAL
     * and registers the document, a mismatch ends with the verification error.
     */
    private void onDocumentRegistrationChecked(BIDDocumentProvider.IDocumentEnrollmentListener listener,
            LinkedHashMap documentData, String documentType, boolean firstOption, boolean secondOption,
            String sessionId, String documentId, boolean success, ErrorManager.ErrorResponse error) {
        if (!success) {
            listener.onEnrollment(success, error);
            return;
        }
        getIAL((ialSuccess, ial, ialError) -> continueRegistrationWithIAL(documentData, documentType, listener,
                firstOption, secondOption, sessionId, documentId, ialSuccess, ial, ialError));
    }

    /**
     * Runs after DocumentEnrollmentManager accepted an identity document. The ial slot receives
     * registerDocument's documentID, which continueDocumentRegistration filled with the fetched
     * IAL.
     */
    private void enrollDocumentIfAllowed(BIDDocumentProvider.IDocumentEnrollmentListener listener,
            LinkedHashMap documentData, APIKeyPair pair, boolean firstOption, boolean secondOption, String ial,
            boolean success, ErrorManager.ErrorResponse error) {
        if (!success) {
            listener.onEnrollment(success, error);
            return;
        }
        BIDDocumentProvider.getInstance().enrollDocument(documentData, context, pair, tenant, getDID(), firstOption,
                secondOption, ial, listener);
    }

    private static void deliverFIDO2Result(FIDO2Callback callback, boolean success, String message,
            ErrorManager.ErrorResponse error) {
        callback.onFIDO2Response(success, error);
    }

    /**
     * The user ID is trimmed before registration; the IAL status and error are not consulted, and
     * the registration's message is dropped.
     */
    private static void registerFIDO2KeyWithIAL(Context context, APIKeyPair pair, String userId, String displayName,
            String keyTag, FIDO2KeyType type, String serviceUrl, FIDO2Callback callback, boolean success, String ial,
            ErrorManager.ErrorResponse error) {
        FIDO2NativeHelper.getInstance().registerKeyForUser(context, pair, userId.trim(), displayName, keyTag, type,
                serviceUrl, ial,
                (keySuccess, keyMessage, keyError) -> deliverFIDO2Result(callback, keySuccess, keyMessage, keyError));
    }

    /**
     * Reports success in every case; the selected copy is replaced only when it is the same
     * account.
     */
    private static void onFIDO2SelectedAccountChecked(BIDLinkedAccount account, FIDO2Callback callback,
            ErrorManager.ErrorResponse error, boolean sameAccount) {
        if (sameAccount) {
            BIDVault.getInstance().setSelectedAccount(account);
        }
        callback.onFIDO2Response(true, error);
    }

    /**
     * A cross-platform key only flags the account as having an external key registered; other key
     * types store the returned key ID. The entry at position is replaced and the list saved before
     * the selected copy is checked.
     */
    private static void onFIDO2KeyRegistered(FIDO2Callback callback, FIDO2KeyType type, BIDLinkedAccount account,
            List accounts, int position, boolean success, String keyId, ErrorManager.ErrorResponse error) {
        if (!success) {
            callback.onFIDO2Response(false, error);
            return;
        }
        if (type.getValue().equalsIgnoreCase(FIDO2KeyType.CROSS_PLATFORM.getValue())) {
            account.setExternalKeyRegistered(true);
        } else {
            account.setFidoKeyId(keyId);
        }
        accounts.set(position, account);
        BIDVault.getInstance().setLinkedAccounts(accounts);
        BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
        LinkedAccountResolver.getInstance()
                .verifyLinkedAccountMatch(selectedAccount, account,
                        sameAccount -> onFIDO2SelectedAccountChecked(account, callback, error, sameAccount));
    }

    private static void registerFIDO2KeyForAccountWithIAL(Context context, APIKeyPair pair, BIDLinkedAccount account,
            FIDO2KeyType type, String serviceUrl, FIDO2Callback callback, List accounts, int position, boolean success,
            String ial, ErrorManager.ErrorResponse error) {
        FIDO2NativeHelper.getInstance().registerKey(context, pair, account, type, serviceUrl, ial,
                (keySuccess, keyId, keyError) -> onFIDO2KeyRegistered(callback, type, account, accounts, position,
                        keySuccess, keyId, keyError));
    }

    /**
     * The account must be found in the vault list, else USER_NOT_LINKED. The key pair has no
     * server key, and serviceUrl receives registerFIDO2Key's keyName; the list position found is
     * where the updated account is written back.
     */
    private void onFIDO2AccountLinkChecked(FIDO2Callback callback, Context context, BIDLinkedAccount account,
            FIDO2KeyType type, String serviceUrl, List accounts, boolean linked, BIDLinkedAccount linkedAccount,
            int position) {
        if (!linked) {
            callback.onFIDO2Response(false,
                    new ErrorManager.ErrorResponse(ErrorManager.FIDO2.USER_NOT_LINKED.getCode(),
                            ErrorManager.FIDO2.USER_NOT_LINKED.getMessage()));
            return;
        }
        APIKeyPair pair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                applicationWallet.getPublicKey(), null);
        getIAL((ialSuccess, ial, ialError) -> registerFIDO2KeyForAccountWithIAL(context, pair, account, type,
                serviceUrl, callback, accounts, position, ialSuccess, ial, ialError));
    }

    private static void onScepCertificateReceived(BIDLinkedAccount account, List accounts, int position,
            SCEPCertificateCallback callback, boolean success, String message, ErrorManager.ErrorResponse error,
            BIDLinkedAccount updatedAccount) {
        BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
        LinkedAccountResolver.getInstance()
                .verifyLinkedAccountMatch(selectedAccount, account,
                        sameAccount -> onRequestSCEPCertificateResult(success, error, account, accounts, position,
                                callback, updatedAccount, sameAccount));
    }

    /**
     * handleRestoreUserDataResponse always passes null for userId.
     */
    @Keep
    public interface IAccountRestoreListener {
        void onAccountRestoreListener(boolean isSuccess, ErrorResponse errorResponse, String userId);
    }

    /**
     * Called from setLicenseKey once the SDK is ready; uses the stored server key and the root
     * tenant, and the answer goes to app.callbacks.ResultCallback.
     */
    private void reCheckLicense() {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        LicenseManager.getInstance().fetchLicense(context, tenant, apiKeyPair, new app.callbacks.ResultCallback(this, apiKeyPair, 0));
    }

    private void redeemMagicLinkCode(String code, String userId, String origin, String requestUrl, BIDTenant tenant, APIKeyPair apiKeyPair,
            String keyHash, String privateKey, AddScepAccountCallback callback, String friendlyName, String userName, String password,
            String issuer, String certificate, String challenge) {
        // The magic link is redeemed once the user's IAL is known
        getIAL((isSuccess, ial, errorResponse) -> redeemAccessCodeWithIAL(code, userId, origin, requestUrl, tenant, apiKeyPair, keyHash,
                privateKey, friendlyName, userName, password, issuer, certificate, challenge, callback, isSuccess, ial, errorResponse));
    }

    /**
     * Step 1 of tenant setup. The numbered sdkSetup_ methods run in order, each started from the
     * previous step's result handler, and any failure ends setup with onTenantResponse(false).
     */
    private void sdkSetup_1_getAppTenantDetails(BIDTenant tenant, BlockIDSDK.TenantCallback listener) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new AppTenantCallback(this, listener, tenant));
    }

    /**
     * The service directory at the app tenant's DNS names the root tenant's service in its
     * global_caas entry.
     */
    private void sdkSetup_2_getRootTenantDNS(BIDTenant tenant, BlockIDSDK.TenantCallback listener) {
        CaaSAPIs.getInstance().getSD(tenant.getDns(), new DocumentFetchCallback(this, listener, tenant, 1));
    }

    /**
     * The root tenant has no tag and the community 'default'; its DNS is the global_caas URL from
     * step 2.
     */
    private void sdkSetup_3_getRootTenantDetails(String rootTenant, BIDTenant appTenant, BlockIDSDK.TenantCallback listener) {
        BIDTenant tempTenant = new BIDTenant(null,"default",rootTenant);

        TenantInfoApi.getInstance().fetchTenantInfo(tempTenant, new app.callbacks.TenantCallback(this, listener, tempTenant, appTenant, 1));
    }

    private void sdkSetup_4_getServerPublicKey(BIDTenant tempTenant, BIDTenant appTenant, BlockIDSDK.TenantCallback listener) {
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(tempTenant.getDns(), tempTenant.getCommunity(), tempTenant.getTenantTag(),
                new app.callbacks.TenantCallback(this, listener, tempTenant, appTenant, 0));
    }

    /**
     * Unlike the other steps, the licence answer arrives in a lambda that calls
     * handleCheckLicenseResponse with all the state gathered so far.
     */
    private void sdkSetup_5_checkLicense(BIDTenant tempTenant, BIDTenant appTenant, BIDWallet wallet,  ServerPublicKeys serverPublicKeys, TenantCallback listener) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, wallet.getPrivateKey(), wallet.getPublicKey(), serverPublicKeys.getPublicKey());
        LicenseManager.getInstance().fetchLicense(context, tempTenant, apiKeyPair, (success, message, errorResponse, licenseResponse) ->
                handleCheckLicenseResponse(listener, tempTenant, appTenant, wallet, serverPublicKeys, apiKeyPair, success, message, errorResponse, licenseResponse));
    }

    /**
     * Fetches the configuration for the root tenant's DNS with the licence-checked key pair.
     */
    private void sdkSetup_6_getGlobalConfig(BIDTenant tenant, APIKeyPair apiKeyPair, TenantCallback listener) {
        ConfigurationAPIs.getInstance().getConfigurations(tenant.getDns(), context, apiKeyPair, new TenantCallback2(this, listener, tenant, 0));
    }

    /**
     * Keeps both tenants and saves them to the vault. It throws AssertionError without a licence
     * key, and when either tenant is already held outside restore mode.
     */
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

    /**
     * Validation chain before a non-LiveID document is enrolled: restore mode, lock, mandatory
     * attributes, LiveID type, licence module for the category and duplicates. proofedBy defaults
     * to 'blockid' and verifiedScan is set from docScanResult. Identity documents also need the
     * name, date, face and image fields and a registered LiveID, and pass
     * DocumentEnrollmentManager before enrolment; misc documents are enrolled directly.
     */
    private void registerDocument(LinkedHashMap<String, Object> docAttributes, String docScanResult, BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean isVerified, boolean isForceUpdate, String documentID, String clientID, String clientSecret) {
        if (isRestoreModeOn()) {
            listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_REGISTRATION_NOT_ALLOWED.getCode(), ErrorManager.CustomErrors.K_REGISTRATION_NOT_ALLOWED.getMessage()));
            return;
        }

        try {
            // The key pair is built before the lock check; a missing wallet throws here and ends
            // in K_SOMETHING_WENT_WRONG through the catch.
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

            // A LIVE_ID type is refused either way: K_LIVEID_ENROLLED when one is already
            // registered, K_LIVEID_CANNOT_BE_ENROLLED otherwise.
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

            // Each category needs its licence module; a category outside both enums cannot reach
            // here because checkMandatoryAttributes rejects it.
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
                    // The MD5 is taken after proofedBy may have been defaulted, so a matching scan
                    // hash must cover the map including proofedBy; an empty docScanResult leaves
                    // verifiedScan false.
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

                // DocumentEnrollmentManager receives clientID and clientSecret; its verdict
                // continues in enrollDocumentIfAllowed.
                DocumentEnrollmentManager.getInstance().enroll(context, apiKeyPair, tenant, docAttributes, clientID, clientSecret, (status1, error1) ->
                        enrollDocumentIfAllowed(listener, docAttributes, apiKeyPair, isVerified, isForceUpdate, documentID, status1, error1));
            } else {
                BIDDocumentProvider.getInstance().enrollDocument(docAttributes, context, apiKeyPair, tenant, getDID(), isVerified, isForceUpdate, documentID, listener);
            }

        } catch (Exception ex) {
            listener.onEnrollment(false, new ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()));
        }
    }

    /**
     * Pre-check used when no LiveID is registered yet: the same mandatory, LiveID-type,
     * licence-module and duplicate checks as registerDocument, with no lock check here. Identity
     * documents must also pass validateIdentityDocument and DocumentEnrollmentManager; misc
     * documents are approved with onEnrollment(true) and no request.
     */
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
                // An existing document falls through to K_DOCUMENT_ENROLLED below.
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

    /**
     * Checks firstName, lastName, doe, dob, face and image in that order and returns the first
     * missing one's error, or null when all are present.
     */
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

    /**
     * userId and channelId receive the email and device ID from unlinkAccountStep;
     * UnlinkUserCallback carries the account to the vault update.
     */
    private void unlinkUser(String userId, String channelId, BIDLinkedAccount bidLinkedAccount, APIKeyPair apiKeyPair, UnlinkAccountCallback unlinkAccountCallback) {
        UserAPI.initialize(context);
        UserAPI.getInstance().unlinkUser(userId, channelId, getDID(), bidLinkedAccount, apiKeyPair, new UnlinkUserCallback(bidLinkedAccount, unlinkAccountCallback, 1));
    }

    /**
     * Reads data, then mobile_app_configs with the package name's dots turned into underscores,
     * then blockidsdk, then trusted_session_sources. Any missing level or malformed JSON leaves
     * the collected list empty.
     */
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

        // An empty list leaves the vault unchanged, so a configuration without sources never wipes
        // stored ones, and isTrustedSessionSource keeps using whatever it used before.
        if (trustedSessionSources.size() > 0) {
            // Saving session sources in the vault
            BIDVault.getInstance().setTrustedSessionSources(trustedSessionSources);
        }
    }

    //---------*** IMPLEMENTATION: RESTORE MODE ************-----------//
    private void resetRestoreMode() {
        mIsRestoreMode = false;
    }

    /**
     * UserName receives the device ID from handleRestoreWalletLicenseResponse. fetchConfig applies
     * its own lock check once the SDK is ready.
     */
    private void restoreWalletWithLiveIDSelfie(Context displayActivity, BIDTenant tenant, APIKeyPair apiKeyPair, String UserName, RestoreWalletWithLiveIDCallback restoreWalletWithLiveIDCallback) {
        fetchConfig(tenant.getDns(), new ConfigCallback(this, restoreWalletWithLiveIDCallback, displayActivity, tenant, apiKeyPair, UserName));
    }

    // Entry points used by the callback classes to reach the response handlers
    public static void dispatchVCResponse(VCCallback vcCallback, boolean isSuccess, String message, ErrorResponse errorResponse, String vc) {
        deliverVC(vcCallback, isSuccess, message, errorResponse, vc);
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

    public static void dispatchIALResponse(IALCallback ialCallback, boolean isSuccess, String message, ErrorResponse errorResponse, String ial) {
        onIalFetched(ialCallback, isSuccess, message, errorResponse, ial);
    }

    public static void onUnlinkUserResult(BIDLinkedAccount bidLinkedAccount, UnlinkAccountCallback unlinkAccountCallback,
            ErrorResponse errorResponse, boolean isSuccess) {
        handleUnlinkUserResponse(bidLinkedAccount, unlinkAccountCallback, errorResponse, isSuccess);
    }

    public static void onGlobalConfigurationsResult(BlockIDSDK blockIDSDK, boolean isSuccess, String message, ErrorResponse errorResponse,
            String configurations) {
        blockIDSDK.onGlobalConfigFetched(isSuccess, message, errorResponse, configurations);
    }

    public static void onRegisterFIDO2KeyResult(Context context, APIKeyPair apiKeyPair, String userName, String tenantDns,
            String communityName, FIDO2KeyType keyType, String keyName, FIDO2Callback fido2Callback, boolean isSuccess, String message,
            ErrorResponse errorResponse) {
        registerFIDO2KeyWithIAL(context, apiKeyPair, userName, tenantDns, communityName, keyType, keyName, fido2Callback, isSuccess,
                message, errorResponse);
    }

    public static void onCreateAccessCodeResult(AccessCodeCallback accessCodeCallback, boolean isSuccess, String message,
            ErrorResponse errorResponse, CreateAccessCodeResponse accessCodeResponse) {
        onCreateAccessCodeResponse(accessCodeCallback, isSuccess, message, errorResponse, accessCodeResponse);
    }

    public static void onCheckIfADRequiredResult(BlockIDSDK blockIDSDK, IADValidationCallback listener, String dnsName, String tenantName,
            String userId, String appId, boolean isSuccess, String message, ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        blockIDSDK.onADServerKeysReceived(listener, dnsName, tenantName, userId, appId, isSuccess, message, errorResponse,
                serverPublicKeys);
    }

    public static void dispatchUnenrollPinResponse(BlockIDSDK blockIDSDK, APIKeyPair apiKeyPair,
            BIDDocumentProvider.IDocumentUnEnrollmentListener listener, boolean isSuccess, String message, ErrorResponse errorResponse) {
        blockIDSDK.handleUnenrollPinResponse(apiKeyPair, listener, isSuccess, message, errorResponse);
    }

    public static void dispatchRestoreUserDataResponse(IAccountRestoreListener listener, boolean isSuccess, LinkedHashMap userData,
            ErrorResponse errorResponse) {
        handleRestoreUserDataResponse(listener, isSuccess, userData, errorResponse);
    }

    public static void onSessionPublicKeyResult(BlockIDSDK blockIDSDK, String session, String sessionID,
            GetNewSessionListener getNewSessionListener, boolean isSuccess, String message, ErrorResponse errorResponse,
            PublicKeyAPIs.ServicePublicKeyResponse serverPublicKeyResponse) {
        blockIDSDK.onSessionServiceKeyFetched(session, sessionID, getNewSessionListener, isSuccess, message, errorResponse,
                serverPublicKeyResponse);
    }

    public static void onFetchTenantInfoResult(BIDTenant tenant, boolean isSuccess, String message, ErrorResponse errorResponse,
            TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        onTenantInfoFetched(tenant, isSuccess, message, errorResponse, fetchTenantInfoResponse);
    }

    // Static relays through which the callback classes reach the private response handlers.
    public static void notifyPollSessionResponse(final PollSessionCallback pollSessionCallback, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, String session) {
        deliverPollSessionResult(pollSessionCallback, isSuccess, mode, errorResponse, session);
    }

    public static void notifyMessageGatewaysResponse(final MessageGatewaysCallback messageGatewaysCallback, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, ArrayList messageGateways) {
        forwardMessageGateways(messageGatewaysCallback, isSuccess, mode, errorResponse, messageGateways);
    }

    public static void notifyFetchUserAccountsInfo(BlockIDSDK blockIDSDK, final FetchUserAccountsInfoCallback fetchUserAccountsInfoCallback, List accountsInfo, int index, BIDTenant attrTenant, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        blockIDSDK.onServerPublicKeysForAccounts(fetchUserAccountsInfoCallback, accountsInfo, index, attrTenant, isSuccess, mode, errorResponse, serverPublicKeys);
    }

    public static void notifyResetPasswordResponse(final ResetPasswordCallback resetPasswordCallback, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        handleResetPasswordResponse(resetPasswordCallback, isSuccess, mode, errorResponse, baseAPIResponse);
    }

    public static void notifySCEPCertificateResponse(BlockIDSDK blockIDSDK, final SCEPCertificateCallback scepCertificateCallback, BIDLinkedAccount account, List linkedAccounts, boolean isFound, BIDLinkedAccount linkedAccount, int index) {
        blockIDSDK.checkSCEPCertificateForAccount(scepCertificateCallback, account, linkedAccounts, isFound, linkedAccount, index);
    }

    /**
     * Besides the mandatory attributes, a LiveID cannot be un-enrolled, proofedBy is required, and
     * the document must exist locally; the first failure found is returned.
     */
    private ErrorManager.ErrorResponse validateUnregisterDocument(LinkedHashMap<String, Object> docType) {
        ErrorManager.ErrorResponse errorResponse = checkMandatoryAttributes(docType);

        if (errorResponse != null) {
            return errorResponse;
        }

        String type = docType.get("type").toString();

        if (type.equalsIgnoreCase(RegisterDocType.LIVE_ID.getValue())) {
            return new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVE_ID_NOT_UN_ENROLLED.getCode(), ErrorManager.CustomErrors.K_LIVE_ID_NOT_UN_ENROLLED.getMessage());
        } else if (BIDUtil.validateMapKeys(docType, "proofedBy")) {
            return new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_PROOFED_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_PROOFED_IS_MANDATORY.getMessage());
        } else if (!BIDDocumentProvider.getInstance().checkUserDocumentExist(docType)) {
            return new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_DOCUMENT_NOT_EXISTS.getCode(), ErrorManager.CustomErrors.K_DOCUMENT_NOT_EXISTS.getMessage());
        }

        return null;
    }

    /**
     * Needs an unlocked SDK and an account that still has a smartcard hash and SCEP token;
     * anything else fails at once without a request.
     */
    public void checkSCEPCertificate(BIDLinkedAccount account, SCEPCertificateCallback scepCertificateCallback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            scepCertificateCallback.onSCEPCertificateResponse(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        if (account == null) {
            scepCertificateCallback.onSCEPCertificateResponse(false, new ErrorManager.ErrorResponse(ErrorManager.SCEPAccount.NOT_LINKED.getCode(), ErrorManager.SCEPAccount.NOT_LINKED.getMessage()));
            return;
        }

        if (TextUtils.isEmpty(account.getSmartcardhash()) || TextUtils.isEmpty(account.getSceptoken())) {
            scepCertificateCallback.onSCEPCertificateResponse(false, new ErrorManager.ErrorResponse(ErrorManager.SCEPAccount.INVALID.getCode(), ErrorManager.SCEPAccount.INVALID.getMessage()));
            return;
        }

        final List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();

        // The account is looked up in the vault list, and MessageGatewayTenantCallback carries the
        // list on so the renewed account can be written back at its position.
        LinkedAccountResolver.getInstance().findAccountByOrigin(account.getUserId(), account.getOrigin(), linkedAccounts, new MessageGatewayTenantCallback(this, scepCertificateCallback, account, linkedAccounts));
    }

    @Deprecated
    public void checkIfADRequired(String userId, String dns, String clientId, String scope, final IADValidationCallback activeDirValidationCallback) {
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(clientId, scope, dns, new WalletResponseRouter(this, activeDirValidationCallback, userId, dns, clientId, scope, 2));
    }

    /**
     * No lock check here, unlike isDeviceFingerPrintEnable.
     */
    public BIDGenericResponse checkDeviceFingerPrintEnabled() {
        if (isHardwareSupported(context) && isFingerprintAvailable(context)) {
            return new BIDGenericResponse(true, null, null);
        } else {
            return new BIDGenericResponse(false, null, null);
        }
    }

    /**
     * No lock check here, unlike isDeviceSecure; KeyguardManager.isDeviceSecure is true when a
     * PIN, pattern or password lock is set.
     */
    public BIDGenericResponse checkIfDeviceIsSecured() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return new BIDGenericResponse(km.isDeviceSecure(), null, null);
    }

    /**
     * The lock only matters once a PIN or device auth is enrolled; before that the lookup runs
     * while locked.
     */
    public void checkUserExist(String userId, BIDOrigin origin, CheckUserExistCallback checkUserExistCallback) {
        if (getInstance().isPinRegistered() || getInstance().isDeviceAuthEnrolled()) {
            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                checkUserExistCallback.onCheckUserExistCallback(false);
                return;
            }
        }

        // An empty user ID reports false without a lookup.
        if (TextUtils.isEmpty(userId)) {
            checkUserExistCallback.onCheckUserExistCallback(false);
            return;
        }

        final List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();

        LinkedAccountResolver.getInstance().findAccountByOrigin(userId, origin, linkedAccounts, new CallbackRelay(checkUserExistCallback, 7));
    }

    /**
     * Throws RuntimeException without a licence key. The account fields go with
     * VerifiableCredentialCallback into checkUserExist, whose answer decides, as in
     * onPreLinkedUserChecked, whether the account is added.
     */
    public void addPreLinkedUser(String userId, String sessionURL, String clientId, String clientKey, BIDOrigin origin, BIDAccount bidAccount, final LinkUserCallback linkUserCallback) {
        if (TextUtils.isEmpty(licenseKey)) {
            throw new RuntimeException();
        }

        if (getInstance().isPinRegistered() || getInstance().isDeviceAuthEnrolled()) {
            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                linkUserCallback.onLinkedUser(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
                return;
            }
        }

        final VerifiableCredentialCallback verifiableCredentialCallback = new VerifiableCredentialCallback(linkUserCallback, userId, sessionURL, clientId, clientKey, origin, bidAccount);
        checkUserExist(userId, origin, verifiableCredentialCallback);
    }

    public void changeFido2PIN(Activity activity, String oldPin, String newPin, FIDO2PinManagementCallback fido2PinManagementCallback) {
        FIDO2PinManagementHelper.getInstance().changePIN(activity, oldPin, newPin, fido2PinManagementCallback);
    }

    @Deprecated
    public void authenticateFIDO2Key(Context context, String userId, String publicKey, String tenantURI, FIDO2KeyType fido2usbType, FIDO2Observer fido2ObserverCallback, FIDO2Callback fido2Callback) {
        authenticateFIDO2Key(context, userId, publicKey, tenantURI, fido2usbType, "", fido2Callback);
    }

    /**
     * Registers a key for a user and tenant. publicKey must be non-empty
     * (K_TENANT_DNS_IS_MANDATORY) and clientId non-empty (K_COMMUNITY_NAME_IS_MANDATORY); the user
     * ID is trimmed, and a blank one gives INVALID_USER. The key pair has no server key.
     */
    public void authenticateFIDO2Key(Context context, String userId, String publicKey, String clientId, FIDO2KeyType fido2usbType, String nonce, FIDO2Callback fido2Callback) {
        if (context == null) {
            fido2Callback.onFIDO2Response(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_NULL_ACTIVITY.getCode(), ErrorManager.CustomErrors.K_NULL_ACTIVITY.getMessage()));
            return;
        }

        if (TextUtils.isEmpty(publicKey)) {
            fido2Callback.onFIDO2Response(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getMessage()));
            return;
        }

        if (TextUtils.isEmpty(clientId)) {
            fido2Callback.onFIDO2Response(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getMessage()));
            return;
        }

        if (getInstance().isPinRegistered() || getInstance().isDeviceAuthEnrolled()) {
            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                fido2Callback.onFIDO2Response(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
                return;
            }
        }

        if (TextUtils.isEmpty(userId.trim())) {
            fido2Callback.onFIDO2Response(false, new ErrorManager.ErrorResponse(ErrorManager.FIDO2.INVALID_USER.getCode(), ErrorManager.FIDO2.INVALID_USER.getMessage()));
            return;
        }

        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
        FIDO2NativeHelper.getInstance().registerKeyForTenant(context, apiKeyPair, userId.trim(), publicKey, clientId, fido2usbType, nonce, new CallbackRelay(fido2Callback, 6));
    }

    /**
     * Arguments reach callAuthenticateUser by position: userId as traitName, sessionId as
     * requestId, dns as scopes, clientId as regObj, scopes as scopesJWT, creds as scopeType,
     * correlationId as clientId, keyName as accessCodeJWT and requestId as sdkAppType.
     */
    public void authenticateFIDO2Key(Context context, FIDO2KeyType fido2KeyType, String keyName, String userId, String sessionId, String sessionUrl, String dns, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, String requestId, FIDO2Callback fido2Callback) {
        callAuthenticateUser(context, userId, sessionId, sessionUrl, dns, attr, clientId, origin, scopes, creds, correlationId, fido2KeyType, keyName, null, requestId, new androidx.camera.lifecycle.d_2(fido2Callback, 4));
    }

    public void authenticateUser(Context context, String userId, String sessionId, String dns, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, HashMap<String, Object> fidoOptional, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        authenticateUser(context, userId, sessionId, null, dns, null, clientId, origin, scopes, creds, correlationId, fidoOptional, requestId, authenticateUserCallback);
    }

    /**
     * Uses platform FIDO2 keys; arguments pass by position as in the FIDO2 overload above, with
     * fidoOptional as jweEncryption and no access-code JWT.
     */
    public void authenticateUser(Context context, String userId, String sessionId, String sessionUrl, String dns, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, HashMap<String, Object> fidoOptional, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        callAuthenticateUser(context, userId, sessionId, sessionUrl, dns, attr, clientId, origin, scopes, creds, correlationId, FIDO2KeyType.PLATFORM, null, fidoOptional, requestId, authenticateUserCallback);
    }

    /**
     * Same as the next overload with a null correlationId. The arguments go to FIDO2Helper in its
     * order: user, tenant DNS, community.
     */
    public void authenticateFIDO2Key(Activity activity, String dns, String clientId, String userId, FIDO2Callback fido2Callback) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
        FIDO2Helper.getInstance().authenticate(activity, userId, dns, clientId, apiKeyPair, null, new Fido2ResponseCallback(fido2Callback));
    }

    public void authenticateFIDO2Key(Activity activity, String dns, String clientId, String userId, String correlationId, FIDO2Callback fido2Callback) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
        FIDO2Helper.getInstance().authenticate(activity, userId, dns, clientId, apiKeyPair, correlationId, new DocuVerifyCallback(fido2Callback, 8));
    }

    public void authenticateUser(String userId, String sessionId, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        authenticateUser(userId, sessionId, null, attr, clientId, origin, scopes, creds, correlationId, requestId, authenticateUserCallback);
    }

    /**
     * Same lock and session-source gate as callAuthenticateUser, without an IAL check here; the
     * target account is resolved through BIDScopesProvider.getTargetAccount and
     * AccountLinkCallback continues from there.
     */
    public void authenticateUser(String userId, String sessionId, String sessionUrl, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        String resolvedSessionId = TextUtils.isEmpty(sessionId) ? UUID.randomUUID().toString() : sessionId;

        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            authenticateUserCallback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        // Only sessions hosted on a trusted server are accepted.
        if (!TextUtils.isEmpty(sessionUrl)) {
            // Everything before the first '/session/' is the base compared; the built-in list's
            // entries end in /sessions.
            final String serverURL = sessionUrl.split("/session/")[0];

            if (!isTrustedSessionSource(serverURL)) {
                authenticateUserCallback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getCode(), ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getMessage()));
                return;
            }
        }

        // The tenant and key pair come from the session origin, using its own public key rather
        // than the stored root server key.
        final BIDTenant tenant = new BIDTenant(origin.tag, origin.community, origin.api);

        final APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), origin.publicKey);

        UserAPI.initialize(context);

        // A null attr is replaced with an empty map, so the map passed on is never null.
        final LinkedHashMap<String, Object> attrMap = attr != null ? attr : new LinkedHashMap<>();

        BIDScopesProvider.getInstance(context, scopes, creds).getTargetAccount(userId, origin, new AccountLinkCallback(this, attrMap, clientId, scopes, creds, origin, sessionUrl, resolvedSessionId, tenant, apiKeyPair, correlationId, requestId, authenticateUserCallback));
    }

    /**
     * Uses the root tenant and its stored server key.
     */
    public void createAccessCode(CreateAccessCodePayload createAccessCodePayload, final AccessCodeCallback accessCodeCallback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            accessCodeCallback.onAccessCodeResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        final APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        AccessCodeAPIs.getInstance().createAccessCode(context, tenant, apiKeyPair, createAccessCodePayload, new ActivityResultListener(accessCodeCallback, 3));
    }

    public void createDocumentSession(Context context, String documentVerificationUrl, DocumentSessionCallback documentSessionCallback) {
        createDocumentSession(context, documentVerificationUrl, null, documentSessionCallback);
    }

    /**
     * Runs against the app tenant, the parked one during restore. Steps: service directory, then
     * the docuverify service key, then session creation.
     */
    public void createDocumentSession(Context context, String documentVerificationUrl, String deviceId, DocumentSessionCallback documentSessionCallback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            documentSessionCallback.onDocumentSessionResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        BIDTenant sdkTenant = getAppTenant();

        // An empty device ID falls back to getCurrentDvcID.
        String mDeviceId = TextUtils.isEmpty(deviceId) ? getCurrentDvcID() : deviceId;

        CaaSAPIs.getInstance().fetchSD(sdkTenant.getDns(), new SessionCallback(this, documentSessionCallback, context, sdkTenant, documentVerificationUrl, mDeviceId));
    }

    /**
     * Ends restore mode: the parked tenants become current, restore mode is cleared, and the
     * wallet, server key, OTP seed, PIN, LiveID and documents gathered during restore are written
     * to the vault.
     */
    public void commitRestorationData() {
        tenant = mTempTenant;
        mTempTenant = null;

        mAppTenant = mAppTempTenant;
        mAppTempTenant = null;

        // setTenant runs while restore mode is still on, so its set-once check cannot fire; it
        // still asserts a licence key.
        setTenant(tenant, mAppTenant);
        resetRestoreMode();

        BIDVault.getInstance().setDefaultWallet(applicationWallet);
        BIDVault.getInstance().setServerPublicKey(serverPublicKey);
        BIDVault.getInstance().setOtpSeed(mOTPSeed);

        BIDAuthProvider.getInstance().setPinInVault();
        BIDAuthProvider.getInstance().setLiveIdInVault();

        BIDDocumentProvider.getInstance().saveDocumentInVault();
    }

    /**
     * Writes the in-memory wallet and OTP seed to the vault, broadcasts K_WALLET_CREATION and logs
     * the creation event.
     */
    public void commitApplicationWallet() {
        BIDVault.getInstance().setDefaultWallet(applicationWallet);
        BIDVault.getInstance().setOtpSeed(mOTPSeed);

        Intent local = new Intent(K_WALLET_CREATION);

        // The message depends on what the vault returns after the write, so a null wallet reports
        // K_WALLET_GENERATION_FAILED.
        if (BIDVault.getInstance().getDefaultWallet() != null) {
            local.putExtra(K_MESSAGE, K_WALLET_GENERATED);
        } else {
            local.putExtra(K_MESSAGE, K_WALLET_GENERATION_FAILED);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(local);

        AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_WALLET_CREATED);
    }

    /**
     * Asserts that a wallet with a private key exists. Analytics logs decryptString only once the
     * SDK is ready.
     */
    public String decryptString(String secret, String decryptString) {
        if (applicationWallet == null) {
            throw new AssertionError("This method should only be called after SDK setup");
        }

        if (applicationWallet.getPrivateKey() == null) {
            throw new AssertionError("This method should only be called after SDK setup");
        }

        if (isReady()) {
            AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_DATA_DECRYPTION, decryptString);
        }

        // decryptString fills the argument position that other calls fill with a peer or server
        // public key, and secret the data position.
        return com.bumptech.glide.manager.b_2.b().d(decryptString, applicationWallet.getPrivateKey(), secret);
    }


    /**
     * Encrypt string string.
     *
     * @param dataToEncrypt the data to encrypt
     * @return the string
     */
    public String encryptString(String dataToEncrypt, String publicKey) {
        // publicKey is the peer key passed with the wallet's private key; it is also the value
        // logged to analytics when the SDK is ready.
        if (applicationWallet == null)
            throw new java.lang.AssertionError("This method should only be called after SDK setup");
        if (applicationWallet.getPrivateKey() == null)
            throw new java.lang.AssertionError("This method should only be called after SDK setup");
        if (isReady())
            AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_DATA_ENCRYPTION, publicKey);
        return com.bumptech.glide.manager.b_2.b().e(publicKey, applicationWallet.getPrivateKey(), dataToEncrypt);
    }

    /**
     * @param password password
     * @param userId   user id
     * @param callback callback
     */
    public void enrollPin(String password, String userId, BIDDocumentProvider.IDocumentEnrollmentListener callback) {

        // Needs the PIN module in the licence. The IAL is fetched before enrolment, which goes to
        // mTempTenant when set, else the root tenant.
        if (!getInstance().getBiometricAssetEnrollments().EnrollPin) {
            callback.onEnrollment(false, new ErrorManager.ErrorResponse(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), ErrorManager.License.MODULE_NOT_ENABLED.getMessage()));
            return;
        }
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

        getIAL((status, ial, erResponse) -> enrollPinWithTenant(password, userId, keyPair, callback, status, ial, erResponse));
    }


    /**
     * Fetch dns configurations.
     *
     * @param tenantDns  the tenant dns
     * @param fcCallback the fc callback
     */
    public void fetchConfig(String tenantDns, FetchConfigCallback fcCallback) {
        // The lock check applies only once the SDK is ready, so configuration can be fetched
        // during setup or restore.
        if (isReady() && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
            fcCallback.onFetchConfigCallback(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        if (TextUtils.isEmpty(tenantDns)) {
            fcCallback.onFetchConfigCallback(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getMessage()));
            return;
        }
        // The key pair has no server key and uses getWallet's fallback wallet when none is held.
        BIDWallet wallet = getWallet();
        APIKeyPair keyPair = new APIKeyPair(licenseKey, wallet.getPrivateKey(), wallet.getPublicKey(), null);
        ConfigurationAPIs.getInstance().getConfigurations(tenantDns, context, keyPair, new DocuVerifyCallback(fcCallback, 7));

    }

    /**
     * Fetches the user's documents.
     *
     * @param callback the fetch documents callback
     */
    public void fetchDocuments(HashMap<String, Object> body, FetchDocumentsCallback callback) {
        // Refused only when a PIN and device auth are both enrolled and the SDK is locked.
        if (isPinRegistered() && isDeviceAuthEnrolled() && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onFetchDocumentsCallback(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

        UserAPI.initialize(context);
        // Uses the root tenant, or mTempTenant during restore when no root tenant is set.
        UserAPI.getInstance().fetchDocuments(tenant != null ? tenant : mTempTenant, body, getDID(), keyPair, new DocumentFetchCallback(this, callback, keyPair, 0));
    }


    /**
     * Fetches the user account info.
     *
     * @param accounts the accounts
     * @param callback the fetch user accounts info callback
     */
    @SuppressWarnings("all")
    public void fetchUserAccountsInfo(List<BIDLinkedAccount> accounts,
                                      FetchUserAccountsInfoCallback callback) {

        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onFetchUserAccountsInfo(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // One key fetch per account, carrying its index; each continues independently and may
        // report to the callback.
        for (int i = 0; i < accounts.size(); i++) {
            BIDLinkedAccount account = accounts.get(i);
            BIDTenant __tenant = new BIDTenant(account.getOrigin().tag, account.getOrigin().community, account.getOrigin().api);
            PublicKeyAPIs.getInstance().fetchServerPublicKeys(__tenant.getDns(), __tenant.getCommunity(), __tenant.getTenantTag(), new Fido2AccountCallback(this, callback, accounts, i, __tenant));
        }


    }

    /**
     * Generates a new session.
     *
     * @param listener the listener
     */
    public void generateNewSession(BIDOrigin origin, String sessionId, String ial, String userName,
                                   GenerateNewSessionListener listener) {
        // Arguments reach the private generateNewSession by position: sessionId becomes
        // mobileAuthAppId, ial becomes authMode and userName becomes the metadata JSON, while the
        // sessions URL from the service directory fills the userId slot.
        CaaSAPIs.getInstance().fetchSD(origin.getApi(), (status, dns, errResponse, sdResponse) ->
                onSessionsSdResponse(origin, sessionId, ial, userName, listener, status, dns, errResponse, sdResponse));
    }

    /**
     * Gets tenant.
     *
     * @return the tenant
     */
    public BIDTenant getTenant() {
        return tenant;
    }

    /**
     * Gets application tenant.
     *
     * @return the app tenant
     */
    public BIDTenant getAppTenant() {
        if (mAppTempTenant == null)
            return mAppTenant;
        return mAppTempTenant;
    }


    public Enrollments.BiometricAssets getBiometricAssetEnrollments() {
        return Enrollments.getInstance().getBiometricAssets();
    }

    public void getCommunityInfo(BIDTenant tenant, CommunityInfoCallback callback) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new ActivityCallbackRouter(callback, 6));
    }

    /**
     * @return current device id
     */
    public String getCurrentDvcID() {
        // The licence validator's device ID takes precedence over the vault's.
        if (!TextUtils.isEmpty(BIDLicenseValidator.getInstance().getDvcId())) {
            return BIDLicenseValidator.getInstance().getDvcId();
        }
        return BIDVault.getInstance().getDeviceId();
    }

    public String getDID() {
        // An empty string when no wallet is held.
        if (applicationWallet != null) {
            return applicationWallet.getId();
        }
        return "";
    }

    public Enrollments.DigitalAssets getDigitalAssetEnrollments() {
        return Enrollments.getInstance().getDigitalAssets();
    }

    /**
     * Gets ial.
     *
     * @param callback the callback
     */
    @SuppressWarnings("all")
    public void getIAL(IALCallback callback) {
        // Refused only when a PIN and device auth are both enrolled and the SDK is locked.
        if (isPinRegistered() && isDeviceAuthEnrolled() && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onIALResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // Without a wallet, the stored IAL, or 'IAL1' when none is stored, is returned without a
        // request.
        if (applicationWallet == null) {
            callback.onIALResponse(true, TextUtils.isEmpty(BIDVault.getInstance().getUserIal()) ? "IAL1" : BIDVault.getInstance().getUserIal(), null);
            return;
        }
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

        UserAPI.initialize(context);
        // The IAL is fetched for mTempTenant when set, else the root tenant, and saved to the
        // vault by onIalFetched.
        UserAPI.getInstance().getIal(mTempTenant != null ? mTempTenant : tenant, keyPair, getDID(), new MultiCallbackHandler(callback, 9));

    }


    /**
     * Gets KYC hash.
     *
     * @param callback the kyc hash callback
     */
    @SuppressWarnings("all")
    public void getKYC(KYCCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onKYCResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // The KYC hash is built from the dob of the first identity document; no document, an empty
        // array or a document without dob all give KYC_NOT_COMPLETE.
        String identirydocument = BIDDocumentProvider.getInstance().getUserDocument(null, null, BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        if (TextUtils.isEmpty(identirydocument)) {
            callback.onKYCResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.KYC.KYC_NOT_COMPLETE.getCode(), ErrorManager.KYC.KYC_NOT_COMPLETE.getMessage()));
            return;
        }
        String dobString = null;
        try {
            JSONArray docs = new JSONArray(identirydocument);
            if (docs.length() == 0) {
                callback.onKYCResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.KYC.KYC_NOT_COMPLETE.getCode(), ErrorManager.KYC.KYC_NOT_COMPLETE.getMessage()));
                return;
            }
            JSONObject doc = docs.getJSONObject(0);
            dobString = doc.getString("dob");
        } catch (Exception e) {
            callback.onKYCResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.KYC.KYC_NOT_COMPLETE.getCode(), ErrorManager.KYC.KYC_NOT_COMPLETE.getMessage()));
            return;
        }

        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        UserAPI.initialize(context);
        UserAPI.getInstance().fetchKycHash(context, apiKeyPair, tenant, getDID(), dobString, new CallbackAdapter3(callback, 7));
    }

    /**
     * Gets the license modules.
     *
     * @return the license modules response
     */
    public BIDGenericResponse getLicenseModule() {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        return new BIDGenericResponse(true, BIDLicenseValidator.getInstance().getLicense().getModules(), null);
    }

    /**
     * Gets linked user list.
     *
     * @return the linked user list
     */
    public BIDGenericResponse getLinkedUserList() {
        if ((getInstance().isPinRegistered() || getInstance().isDeviceAuthEnrolled()) && !BIDAuthProvider.getInstance().isSDKUnLocked())
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        return new BIDGenericResponse(true, BIDVault.getInstance().getLinkedAccounts(), null);
    }

    /**
     * Gets the live ID image.
     *
     * @return the live ID image response, or null when no live ID is registered
     */
    public BIDGenericResponse getLiveIdImage() {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        // Returns null, not a failed response, when no LiveID is registered.
        if (isLiveIDRegistered()) {
            return new BIDGenericResponse(true, BitmapUtils.decodeBase64Image(BIDAuthProvider.getInstance().getLiveIDb64Image()), null);
        } else {
            return null;
        }
    }

    /**
     * Fetch Message Gateways
     *
     * @param callback callback
     */
    public void getMessageGateways(BIDTenant tenant, MessageGatewaysCallback callback) {

        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onMessageGatewaysResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        MessageGatewayAPIs.getInstance().getMessageGateways(context, keyPair, tenant, new androidx.camera.lifecycle.d_2(callback, 5));
    }


    /**
     * Gets mnemonic.
     *
     * @return the mnemonic
     */
    public List<String> getMnemonic() {
        // The analytics event is logged only once the SDK is ready; the result is null when no
        // wallet is held.
        if (isReady())
            AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_MNEMONIC_REQUEST);
        return applicationWallet != null ? applicationWallet.getMnemonic() : null;
    }

    /**
     * Builds the offline-auth payload for an account that has a workstation auth origin, which
     * addOfflineAuthInfo attaches after a SCEP-credential or 'windows' authentication. There is no
     * lock check here.
     */
    public BIDGenericResponse getOfflineAuthPayload(BIDLinkedAccount selectedAccount) {
        if (selectedAccount == null)
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getCode(), ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getMessage()));

        if (selectedAccount.getWorkstationAuthOrigin() == null)
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getCode(), ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getMessage()));
        OfflineAuthAccountDetail offlineAuthAccountDetail = new OfflineAuthAccountDetail(selectedAccount.getUserId(), getDID(), selectedAccount.getSmartcardhash(), selectedAccount.getSceptoken(), selectedAccount.getAccount());
        String payLoad = BIDUtil.objectToJSONString(offlineAuthAccountDetail, true);
        // The account-detail JSON goes to b_2.b().e with the workstation origin's public key and
        // the wallet's private key, as encryptString does.
        payLoad = com.bumptech.glide.manager.b_2.b().e(selectedAccount.getWorkstationAuthOrigin().getPublicKey(), applicationWallet.getPrivateKey(), payLoad);
        // The wallet's public key is prefixed with '|', giving '<public key>|<payload>'.
        payLoad = applicationWallet.getPublicKey() + "|" + payLoad;
        return new BIDGenericResponse(true, payLoad, null);
    }

    /**
     * Gets password policy
     *
     * @param callback callback
     */
    public void getPasswordPolicy(BIDLinkedAccount selectedAccount, PasswordPolicyCallback callback) {
        // Fetches the account origin's server keys; onPasswordPolicyResult then builds and sends
        // the policy request.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onPasswordPolicyResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        if (selectedAccount == null) {
            callback.onPasswordPolicyResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.Account.INVALID_ACCOUNT.getCode(), ErrorManager.Account.INVALID_ACCOUNT.getMessage()));
            return;
        }

        BIDOrigin origin = selectedAccount.getOrigin();

        PublicKeyAPIs.getInstance().fetchServerPublicKeys(origin.getApi(), origin.getCommunity(), origin.getTag(), (status, errorMessage, errorResponse, response) ->
                onPasswordPolicyResult(callback, selectedAccount, status, errorMessage, errorResponse, response));
    }

    public Enrollments.PersonalAssets getPersonalAssetEnrollments() {
        return Enrollments.getInstance().getPersonalAssets();
    }

    /**
     * Gets proxy details.
     *
     * @return the proxy details
     */
    public ProxyDetails getProxyDetails() {
        return this.proxyDetails;
    }

    /**
     * Get the public key
     *
     * @return public key
     */
    public String getPublicKey() {
        // Throws NullPointerException when no wallet is held.
        return applicationWallet.getPublicKey();
    }


    public void getScopes(String scopes, String clients, String intent, BIDOrigin orgin, String dns, String community, final GetScopeCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onGetScopeResponse(null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        // A clients value containing 'ial' triggers an IAL fetch first; otherwise the IAL stored
        // in the vault is used.
        if (!TextUtils.isEmpty(clients) && clients.contains("ial")) {
            getIAL((status, ial, errorResponse) ->
                    fetchScopeData(dns, community, scopes, clients, intent, orgin, callback, status, ial, errorResponse));
        } else {
            BIDScopesProvider.getInstance(context, dns, community).checkAndGetScopeData(scopes, clients, intent, orgin, true, BIDVault.getInstance().getUserIal(), new ActivityResultListener(callback, 5));
        }

    }

    /**
     * Checks for selected linked account.
     *
     * @return the selected account
     */
    public BIDGenericResponse getSelectedAccount() {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        return new BIDGenericResponse(true, BIDVault.getInstance().getSelectedAccount(), null);
    }

    public String getServerPublicKey() {
        return this.serverPublicKey;
    }

    /**
     * Gets session response.
     *
     * @param userName the user name
     * @param data     the data
     * @param listener the listener
     */
    public void getSessionResponse(String userName, String data, GetNewSessionListener listener) {
        PublicKeyAPIs.getInstance().fetchServicePublicKey(userName, new DelegatingCallback(this, userName, data, listener));
    }

    /**
     * Generates a TOTP from the given seed.
     *
     * @param seed the encrypted seed
     */
    public BIDGenericResponse getTOTP(String seed) {
        // Refused when locked; there is no check that a wallet is held.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        // The seed and the wallet's private key go to b_2.b().f, and its result is the key
        // TotpGenerator uses.
        String key = com.bumptech.glide.manager.b_2.b().f(applicationWallet.getPrivateKey(), seed);
        TOTP totp = TotpGenerator.getInstance().generateOtp(key);
        return new BIDGenericResponse(true, totp, null);
    }

    /**
     * Uses the OTP seed from setup or the vault, which is null before either has supplied one.
     */
    public BIDGenericResponse getTOTP() {
        return getTOTP(mOTPSeed);
    }

    /**
     * Get the wallet object to save in the data structure.
     */
    public void initiateWallet() {
        // Generates a new wallet in memory only; commitApplicationWallet persists it.
        this.applicationWallet = WalletManager.getInstance().generateWallet();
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
        // The fourth key in the pair is the wallet's own public key, not a server key.
        APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), getPublicKey());
        VerifiableCredentialsAPIs.getInstance().fetchCredentialFromUrl(context, vcId, mKeyPair, new MultiCallback(callback, 4));
    }

    /**
     * Get a verifiable presentation for the given credential data.
     *
     * @param vcData   credential data
     * @param callback VPCallback
     */
    public void getVP(JSONObject vcData, VPCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onVPResponse(false, null,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // A null credential is refused with INVALID_VC_DATA before any request.
        if (vcData == null) {
            ErrorManager.VCs invalidData = ErrorManager.VCs.INVALID_VC_DATA;
            callback.onVPResponse(false, null, new ErrorResponse(invalidData.getCode(), invalidData.getMessage()));
            return;
        }
        APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), getPublicKey());
        VerifiableCredentialsAPIs.getInstance().resolveIssuer(context, mKeyPair, vcData, new CallbackAdapter(callback, 3));
    }

    /**
     * Get whether device fingerprint is enabled or not.
     *
     * @return BIDGenericResponse object
     */
    public BIDGenericResponse isDeviceFingerPrintEnable() {
        // Returns false with no error when unlocked but without biometric hardware or an enrolled
        // biometric.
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
        // Uses the context passed in rather than the stored application context.
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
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
        // Needs a licence key, a root tenant and a wallet; in restore mode setLicenseKey puts the
        // parked tenant in the tenant field, so this can be true before commit.
        return licenseKey != null && tenant != null && applicationWallet != null;
    }

    /**
     * Checks through the tenant config whether wallet restoration is enabled.
     *
     * @param tenantDns tenant dns
     * @param callback  RestoreWalletEnabledCallback
     */
    public void isRestoreWalletEnabled(String tenantDns, RestoreWalletEnabledCallback callback) {
        // An empty DNS answers false without a request.
        if (TextUtils.isEmpty(tenantDns)) {
            callback.onRestoreWalletEnabled(false);
            return;
        }
        fetchConfig(tenantDns, new CallbackDispatcher(this, callback, 3));
    }

    /**
     * Checks whether the session source is trusted. Sources stored in the vault take precedence
     * over the built-in list.
     *
     * @param source session source
     * @return true if trusted
     */
    public boolean isTrustedSessionSource(String source) {
        List<String> vaultSources = BIDVault.getInstance().getTrustedSessionSources();
        if (vaultSources != null && vaultSources.size() > 0) {
            // Exact string match: a trailing slash or a different case makes a source fail.
            return vaultSources.contains(source);
        }
        // The built-in array is copied into a new list on each call.
        return new ArrayList<>(Arrays.asList(trustedSessionSources)).contains(source);
    }

    /**
     * Register tenant
     *
     * @param tenant   BIDTenant obj
     * @param callback TenantCallback
     */
    public void registerTenant(BIDTenant tenant, TenantCallback callback) {
        // Starts tenant setup unless a root tenant is held already, in which case no request is
        // made and the callback gets true with a null tenant.
        if (TextUtils.isEmpty(licenseKey)) {
            throw new RuntimeException(); //Found null licenseKey.
        } else if (this.tenant == null) { //If tenant already received, don't go for new request.
            // The caller's tenant is copied through JSON, so the IDs filled in during setup go
            // onto the copy and not onto the caller's object.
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
        // Nothing is sent unless deleteOldFlag is true.
        if (deleteOldFlag) {
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            getIAL((isValid, response, error) -> startDataMigration(context, mKeyPair, mOldTenant, mNewTenant, deleteOldFlag, migrationListener, isValid, response, error));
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
        // An empty dvcId falls back to getCurrentDvcID; the service directory is the app tenant's.
        String deviceId = TextUtils.isEmpty(dvcId) ? getCurrentDvcID() : dvcId;
        CaaSAPIs.getInstance()
                .fetchSD(getAppTenant().getDns(),
                        (isSuccess, status, error, sdResponse) -> onServiceDirectoryFetched(callback, context,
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
        // No user or account ID is passed, so onAccessCodeRedeemed reports success without linking
        // anything; the other values reach redeemMagicLinkCode by position.
        APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        redeemMagicLinkCode(passcode, null, null, null, tenant, mKeyPair, email, phone, callback, accessCode, context.getPackageName(), context.getString(R.string.app_name), userName, nickName, null);
    }

    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, Bitmap bitmap,
            String proofedBy, String signToken, String liveIdSignature, String mobileSessionId, String mobileDocumentId,
            BIDDocumentProvider.IDocumentEnrollmentListener listener) {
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
        // No lock check is made before the LiveID branch.
        if (!isLiveIDRegistered()) {
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                listener.onEnrollment(false,
                        new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
                return;
            }
            // validateDocument receives mobileSessionId and mobileDocumentId as clientID and
            // clientSecret.
            validateDocument(mKeyPair, documentMap, mobileSessionId, mobileDocumentId,
                    (isValid, error) -> enrollDocumentWithLiveID(listener, documentMap, context, bitmap, mobileSessionId,
                            mobileDocumentId, mKeyPair, proofedBy, liveIdSignature, signToken, verifyDocument,
                            storeDocument, isValid, error));
        } else {
            // The image is checked with liveIdSignature as the hash and no DocuVerify data, so
            // verifyLiveID skips its token comparison.
            verifyLiveID(context, bitmap, liveIdSignature, null, mobileSessionId, mobileDocumentId,
                    (isValid, error) -> onDocumentRegistrationChecked(listener, documentMap, signToken, verifyDocument,
                            storeDocument, mobileSessionId, mobileDocumentId, isValid, error));
        }
    }

    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, String signToken,
            String mobileSessionId, String mobileDocumentId, BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        registerDocument(context, documentMap, signToken, true, true, mobileSessionId, mobileDocumentId, listener);
    }

    public void registerDocument(Context context, LinkedHashMap<String, Object> documentMap, String signToken,
            boolean verifyDocument, boolean storeDocument, String mobileSessionId, String mobileDocumentId,
            BIDDocumentProvider.IDocumentEnrollmentListener listener) {
        // signToken reaches the private registerDocument as docScanResult after the IAL fetch.
        getIAL((isValid, response, error) -> continueDocumentRegistration(documentMap, signToken, listener,
                verifyDocument, storeDocument, mobileSessionId, mobileDocumentId, isValid, response, error));
    }

    /**
     * It will reset SDK state and internal cached data
     * and only call when account restoration process is going.
     */
    public void resetRestorationData() {
        // Clears restore mode, the parked root tenant, mAppTenant, the providers' in-memory data
        // and the wallet.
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
        // Requests full documents ('metadataOnly' false); in restore mode onDocumentsFetched loads
        // them into the providers for commitRestorationData to save.
        HashMap<String, Object> configMap = new HashMap<>();
        configMap.put("metadataOnly", false);
        fetchDocuments(configMap, new CallbackHandler(listener, 3));
    }

    /**
     * Restore wallet with LiveID.
     */
    public void restoreWalletWithLiveID(Context context, String liveIdImage, String signToken, RestoreWalletWithLiveIDCallback callback) {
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
        this.registerFIDO2Key(activity, insId, insTenantDns, insTenantCommunity, null, fido2RegisterCallback);
    }

    public void registerFIDO2Key(Activity activity, String insId, String insTenantDns, String insTenantCommunity, String keyName, FIDO2Callback callback) {
        // Allowed when neither a PIN nor device auth is enrolled, or when unlocked; the key pair
        // has no server key.
        if ((!getInstance().isPinRegistered() && !getInstance().isDeviceAuthEnrolled())
                || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
            FIDO2Helper.getInstance().register(activity, insId, insTenantDns, insTenantCommunity, mKeyPair, keyName,
                    new Fido2ResponseCallback(callback));
            return;
        }
        callback.onFIDO2Response(false,
                new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    @Deprecated
    public void registerFIDO2Key(Context context, BIDLinkedAccount account, FIDO2KeyType type, FIDO2Observer observer,
            FIDO2Callback callback) {
        registerFIDO2Key(context, account, type, "", callback);
    }

    public void registerFIDO2Key(Context context, BIDLinkedAccount account, FIDO2KeyType type, String keyName,
            FIDO2Callback callback) {
        if ((!getInstance().isPinRegistered() && !getInstance().isDeviceAuthEnrolled())
                || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // The account must be found in this vault list; its index is where the updated account
            // is written back.
            List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();
            LinkedAccountResolver.getInstance()
                    .findAccountByOrigin(account.getUserId(), account.getOrigin(), linkedAccounts,
                            (isFound, linkedAccount, index) -> onFIDO2AccountLinkChecked(callback, context, account,
                                    type, keyName, linkedAccounts, isFound, linkedAccount, index));
            return;
        }
        callback.onFIDO2Response(false,
                new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
    }

    @Deprecated
    public void registerFIDO2Key(Context context, String userId, String tenantDns, String community, FIDO2KeyType type,
            FIDO2Observer observer, FIDO2Callback callback) {
        registerFIDO2Key(context, userId, tenantDns, community, type, "", callback);
    }

    public void registerFIDO2Key(Context context, String userId, String tenantDns, String community, FIDO2KeyType type,
            String keyName, FIDO2Callback callback) {
        if ((!getInstance().isPinRegistered() && !getInstance().isDeviceAuthEnrolled())
                || BIDAuthProvider.getInstance().isSDKUnLocked()) {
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
            if (TextUtils.isEmpty(userId.trim())) {
                ErrorManager.FIDO2 invalidUser = ErrorManager.FIDO2.INVALID_USER;
                callback.onFIDO2Response(false, new ErrorResponse(invalidUser.getCode(), invalidUser.getMessage()));
                return;
            }
            // The key pair has no server key; the IAL is fetched before registration and
            // CallbackDispatcher carries the key details on.
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
            getIAL(new com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo.CallbackDispatcher(context, mKeyPair, userId, tenantDns, community, type, keyName,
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
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onSCEPCertificateResponse(false,
                    new ErrorResponse(K_UNAUTHORIZED_ACCESS.getCode(), K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        if (account == null) {
            ErrorManager.SCEPAccount notLinked = ErrorManager.SCEPAccount.NOT_LINKED;
            callback.onSCEPCertificateResponse(false, new ErrorResponse(notLinked.getCode(), notLinked.getMessage()));
            return;
        }
        // Unlike checkSCEPCertificate, no smartcard hash or SCEP token is required before
        // requesting a new certificate.
        List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();
        LinkedAccountResolver.getInstance()
                .findAccountByOrigin(account.getUserId(), account.getOrigin(), linkedAccounts,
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
        // The server keys of the account's own origin are fetched;
        // onResetPasswordPublicKeyResponse shows how the three strings are passed on.
        BIDTenant originTenant = new BIDTenant(origin.getTag(), origin.getCommunity(), origin.getApi());
        PublicKeyAPIs.getInstance()
                .fetchServerPublicKeys(originTenant.getDns(), originTenant.getCommunity(), originTenant.getTenantTag(),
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
        // Analytics is initialized first when the SDK is not ready, so the reset event can still
        // be logged with the given tenant and getWallet's keys.
        if (!isReady()) {
            BIDWallet wallet = getWallet();
            APIKeyPair mKeyPair = new APIKeyPair(licenseKey, wallet.getPrivateKey(), wallet.getPublicKey(), null);
            AnalyticsHelper.initialize(context, tenant, mKeyPair);
        }
        AnalyticsHelper.getInstance().logEventWithReason(AnalyticsEvent.E_SDK_RESET, reason);
        // Vault, cache, server key, wallet, licence key and root tenant are cleared, then the auth
        // and licence state.
        BIDVault.getInstance().clearAll();
        BIDCacheManager.getInstance().clear();
        serverPublicKey = null;
        applicationWallet = null;
        licenseKey = null;
        this.tenant = null;
        BIDAuthProvider.getInstance().reset();
        BIDLicenseValidator.getInstance().reset();
        // A non-empty new key goes through setLicenseKey, which must run on the main thread.
        if (!TextUtils.isEmpty(newLicenseKey)) {
            setLicenseKey(newLicenseKey);
        }
    }

    public void restoreWalletWithLiveID(Context context, String dns, String communityName, String dvcId,
            RestoreWalletWithLiveIDCallback callback) {
        // DNS and community are required; the tenant's IDs are fetched first, then the licence,
        // the configuration's selfie settings and finally the selfie restore.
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
        // A tenant with no tag, built from the given community and DNS.
        BIDTenant lBIDTenant = new BIDTenant(null, communityName, dns);
        TenantInfoApi.getInstance().fetchTenantInfo(lBIDTenant, new WalletResponseRouter(this, callback, lBIDTenant, wallet, dvcId, context));
    }

    public void setDvcId(String dvcID) {
        BIDVault.getInstance().setDeviceId(dvcID);
    }

    public void setFido2PIN(Activity activity, String pin, FIDO2PinManagementCallback pinCallback) {
        FIDO2PinManagementHelper.getInstance().setPIN(activity, pin, pinCallback);
    }

    public void setLicenseKey(String licenseKey) {
        // Must run on the main thread, else AssertionError. Reloads the tenants (the parked ones
        // in restore mode), wallet, server key and OTP seed from the vault.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            this.licenseKey = licenseKey;
            BIDVault.getInstance().setLicenseKey(this.licenseKey);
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
            // When licence, tenant and wallet are all present, the licence is rechecked and the IP
            // and analytics helpers are started.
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
     * Refused in restore mode, without the LiveID module, when locked, or when a LiveID is already
     * enrolled, each with its own error.
     */
    public void setLiveID(Bitmap liveID, String challenge, String liveIDHash
            , String docuVerifyData, String sessionID, String dvcID
            , LiveIDCallback lLiveIDCallback) {

        if (!isRestoreModeOn()) {
            if (getInstance().getBiometricAssetEnrollments().EnrollLiveID) {
                if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
                    if (!isLiveIDRegistered()) {
                        try {
                            boolean isLiveIdTokenEnable = false;
                            String result = null;
                            // When both liveIDHash and docuVerifyData are given, the token of this
                            // image and the DocuVerify result must match liveIDHash, and the data
                            // is then sent with the token flag set; otherwise no DocuVerify data
                            // is sent.
                            if (!TextUtils.isEmpty(liveIDHash) && !TextUtils.isEmpty(docuVerifyData)) {
                                UserAPI.DocuVerifyResult lDocuVerifyResult = BIDUtil.JSONStringToObject(docuVerifyData, UserAPI.DocuVerifyResult.class);

                                LiveIDScannerHelper.LiveIDToken liveIDToken = new LiveIDScannerHelper.LiveIDToken(liveID, lDocuVerifyResult.result);
                                isLiveIdTokenEnable = true;
                                result = docuVerifyData;
                                if (!liveIDToken.isHashEqual(liveIDHash)) {
                                    ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_TOKEN_VALIDATION_FAIL.getCode(), ErrorManager.CustomErrors.K_LIVEID_TOKEN_VALIDATION_FAIL.getMessage());
                                    lLiveIDCallback.onLiveIDResponse(false, null, lErrorResponse);
                                    return;
                                }
                            }

                            APIKeyPair lAPIKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
                            boolean finalIsLiveIdTokenAnable = isLiveIdTokenEnable;
                            String finalResult = result;
                            getIAL((success, ial, error) -> {
                                completeLiveIDEnrollment(liveID, challenge, finalResult
                                        , finalIsLiveIdTokenAnable, lAPIKeyPair,
                                        sessionID, dvcID
                                        , lLiveIDCallback, success, ial, error);
                            });
                        } catch (Exception e) {
                            // The exception message is passed in the challenge slot.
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

    public void setProxy(String ip, int port, String userName, String password) {
        this.proxyDetails = new ProxyDetails();
        this.proxyDetails.host = ip;
        this.proxyDetails.port = port;
        this.proxyDetails.userName = userName;
        this.proxyDetails.password = password;
    }

    public void setRestoreMode() {
        mIsRestoreMode = true;
    }

    public void setSelectedAccount(BIDLinkedAccount linkedAccount) {
        BIDVault.getInstance().setSelectedAccount(linkedAccount);
    }

    public void unRegisterDocument(Context context, LinkedHashMap<String, Object> scope, BIDDocumentProvider.IDocumentUnEnrollmentListener unEnrollmentListener) {
        try {
            // The key pair is built inside the try, so a missing wallet ends in
            // K_SOMETHING_WENT_WRONG.
            APIKeyPair lAPIKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
                ErrorManager.ErrorResponse lErrorResponse = validateUnregisterDocument(scope);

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

    public void unenrollPin(BIDDocumentProvider.IDocumentUnEnrollmentListener passcodeUnenrollListener) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
        // No lock check here; MultiTaskCallback carries the key pair to the un-enrolment after the
        // IAL fetch.
        getIAL(new MultiTaskCallback(this, apiKeyPair, passcodeUnenrollListener));
    }

    public void unlinkAccount(BIDLinkedAccount account, String email, String dvcId, UnlinkAccountCallback callback) {
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // Steps: origin server keys, FIDO key deletion, server unlink, then removal from the
            // vault and a fix of the selection.
            BIDOrigin lBIDOrigin = account.getOrigin();
            PublicKeyAPIs.getInstance().fetchServerPublicKeys(lBIDOrigin.getApi(), lBIDOrigin.getCommunity(), lBIDOrigin.getTag(), (success, message, error, keys) -> completeAccountUnlink(callback, account, email, dvcId, success, message, error, keys));
        } else {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            callback.onUnlinkAccount(false, lErrorResponse);
        }
    }

    public void updateAccountInfo(BIDLinkedAccount bidLinkedAccount, HashMap<String, Object> scope, String dvcId, String communityName, UpdateAccountInfoCallback lUpdateAccountInfoCallback) {
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // Uses the root tenant's stored server key.
            APIKeyPair lAPIKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);
            MultiCallbackHandler handler = new MultiCallbackHandler(lUpdateAccountInfoCallback, 8);
            UpdateAccountInfoAPIs.getInstance().updateAccountInfo(context, lAPIKeyPair, bidLinkedAccount, scope, dvcId, communityName, handler);
        } else {
            ErrorManager.ErrorResponse lErrorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            lUpdateAccountInfoCallback.onUpdateAccountInfo(false, lErrorResponse);
        }
    }

    public void validateAccessCode(String accessCode, IADValidationCallback callback) {
        // No lock check; with null tag, DNS and community, getAccessCode falls back to the root
        // tenant.
        APIKeyPair lAPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), serverPublicKey);
        getAccessCode(lAPIKeyPair, accessCode, null, null, null, callback);
    }

    public void validateAccessCode(String accessCode, BIDOrigin openSessionOrigin, ADValidationListener adValidationCallback) {
        BIDOrigin lBIDOrigin = openSessionOrigin;
        // The origin's own server keys are fetched first; OpenSessionCallback carries the code and
        // origin on.
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(openSessionOrigin.getApi(), openSessionOrigin.getCommunity(), openSessionOrigin.getTag(), new OpenSessionCallback(this, adValidationCallback, accessCode, lBIDOrigin));
    }

    public void verifyDocument(String dvcId, LinkedHashMap<String, Object> scope, String[] requires, String callBackURL, String verifyDocType, IVerifyDocumentListener iVerifyDocumentListener) {
        if (TextUtils.isEmpty(dvcId)) dvcId = getCurrentDvcID();
        // requires is copied into an unmodifiable list; a null entry throws NullPointerException
        // before any request.
        List<String> requiredList = Collections.unmodifiableList(new ArrayList<String>(requires.length) {{
            for (String require : requires) {
                this.add(Objects.requireNonNull(require));
            }

        }});

        // 'face_liveness' is allowed while locked only in restore mode; otherwise the SDK must be
        // unlocked.
        if ((requiredList.contains("face_liveness") && isRestoreModeOn()) || BIDAuthProvider.getInstance().isSDKUnLocked()) {
            UserAPI.initialize(context);
            String finalDvcId = dvcId;
            CaaSAPIs.getInstance().fetchSD(getAppTenant().getDns(), new VerifyDocumentCallback(this, iVerifyDocumentListener, finalDvcId, requires, scope, callBackURL, verifyDocType));
        } else {
            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            iVerifyDocumentListener.onDocumentVerify(false, null, errorResponse);
        }
    }

    public void verifyDocument(LinkedHashMap<String, Object> scope, String[] requires, String callBackURL, String verifyDocType, IVerifyDocumentListener iVerifyDocumentListener) {
        verifyDocument(null, scope, requires, callBackURL, verifyDocType, iVerifyDocumentListener);
    }

    public void verifyFaceWithLiveness(Bitmap liveID, String verifyDocType, String txnId, BIDAuthProvider.IVerifyFaceWithLivenessCallback handler) {
        // Refused with K_LIVEID_IS_MANDATORY when no LiveID is registered.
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

    public void verifyLiveID(Context context, Bitmap liveID, String liveIDHash, String docuVerifyData
            , String verifyDocType, String dvcId, BIDAuthProvider.IFaceComparisonListener handler) {
        String finalDocuVerifyData = null;
        // When both hash and DocuVerify data are given, the token of this image must match the
        // hash before the data is passed on; otherwise null data is sent.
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

    public void verifyUserAccount(String pushToken, String otp, String scepHost, String passcodeHex, String dns, String tenantTag, String communityName
            , String BIDEmail, String otpSerial, String lngUserApp, String txnId, String pipGuid, String passcode, AddScepAccountCallback callback) {
        // The tenant is built from the DNS, tag and community; the server keys fetched for it lead
        // to verifyUserAccountWithKeys.
        BIDTenant lBIDTenant = new BIDTenant(tenantTag, communityName, dns);
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(lBIDTenant.getDns(), lBIDTenant.getCommunity(), lBIDTenant.getTenantTag()
                , new AddScepAccountCallbackHandler(this, callback, pushToken, otp, scepHost, passcodeHex, lBIDTenant, pipGuid, passcode, BIDEmail, otpSerial, lngUserApp, txnId));
    }

    public interface StatusCallback {
        void onStatusResponse(boolean success, String result, ErrorManager.ErrorResponse errorResponse);
    }
}
