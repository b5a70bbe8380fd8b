/*
 * Wraps the external FIDO2 authenticator for registering and authenticating a key: each call
 * serializes the server options to JSON with Gson, builds an https origin from the relying party
 * id, and turns the authenticator's listener into a single Fido2KeyCallback result. The helper
 * keeps no state between calls.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.app.Activity;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.fido2.FIDO2NativeAPIs;
import com.ixdevik.fido2authenticator.fido2.Fido2AuthenticatorHelper;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

public class Fido2KeyHelper {
    public Fido2KeyHelper() {
    }

    /**
     * Delivered once per call: on success errorResponse is null, on failure publicKeyCREDS is
     * null.
     */
    public interface Fido2KeyCallback {
        void onResult(boolean response, Fido2AuthenticatorHelper.PublicKeyCREDS publicKeyCREDS, ErrorManager.ErrorResponse errorResponse);
    }

    public void registerKey(
            Activity activity,
            FIDO2NativeAPIs.AttestationOptionsData options,
            String friendlyName,
            Fido2KeyCallback callback) {

        String origin = "https://" + options.attestationRp.rpId;
        // The whole options object is sent, not only the challenge.
        String json = new Gson().toJson(options);
        Fido2AuthenticatorHelper.getInstance().registerFido2Key(activity,
                origin, json, friendlyName,
                new Fido2AuthenticatorHelper.Fido2AuthenticatorListener() {
                    @Override
                    public void onSuccess(Fido2AuthenticatorHelper.PublicKeyCREDS publicKeyCREDS) {
                        callback.onResult(true, publicKeyCREDS, null);
                    }

                    @Override
                    public void onFailure(FidoErrorManager.FidoAuthnErrorResponse fidoAuthnErrorResponse) {
                        ErrorManager.ErrorResponse errorResponse;
                        // The exclude-list message is matched by substring and replaced with the
                        // SDK's KEY_ALREADY_REGISTERED code; every other failure keeps the
                        // authenticator's code and message.
                        if (fidoAuthnErrorResponse.getMessage().contains("Valid credential found in the exclude list."))
                            errorResponse = new ErrorManager.ErrorResponse(ErrorManager.FIDO2.KEY_ALREADY_REGISTERED.getCode(), ErrorManager.FIDO2.KEY_ALREADY_REGISTERED.getMessage());
                        else
                            errorResponse = new ErrorManager.ErrorResponse(fidoAuthnErrorResponse.getCode(), fidoAuthnErrorResponse.getMessage());
                        callback.onResult(false, null, errorResponse);
                    }
                }
        );
    }

    public void authenticateKey(
            Activity activity,
            FIDO2NativeHelper.WebauthnChallenge webauthnChallenge,
            String keyId,
            Fido2KeyCallback callback) {
        // Same origin rule as registration; keyId is passed through unchanged.
        String origin = "https://" + webauthnChallenge.rpId;
        String json = new Gson().toJson(webauthnChallenge);
        Fido2AuthenticatorHelper.getInstance().authenticateFido2Key(activity,
                origin, json, keyId,
                new Fido2AuthenticatorHelper.Fido2AuthenticatorListener() {
                    @Override
                    public void onSuccess(Fido2AuthenticatorHelper.PublicKeyCREDS publicKeyCREDS) {
                        callback.onResult(true, publicKeyCREDS, null);
                    }

                    @Override
                    public void onFailure(FidoErrorManager.FidoAuthnErrorResponse fidoAuthnErrorResponse) {
                        // Unlike registration, failures are passed through without any remapping.
                        callback.onResult(false, null,
                                new ErrorManager.ErrorResponse(fidoAuthnErrorResponse.getCode(),
                                        fidoAuthnErrorResponse.getMessage()));
                    }
                }
        );
    }

    /**
     * Empty: the class holds no fields, so there is nothing to release.
     */
    public void release() {

    }
}
