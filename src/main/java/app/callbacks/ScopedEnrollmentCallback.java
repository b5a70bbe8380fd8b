/*
 * Keeps the seventeen arguments of an authenticate-user flow so that a later scope lookup or IAL
 * reply can resume it with the same values. onScopeData appends the scope map it receives and
 * calls invokeUserApiAuthenticate on the SDK object. onIALResponse appends the reply status,
 * message and error and calls the static callContinueAuthenticateUser, with the SDK object as the
 * first argument. Each method sends the fields in the order its target expects, which differs from
 * the field declaration order.
 */
package app.callbacks;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Carries the arguments of an authentication flow across an asynchronous step. The constructors
 * put different types into payload and keyValue, so each instance serves one method only. The
 * first constructor pairs with onScopeData and the second with onIALResponse.
 */
public final class ScopedEnrollmentCallback implements BIDScopesProvider.ScopeCallback, BlockIDSDK.IALCallback {
    public final BlockIDSDK sdk;
    public final Context context;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    /**
     * payload is typed Object so it can hold a tenant in one layout and a LinkedHashMap in the
     * other.
     */
    public final Object payload;
    public final String fourthText;
    public final BIDOrigin origin;
    public final String fifthText;
    public final String sixthText;
    public final String seventhText;
    /**
     * keyValue likewise holds either an API key pair or a FIDO2 key type, depending on the
     * constructor.
     */
    public final Object keyValue;
    public final String eighthText;
    /**
     * extras is the caller's HashMap itself and no copy is made. Any change to that map before a
     * callback fires is therefore seen by the resumed call.
     */
    public final HashMap extras;
    public final String ninthText;
    public final String tenthText;
    public final BlockIDSDK.AuthenticateUserCallback callback;

    /**
     * payload holds the tenant and keyValue the key pair, and onScopeData reads them back as
     * those types.
     */
    public ScopedEnrollmentCallback(BlockIDSDK blockIDSDK, HashMap extras, String firstText, String secondText, String thirdText, BIDTenant tenant, APIKeyPair keyPair, String fourthText, String fifthText, String sixthText, Context context, String seventhText, String eighthText, BlockIDSDK.AuthenticateUserCallback authenticateUserCallback, String ninthText, String tenthText, BIDOrigin origin) {
        this.sdk = blockIDSDK;
        this.extras = extras;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.payload = tenant;
        this.keyValue = keyPair;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.context = context;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
        this.callback = authenticateUserCallback;
        this.ninthText = ninthText;
        this.tenthText = tenthText;
        this.origin = origin;
    }

    @Override // com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider.ScopeCallback
    public final void onScopeData(LinkedHashMap scopes) {
        // The argument order follows invokeUserApiAuthenticate's parameter list. It matches the
        // first constructor's order, with extras leading, the SDK object dropped and the received
        // scopes appended last.
        this.sdk.invokeUserApiAuthenticate(this.extras, this.firstText, this.secondText, this.thirdText, (BIDTenant) this.payload, (APIKeyPair) this.keyValue, this.fourthText, this.fifthText, this.sixthText, this.context, this.seventhText, this.eighthText, this.callback, this.ninthText, this.tenthText, this.origin, scopes);
    }

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.IALCallback
    public final void onIALResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        // The SDK object is passed first because callContinueAuthenticateUser is called
        // statically. The rest follows the second constructor's order, followed by the reply
        // status, message and error.
        BlockIDSDK.callContinueAuthenticateUser(this.sdk, this.context, this.firstText, this.secondText, this.thirdText, (LinkedHashMap) this.payload, this.fourthText, this.origin, this.fifthText, this.sixthText, this.seventhText, (FIDO2KeyType) this.keyValue, this.eighthText, this.extras, this.ninthText, this.tenthText, this.callback, status, message, errorResponse);
    }

    /**
     * The map goes into payload and the key type into keyValue, exactly the types onIALResponse
     * casts them to. Keep these two assignments in step with that method's casts.
     */
    public ScopedEnrollmentCallback(BlockIDSDK blockIDSDK, Context context, String firstText, String secondText, String thirdText, LinkedHashMap linkedHashMap, String fourthText, BIDOrigin origin, String fifthText, String sixthText, String seventhText, FIDO2KeyType keyType, String eighthText, HashMap extras, String ninthText, String tenthText, BlockIDSDK.AuthenticateUserCallback authenticateUserCallback) {
        this.sdk = blockIDSDK;
        this.context = context;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.payload = linkedHashMap;
        this.fourthText = fourthText;
        this.origin = origin;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.keyValue = keyType;
        this.eighthText = eighthText;
        this.extras = extras;
        this.ninthText = ninthText;
        this.tenthText = tenthText;
        this.callback = authenticateUserCallback;
    }
}
