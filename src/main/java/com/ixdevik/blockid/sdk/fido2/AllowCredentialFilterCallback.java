/*
 * Lets one object act as either an API-response callback or a credential filter, depending on what
 * target holds: a FIDO2Activity for apiResponse, a BIDLinkedAccount for test.
 */
package com.ixdevik.blockid.sdk.fido2;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import java.util.function.Predicate;

public final class AllowCredentialFilterCallback implements Predicate, ApiResponseCallback {
	/**
	 * Typed Object so one class can serve both roles; each method casts it to the type its role
	 * expects and throws ClassCastException on a mismatch.
	 */
	public final Object target;

	public AllowCredentialFilterCallback(Object target) {
		this.target = target;
	}

	@Override
	public final void apiResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
		((FIDO2Activity) this.target).handleResult(success, message, errorResponse, (String) data);
	}

	@Override
	public final boolean test(Object credential) {
		return FIDO2NativeHelper.isAllowedCredential((BIDLinkedAccount) this.target, (FIDO2NativeHelper.AllowCredential) credential);
	}
}
