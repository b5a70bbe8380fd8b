// Stand-in for WebAuthnKit-Android's data class of one credential that an assertion may use (the
// library is not served by Maven Central), under the name FIDO2NativeHelper uses.
package fidodata;

import java.util.List;

public final class CredDescriptor {
    public final byte[] id;
    public final List<Transport> transports;

    public CredDescriptor(byte[] id, List<Transport> transports) {
        this.id = id;
        this.transports = transports;
    }
}
