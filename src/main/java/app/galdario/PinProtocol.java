/*
 * Declares a PIN protocol with a version, encrypt and decrypt operations, and encoding of a
 * request map.
 */
package app.galdario;

import com.yubico.yubikit.core.util.Pair;

import java.util.Map;

public interface PinProtocol
{
    byte[] decrypt(final byte[] p0, final byte[] p1);
    
    Pair<Map<Integer, ?>, byte[]> encodeRequest(final Map<Integer, ?> p0);
    
    byte[] encrypt(final byte[] p0, final byte[] p1);
    
    int getVersion();
}
