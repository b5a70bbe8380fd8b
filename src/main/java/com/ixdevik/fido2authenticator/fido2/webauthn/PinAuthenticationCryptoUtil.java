/*
 * Supplies the crypto steps of the PIN exchange. It makes an ephemeral P-256 key pair, derives an
 * ECDH secret hashed with SHA-256, and encodes our public key in X9.62 form. It also provides
 * AES-CBC encryption and decryption under that secret, and a truncated HMAC. The class keeps no
 * state, and each call fetches a fresh JCA engine, so PinProtocolV1 can call generateKeyPair,
 * sharedSecret, encrypt and decrypt in that order on one instance.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto of CTAP2 PIN protocol 1: P-256 ECDH, SHA-256, AES-256-CBC with a zero IV and HMAC-SHA-256.
 */
public class PinAuthenticationCryptoUtil {

    /**
     * JCA name of NIST P-256. The peer key takes the same curve through our own key's parameters.
     */
    private static final String K_CURVE = "secp256r1";

    public KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec(K_CURVE));
        return generator.generateKeyPair();
    }

    /**
     * SHA-256 of the x coordinate of the ECDH product of our private key and the peer's point.
     */
    public byte[] sharedSecret(KeyPair keyPair, byte[] peerX962) throws GeneralSecurityException {
        // peerX962 must be 65 bytes: a leading 0x04, a 32-byte x and a 32-byte y. The first byte
        // is skipped, not read.
        ECPublicKey own = (ECPublicKey) keyPair.getPublic();
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(peerX962, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(peerX962, 33, 65)));
        ECPublicKey peer = (ECPublicKey) KeyFactory.getInstance("EC")
                .generatePublic(new ECPublicKeySpec(point, own.getParams()));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(peer, true);
        // The raw ECDH secret is the 32-byte x coordinate, and its SHA-256 gives the 32-byte
        // AES-256 key that encrypt and decrypt take.
        return sha256(agreement.generateSecret());
    }

    /**
     * Uncompressed X9.62 form (0x04 | x | y) of a P-256 public key.
     */
    public byte[] toX962(ECPublicKey publicKey) {
        byte[] out = new byte[65];
        out[0] = 4;
        copyUnsigned(publicKey.getW().getAffineX(), out, 1);
        copyUnsigned(publicKey.getW().getAffineY(), out, 33);
        return out;
    }

    public byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, key, data);
    }

    public byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * First 16 bytes of HMAC-SHA-256(key, data).
     */
    public byte[] authenticate(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Arrays.copyOf(mac.doFinal(data), 16);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The IV is 16 zero bytes and there is no padding, so data must be whole 16-byte blocks or
        // doFinal throws.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static void copyUnsigned(BigInteger value, byte[] out, int offset) {
        byte[] bytes = value.toByteArray();
        // toByteArray is big-endian two's complement, so a 32-byte coordinate with its top bit set
        // comes back as 33 bytes led by 0x00. Anything longer cannot fit 32 bytes.
        if (bytes.length > 33 || (bytes.length == 33 && bytes[0] != 0)) {
            throw new IllegalArgumentException(FidoErrorManager.Error.ARRAY_IS_TOO_SMALL_FOR_BIGINTEGER.getMessage());
        }
        int length = Math.min(bytes.length, 32);
        // Right-aligns the value in its 32-byte slot. A 33-byte array loses its sign byte, and a
        // 31-byte one lands at offset+1, leaving the zero already in out.
        System.arraycopy(bytes, bytes.length - length, out, offset + 32 - length, length);
    }
}
