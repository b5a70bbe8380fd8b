package com.ixdevik.blockid.sdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.biometric.BiometricManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.fetchUserAccountInfo.FetchUserAccountInfoAPI;
import com.ixdevik.blockid.sdk.BIDAPIs.globalConfig.ConfigurationAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.scep.SCEPCertificateManager;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.updateAccountInfo.RemovedAccountsHandler;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.datamodel.FaceData;
import com.ixdevik.blockid.sdk.datamodel.WorkstationAuthOrigin;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import app.adapters.TenantInfoHandler;
import app.callbacks.ActivityEnrollmentCallback;
import app.callbacks2.AccessCodeResponseHandler;
import app.session.ConfigurationResponseHandler;
import app.wallet.WalletFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;

@Keep
public class BlockIDSDK {

    /**
     * Process-wide instance, created once by initialize.
     */
    private static BlockIDSDK sharedInstance;
    private BIDTenant tenant;
    private BIDWallet applicationWallet;
    private Context context;
    private String licenseKey;
    private String serverPublicKey;

    /**
     * True unless the device reports no biometric hardware at all, so hardware with nothing
     * enrolled still counts as supported.
     */
    private static boolean isHardwareSupported(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);

        return biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    /**
     * True only when biometric authentication can run right now.
     */
    private static boolean isFingerprintAvailable(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);

        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Reads data -> "mobile_app_configs.<package>" -> blockidsdk -> liveid_selfie, with the dots
     * of the package name turned into underscores, so "com.example.app" looks up the single key
     * "mobile_app_configs.com_example_app". org.json treats that dotted key literally, not as a
     * path. Bad JSON or any missing level yields null instead of an exception.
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
     * Only the first call has any effect. Later calls, even with another context, are ignored. The
     * application context is stored rather than the caller's, so no Activity is held. Vault and
     * cache are set up with that same context.
     */
    public static void initialize(Context context) {

        if (sharedInstance == null) {
            sharedInstance = new BlockIDSDK();
            sharedInstance.context = context.getApplicationContext();
            BIDVault.init(context.getApplicationContext());
            BIDCacheManager.initialize(context.getApplicationContext());
        }
    }

    private void generateNewSession(String userId, BIDOrigin origin, String mobileAuthAppId, String authMode, String metaData, APIKeyPair apiKeyPair, GenerateNewSessionListener generateNewSessionListener) {

        // An empty metaData sends null metadata instead of parsing it.
        SessionApi.GenerateNewSessionMetaData generateNewSessionMetaData = !TextUtils.isEmpty(metaData) ? BIDUtil.JSONStringToObject(metaData, SessionApi.GenerateNewSessionMetaData.class) : null;
        SessionApi.getInstance().createNewSession(context, userId, origin, mobileAuthAppId, authMode, generateNewSessionMetaData, apiKeyPair, new ActivityEnrollmentCallback(generateNewSessionListener, userId));
    }

