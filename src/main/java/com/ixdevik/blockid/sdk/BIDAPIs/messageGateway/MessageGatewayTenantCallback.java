/*
 * Implements two callback interfaces over the same four untyped fields, which mean different
 * things for each interface. As an ApiResponseCallback it casts the fields to the message-gateway
 * callback, tenant, context and key pair. It then forwards the tenant-info reply to
 * MessageGatewayAPIs.dispatchTenantInfo. As a LinkedAccountResolver.MatchCallback it casts them to
 * the SDK types below and forwards the match to BlockIDSDK.notifySCEPCertificateResponse.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.messageGateway;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

import java.util.List;

public final class MessageGatewayTenantCallback implements ApiResponseCallback, LinkedAccountResolver.MatchCallback
{
    /**
     * Each field holds whatever the creator passed; a cast in the method that is called throws
     * ClassCastException if the type does not fit that role.
     */
    public final Object callback;
    public final Object tenant;
    public final Object context;
    public final Object keyPair;

    public MessageGatewayTenantCallback( Object callback, Object tenant, Object context, Object keyPair )
    {
        this.callback = callback;
        this.tenant = tenant;
        this.context = context;
        this.keyPair = keyPair;
    }

    // Shared callback: here the fields hold the SDK, its SCEP callback, the linked account and the account list
    @Override
    public final void onMatch( boolean isMatched, BIDLinkedAccount linkedAccount, int index )
    {
        BlockIDSDK.notifySCEPCertificateResponse( (BlockIDSDK)this.callback,
                (BlockIDSDK.SCEPCertificateCallback)this.tenant, (BIDLinkedAccount)this.context,
                (List)this.keyPair, isMatched, linkedAccount, index );
    }

    @Override
    public final void apiResponse( boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object response )
    {
        // The response is cast to FetchTenantInfoResponse; both success and failure are forwarded,
        // and onTenantInfoFetched checks status.
        MessageGatewayAPIs.dispatchTenantInfo( (ApiResponseCallback)this.callback, (BIDTenant)this.tenant, (Context)this.context, (APIKeyPair)this.keyPair, status, message, errorResponse, (TenantInfoApi.FetchTenantInfoResponse)response );
    }
}
