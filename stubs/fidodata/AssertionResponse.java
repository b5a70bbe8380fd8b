// Stand-in for WebAuthnKit-Android's data class of the signed answer of a WebAuthn assertion (the
// library is not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

public final class AssertionResponse {
    public final byte[] authenticatorData;
    public final byte[] signature;
    public final byte[] userHandle;
    public final String clientDataJson;

    public AssertionResponse(byte[] authenticatorData, byte[] signature, byte[] userHandle, String clientDataJson) {
        this.authenticatorData = authenticatorData;
        this.signature = signature;
        this.userHandle = userHandle;
        this.clientDataJson = clientDataJson;
    }
}
