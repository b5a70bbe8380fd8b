package com.ixdevik.blockid.sdk;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodePayload;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGatewayTenantCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.VerifiableCredentialCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.vcs.WalletResponseRouter;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.fido2.FIDO2Helper;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.fido2.FIDO2Observer;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementCallback;
import com.ixdevik.blockid.sdk.fido2.FIDO2PinManagementHelper;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import broadcast.LocalBroadcastHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import listeners.ActivityResultListener;

import app.callbacks.CallbackRelay;
import app.callbacks.DocuVerifyCallback;
import app.callbacks2.AccountLinkCallback;
import app.callbacks2.Fido2ResponseCallback;
import app.callbacks2.SessionCallback;

@Keep
public class BlockIDSDK {
    /**
     * Keys for the local wallet-creation broadcast. K_WALLET_CREATION is the action, and K_MESSAGE
     * is the extra holding K_WALLET_GENERATED or K_WALLET_GENERATION_FAILED.
     */
    public static String K_MESSAGE = "MESSAGE";
    public static String K_WALLET_CREATION = "WALLET_CREATION";

    public static String K_WALLET_GENERATED = "WALLET_GENERATED";
    public static String K_WALLET_GENERATION_FAILED = "WALLET_GENERATION_FAILED";

    /**
     * Restored tenants wait here until commitRestorationData makes them live.
     */
    private BIDTenant mTempTenant;
    private BIDTenant mAppTempTenant;
    private BIDWallet applicationWallet;
    private Context context;
    private String licenseKey;
    private BIDTenant mAppTenant;
    private String mOTPSeed;
    private String serverPublicKey;
    private BIDTenant tenant;

    @Keep
    public interface CheckUserExistCallback {

        void onCheckUserExistCallback(boolean isLinked);
    }

