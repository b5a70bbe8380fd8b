// Stand-in for WebAuthnKit-Android's registration options (the library is not served by Maven
// Central), under the name FIDO2NativeHelper uses. attestation: 1 none, 2 direct, 3 indirect.
package fidodata;

import java.util.List;

public final class CreationOptions {
    public RpEntity rp;
    public UserEntity user;
    public byte[] challenge;
    public List<CredParam> pubKeyCredParams;
    public Long timeout;
    public SelectionCriteria authenticatorSelection;
    public int attestation;
}
