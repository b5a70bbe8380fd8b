package app.galdario;

import card.CardProtocol;

/**
 * Wraps the card protocol, so closing the session also closes the protocol.
 */
public final class SessionAdapter extends Ctap2Session.ResourceHolder<CardProtocol>
{
    public SessionAdapter(final CardProtocol protocol) {
        super(protocol, null);
    }
}
