/*
 * Decides whether linked accounts and origins belong to the same community. It compares, ignoring
 * case, keys made of the origin's tag, community and community id. Each key uses an id already on
 * the origin or account when present; otherwise the id is fetched through TenantInfoApi, so every
 * answer arrives through a callback, possibly later. findAccountByOrigin resolves the origin key
 * first. It then walks the account list on a fresh resolver whose index field tracks the position,
 * continuing from each callback until a match or the end.
 */
package com.ixdevik.blockid.sdk.utils;

import android.text.TextUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.List;

public class LinkedAccountResolver {

    /**
     * Created lazily without locking; the public checks run on it, while each account search makes
     * its own instance.
     */
    private static LinkedAccountResolver instance;

    private LinkedAccountResolver() {
     // Empty constructor
    }

    public static LinkedAccountResolver getInstance() {
        if (instance == null) {
            instance = new LinkedAccountResolver();
        }
        return instance;
    }

    /**
     * Position in the current search; each search runs on its own resolver instance, so searches
     * do not share it, and each new search starts it at zero.
     */
    private int index = 0;

    /**
     * User ids are compared first, so no lookup happens for different users. The stored key is
     * then resolved before the match key, nested, and true is reported only when both are
     * non-empty and equal. A null account gives false at once.
     */
    public void verifyLinkedAccountMatch(BIDLinkedAccount storedAccount, BIDLinkedAccount matchAccount, BooleanCallback callback) {

        if (storedAccount != null && matchAccount != null) {

            if (!storedAccount.getUserId().equalsIgnoreCase(matchAccount.getUserId())) {
                callback.onResult(false);
                return;
            }

            resolveCommunityIdForAccount(storedAccount, storedId -> {

                if (TextUtils.isEmpty(storedId)) {
                    callback.onResult(false);
                    return;
                }
                resolveCommunityIdForAccount(matchAccount, matchId -> {

                    if (TextUtils.isEmpty(matchId)) {
                        callback.onResult(false);
                        return;
                    }
                    if (!storedId.equalsIgnoreCase(matchId)) {
                        callback.onResult(false);
                        return;
                    }
                    callback.onResult(true);
                });
            });
            return;
        }
        callback.onResult(false);
    }

    /**
     * Works like verifyLinkedAccountMatch but compares the origin's key with the account's, with
     * no user id check.
     */
    public void verifyOriginMatch(BIDOrigin origin,
                                  BIDLinkedAccount account,
                                  BooleanCallback callback) {

        if (origin != null && account != null) {

            resolveCommunityIdForOrigin(origin, tenantId -> {

                if (TextUtils.isEmpty(tenantId)) {
                    callback.onResult(false);
                    return;
                }

                resolveCommunityIdForAccount(account, accountId -> {

                    if (TextUtils.isEmpty(accountId)) {
                        callback.onResult(false);
                        return;
                    }

                    if (!tenantId.equalsIgnoreCase(accountId)) {
                        callback.onResult(false);
                        return;
                    }
                    callback.onResult(true);
                });
            });
            return;
        }
        callback.onResult(false);
    }

    /**
     * On any miss the callback gets found=false, a null account and index 0; a null or empty
     * userId is rejected later, in findMatchingAccount.
     */
    public void findAccountByOrigin(String userId, BIDOrigin origin,
                                           List<BIDLinkedAccount> accounts,
                                           MatchCallback callback) {

        if (origin == null || accounts == null || accounts.isEmpty()) {
            callback.onMatch(false, null, 0);
            return;
        }

        resolveCommunityIdForOrigin(origin, originCommunityId ->
                startAccountSearch(callback, userId, accounts, originCommunityId)
        );
    }

    private void resolveCommunityIdForOrigin(BIDOrigin origin,
                                                    CommunityIdCallback callback) {

        if (origin == null) {
            callback.onCommunityId(null);
            return;
        }

        // A community id already on the origin avoids the network fetch.
        if (!TextUtils.isEmpty(origin.communityId)) {
            callback.onCommunityId(origin.tag + origin.community + origin.communityId);
            return;
        }

        // Fetches tenant info for the origin's tag, community and api; the callback runs when the
        // fetch completes.
        BIDTenant tenant = new BIDTenant(origin.tag, origin.community, origin.api);

        TenantInfoApi.getInstance()
                .fetchTenantInfo(tenant, (success, message, errorResponse, response) ->
                        onOriginTenantFetched(callback, origin, success, message, errorResponse, response));
    }

    private static void onOriginTenantFetched(CommunityIdCallback callback, BIDOrigin origin, boolean success,
                                       String message, ErrorManager.ErrorResponse errorResponse,
                                              TenantInfoApi.FetchTenantInfoResponse response) {
        // A failed fetch reports null, which both callers of resolveCommunityIdForOrigin treat as
        // no match.
        if (!success) {
            callback.onCommunityId(null);
            return;
        }

        // Builds the same tag plus community plus id key as the branch that uses the origin's own
        // id.
        callback.onCommunityId(
                origin.tag +
                        origin.community +
                        response.getCommunity().id
        );
    }

