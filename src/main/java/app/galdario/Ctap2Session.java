/*
 * Opens a CTAP2 session over a smart-card connection and exchanges CBOR-encoded commands with it.
 * The constructor sends an ISO 7816 SELECT (instruction 0xA4) carrying HEADER and wraps the
 * protocol in a SessionAdapter only if the select succeeds. invokeCommand packs its arguments into
 * an integer-keyed map and sends it through transceive as command byte 6. transceive frames a
 * command byte and optional CBOR payload into one APDU, checks the status byte in the reply, and
 * decodes the remainder as a single CBOR map. close releases the adapter, which closes the
 * underlying protocol.
 */
package app.galdario;

import com.yubico.yubikit.core.smartcard.Apdu;
import com.yubico.yubikit.core.smartcard.ApduException;
import com.yubico.yubikit.core.smartcard.SmartCardConnection;
import com.yubico.yubikit.core.smartcard.SmartCardProtocol;

import lorvomex.ApplicationSelectionException;
import lorvomex.CborResponseException;
import lorvomex.CloseableResource;

import com.yubico.yubikit.fido.Cbor;

import com.yubico.yubikit.core.fido.CtapException;


import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Ctap2Session extends CloseableResource<Ctap2Session> {
    /**
     * Sent as the data of the select APDU in the constructor.
     */
    public static final byte[] HEADER;
    public static final Logger LOG;
    /**
     * Owns the SmartCardProtocol that transceive sends through and that close shuts down.
     */
    public final SessionAdapter adapter;

    static {
        LOG = LoggerFactory.getLogger((Class)Ctap2Session.class);
        HEADER = new byte[] { -96, 0, 0, 6, 71, 47, 0, 1 };
    }

    public Ctap2Session(final SmartCardConnection connection) throws ApplicationSelectionException, IOException {
        final SmartCardProtocol protocol = new SmartCardProtocol(connection);
        final byte[] header = Ctap2Session.HEADER;
        try {
            protocol.sendAndReceive(new Apdu(0, -92, 4, 0, header));
        }
        catch (ApduException ex) {
            final short statusWord = ex.getSw();
            // Only these status words mean the application could not be selected
            if (statusWord != 27266 && statusWord != 27904) {
                throw new IOException("Unexpected SW", ex);
            }
            throw new ApplicationSelectionException(ex);
        }
        // The adapter exists only after a successful select, so a failed constructor leaves
        // nothing that needs closing.
        this.adapter = new SessionAdapter(protocol);
        Ctap2Session.LOG.debug("Ctap2Session session initialized for connection={}", connection.getClass().getSimpleName());
    }

    public final Map<Integer, ?> invokeCommand(final int i, final byte b, @Nullable final Map<Integer, ?> map, @Nullable final byte[] data1, @Nullable final byte[] data2, @Nullable final byte[] data3) throws CborResponseException, CtapException, ApduException, IOException {
        final Object[] args = new Object[6];
        args[0] = i;
        args[1] = b;
        args[2] = map;
        args[3] = data1;
        args[4] = data2;
        args[5] = data3;
        // Only non-null arguments are sent, keyed from 1
        final HashMap hashMap = new HashMap();
        // Arguments map to keys 1 through 6 in order. For example, invokeCommand(1, (byte) 2,
        // null, x, null, null) sends {1: 1, 2: 2, 4: x}. i and b are boxed, so keys 1 and 2 are
        // always present.
        for (int k = 0; k < 6; ++k) {
            if (args[k] != null) {
                hashMap.put(k + 1, args[k]);
            }
        }
        return (Map<Integer, ?>)this.transceive((byte)6, (Object)hashMap);
    }

    @Nullable
    public final Map transceive(final byte b, @Nullable final Object o) throws CborResponseException, CtapException, ApduException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The command byte comes first. A null payload sends that byte alone.
        byteArrayOutputStream.write(b);
        if (o != null) {
            Cbor.encodeTo(byteArrayOutputStream, o);
        }
        final byte[] array = this.adapter.resource.sendAndReceive(new Apdu(128, 16, 0, 0, byteArrayOutputStream.toByteArray()));
        // The first byte of the reply is a status code, and any nonzero value becomes a
        // CtapException.
        if (array[0] != 0) {
            throw new CtapException(array[0]);
        }
        // A reply that holds only the status byte means success with no body.
        if (array.length == 1) {
            return null;
        }
        try {
            // Decoding starts after the status byte, and the whole remainder must be exactly one
            // CBOR value.
            final ByteBuffer wrap = ByteBuffer.wrap(array, 1, array.length - 1);
            final Object decoded = Cbor.decodeFrom(wrap);
            if (!wrap.hasRemaining()) {
                return (Map)decoded;
            }
            throw new IllegalArgumentException("Extraneous data");
        }
        catch (ClassCastException ex) {
            throw new CborResponseException();
        }
    }

    @Override
    public final void close() throws IOException {
        this.adapter.close();
    }

    public abstract static class ResourceHolder<T extends Closeable> implements Closeable
    {
        public final T resource;
        
        public ResourceHolder(final Closeable resource, final SessionAdapter sessionAdapter) {
            // The cast is unchecked. The subclass decides T, and SessionAdapter fixes it to
            // SmartCardProtocol.
            this.resource = (T) resource;
        }
        
        @Override
        public final void close() throws IOException {
            // Closing the holder closes the wrapped resource.
            this.resource.close();
        }
    }
}
