/*
 * Resolves CaaS service discovery in two stages and hands the final result to the caller's
 * callback. getSD starts fetchSD on the tenant root, wrapping this instance and the caller's
 * callback in a ResponseRelay, so the first stage's outcome comes back through deliverSDOn into
 * deliverSD. deliverSD either forwards a failure or uses the first stage's global_caas value to
 * fetch the global document, which CachingSDListener completes. Each stage first looks up its full
 * URL in BIDCacheManager and stores raw bodies there for one day, so a repeat call within that
 * window can finish without a request.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.CaasApi;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.concurrent.TimeUnit;

import auth.AuthTokenHolder;

import errors.ApiError;

import listeners.StringResponseListener;

import network.HttpRequest;

public class CaaSAPIs {
    /**
     * Created lazily by getInstance on first use and returned on every later call.
     */
    private static CaaSAPIs instance;

    private CaaSAPIs() {
    }

    public static CaaSAPIs getInstance() {
        if (null == instance) {
            instance = new CaaSAPIs();
        }
        return instance;
    }

    /**
     * The caller's callback receives the global document, not the tenant one, because the relay
     * routes the tenant result on to deliverSD.
     */
    public void getSD(String caasUrl, ApiResponseCallback<SDResponse> apiResponseCallback) {
        fetchSD(caasUrl, new ResponseRelay(this, apiResponseCallback));
    }

    /**
     * Static entry point that lets ResponseRelay, a separate class, reach the private deliverSD on
     * the given instance.
     */
    public static void deliverSDOn(CaaSAPIs caaSAPIs, ApiResponseCallback callback, boolean result, String errorMessage,
            ErrorManager.ErrorResponse errorResponse, SDResponse sdResponse) {
        caaSAPIs.deliverSD(callback, result, errorMessage, errorResponse, sdResponse);
    }

    public void fetchSD(String rootDns, ApiResponseCallback<SDResponse> callback) {
        // Example: a root of "root" gives the URL and cache key "root/caas/sd".
        String url = rootDns + "/caas/sd";
        BIDCacheManager cacheManager = BIDCacheManager.getInstance();
        String cachedData = cacheManager.get(url);
        // A cached body that fails to parse is ignored and falls through to a fresh request.
        if (!TextUtils.isEmpty(cachedData)) {
            SDResponse sdResponse = BIDUtil.JSONStringToObject(cachedData, SDResponse.class);
            if (sdResponse != null) {
                // On a cache hit the callback runs on the calling thread before fetchSD returns.
                callback.apiResponse(true, null, null, sdResponse);
                return;
            }
        }

        HttpRequest.RequestBuilder<SDResponse> request = new HttpRequest.RequestBuilder<>(url);

        request.addHeader("Content-Type", "application/json");
        request.addHeader("Connection", "Keep-Alive");
        request.applyDefaults();
        request.client = AuthTokenHolder.getInstance().getClient();

        HttpRequest<SDResponse> sdRequest = new HttpRequest<>(request);
        sdRequest.getAsString(new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // The raw body is cached before it is parsed, for 86,400,000 ms (one day), under
                // the same key read above.
                cacheManager.put(url, response, TimeUnit.DAYS.toMillis(1));
                SDResponse sdResponse = BIDUtil.JSONStringToObject(response, SDResponse.class);
                // A body that cannot be parsed is reported with the GLOBAL_CAAS_URL_NOT_SET code
                // and message.
                if (sdResponse == null) {
                    callback.apiResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CaaS.GLOBAL_CAAS_URL_NOT_SET.getCode(), ErrorManager.CaaS.GLOBAL_CAAS_URL_NOT_SET.getMessage()), null);
                    return;
                }
                callback.apiResponse(true, null, null, sdResponse);

            }

            @Override
            public void onError(ApiError error) {
                // Network failures pass the ApiError's code and message through unchanged.
                callback.apiResponse(false, error.getMessage(), new ErrorManager.ErrorResponse(error.errorCode, error.getMessage()), null);
            }
        });
    }

    // Once the tenant's service discovery succeeded, loads the global CaaS service discovery
    private void deliverSD(ApiResponseCallback callback, boolean result, String errorMessage, ErrorManager.ErrorResponse errorResponse, SDResponse sdResponse) {
        // Failures from the first stage are forwarded as they came, including any data object.
        if (!result) {
            callback.apiResponse(false, errorMessage, errorResponse, sdResponse);
        } else {
            // fetchSD reports success only with a parsed, non-null response, so global_caas can be
            // read here; an empty value ends the chain with GLOBAL_CAAS_URL_NOT_SET.
            if (TextUtils.isEmpty(sdResponse.global_caas)) {
                callback.apiResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CaaS.GLOBAL_CAAS_URL_NOT_SET.getCode(), ErrorManager.CaaS.GLOBAL_CAAS_URL_NOT_SET.getMessage()), null);
                return;
            }
            // Example: a global_caas of "g" gives the URL and cache key "g/sd".
            String url = sdResponse.global_caas + "/sd";
            BIDCacheManager cacheManager = BIDCacheManager.getInstance();
            String cachedData = cacheManager.get(url);
            if (!TextUtils.isEmpty(cachedData)) {
                SDResponse sdResponse1 = BIDUtil.JSONStringToObject(cachedData, SDResponse.class);
                if (sdResponse1 != null) {
                    callback.apiResponse(true, null, null, sdResponse1);
                    return;
                }
            }

            HttpRequest.RequestBuilder<SDResponse> request = new HttpRequest.RequestBuilder<>(url);

            request.addHeader("Content-Type", "application/json");
            request.applyDefaults();
            request.client = AuthTokenHolder.getInstance().getClient();

            HttpRequest<SDResponse> sdRequest = new HttpRequest<>(request);
            // The listener caches, parses and reports the global response to the original
            // callback.
            sdRequest.getAsString(new CachingSDListener(this, cacheManager, url, callback));
        }
    }

    // --------------------- Model classes ---------------

    @Keep
    public class SDResponse {
        public String authn;
        public String authz;
        public String acr;
        public String walletapi;
        public String webauthn;
        public String docuverify;
        public String reports;
        public String adminconsole;
        public String sessions;
        public String user_management;
        public String licenses;
        public String vcs;
        public String global_caas;
    }

}