    @Keep
    public interface LinkUserCallback {
        void onLinkedUser(boolean isLinked, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface AccessCodeCallback {
        void onAccessCodeResponse(boolean isSuccess, CreateAccessCodeResponse response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface DocumentSessionCallback {
        void onDocumentSessionResponse(boolean isSuccess, String response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface PollSessionCallback {
        void onPollSessionResponse(boolean isSuccess, String session, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface MessageGatewaysCallback {
        void onMessageGatewaysResponse(boolean isSuccess, ArrayList<MessageGateway> messageGateways, ErrorManager.ErrorResponse errorResponse);
    }

    @Deprecated
    @Keep
    public interface IADValidationCallback {
        void ifAdValidationRequired(boolean isSuccess, BIDGenericResponse fingerprintResponse, String response, ErrorManager.ErrorResponse errorResponse);
    }

    public interface AuthenticateUserCallback {
        void onAuthenticateUser(boolean isSuccess, String cToken, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean isSuccess, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface SCEPCertificateCallback {
        void onSCEPCertificateResponse(boolean isSuccess, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchUserAccountsInfoCallback {
        void onFetchUserAccountsInfo(boolean isSuccess, ErrorManager.ErrorResponse errorResponse);
    }

    public interface ResetPasswordCallback {
        void onResetPasswordResponse(boolean isSuccess, ErrorManager.ErrorResponse errorResponse);
    }

    // Static relays through which the callback classes reach the private response handlers.
    public static void notifyPollSessionResponse(final PollSessionCallback pollSessionCallback, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, String session) {
        handlePollSessionResponse(pollSessionCallback, isSuccess, mode, errorResponse, session);
    }

    public static void notifyMessageGatewaysResponse(final MessageGatewaysCallback messageGatewaysCallback, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, ArrayList messageGateways) {
        handleMessageGatewaysResponse(messageGatewaysCallback, isSuccess, mode, errorResponse, messageGateways);
    }

    public static void notifyFetchUserAccountsInfo(BlockIDSDK blockIDSDK, final FetchUserAccountsInfoCallback fetchUserAccountsInfoCallback, List accountsInfo, int index, BIDTenant attrTenant, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        blockIDSDK.handleFetchUserAccountsInfo(fetchUserAccountsInfoCallback, accountsInfo, index, attrTenant, isSuccess, mode, errorResponse, serverPublicKeys);
    }

    public static void notifyResetPasswordResponse(final ResetPasswordCallback resetPasswordCallback, boolean isSuccess, String mode, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        handleResetPasswordResponse(resetPasswordCallback, isSuccess, mode, errorResponse, baseAPIResponse);
    }

    public static void notifySCEPCertificateResponse(BlockIDSDK blockIDSDK, final SCEPCertificateCallback scepCertificateCallback, BIDLinkedAccount account, List linkedAccounts, boolean isFound, BIDLinkedAccount linkedAccount, int index) {
        blockIDSDK.handleSCEPCertificateResponse(scepCertificateCallback, account, linkedAccounts, isFound, linkedAccount, index);
    }

    /**
     * Returns null when the document may be unregistered. Otherwise it returns the first failure,
     * checked in order: mandatory attributes, LIVE_ID (which can never be unenrolled), the
     * "proofedBy" check, then existence in the document store.
     */
    private ErrorManager.ErrorResponse validateUnregisterDocument(LinkedHashMap<String, Object> docType) {
        ErrorManager.ErrorResponse errorResponse = checkMandatoryAttributes(docType);

        if (errorResponse != null) {
            return errorResponse;
        }

        // toString() throws on a missing "type", so this must stay after the mandatory-attribute
        // check.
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
     * Every failure is reported through the callback and the method returns; it does not throw.
     * The SDK must be unlocked. A null account gives NOT_LINKED, and an account without both a
     * smartcard hash and a SCEP token gives INVALID.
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

        // The same list instance is given to the lookup and to the callback, so both work on one
        // snapshot of the vault.
        final List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();

        LinkedAccountResolver.getInstance().findAccountByOrigin(account.getUserId(), account.getOrigin(), linkedAccounts, new MessageGatewayTenantCallback(this, scepCertificateCallback, account, linkedAccounts));
    }

    @Deprecated
    public void checkIfADRequired(String userId, String dns, String clientId, String scope, final IADValidationCallback activeDirValidationCallback) {
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(clientId, scope, dns, new WalletResponseRouter(this, activeDirValidationCallback, userId, dns, clientId, scope, 2));
    }

    /**
     * Reports true only when fingerprint hardware exists and a fingerprint is available. The
     * response never carries an error.
     */
    public BIDGenericResponse checkDeviceFingerPrintEnabled() {
        if (isHardwareSupported(context) && isFingerprintAvailable(context)) {
            return new BIDGenericResponse(true, null, null);
        } else {
            return new BIDGenericResponse(false, null, null);
        }
    }

    /**
     * Reports whether the device lock is secured, as judged by KeyguardManager.isDeviceSecure.
     */
    public BIDGenericResponse checkIfDeviceIsSecured() {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return new BIDGenericResponse(km.isDeviceSecure(), null, null);
    }

    /**
     * The unlock check applies only once a PIN or device auth is enrolled. Before any enrollment
     * the lookup runs without it. A locked SDK or a null or empty userId reports false instead of
     * an error.
     */
    public void checkUserExist(String userId, BIDOrigin origin, CheckUserExistCallback checkUserExistCallback) {
        if (getInstance().isPinRegistered() || getInstance().isDeviceAuthEnrolled()) {
            if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
                checkUserExistCallback.onCheckUserExistCallback(false);
                return;
            }
        }

        if (TextUtils.isEmpty(userId)) {
            checkUserExistCallback.onCheckUserExistCallback(false);
            return;
        }

        final List<BIDLinkedAccount> linkedAccounts = BIDVault.getInstance().getLinkedAccounts();

        LinkedAccountResolver.getInstance().findAccountByOrigin(userId, origin, linkedAccounts, new CallbackRelay(checkUserExistCallback, 7));
    }

    /**
     * Throws if no license key has been set. Otherwise it runs the same unlock rule as
     * checkUserExist, and linking continues from the existence result.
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

    /**
     * Forwards tenantURI in the clientId position with an empty nonce.
     */
    @Deprecated
    public void authenticateFIDO2Key(Context context, String userId, String publicKey, String tenantURI, FIDO2KeyType fido2usbType, FIDO2Observer fido2ObserverCallback, FIDO2Callback fido2Callback) {
        authenticateFIDO2Key(context, userId, publicKey, tenantURI, fido2usbType, "", fido2Callback);
    }

    /**
     * Checks run in order: context, publicKey, clientId, unlock, then userId. The first failure is
     * the one reported.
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

        // A userId of only whitespace is rejected. The trimmed value is what gets registered.
        if (TextUtils.isEmpty(userId.trim())) {
            fido2Callback.onFIDO2Response(false, new ErrorManager.ErrorResponse(ErrorManager.FIDO2.INVALID_USER.getCode(), ErrorManager.FIDO2.INVALID_USER.getMessage()));
            return;
        }

        // Needs applicationWallet to be set. No server public key is passed for registration.
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
        FIDO2NativeHelper.getInstance().registerKeyForTenant(context, apiKeyPair, userId.trim(), publicKey, clientId, fido2usbType, nonce, new CallbackRelay(fido2Callback, 6));
    }

    /**
     * Same flow as authenticateUser, but with the caller's key type and key name and no
     * fidoOptional map.
     */
    public void authenticateFIDO2Key(Context context, FIDO2KeyType fido2KeyType, String keyName, String userId, String sessionId, String sessionUrl, String dns, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, String requestId, FIDO2Callback fido2Callback) {
        callAuthenticateUser(context, userId, sessionId, sessionUrl, dns, attr, clientId, origin, scopes, creds, correlationId, fido2KeyType, keyName, null, requestId, new androidx.camera.lifecycle.d_2(fido2Callback, 4));
    }

    public void authenticateUser(Context context, String userId, String sessionId, String dns, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, HashMap<String, Object> fidoOptional, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        authenticateUser(context, userId, sessionId, null, dns, null, clientId, origin, scopes, creds, correlationId, fidoOptional, requestId, authenticateUserCallback);
    }

    /**
     * Defaults to a PLATFORM key with no key name.
     */
    public void authenticateUser(Context context, String userId, String sessionId, String sessionUrl, String dns, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, HashMap<String, Object> fidoOptional, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        callAuthenticateUser(context, userId, sessionId, sessionUrl, dns, attr, clientId, origin, scopes, creds, correlationId, FIDO2KeyType.PLATFORM, null, fidoOptional, requestId, authenticateUserCallback);
    }

    /**
     * Same as the next overload with a null correlationId. The arguments go to FIDO2Helper as
     * given.
     */
    public void authenticateFIDO2Key(Activity activity, String dns, String clientId, String userId, FIDO2Callback fido2Callback) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
        FIDO2Helper.getInstance().authenticate(activity, dns, clientId, userId, apiKeyPair, null, new Fido2ResponseCallback(fido2Callback));
    }

    public void authenticateFIDO2Key(Activity activity, String dns, String clientId, String userId, String correlationId, FIDO2Callback fido2Callback) {
        APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), null);
        FIDO2Helper.getInstance().authenticate(activity, dns, clientId, userId, apiKeyPair, correlationId, new DocuVerifyCallback(fido2Callback, 8));
    }

    public void authenticateUser(String userId, String sessionId, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        authenticateUser(userId, sessionId, null, attr, clientId, origin, scopes, creds, correlationId, requestId, authenticateUserCallback);
    }

    /**
     * Unlike checkUserExist, this path always requires an unlocked SDK, even when no PIN or device
     * auth is enrolled.
     */
    public void authenticateUser(String userId, String sessionId, String sessionUrl, LinkedHashMap<String, Object> attr, String clientId, BIDOrigin origin, String scopes, String creds, String correlationId, String requestId, AuthenticateUserCallback authenticateUserCallback) {
        // A null or empty sessionId is replaced with a random UUID, so the request always carries
        // an id.
        String resolvedSessionId = TextUtils.isEmpty(sessionId) ? UUID.randomUUID().toString() : sessionId;

        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            authenticateUserCallback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        // Only sessions hosted on a trusted server are accepted.
        if (!TextUtils.isEmpty(sessionUrl)) {
            // Keeps the part before the first "/session/". For "a/b/session/c" the server URL is
            // "a/b". A URL without "/session/" is checked whole.
            final String serverURL = sessionUrl.split("/session/")[0];

            if (!isTrustedSessionSource(serverURL)) {
                authenticateUserCallback.onAuthenticateUser(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getCode(), ErrorManager.CustomErrors.K_NOT_TRUSTED_SESSION_SOURCE.getMessage()));
                return;
            }
        }

        // origin must not be null. Its tag, community and api form the tenant, and its publicKey
        // is the server key in the key pair below.
        final BIDTenant tenant = new BIDTenant(origin.tag, origin.community, origin.api);

        final APIKeyPair apiKeyPair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(), applicationWallet.getPublicKey(), origin.publicKey);

        UserAPI.initialize(context);

        // A null attr becomes an empty map, so the account-link callback always gets a map.
        final LinkedHashMap<String, Object> attrMap = attr != null ? attr : new LinkedHashMap<>();

        BIDScopesProvider.getInstance(context, scopes, creds).getTargetAccount(userId, origin, new AccountLinkCallback(this, attrMap, clientId, scopes, creds, origin, sessionUrl, resolvedSessionId, tenant, apiKeyPair, correlationId, requestId, authenticateUserCallback));
    }

    /**
     * Uses the stored tenant and serverPublicKey, so these must be set before calling.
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
     * Works against the app tenant, not the user tenant. The app tenant must be non-null here.
     */
    public void createDocumentSession(Context context, String documentVerificationUrl, String deviceId, DocumentSessionCallback documentSessionCallback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            documentSessionCallback.onDocumentSessionResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
            return;
        }

        BIDTenant sdkTenant = getAppTenant();

        // A null or empty deviceId falls back to the current device id.
        String mDeviceId = TextUtils.isEmpty(deviceId) ? getCurrentDvcID() : deviceId;

        CaaSAPIs.getInstance().fetchSD(sdkTenant.getDns(), new SessionCallback(this, documentSessionCallback, context, sdkTenant, documentVerificationUrl, mDeviceId));
    }

    /**
     * Moves restored state from the temp fields into the live ones, then persists it. Each temp
     * field is cleared after it is copied. A second call with no new restoration data therefore
     * passes null tenants to setTenant.
     */
    public void commitRestorationData() {
        tenant = mTempTenant;
        mTempTenant = null;

        mAppTenant = mAppTempTenant;
        mAppTempTenant = null;

        // setTenant gets the values just promoted, not the older live ones.
        setTenant(tenant, mAppTenant);
        // Restore mode ends before anything is written to the vault. The vault writes below follow
        // in a fixed order: wallet, server key, OTP seed, PIN, live ID, documents.
        resetRestoreMode();

        BIDVault.getInstance().setDefaultWallet(applicationWallet);
        BIDVault.getInstance().setServerPublicKey(serverPublicKey);
        BIDVault.getInstance().setOtpSeed(mOTPSeed);

        BIDAuthProvider.getInstance().setPinInVault();
        BIDAuthProvider.getInstance().setLiveIdInVault();

        BIDDocumentProvider.getInstance().saveDocumentInVault();
    }

    /**
     * Stores the wallet and then broadcasts the outcome on the K_WALLET_CREATION action. The
     * analytics event is logged whatever the outcome is.
     */
    public void commitApplicationWallet() {
        BIDVault.getInstance().setDefaultWallet(applicationWallet);

        Intent local = new Intent(K_WALLET_CREATION);

        // Success is judged by reading the wallet back from the vault, not by the local field. A
        // null wallet is reported as K_WALLET_GENERATION_FAILED.
        if (BIDVault.getInstance().getDefaultWallet() != null) {
            local.putExtra(K_MESSAGE, K_WALLET_GENERATED);
        } else {
            local.putExtra(K_MESSAGE, K_WALLET_GENERATION_FAILED);
        }

        LocalBroadcastHelper.getInstance(context).sendBroadcast(local);

        AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_WALLET_CREATED);
    }

    /**
     * secret and the wallet private key decrypt decryptString. Throws AssertionError until the
     * application wallet and its private key exist.
     */
    public String decryptString(String secret, String decryptString) {
        if (applicationWallet == null) {
            throw new AssertionError("This method should only be called after SDK setup");
        }

        if (applicationWallet.getPrivateKey() == null) {
            throw new AssertionError("This method should only be called after SDK setup");
        }

        // The decryption event is logged only once the SDK reports ready. The logged value is the
        // encrypted input.
        if (isReady()) {
            AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_DATA_DECRYPTION, decryptString);
        }

        return com.bumptech.glide.manager.b_2.b().d(decryptString, applicationWallet.getPrivateKey(), secret);
    }
}
