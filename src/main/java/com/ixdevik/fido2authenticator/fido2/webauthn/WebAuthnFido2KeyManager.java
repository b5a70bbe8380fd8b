/*
 * Builds the CTAP2 command for a WebAuthn create or get request and turns the authenticator's
 * reply into a CredentialPublicKey. getOperation picks makeCredential or getAssertion by the
 * command's runtime type. Each of these derives the RP ID from the origin, serialises and hashes
 * the client data, and gets a pinAuth when the command carries a PIN. It then sends the command on
 * the connection and reads the result. The pinToken is kept on the connection, so later commands
 * on it skip the PIN exchange. Checked exceptions leave through sneakyThrow, since
 * WebAuthnOperation declares none.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.util.Base64;

import com.ixdevik.fido2authenticator.fido2.Fido2ConnectionManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.CreateAuthenticatorCredential;
import com.ixdevik.fido2authenticator.fido2.ctap2.CreateAuthenticatorCredentialResponse;
import com.ixdevik.fido2authenticator.fido2.ctap2.GetAuthenticatorAssertion;
import com.ixdevik.fido2authenticator.fido2.ctap2.GetAuthenticatorAssertionResponse;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialDescriptor;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialParameters;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialRp;
import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.json.JsonClientDataSerializer;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Turns WebAuthn create/get requests into CTAP2 makeCredential/getAssertion commands and their
 * replies into WebAuthn credentials.
 */
public class WebAuthnFido2KeyManager {

    private static final String K_TYPE_CREATE = "webauthn.create";
    private static final String K_TYPE_GET = "webauthn.get";
    private static final String K_HASH_ALGORITHM = "SHA-256";
    /**
     * Index of the flags byte in authData, which follows the 32-byte RP ID hash.
     */
    private static final int K_AUTH_DATA_FLAGS = 32;
    /**
     * Attested credential data flag. Without it, authData holds no credential ID.
     */
    private static final int K_FLAG_ATTESTED_CREDENTIAL_DATA = 0x40;
    /**
     * 32 bytes of RP ID hash, plus 1 flags byte, 4 signature counter bytes and 16 AAGUID bytes,
     * makes 53. The 2-byte big-endian credential ID length starts there.
     */
    private static final int K_CREDENTIAL_ID_LENGTH_OFFSET = 53;

    private final PinProtocolV1 mPinProtocolV1;
    private final RPIDUtils mRPIDUtils = new RPIDUtils();
    private final JsonClientDataSerializer mJsonClientDataSerializer = new JsonClientDataSerializer();
    private final CTap2CborPublicKeyCredentialDescriptorParser mDescriptorParser = new CTap2CborPublicKeyCredentialDescriptorParser();

    public WebAuthnFido2KeyManager(PinProtocolV1 pinProtocolV1) {
        mPinProtocolV1 = pinProtocolV1;
    }

    /**
     * The operation for the command's runtime type; T is CredentialPublicKey for both.
     */
    @SuppressWarnings("unchecked")
    public <T, WC extends WebAuthnCommand> WebAuthnOperation<T, WC> getOperation(WC webAuthnCommand) {
        // The casts through the raw type only retype the method reference. A caller that binds T
        // to anything but CredentialPublicKey gets a ClassCastException where it uses the result.
        if (webAuthnCommand instanceof CreatePublicKeyCredential) {
            WebAuthnOperation<CredentialPublicKey, CreatePublicKeyCredential> operation = this::makeCredential;
            return (WebAuthnOperation<T, WC>) (WebAuthnOperation) operation;
        }
        if (webAuthnCommand instanceof GetPublicKeyCredential) {
            WebAuthnOperation<CredentialPublicKey, GetPublicKeyCredential> operation = this::getAssertion;
            return (WebAuthnOperation<T, WC>) (WebAuthnOperation) operation;
        }
        // Any other WebAuthnCommand subtype is refused.
        throw new IllegalArgumentException(FidoErrorManager.Error.INVALID_INPUT_PARAMETERS.getMessage());
    }

