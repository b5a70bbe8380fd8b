/*
 * Captures the arguments of one FIDO2NativeHelper step so the helper's continuation can be called
 * later with them plus the asynchronous result. One constructor prepares an attestation
 * continuation that onAttestationOutcome forwards to onLinkedAccountAttestation; the other
 * prepares a wallet-creation continuation that apiResponse forwards to onWalletCreated. The
 * response and payload fields are shared slots whose types depend on which constructor filled
 * them.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.managedWallets.ManagedWalletsAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

public final class FIDO2NativeCallback implements FIDO2NativeHelper.AttestationCallback, ApiResponseCallback {
	public final FIDO2NativeHelper helper;
	public final Object callback;
	/**
	 * Holds the FIDO2KeyType from the attestation constructor or the CreateAccessCodeResponse from
	 * the wallet constructor.
	 */
	public final Object response;
	/**
	 * Holds the accRef String from the attestation constructor or the ServerPublicKeys from the
	 * wallet constructor.
	 */
	public final Object payload;
	public final String userId;
	public final String origin;
	public final BIDLinkedAccount linkedAccount;
	public final Context context;
	public final APIKeyPair keyPair;
	public final BIDTenant tenant;

	public FIDO2NativeCallback(
			FIDO2NativeHelper helper,
			FIDO2NativeHelper.ResultCallback callback,
			String userId,
			BIDLinkedAccount linkedAccount,
			FIDO2KeyType keyType,
			Context context,
			String origin,
			APIKeyPair keyPair,
			BIDTenant tenant,
			String accRef
	) {
		this.helper = helper;
		this.callback = callback;
		this.userId = userId;
		this.linkedAccount = linkedAccount;
		this.response = keyType;
		this.context = context;
		this.origin = origin;
		this.keyPair = keyPair;
		this.tenant = tenant;
		this.payload = accRef;
	}

	public FIDO2NativeCallback(
			FIDO2NativeHelper helper,
			FIDO2NativeHelper.WalletCallback callback,
			APIKeyPair keyPair,
			ServerPublicKeys serverPublicKeys,
			Context context,
			BIDTenant tenant,
			CreateAccessCodeResponse accRef,
			String userId,
			BIDLinkedAccount linkedAccount,
			String origin
	) {
		this.helper = helper;
		this.callback = callback;
		this.keyPair = keyPair;
		this.payload = serverPublicKeys;
		this.context = context;
		this.tenant = tenant;
		this.response = accRef;
		this.userId = userId;
		this.linkedAccount = linkedAccount;
		this.origin = origin;
	}

	/**
	 * Pairs with the first constructor; the casts of callback, response and payload assume the
	 * types that constructor stored.
	 */
	@Override
	public final void onAttestationOutcome(boolean success, String first, String second, ErrorManager.ErrorResponse errorResponse) {
		(this.helper).onLinkedAccountAttestation((FIDO2NativeHelper.ResultCallback) this.callback,
				this.userId,
				this.linkedAccount,
				(FIDO2KeyType) this.response,
				this.context,
				this.origin,
				this.keyPair,
				this.tenant,
				(String) this.payload,
				success, first, second, errorResponse
		);
	}

	/**
	 * Pairs with the wallet constructor; data is cast to CreateWalletData, so the API response
	 * must carry that type or null.
	 */
	@Override
	public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
		(this.helper).onWalletCreated((FIDO2NativeHelper.WalletCallback) this.callback,
				this.keyPair,
				(ServerPublicKeys) this.payload,
				this.context,
				this.tenant,
				(CreateAccessCodeResponse) this.response,
				this.userId,
				this.linkedAccount,
				this.origin,
				success, message, errorResponse, (ManagedWalletsAPIs.CreateWalletData) data
		);
	}
}
