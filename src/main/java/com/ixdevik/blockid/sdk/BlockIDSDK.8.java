package com.ixdevik.blockid.sdk;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.globalConfig.ConfigurationAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGatewayAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.proxy.ProxyDetails;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.datamodel.OfflineAuthAccountDetail;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.license.Enrollments;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.totp.TotpGenerator;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import app.callbacks.MultiCallbackHandler;
import app.callbacks.DocuVerifyCallback;
import app.callbacks.ActivityCallbackRouter;
import app.callbacks.CallbackAdapter3;
import app.callbacks2.Fido2AccountCallback;
import app.callbacks2.DocumentFetchCallback;
import app.callbacks2.DelegatingCallback;
import listeners.ActivityResultListener;

/**
 * The type Block id sdk.
 */
@Keep
public class BlockIDSDK {

    private Context context;
    private String licenseKey;
    private ProxyDetails proxyDetails;
    private String serverPublicKey;
    private BIDWallet applicationWallet;
    /**
     * Of the tenant fields, getAppTenant prefers mAppTempTenant to mAppTenant. Request methods
     * choose between tenant and mTempTenant in different orders.
     */
    private BIDTenant mTempTenant;
    private BIDTenant mAppTenant;
    private BIDTenant mAppTempTenant;
    private BIDTenant tenant;
    private String mOTPSeed;


    /**
     * Encrypt string string.
     *
     * @param dataToEncrypt the data to encrypt
     * @return the string
     */
    public String encryptString(String dataToEncrypt, String publicKey) {
        // Both the wallet and its private key must be present. Otherwise this throws
        // AssertionError instead of returning an error.
        if (applicationWallet == null)
            throw new java.lang.AssertionError("This method should only be called after SDK setup");
        if (applicationWallet.getPrivateKey() == null)
            throw new java.lang.AssertionError("This method should only be called after SDK setup");
        // The analytics event is logged only once the SDK is ready, and it records the public key
        // passed in.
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

        // The license flag is checked before anything else. When PIN enrollment is not licensed,
        // the callback fails at once and no IAL request is made.
        if (!getInstance().getBiometricAssetEnrollments().EnrollPin) {
            callback.onEnrollment(false, new ErrorManager.ErrorResponse(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), ErrorManager.License.MODULE_NOT_ENABLED.getMessage()));
            return;
        }
        // The key pair is built from the wallet before the IAL lookup, so the wallet must already
        // exist here.
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

