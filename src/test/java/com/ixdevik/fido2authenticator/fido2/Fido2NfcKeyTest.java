/*
 * Drives the client-side FIDO2 stack against SecurityKey, an in-test CTAP2 authenticator that
 * answers short APDUs on a mock ISO-DEP tag. Fido2ConnectionManager.getInstance wraps the key, and
 * connectIfNecessary sends the SELECT that apduResponse checks. Each later CTAP request is
 * reassembled from chained parts in apduResponse and dispatched by ctap, which keeps the PIN
 * token, shared secret and retry count between calls. register and the two WebAuthn tests run the
 * full WebAuthnFido2KeyManager path, and the PIN test calls PinProtocolV1 directly. The last test
 * goes through BlockIDSDK with NFC switched off, against a local IdentityPlatformServer.
 */
package com.ixdevik.fido2authenticator.fido2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.Fido2PlatformKeyTest;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.fido2authenticator.fido2.ctap2.GetInfoAuthenticator;
import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NegativeIntegerModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;
import com.ixdevik.fido2authenticator.fido2.json.WebAuthnOptionsJsonParser;
import com.ixdevik.fido2authenticator.fido2.webauthn.AssertionResponse;
import com.ixdevik.fido2authenticator.fido2.webauthn.CreatePublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.webauthn.CredentialPublicKey;
import com.ixdevik.fido2authenticator.fido2.webauthn.GetPublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.webauthn.PinAuthenticationCryptoUtil;
import com.ixdevik.fido2authenticator.fido2.webauthn.PinProtocolV1;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnAttestationResponse;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnFido2KeyManager;
import com.ixdevik.fido2authenticator.iso7816.APDUCommands;
import com.ixdevik.fido2authenticator.iso7816.APDUResponse;
import com.ixdevik.fido2authenticator.nfc.NFCDiscoveringActivity;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.fido2authenticator.utils.HexManipulationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registering and authenticating with an NFC security key (cross-platform key): the FIDO
 * applet is selected, getInfo read, a pinToken fetched with PIN protocol 1 (P-256 key agreement),
 * makeCredential sent with its pinAuth, getAssertion signed, all over short APDUs to a simulated
 * CTAP2 key; and, from BlockIDSDK.registerFIDO2Key, the security-key screen on a phone with NFC off.
 */
@RunWith(AppTestRunner.class)
public class Fido2NfcKeyTest {

    /**
     * This hex AAGUID is spliced into both the getInfo reply and authData;
     * getInfoGivesTheAaguidAsAGuid expects it back in dashed 8-4-4-4-12 form.
     */
    private static final String AAGUID = "cb69481e8ff7403993ec0a2729a154a8";
    /**
     * Sixteen bytes, 01 to 10. Its unpadded base64url form, AQIDBAUGBwgJCgsMDQ4PEA, is what
     * registration reports and what the assertion options list.
     */
    private static final byte[] CREDENTIAL_ID = HexManipulationHelper.decodeHexOrThrow("0156d6dfddd44cb66065d89a7e246919");
    /**
     * Registration options. The display name is repeated twice so the CBOR makeCredential request
     * outgrows one short APDU and must be sent as a chain, which registersKeyWithClientPin checks
     * through chainedParts. userVerification required means a PIN must be supplied.
     */
    private static final String OPTIONS = "{\"rp\":{\"id\":\"example.com\",\"name\":\"Example\"},"
            + "\"user\":{\"id\":\"dXNlci0x\",\"name\":\"alice@example.com\",\"displayName\":\""
            + "Alice with a display name long enough to need APDU chaining ".repeat(2) + "\"},"
            + "\"challenge\":\"AAECAwQFBgcICQoLDA0ODw\",\"pubKeyCredParams\":[{\"type\":\"public-key\",\"alg\":-7}],"
            + "\"authenticatorSelection\":{\"userVerification\":\"required\"},\"attestation\":\"none\"}";

