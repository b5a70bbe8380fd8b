// Stand-in for WebAuthnKit-Android's pending registration (the library is not served by Maven
// Central), under the name FIDO2NativeHelper uses: one registration with its options, client data
// and authenticator session, known to its client by a fresh request id.
package fidooperation;

import java.util.UUID;

import fidoclient.Fido2Client;
import fidodata.CreationOptions;
import fidoplatform.PlatformSession;
import webauthnkit.core.data.CollectedClientData;

public final class PendingRegistration {
    public final CreationOptions options;
    public final String rpId;
    public final PlatformSession session;
    public final CollectedClientData clientData;
    public final String clientDataJson;
    public final byte[] clientDataHash;
    public final long timeoutMillis;
    public final String requestId = UUID.randomUUID().toString();
    public Fido2Client client;

    public PendingRegistration(CreationOptions options, String rpId, PlatformSession session, CollectedClientData clientData,
                               String clientDataJson, byte[] clientDataHash, long timeoutMillis) {
        this.options = options;
        this.rpId = rpId;
        this.session = session;
        this.clientData = clientData;
        this.clientDataJson = clientDataJson;
        this.clientDataHash = clientDataHash;
        this.timeoutMillis = timeoutMillis;
    }
}
