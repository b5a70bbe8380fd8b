// Stand-in for WebAuthnKit-Android's assertion options (the library is not served by Maven
// Central), under the name FIDO2NativeHelper uses. userVerification: 1 required, 2 preferred,
// 3 discouraged.
package fidodata;

import java.util.List;

public final class RequestOptions {
    public byte[] challenge;
    public String rpId;
    public Long timeout;
    public int userVerification;
    public List<CredDescriptor> allowCredentials;
}
