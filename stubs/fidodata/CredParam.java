// Stand-in for WebAuthnKit-Android's data class of one accepted key algorithm (COSE number) of a
// registration (the library is not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

public final class CredParam {
    public final int alg;

    public CredParam(int alg) {
        this.alg = alg;
    }
}
