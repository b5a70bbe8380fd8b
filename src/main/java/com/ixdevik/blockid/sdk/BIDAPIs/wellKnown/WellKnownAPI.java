/*
 * Loads a server's well-known document, which maps to a public key and an auth endpoint, and
 * delivers it through an ApiResponseCallback. A cached copy under the base URL plus "/.well-known"
 * is reported first when present, then a request always goes out; a successful reply refreshes the
 * cache for one day and is delivered again. One shared instance comes from getInstance.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.wellKnown;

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

import listeners.StringResponseListener;

import auth.AuthTokenHolder;

public class WellKnownAPI {

    private static WellKnownAPI instance;

    public void fetch(String baseUrl, final ApiResponseCallback<WellKnownResponse> callback) {

        final BIDCacheManager cache = BIDCacheManager.getInstance();
        // The cache key is the base URL with "/.well-known" appended, the same key the success
        // handler writes to.
        String wellKnownJson = cache.get(baseUrl + "/.well-known");
        if (!TextUtils.isEmpty(wellKnownJson)) {
            WellKnownResponse wellKnownObject = BIDUtil.JSONStringToObject(wellKnownJson, WellKnownResponse.class);
            // No return follows the cache hit, so the callback can run twice: once here from cache
            // and again with the network result.
            if (wellKnownObject != null)
                callback.apiResponse(true, null, null, wellKnownObject);
        }

        String urlString = LookupUtil.concat(baseUrl, "/.well-known");

        HttpRequest.RequestBuilder<?> builder = new HttpRequest.RequestBuilder(urlString);
        builder.addHeader("Content-Type", "application/json")
                .addHeader("Connection", "Keep-Alive")
                .applyDefaults();
        // The current token from AuthTokenHolder is attached, so it must already be set before
        // fetch is called.
        builder.authToken = AuthTokenHolder.getInstance().getToken();

        new HttpRequest<>(builder).execute(new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // The raw body is cached before parsing for 86,400,000 ms, one day, so a later
                // fetch sees it even if this parse yields nothing.
                cache.put(baseUrl + "/.well-known", response, TimeUnit.DAYS.toMillis(1));
                WellKnownResponse wellKnownResponse = BIDUtil.JSONStringToObject(response, WellKnownResponse.class);
                callback.apiResponse(true, null, null, wellKnownResponse);

            }

            @Override
            public void onError(ApiError error) {
                // Failures pass the error's code and message both as the message string and inside
                // an ErrorResponse, with a null result.
                callback.apiResponse(false, error.getMessage(), new ErrorManager.ErrorResponse(error.errorCode, error.getMessage()), null);
            }
        });
    }

    private WellKnownAPI() {

    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static WellKnownAPI getInstance() {
        if (instance == null) {
            instance = new WellKnownAPI();
        }
        return instance;
    }

    @Keep
    public class WellKnownResponse {
        public String public_key;
        public String auth_endpoint;
    }
}