    private void startAccountSearch(MatchCallback callback,
                                           String userId,
                                           List<BIDLinkedAccount> accounts,
                                           String originCommunityId) {

        // An origin whose key could not be resolved matches nothing.
        if (TextUtils.isEmpty(originCommunityId)) {
            callback.onMatch(false, null, 0);
            return;
        }

        // The walk always starts from the first account, on its own resolver so that its position
        // is not shared with any other search.
        LinkedAccountResolver search = new LinkedAccountResolver();
        search.index = 0;
        search.findMatchingAccount(userId, originCommunityId, accounts, callback);
    }

    /**
     * Accounts of other users are skipped at once by recursion. For a same-user account, the key
     * is resolved and checkAccountAtIndex continues the walk. With accounts [user x, user y with
     * key K], userId y and origin key K, index 0 is skipped, index 1 matches, and onMatch(true,
     * second account, 1) is called.
     */
    private void findMatchingAccount(String userId,
                                     String originCommunityId,
                                     List<BIDLinkedAccount> accounts,
                                     MatchCallback callback) {

        if (TextUtils.isEmpty(userId) ||
                originCommunityId == null || accounts == null || accounts.isEmpty()) {
            callback.onMatch(false, null, 0);
            return;
        }

        if (index >= accounts.size()) {
            callback.onMatch(false, null, 0);
            return;
        }

        BIDLinkedAccount account = accounts.get(index);
        if (!account.getUserId().equalsIgnoreCase(userId)) {
            index++;
            findMatchingAccount(userId, originCommunityId, accounts, callback);
            return;
        }

        resolveCommunityIdForAccount(account, accountCommunityId ->
                checkAccountAtIndex(userId, originCommunityId, accounts, callback, accountCommunityId));
    }

    private void checkAccountAtIndex(String userId, String originCommunityId, List<BIDLinkedAccount> accounts, MatchCallback callback, String accountCommunityId) {
        // An account whose key cannot be resolved is skipped rather than ending the search.
        if (TextUtils.isEmpty(accountCommunityId)) {
            index++;
            findMatchingAccount(userId, originCommunityId, accounts, callback);
            return;
        }
        // The first matching account in list order wins; later ones are not checked.
        if (originCommunityId.equalsIgnoreCase(accountCommunityId)) {
            callback.onMatch(true, accounts.get(index), index);
            return;
        }
        if (index == accounts.size()) {
            callback.onMatch(false, null, 0);
        } else {
            // Advancing past the last account makes findMatchingAccount report not found.
            index++;
            findMatchingAccount(userId, originCommunityId, accounts, callback);
        }
    }

    private void resolveCommunityIdForAccount(BIDLinkedAccount account,
                                                     CommunityIdCallback callback) {

        if (account == null) {
            callback.onCommunityId(null);
            return;
        }

        // Both branches prefix the origin's tag and community, so equal ids from different tenants
        // give different keys: tag t, community c and id 42 give tc42.
        BIDOrigin origin = account.getOrigin();

        // A community id stored on the account itself skips the fetch.
        String communityId =
                account.getAccount() != null
                        ? account.getAccount().getCommunityId()
                        : null;

        // already available
        if (!TextUtils.isEmpty(communityId)) {
            callback.onCommunityId(
                    origin.tag + origin.community + communityId
            );
            return;
        }

        BIDTenant tenant = new BIDTenant(
                origin.tag,
                origin.community,
                origin.api
        );

        // The tenant lookup uses the account's origin; onAccountTenantFetched builds the key from
        // the result.
        TenantInfoApi.getInstance()
                .fetchTenantInfo(tenant, (success, message, errorResponse, response) -> onAccountTenantFetched(callback, origin, success, message, errorResponse, response));
    }

    private static void onAccountTenantFetched(CommunityIdCallback callback, BIDOrigin origin, boolean success,
                                               String message, ErrorManager.ErrorResponse errorResponse,
                                               TenantInfoApi.FetchTenantInfoResponse response) {
        if (!success) {
            callback.onCommunityId(null);
            return;
        }

        callback.onCommunityId(
                origin.tag +
                        origin.community +
                        response.getCommunity().id
        );
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * Receives the combined key, or null when it could not be resolved.
     */
    public interface CommunityIdCallback {
        void onCommunityId(String communityId);
    }

    /**
     * index is the account's position when found, but it is also 0 on a miss, so check found
     * first.
     */
    public interface MatchCallback {
        void onMatch(boolean found,
                            BIDLinkedAccount account,
                            int index);
    }

}