    private CredentialPublicKey makeCredential(Fido2ConnectionManager connection, CreatePublicKeyCredential command) {
        try {
            CreatePublicKeyCredentialOptions options = command.getOptions();
            String rpId = mRPIDUtils.determineRPId(command.getOrigin(), options.getRp().id());
            String clientDataJson = mJsonClientDataSerializer.clientClientDataToJson(
                    ClientData.create(K_TYPE_CREATE, options.getChallenge(), command.getOrigin(), K_HASH_ALGORITHM));
            // The hash covers the exact UTF-8 bytes of the JSON string that is also sent, so both
            // come from this one serialisation.
            byte[] clientDataHash = MessageDigest.getInstance("SHA-256").digest(clientDataJson.getBytes(StandardCharsets.UTF_8));
            AuthenticatorSelection selection = options.getAuthenticatorSelection();
            byte[] pinAuth = pinAuth(connection, command, clientDataHash,
                    selection != null ? selection.getUserVerification() : null);
            // Null or empty pubKeyCredParams falls back to the default ES256 list.
            List<PublicKeyCredentialParameters> parameters = options.getPubKeyCredParams() != null && !options.getPubKeyCredParams().isEmpty()
                    ? options.getPubKeyCredParams() : PublicKeyCredentialParameters.createDefaultEs256List();
            // Resident key follows requireResidentKey and is false when there is no selection. The
            // second option is passed as FALSE.
            CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions ctapOptions =
                    CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions.create(
                            selection != null && selection.isRequireResidentKey(), Boolean.FALSE);
            // The pinProtocol version is sent only together with a pinAuth, and both are null when
            // no PIN was given.
            CreateAuthenticatorCredential ctapCommand = CreateAuthenticatorCredential.create(clientDataHash, clientDataJson,
                    PublicKeyCredentialRp.create(rpId, options.getRp().name(), options.getRp().icon()), options.getUser(),
                    parameters, options.getExcludeCredentials(), ctapOptions, pinAuth,
                    pinAuth != null ? PinProtocolV1.K_PIN_PROTOCOL_VERSION : null);

            CreateAuthenticatorCredentialResponse response = connection.cTap2GetResponseOrThrowException(ctapCommand);

            byte[] authData = response.getAuthData();
            // At least 55 bytes are needed to read the ID length at bytes 53 and 54, and the flag
            // must be set.
            if (authData.length < K_CREDENTIAL_ID_LENGTH_OFFSET + 2
                    || (authData[K_AUTH_DATA_FLAGS] & K_FLAG_ATTESTED_CREDENTIAL_DATA) == 0) {
                throw new IOException(FidoErrorManager.Error.ERROR_READING_CBOR_CRED_DATA.getMessage());
            }
            // Example: length bytes 0x00 0x40 give 64, so the ID spans indexes 55 to 118 and
            // authData must hold at least 119 bytes.
            int idLength = ((authData[K_CREDENTIAL_ID_LENGTH_OFFSET] & 0xFF) << 8) | (authData[K_CREDENTIAL_ID_LENGTH_OFFSET + 1] & 0xFF);
            int idOffset = K_CREDENTIAL_ID_LENGTH_OFFSET + 2;
            if (authData.length < idOffset + idLength) {
                throw new IOException(FidoErrorManager.Error.ERROR_READING_CBOR_CRED_DATA.getMessage());
            }
            byte[] credentialId = Arrays.copyOfRange(authData, idOffset, idOffset + idLength);

            // Rebuilds the attestation object as a CBOR map of fmt, attStmt and authData. attStmt
            // arrives as raw CBOR, so its first decoded item is used, and a missing one becomes an
            // empty map.
            MapModel attestationObject = new MapModel()
                    .put(new UnicodeStringModel("fmt"), new UnicodeStringModel(response.getFmt()))
                    .put(new UnicodeStringModel("attStmt"), response.getAttStmt() != null
                            ? JavaCborDecoder.decode(response.getAttStmt()).get(0) : new MapModel())
                    .put(new UnicodeStringModel("authData"), new ByteStringModel(authData));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new JavaCborEncoder(out).encode(attestationObject);

            // The credential ID is returned both as an unpadded base64url string and as raw bytes.
            return CredentialPublicKey.create(encodeToString(credentialId), credentialId,
                    WebAuthnAttestationResponse.create(response.getClientDataJSON(), out.toByteArray()));
        } catch (Exception e) {
            // Rethrows the original exception unchanged, checked ones included.
            throw sneakyThrow(e);
        }
    }