    private void fetchTenantInfo(BIDTenant tenant) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, new TenantInfoHandler(tenant, 4));
    }

    private void fetchUserAccountsInfo(BIDOrigin origin, APIKeyPair pair, BIDTenant tenant,
                                       FetchUserAccountsInfoCallback callback) {
        FetchUserAccountInfoAPI.getInstance().fetchUserAccountsInfo(context, pair, tenant,
                (status, message, error, response) -> onUserAccountsInfoFetched(callback, pair, origin, status, message,
                        error, response));
    }

    /**
     * This and the other static call* methods let code outside the class reach private members.
     * They only forward their arguments.
     */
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

    public static List callCreateRemovedAccountList(BIDOrigin origin) {
        return createRemovedAccountList(origin);
    }

    @Deprecated
    private void getAccessCode(APIKeyPair pair, String userId, String tenantTag, String dns, String community,
                               IADValidationCallback callback) {
        // The tenant's values are used only when all three arguments are empty. If any one is
        // given, the others go through as passed, even when empty. This reads the tenant field,
        // which must be set.
        if (TextUtils.isEmpty(tenantTag) && TextUtils.isEmpty(dns) && TextUtils.isEmpty(community)) {
            tenantTag = tenant.getTenantTag();
            dns = tenant.getDns();
            community = tenant.getCommunity();
        }
        AccessCodeAPIs.getInstance().getAccessCode(context, userId, tenantTag, dns, community, pair,
                new AccessCodeResponseHandler(pair, callback, userId, 1));
    }

    private void getAccessCode(APIKeyPair pair, String userId, String tenantTag, String dns, String community,
                               ADValidationListener listener) {
        // Same fallback as the deprecated overload. Only the callback type and the final handler
        // argument differ.
        if (TextUtils.isEmpty(tenantTag) && TextUtils.isEmpty(dns) && TextUtils.isEmpty(community)) {
            tenantTag = tenant.getTenantTag();
            dns = tenant.getDns();
            community = tenant.getCommunity();
        }
        AccessCodeAPIs.getInstance().getAccessCode(context, userId, tenantTag, dns, community, pair,
                new AccessCodeResponseHandler(pair, listener, userId, 0));
    }

    /**
     * Returns null when the JSON does not produce a FaceData object.
     */
    private String getFaceData(String faceJson) {
        FaceData data = BIDUtil.JSONStringToObject(faceJson, FaceData.class);
        return data != null ? data.face : null;
    }

    private void getGlobalConfigurations(String configType, APIKeyPair pair) {
        ConfigurationAPIs.getInstance().getConfigurations(configType, context, pair, new ConfigurationResponseHandler(this, 6));
    }

    /**
     * Returns null until initialize has run.
     */
    public static BlockIDSDK getInstance() {
        return sharedInstance;
    }

    /**
     * Fresh result lists are handed to the handler, which fills them. The count is an array so
     * that updates made by the handler are visible to whoever holds the same array.
     */
    private void getRemovedAccountList(APIKeyPair pair, BIDTenant tenant, BIDOrigin origin, int[] pendingCount,
                                       List<BIDLinkedAccount> accounts, UserAccountsRemovedCallback callback) {
        ArrayList removedAccounts = new ArrayList<>();
        ArrayList updatedAccounts = new ArrayList<>();
        FetchUserAccountInfoAPI.getInstance()
                .fetchLinkedAccountsInfo(context, pair, tenant,
                        new RemovedAccountsHandler(this, pair, origin, removedAccounts, updatedAccounts, pendingCount,
                                callback, accounts));
    }

    private void getSessionResponse(String sessionId, String sessionUrl, APIKeyPair pair, GetNewSessionListener listener) {
        SessionApi.getInstance().fetchSession(context, sessionId, sessionUrl, pair,
                (status, message, error, data) -> onSessionResponse(listener, status, message, error, data));
    }

    /**
     * Returns null, not an empty list, for null or empty input. Duplicates are removed by
     * BIDOrigin equality, and first-seen order is kept.
     */
    private List<BIDOrigin> getUniqueOrigins(List<BIDLinkedAccount> list) {
        if (list != null && !list.isEmpty()) {
            return list.stream().map(BIDLinkedAccount::getOrigin).distinct().collect(Collectors.toList());
        }
        return null;
    }

    /**
     * Prefers the wallet held by this instance and falls back to the factory's wallet when none is
     * set. The field is read once into a local.
     */
    private BIDWallet getWallet() {
        BIDWallet applicationWallet = this.applicationWallet;
        if (applicationWallet != null) {
            return applicationWallet;
        }
        return WalletFactory.getInstance().getWallet();
    }

    public static void callOnPreLinkedUserChecked(LinkUserCallback callback, String userId, String smartcardHash,
                                                  String scepToken, String scepExpiry, BIDOrigin origin,
                                                  BIDAccount account, boolean userExists) {
        onPreLinkedUserChecked(callback, userId, smartcardHash, scepToken, scepExpiry, origin, account, userExists);
    }

    public static void callVerifyUserAccountWithKeys(BlockIDSDK idsdk, AddScepAccountCallback callback, String s0, String s1,
                                                     String s2, String s3, BIDTenant tenant, String s4, String s5,
                                                     String s6, String s7, String s8, String s9, boolean status,
                                                     String message, ErrorManager.ErrorResponse error,
                                                     ServerPublicKeys keys) {
        idsdk.verifyUserAccountWithKeys(callback, s0, s1, s2, s3, tenant, s4, s5, s6, s7, s8, s9, status, message, error,
                keys);
    }

    public static void callOnSessionResponse(GetNewSessionListener listener, boolean status, String message,
                                             ErrorManager.ErrorResponse error, String data) {
        onSessionResponse(listener, status, message, error, data);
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

    public static void callOnRestoreWalletEnabledResponse(BlockIDSDK idsdk, RestoreWalletEnabledCallback callback,
                                                          boolean status, String message,
                                                          ErrorManager.ErrorResponse error) {
        idsdk.onRestoreWalletEnabledResponse(callback, status, message, error);
    }

    private static void updateSelectedAccountAuthOrigin(BIDLinkedAccount selectedAccount, WorkstationAuthOrigin origin,
                                                        boolean isSameAccount) {
        // Only the matching selected account is changed, and it is saved again so the vault holds
        // the new origin.
        if (isSameAccount) {
            selectedAccount.setWorkstationAuthOrigin(origin);
            BIDVault.getInstance().setSelectedAccount(selectedAccount);
        }
    }

    /**
     * Does nothing unless the account was found. Only an account whose auth method is "scep" gets
     * the workstation origin written into the vault list. The selected account is updated
     * separately, and only when it resolves to the same account.
     */
    private void onOfflineAuthAccountFound(List list, WorkstationAuthOrigin origin, boolean found,
                                           BIDLinkedAccount account, int index) {
        if (!found) {
            return;
        }
        if (account.getOrigin().getAuthMethod() != null && account.getOrigin().getAuthMethod().equals("scep")) {
            ((BIDLinkedAccount) list.get(index)).setWorkstationAuthOrigin(origin);
            // The element was already changed in place. Writing the whole list back to the vault
            // is what persists the change.
            list.set(index, (BIDLinkedAccount) list.get(index));
            BIDVault.getInstance().setLinkedAccounts(list);
        }
        BIDLinkedAccount dataObject = (BIDLinkedAccount) getSelectedAccount().getDataObject();
        LinkedAccountResolver.getInstance().compareAccounts(dataObject, account,
                isSameAccount -> updateSelectedAccountAuthOrigin(dataObject, origin, isSameAccount));
    }

    /**
     * An existing user id is rejected with K_USERID_ALREADY_EXITS and nothing is stored. Otherwise
     * the account is appended and saved, and it becomes the selected account only when none is
     * selected yet. The analytics event is logged before success is reported.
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
        // The vault may hold no list before the first account is linked.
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
                .logEvent(AnalyticsEvent.E_ACCOUNT_LINK, new AnalyticsHelper.AccountLink(userId, origin));
        callback.onLinkedUser(true, null);
    }

    private static void onFIDO2KeyAuthenticated(FIDO2Callback callback, boolean status, String message,
                                                ErrorManager.ErrorResponse error) {
        // The message argument is dropped. Only status and error reach the callback.
        callback.onFIDO2Response(status, error);
    }

    private static void onFIDO2KeyAuthenticationFinished(FIDO2Callback callback, boolean status, String message,
                                                         ErrorManager.ErrorResponse error) {
        callback.onFIDO2Response(status, error);
    }

    /**
     * Any exception after a successful call, including a null scopes string, is turned into
     * K_SOMETHING_WENT_WRONG. If the success callback throws, the callback is called a second time
     * with that failure.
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
            // "scep_creds" matches anywhere in the scope string, but "windows" must be the whole
            // string, ignoring case. Offline auth info is stored only when a linked list exists
            // and a user id was given.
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

    private void invokeUserApiAuthenticate(HashMap extraData, String sessionUrl, String sessionId, String ial,
                                           BIDTenant tenant, APIKeyPair apiKeyPair, String latitude, String longitude,
                                           String purpose, Context context, String appName, String eventData,
                                           AuthenticateUserCallback callback, String scopes, String userId,
                                           BIDOrigin origin, LinkedHashMap authenticationData) {
        // entries of extraData override the authentication data
        if (extraData != null && extraData.size() > 0) {
            authenticationData.putAll(extraData);
        }
        BlockIDSDK idsdk = this;
        UserAPI.getInstance().authenticateUser(licenseKey, sessionUrl, getDID(), sessionId, authenticationData, ial, tenant,
                apiKeyPair, latitude, longitude, purpose, context.getPackageName(), appName, eventData,
                (status, message, error, response) -> idsdk.onAuthenticateUserResponse(callback, scopes, userId, origin,
                        sessionId, sessionUrl, latitude, longitude, eventData, status, message, error, response));
    }

    /**
     * Mirrors onAuthenticateUserResponse but labels the event "custom" and never stores offline
     * auth info. A throwing success callback is likewise called again with a failure.
     */
    private static void onCustomAuthenticateResponse(String sessionId, String sessionUrl, String latitude,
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

    private void callUserApiWithAppName(String sessionUrl, String sessionId, LinkedHashMap authenticationData,
                                        BIDTenant tenant, APIKeyPair apiKeyPair, String latitude, String longitude,
                                        String purpose, String eventData, AuthenticateUserCallback callback,
                                        boolean status, String ial, ErrorManager.ErrorResponse error) {
        UserAPI.getInstance().authenticateUser(licenseKey, sessionUrl, getDID(), sessionId, authenticationData, ial, tenant,
                apiKeyPair, latitude, longitude, purpose, context.getPackageName(), context.getString(R.string.app_name),
                eventData, (apiStatus, message, apiError, response) -> onCustomAuthenticateResponse(sessionId, sessionUrl,
                        latitude, longitude, eventData, callback, apiStatus, message, apiError, response));
    }

    /**
     * Adds "userid" and "creds" to the caller's map in place, each only when non-empty. The
     * authenticate request is sent once the IAL lookup calls back.
     */
    private void fetchCredentialsThenIal(LinkedHashMap authenticationData, String creds, String latitude,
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

    /**
     * Continues authentication by passing the obtained session token to authenticateUser in the
     * slot after redirectUri.
     */
    private void continueAuthenticateUser(Context context, String mobileAuthAppId, String scope, String contractId,
                                          LinkedHashMap params, String authType, BIDOrigin origin, String oAuthState,
                                          String oAuthHostName, String redirectUri, FIDO2KeyType fido2KeyType,
                                          String referenceId, HashMap claims, String oAuthClientId,
                                          String oAuthResponseType, AuthenticateUserCallback callback, boolean status,
                                          String sessionToken, ErrorManager.ErrorResponse error) {
        authenticateUser(context, mobileAuthAppId, scope, contractId, params, authType, origin, oAuthState, oAuthHostName,
                redirectUri, sessionToken, fido2KeyType, referenceId, claims, oAuthClientId, oAuthResponseType, callback);
    }

    /**
     * A failure is also reported when the success callback itself throws, so a throwing callback
     * is invoked twice: first with true, then with false.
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
     * On success, builds the key pair from the license key, the application wallet's key pair and
     * the server key just received, so applicationWallet must be set. If status is true but keys
     * is null, the callback still gets false, with whatever error came in, possibly null.
     */
    private void onADServerKeysReceived(IADValidationCallback callback, String userId, String tenantTag, String dns,
                                        String community, boolean status, String message,
                                        ErrorManager.ErrorResponse error, ServerPublicKeys keys) {
        if (status && keys != null) {
            getAccessCode(new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                    applicationWallet.getPublicKey(), keys.getPublicKey()), userId, tenantTag, dns, community, callback);
        } else {
            // A failed lookup reports false with no response and no message.
            callback.ifAdValidationRequired(false, null, null, error);
        }
    }

    /**
     * The result is passed on only after comparing the checked account with the vault's selected
     * account, so the selection can be updated when they match.
     */
    private static void onSCEPCertificateChecked(BIDLinkedAccount account, List list, int index,
                                                 SCEPCertificateCallback callback, boolean status, String message,
                                                 ErrorManager.ErrorResponse error, BIDLinkedAccount updatedAccount) {
        BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
        LinkedAccountResolver.getInstance()
                .compareAccounts(selectedAccount, account,
                        isSameAccount -> onSCEPAccountCompared(status, error, account, list, index, callback,
                                updatedAccount, isSameAccount));
    }

    /**
     * An unlinked account is answered with SCEPAccount.NOT_LINKED and no request is made.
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
        // Uses the stored server key and the application wallet, so both must already be set.
        APIKeyPair pair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                applicationWallet.getPublicKey(), serverPublicKey);
        SCEPCertificateManager.getInstance()
                .checkCertificate(context, pair, account, getDID(),
                        (status, message, error, updatedAccount) -> onSCEPCertificateChecked(account, list, index,
                                callback, status, message, error, updatedAccount));
    }

    private static void onUserExistChecked(CheckUserExistCallback callback, boolean exists, BIDLinkedAccount account,
                                           int index) {
        // Only the existence flag is reported. The account and index are dropped.
        callback.onCheckUserExistCallback(exists);
    }

    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean bStatus, ErrorManager.ErrorResponse error);
    }

    @Deprecated
    @Keep
    public interface IADValidationCallback {
        /**
         * On failure the response and message are null, and the error carries the reason.
         */
        void ifAdValidationRequired(boolean bStatus, BIDGenericResponse adValidationAccessCodeResponse, String message, ErrorManager.ErrorResponse errorResponse);
    }

    public interface ADValidationListener {
        void ifAdValidationRequired(boolean bStatus, BIDGenericResponse adValidationAccessCodeResponse, String message, ErrorManager.ErrorResponse errorResponse);
    }

    public interface AuthenticateUserCallback {
        void onAuthenticateUser(boolean bStatus, String response, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface FetchDocumentsCallback {
        void onFetchDocumentsCallback(boolean status, LinkedHashMap<String, Object> data, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface CheckUserExistCallback {
        void onCheckUserExistCallback(boolean status);
    }

    public interface ResetPasswordCallback {
        void onResetPasswordResponse(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface LinkUserCallback {
        void onLinkedUser(boolean status, ErrorManager.ErrorResponse error);
    }

    /**
     * sdk methods related to new sessions
     */
    @Keep
    public interface GenerateNewSessionListener {
        public void onNewSessionGenerated(boolean bStatus, String accessCode, SessionApi.GenerateNewSessionResponsePayload data, ErrorManager.ErrorResponse errorMessage);
    }

    @Keep
    public interface GetNewSessionListener {
        void onNewSessionReceived(boolean status, String tokenId, ErrorManager.ErrorResponse errorMessage);
    }

    /**
     * scep public API
     */
    @Keep
    public interface AddScepAccountCallback {
        public void onScepAccountAdded(boolean status, ErrorManager.ErrorResponse data);
    }

    @Keep
    public interface SCEPCertificateCallback {
        void onSCEPCertificateResponse(boolean status, ErrorManager.ErrorResponse error);
    }

    @Keep
    public interface FetchUserAccountsInfoCallback {
        void onFetchUserAccountsInfo(boolean bStatus, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface RestoreWalletEnabledCallback {
        void onRestoreWalletEnabled(boolean status);
    }

    @Keep
    public interface UserAccountsRemovedCallback {
        /**
         * removedAccounts lists the linked accounts found to be removed.
         */
        void onUserAccountsRemoved(boolean bStatus, List<BIDLinkedAccount> removedAccounts,
                                   ErrorManager.ErrorResponse errorResponse);
    }
}
