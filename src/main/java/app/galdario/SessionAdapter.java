/*
 * Wraps a SmartCardProtocol so that Ctap2Session reaches it through resource and closes it with
 * the adapter.
 */
package app.galdario;

import com.yubico.yubikit.core.smartcard.SmartCardProtocol;

public final class SessionAdapter extends Ctap2Session.ResourceHolder<SmartCardProtocol>
{
    public SessionAdapter(final SmartCardProtocol protocol) {
        super(protocol, null);
    }
}
