/*
 * Sends one analytics event to a tenant's reports service through a chain of asynchronous steps.
 * trackEvent first gets the reports public key, either from BIDCacheManager or from a GET whose
 * result is cached for a day. It then builds a new APIKeyPair carrying that key and, when the
 * tenant or community id is empty, fills both in through TenantInfoApi. Finally it posts the
 * event. Each step continues only on success, and because trackEvent takes no callback, a failure
 * at any stage just ends the chain silently.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;
import listeners.StringResponseListener;

import auth.AuthTokenHolder;

public class AnalyticsApi {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static AnalyticsApi instance;

    @Keep
    public class Data {
        public String data;

        private Data() {
        }
    }

    /**
     * Shape of both the /reports/publickeys response and the JSON stored in the cache, so the two
     * must stay compatible.
     */
    @Keep
    public class ReportPublicKey {
        public String publicKey;

        private ReportPublicKey() {
        }
    }

    /**
     * Returns at once when tenant or apiKeyPair is null; data must hold an "event_name" entry,
     * otherwise postEvent throws inside its try block and nothing is sent.
     */
    public void trackEvent(Context context, BIDTenant tenant, APIKeyPair apiKeyPair, LinkedHashMap<String, Object> data) {
        if (tenant == null || apiKeyPair == null) return;

        fetchReportPublicKey(tenant, (isSuccess, message, error, response) -> {
            onPublicKeyFetched(apiKeyPair, context, tenant, data, isSuccess, message, error, response);
        });
    }

    private AnalyticsApi() {
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static AnalyticsApi getInstance() {
        if (instance == null) {
            instance = new AnalyticsApi();
        }
        return instance;
    }

    /**
     * Both ids are needed as path parameters of the event URL, so if either is empty the tenant
     * info is fetched first and the post waits for it.
     */
    private void sendOrFetchTenant(Context context, BIDTenant tenant, APIKeyPair apiKeyPair, LinkedHashMap<String, Object> data) {
        if (TextUtils.isEmpty(tenant.getTenantId()) || TextUtils.isEmpty(tenant.getCommunityId())) {
            TenantInfoApi.getInstance().fetchTenantInfo(tenant, (isSuccess, message, error, response) ->
                    on_tenantInfoFetched(tenant, context, apiKeyPair, data, isSuccess, message, error, response));
        } else postEvent(context, tenant, apiKeyPair, data);
    }

    private void onPublicKeyFetched(APIKeyPair apiKeyPair, Context context, BIDTenant tenant, LinkedHashMap<String, Object> data,
                                    boolean isSuccess, String message, ErrorManager.ErrorResponse errorResponse, ReportPublicKey response) {
        // On failure the error is dropped and no event is sent.
        if (isSuccess) {
            // The caller's license, private and public keys are reused and the fetched key becomes
            // the fourth constructor argument; the caller's own pair object is not modified here.
            APIKeyPair authenticationKeyPair = new APIKeyPair(apiKeyPair.licenseKey(), apiKeyPair.privateKey(),
                    apiKeyPair.publicKey(), response.publicKey);
            sendOrFetchTenant(context, tenant, authenticationKeyPair, data);
        }
    }

    private void on_tenantInfoFetched(BIDTenant tenant, Context context, APIKeyPair apiKeyPair,
                                      LinkedHashMap<String, Object> data, boolean isSuccess, String message, ErrorManager.ErrorResponse errorResponse,
                                      TenantInfoApi.FetchTenantInfoResponse response) {
        if (isSuccess) {
            // Writes the fetched ids into the caller's tenant object, so later trackEvent calls
            // with the same tenant go straight to postEvent.
            tenant.setCommunityId(response.getCommunity().id);
            tenant.setTenantId(response.getTenant().id);
            postEvent(context, tenant, apiKeyPair, data);
        }
    }

    private void fetchReportPublicKey(BIDTenant tenant,
                                      ApiResponseCallback<ReportPublicKey> apiResponseCallback) {
        // The full URL doubles as the cache key, so each tenant DNS keeps its own cached public
        // key.
        String hostUrl = tenant.getDns() + "/reports/publickeys";
        BIDCacheManager cacheManager = BIDCacheManager.getInstance();
        String data = cacheManager.get(hostUrl);
        // Use the cached key when one is stored
        if (!TextUtils.isEmpty(data)) {
            // If the cached JSON parses to null, the code falls through to a network fetch instead
            // of reporting an error.
            ReportPublicKey publicKey = BIDUtil.JSONStringToObject(data, AnalyticsApi.ReportPublicKey.class);
            if (publicKey != null) {
                apiResponseCallback.apiResponse(true, null, null, publicKey);
                return;
            }
        }
        // Plain GET authenticated only by the shared auth token; no license or request-id headers
        // are sent for this lookup.
        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder<>(hostUrl);
        requestBuilder.prepare();
        requestBuilder.withHeader("Content-Type", "application/json");
        requestBuilder.withHeader("Connection", "Keep-Alive");
        requestBuilder.authToken = AuthTokenHolder.getInstance().getAuthToken();
        new HttpRequest<>(requestBuilder)
                .executeForObject(ReportPublicKey.class,
                        new HttpCallback<ReportPublicKey>() {
                            @Override
                            public void onResponse(ReportPublicKey reportPublicKey) {
                                // The key is cached for one day
                                cacheManager.put(hostUrl,
                                        BIDUtil.objectToJSONString(reportPublicKey, true),
                                        TimeUnit.DAYS.toMillis(1));
                                apiResponseCallback.apiResponse(true, null, null, reportPublicKey);
                            }

                            @Override
                            public void onError(ApiError errorResponse) {
                                // Maps the HTTP error into an ErrorResponse, but
                                // onPublicKeyFetched only checks isSuccess, so this detail never
                                // reaches a caller.
                                apiResponseCallback.apiResponse(false, null,
                                        new ErrorManager.ErrorResponse(errorResponse.errorCode,
                                                errorResponse.getMessage()),
                                        null);
                            }
                        });
    }

    /**
     * Builds and fires the event POST; any exception, such as a missing event_name, is caught and
     * ignored.
     */
    private void postEvent(Context context, BIDTenant tenant, APIKeyPair anApiKeyPair,
                           LinkedHashMap<String, Object> eventData) {
        try {
            String encryptedLicenseKey = anApiKeyPair.getEncryptedLicenseKey();
            String requestId = anApiKeyPair.getRequestId(context);
            // The whole map, event_name included, is serialized to JSON before it is passed on
            // along with the serverKey and privateKey values.
            String eventDataStr = BIDUtil.objectToJSONString(eventData, true);
            String encryptedData = b_2.b().e(anApiKeyPair.serverKey(), anApiKeyPair.privateKey(), eventDataStr);
            // If any of the three values is empty, the method returns silently without a request.
            if (TextUtils.isEmpty(encryptedData) || TextUtils.isEmpty(encryptedLicenseKey) || TextUtils.isEmpty(requestId)) return;

            final Data data = new Data();
            data.data = encryptedData;

            // The braced placeholders are filled from pathParams below, for example tenantId "t1",
            // communityId "c1" and event_name "login" give
            // .../reports/tenant/t1/community/c1/event/login.
            String hostUrl = tenant.getDns() + "/reports/tenant/{tenantId}/community/{communityId}/event/{eventName}";

            HttpRequest.PostRequestBuilder requestBuilder = new HttpRequest.PostRequestBuilder<>(hostUrl);
            requestBuilder.pathParams.put("tenantId", tenant.getTenantId());
            requestBuilder.pathParams.put("communityId", tenant.getCommunityId());
            // A missing "event_name" makes get return null, so toString throws; the catch below
            // swallows it.
            requestBuilder.pathParams.put("eventName", eventData.get("event_name").toString());
            requestBuilder.withHeader("publickey", anApiKeyPair.publicKey());
            requestBuilder.withHeader("Content-Type", "application/json");
            requestBuilder.withHeader("licensekey", encryptedLicenseKey);
            requestBuilder.withHeader("requestid", requestId);
            requestBuilder.withHeader("Connection", "Keep-Alive");
            requestBuilder.postBody(data);
            requestBuilder.addPayloadData();
            requestBuilder.authToken = AuthTokenHolder.getInstance().getAuthToken();
            // Fire and forget: both the response and the error are discarded.
            new HttpRequest<>(requestBuilder)
                    .executeForString(new StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onError(ApiError errorResponse) {
                        }
                    });
        } catch (Exception e) {
            // Analytics failures are silently ignored
        }
    }
}
