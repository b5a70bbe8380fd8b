/*
 * Supplies a single flag value chosen by index from one of four flag holders. Indexes 1 and 4 read
 * the core flags' primary and secondary values, 2 the client value, 3 the service value, and any
 * other index the session value.
 */
package app.adapters;

import java.util.List;

import app.internal.ClientFlags;
import app.internal.ClientFlagsHolder;
import app.internal.CoreFlags;
import app.internal.CoreFlagsHolder;
import app.internal.ServiceFlags;
import app.internal.ServiceFlagsHolder;
import app.internal.SessionFlags;
import app.internal.SessionFlagsHolder;
import supply.FlagRegistry;
import supply.ValueSupplier;

public final class ProviderSupplier implements ValueSupplier {
    /**
     * Fixed at construction; an unlisted index silently falls back to the session value.
     */
    public final int index;

    public ProviderSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 1: {
                List registry = FlagRegistry.flags;
                return ((CoreFlags) CoreFlagsHolder.supplier.get()).primaryValue();
            }
            case 2: {
                List registry = FlagRegistry.flags;
                return ((ClientFlags) ClientFlagsHolder.supplier.get()).clientValue();
            }
            case 3: {
                List registry = FlagRegistry.flags;
                return ((ServiceFlags) ServiceFlagsHolder.supplier.get()).serviceValue();
            }
            case 4: {
                List registry = FlagRegistry.flags;
                return ((CoreFlags) CoreFlagsHolder.supplier.get()).secondaryValue();
            }
            default: {
                List registry = FlagRegistry.flags;
                // The session value is narrowed to int and returned boxed as an Integer.
                return (int) ((SessionFlags) SessionFlagsHolder.supplier.get()).sessionValue();
            }
        }
    }
}
