/*
 * Holds the fixed inputs of one getAssertion request and ties them to its command byte and to a
 * listener for the response. CTap2CborManger reads the getters to build the CBOR map.
 * clientDataJson is held alongside the hash but is not written into that map. A null member means
 * "not given" and is left out of the encoded request.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A getAssertion request: relying party id, client data hash and JSON, optional allow list,
 * options and PIN data.
 */
public class GetAuthenticatorAssertion extends CTap2CommandAndResponseManager<GetAuthenticatorAssertionResponse> {

    @NonNull
    private final String rpId;
    /**
     * This is the hash that key 2 carries. The array is stored and returned by reference, so later
     * changes by the caller show in the request.
     */
    @NonNull
    private final byte[] clientDataHash;
    /**
     * The encoder does not write this value; other code can read it through getClientDataJson.
     */
    @NonNull
    private final String clientDataJson;
    @Nullable
    private final List<PublicKeyCredentialDescriptor> allowList;
    /**
     * up has three states: null leaves it out, while false and true are both encoded.
     */
    @Nullable
    private final Boolean up;
    /**
     * Only true changes the encoded request; false and null both leave uv out.
     */
    @Nullable
    private final Boolean uv;
    @Nullable
    private final byte[] pinAuth;
    /**
     * This is read only when pinAuth is set; a null protocol then encodes as 1.
     */
    @Nullable
    private final Integer pinProtocol;

    public GetAuthenticatorAssertion(@NonNull String rpId, @NonNull byte[] clientDataHash, @NonNull String clientDataJson,
                                     @Nullable List<PublicKeyCredentialDescriptor> allowList, @Nullable Boolean up,
                                     @Nullable Boolean uv, @Nullable byte[] pinAuth, @Nullable Integer pinProtocol) {
        this.rpId = rpId;
        this.clientDataHash = clientDataHash;
        this.clientDataJson = clientDataJson;
        this.allowList = allowList;
        this.up = up;
        this.uv = uv;
        this.pinAuth = pinAuth;
        this.pinProtocol = pinProtocol;
    }

    public static GetAuthenticatorAssertion create(@NonNull String rpId, @NonNull byte[] clientDataHash, @NonNull String clientDataJson,
                                                   @Nullable List<PublicKeyCredentialDescriptor> allowList, @Nullable Boolean up,
                                                   @Nullable Boolean uv, @Nullable byte[] pinAuth, @Nullable Integer pinProtocol) {
        return new GetAuthenticatorAssertion(rpId, clientDataHash, clientDataJson, allowList, up, uv, pinAuth, pinProtocol);
    }

    @Override
    public byte commandValue() {
        return K_COMMAND_GET_ASSERTION_COMMAND;
    }

    @Override
    public CTap2ResponseListener<GetAuthenticatorAssertionResponse> getResponse() {
        // Each call returns a new listener bound to this request.
        return new GetAuthenticatorAssertionResponseListener(this);
    }

    public String getRpId() {
        return rpId;
    }

    public byte[] getClientDataHash() {
        return clientDataHash;
    }

    public String getClientDataJson() {
        return clientDataJson;
    }

    public List<PublicKeyCredentialDescriptor> getAllowList() {
        return allowList;
    }

    public Boolean getUp() {
        return up;
    }

    public Boolean getUv() {
        return uv;
    }

    public byte[] getPinAuth() {
        return pinAuth;
    }

    public Integer getPinProtocol() {
        return pinProtocol;
    }
}
