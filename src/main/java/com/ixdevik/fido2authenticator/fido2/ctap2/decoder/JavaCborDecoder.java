/*
 * Reads CBOR items one at a time from the stream. decodeNext takes the initial byte, and
 * decodeItem splits it into a major type and a 5-bit additional-information value and dispatches
 * on the type. Arrays, maps and tags recurse through next(), which turns end of stream into an
 * IOException. readArgument, readLength and readBytes turn the additional information into a
 * number, a bounded length or raw bytes. The only state is the stream position, so each call
 * continues where the previous one stopped.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.decoder;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ArrayModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NegativeIntegerModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.SimpleValueModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.SpecialModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes CBOR (RFC 8949) data items from a stream. Floating point values are not used by CTAP2
 * and are rejected.
 */
public class JavaCborDecoder {

    /**
     * Additional information 31 marks indefinite length for strings, arrays and maps, and the
     * break code under the special major type.
     */
    private static final int K_INDEFINITE = 31;

    private final InputStream inputStream;

    public JavaCborDecoder(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Decodes every item in the bytes, in order.
     */
    public static List<DataModel> decode(byte[] bytes) throws IOException {
        // Items are collected until decodeNext reports end of stream. Empty input gives an empty
        // list, and a truncated item throws instead.
        JavaCborDecoder decoder = new JavaCborDecoder(new ByteArrayInputStream(bytes));
        List<DataModel> dataModels = new ArrayList<>();
        DataModel dataModel;
        while ((dataModel = decoder.decodeNext()) != null) {
            dataModels.add(dataModel);
        }
        return dataModels;
    }

    /**
     * Returns the next item, or null at the end of the stream.
     */
    public DataModel decodeNext() throws IOException {
        // A -1 from read() before a new item is the normal end. End of stream inside an item is
        // reported by readByte, readBytes or next as an IOException.
        int initialByte = inputStream.read();
        if (initialByte == -1) {
            return null;
        }
        return decodeItem(initialByte);
    }

    private DataModel decodeItem(int initialByte) throws IOException {
        MajorType majorType = MajorType.ofByte(initialByte);
        // In the low five bits, 0..23 hold the argument itself, 24..27 say how many bytes follow,
        // and 31 marks indefinite length. Example: 0x18 gives info 24, so one more byte holds the
        // value.
        int info = initialByte & 0x1F;
        switch (majorType) {
            case UNSIGNED_INTEGER:
                return new UnsignedIntegerModel(readArgument(info));
            case NEGATIVE_INTEGER:
                // CBOR stores a negative integer as -1 - n, so argument 6 gives -7 and argument 0
                // gives -1. BigInteger keeps 8-byte arguments from overflowing.
                return new NegativeIntegerModel(BigInteger.ONE.negate().subtract(readArgument(info)));
            case BYTE_STRING:
                return new ByteStringModel(readString(info, MajorType.BYTE_STRING));
            case UNICODE_STRING:
                return new UnicodeStringModel(new String(readString(info, MajorType.UNICODE_STRING), StandardCharsets.UTF_8));
            case ARRAY: {
                ArrayModel array = new ArrayModel();
                // The array is read until the break item, and the chunked flag records the
                // indefinite form, which equals takes into account.
                if (info == K_INDEFINITE) {
                    array.setChunked(true);
                    DataModel item;
                    while (!SpecialModel.BREAK.equals(item = next())) {
                        array.add(item);
                    }
                } else {
                    // readLength gives the item count, so 0x83 reads three items, and a count of
                    // zero gives an empty array.
                    for (long i = readLength(info); i > 0; i--) {
                        array.add(next());
                    }
                }
                return array;
            }
            case MAP: {
                MapModel map = new MapModel();
                if (info == K_INDEFINITE) {
                    map.setChunked(true);
                    DataModel key;
                    // The key is read in the loop condition, so a break where a key is expected
                    // ends the map, and the value is read right after its key. A repeated key
                    // replaces the earlier value in MapModel.
                    while (!SpecialModel.BREAK.equals(key = next())) {
                        map.put(key, next());
                    }
                } else {
                    // For maps the argument counts pairs, so 0xA2 reads four items: key, value,
                    // key, value. Holding the key in a local makes it read before its value.
                    for (long i = readLength(info); i > 0; i--) {
                        DataModel key = next();
                        map.put(key, next());
                    }
                }
                return map;
            }
            case TAG: {
                // The tag number is attached to the item that follows, which is decoded with
                // next().
                long tag = readArgument(info).longValue();
                return next().setTagModel(tag);
            }
            default:
                // Here the special major type is handled, along with anything else
                // MajorType.ofByte returns outside the cases above.
                return decodeSpecial(info);
        }
    }

    private DataModel decodeSpecial(int info) throws IOException {
        switch (info) {
            case 20:
                return SimpleValueModel.FALSE;
            case 21:
                return SimpleValueModel.TRUE;
            case 22:
                return SimpleValueModel.NULL;
            case 23:
                return SimpleValueModel.UNDEFINED;
            case 24:
                return new SimpleValueModel(readByte());
            case K_INDEFINITE:
                return SpecialModel.BREAK;
            default:
                // Info 0..19 are kept as numbered simple values. Info 25, 26 and 27 (floats) and
                // 28..30 reach the exception.
                if (info < 20) {
                    return new SimpleValueModel(info);
                }
                throw new IOException("Unsupported CBOR special value " + info);
        }
    }

    /**
     * Used inside containers, tags and simple values, where running out of input means a truncated
     * item rather than the clean end that decodeNext reports with null.
     */
    private DataModel next() throws IOException {
        DataModel dataModel = decodeNext();
        if (dataModel == null) {
            throw new IOException("Unexpected end of CBOR data");
        }
        return dataModel;
    }

    private byte[] readString(int info, MajorType majorType) throws IOException {
        if (info != K_INDEFINITE) {
            return readBytes(readLength(info));
        }
        // Indefinite length: definite chunks of the same major type until break.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int chunkByte;
        // Each chunk's initial byte must carry the outer major type, and 0xFF is the break that
        // ends the string. Example: 0x5F 0x42 0x01 0x02 0x41 0x03 0xFF joins into the bytes 01 02
        // 03.
        while ((chunkByte = readByte()) != 0xFF) {
            if (MajorType.ofByte(chunkByte) != majorType) {
                throw new IOException("Unexpected CBOR chunk type");
            }
            out.write(readBytes(readLength(chunkByte & 0x1F)));
        }
        return out.toByteArray();
    }

    private long readLength(int info) throws IOException {
        BigInteger length = readArgument(info);
        // Lengths over 31 bits are refused so the later int casts and array sizes stay within Java
        // limits. For example, an 8-byte argument of 2^32 fails here.
        if (length.bitLength() > 31) {
            throw new IOException("CBOR length too large");
        }
        return length.longValue();
    }

    private BigInteger readArgument(int info) throws IOException {
        if (info < 24) {
            return BigInteger.valueOf(info);
        }
        if (info > 27) {
            throw new IOException("Unsupported CBOR additional information " + info);
        }
        // 24..27: the argument follows in 1, 2, 4 or 8 bytes, big-endian.
        return new BigInteger(1, readBytes(1L << (info - 24)));
    }

    private int readByte() throws IOException {
        int b = inputStream.read();
        if (b == -1) {
            throw new IOException("Unexpected end of CBOR data");
        }
        return b;
    }

    private byte[] readBytes(long length) throws IOException {
        // Read in bounded chunks so a declared length is only backed by data actually received.
        byte[] buffer = new byte[(int) Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        long remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop runs until all length bytes
            // arrive. Example: length 20000 fills an 8192-byte buffer in steps of at most 8192,
            // 8192 and 3616. Length 0 reads nothing and returns an empty array.
            int read = inputStream.read(buffer, 0, (int) Math.min(remaining, buffer.length));
            if (read == -1) {
                throw new IOException("Unexpected end of CBOR data");
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }
}
