// Stand-in for WebAuthnKit-Android's result of a WebAuthn ceremony (the library is not served by
// Maven Central), under the name FIDO2NativeHelper uses: the authenticator's response, the
// credential's raw id and the id of the request it answers.
package fidodata;

public final class ClientResult<T> {
    public final T response;
    public final byte[] rawId;
    public final String requestId;

    public ClientResult(T response, byte[] rawId, String requestId) {
        this.response = response;
        this.rawId = rawId;
        this.requestId = requestId;
    }
}
