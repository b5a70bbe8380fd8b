/*
 * Looks up tenant and community details for a BIDTenant. It returns a cached copy when one parses;
 * otherwise it posts the scheme-stripped dns and community name to the community-info endpoint. A
 * fresh reply is stored as JSON under a key built from the dns and community, then passed to the
 * caller. Cache hits answer synchronously inside fetchTenantInfo, while network replies arrive
 * later through the HTTP callback.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo;

import android.support.v4.media.a_2;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.concurrent.TimeUnit;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;

import auth.AuthTokenHolder;

public class TenantInfoApi {

    @Keep
    public class Community {
        public String id;
        public String tenantid;
        public String name;
        public String logo;
        public String mobileLogo;
        public int accountsPerPerson;
        public String personLimitRule;
        public int personsPerAccount;
        public String publicKey;
    }

    @Keep
    public class Tenant {
        public String id;
        public String firstname;
        public String lastname;
        public String tenanttype;
        public String tenanttag;
        public String name;
        public Boolean displayTenantInfoForPersona;
    }

    /**
     * Serialized to JSON for the cache and parsed back on a later lookup, so this one shape serves
     * both the network path and the cache path.
     */
    @Keep
    public class FetchTenantInfoResponse {
        private String message;
        private Tenant tenant;
        private Community community;

        public Community getCommunity() {
            return community;
        }

        public String getMessage() {
            return message;
        }

        public Tenant getTenant() {
            return tenant;
        }
    }

    @Keep
    public class FetchTenantInfoRequest {

        /**
         * Host part of the dns without its scheme, sent in the request body.
         */
        private final String dns;
        private final String communityName;
        private static final String K_HTTP = "http://";
        private static final String K_HTTPS = "https://";


        public FetchTenantInfoRequest(String dns, String communityName) {
            this.communityName = communityName;
            String[] split = new String[2];
            if (dns.startsWith(K_HTTP)) {
                split = dns.split(K_HTTP);
            } else if (dns.startsWith(K_HTTPS)) {
                split = dns.split(K_HTTPS);
            }
            this.dns = split[1];
        }
    }

    private static TenantInfoApi instance = null;

    private TenantInfoApi() {
    }

    public static TenantInfoApi getInstance() {
        if (instance == null) instance = new TenantInfoApi();
        return instance;
    }

    /**
     * Fetching tenant and community info using communityName and dns(url), served from cache when available
     * @param tenant {@link BIDTenant}
     * @param callback {@link ApiResponseCallback}
     */
    public void fetchTenantInfo(BIDTenant tenant, ApiResponseCallback<FetchTenantInfoResponse> callback) {
        // Built before the cache check, so the scheme stripping runs even when the cache answers.
        FetchTenantInfoRequest request = new FetchTenantInfoRequest(tenant.getDns(), tenant.getCommunity());

        final String KEY_COMMUNITY_INFO = "communityInfo";
        // One cache entry per dns and community pair: "communityInfo:" followed by the dns, a
        // colon and the community.
        String cacheKey = a_2.f(KEY_COMMUNITY_INFO + ":").append(tenant.getDns())
                .append(":").append(tenant.getCommunity()).toString();

        BIDCacheManager cacheManager = BIDCacheManager.getInstance();
        String cachedResponse = cacheManager.get(cacheKey);
        FetchTenantInfoResponse tenantInfoResponse;
        // Missing or empty cache text, or text that does not parse into a response, falls through
        // to the network request.
        if (!TextUtils.isEmpty(cachedResponse)) {
            tenantInfoResponse = BIDUtil.JSONStringToObject(cachedResponse, FetchTenantInfoResponse.class);
            if (tenantInfoResponse != null) {
                callback.apiResponse(true, null, null, tenantInfoResponse);
                return;
            }
        }

        // The URL keeps the full dns with its scheme, unlike the request body.
        String cacheIfOlder = tenant.getDns() + "/api/r1/system/community_info/fetch";
        HttpRequest.PostRequestBuilder requestBuilder = new HttpRequest.PostRequestBuilder(cacheIfOlder);
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Connection", "Keep-Alive");
        requestBuilder.addJsonBody(request);
        requestBuilder.applyDefaults();
        requestBuilder.client = AuthTokenHolder.getInstance().getClient();
        HttpRequest<FetchTenantInfoResponse> httpRequest = new HttpRequest<>(requestBuilder);
        httpRequest.getAsObject(FetchTenantInfoResponse.class, new HttpCallback<TenantInfoApi.FetchTenantInfoResponse>() {
            @Override
            public void onResponse(FetchTenantInfoResponse response) {
                // The reply is stored with one day in milliseconds (86,400,000) before the caller
                // is notified.
                cacheManager.put(cacheKey, BIDUtil.objectToJSONString(response, true), TimeUnit.DAYS.toMillis(1));
                callback.apiResponse(true, null, null, response);
            }

            @Override
            public void onError(ApiError error) {
                // The message argument is null; the error code and message travel only inside the
                // ErrorResponse.
                callback.apiResponse(false, null, new ErrorManager.ErrorResponse(error.errorCode, error.getMessage()), null);
            }
        });
    }
}
