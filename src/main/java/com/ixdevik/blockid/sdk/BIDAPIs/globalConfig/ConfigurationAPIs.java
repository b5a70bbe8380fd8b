/*
 * Fetches this app's mobile configuration from a global config service through a chain of three
 * asynchronous steps. The public getConfigurations asks CaaSAPIs for the service directory.
 * handleSDResponse then fetches the service public key from the directory's global_caas address.
 * The private getConfigurations finally posts a fetch request that carries that key. Responses are
 * cached for one hour under a hash of the request context and URL, so a repeat call within that
 * hour answers from the cache without any network call. Every failure along the chain ends in a
 * single callback with isSuccess false.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.globalConfig;

import app.license.LookupUtil;

import android.content.Context;
import android.support.v4.media.a_2;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.HttpRequest;

import errors.ApiError;

import listeners.StringResponseListener;

import auth.AuthTokenHolder;

@Keep
public class ConfigurationAPIs
{
    /**
     * The appId sent in every request context; it also feeds the cache key, so changing it means
     * earlier cached entries are no longer matched.
     */
    private final String K_ADMIN_CONSOLE_GLOBAL = "adminconsole.global";
    static final private String K_FETCH_CONFIG = "/config/fetch";
    /**
     * Prefix of the requested key path; the app's package name is appended to it.
     */
    private final String K_MOBILE_APP_CONFIG = "mobile_app_configs.";
    static private ConfigurationAPIs sharedInstance;

    private ConfigurationAPIs()
    {

    }


    // region - Shared Instance
    static public ConfigurationAPIs getInstance()
    {
        // Created lazily on the first call; later calls return the same object.
        if( sharedInstance == null )
            sharedInstance = new ConfigurationAPIs();

        return sharedInstance;
    }
    // endregion

    public void getConfigurations( String isdref, Context context, APIKeyPair keyPair, ApiResponseCallback<String> callback )
    {
        // The lambda carries the caller's key pair, context and callback through the service
        // directory lookup into handleSDResponse.
        CaaSAPIs.getInstance().fetchSD( isdref, (isSuccess, message, errorResponse, sdResponse) -> handleSDResponse( callback, keyPair, context, isSuccess, message, errorResponse, sdResponse ) );
    }

    /**
     * Stops the chain on a directory failure, otherwise fetches the service public key for
     * sdResponse.global_caas. Both failure paths pass on the upstream error response with a null
     * message.
     */
    private void handleSDResponse( ApiResponseCallback<String> callback, APIKeyPair keyPair, Context context, boolean isSuccess, String message, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse sdResponse )
    {
        if( !isSuccess )
        {
            callback.apiResponse( false, null, errorResponse, null );
            return;
        }

        PublicKeyAPIs.getInstance().fetchServicePublicKey( sdResponse.global_caas, (isSuccess1, message1, errorResponse1, rootPublicKeyResponse) -> {

            if( !isSuccess1 )
            {
                callback.apiResponse( false, null, errorResponse1, null );
                return;
            }

            // Rebuilds the key pair with its first three parts copied and the fetched root public
            // key as the fourth, then continues with the directory's global_caas base address.
            getConfigurations( context, new APIKeyPair( keyPair.licenseKey(), keyPair.privateKey(), keyPair.publicKey(), rootPublicKeyResponse.publicKey ), sdResponse.global_caas, callback );
        } );
    }

    private void getConfigurations( Context context, APIKeyPair keyPair, String global_caas, ApiResponseCallback<String> callback  )
    {
        ContextPayload context1 = new ContextPayload( K_ADMIN_CONSOLE_GLOBAL );
        // Dots in the package name become underscores, so com.example.app gives a key path ending
        // in com_example_app.
        String keyPath = a_2.f( K_MOBILE_APP_CONFIG ).append( context.getPackageName().replace( ".", "_" ) ).toString();

        List<String> keyPaths = new ArrayList<>();
        keyPaths.add( keyPath );

        FetchConfigRequest configRequest = new FetchConfigRequest( context1, keyPaths );

        String apiURL = LookupUtil.concat( global_caas, K_FETCH_CONFIG );
        String contextString = BIDUtil.objectToJSONString( FetchConfigRequest.getContext( configRequest ), true );
        String urlString = apiURL + keyPath;
        // The hash covers the JSON of the context payload plus the URL with the key path appended,
        // so a different appId, endpoint or package name gives a different cache entry.
        String cacheKey =  BIDUtil.getSHA512Hash(contextString + urlString );

        BIDCacheManager cacheManager = BIDCacheManager.getInstance();
        String cachedResponse = cacheManager.get( cacheKey );

        // A cache hit is returned before the license key and request ID are checked, so it
        // succeeds even when those could not be produced.
        if( !TextUtils.isEmpty( cachedResponse ) )
        {
            callback.apiResponse( true, null, null, cachedResponse );
            return;
        }

        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestID = keyPair.getRequestId( context );
        // An empty encrypted license key or request ID ends the call with the K_ENCRYPTION custom
        // error, and no request is sent.
        if( TextUtils.isEmpty( licenseKey ) ||
                TextUtils.isEmpty( requestID ) )
        {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse( false, customError.getMessage(), new ErrorManager.ErrorResponse( customError.getCode(), customError.getMessage() ), null );
            return;
        }

        HttpRequest.PostRequestBuilder<FetchConfigRequest> builder = new HttpRequest.PostRequestBuilder<>( apiURL );
        builder.addHeader( "publickey", keyPair.publicKey() );
        builder.addHeader( "licensekey", licenseKey );
        builder.addHeader( "requestid", requestID );
        builder.addHeader( "Content-Type", "application/json" );
        builder.addHeader( "Connection", "Keep-Alive" );
        builder.setBody( configRequest );
        builder.prepare();
        builder.authToken = AuthTokenHolder.getInstance().getToken();
        HttpRequest<FetchConfigRequest> request = new HttpRequest<>( builder );
        request.getAsString( new StringResponseListener()
        {
            @Override
            public void onResponse( String response )
            {
                // Only successful responses are cached, each for one hour (3,600,000 ms); errors
                // are never stored, so the next call goes to the network again.
                cacheManager.put( cacheKey, response, TimeUnit.HOURS.toMillis( 1 ) );
                callback.apiResponse( true, null, null, response );

            }

            @Override
            public void onError( ApiError apiError )
            {
                // The raw error body is preferred as the error message; the exception message is
                // the fallback when no body came back.
                String errorMessage1 = apiError.errorBody;

                if( errorMessage1 == null )
                    errorMessage1 = apiError.getMessage();

                ErrorManager.ErrorResponse response = new ErrorManager.ErrorResponse( apiError.errorCode, errorMessage1 );
                callback.apiResponse( false, apiError.getMessage(), response, null );
            }


        } );
    }

    /**
     * Request body: the context payload plus the list of key paths, the latter serialized under
     * key_paths.
     */
    @Keep
    public class FetchConfigRequest
    {
        private ContextPayload context;
        @SerializedName( "key_paths" )
        private List<String> keyPaths;


        public FetchConfigRequest( ContextPayload contextRequest, List<String> keyPaths )
        {
            this.context = contextRequest;
            this.keyPaths = keyPaths;
        }

        /**
         * Static accessor for the private context field, used above to build the cache key.
         */
        public static ContextPayload getContext( FetchConfigRequest settings )
        {
            return settings.context;
        }

    }

    /**
     * Context object carrying only appId, which getConfigurations sets to adminconsole.global.
     */
    @Keep
    public class ContextPayload
    {
        private String appId;

        public ContextPayload( String appId )
        {
            this.appId = appId;
        }
    }


}
