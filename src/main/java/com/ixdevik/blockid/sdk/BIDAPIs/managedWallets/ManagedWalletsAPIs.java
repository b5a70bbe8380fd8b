/*
 * Requests a managed wallet from a tenant's server and returns the wallet data to the caller.
 * createWallet turns the request into JSON and passes it, with the key pair's server and private
 * keys, through b_2.b().e. It posts the result, wrapped in an ECDSAAPIDataRequest, with license,
 * request-ID and public-key headers. The reply's data field is passed with the reply's public key
 * and the caller's private key through b_2.b().d, then parsed into CreateWalletData. Each outcome
 * is reported once through the callback.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.managedWallets;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.google.gson.annotations.SerializedName;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ECDSAAPIDataRequest;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;

import network.HttpRequest;

import errors.ApiError;

import listener.HttpCallback;

import auth.AuthTokenHolder;

public class ManagedWalletsAPIs
{
    /**
     * Lazily created singleton; the class keeps no other state.
     */
    static private ManagedWalletsAPIs instance;

    //region - Shared Instance
    static public ManagedWalletsAPIs getInstance()
    {
        if( instance == null )
            instance = new ManagedWalletsAPIs();

        return instance;
    }

    private ManagedWalletsAPIs()
    {
    }
    //endregion

    public void createWallet( Context context, BIDTenant tenant, APIKeyPair keyPair, CreateWalletRequest request, ApiResponseCallback<CreateWalletData> callback )
    {
        String licenseKey = keyPair.getEncryptedLicenseKey();
        String requestId = keyPair.getRequestId( context );
        // Computed before the check below, so its result joins the license key and request ID in
        // deciding whether anything is sent.
        String encAuthInfoPayloadData = b_2.b().e( keyPair.serverKey(), keyPair.privateKey(), BIDUtil.objectToJSONString( request, true ) );
        ECDSAAPIDataRequest apiRawRequest = new ECDSAAPIDataRequest( encAuthInfoPayloadData );
        // Any empty value among the three ends the call with the K_ENCRYPTION custom error before
        // a request is built.
        if( TextUtils.isEmpty( licenseKey ) || TextUtils.isEmpty( requestId ) || TextUtils.isEmpty( encAuthInfoPayloadData ) )
        {
            ErrorManager.CustomErrors customError = ErrorManager.CustomErrors.K_ENCRYPTION;
            callback.apiResponse( false, customError.getMessage(), new ErrorManager.ErrorResponse( customError.getCode(), customError.getMessage() ), null );
            return;
        }

        // The tenant's DNS value is the base; the path is fixed.
        String apiUrl = tenant.getDns() + "/api/r2/wallets/fetch";


        HttpRequest.PostRequestBuilder<ECDSAAPIDataRequest> builder = new HttpRequest.PostRequestBuilder<>( apiUrl );
        builder.addHeader( "Content-Type", "application/json" );
        builder.addHeader( "licensekey", licenseKey );
        builder.addHeader( "requestid", requestId );
        builder.addHeader( "publickey", keyPair.publicKey() );
        builder.setBody( apiRawRequest );
        builder.authToken = AuthTokenHolder.getInstance().getToken();
        HttpRequest<ECDSAAPIDataRequest> httpRequest = new HttpRequest<>( builder );
        httpRequest.getAsObject( CreateWalletResponse.class, new HttpCallback<CreateWalletResponse>()
        {
            @Override
            public void onResponse( CreateWalletResponse response )
            {
                // The reply's own publicKey is used here, not the key pair's server key.
                String decryptedString = b_2.b().d( response.publicKey, keyPair.privateKey(), response.data );
                CreateWalletData walletData = BIDUtil.JSONStringToObject( decryptedString, CreateWalletData.class );
                callback.apiResponse( true, null, null, walletData );
            }

            @Override
            public void onError( ApiError apiError )
            {
                // The error body is parsed as an ErrorResponse; the HTTP error code from apiError
                // is kept either way, and only the message source changes.
                ErrorManager.ErrorResponse errorResponse = BIDUtil.JSONStringToObject( apiError.errorBody, ErrorManager.ErrorResponse.class );

                // No parsable error body, e.g. on connection failures
                if( errorResponse == null )
                {
                    callback.apiResponse( false, apiError.getMessage(), new ErrorManager.ErrorResponse( apiError.errorCode, apiError.getMessage() ), null );
                    return;
                }

                // Server-supplied message paired with the transport-level error code.
                callback.apiResponse( false, errorResponse.getMessage(), new ErrorManager.ErrorResponse( apiError.errorCode, errorResponse.getMessage() ), null );
            }
        } );
    }

    /**
     * Raw reply: data is the payload passed through b_2.b().d, and publicKey is the key used with
     * it.
     */
    @Keep
    public static class CreateWalletResponse
    {
        public String data;
        public String publicKey;

        private CreateWalletResponse()
        {
        }
    }

    @Keep
    public static class CreateWalletData
    {
        public ArrayList<String> mnemonic;
        public String privateKey;
        public String publicKey;
        /**
         * The JSON field id maps to did.
         */
        @SerializedName( "id" )
        public String did;
    }

    @Keep
    public static class CreateWalletRequest
    {
        public String type;
        @SerializedName( "fido_id" )
        public String fidoId;
        /**
         * Defaults to false when the caller does not set it.
         */
        @SerializedName( "skip_create" )
        public boolean skipCreate = false;
    }

}