    /** A CTAP2 key on an ISO-DEP tag, holding PIN "1234" and answering as CTAP 2.0 says. */
    private static class SecurityKey extends NFCTransmission {
        /**
         * One P-256 pair plays two roles: it is the key-agreement key of the PIN protocol and also
         * the credential key that appears in authData and signs assertions. That is why the tests
         * verify signatures with its public half.
         */
        final KeyPair keyAgreement;
        /**
         * The token handed out, encrypted, on a correct PIN; it is also the HMAC key that pinAuth
         * is checked against.
         */
        final byte[] pinToken = new byte[32];
        /**
         * Counts down on each wrong PIN and is reported by the retries subcommand; tests set it
         * directly to reach the last-try and blocked states.
         */
        int retries = 8;
        /**
         * When false, SELECT of the FIDO applet is refused with 6A82.
         */
        boolean fidoApplet = true;
        /**
         * Set from the platform key in each token request before aes uses it; null until then.
         */
        byte[] sharedSecret;
        /**
         * Recorded from makeCredential so the test can compare it with the hash of the returned
         * client data.
         */
        byte[] clientDataHash;
        /**
         * Collects the data of chained APDUs until the last part arrives; it is reset after each
         * complete request.
         */
        final ByteArrayOutputStream chain = new ByteArrayOutputStream();
        /**
         * Counts the parts that carried the chaining bit, that is, all but the last part of a
         * chain.
         */
        int chainedParts;

