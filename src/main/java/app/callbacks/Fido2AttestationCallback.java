/*
 * Keeps eleven arguments across one asynchronous step and replays them, plus the reply, to the
 * next method. Built from the SDK object, it answers an IAL reply by calling
 * callUserApiWithAppName. Built from a FIDO2 native helper, it answers a request for attestation
 * options by calling onLinkedAccountAttestationOptions. The same fields hold different types
 * depending on the constructor and each method casts them back, so an instance may only receive
 * the reply its constructor matches.
 */
package app.callbacks;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.fido2.FIDO2NativeAPIs;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;

public final class Fido2AttestationCallback implements BlockIDSDK.IALCallback, ApiResponseCallback {
    public final Object owner;
    public final String firstText;
    public final String secondText;
    /**
     * payload is typed Serializable because it holds either a LinkedHashMap or a FIDO2KeyType, and
     * both assignments compile only if each type implements that interface.
     */
    public final Serializable payload;
    public final BIDTenant tenant;
    public final APIKeyPair keyPair;
    public final String thirdText;
    public final String fourthText;
    /**
     * firstExtra, secondExtra and thirdExtra are typed Object because one layout puts two Strings
     * and an authenticate-user callback in them, and the other puts a result callback, a Context
     * and a linked account.
     */
    public final Object firstExtra;
    public final Object secondExtra;
    public final Object thirdExtra;

    public Fido2AttestationCallback(BlockIDSDK blockIDSDK, String firstText, String secondText, LinkedHashMap linkedHashMap, BIDTenant tenant, APIKeyPair keyPair, String thirdText, String fourthText, String fifthText, String sixthText, BlockIDSDK.AuthenticateUserCallback authenticateUserCallback) {
        this.owner = blockIDSDK;
        this.firstText = firstText;
        this.secondText = secondText;
        this.payload = linkedHashMap;
        this.tenant = tenant;
        this.keyPair = keyPair;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        // fifthText and sixthText go into Object fields, and onIALResponse casts them back to
        // String.
        this.firstExtra = fifthText;
        this.secondExtra = sixthText;
        this.thirdExtra = authenticateUserCallback;
    }

    public Fido2AttestationCallback(FIDO2NativeHelper fido2NativeHelper, FIDO2NativeHelper.ResultCallback resultCallback, Context context, String firstText, APIKeyPair keyPair, BIDTenant tenant, FIDO2KeyType keyType, String secondText, String thirdText, BIDLinkedAccount linkedAccount, String fourthText) {
        this.owner = fido2NativeHelper;
        this.firstExtra = resultCallback;
        this.secondExtra = context;
        this.firstText = firstText;
        this.keyPair = keyPair;
        this.tenant = tenant;
        // The key type is stored in payload, so for this layout payload is not a map; only
        // apiResponse reads it with the matching cast.
        this.payload = keyType;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.thirdExtra = linkedAccount;
        this.fourthText = fourthText;
    }

    @Override // com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback
    public final void apiResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse, Object data) {
        ((FIDO2NativeHelper) this.owner).onLinkedAccountAttestationOptions((FIDO2NativeHelper.ResultCallback) this.firstExtra, (Context) this.secondExtra, this.firstText, this.keyPair, this.tenant, (FIDO2KeyType) this.payload, this.secondText, this.thirdText, (BIDLinkedAccount) this.thirdExtra, this.fourthText, status, message, errorResponse, (FIDO2NativeAPIs.AttestationOptionsData) data);
    }

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.IALCallback
    public final void onIALResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse) {
        ((BlockIDSDK) this.owner).callUserApiWithAppName(this.firstText, this.secondText, (LinkedHashMap) this.payload, this.tenant, this.keyPair, this.thirdText, this.fourthText, (String) this.firstExtra, (String) this.secondExtra, (BlockIDSDK.AuthenticateUserCallback) this.thirdExtra, status, message, errorResponse);
    }
}