    private CredentialPublicKey getAssertion(Fido2ConnectionManager connection, GetPublicKeyCredential command) {
        try {
            PublicKeyCredentialRequestOptions options = command.getOptions();
            String rpId = mRPIDUtils.determineRPId(command.getOrigin(), options.getRpId());
            String clientDataJson = mJsonClientDataSerializer.clientClientDataToJson(
                    ClientData.create(K_TYPE_GET, options.getChallenge(), command.getOrigin(), K_HASH_ALGORITHM));
            byte[] clientDataHash = MessageDigest.getInstance("SHA-256").digest(clientDataJson.getBytes(StandardCharsets.UTF_8));
            // Here user verification is taken straight from the request options.
            byte[] pinAuth = pinAuth(connection, command, clientDataHash, options.getUserVerification());
            List<PublicKeyCredentialDescriptor> allowList = options.getAllowCredentials();

            GetAuthenticatorAssertionResponse response = connection.cTap2GetResponseOrThrowException(
                    GetAuthenticatorAssertion.create(rpId, clientDataHash, clientDataJson, allowList, null, null, pinAuth,
                            pinAuth != null ? PinProtocolV1.K_PIN_PROTOCOL_VERSION : null));

            byte[] credentialId;
            // When the authenticator names no credential and the allow list has zero or several
            // entries, the used credential cannot be known, so the call fails.
            if (response.getCredential() != null) {
                credentialId = mDescriptorParser.parse(response.getCredential()).id();
            } else if (allowList != null && allowList.size() == 1) {
                // The authenticator may leave the credential out when the allow list has one entry.
                credentialId = allowList.get(0).id();
            } else {
                throw new IOException(FidoErrorManager.Error.AUTHENTICATOR_FAILED_TO_TRANSMIT_CREDS.getMessage());
            }
            // userHandle stays null when the reply carries no user entity.
            byte[] userHandle = response.getPublicKeyCredentialUser() != null ? response.getPublicKeyCredentialUser().id() : null;

            return CredentialPublicKey.create(encodeToString(credentialId), credentialId,
                    AssertionResponse.create(response.getClientDataJSON(), response.getAuthData(), response.getSignature(), userHandle));
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * pinAuth for the client data hash when the command carries a client PIN; the pinToken is kept
     * on the connection. Without a PIN, required user verification fails.
     */
    private byte[] pinAuth(Fido2ConnectionManager connection, WebAuthnCommand command, byte[] clientDataHash,
                           UserVerificationRequirement userVerification) throws IOException {
        // A null PIN and an empty PIN both count as no PIN.
        String clientPin = command.getClientPin();
        if (clientPin == null || clientPin.isEmpty()) {
            // Only REQUIRED fails without a PIN. Any other value, or null, goes on with no
            // pinAuth.
            if (userVerification == UserVerificationRequirement.REQUIRED) {
                throw new IOException(FidoErrorManager.Error.PIN_NOT_PROVIDED.getMessage());
            }
            return null;
        }
        // A PIN is refused on a connection that is not CTAP2-capable.
        if (!connection.isCTap2Capable()) {
            throw new IOException(FidoErrorManager.Error.PIN_NOT_SUPPORTED.getMessage());
        }
        // A token cached on the connection is reused. The retries check, lastAttemptOk and the PIN
        // itself are consulted only when no token is cached yet.
        PinToken pinToken = connection.getPinToken();
        if (pinToken == null) {
            pinToken = mPinProtocolV1.getPinToken(connection, clientPin, command.isLastAttemptOk());
            connection.setPinToken(pinToken);
        }
        return mPinProtocolV1.pinAuth(pinToken, clientDataHash);
    }

    private static String encodeToString(byte[] in) {
        // The three flags do not share bits, so adding them combines them like OR.
        return Base64.encodeToString(in, Base64.NO_WRAP + Base64.URL_SAFE + Base64.NO_PADDING);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // E is inferred as RuntimeException at each call site, so no throws clause is demanded.
        // The erased cast lets a checked exception propagate as is. The method never returns, and
        // its return type only lets callers write throw.
        throw (E) thrown;
    }

    /**
     * Runs one WebAuthn command over a connection; failures are thrown as they come (IOException
     * for the key's errors).
     */
    public interface WebAuthnOperation<T, WC extends WebAuthnCommand> {
        /**
         * Implemented by method references to makeCredential and getAssertion. These declare no
         * checked exceptions, yet IOException can still escape through sneakyThrow.
         */
        T startWebAuthnFido2KeyManager(Fido2ConnectionManager fido2ConnectionManager, WC webAuthnCommand);
    }
}
