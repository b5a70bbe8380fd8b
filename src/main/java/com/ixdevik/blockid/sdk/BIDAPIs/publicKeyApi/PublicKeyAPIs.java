/*
 * Fetches two kinds of public-key documents over HTTP and passes them to an ApiResponseCallback,
 * with a one-day cache in BIDCacheManager keyed by the full request URL. Each fetch first looks in
 * the cache. When the stored JSON parses, it answers at once on the calling thread without sending
 * a request. Otherwise it sends a GET through the shared client from AuthTokenHolder, stores the
 * result for one day and reports it. Transport failures and bodies that cannot be mapped both
 * reach the callback as false, with an ErrorResponse and a null object.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi;

import app.license.LookupUtil;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.concurrent.TimeUnit;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;
import listeners.StringResponseListener;

import auth.AuthTokenHolder;

public class PublicKeyAPIs {

    /**
     * Created lazily by getInstance. The class keeps no other state, so callers share only this
     * instance and BIDCacheManager.
     */
    private static PublicKeyAPIs instance = null;

    private PublicKeyAPIs() {}

    public static PublicKeyAPIs getInstance() {

        if (instance == null) {
            instance = new PublicKeyAPIs();
        }
        return instance;
    }

    /**
     * The URL built from dns and "/publickeys" is both the request address and the cache key.
     */
    public void fetchServicePublicKey(
            String dns, ApiResponseCallback<ServicePublicKeyResponse> callback) {
        String api = LookupUtil.concat(dns, "/publickeys");
        BIDCacheManager cacheManager = BIDCacheManager.getInstance();
        String rawResp = cacheManager.get(api);
        // A cached string that is empty or fails to parse falls through to the network and is
        // fetched again rather than returned.
        if (!TextUtils.isEmpty(rawResp)) {
            ServicePublicKeyResponse fetchedObject =
                    BIDUtil.JSONStringToObject(rawResp, ServicePublicKeyResponse.class);
            if (fetchedObject != null) {
                callback.apiResponse(true, null, null, fetchedObject);
                return;
            }
        }
        HttpRequest.RequestBuilder<PublicKeyAPIs> servicePublicKeysRequestBuilder =
                new HttpRequest.RequestBuilder<>(api);
        servicePublicKeysRequestBuilder.addHeader("Connection", "Keep-Alive");
        // The request asks the HTTP layer not to cache the response, because this method keeps its
        // own copy in BIDCacheManager.
        servicePublicKeysRequestBuilder.doNotCacheResponse();
        servicePublicKeysRequestBuilder.httpClient = AuthTokenHolder.getInstance().getHttpClient();
        HttpRequest<PublicKeyAPIs> servicePublicKeysRequest =
                new HttpRequest<>(servicePublicKeysRequestBuilder);
        servicePublicKeysRequest.getAsString(
                new StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body is cached before it is parsed, for
                        // TimeUnit.DAYS.toMillis(1) = 86,400,000 ms. A body that later fails to
                        // parse is still stored, but the cache branch above parses it again and
                        // goes back to the network.
                        cacheManager.put(
                                api,
                                response,
                                TimeUnit.DAYS.toMillis(1L));
                        ServicePublicKeyResponse fetchedObject =
                                BIDUtil.JSONStringToObject(
                                        response, ServicePublicKeyResponse.class);
                        // A body that maps to no object is reported as K_SOMETHING_WENT_WRONG even
                        // though the HTTP call itself succeeded.
                        if (fetchedObject == null) {
                            ErrorManager.CustomErrors err = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
                            callback.apiResponse(false, err.getMessage(), new ErrorManager.ErrorResponse(err.getCode(), err.getMessage()), null);
                            return;
                        }
                        callback.apiResponse(true, null, null, fetchedObject);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Transport errors keep the ApiError's code and message in the
                        // ErrorResponse given to the caller.
                        callback.apiResponse(
                                false,
                                error.getMessage(),
                                new ErrorManager.ErrorResponse(error.code, error.getMessage()),
                                null);
                    }
                });
    }

    /**
     * Fetches the community's server keys, whose getPublicKey() SCEPCertificateManager puts into
     * its key pair. tenant_tag is sent as a header but is not part of the cache key, so calls that
     * build the same URL share one cached entry for a day whatever their tag.
     */
    public void fetchServerPublicKeys(
            String hostUrl,
            String community,
            String tenant_tag,
            ApiResponseCallback<ServerPublicKeys> callback) {
        // The {community} placeholder is replaced textually, e.g. community "c1" yields
        // "/api/r1/community/c1/publickeys", appended to the builder returned for hostUrl.
        // String.replace throws NullPointerException when community is null.
        String api =
                android.support.v4.media.a_2.f(hostUrl)
                        .append("/api/r1/community/{community}/publickeys".replace("{community}", community))
                        .toString();
        BIDCacheManager cacheManager = BIDCacheManager.getInstance();
        String rawResp = cacheManager.get(api);
        if (!TextUtils.isEmpty(rawResp)) {
            ServerPublicKeys fetchedObject = BIDUtil.JSONStringToObject(rawResp, ServerPublicKeys.class);
            if (fetchedObject != null) {
                callback.apiResponse(true, null, null, fetchedObject);
                return;
            }
        }
        HttpRequest.RequestBuilder<PublicKeyAPIs> serverPublicKeysRequestBuilder =
                new HttpRequest.RequestBuilder<>(api);
        serverPublicKeysRequestBuilder.addHeader("X-TenantTag", tenant_tag);
        serverPublicKeysRequestBuilder.addHeader("Content-Type", "application/json");
        serverPublicKeysRequestBuilder.addHeader("Connection", "Keep-Alive");
        serverPublicKeysRequestBuilder.httpClient = AuthTokenHolder.getInstance().getHttpClient();
        HttpRequest<PublicKeyAPIs> serverPublicKeysRequest =
                new HttpRequest<>(serverPublicKeysRequestBuilder);
        // Unlike the service-key fetch, the request itself maps the body to ServerPublicKeys, so
        // the cache receives a re-serialized copy rather than the raw text.
        serverPublicKeysRequest.getAsObject(
                ServerPublicKeys.class,
                new HttpCallback<ServerPublicKeys>() {
                    @Override
                    public void onResponse(ServerPublicKeys response) {
                        // A null mapped body is reported as K_SOMETHING_WENT_WRONG, and nothing is
                        // cached.
                        if (response == null) {
                            ErrorManager.CustomErrors err = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
                            callback.apiResponse(false, err.getMessage(), new ErrorManager.ErrorResponse(err.getCode(), err.getMessage()), null);
                            return;
                        }
                        cacheManager.put(
                                api,
                                BIDUtil.objectToJSONString(response, true),
                                TimeUnit.DAYS.toMillis(1L));
                        // A network success passes along the server's own message field, while a
                        // cache hit above passes a null message.
                        callback.apiResponse(true, response.getMessage(), null, response);
                    }

                    @Override
                    public void onError(ApiError error) {
                        callback.apiResponse(
                                false,
                                error.getMessage(),
                                new ErrorManager.ErrorResponse(error.code, error.getMessage()),
                                null);
                    }
                });
    }

    /**
     * Holds the single publicKey field mapped from the service key response.
     */
    @Keep
    public class ServicePublicKeyResponse {
        public String publicKey;
    }
}
