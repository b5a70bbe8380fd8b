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
import network.ApiRequest;
import otp.OTPSeedUpdateCallback;

import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;
import org.bitcoinj.wallet.DeterministicSeed;
import app.callbacks2.AuthNotificationCallback;
import app.callbacks2.LowerCaseStreamFunction;
import app.callbacks2.OriginStreamFunction;
import app.callbacks2.OriginValuesFunction;
import app.callbacks2.UserAccountsRemovedResponseCallback;

@Keep
public class BlockIDSDK {

    public interface TenantCallback {
        void onTenantResponse(boolean success, ErrorManager.ErrorResponse errorResponse, BIDTenant tenant);
    }

    public interface LiveIDCallback {
        void onLiveIDResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GetScopeCallback {
        void onGetScopeResponse(LinkedHashMap<String, Object> scopes, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FIDO2Callback {
        void onFIDO2Response(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface SCEPCertificateCallback {
        void onSCEPCertificateResponse(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface KYCCallback {
        void onKYCResponse(boolean success, String kyc, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface PasswordPolicyCallback {
        void onPasswordPolicyResponse(boolean success, BIDPasswordPolicy passwordPolicy, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface UpdateAccountInfoCallback {
        void onUpdateAccountInfo(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface DocumentSessionCallback {
        void onDocumentSessionResponse(boolean success, String session, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchUserAccountsInfoCallback {
        void onFetchUserAccountsInfo(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface UserAccountsRemovedCallback {
        /**
         * In the calls shown, a failure always passes null for removedAccounts, and errorResponse
         * may also be null.
         */
        void onUserAccountsRemoved(boolean success, List<BIDLinkedAccount> removedAccounts, ErrorManager.ErrorResponse errorResponse);
    }

    private static BlockIDSDK sharedInstance;
    private boolean mIsRestoreMode;
    private ProxyDetails proxyDetails;
    private String serverPublicKey;
    private BIDWallet applicationWallet;
    public static String K_WALLET_CREATION = "WALLET_CREATION";
    public static String K_WALLET_GENERATED = "WALLET_GENERATED";
    public static String K_WALLET_GENERATION_FAILED = "WALLET_GENERATION_FAILED";
    public static String K_MESSAGE = "MESSAGE";
    private String mOTPSeed;
    private BIDTenant mTempTenant, tenant;
    private Context context;
    private String licenseKey;
    private BIDTenant mAppTenant;
    private BIDTenant mAppTempTenant;

    /**
     * Requires the SDK to be unlocked; otherwise the callback gets K_UNAUTHORIZED_ACCESS. Without
     * stored accounts it gets ACCOUNTS_NOT_FOUND. Otherwise one server-public-key request is sent
     * per unique origin, and the results are gathered by getRemovedAccountListResponse.
     */
    public void getRemovedAccountList(UserAccountsRemovedCallback removedCallback) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage());
            removedCallback.onUserAccountsRemoved(false, null, errorResponse);
            return;
        }
        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        if (linkedAccounts == null || linkedAccounts.isEmpty()) {
            ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(ErrorManager.Account.ACCOUNTS_NOT_FOUND.getCode(), ErrorManager.Account.ACCOUNTS_NOT_FOUND.getMessage());
            removedCallback.onUserAccountsRemoved(false, null, errorResponse);
            return;
        }
        List<BIDOrigin> origins= getUniqueOrigins(linkedAccounts);
        // A one-element array lets every per-origin response callback share and decrement the same
        // counter. The overall callback fires only when it reaches zero. Example: three unique
        // origins start it at 3, and the third response to arrive reports the result.
        int[] pendingRequests = {origins.size()};
        // Responses for different origins may finish on different threads. Their removals are
        // therefore collected in a synchronized list.
        List<BIDLinkedAccount> accountsToRemove = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < origins.size(); i++){
           BIDOrigin origin = origins.get(i);
            // The tenant is built from the origin's tag, community and api. These feed the key
            // request as tenant tag, community and DNS.
            BIDTenant tenant = new BIDTenant(origins.get(i).tag, origins.get(i).community, origins.get(i).api);
            PublicKeyAPIs.getInstance().fetchServerPublicKeys(tenant.getDns(), tenant.getCommunity(), tenant.getTenantTag(), new UserAccountsRemovedResponseCallback(
                    this, removedCallback, tenant, origin, pendingRequests, accountsToRemove));
        }

    }

    /**
     * toEntropy checks word count, word list and checksum, and throws one of the three caught
     * exceptions on bad input. On failure this returns false and leaves applicationWallet as it
     * was.
     */
    public boolean restoreWallet(List<String> mnemonics) {
        WalletManager walletManager = WalletManager.getInstance();
        BIDWallet bidWallet;
        try {
            MnemonicCode.INSTANCE.toEntropy(mnemonics);
            // The derivation path is split into segments. "m/44'/60'/0'/0/0" becomes ["m", "44'",
            // "60'", "0'", "0", "0"]: six elements, with hardened segments keeping their
            // apostrophe.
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
     * The constructor is private, so instances come only from within this class.
     */
    private BlockIDSDK() {
    }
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
     * Wraps the origin and notification data into a workstation origin. It then looks up the
     * stored account that matches the origin for authModule, and AuthNotificationCallback handles
     * the lookup result.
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
        BlockIDSDK.handleFIDO2Authentication(fidoCallback, status, data, errorResponse);
    }

    public static void dispatchAccountInfoUpdate(UpdateAccountInfoCallback infoCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        BlockIDSDK.handleAccountInfoUpdate(infoCallback, status, data, errorResponse, result);
    }

    public static void dispatchScopes(GetScopeCallback scopeCallback, LinkedHashMap scopes) {
        BlockIDSDK.deliverScopes(scopeCallback, scopes);
    }

    public static void dispatchGlobalConfig(BlockIDSDK sdkInstance, TenantCallback tenantCallback, BIDTenant lastConfiguredTenant, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        sdkInstance.handleGlobalConfig(tenantCallback, lastConfiguredTenant, status, data, errorResponse, result);
    }

    public static void dispatchOTPSeedUpdate(BIDLinkedAccount linkedAccount, String otpSeed, boolean status) {
        BlockIDSDK.handleOTPSeedUpdate(linkedAccount, otpSeed, status);
    }

    public static void dispatchAppTenantInfo(BlockIDSDK sdkInstance, boolean status, String data, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse tenantInfo) {
        sdkInstance.handleAppTenantInfo(status, data, errorResponse, tenantInfo);
    }

    public static void dispatchFIDO2Registration(FIDO2Callback fidoCallback, FIDO2KeyType keyType, BIDLinkedAccount linkedAccount, List accounts, int accountIndex, boolean status, String data, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.handleFIDO2Registration(fidoCallback, keyType, linkedAccount, accounts, accountIndex, status, data, errorResponse);
    }

    public static void dispatchDocumentSession(DocumentSessionCallback sessionCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        BlockIDSDK.handleDocumentSession(sessionCallback, status, data, errorResponse, result);
    }

    public static void dispatchKYCResponse(KYCCallback kycCallback, boolean status, String data, ErrorManager.ErrorResponse errorResponse, String result) {
        BlockIDSDK.handleKYCResponse(kycCallback, status, data, errorResponse, result);
    }

    public static void dispatchScopesAlternate(GetScopeCallback scopeCallback, LinkedHashMap scopes) {
        BlockIDSDK.deliverScopesAlternate(scopeCallback, scopes);
    }

    public static void dispatchLiveIDResponse(LiveIDCallback liveIDCallback, boolean status, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.handleLiveIDResponse(liveIDCallback, status, errorResponse);
    }

    /**
     * Handles the result of an on-demand SCEP enrollment for accountList[accountIndex], so
     * accountIndex must be valid for that list. The callback is called exactly once, with false on
     * any failure.
     */
    private static void onRequestSCEPCertificateResult(boolean isSuccess, ErrorManager.ErrorResponse errorResponse, BIDLinkedAccount bidLinkedAccount, List<BIDLinkedAccount> accountList, int accountIndex, SCEPCertificateCallback certificateCallback, BIDLinkedAccount bidLinkedAccount1, boolean isSelectedAccount) {

        if (!isSuccess) {
            // A 401 unlinks the account. It is removed and the list is saved. If it was selected,
            // the selection moves to the first remaining account, or to null when none remain.
            if (errorResponse.getCode() == 401) {
                AnalyticsHelper.getInstance()
                        .logAccountUnlinkEvent(AnalyticsEvent.E_ACCOUNT_REMOVED,"On-Demand SCEP enrollment (("+ errorResponse.getCode() + ") "+ errorResponse.getMessage()+ ")"
                        ,new AnalyticsHelper.AccountLink(bidLinkedAccount.getUserId(), bidLinkedAccount.getOrigin()));
                accountList.remove(accountIndex);
                BIDVault.getInstance().setLinkedAccounts(accountList);
                if (isSelectedAccount) {
                    BIDVault.getInstance().setSelectedAccount(accountList.size() > 0 ? accountList.get(0) : null);
                }
            }
            certificateCallback.onSCEPCertificateResponse(false, errorResponse);
            return;
        }
        if (isSelectedAccount)
            BIDVault.getInstance().setSelectedAccount(bidLinkedAccount1);

        // On success the returned account replaces the old entry at the same index, so list order
        // is kept.
        accountList.set(accountIndex, bidLinkedAccount1);
        BIDVault.getInstance().setLinkedAccounts(accountList);
        certificateCallback.onSCEPCertificateResponse(true, errorResponse);
    }

    /**
     * Same contract as the enrollment handler. In addition, a failed check that is not a 401
     * clears the certificate fields once the stored SCEP expiry has passed.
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
                // Only an expired certificate is cleared. A failed check on an unexpired one
                // leaves the account unchanged, and false is still reported.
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
     * The policy is fetched only when the server public keys arrived. Otherwise the original error
     * is passed straight to the caller.
     */
    private void onPasswordPolicyResult(PasswordPolicyCallback passwordPolicyCallback, BIDLinkedAccount bidLinkedAccount, boolean isGetServerKeysSuccess, String serverKeysData, ErrorManager.ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        if (isGetServerKeysSuccess && serverPublicKeys != null) {
            APIKeyPair keyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey());
            if (AccountHelper.instance == null) {
                AccountHelper.instance = new AccountHelper();
            }
            AccountHelper accountHelper = AccountHelper.instance;
            CallbackAdapter callbackAdapter = new CallbackAdapter(passwordPolicyCallback, 5);
            String requestId = keyPair.getRequestId(this.context);
            // An empty request id from the key pair is reported as K_ENCRYPTION through the
            // adapter, and no request is sent.
            if (TextUtils.isEmpty(requestId)) {
                ErrorManager.CustomErrors encryptionError = ErrorManager.CustomErrors.K_ENCRYPTION;
                callbackAdapter.apiResponse(false, null,
                        new ErrorManager.ErrorResponse(encryptionError.getCode(), encryptionError.getMessage()), null);
            } else {
                // The braces are placeholders that the path parameters below fill from the
                // account's tenant, community and auth module ids.
                String url = bidLinkedAccount.getOrigin().getApi()
                        + "/users-mgmt/tenant/{tenantId}/community/{communityId}/module/{moduleId}/pwd-policy";
                ApiRequest.GetRequestBuilder requestBuilder = new ApiRequest.GetRequestBuilder<>(url);
                String tenantId = bidLinkedAccount.getAccount().getTenantId();
                requestBuilder.pathParameters.put("tenantId", tenantId);
                String communityId = bidLinkedAccount.getAccount().getCommunityId();
                requestBuilder.pathParameters.put("communityId", communityId);
                String authModuleId = bidLinkedAccount.getAccount().getAuthModuleId();
                requestBuilder.pathParameters.put("moduleId", authModuleId);
                requestBuilder.pathParameters.put("requestid", requestId);
                requestBuilder.addHeader("Content-Type", "application/json");
                new ApiRequest<>(requestBuilder).getAsObject(BIDPasswordPolicy.class, new PolicyResponseListener(accountHelper, bidLinkedAccount, callbackAdapter));
            }
        } else {
            passwordPolicyCallback.onPasswordPolicyResponse(false, null, errorResponse);
        }
    }

    /**
     * Handles the response for one origin. Every path decrements pendingRequests exactly once.
     * Whichever response brings the counter to zero decides the final outcome: true with all
     * collected removals, or false with a null error when that last response is an unhandled
     * failure.
     */
    private void getRemovedAccountListResponse(APIKeyPair apiKeyPair, BIDOrigin bidOrigin, List<BIDLinkedAccount> accountsToDelete, List<BIDLinkedAccount> currentAccounts, int[] pendingRequests, UserAccountsRemovedCallback removedCallback, List<BIDLinkedAccount> syncronizedAccountsToDelete, boolean isSuccess, String serverResponse, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse response) {
        List<BIDLinkedAccount> originAccounts = (List<BIDLinkedAccount>) x0_2.g();
        if (isSuccess) {
            String decryptedData = com.bumptech.glide.manager.b_2.b().d(apiKeyPair.serverKey(), apiKeyPair.privateKey(), response.data);
            FetchUserAccountInfoAPI.GetUserAccountsLinked getUserAccountsLinked = BIDUtil.JSONStringToObject(decryptedData, FetchUserAccountInfoAPI.GetUserAccountsLinked.class);

            if (getUserAccountsLinked != null){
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

                            // Each server user id is passed through LowerCaseStreamFunction before
                            // hasMatchingUserId compares it. An account is an orphan when none of
                            // the ids match.
                            if (!getUserAccountsLinked.userIdList.stream().map(LowerCaseStreamFunction.INSTANCE).anyMatch(userId -> hasMatchingUserId(linkedAccount, userId))) {
                                accountsToDelete.add(linkedAccount);
                                AnalyticsHelper.getInstance().logAccountUnlinkEvent(AnalyticsEvent.E_ORPHAN_ACCOUNT_REMOVED, "Orphan account",
                                        new AnalyticsHelper.AccountLink(linkedAccount.getUserId(), linkedAccount.getOrigin()));
                                // This removes the account only from the per-origin group, not
                                // from originAccounts. The stored list is corrected by removeAll
                                // below.
                                iterator.remove();
                            }
                        }
                        // The selection is read before the vault is rewritten, so the check below
                        // compares against the account that was selected before this update.
                        BIDLinkedAccount selectedAccount = (BIDLinkedAccount) getInstance().getSelectedAccount().getDataObject();
                              // The stored list is rebuilt as every stored account minus the ones
                              // marked here. removeAll matches by equals, so the marked objects
                              // must be equal to the stored ones.
                              currentAccounts.addAll(originAccounts);
                        currentAccounts.removeAll(accountsToDelete);
                        BIDVault.getInstance().setLinkedAccounts(currentAccounts);
                        // The selection moves to the first remaining account only if the old
                        // selected account was removed and at least one account is left. Otherwise
                        // the selection is left unchanged.
                        if (selectedAccount != null && accountsToDelete.contains(selectedAccount) && !currentAccounts.isEmpty()) {
                            setSelectedAccount(currentAccounts.get(0));
                        }
                    }
                }

            }
        } else {
            // Only a 500 whose message contains one of these two phrases is treated as "no
            // accounts linked at this origin". The phrases are matched by substring, so a change
            // to the server text stops the match.
            if (errorResponse.getCode()==500 && !errorResponse.getMessage().isEmpty() &&
                    (errorResponse.getMessage().contains("Unable to locate user record in SC") ||
                            errorResponse.getMessage().contains("Able to locate record but no accounts linked"))) {
                // With a single stored account, that account is marked and the vault's list is
                // cleared outright. The selected account is not touched on this path.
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

                    // getOrDefault returns an empty list when no stored account has this origin.
                    // In that case nothing is marked or logged for it.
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
                // Any other failure contributes no removals for this origin. It only counts down
                // the pending requests.
                pendingRequests[0]--;
                if (pendingRequests[0] == 0) {
                    removedCallback.onUserAccountsRemoved(false, null, null);
                }
                return;
            }
        }
        // The lock is the synchronized list's own monitor, so concurrent responses append their
        // removals one after another.
        synchronized (syncronizedAccountsToDelete) {
            syncronizedAccountsToDelete.addAll(accountsToDelete);
        }
        pendingRequests[0]--;
        if (pendingRequests[0] == 0) {
            removedCallback.onUserAccountsRemoved(true, syncronizedAccountsToDelete, null);
        }
    }

    /**
     * Copies OTP seeds from userContext (username to seed) onto stored accounts of bidOrigin.
     * Usernames compare case-insensitively, so the key "Alice" with seed "S1" updates an account
     * named "alice".
     */
    private void updateOTPSeeds(Map<String, String> userContext, BIDOrigin bidOrigin, FetchUserAccountsInfoCallback userAccountsInfoCallback) {

        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        for (int i = 0; i < linkedAccounts.size(); i++) {
            for (int j = 0; j < userContext.size(); j++) {
                // The key is re-read by position on each pass. This relies on userContext keeping
                // the same iteration order while the loops run.
                String username = (String) userContext.keySet().toArray()[j];
                if (linkedAccounts.get(i).getOrigin().equals(bidOrigin) && linkedAccounts.get(i).getAccount().getUsername().equalsIgnoreCase(username)) {
                    String otpSeed = userContext.get(username);
                    linkedAccounts.get(i).getAccount().setOtpSeed(otpSeed);
                    linkedAccounts.set(i, linkedAccounts.get(i));
                    // The vault is saved after each match, so every update made so far is
                    // persisted before the selected account is checked.
                    BIDVault.getInstance().setLinkedAccounts(linkedAccounts);
                    BIDLinkedAccount selectedAccount = BIDVault.getInstance().getSelectedAccount();
                    // The selected account is checked against the updated account.
                    // OTPSeedUpdateCallback receives the new seed for that check.
                    LinkedAccountResolver.getInstance().verifyLinkedAccountMatch(selectedAccount, linkedAccounts.get(i), new OTPSeedUpdateCallback(selectedAccount, otpSeed));
                }
                if (i == linkedAccounts.size() - 1)
                    userAccountsInfoCallback.onFetchUserAccountsInfo(true, null);
            }
        }
    }
}
