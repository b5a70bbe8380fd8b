/*
 * Fetches a tenant's active SMS message gateways in two asynchronous steps. getMessageGateways
 * first asks TenantInfoApi for tenant info, with a MessageGatewayTenantCallback that routes the
 * answer through dispatchTenantInfo into onTenantInfoFetched. That step writes the community and
 * tenant IDs onto the caller's BIDTenant and then calls requestMessageGateways.
 * requestMessageGateways fills those IDs into the URL path and sends the request with license,
 * request-ID and public-key headers. It passes the reply's data through b_2.b().d and parses the
 * result into a gateway list. The IDs must be set before the request, since the URL is built from
 * them.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.messageGateway;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;

import auth.AuthTokenHolder;

public class MessageGatewayAPIs
{
    /**
     * Lazily created singleton shared by getMessageGateways and onTenantInfoFetched.
     */
    static private MessageGatewayAPIs instance;

    //region - Shared Instance
    static public MessageGatewayAPIs getInstance()
    {
        if( instance == null )
            instance = new MessageGatewayAPIs();

        return instance;
    }

    private MessageGatewayAPIs()
    {
    }

    //endregion


    static private void onTenantInfoFetched( ApiResponseCallback<ArrayList<MessageGateway>> callback, BIDTenant tenant,
            Context context, APIKeyPair keyPair, boolean status, String message, ErrorManager.ErrorResponse errorResponse,
            TenantInfoApi.FetchTenantInfoResponse tenantInfoResponse )
    {
        // A failed tenant-info lookup is passed straight to the callback with its original message
        // and error response.
        if( !status )
        {
            callback.apiResponse( false, message, errorResponse, null );
            return;
        }

        // These writes change the tenant object the caller passed in, and requestMessageGateways
        // reads them right after.
        tenant.setCommunityId( tenantInfoResponse.getCommunity().id );
        tenant.setTenantId( tenantInfoResponse.getTenant().id );

        getInstance().requestMessageGateways( context, keyPair, tenant, callback );
    }

    /**
     * Public bridge so MessageGatewayTenantCallback, which holds its arguments as untyped fields,
     * can reach the private handler; the raw callback type is accepted as it is.
     */
    public static void dispatchTenantInfo( ApiResponseCallback callback, BIDTenant tenant, Context context,
            APIKeyPair keyPair, boolean status, String message, ErrorManager.ErrorResponse errorResponse,
            TenantInfoApi.FetchTenantInfoResponse tenantInfoResponse )
    {
        onTenantInfoFetched( callback, tenant, context, keyPair, status, message, errorResponse, tenantInfoResponse );
    }

    private void requestMessageGateways( Context context, APIKeyPair keyPair, BIDTenant tenant, ApiResponseCallback<ArrayList<MessageGateway>> callback )
    {
        // A null tenant returns without calling the callback at all.
        if( tenant == null )
            return;

        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestId = keyPair.getRequestId( context );

        // An empty encrypted license key or request ID ends the call with the K_ENCRYPTION custom
        // error before any request is built.
        if( TextUtils.isEmpty( licenseKey ) || TextUtils.isEmpty( requestId ) )
        {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse( false, customError.getMessage(), new ErrorManager.ErrorResponse( customError.getCode(), customError.getMessage() ), null );
            return;
        }

        // The query limits results to active SMS gateways that have a service number; the two
        // placeholders are filled from pathParameters below.
        String apiUrl = tenant.getDns() + "/api/r2/msg_gateway/fetch/tenant/{tenantId}/community/{communityId}?active=true&channel=sms&hasSMSServiceNumber=true";

        // Built with RequestBuilder rather than PostRequestBuilder, and no body is set.
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder<>( apiUrl );
        builder.addHeader( "Content-Type", "application/json" );
        builder.addHeader( "publickey", keyPair.publicKey() );
        builder.addHeader( "licensekey", licenseKey );
        builder.addHeader( "requestid", requestId );
        builder.pathParameters.put( "tenantId", tenant.getTenantId() );
        builder.pathParameters.put( "communityId", tenant.getCommunityId() );

        builder.prepare();
        builder.authToken = AuthTokenHolder.getInstance().getToken();

        HttpRequest httpRequest = new HttpRequest<>( builder );
        httpRequest.getAsObject( MessageGatewaysResponse.class, new HttpCallback<MessageGatewaysResponse>()
        {
            @Override
            public void onResponse( MessageGatewaysResponse response )
            {
                String decryptedString = b_2.b().d( response.publicKey, keyPair.privateKey(), response.data );

                // An empty result from b_2.b().d is reported as the K_DECRYPTION custom error.
                if( TextUtils.isEmpty( decryptedString ) )
                {
                    ErrorManager.CustomErrors error = ErrorManager.CustomErrors.K_DECRYPTION;
                    callback.apiResponse( false, error.getMessage(),
                            new ErrorManager.ErrorResponse( error.getCode(), error.getMessage() ), null );
                    return;
                }

                MessageGatewaysData jObject = BIDUtil.JSONStringToObject( decryptedString, MessageGatewaysData.class );
                // A null parse result still reports success, with a null list rather than an empty
                // one.
                ArrayList<MessageGateway> messageGateways = jObject != null ? jObject.list : null;

                callback.apiResponse( true, null, null, messageGateways );
            }

            @Override
            public void onError( ApiError apiError )
            {
                // With an error body, the server's JSON is parsed as the error response; without
                // one, the HTTP error code and exception message are used. In both cases the
                // message argument is the exception message.
                ErrorManager.ErrorResponse errorResponse = null;

                String err = apiError.errorBody;
                if( err != null )
                    errorResponse = BIDUtil.JSONStringToObject( err, ErrorManager.ErrorResponse.class );
                else
                    errorResponse = new ErrorManager.ErrorResponse( apiError.errorCode, apiError.getMessage() );

                callback.apiResponse( false, apiError.getMessage(),
                        errorResponse, null );

            }
        } );
    }



    /**
     * Entry point: tenant info is always fetched first, even if the tenant already carries IDs.
     */
    public void getMessageGateways( Context context, APIKeyPair keyPair, BIDTenant tenant, ApiResponseCallback<ArrayList<MessageGateway>> callback )
    {
        TenantInfoApi.getInstance().fetchTenantInfo( tenant, new MessageGatewayTenantCallback( callback, tenant, context, keyPair ) );
    }

    /**
     * Raw reply whose data field holds the gateway payload and whose publicKey is the key used
     * with it.
     */
    @Keep
    public class MessageGatewaysResponse
    {
        public String data;
        public String publicKey;

        private MessageGatewaysResponse()
        {
        }
    }

    /**
     * Parsed payload; list holds the gateways returned to the caller.
     */
    @Keep
    public class MessageGatewaysData
    {
        public ArrayList<MessageGateway> list;

        private MessageGatewaysData()
        {
        }
    }
}
