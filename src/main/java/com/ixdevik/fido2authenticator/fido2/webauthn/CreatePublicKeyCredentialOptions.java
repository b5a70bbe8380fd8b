/*
 * Holds the parsed creation options exactly as given, with getters only and no checks. Each field
 * keeps the reference passed in, so the challenge array and the lists are shared with the caller,
 * and changes to them show through the getters.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialDescriptor;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialParameters;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialRp;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialUser;

import java.util.List;

/**
 * Options for creating a credential (WebAuthn PublicKeyCredentialCreationOptions).
 */
public class CreatePublicKeyCredentialOptions {
    private final PublicKeyCredentialRp rp;
    private final PublicKeyCredentialUser user;
    /**
     * These are the raw challenge bytes, already Base64-decoded by the JSON parser.
     */
    private final byte[] challenge;
    /**
     * The JSON parser gives an empty list when pubKeyCredParams is absent.
     */
    private final List<PublicKeyCredentialParameters> pubKeyCredParams;
    /**
     * Boxed so it can be null, which the JSON parser uses when the timeout member is absent.
     */
    private final Long timeout;
    /**
     * The JSON parser gives an empty list, not null, when excludeCredentials is missing.
     */
    private final List<PublicKeyCredentialDescriptor> excludeCredentials;
    /**
     * This is null when the JSON has no authenticatorSelection.
     */
    private final AuthenticatorSelection authenticatorSelection;
    private final AttestationPreference attestation;

    public CreatePublicKeyCredentialOptions(PublicKeyCredentialRp rp, PublicKeyCredentialUser user, byte[] challenge,
                                            List<PublicKeyCredentialParameters> pubKeyCredParams, Long timeout,
                                            List<PublicKeyCredentialDescriptor> excludeCredentials,
                                            AuthenticatorSelection authenticatorSelection, AttestationPreference attestation) {
        this.rp = rp;
        this.user = user;
        this.challenge = challenge;
        this.pubKeyCredParams = pubKeyCredParams;
        this.timeout = timeout;
        this.excludeCredentials = excludeCredentials;
        this.authenticatorSelection = authenticatorSelection;
        this.attestation = attestation;
    }

    public PublicKeyCredentialRp getRp() {
        return rp;
    }

    public PublicKeyCredentialUser getUser() {
        return user;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public List<PublicKeyCredentialParameters> getPubKeyCredParams() {
        return pubKeyCredParams;
    }

    public Long getTimeout() {
        return timeout;
    }

    public List<PublicKeyCredentialDescriptor> getExcludeCredentials() {
        return excludeCredentials;
    }

    public AuthenticatorSelection getAuthenticatorSelection() {
        return authenticatorSelection;
    }

    public AttestationPreference getAttestation() {
        return attestation;
    }
}
