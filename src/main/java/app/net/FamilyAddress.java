/*
 * SocketAddress subclass in which every member except equals throws. Both constructors first call
 * LocaleConfig.create(), which itself throws, and then throw null.
 */
package app.net;

import java.net.SocketAddress;

public final class FamilyAddress extends SocketAddress {

    public FamilyAddress() {
        LocaleConfig.create();
        throw null;
    }

    public FamilyAddress(String unused) {
        LocaleConfig.create();
        throw null;
    }

    @Override
    public final String toString() {
        new StringBuilder().append("[family=");
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        // A null or non-FamilyAddress argument fails instanceof and returns false; only another
        // FamilyAddress reaches the throw.
        if (obj instanceof FamilyAddress) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
