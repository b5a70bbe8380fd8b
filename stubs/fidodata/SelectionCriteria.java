// Stand-in for WebAuthnKit-Android's data class of which authenticator a registration asks for
// (attachment 1 platform, user verification 1 required, 2 preferred, 3 discouraged) (the library is
// not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

public final class SelectionCriteria {
    public final int attachment;
    public final boolean requireResidentKey;
    public final int userVerification;

    public SelectionCriteria(int attachment, boolean requireResidentKey, int userVerification) {
        this.attachment = attachment;
        this.requireResidentKey = requireResidentKey;
        this.userVerification = userVerification;
    }
}
