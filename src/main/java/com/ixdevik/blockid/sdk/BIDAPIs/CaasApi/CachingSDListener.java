/*
 * Finishes the global service-discovery request that CaaSAPIs.deliverSD starts. It stores the raw
 * body in the cache under url for one day, parses it into an SDResponse, and reports success or an
 * error to the caller's callback. All four fields are fixed at construction, and url is the same
 * key that deliverSD checked in the cache before sending the request.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.CaasApi;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.concurrent.TimeUnit;

import errors.ApiError;

import listeners.StringResponseListener;

class CachingSDListener implements StringResponseListener {
    public final CaaSAPIs owner;
    public final BIDCacheManager cacheManager;
    public final String url;
    public final ApiResponseCallback callback;

    @Override
    public void onResponse(String response) {
        cacheManager.put(url, response, TimeUnit.DAYS.toMillis(1));
        CaaSAPIs.SDResponse sdResponse1 = BIDUtil.JSONStringToObject(response, CaaSAPIs.SDResponse.class);
        // An unparsable body is reported with the GLOBAL_CAAS_URL_NOT_SET code, yet it stays
        // cached.
        if (sdResponse1 == null) {
            callback.apiResponse(false, null, new ErrorManager.ErrorResponse(ErrorManager.CaaS.GLOBAL_CAAS_URL_NOT_SET.getCode(), ErrorManager.CaaS.GLOBAL_CAAS_URL_NOT_SET.getMessage()), null);
            return;
        }
        callback.apiResponse(true, null, null, sdResponse1);
    }

    @Override
    public void onError(ApiError error) {
        callback.apiResponse(false, error.getMessage(), new ErrorManager.ErrorResponse(error.errorCode, error.getMessage()), null);
    }

    public CachingSDListener(CaaSAPIs caaSAPIs, BIDCacheManager cacheManager, String url, ApiResponseCallback callback) {
        this.owner = caaSAPIs;
        this.cacheManager = cacheManager;
        this.url = url;
        this.callback = callback;
    }


}
