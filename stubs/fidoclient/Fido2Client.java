// Stand-in for WebAuthnKit-Android's WebAuthn client (the library is not served by Maven Central),
// under the name FIDO2NativeHelper uses: builds the client data of a ceremony for its origin and
// runs registrations and assertions on the platform's internal authenticator.
package fidoclient;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fidodata.AssertionResponse;
import fidodata.AttestationResponse;
import fidodata.ClientResult;
import fidodata.RequestOptions;
import fidooperation.PendingRegistration;
import fidoplatform.ClientPlatform;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import webauthnkit.core.data.CollectedClientData;

public final class Fido2Client {
    private static final long DEFAULT_TIMEOUT_MILLIS = 60_000;
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public final ClientPlatform platform;
    public final String origin;
    /** Registrations under way, by request id. */
    public final Map<String, PendingRegistration> pendingOperations = new ConcurrentHashMap<>();

    public Fido2Client(ClientPlatform platform, String origin) {
        this.platform = platform;
        this.origin = origin;
    }

    /** The options' timeout, or one minute when they give none. */
    public long timeoutMillis(Long timeout) {
        return timeout == null || timeout <= 0 ? DEFAULT_TIMEOUT_MILLIS : timeout;
    }

    /**
     * The client data of a ceremony (type 1 registration, 2 assertion) with its JSON and the
     * JSON's SHA-256 hash.
     */
    public Triple<CollectedClientData, String, byte[]> buildClientData(int type, String challenge) {
        CollectedClientData clientData = new CollectedClientData(type == 1 ? "webauthn.create" : "webauthn.get",
                challenge, "https://" + origin);
        String json = clientData.toJson();
        try {
            return new Triple<>(clientData, json, MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the registration and leaves the pending list; the result names the request. */
    public ClientResult<AttestationResponse> register(PendingRegistration pending) throws Exception {
        try {
            Object[] made = pending.session.makeCredential(pending.rpId, pending.clientDataHash, pending.options.user,
                    pending.options.pubKeyCredParams, pending.options.attestation);
            return new ClientResult<>(new AttestationResponse(pending.clientDataJson, (byte[]) made[1]), (byte[]) made[0],
                    pending.requestId);
        } finally {
            pendingOperations.remove(pending.requestId);
        }
    }

    /** Signs the options' challenge with an allowed credential of this device; resumes the caller. */
    public Object getAssertion(RequestOptions options, Continuation<? super ClientResult<AssertionResponse>> continuation) {
        WORKER.execute(() -> {
            Object result;
            try {
                String challenge = Base64.encodeToString(options.challenge, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                Triple<CollectedClientData, String, byte[]> clientData = buildClientData(2, challenge);
                String rpId = options.rpId != null ? options.rpId : origin;
                Object[] signed = platform.createSession().getAssertion(rpId, clientData.getThird(), options.allowCredentials);
                result = new ClientResult<>(new AssertionResponse((byte[]) signed[1], (byte[]) signed[2], (byte[]) signed[3],
                        clientData.getSecond()), (byte[]) signed[0], null);
            } catch (Exception e) {
                result = ResultKt.createFailure(e);
            }
            continuation.resumeWith(result);
        });
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
