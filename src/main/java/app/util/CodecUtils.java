/*
 * Collects unrelated static helpers in one singleton that also acts as a ValueReader. The helpers
 * cover argument and state checks, sorted-array binary search, size rounding, arithmetic modulo
 * 12289, hex encoding and decoding, and in-place ChaCha20 encryption. They also store push ID and
 * provider strings in shared preferences, and convert JCA elliptic-curve keys and specs into
 * BouncyCastle and SpongyCastle forms. Apart from those preference entries and the depth counter,
 * the helpers keep no state and need no call order. The only instance method, readColor, parses a
 * colour from a JSON reader.
 */
package app.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Locale;

import com.ixdevik.kernel.utils.SharedPrefsHelper;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

import kotlin.collections.ArraysKt;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt;

import parsing.ValueReader;
import registry.HandlerProvider;
import registry.StoreProvider;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECCurve;

final public class CodecUtils implements ValueReader {
    /**
     * Shared singleton; the class has no instance fields, so this one object can serve every
     * readColor call.
     */
    public final static CodecUtils instance = new CodecUtils();

    public static volatile StoreProvider keyStore;
    public static volatile HandlerProvider handler;
    public static com.androidnetworking.gsonparserfactory.a_2 parserFactory;
    /**
     * Counter that decrementDepth lowers but never takes below zero.
     */
    public static int depth;

    /** Empty int array. */
    public static final int[] EMPTY_INTS = new int[0];

    /** Empty long array. */
    public static final long[] EMPTY_LONGS = new long[0];

    /** Empty object array. */
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * @return {@code count * 4} rounded up to the next size of the form (2^n - 12), divided by 4.
     */
    public static int paddedWordCount(int count) {
        // Example: count 3 asks for 12; blockBits 4 gives 4, which is too small, and 5 gives 20,
        // so 20 / 4 = 5 is returned.
        final int bitsWanted = count * 4;
        int blockBits = 4;
        while (blockBits < 32) {
            final int mask = (1 << blockBits) - 12;
            if (bitsWanted <= mask) {
                return mask / 4;
            }
            blockBits++;
        }
        // Reached when the loop finds no large enough size; the product is then divided back
        // without padding.
        return bitsWanted / 4;
    }

    /**
     * @return {@code count * 8} rounded up to the next size of the form (2^n - 12), divided by 8.
     */
    public static int paddedByteCount(int count) {
        // Same search as paddedWordCount with a factor of 8. For count 1 the request is 8; the
        // first 2^n - 12 that is at least 8 is 20 (n = 5), so 20 / 8 = 2 is returned, with integer
        // division dropping the remainder.
        final int bytesWanted = count * 8;
        int blockBytes = 4;
        while (blockBytes < 32) {
            final int mask = (1 << blockBytes) - 12;
            if (bytesWanted <= mask) {
                return mask / 8;
            }
            blockBytes++;
        }
        return bytesWanted / 8;
    }

    /**
     * @return  the Montgomery reduction of the argument modulo 12289 (R = 2^18).
     */
    public static short mixShort(final int x) {
        // s is chosen below 2^18 so that 12289 * s + x has its low 18 bits zero. The reason is
        // that 12289 * 12287 = 12288^2 - 1, and 12288^2 is a multiple of 2^18, so 12289 * s is
        // congruent to -x. The shift therefore divides h by 2^18 exactly, and int overflow in x *
        // 12287 leaves those low bits correct.
        int s_local = 0x3FFFF & (x * 12287);
        int h = 12289 * s_local + x;
        return (short) (h >>> 18);
    }

    public static byte[] concatArrays(final byte[]... arrs) {
        // A first pass sizes the result so the copy pass fills one array of exactly the summed
        // length. With no arguments an empty array is returned; a null element throws
        // NullPointerException when its length is read.
        int length = 0;
        for (final byte[] a : arrs) {
            length += a.length;
        }
        final byte[] c = new byte[length];
        int offset = 0;
        for (final byte[] a : arrs) {
            System.arraycopy(a, 0, c, offset, a.length);
            offset += a.length;
        }
        return c;
    }

