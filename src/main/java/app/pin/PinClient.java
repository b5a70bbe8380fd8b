/*
 * Sets or changes the PIN on a CTAP2 device through one session. The constructor sends command 4
 * and reads the returned info map. From the "clientPin" option it records whether PINs are
 * supported and already set, and it picks a PIN protocol. setPin and changePin check those flags
 * first, then delegate to the chosen protocol and convert CtapException into PinException. close
 * releases the session shared with that protocol.
 */
package app.pin;

import app.galdario.Ctap2Session;
import app.galdario.PinProtocol;
import app.fido.CtapException;
import app.protocol.PinProtocolOne;
import app.support.PinProtocolFallback;
import app.transport.TransportException;

import lorvomex.CborResponseException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PinClient implements Closeable {
    public final Ctap2Session transport;
    public final List<String> transports;
    public final boolean supportsClientPin;
    public final PinProtocol pinProtocol;
    public boolean pinConfigured;

    @SuppressWarnings("unchecked")
    public PinClient(final Ctap2Session ctap2Session)
            throws CborResponseException, CtapException, TransportException, IOException {

        transport = ctap2Session;
        // Command byte 4 goes out with no parameters; the reply is expected as a map keyed by
        // small integers.
        final Map<?, ?> info = ctap2Session.transceive((byte) 4, null);
        // A null reply stops construction with a NullPointerException.
        Objects.requireNonNull(info);
        final List<?> versions = (List<?>) info.get(1);
        final byte[] id = (byte[]) info.get(3);
        // Missing options or transports become empty collections, so the lookups below need no
        // null checks; a missing key 6 leaves clientProtocols null, which the protocol choice
        // handles.
        final Map<?, ?> options = info.containsKey(4)
                ? (Map<?, ?>) info.get(4)
                : Collections.emptyMap();

        final List<?> clientProtocols = (List<?>) info.get(6);
        transports = info.containsKey(9)
                ? (List<String>) info.get(9)
                : Collections.emptyList();

        // The "clientPin" option is only present when the device supports a PIN;
        // its value tells whether one is set.
        final Boolean clientPin = (Boolean) options.get("clientPin");
        // Presence alone means support; the option's value is read separately.
        supportsClientPin = clientPin != null;

        // PinProtocolOne is used only when PINs are supported and the protocol list contains an
        // Integer equal to 1. For example, clientPin false with protocols [1] gives
        // PinProtocolOne, while a missing clientPin gives the fallback with 6 even if [1] is
        // listed.
        pinProtocol =
                supportsClientPin && clientProtocols != null && clientProtocols.contains(1)
                        ? new PinProtocol(ctap2Session, new PinProtocolOne())
                        : new PinProtocol(ctap2Session, new PinProtocolFallback(6));

        // The && short-circuit unboxes clientPin only when it is non-null. A present false yields
        // supported but not configured.
        pinConfigured = supportsClientPin && clientPin;

        final Boolean uvSupported = (Boolean) options.get("uv");
        if (uvSupported != null) {
            uvSupported.booleanValue();
        }

        Boolean.TRUE.equals(options.get("credentialMgmtPreview"));
    }

    /**
     * Requires a supported and configured PIN. Only CtapException is mapped through fromCtapError;
     * transport and I/O errors propagate as they are.
     */
    public final void changePin(char[] oldPin, char[] newPin)
            throws CborResponseException, TransportException, IOException, PinException {
        if (!supportsClientPin) {
            throw new PinException("PIN is not supported on this device");
        }

        if (!pinConfigured)
            throw new PinException("No PIN currently configured on this device");

        try {
            pinProtocol.changePin(oldPin, newPin);
            return;
        } catch (CtapException e) {
            throw PinException.fromCtapError(e);
        }
    }

    /**
     * Allowed only while no PIN is set, so a second call on the same client throws until the state
     * changes.
     */
    public final void setPin(char[] newPin)
            throws CborResponseException, TransportException, IOException, PinException {

        if (!supportsClientPin)
            throw new PinException("PIN is not supported on this device");

        if (pinConfigured)
            throw new PinException("A PIN is already configured on this device");

        try {
            pinProtocol.setPin(newPin);
            // Set only after the protocol call returns, so a failed attempt leaves pinConfigured
            // false and setPin can be retried.
            pinConfigured = true;
            return;
        } catch (CtapException e) {
            throw PinException.fromCtapError(e);
        }
    }

    @Override
    public final void close() throws IOException {
        transport.close();
    }
}
