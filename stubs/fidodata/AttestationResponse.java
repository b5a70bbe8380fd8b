// Stand-in for WebAuthnKit-Android's data class of the answer of a WebAuthn registration (the
// library is not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

public final class AttestationResponse {
    public final String clientDataJson;
    public final byte[] attestationObject;

    public AttestationResponse(String clientDataJson, byte[] attestationObject) {
        this.clientDataJson = clientDataJson;
        this.attestationObject = attestationObject;
    }
}
