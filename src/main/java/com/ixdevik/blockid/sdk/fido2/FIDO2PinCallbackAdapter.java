/*
 * Adapts one target object to two callback interfaces: as an ApiResponseCallback it relays
 * wallet-creation results to a WalletCallback, and as a yubikit Callback it hands a connection
 * Result to FIDO2PINManagementActivity.
 */
package com.ixdevik.blockid.sdk.fido2;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.managedWallets.ManagedWalletsAPIs;

import com.yubico.yubikit.core.smartcard.SmartCardConnection;
import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Result;

import java.io.IOException;

public final class FIDO2PinCallbackAdapter implements ApiResponseCallback, Callback {
	public final Object target;

	public FIDO2PinCallbackAdapter(Object target) {
		this.target = target;
	}

	@Override
	public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
		FIDO2NativeHelper.relayWalletOutcome((FIDO2NativeHelper.WalletCallback) target, success, message, errorResponse,
				(ManagedWalletsAPIs.CreateWalletData) data);
	}

	@Override
	public final void invoke(Object result) {
		// Runs on whichever thread invokes it, the session executor or requestConnection's caller;
		// the unchecked cast assumes a SmartCardConnection Result.
		FIDO2PINManagementActivity.callHandleConnectionResult((FIDO2PINManagementActivity) target, (Result<SmartCardConnection, IOException>) result);
	}
}