        // Enrollment continues only through the IAL response. If getIAL refuses because the SDK is
        // locked, that error reaches the enrollment handler.
        getIAL((status, ial, erResponse) -> onEnrollPinIALResponse(password, userId, keyPair, callback, status, ial, erResponse));
    }


    /**
     * Fetch dns configurations.
     *
     * @param tenantDns  the tenant dns
     * @param fcCallback the fc callback
     */
    public void fetchConfig(String tenantDns, FetchConfigCallback fcCallback) {
        // The unlock check applies only after the SDK is ready. Before that, configuration can be
        // fetched without unlocking, and no server public key is passed.
        if (isReady() && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
            fcCallback.onFetchConfigCallback(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // The DNS is checked after the lock check, so a locked, ready SDK reports unauthorized
        // access even for an empty DNS.
        if (TextUtils.isEmpty(tenantDns)) {
            fcCallback.onFetchConfigCallback(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getCode(), ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getMessage()));
            return;
        }
        // getWallet() is used here instead of applicationWallet, so this path does not read the
        // field directly.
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
        // The lock check here applies only when both a PIN and device auth are enrolled, so a user
        // with just one of them can fetch documents without unlocking. getLinkedUserList applies
        // the check when either one is enrolled.
        if (isPinRegistered() && isDeviceAuthEnrolled() && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onFetchDocumentsCallback(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

        UserAPI.initialize(context);
        // The tenant is chosen in the opposite order from getIAL: tenant is used first, and
        // mTempTenant only when tenant is null.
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
        // One public-key request is sent per account, and the requests are not chained. The index
        // and tenant are passed along so each response can be matched to its account. An empty
        // list sends no requests, so the callback is never invoked.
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
        // The service directory for the origin's API is fetched first. The session is created in
        // the response handler, using the DNS it returns.
        CaaSAPIs.getInstance().fetchSD(origin.getApi(), (status, dns, errResponse, sdResponse) ->
                onGenerateNewSessionSDResponse(origin, sessionId, ial, userName, listener, status, dns, errResponse, sdResponse));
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
        // A temporary app tenant, when set, takes priority over the stored app tenant.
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
        // The device ID from license validation is used first. The vault's device ID is used only
        // when that one is empty or null.
        if (!TextUtils.isEmpty(BIDLicenseValidator.getInstance().getDvcId())) {
            return BIDLicenseValidator.getInstance().getDvcId();
        }
        return BIDVault.getInstance().getDeviceId();
    }

    /**
     * Without a wallet this returns an empty string, not null. Callers building requests receive
     * "" as the DID.
     */
    public String getDID() {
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
        // Same lock rule as fetchDocuments: both PIN and device auth must be enrolled before a
        // locked SDK refuses the request.
        if (isPinRegistered() && isDeviceAuthEnrolled() && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onIALResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // With no wallet, no request is made: the IAL stored in the vault is returned with status
        // true. It falls back to "IAL1" when the stored value is empty.
        if (applicationWallet == null) {
            callback.onIALResponse(true, TextUtils.isEmpty(BIDVault.getInstance().getUserIal()) ? "IAL1" : BIDVault.getInstance().getUserIal(), null);
            return;
        }
        APIKeyPair keyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), serverPublicKey);

        UserAPI.initialize(context);
        // mTempTenant is used first and tenant only when it is null, the reverse of
        // fetchDocuments. Changing either order changes which tenant the server sees.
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
        // The KYC request is made only when the identity document is stored as a JSON array whose
        // first entry has a "dob" field.
        String identirydocument = BIDDocumentProvider.getInstance().getUserDocument(null, null, BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        if (TextUtils.isEmpty(identirydocument)) {
            callback.onKYCResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.KYC.KYC_NOT_COMPLETE.getCode(), ErrorManager.KYC.KYC_NOT_COMPLETE.getMessage()));
            return;
        }
        String dobString = null;
        try {
            JSONArray docs = new JSONArray(identirydocument);
            // An empty array is not treated as a parse error. It gets its own early return with
            // the same KYC error.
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
        // Unlike getLinkedUserList, this always requires an unlocked SDK, whatever is enrolled.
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
        // Unlock is required once either a PIN or device auth is enrolled. With neither enrolled,
        // linked accounts are returned without any lock check.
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
        // When no live ID is registered, this returns null rather than a failure response, so
        // callers must check for null as well as the status.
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
        // Analytics is logged only when the SDK is ready. With no wallet, this returns null rather
        // than an empty list.
        if (isReady())
            AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_MNEMONIC_REQUEST);
        return applicationWallet != null ? applicationWallet.getMnemonic() : null;
    }

    /**
     * Both rejection cases return the same K_OFFLINE_AUTH_UNSUPPORTED error, so callers cannot
     * tell a null account from one without a workstation origin.
     */
    public BIDGenericResponse getOfflineAuthPayload(BIDLinkedAccount selectedAccount) {
        if (selectedAccount == null)
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getCode(), ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getMessage()));

        if (selectedAccount.getWorkstationAuthOrigin() == null)
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getCode(), ErrorManager.CustomErrors.K_OFFLINE_AUTH_UNSUPPORTED.getMessage()));
        // No unlock check is made here. An account is rejected only when it is null or has no
        // workstation auth origin.
        OfflineAuthAccountDetail offlineAuthAccountDetail = new OfflineAuthAccountDetail(selectedAccount.getUserId(), getDID(), selectedAccount.getSmartcardhash(), selectedAccount.getSceptoken(), selectedAccount.getAccount());
        String payLoad = BIDUtil.objectToJSONString(offlineAuthAccountDetail, true);
        payLoad = com.bumptech.glide.manager.b_2.b().e(selectedAccount.getWorkstationAuthOrigin().getPublicKey(), applicationWallet.getPrivateKey(), payLoad);
        // The result is prefixed with the wallet public key and a pipe. For example, key "K1" and
        // result "X9" give "K1|X9".
        payLoad = applicationWallet.getPublicKey() + "|" + payLoad;
        return new BIDGenericResponse(true, payLoad, null);
    }

    /**
     * Gets password policy
     *
     * @param callback callback
     */
    public void getPasswordPolicy(BIDLinkedAccount selectedAccount, PasswordPolicyCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onPasswordPolicyResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }
        // The unlock check runs before the null check, so a locked SDK reports unauthorized access
        // even when no account is given.
        if (selectedAccount == null) {
            callback.onPasswordPolicyResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.Account.INVALID_ACCOUNT.getCode(), ErrorManager.Account.INVALID_ACCOUNT.getMessage()));
            return;
        }

        BIDOrigin origin = selectedAccount.getOrigin();

        // The origin's server public keys must be fetched before the policy can be requested. The
        // rest of the flow continues in the response handler.
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(origin.getApi(), origin.getCommunity(), origin.getTag(), (status, errorMessage, errorResponse, response) ->
                onPasswordPolicyPublicKeysResponse(callback, selectedAccount, status, errorMessage, errorResponse, response));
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
        return applicationWallet.getPublicKey();
    }


    /**
     * On lock failure, the payload argument is null and only the error is set.
     */
    public void getScopes(String scopes, String clients, String intent, BIDOrigin orgin, String dns, String community, final GetScopeCallback callback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            callback.onGetScopeResponse(null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        // The IAL is fetched first only when clients contains the substring "ial". Any other
        // non-empty value, or none, uses the IAL stored in the vault and makes no extra request.
        if (!TextUtils.isEmpty(clients) && clients.contains("ial")) {
            getIAL((status, ial, errorResponse) ->
                    onGetScopesIALResponse(dns, community, scopes, clients, intent, orgin, callback, status, ial, errorResponse));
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
        // The service public key for the user name is fetched first. The delegating callback then
        // carries the user name, data and listener into the next step.
        PublicKeyAPIs.getInstance().fetchServicePublicKey(userName, new DelegatingCallback(this, userName, data, listener));
    }

    /**
     * Generates a TOTP from the given seed.
     *
     * @param seed the encrypted seed
     */
    public BIDGenericResponse getTOTP(String seed) {
        // The unlock check is the only guard. The wallet's private key is then read directly, so a
        // wallet must exist.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked())
            return new BIDGenericResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        String key = com.bumptech.glide.manager.b_2.b().f(applicationWallet.getPrivateKey(), seed);
        key = TotpGenerator.getInstance().generateOtp(key);
        return new BIDGenericResponse(true, key, null);
    }

    /**
     * This uses the seed held in mOTPSeed, which may be null if no seed has been stored.
     */
    public BIDGenericResponse getTOTP() {
        return getTOTP(mOTPSeed);
    }


    /**
     * A callback contract for generateNewSession. A false apiStatus comes with a non-null
     * errorResponse.
     */
    @Keep
    public interface GenerateNewSessionListener {
        /**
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

    public interface AuthenticateUserCallback {
        void onAuthenticateUser(boolean status, String requestId, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GetNewSessionListener {

        void onNewSessionReceived(boolean status, String payload, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchConfigCallback {
        void onFetchConfigCallback(boolean status, String payload, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * On success, the documents are delivered in the map keyed by document type, as described
     * below.
     */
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

    @Keep
    public interface CommunityInfoCallback {
        /**
         * Community info response.
         *
         * @param status        the status
         * @param response      the response
         * @param errorResponse the error response
         */
        void onCommunityInfoResponse(boolean status, String response, ErrorManager.ErrorResponse errorResponse);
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

    @Keep
    public interface PasswordPolicyCallback {

        /**
         * Password policy response.
         *
         * @param status         the status
         * @param passwordPolicy the password policy
         * @param errorResponse  the error response
         */
        void onPasswordPolicyResponse(boolean status, BIDPasswordPolicy passwordPolicy, ErrorManager.ErrorResponse errorResponse);
    }

}