    // Partially reduces the unsigned value of x modulo 12289.
    public static short reduceMod12289(final short x) {
        // x is read as unsigned 0..65535, and the quotient is estimated as 5u >>> 16, roughly u /
        // 13107. That estimate never exceeds u / 12289, so the result stays non-negative but may
        // still be 12289 or more. Example: u = 30000 gives quotient 2 and result 30000 - 24578 =
        // 5422.
        final int unsizedX = ((int) x & 0xFFFF);
        final int mod = (5 * unsizedX) >>> 16;
        return (short) (unsizedX - mod * 12289);
    }

    public static void decrementDepth() {
        if (depth > 0) {
            --depth;
        }
    }

    /** Searches the haystack array for the value needle knowing that it is stored from index 0 to end-1. */
    public static int binarySearchInt(int[] haystack, int end,
                                      int needle) {
        // Only indices 0..end-1 are searched, and they must be sorted ascending. The unsigned
        // shift for mid keeps a large lo + hi from going negative.
        int lo = 0;
        int hi = end - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = haystack[mid];

            if (midVal < needle) lo = mid + 1;
            else if (midVal > needle) hi = mid - 1;
            else return mid;
        }
        // A miss returns the complement of the insertion point. For {2, 5, 9} with end 3 and
        // needle 6, lo ends at 2 and -3 is returned, so callers test for a negative result and
        // recover the slot with ~result. An end of 0 gives -1.
        return ~lo;  // -(lo + 1)
    }

    /** Searches the haystack array for the value needle knowing that it is stored from index 0 to end-1. */
    public static int binarySearchLong(long[] haystack, int end,
                                       long needle) {
        // Same algorithm as binarySearchInt over long values; a negative result encodes the
        // insertion point as ~result.
        int lo = 0;
        int hi = end - 1;

        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final long midVal = haystack[mid];

            if (midVal < needle) lo = mid + 1;
            else if (midVal > needle) hi = mid - 1;
            else return mid;
        }
        return ~lo;  // -(lo + 1)
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * String.valueOf turns a null message into the text "null" rather than failing.
     */
    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static int checkNonNegative(int value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    // True unless b is a UTF-8 continuation byte (0x80..0xBF).
    public static boolean isUtf8CharStart(byte b) {
        // Java bytes are signed, so 0x80..0xBF are -128..-65; any value above -65 is ASCII or a
        // lead byte 0xC0..0xFF.
        return b > -65;
    }

    public static boolean objectsEqual(Object a, Object b) {
        // Two nulls count as equal, and equals is called only on a non-null a.
        return a == b || (a != null && a.equals(b));
    }

    public static void setPushId(String token) {
        // setPushId and getPushId share the K_PUSH_ID key; setPushProvider and getPushProvider
        // share K_PUSH_PROVIDER.
        SharedPrefsHelper.instance.putString("K_PUSH_ID", token);
    }

    public static void setPushProvider(String token) {
        SharedPrefsHelper.instance.putString("K_PUSH_PROVIDER", token);
    }

    public static String getPushId() {
        return SharedPrefsHelper.instance.getString("K_PUSH_ID");
    }

    public static String getPushProvider() {
        String str = SharedPrefsHelper.instance.getString("K_PUSH_PROVIDER");
        // TextUtils.isEmpty is true for both null and "", so an unset or blank provider reads as
        // firebase.
        if (TextUtils.isEmpty(str))
            return "firebase";
        return str;
    }

    public static final String methodSignature(Method method) {
        // Parameter descriptors are joined with no separator inside parentheses and followed by
        // the return descriptor, giving a JVM-style form such as toHex([B)Ljava/lang/String;. The
        // -1 limit means no truncation.
        return method.getName()
                + ArraysKt.joinToString(method.getParameterTypes(), "", "(", ")", -1, "...", ReflectClassUtilKt::getDesc)
                + ReflectClassUtilKt.getDesc(method.getReturnType());
    }

    public static int checkInRange(int index, int start, int end, String name) {
        String message;
        // Both bounds are inclusive. With start 0 and end 9, an index of 9 passes, while 10 throws
        // with "<name> is out of range of [0, 9] (too high)".
        if (index < start) {
            message = String.format(Locale.US,"%s is out of range of [%d, %d] (too low)", new Object[]{name, start, end});
            throw new IllegalArgumentException(message);
        } else if (index > end) {
            message = String.format(Locale.US,"%s is out of range of [%d, %d] (too high)", new Object[]{name, start, end});
            throw new IllegalArgumentException(message);
        } else {
            return index;
        }
    }

    /**
     * Same test as the two-argument checkNonNegative, but the exception carries no message; zero
     * is accepted and returned.
     */
    public static int checkNonNegative(int start) {
        if (start < 0) {
            throw new IllegalArgumentException();
        } else {
            return start;
        }
    }

    public static Object checkNotNull(Object ptr, Object var) {
        // The message is String.valueOf(var), so a null var yields "null"; a non-null ptr is
        // returned unchanged for chaining.
        if (ptr == null) {
            throw new NullPointerException(String.valueOf(var));
        } else {
            return ptr;
        }
    }

    public static String toHex(byte[] bytes){
        if(bytes == null)
            return "NULL";
        int length = bytes.length;
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<length;i++){
            // A newline goes before every 1000th byte after the first, so each line holds up to
            // 2000 hex characters. An empty array gives an empty string.
            if(i!=0 && i % 1000 ==0)
                sb.append("\n");
            sb.append(byteToHex(bytes[0+i]));
        }
        return sb.toString();
    }


    public static void encryptInPlace(final byte[] key, final byte[] iv, final byte[] data,final int length){
        // A ChaCha engine with 20 rounds XORs its keystream over data[0..length) and writes back
        // into the same array. Because it is a stream cipher, a second call with the same key and
        // IV restores the input. A new engine per call restarts the keystream each time.
        ChaChaEngine cipherEngine = new ChaChaEngine(20);
        cipherEngine.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        cipherEngine.processBytes(data, 0, length, data, 0);
    }

    /**
     * @return  a four-digit upper-case hex string representation of the provided short.
     */
    public static String shortToHex(short s) {
        // The cast back to short keeps the sign, so the padding tests treat negatives as small.
        // Example: 0x1A gets two zeros and becomes 001A.
        int signedShort = (short) (s & 0xFFFF);
        String hexString = new StringBuilder()
                .append(signedShort < 0x1000 ? "0" : "")
                .append(signedShort < 0x0100 ? "0" : "")
                .append(signedShort < 0x0010 ? "0" : "")
                .append(Integer.toHexString(s)).toString();

        // Needed for negative input: Integer.toHexString sign-extends to eight digits, so -32768
        // becomes 000ffff8000, and keeping the last four gives 8000.
        if (hexString.length() > 4)
            hexString = hexString.substring(hexString.length() - 4, hexString.length());

        return hexString.toUpperCase();
    }

    public static String byteToHex(byte b) {
        // Masking to 0..255 avoids sign extension, and values below 0x10 get a leading zero, so
        // byte -1 gives FF and 10 gives 0A.
        int octet = (int) (b & 0xFF);
        String hexString = new StringBuilder()
                .append(octet < 0x0010 ? "0" : "")
                .append(Integer.toHexString(octet)).toString();
        return hexString.toUpperCase();
    }

    public static byte[] fromHex(String hexString){

        if(hexString == null)
            return null;

        // Ignore any incidental whitespace characters in the hex string
        StringBuilder hexStringWithoutWhitespace = new StringBuilder();
        // Any character that is neither whitespace nor an ASCII hex digit throws
        // NumberFormatException, so a 0x prefix is rejected.
        for (int i = 0; i < hexString.length(); ++i) {
            char c = hexString.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            else {
                if ("0123456789abcdefABCDEF".indexOf(c) >= 0) {
                    hexStringWithoutWhitespace.append(c);
                }
                else {
                    throw new NumberFormatException();
                }
            }
        }

        // Make sure we have an even number of characters
        if (hexStringWithoutWhitespace.length() % 2 != 0) {
            // An odd digit count is padded on the left, so abc is read as 0abc and decodes to
            // {0x0A, 0xBC}. The loop below relies on the even length when it reads i + 1.
            hexStringWithoutWhitespace.insert(0, "0");
        }

        // Convert pairs of characters to individual bytes
        byte[] bytes = new byte[hexStringWithoutWhitespace.length() / 2];
        for (int i = 0; i < hexStringWithoutWhitespace.length(); i += 2) {
            int highNibble = hexDigitValue(hexStringWithoutWhitespace.charAt(i));
            int lowNibble = hexDigitValue(hexStringWithoutWhitespace.charAt(i + 1));
            // Each pair becomes one byte with the first digit high: B then C gives 11 << 4 | 12 =
            // 0xBC.
            bytes[i / 2] = (byte)(((highNibble & 0xFF) << 4) | (lowNibble & 0xFF));
        }

        return bytes;

    }

    public static int hexDigitValue(char c) {
        // Listing the ASCII cases restricts input to 0-9, a-f and A-F, since Character.digit alone
        // also accepts other Unicode digit characters. Letters of either case map to 10..15.
        switch (c){

            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return Character.digit(c, 10);
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':

            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
                return Character.digit(c, 16);

            default:
                throw new NumberFormatException();
        }



    }

    public static AsymmetricKeyParameter toPublicKeyParameter(PublicKey publicKey) throws InvalidKeyException {

        // A BouncyCastle EC key already holds its parameters, which ECUtil reads from it. Other key
        // types are converted by ECUtil, which throws InvalidKeyException if it cannot.
        if (publicKey instanceof BCECPublicKey) {
            BCECPublicKey k = (BCECPublicKey) publicKey;

            return ECUtil.generatePublicKeyParameter(k);
        } else {
            return ECUtil.generatePublicKeyParameter(publicKey);
        }

    }

    public static org.spongycastle.crypto.params.AsymmetricKeyParameter toSpongyPublicKeyParameter(PublicKey publicKey) throws InvalidKeyException {

        // Mirrors toPublicKeyParameter with SpongyCastle classes, so only a SpongyCastle
        // BCECPublicKey matches the instanceof test and the result is a SpongyCastle parameter.
        if (publicKey instanceof org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey) {
            org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey k = (org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey) publicKey;

            return org.spongycastle.jcajce.provider.asymmetric.util.ECUtil.generatePublicKeyParameter(k);
        } else {
            return org.spongycastle.jcajce.provider.asymmetric.util.ECUtil.generatePublicKeyParameter(publicKey);
        }

    }

    public static X962Parameters toX962Parameters(ECParameterSpec spec, boolean compressed) {
        // One of three ASN.1 forms is chosen: a curve OID for named specs, DER NULL when spec is
        // null, or explicit curve, generator, order, cofactor and seed otherwise. The compressed
        // flag only affects how the generator is encoded in that last form.
        X962Parameters parameters;
        if (spec instanceof ECNamedCurveSpec) {
            ECNamedCurveSpec namedSpec = (ECNamedCurveSpec) spec;
            ASN1ObjectIdentifier curveOid = ECUtil.getNamedCurveOid(namedSpec.getName());
            // When the name is not a known curve, the name itself is parsed as an OID; a name that
            // is not dotted digits makes the ASN1ObjectIdentifier constructor throw
            // IllegalArgumentException.
            if (curveOid == null) {
                curveOid = new ASN1ObjectIdentifier(namedSpec.getName());
            }
            parameters = new X962Parameters(curveOid);
        } else if (spec == null) {
            parameters = new X962Parameters(DERNull.INSTANCE);
        } else {
            ECCurve curve = EC5Util.convertCurve(spec.getCurve());
            X9ECParameters curveParameters = new X9ECParameters(curve,
                    new X9ECPoint(EC5Util.convertPoint(curve, spec.getGenerator()), compressed),
                    spec.getOrder(), BigInteger.valueOf(spec.getCofactor()), spec.getCurve().getSeed());
            parameters = new X962Parameters(curveParameters);
        }
        return parameters;
    }

    // Accepts either an OID or a curve name, optionally preceded by a word and a space.
    public static X9ECParameters getNamedCurve(String curveName) {
        try {
            // OIDs begin with arc 0, 1 or 2, so a leading digit in that range selects OID lookup.
            // An empty name throws StringIndexOutOfBoundsException here, which the catch below
            // does not handle.
            if (curveName.charAt(0) >= '0' && curveName.charAt(0) <= '2') {
                return ECUtil.getNamedCurveByOid(new ASN1ObjectIdentifier(curveName));
            }
            // indexOf > 0 strips a prefix only when at least one character comes before the space,
            // so EC secp256r1 becomes secp256r1 while a leading space is kept.
            if (curveName.indexOf(' ') > 0) {
                curveName = curveName.substring(curveName.indexOf(' ') + 1);
            }
            return ECUtil.getNamedCurveByName(curveName);
        } catch (IllegalArgumentException e) {
            return ECUtil.getNamedCurveByName(curveName);
        }
    }

    public static org.spongycastle.asn1.x9.X962Parameters toSpongyX962Parameters(ECParameterSpec spec, boolean compressed) {
        org.spongycastle.asn1.x9.X962Parameters parameters;
        // Same three cases as toX962Parameters, built from SpongyCastle types. Only a SpongyCastle
        // ECNamedCurveSpec takes the OID branch, and here convertPoint applies the compressed flag
        // itself.
        if (spec instanceof org.spongycastle.jce.spec.ECNamedCurveSpec) {
            org.spongycastle.jce.spec.ECNamedCurveSpec namedSpec = (org.spongycastle.jce.spec.ECNamedCurveSpec) spec;
            org.spongycastle.asn1.ASN1ObjectIdentifier curveOid =
                    org.spongycastle.jcajce.provider.asymmetric.util.ECUtil.getNamedCurveOid(namedSpec.getName());
            if (curveOid == null) {
                curveOid = new org.spongycastle.asn1.ASN1ObjectIdentifier(namedSpec.getName());
            }
            parameters = new org.spongycastle.asn1.x9.X962Parameters(curveOid);
        } else if (spec == null) {
            parameters = new org.spongycastle.asn1.x9.X962Parameters(org.spongycastle.asn1.DERNull.INSTANCE);
        } else {
            org.spongycastle.math.ec.ECCurve curve =
                    org.spongycastle.jcajce.provider.asymmetric.util.EC5Util.convertCurve(spec.getCurve());
            org.spongycastle.asn1.x9.X9ECParameters curveParameters = new org.spongycastle.asn1.x9.X9ECParameters(curve,
                    org.spongycastle.jcajce.provider.asymmetric.util.EC5Util.convertPoint(curve, spec.getGenerator(), compressed),
                    spec.getOrder(), BigInteger.valueOf(spec.getCofactor()), spec.getCurve().getSeed());
            parameters = new org.spongycastle.asn1.x9.X962Parameters(curveParameters);
        }
        return parameters;
    }

    // Accepts either an OID or a curve name, optionally preceded by a word and a space.
    public static org.spongycastle.asn1.x9.X9ECParameters getSpongyNamedCurve(String curveName) {
        try {
            // Mirrors getNamedCurve with SpongyCastle lookups, including the retry of a malformed
            // OID as a name.
            if (curveName.charAt(0) >= '0' && curveName.charAt(0) <= '2') {
                return org.spongycastle.jcajce.provider.asymmetric.util.ECUtil.getNamedCurveByOid(
                        new org.spongycastle.asn1.ASN1ObjectIdentifier(curveName));
            }
            if (curveName.indexOf(' ') > 0) {
                curveName = curveName.substring(curveName.indexOf(' ') + 1);
            }
            return org.spongycastle.jcajce.provider.asymmetric.util.ECUtil.getNamedCurveByName(curveName);
        } catch (IllegalArgumentException e) {
            return org.spongycastle.jcajce.provider.asymmetric.util.ECUtil.getNamedCurveByName(curveName);
        }
    }


    @Override
    public Object readColor(JsonReader reader, float scale) throws IOException {
        // When peek reports an array, the components are read between beginArray and endArray;
        // otherwise they are read bare. Alpha is read only if peek reports a number after the third
        // value, and defaults to 1.
        boolean hasColorArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if(hasColorArray) {
            reader.beginArray();
        }
        double d0 = reader.nextDouble();
        double d1 = reader.nextDouble();
        double d2 = reader.nextDouble();
        double d3 = 1;
        if(reader.peek() == JsonReader.Token.NUMBER) {
            d3 = reader.nextDouble();
        }
        if(hasColorArray) {
            reader.endArray();
        }
        // Components given in the 0..1 range are scaled to 0..255.
        if(d0 <= 1.0 && d1 <= 1.0 && d2 <= 1.0) {
            d0 *= 255;
            d1 *= 255;
            d2 *= 255;

            // Alpha is scaled only inside this branch, so when any colour component exceeds 1, all
            // four values, alpha included, are used as given.
            if(d3 <= 1.0) {
                d3 *= 255;
            }
        }
        // Casts truncate, so [1, 0.5, 0] becomes argb(255, 255, 127, 0).
        return Color.argb((int) d3, (int) d0, (int) d1, (int) d2);
    }
}
