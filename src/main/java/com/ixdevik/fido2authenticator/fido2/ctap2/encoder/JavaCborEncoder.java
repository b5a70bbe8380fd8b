/*
 * Writes DataModel items to the stream as CBOR. encode writes an optional tag head and then
 * dispatches on the major type, and every head goes through writeHead, which picks the shortest
 * argument size. Maps go through encodeMap, which encodes each key and value to its own byte array
 * with a separate encoder, sorts the pairs by key bytes and then writes them, so nested maps are
 * sorted too. The chunked flag is never read here, so every string, array and map gets a definite
 * length.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.encoder;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ArrayModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NumberModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.SimpleValueModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.SpecialModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.TagModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes data items as CBOR (RFC 8949) in the CTAP2 canonical form: shortest arguments, definite
 * lengths, and map keys sorted by their encoded bytes (shorter first, then bytewise).
 */
public class JavaCborEncoder {

    private final OutputStream outputStream;

    public JavaCborEncoder(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Items are written back to back in list order, with no framing between them.
     */
    public void encode(List<DataModel> dataModels) throws IOException {
        for (DataModel dataModel : dataModels) {
            encode(dataModel);
        }
    }

    /**
     * A null item is written as the simple value null.
     */
    public void encode(DataModel dataModel) throws IOException {
        if (dataModel == null) {
            dataModel = SimpleValueModel.NULL;
        }
        // The tag head goes right before the item's own head, matching how the decoder attaches a
        // tag to the item that follows.
        TagModel tagModel = dataModel.getTagModel();
        if (tagModel != null) {
            writeHead(MajorType.TAG, BigInteger.valueOf(tagModel.getValue()));
        }
        switch (dataModel.getMajorType()) {
            case UNSIGNED_INTEGER:
                writeHead(MajorType.UNSIGNED_INTEGER, ((NumberModel) dataModel).getBigIntegerValue());
                break;
            case NEGATIVE_INTEGER:
                // Reverses the decoder's -1 - n mapping: -7 gives argument 6, written 0x26, and
                // -500 gives 499, written 0x39 0x01 0xF3.
                writeHead(MajorType.NEGATIVE_INTEGER, BigInteger.ONE.negate().subtract(((NumberModel) dataModel).getBigIntegerValue()));
                break;
            case BYTE_STRING: {
                byte[] bytes = ((ByteStringModel) dataModel).getBytes();
                // The head carries the byte count of the string.
                writeHead(MajorType.BYTE_STRING, BigInteger.valueOf(bytes.length));
                outputStream.write(bytes);
                break;
            }
            case UNICODE_STRING: {
                byte[] bytes = ((UnicodeStringModel) dataModel).getUnicodeString().getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, which can exceed the character count for
                // non-ASCII text.
                writeHead(MajorType.UNICODE_STRING, BigInteger.valueOf(bytes.length));
                outputStream.write(bytes);
                break;
            }
            case ARRAY: {
                List<DataModel> items = ((ArrayModel) dataModel).getDataModels();
                // The head gives the item count, then the list overload writes each item in order.
                writeHead(MajorType.ARRAY, BigInteger.valueOf(items.size()));
                encode(items);
                break;
            }
            case MAP:
                encodeMap((MapModel) dataModel);
                break;
            case SPECIAL:
                if (dataModel instanceof SimpleValueModel) {
                    int value = ((SimpleValueModel) dataModel).getSimpleValue();
                    // Values 0..23 fit in the initial byte, so false (20) becomes 0xF4. Larger
                    // values use 0xF8 and one following byte.
                    if (value < 24) {
                        outputStream.write(0xE0 | value);
                    } else {
                        outputStream.write(0xF8);
                        outputStream.write(value);
                    }
                } else if (SpecialModel.BREAK.equals(dataModel)) {
                    outputStream.write(0xFF);
                } else {
                    throw new IOException("Unsupported CBOR special item " + dataModel);
                }
                break;
            default:
                throw new IOException("Unsupported CBOR item " + dataModel);
        }
    }

    private void encodeMap(MapModel map) throws IOException {
        List<byte[][]> entries = new ArrayList<>();
        for (DataModel key : map.getKeys()) {
            // Keys and values are encoded to bytes first, because canonical order depends on the
            // encoded key rather than on insertion order.
            entries.add(new byte[][]{toBytes(key), toBytes(map.get(key))});
        }
        // Example for a COSE key: labels 1, 3, -1, -2 encode as 0x01, 0x03, 0x20, 0x21, so they
        // are written in that order whatever order they were put in.
        entries.sort((a, b) -> compareCanonical(a[0], b[0]));
        writeHead(MajorType.MAP, BigInteger.valueOf(entries.size()));
        for (byte[][] entry : entries) {
            outputStream.write(entry[0]);
            outputStream.write(entry[1]);
        }
    }

    /**
     * A separate encoder on a byte buffer captures the item's bytes without writing to this
     * encoder's stream.
     */
    private static byte[] toBytes(DataModel dataModel) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JavaCborEncoder(out).encode(dataModel);
        return out.toByteArray();
    }

    /**
     * Shorter encodings sort first, so the integer key 1 (0x01) precedes the text key "id" (0x62
     * 0x69 0x64). Equal lengths compare as unsigned bytes, hence the & 0xFF.
     */
    private static int compareCanonical(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return a.length - b.length;
        }
        for (int i = 0; i < a.length; i++) {
            int diff = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Writes the initial byte and the argument in its shortest form.
     */
    private void writeHead(MajorType majorType, BigInteger argument) throws IOException {
        // getValue is shifted into the top three bits, so a value of 5 gives 0xA0, and a two-pair
        // map then starts 0xA2.
        int type = majorType.getValue() << 5;
        long value = argument.longValue();
        // longValue truncates without throwing, so this check is what rejects arguments wider than
        // 64 bits.
        if (argument.bitLength() > 64) {
            throw new IOException("CBOR argument too large");
        }
        // The bitLength test is needed because longValue wraps: 2^64 - 1 has bitLength 64 but
        // longValue -1, which would otherwise pass value < 24.
        if (argument.bitLength() <= 32 && value < 24) {
            outputStream.write(type | (int) value);
            return;
        }
        // Example: 500 has bitLength 9, so size is 2, the info becomes 24 + 1 = 25, and 0x01 0xF4
        // follow. Sizes 1, 2, 4 and 8 map to info 24..27 through the trailing-zero count.
        int size = argument.bitLength() <= 8 ? 1 : argument.bitLength() <= 16 ? 2 : argument.bitLength() <= 32 ? 4 : 8;
        outputStream.write(type | (24 + Integer.numberOfTrailingZeros(size)));
        // Bytes go out most significant first, and >>> keeps the shift unsigned for 8-byte
        // arguments with the top bit set.
        for (int i = size - 1; i >= 0; i--) {
            outputStream.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }
}
