/*
 * Exercises the CTAP2 CBOR codec through JavaCborDecoder and JavaCborEncoder. RFC 8949 example
 * items must decode and re-encode to identical bytes, indefinite-length items must be joined into
 * definite ones, and malformed or out-of-range input must raise IOException. The tests also check
 * that maps are written in CTAP2 canonical key order and that CTap2CborManger turns a
 * GetAuthenticatorAssertion into an integer-keyed map. Finally, COSEPublicKeyUtils must convert
 * P-256 points between X9.62 and COSE_Key form and refuse other keys.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NegativeIntegerModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;
import com.ixdevik.fido2authenticator.fido2.webauthn.COSEPublicKeyUtils;
import com.ixdevik.fido2authenticator.utils.HexManipulationHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** CBOR codec of the CTAP2 layer: RFC 8949 encodings, CTAP2 canonical form, COSE keys. */
public class CborTest {

    private static byte[] hex(String hex) {
        return HexManipulationHelper.decodeHexOrThrow(hex);
    }

    /**
     * Encodes one item into a fresh stream and returns it as a hex string, for direct comparison
     * with the literals.
     */
    private static String encode(DataModel item) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JavaCborEncoder(out).encode(item);
        return HexManipulationHelper.encodeHexString(out.toByteArray(), true);
    }

    private static DataModel decodeOne(String hex) throws IOException {
        List<DataModel> items = JavaCborDecoder.decode(hex(hex));
        // Each input must hold exactly one top-level item; the hex serves as the failure message.
        assertEquals(hex, 1, items.size());
        return items.get(0);
    }

    /** RFC 8949 Appendix A examples (no floating point: CTAP2 does not use it). */
    @Test
    public void rfc8949ExamplesDecodeAndEncodeBackToTheSameBytes() throws IOException {
        String[] examples = {"00", "01", "0a", "17", "1818", "1819", "1864", "1903e8", "1a000f4240",
                "1b000000e8d4a51000", "1bffffffffffffffff", "c249010000000000000000", "20", "29", "3863",
                "3903e7", "3bffffffffffffffff", "f4", "f5", "f6", "f7", "f0", "f8ff", "c074323031332d30332d32315432303a30343a30305a",
                "c11a514b67b0", "d74401020304", "d818456449455446", "d82076687474703a2f2f7777772e6578616d706c652e636f6d",
                "40", "4401020304", "60", "6161", "6449455446", "62225c", "62c3bc", "63e6b0b4", "64f0908591",
                "80", "83010203", "8301820203820405",
                "98190102030405060708090a0b0c0d0e0f101112131415161718181819",
                "a0", "a201020304", "a26161016162820203", "826161a161626163",
                "a56161614161626142616361436164614461656145"};
        // Decoding then encoding must be byte-identical, so the encoder has to pick the same
        // length form that each example uses.
        for (String example : examples) {
            assertEquals(example, encode(decodeOne(example)));
        }
        // The largest 8-byte argument, 2^64 - 1, needs BigInteger because it exceeds a long.
        assertEquals(new BigInteger("18446744073709551615"),
                ((UnsignedIntegerModel) decodeOne("1bffffffffffffffff")).getBigIntegerValue());
        // A CBOR negative integer is -1 - n, so n = 2^64 - 1 gives -2^64.
        assertEquals(new BigInteger("-18446744073709551616"),
                ((NegativeIntegerModel) decodeOne("3bffffffffffffffff")).getBigIntegerValue());
        // Four UTF-8 bytes give one code point above U+FFFF, which Java holds as a surrogate pair.
        assertEquals("\ud800\udd51", ((UnicodeStringModel) decodeOne("64f0908591")).getUnicodeString());
        DataModel epoch = decodeOne("c11a514b67b0");
        // The tag number stays on the decoded item, while the item itself is the plain unsigned
        // integer.
        assertEquals(1, epoch.getTagModel().getValue());
        assertEquals(BigInteger.valueOf(1363896240L), ((UnsignedIntegerModel) epoch).getBigIntegerValue());
    }

    @Test
    public void indefiniteLengthItemsAreJoined() throws IOException {
        // The chunks of an indefinite byte or text string are concatenated into one value.
        assertArrayEquals(hex("0102030405"), ((ByteStringModel) decodeOne("5f42010243030405ff")).getBytes());
        assertEquals("streaming", ((UnicodeStringModel) decodeOne("7f657374726561646d696e67ff")).getUnicodeString());
        // Nested indefinite arrays must decode to the same structure as the definite form,
        // compared through toString.
        assertEquals(decodeOne("8301820203820405").toString(), decodeOne("9f018202039f0405ffff").toString());
        MapModel map = (MapModel) decodeOne("bf61610161629f0203ffff");
        assertEquals(new UnsignedIntegerModel(1), map.get(new UnicodeStringModel("a")));
    }

    @Test
    public void malformedOrUnsupportedInputIsRejected() {
        // Each string is truncated, uses a form the decoder does not support, or is otherwise
        // ill-formed, and must raise IOException rather than yield items.
        for (String bad : new String[]{"1903", "62c3", "8301", "a201", "f93c00", "fb3ff199999999999a", "1c",
                "5f6161ff", "d8"}) {
            assertThrows(bad, IOException.class, () -> JavaCborDecoder.decode(hex(bad)));
        }
        // 2^64 does not fit the largest 8-byte argument, so encoding it must fail.
        assertThrows(IOException.class, () -> encode(new UnsignedIntegerModel(BigInteger.ONE.shiftLeft(64))));
    }

    /** CTAP2 canonical form: map keys sorted by encoded length, then bytewise, whatever the insertion order. */
    @Test
    public void mapKeysAreWrittenInCtap2CanonicalOrder() throws IOException {
        // The keys are inserted deliberately out of order.
        MapModel map = new MapModel()
                .put(new UnicodeStringModel("aa"), new UnsignedIntegerModel(5))
                .put(new UnicodeStringModel("b"), new UnsignedIntegerModel(4))
                .put(new UnsignedIntegerModel(100), new UnsignedIntegerModel(3))
                .put(new NegativeIntegerModel(-1), new UnsignedIntegerModel(2))
                .put(new UnsignedIntegerModel(10), new UnsignedIntegerModel(1));
        // Shortest encoding comes first, then bytewise order. 10 (0a) and -1 (20) are one byte
        // each, with 0a lower; 100 (1864) and "b" (6162) are two bytes, with 18 before 61; "aa"
        // (626161) is three bytes.
        assertEquals("a5" + "0a01" + "2002" + "186403" + "616204" + "62616105", encode(map));
    }

    /** The getAssertion request as CTap2CborManger lays it out for the authenticator (CTAP 2.0 5.2). */
    @Test
    public void getAssertionRequestIsACanonicalIntegerKeyedMap() throws IOException {
        byte[] clientDataHash = new byte[32];
        Arrays.fill(clientDataHash, (byte) 0x11);
        // Only the rpId, the 32-byte clientDataHash, "{}" and the bytes 0102 are given; the other
        // arguments are null.
        GetAuthenticatorAssertion command = GetAuthenticatorAssertion.create("example.com", clientDataHash, "{}",
                null, null, null, hex("0102"), null);
        byte[] request = new CTap2CborManger().toCborBytes(command);
        MapModel map = (MapModel) JavaCborDecoder.decode(request).get(0);
        // Null arguments add no key, so just four keys appear, in ascending order.
        assertEquals("[1, 2, 6, 7]", map.getKeys().toString());
        assertEquals("example.com", ((UnicodeStringModel) map.get(new UnsignedIntegerModel(1))).getUnicodeString());
        assertArrayEquals(clientDataHash, ((ByteStringModel) map.get(new UnsignedIntegerModel(2))).getBytes());
        // Key 7, the CTAP 2.0 pinProtocol field, must hold 1.
        assertEquals(new UnsignedIntegerModel(1), map.get(new UnsignedIntegerModel(7)));
    }

    /** COSE_Key (RFC 8152) of a P-256 point, as exchanged in the PIN protocol key agreement. */
    @Test
    public void coseKeyRoundTripsAnUncompressedPoint() throws IOException {
        // An uncompressed point is 04 followed by x and y. Filling bytes 1 to 64 with their own
        // index makes x 01..20 and y 21..40 in hex.
        byte[] point = new byte[65];
        point[0] = 4;
        for (int i = 1; i < 65; i++) {
            point[i] = (byte) i;
        }
        byte[] cose = COSEPublicKeyUtils.encodeX962AsCOSE(point, COSEAlgorithmInfo.COSEAlgorithm.ECDH_ES_w_HKDF_256);
        String x = HexManipulationHelper.encodeHexString(Arrays.copyOfRange(point, 1, 33), true);
        String y = HexManipulationHelper.encodeHexString(Arrays.copyOfRange(point, 33, 65), true);
        // {1: 2 (EC2), 3: -25 (ECDH-ES+HKDF-256), -1: 1 (P-256), -2: x, -3: y}
        assertEquals("a501020338182001215820" + x + "225820" + y, HexManipulationHelper.encodeHexString(cose, true));
        // Converting the COSE bytes back must restore all 65 bytes, the 04 prefix included.
        assertArrayEquals(point, COSEPublicKeyUtils.encodeCOSEAsX962(cose));
    }

    @Test
    public void coseKeyParsingRejectsOtherKeys() {
        String x = "5820" + "11".repeat(32);
        String y = "5820" + "22".repeat(32);
        // x and y are 32-byte byte strings under labels -2 (21) and -3 (22), shared by the bad
        // variants below.
        String xy = "21" + x + "22" + y;
        String[] bad = {
                "a5010303381820" + "01" + xy,                             // kty 3 (RSA)
                "a50102032720" + "01" + xy,                               // alg -8 (EdDSA)
                "a5010203381820" + "02" + xy,                             // crv 2 (P-384)
                "a501020338182001" + "21581f" + "11".repeat(31) + "22" + y, // 31-byte x
                "a4010203381820012" + "1" + x,                            // no y
                "a501020338182001" + xy + "00",                           // trailing data
                "8101"};                                                   // not a map
        // Each variant breaks one property of a P-256 key, as its note says, and must raise
        // IOException.
        for (String key : bad) {
            assertThrows(key, IOException.class, () -> COSEPublicKeyUtils.encodeCOSEAsX962(hex(key)));
        }
        // Encoding refuses 64 bytes, one byte short of an uncompressed point.
        assertThrows(IOException.class, () -> COSEPublicKeyUtils.encodeX962AsCOSE(new byte[64],
                COSEAlgorithmInfo.COSEAlgorithm.ES256));
    }
}
