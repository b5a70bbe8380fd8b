package com.ixdevik.blockid.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeRedeemResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;
import broadcast.LocalBroadcastHelper;

@Keep
public class BlockIDSDK {

    // region Variables
    private Context context;
    /**
     * Two tenants are kept. When both the community ID and the tenant ID are empty, each one is
     * filled in separately after the license check.
     */
    private BIDTenant tenant, mAppTenant;
    /**
     * Every key-fetch callback reads this wallet's private and public keys, so it must be set
     * before any of those callbacks run.
     */
    private BIDWallet applicationWallet;
    private String licenseKey;

    // endregion

    @Keep
    public interface AddScepAccountCallback {
        void onScepAccountAdded(boolean value, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GetScopeCallback {
        void onGetScopeResponse(LinkedHashMap<String, Object> scopeData, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * Delivers the success flag, the raw response string and the error together.
     */
    public interface ResultCallback {
        void onResult(boolean success, String response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GetNewSessionListener {
        void onNewSessionReceived(boolean value, String sessionResponse, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean value, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface SCEPCertificateCallback {
        void onSCEPCertificateResponse(boolean value, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface PasswordPolicyCallback {
        void onPasswordPolicyResponse(boolean value, BIDPasswordPolicy passwordPolicy, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface VCCallback {
        void onVCResponse(boolean value, String response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface VPCallback {
        void onVPResponse(boolean value, String response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface PollSessionCallback {
        void onPollSessionResponse(boolean value, String response, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface RestoreWalletEnabledCallback {
        void onRestoreWalletEnabled(boolean enabled);
    }

    @Keep
    public interface UserAccountsRemovedCallback {
        void onUserAccountsRemoved(boolean success, List<BIDLinkedAccount> bidLinkedAccounts, ErrorManager.ErrorResponse errorResponse);
    }

    /**
     * On failure the policy object is still passed on, so the callback may receive a partial or
     * null policy along with the error.
     */
    private static void onPasswordPolicyFetched(PasswordPolicyCallback callback, boolean success, String message,
            ErrorManager.ErrorResponse error, BIDPasswordPolicy policy) {
        if (success) {
            callback.onPasswordPolicyResponse(true, policy, null);
        } else {
            callback.onPasswordPolicyResponse(false, policy, error);
        }
    }

    private void onRemovedAccountsKeysFetched(UserAccountsRemovedCallback callback, BIDTenant tenant,
            BIDOrigin origin, int[] positions, List accounts, boolean success, String message,
            ErrorManager.ErrorResponse error, ServerPublicKeys keys) {
        // A successful call that returns no keys counts as a failure. In that case the error
        // passed on may be null.
        if (success && keys != null) {
            getRemovedAccountList(new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                    applicationWallet.getPublicKey(), keys.getPublicKey()), tenant, origin, positions, accounts, callback);
            return;
        }
        callback.onUserAccountsRemoved(false, null, error);
    }

    /**
     * Origin is not used. Every call returns a new empty list, so lists are never shared between
     * callers.
     */
    private static List newAccountListForOrigin(BIDOrigin origin) {
        return new ArrayList<>();
    }

    private static boolean matchesUserId(BIDLinkedAccount account, String userId) {
        // Only the account's ID is lower-cased. The caller must pass userId already in lower case,
        // or a mixed-case ID never matches. A null userId or a null account ID throws.
        return userId.equals(account.getUserId().toLowerCase());
    }

    private static List newRemovedListForOrigin(BIDOrigin origin) {
        return new ArrayList<>();
    }

    /**
     * The error is always null here. Failures do not reach this path.
     */
    private static void deliverScopes(GetScopeCallback callback, LinkedHashMap scopeData) {
        callback.onGetScopeResponse(scopeData, null);
    }

    /**
     * The IAL step's success and error are not checked. The scope lookup runs with whatever ial
     * came back, and the result always arrives with a null error.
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

    private void onSessionServiceKeyFetched(String url, String requestData, GetNewSessionListener listener,
            boolean success, String message, ErrorManager.ErrorResponse error,
            PublicKeyAPIs.ServicePublicKeyResponse keyResponse) {
        // keyResponse is read only on success, because it may be absent on failure.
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

    private static void deliverVP(VPCallback callback, boolean success, String message,
            ErrorManager.ErrorResponse error, String vp) {
        callback.onVPResponse(success, vp, error);
    }

    /**
     * Any failure gives false: a failed fetch, missing selfie settings, a missing
     * "restore_wallet_enabled" key (getBoolean throws), or a parse error.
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
     * Migration starts whatever the IAL outcome was. The ial value is passed through as received.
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
     * Second step of polling: the document-verification service key is paired with the wallet keys
     * for the poll request.
     */
    private void onDocuVerifyKeyFetched(PollSessionCallback callback, Context context, String sessionId,
            String requestId, CaaSAPIs.SDResponse serviceDirectory, boolean success, String message,
            ErrorManager.ErrorResponse error, PublicKeyAPIs.ServicePublicKeyResponse keyResponse) {
        if (!success) {
            callback.onPollSessionResponse(false, null, error);
            return;
        }
        APIKeyPair pair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                applicationWallet.getPublicKey(), keyResponse.publicKey);
        // UserAPI must be initialised with a context before getInstance is used.
        UserAPI.initialize(context);
        UserAPI.getInstance().pollDocumentSession(context, sessionId, requestId, pair, serviceDirectory.docuverify,
                (pollSuccess, pollMessage, pollError, sessionResult) ->
                        deliverPollSessionResult(callback, pollSuccess, pollMessage, pollError, sessionResult));
    }

    /**
     * First step of polling. The service directory must list a docuverify URL before its public
     * key can be requested.
     */
    private void onServiceDirectoryFetched(PollSessionCallback callback, Context context, String sessionId,
            String requestId, boolean success, String message, ErrorManager.ErrorResponse error,
            CaaSAPIs.SDResponse serviceDirectory) {
        if (!success) {
            callback.onPollSessionResponse(false, null, error);
            return;
        }
        // An empty docuverify URL is reported as K_SERVICE_URL_NOT_SET, and no key request is
        // made.
        if (TextUtils.isEmpty(serviceDirectory.docuverify)) {
            callback.onPollSessionResponse(false, null,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET.getCode(),
                            ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET.getMessage()));
            return;
        }
        PublicKeyAPIs.getInstance()
                .getServicePublicKey(serviceDirectory.docuverify,
                        (keySuccess, keyMessage, keyError, keyResponse) -> onDocuVerifyKeyFetched(callback, context,
                                sessionId, requestId, serviceDirectory, keySuccess, keyMessage, keyError, keyResponse));
    }

    /**
     * Runs after a successful license check. Tenant info is fetched only when both IDs are empty;
     * if either ID is present, the fetch is skipped.
     */
    private void onLicenseIALChecked(BIDLicense license, APIKeyPair pair, boolean success, String ial,
            ErrorManager.ErrorResponse error) {
        // A null license leaves the validator's current license unchanged.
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

    private void onLicenseChecked(APIKeyPair pair, boolean success, String message, ErrorManager.ErrorResponse error,
            BIDLicense license) {
        if (success) {
            getIAL((ialSuccess, ial, ialError) -> onLicenseIALChecked(license, pair, ialSuccess, ial, ialError));
        } else {
            // A failed license check does not call back. Instead it broadcasts a reset
            // notification locally for listeners to act on.
            Intent intent = new Intent("BlockIDSDKResetNotification");
            // Reset code is the SDK reset code followed by the server error code
            intent.putExtra("code",
                    Integer.parseInt("" + ErrorManager.CustomErrors.K_SDK_RESET.getCode() + error.getCode()));
            // The code extra is the two codes joined as decimal text. For example, 12 and 401 give
            // "12401", parsed as 12401. If the joined digits exceed the int range, parseInt throws
            // NumberFormatException.
            intent.putExtra("message", "License check issue");
            LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * An existing user ends with K_USERID_ALREADY_EXITS and nothing is stored. A null redeem
     * response reports success without adding an account.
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
            // The vault may hold no list yet, so an empty one is started.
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
            // The new account becomes the selected account only when none is selected, so an
            // existing selection is kept.
            if (BIDVault.getInstance().getSelectedAccount() == null) {
                BIDVault.getInstance().setSelectedAccount(account);
            }
        }
        callback.onScepAccountAdded(true, null);
    }

    /**
     * If both userId and accountId are empty, success is reported without checking for an existing
     * user.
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
        // The ACR analytics event is logged only when acr is non-empty, for both success and
        // failure. When the user-existence check runs, this event is logged before that check
        // calls back.
        if (!TextUtils.isEmpty(acr)) {
            AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_ACR_REDEMPTION, success);
        }
    }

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
     * The IAL outcome is not checked. Registration continues with the ial value as received.
     */
    private void continueDocumentRegistration(LinkedHashMap documentData, String documentType,
            BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean firstOption, boolean secondOption,
            String sessionId, String documentId, boolean ialSuccess, String ial, ErrorManager.ErrorResponse error) {
        registerDocument(documentData, documentType, listener, firstOption, secondOption, ial, sessionId, documentId);
    }

    /**
     * Enrollment continues only if the face comparison ran and its first certification reports
     * "verified" as true.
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
            // Only the first certification is read. An empty array counts as no match.
            if (certifications.length() > 0) {
                certification = certifications.getJSONObject(0);
            } else {
                certification = null;
            }
            // A missing "verified" field, a null result or any parse error counts as no match. The
            // raw result is attached to the error for the caller.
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
     * Identity documents must pass a face comparison between the live selfie and the document face
     * before enrollment. Other categories enroll directly.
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
        // A document without a "category" entry throws NullPointerException here instead of
        // enrolling.
        Objects.requireNonNull(category);
        if (category.toString().equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
            UserAPI.initialize(context);
            // JPEG quality 100 keeps the selfie as close to the captured frame as the format
            // allows.
            String liveIdImage = BitmapUtils.encodeToBase64(faceBitmap, Bitmap.CompressFormat.JPEG, 100);
            // Identity documents must carry a "face" entry. Without it, toString throws.
            String documentFace = documentData.get("face").toString();
            LinkedHashMap<String, Object> faceCompareData = new LinkedHashMap<>();
            // The request ID is the DID with ".face_compare" appended, for example
            // "<DID>.face_compare".
            faceCompareData.put("id", getInstance().getDID() + ".face_compare");
            faceCompareData.put("type", "face_compare");
            // Line breaks are stripped so both images are single-line Base64 strings in the
            // request.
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
     * The IAL outcome is not checked. Registration continues with the ial value as received.
     */
    private void continueRegistrationWithIAL(LinkedHashMap documentData, String documentType,
            BIDDocumentProvider.IDocumentEnrollmentListener listener, boolean firstOption, boolean secondOption,
            String sessionId, String documentId, boolean ialSuccess, String ial, ErrorManager.ErrorResponse error) {
        registerDocument(documentData, documentType, listener, firstOption, secondOption, ial, sessionId, documentId);
    }

    /**
     * The check's own success flag, which is false here, and its error are passed back unchanged.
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
     * Enrollment uses the field tenant and the current DID. The ial is taken as given by the
     * caller.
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
     * userId is trimmed before registration, so a null userId throws.
     */
    private static void registerFIDO2KeyWithIAL(Context context, APIKeyPair pair, String userId, String displayName,
            String keyTag, FIDO2KeyType type, String serviceUrl, FIDO2Callback callback, boolean success, String ial,
            ErrorManager.ErrorResponse error) {
        FIDO2NativeHelper.getInstance().registerKey(context, pair, userId.trim(), displayName, keyTag, type,
                serviceUrl, ial,
                (keySuccess, keyMessage, keyError) -> deliverFIDO2Result(callback, keySuccess, keyMessage, keyError));
    }

    /**
     * Success is always reported, because the key is already saved by this point. The selected
     * account is replaced only when it is the same account, so its stored copy carries the new key
     * data. Any error passed in is forwarded unchanged.
     */
    private static void onFIDO2SelectedAccountChecked(BIDLinkedAccount account, FIDO2Callback callback,
            ErrorManager.ErrorResponse error, boolean sameAccount) {
        if (sameAccount) {
            BIDVault.getInstance().setSelectedAccount(account);
        }
        callback.onFIDO2Response(true, error);
    }

    /**
     * Cross-platform keys, matched case-insensitively, only set a flag. Any other type stores the
     * returned key ID on the account.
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
        // position must be the account's index in accounts. The list is saved to the vault before
        // the selected account is checked.
        accounts.set(position, account);
        BIDVault.getInstance().setLinkedAccounts(accounts);
        BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
        LinkedAccountResolver.getInstance()
                .checkSameAccount(selectedAccount, account,
                        sameAccount -> onFIDO2SelectedAccountChecked(account, callback, error, sameAccount));
    }

    private static void registerFIDO2KeyForAccountWithIAL(Context context, APIKeyPair pair, BIDLinkedAccount account,
            FIDO2KeyType type, String serviceUrl, FIDO2Callback callback, List accounts, int position, boolean success,
            String ial, ErrorManager.ErrorResponse error) {
        FIDO2NativeHelper.getInstance().registerAccountKey(context, pair, account, type, serviceUrl, ial,
                (keySuccess, keyId, keyError) -> onFIDO2KeyRegistered(callback, type, account, accounts, position,
                        keySuccess, keyId, keyError));
    }

    /**
     * Registration needs the account to be linked. Otherwise it ends with USER_NOT_LINKED.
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
        // No service public key is included in this pair. It is left null.
        APIKeyPair pair = new APIKeyPair(licenseKey, applicationWallet.getPrivateKey(),
                applicationWallet.getPublicKey(), null);
        getIAL((ialSuccess, ial, ialError) -> registerFIDO2KeyForAccountWithIAL(context, pair, account, type,
                serviceUrl, callback, accounts, position, ialSuccess, ial, ialError));
    }

    /**
     * The selected account is read before the check so the result can be compared against it. The
     * outcome, together with the certificate result, is passed on with the account's list
     * position.
     */
    private static void onScepCertificateReceived(BIDLinkedAccount account, List accounts, int position,
            SCEPCertificateCallback callback, boolean success, String message, ErrorManager.ErrorResponse error,
            BIDLinkedAccount updatedAccount) {
        BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
        LinkedAccountResolver.getInstance()
                .checkSameAccount(selectedAccount, account,
                        sameAccount -> onScepSelectedAccountChecked(success, error, account, accounts, position,
                                callback, updatedAccount, sameAccount));
    }
}
