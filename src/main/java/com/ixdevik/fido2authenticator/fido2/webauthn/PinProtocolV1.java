/*
 * Runs the client side of PIN protocol 1 over a CTAP2 connection. It checks the PIN and asks for
 * the retry count and the authenticator's key agreement key. It then derives a shared secret with
 * a fresh key pair, sends the encrypted PIN hash and decrypts the returned pinToken. pinAuth MACs
 * a client data hash with a token that getPinToken produced.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.Fido2ConnectionManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.COSEAlgorithmInfo;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

/**
 * CTAP2 PIN protocol 1: gets a pinToken from the authenticator for a client PIN, and computes the
 * pinAuth of a client data hash with it.
 */
public class PinProtocolV1 {

    /**
     * Sent by WebAuthnFido2KeyManager as the pinProtocol value whenever it attaches a pinAuth.
     */
    public static final int K_PIN_PROTOCOL_VERSION = 1;

    private static final int K_MIN_PIN_LENGTH = 4;
    private static final int K_MAX_PIN_BYTES = 63;
    /**
     * Compared exactly with the message of the IOException from the getPinToken exchange, to
     * recognise a wrong PIN.
     */
    private static final String K_PIN_INVALID = "PIN Invalid.";

    private final PinAuthenticationCryptoUtil mCryptoUtil;

    public PinProtocolV1(PinAuthenticationCryptoUtil cryptoUtil) {
        mCryptoUtil = cryptoUtil;
    }

    public PinToken getPinToken(Fido2ConnectionManager connection, String pin, boolean lastAttemptOk) throws IOException {
        byte[] pinBytes = pin.getBytes(StandardCharsets.UTF_8);
        // Length is counted in code points but the limit in UTF-8 bytes. "1234" passes, while 22
        // three-byte characters make 66 bytes and fail the 63-byte check below.
        if (pin.codePointCount(0, pin.length()) < K_MIN_PIN_LENGTH) {
            throw new IOException(FidoErrorManager.Error.PIN_LENGTH_IS_SHORT.getMessage());
        }
        if (pinBytes.length > K_MAX_PIN_BYTES) {
            throw new IOException(FidoErrorManager.Error.PIN_UTF_ENCODING_NOT_EXCEED_63_BYTES.getMessage());
        }

        Integer retries = connection.cTap2GetResponseOrThrowException(ClientPinCommand.createGetRetries()).getRetries();
        if (retries == null) {
            throw new IOException(FidoErrorManager.Error.FAILED_TO_RETRIEVES_RETRIES.getMessage());
        }
        if (retries == 0) {
            throw new IOException(FidoErrorManager.Error.AUTHENTICATOR_BLOCKED_NEED_RESET.getMessage());
        }
        // These checks run before any PIN is sent. The last retry is spent only when the caller
        // passes lastAttemptOk, and zero retries is reported as blocked.
        if (retries == 1 && !lastAttemptOk) {
            throw new IOException(FidoErrorManager.Error.ONLY_ONE_ATTEMPT_LEFT_FOR_PIN.getMessage());
        }

        byte[] authenticatorKeyAgreement = connection.cTap2GetResponseOrThrowException(ClientPinCommand.createGetKeyAgreement()).getKeyAgreement();
        byte[] authenticatorPoint;
        try {
            // Converts the COSE key to the 65-byte X9.62 layout that sharedSecret reads.
            authenticatorPoint = COSEPublicKeyUtils.encodeCOSEAsX962(authenticatorKeyAgreement);
        } catch (IOException e) {
            throw new IOException(FidoErrorManager.Error.FAILED_DECODING_AUTHENTICATOR_PUBLIC_KEY.getMessage(), e);
        }

        KeyPair keyPair;
        byte[] sharedSecret;
        byte[] pinHashEnc;
        try {
            keyPair = mCryptoUtil.generateKeyPair();
            sharedSecret = mCryptoUtil.sharedSecret(keyPair, authenticatorPoint);
            // The left 16 bytes of SHA-256(pin) form exactly one AES block, as the unpadded CBC
            // cipher requires.
            pinHashEnc = mCryptoUtil.encrypt(sharedSecret, Arrays.copyOf(mCryptoUtil.sha256(pinBytes), 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(FidoErrorManager.Error.MISSING_ECDH_ALG.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new IOException(FidoErrorManager.Error.INVALID_KEY_USED_FOR_ECDH.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // Each call sends its own fresh public key as a COSE key tagged ECDH-ES with HKDF-256, so
        // the authenticator can derive the same secret.
        byte[] platformKeyAgreement = COSEPublicKeyUtils.encodeX962AsCOSE(
                mCryptoUtil.toX962((ECPublicKey) keyPair.getPublic()), COSEAlgorithmInfo.COSEAlgorithm.ECDH_ES_w_HKDF_256);

        ClientPinResponse tokenResponse;
        try {
            tokenResponse = connection.cTap2GetResponseOrThrowException(ClientPinCommand.createGetPinToken(platformKeyAgreement, pinHashEnc));
        } catch (Exception e) {
            // A wrong PIN costs one retry; the caller is told how many are left.
            if (e instanceof IOException && K_PIN_INVALID.equals(e.getMessage())) {
                // Example: with 3 retries read before the attempt, a wrong PIN reports 2 left.
                // Every other failure is rethrown unchanged.
                throw new IOException(FidoErrorManager.Error.INVALID_PIN_RETRIES_LEFT.getMessage() + (retries - 1), e);
            }
            throw e;
        }
        try {
            // Decrypts with the same shared secret. A RuntimeException from decrypt or
            // PinToken.create is also reported as a decryption failure.
            return PinToken.create(mCryptoUtil.decrypt(sharedSecret, tokenResponse.getPinToken()));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException(FidoErrorManager.Error.ERROR_DECRYPTING_PIN_TOKEN.getMessage(), e);
        }
    }

    /**
     * LEFT(HMAC-SHA-256(pinToken, clientDataHash), 16).
     */
    public byte[] pinAuth(PinToken pinToken, byte[] clientDataHash) throws IOException {
        try {
            // The 16-byte truncated HMAC keyed with the pinToken bytes. A crypto failure surfaces
            // as IOException.
            return mCryptoUtil.authenticate(pinToken.getPinToken(), clientDataHash);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
