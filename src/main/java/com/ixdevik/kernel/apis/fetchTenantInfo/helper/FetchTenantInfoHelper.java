/*
 * Reduces the linked accounts to distinct tenants and requests community info for them through
 * BlockIDSDK, starting from the constructor. With no accounts, the constructor reports false to
 * the callback. fetchTenant requests only the tenant at index and hands this helper and the list
 * to a CommunityInfoHandler. Nothing here advances index.
 */
package com.ixdevik.kernel.apis.fetchTenantInfo.helper;

import androidx.annotation.Keep;
import androidx.fragment.app.x0_2;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.adapters.CallbackDispatcher;
import handlers.CommunityInfoHandler;

public final class FetchTenantInfoHelper {

    public final ArrayList tenants = new ArrayList();
    /**
     * Position of the tenant to request next; starting at 0 means the first call asks for the
     * first distinct tenant.
     */
    public int index = 0;
    public Callback callback;

    public FetchTenantInfoHelper(Callback inCallback) {
        this.callback = inCallback;
        final List<BIDLinkedAccount> accounts = (List<BIDLinkedAccount>) x0_2.g();
        // A null or empty account list ends here with onResult(false) and no request.
        if (accounts != null && accounts.size() != 0) {
            final List<BIDTenant> tenantList = new ArrayList<>();

            // skips accounts whose tenant, community and api repeat an earlier one
            HashSet<String> dupes = new HashSet<>();
            for (int i = 0; i < accounts.size(); i++) {
                final String tenant = accounts.get(i).getOrigin().getTag();
                final String community = accounts.get(i).getOrigin().getCommunity();
                final String api = accounts.get(i).getOrigin().getApi();
                // HashSet.add returns false for a key already seen, so of two accounts with the
                // same tag, community and api only the first yields a BIDTenant, in list order.
                if (dupes.add(tenant + community + api)) {
                    tenantList.add(new BIDTenant(tenant, community, api));
                }
            }
            fetchTenant(tenantList);
        } else {
            callback.onResult(false);
        }
    }

    public final void fetchTenant(final List<BIDTenant> tenants) {
        // With index at or past the list size, nothing is requested and no callback is made from
        // here.
        if (index < tenants.size()) {
            BIDTenant tenant = tenants.get(index);
            CommunityInfoHandler handler = new CommunityInfoHandler(this, tenants, 2);
            final BlockIDSDK blockIDSDK = BlockIDSDK.getInstance();
            blockIDSDK.getCommunityInfo(tenant,
                    new CallbackDispatcher(handler, 9));
        }
    }

    @Keep
    public static class FetchTenantInfoRequest {

        private final String dns;
        private final String communityName;

        public FetchTenantInfoRequest(String dns, String communityName) {
            this.dns = dns;
            this.communityName = communityName;
        }
    }

    /**
     * Receives the overall outcome; the constructor sends false when there are no linked accounts.
     */
    public interface Callback {
        void onResult(boolean success);
    }
}
