/*
 * Overrides equals and hashCode so that each call throws a NullPointerException.
 */
package encoder.model;

public final class IdentityKey
{
    @Override
    public final boolean equals(final Object o) {
        throw null;
    }
    
    @Override
    public final int hashCode() {
        throw null;
    }
}