        SecurityKey() throws Exception {
            // A mock tag with uid 01020304 that offers ISO-DEP only.
            super(Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP},
                    new Bundle[]{new Bundle()}, 0L), false);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keyAgreement = generator.generateKeyPair();
            Arrays.fill(pinToken, (byte) 0x5a);
        }

        /**
         * Empty: the test key has nothing to open.
         */
        @Override
        public void connect() {
        }

        /**
         * Short APDUs only, which makes the client chain long requests; each part is then
         * accumulated in chain.
         */
        @Override
        public boolean isExtendedLengthAPDUSupported() {
            return false;
        }

        @Override
        public APDUResponse apduResponse(APDUCommands command) throws IOException {
            try {
                // INS A4 is SELECT. Only the FIDO AID a0000006472f0001 succeeds, answered with
                // U2F_V2 and 9000; anything else gets 6A82.
                if (command.getIns() == 0xA4) {
                    boolean fido = fidoApplet && "a0000006472f0001".equals(HexManipulationHelper.encodeHexString(command.getData(), true));
                    return fido ? reply(0x9000, "U2F_V2".getBytes(StandardCharsets.US_ASCII)) : reply(0x6A82, new byte[0]);
                }
                // Every non-SELECT command must be the CTAP message INS 10. An AssertionError
                // raised here is an Error, not an Exception, so it escapes the catch below
                // unwrapped.
                assertEquals(0x10, command.getIns());
                chain.write(command.getData());
                // CLA bit 0x10 marks a non-final part: it is acknowledged with an empty 9000, and
                // nothing is decoded yet.
                if ((command.getCla() & 0x10) != 0) {
                    chainedParts++;
                    return reply(0x9000, new byte[0]);
                }
                byte[] request = chain.toByteArray();
                chain.reset();
                // The first byte is the CTAP command and the rest is one CBOR map. A lone command
                // byte, such as getInfo, carries no parameters, so params is null.
                MapModel params = request.length > 1
                        ? (MapModel) JavaCborDecoder.decode(Arrays.copyOfRange(request, 1, request.length)).get(0) : null;
                return reply(0x9000, ctap(request[0], params));
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Crypto and cast failures are rethrown as IOException to fit the overridden
                // signature.
                throw new IOException(e);
            }
        }

        /**
         * Returns the CTAP response body: a status byte followed by CBOR on success, or a single
         * error byte.
         */
        private byte[] ctap(byte command, MapModel params) throws Exception {
            switch (command) {
                case 0x04: // getInfo: versions, aaguid, options {clientPin, rk}, pinProtocols [1]
                    return hex("00a40181684649444f5f325f300350" + AAGUID + "04a269636c69656e7450696ef562726bf5068101");
                case 0x06:
                    // The subcommand sits at key 2. Value 1 returns the retry count, 2 returns
                    // this key's agreement key, and any other value is handled as getPinToken.
                    int sub = num(params, 2);
                    if (sub == 1) {
                        // Retries go out as one hex byte, so values 0 to 255 format as exactly two
                        // digits.
                        return hex("00a103" + String.format("%02x", retries));
                    }
                    if (sub == 2) {
                        return concat(hex("00a101"), cose((ECPublicKey) keyAgreement.getPublic()));
                    }
                    MapModel platformKey = (MapModel) params.get(new UnsignedIntegerModel(3));
                    // The platform key's x and y sit under COSE labels -2 and -3 of the map at key
                    // 3; both sides derive the same secret from them.
                    sharedSecret = ecdh(bytes(platformKey, new NegativeIntegerModel(-2)), bytes(platformKey, new NegativeIntegerModel(-3)));
                    // Key 6 carries the encrypted PIN hash, which is decrypted with the freshly
                    // derived shared secret.
                    byte[] pinHash = aes(Cipher.DECRYPT_MODE, bytes(params, new UnsignedIntegerModel(6)));
                    // Only the first 16 bytes of SHA-256 of "1234" are compared, so the decrypted
                    // hash must be exactly 16 bytes.
                    byte[] expected = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("1234".getBytes(StandardCharsets.UTF_8)), 16);
                    if (!Arrays.equals(expected, pinHash)) {
                        retries--;
                        return new byte[]{0x31}; // CTAP2_ERR_PIN_INVALID
                    }
                    // On success the 32-byte pinToken is returned encrypted under the shared
                    // secret, as two AES blocks.
                    return concat(hex("00a1025820"), aes(Cipher.ENCRYPT_MODE, pinToken));
                case 0x01:
                    // makeCredential: key 1 is clientDataHash, key 8 is pinAuth, and key 9 is the
                    // PIN protocol, which must be 1.
                    clientDataHash = bytes(params, new UnsignedIntegerModel(1));
                    byte[] pinAuth = bytes(params, new UnsignedIntegerModel(8));
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(pinToken, "HmacSHA256"));
                    // pinAuth must equal the first 16 bytes of HMAC-SHA256 over clientDataHash
                    // keyed with pinToken, so it can only match after a successful getPinToken.
                    if (!Arrays.equals(Arrays.copyOf(mac.doFinal(clientDataHash), 16), pinAuth)
                            || num(params, 9) != 1) {
                        return new byte[]{0x33}; // CTAP2_ERR_PIN_AUTH_INVALID
                    }
                    MapModel rp = (MapModel) params.get(new UnsignedIntegerModel(2));
                    assertEquals("example.com", ((UnicodeStringModel) rp.get(new UnicodeStringModel("id"))).getUnicodeString());
                    // authData is 149 bytes (32 + 5 + 16 + 2 + 16 + 78), so its length fits the
                    // single length byte that follows the CBOR byte-string header 58.
                    return concat(hex("00a301646e6f6e650258" + String.format("%02x", authData().length)), authData(), hex("03a0"));
                case 0x02: // getAssertion: sign authData || clientDataHash with the credential key
                    assertEquals("example.com", ((UnicodeStringModel) params.get(new UnsignedIntegerModel(1))).getUnicodeString());
                    // Here authData is the rpId hash plus five more bytes, 37 in all, which is the
                    // 25 hex length written just before it.
                    byte[] authData = concat(MessageDigest.getInstance("SHA-256").digest("example.com".getBytes(StandardCharsets.UTF_8)),
                            hex("0100000002"));
                    Signature signer = Signature.getInstance("SHA256withECDSA");
                    signer.initSign(keyAgreement.getPrivate());
                    signer.update(authData);
                    // The client's clientDataHash at key 2 is signed after authData, the same
                    // order the verifier replays in authenticatesWithRegisteredKey.
                    signer.update(bytes(params, new UnsignedIntegerModel(2)));
                    byte[] signature = signer.sign();
                    // {1: credential descriptor, 2: authData, 3: signature, 4: user {id}}
                    return concat(hex("00a401a2626964" + "50" + HexManipulationHelper.encodeHexString(CREDENTIAL_ID, true)
                                    + "64747970656a7075626c69632d6b6579" + "025825"), authData,
                            hex("0358" + String.format("%02x", signature.length)), signature, hex("04a16269644675736572" + "2d31"));
                default:
                    return new byte[]{0x01}; // CTAP1_ERR_INVALID_COMMAND
            }
        }

        /**
         * The result is the same on every call for one SecurityKey instance. It holds the rpId
         * hash of example.com, a flags byte and a 4-byte counter, the AAGUID, 16 as a two-byte id
         * length, CREDENTIAL_ID and the 78-byte COSE public key. The registration test compares it
         * byte for byte.
         */
        byte[] authData() throws Exception {
            byte[] rpIdHash = MessageDigest.getInstance("SHA-256").digest("example.com".getBytes(StandardCharsets.UTF_8));
            return concat(rpIdHash, hex("4500000001" + AAGUID + "0010"), CREDENTIAL_ID,
                    cose((ECPublicKey) keyAgreement.getPublic()));
        }

        private byte[] ecdh(byte[] x, byte[] y) throws Exception {
            ECPublicKey own = (ECPublicKey) keyAgreement.getPublic();
            // Rebuilds the platform's point on this key's own curve parameters; BigInteger(1, ...)
            // reads each 32-byte coordinate as unsigned.
            ECPublicKeySpec spec = new ECPublicKeySpec(new ECPoint(new BigInteger(1, x), new BigInteger(1, y)), own.getParams());
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyAgreement.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(spec), true);
            // Hashing the raw ECDH output with SHA-256 gives the 32-byte AES key of PIN protocol
            // one.
            return MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        }

        private byte[] aes(int mode, byte[] data) throws Exception {
            // CBC with a zero IV and no padding, so inputs must be whole 16-byte blocks, as the
            // 16-byte PIN hash and the 32-byte token are.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(sharedSecret, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        }

        /**
         * Writes a COSE_Key in the same byte layout that CborTest asserts for a P-256 key, with x
         * and y each fixed at 32 bytes.
         */
        private static byte[] cose(ECPublicKey key) {
            return concat(hex("a501020338182001215820"), coordinate(key.getW().getAffineX()), hex("225820"),
                    coordinate(key.getW().getAffineY()));
        }

        private static byte[] coordinate(BigInteger value) {
            // toByteArray is signed big-endian: a coordinate with its top bit set comes back as 33
            // bytes with a leading zero, and a small one as fewer than 32 bytes.
            byte[] bytes = value.toByteArray();
            byte[] out = new byte[32];
            int length = Math.min(bytes.length, 32);
            // Copies the low-order bytes right-aligned, so 33 bytes lose the leading zero and 31
            // bytes gain one zero at the front.
            System.arraycopy(bytes, bytes.length - length, out, 32 - length, length);
            return out;
        }

        private static int num(MapModel map, int key) {
            // Integer values are read through intValue; the subcommand and protocol numbers used
            // here are small.
            return ((UnsignedIntegerModel) map.get(new UnsignedIntegerModel(key))).getBigIntegerValue().intValue();
        }

        private static byte[] bytes(MapModel map, DataModel key) {
            return ((ByteStringModel) map.get(key)).getBytes();
        }

        private static APDUResponse reply(int sw, byte[] data) {
            return new APDUResponse(data, sw);
        }
    }

    private static byte[] hex(String hex) {
        return HexManipulationHelper.decodeHexOrThrow(hex);
    }

    /**
     * Joins the parts, in order, into one new array.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static CredentialPublicKey register(Fido2ConnectionManager connection, String pin) throws Exception {
        CreatePublicKeyCredential command = CreatePublicKeyCredential.create("https://login.example.com",
                new WebAuthnOptionsJsonParser().fromOptionsJsonMakeCredential(OPTIONS));
        if (pin != null) {
            command = command.withClientPin(pin, false);
        }
        WebAuthnFido2KeyManager manager = new WebAuthnFido2KeyManager(new PinProtocolV1(new PinAuthenticationCryptoUtil()));
        // getOperation returns the operation for this command type, and
        // startWebAuthnFido2KeyManager runs it over the connection.
        return manager.<CredentialPublicKey, CreatePublicKeyCredential>getOperation(command)
                .startWebAuthnFido2KeyManager(connection, command);
    }

    @Test
    public void registersKeyWithClientPin() throws Exception {
        SecurityKey key = new SecurityKey();
        Fido2ConnectionManager connection = Fido2ConnectionManager.getInstance(key);
        // Sends the applet SELECT, which apduResponse answers with U2F_V2.
        connection.connectIfNecessary();
        assertTrue(connection.isCTap2Capable());

        CredentialPublicKey credential = register(connection, "1234");

        assertTrue("makeCredential went as a chain", key.chainedParts > 0);
        assertArrayEquals(CREDENTIAL_ID, credential.rawId());
        // The id is the unpadded base64url form of CREDENTIAL_ID.
        assertEquals("AQIDBAUGBwgJCgsMDQ4PEA", credential.id());
        WebAuthnAttestationResponse response = (WebAuthnAttestationResponse) credential.getResponse();
        String clientData = new String(response.clientDataJson(), StandardCharsets.UTF_8);
        assertTrue(clientData, clientData.contains("\"challenge\":\"AAECAwQFBgcICQoLDA0ODw\""));
        assertTrue(clientData, clientData.contains("\"type\":\"webauthn.create\""));
        // The key stored the hash it received, so this ties the client data JSON to what the
        // authenticator saw.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(response.clientDataJson()), key.clientDataHash);
        MapModel attestation = (MapModel) JavaCborDecoder.decode(response.getAttestationObject()).get(0);
        assertEquals("none", ((UnicodeStringModel) attestation.get(new UnicodeStringModel("fmt"))).getUnicodeString());
        // authData() rebuilds the same bytes because the key pair is fixed for this key instance.
        assertArrayEquals(key.authData(), ((ByteStringModel) attestation.get(new UnicodeStringModel("authData"))).getBytes());
    }

    @Test
    public void authenticatesWithRegisteredKey() throws Exception {
        SecurityKey key = new SecurityKey();
        Fido2ConnectionManager connection = Fido2ConnectionManager.getInstance(key);
        connection.connectIfNecessary();
        // userVerification discouraged lets the assertion run without a PIN, and allowCredentials
        // names CREDENTIAL_ID.
        GetPublicKeyCredential command = GetPublicKeyCredential.create("https://login.example.com",
                new WebAuthnOptionsJsonParser().fromOptionsJsonGetAssertion("{\"challenge\":\"AAECAwQFBgcICQoLDA0ODw\","
                        + "\"rpId\":\"example.com\",\"allowCredentials\":[{\"type\":\"public-key\",\"id\":\"AQIDBAUGBwgJCgsMDQ4PEA\"}],"
                        + "\"userVerification\":\"discouraged\"}"));
        WebAuthnFido2KeyManager manager = new WebAuthnFido2KeyManager(new PinProtocolV1(new PinAuthenticationCryptoUtil()));

        CredentialPublicKey credential = manager.<CredentialPublicKey, GetPublicKeyCredential>getOperation(command)
                .startWebAuthnFido2KeyManager(connection, command);

        assertArrayEquals(CREDENTIAL_ID, credential.rawId());
        AssertionResponse response = (AssertionResponse) credential.getResponse();
        // The user handle comes from the user map in the assertion reply.
        assertArrayEquals("user-1".getBytes(StandardCharsets.US_ASCII), response.getUserHandle());
        assertTrue(new String(response.clientDataJson(), StandardCharsets.UTF_8).contains("\"type\":\"webauthn.get\""));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        // The public half of keyAgreement verifies the signature because ctap signs with its
        // private half.
        verifier.initVerify(key.keyAgreement.getPublic());
        verifier.update(response.getAuthenticatorData());
        verifier.update(MessageDigest.getInstance("SHA-256").digest(response.clientDataJson()));
        assertTrue("signature over authData and the client data hash", verifier.verify(response.getSignature()));
    }

    @Test
    public void cardWithoutFidoAppletIsReleased() throws Exception {
        SecurityKey card = new SecurityKey();
        // SELECT now gets 6A82, so connecting must fail with the U2F message, release the card and
        // leave the connection closed.
        card.fidoApplet = false;
        Fido2ConnectionManager connection = Fido2ConnectionManager.getInstance(card);
        assertEquals("This security key doesn't support U2F",
                assertThrows(IOException.class, connection::connectIfNecessary).getMessage());
        assertTrue(card.isReleased());
        assertFalse(connection.isConnected());
    }

    @Test
    public void getInfoGivesTheAaguidAsAGuid() throws Exception {
        Fido2ConnectionManager connection = Fido2ConnectionManager.getInstance(new SecurityKey());
        connection.connectIfNecessary();
        // The 16 AAGUID bytes from getInfo are expected back as a lower-case dashed GUID.
        assertEquals("cb69481e-8ff7-4039-93ec-0a2729a154a8",
                connection.cTap2GetResponseOrThrowException(GetInfoAuthenticator.create()).getAaGuid());
    }

    @Test
    public void pinTokenIsRefusedWithTheReason() throws Exception {
        SecurityKey key = new SecurityKey();
        Fido2ConnectionManager connection = Fido2ConnectionManager.getInstance(key);
        connection.connectIfNecessary();
        PinProtocolV1 protocol = new PinProtocolV1(new PinAuthenticationCryptoUtil());

        // A wrong PIN lowers retries from 8 to 7, and the message must report that same count.
        assertEquals("Invalid PIN. Retries left:7",
                assertThrows(IOException.class, () -> protocol.getPinToken(connection, "9999", false)).getMessage());
        assertEquals(7, key.retries);
        // A 3-digit PIN is refused with its own message.
        assertEquals("Pin length is short",
                assertThrows(IOException.class, () -> protocol.getPinToken(connection, "123", false)).getMessage());
        // With one retry left, the call fails unless its last argument is true; with true, the
        // correct PIN yields the key's token.
        key.retries = 1;
        assertThrows(IOException.class, () -> protocol.getPinToken(connection, "1234", false));
        assertArrayEquals(key.pinToken, protocol.getPinToken(connection, "1234", true).getPinToken());
        // At zero retries, even the correct PIN with the flag set must fail as blocked.
        key.retries = 0;
        assertEquals("This authenticator is blocked, it must be reset before use.",
                assertThrows(IOException.class, () -> protocol.getPinToken(connection, "1234", true)).getMessage());
        // user verification required and no PIN given: nothing is sent to the key
        assertEquals("User verification is required, but PIN not provided!",
                assertThrows(IOException.class, () -> register(connection, null)).getMessage());
    }

    @Test
    public void nfcTurnedOffIsReportedAndTheKeyScreenCloses() throws Exception {
        IdentityPlatformServer server = IdentityPlatformServer.start();
        try {
            GrantedSdk.register(server);   // begins behind the licence check
            // A secure lock screen and the NFC feature are set up, but the adapter itself is
            // switched off.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
            // Fido2PlatformKeyTest.Host is the calling activity whose started intents are
            // inspected below.
            Fido2PlatformKeyTest.Host host = Robolectric.buildActivity(Fido2PlatformKeyTest.Host.class).setup().get();
            List<ErrorManager.ErrorResponse> errors = new ArrayList<>();
            BlockIDSDK.getInstance().registerFIDO2Key(host, "ann", server.baseUrl(), "default", FIDO2KeyType.CROSS_PLATFORM, "key",
                    (success, error) -> errors.add(error));
            // Waits until the SDK either opens a screen or reports an error, whichever comes
            // first.
            GrantedSdk.await(() -> shadowOf(host).peekNextStartedActivity() != null || !errors.isEmpty());

            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(NFCDiscoveringActivity.class.getName(), started.getComponent().getClassName());
            // The NFC_DISABLED error is expected only once the NFC screen has been created from
            // the started intent.
            NFCDiscoveringActivity screen = Robolectric.buildActivity(NFCDiscoveringActivity.class, started).setup().get();
            GrantedSdk.await(() -> !errors.isEmpty());
            assertEquals(FidoErrorManager.Error.NFC_DISABLED.getMessage(), errors.get(0).getMessage());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the error animation plays, then the screen closes
            assertTrue(screen.isFinishing());
        } finally {
            // Stopped in finally so that a failing assertion still shuts the server down.
            server.stop();
        }
    }
}
