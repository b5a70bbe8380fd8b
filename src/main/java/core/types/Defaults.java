/*
 * Holds a constant zero, set in a static initializer next to a non-null check on a literal.
 */
package core.types;

import java.util.Objects;

public final class Defaults {
    public static final int zero;


    static {
        zero = 0;
        Objects.requireNonNull(", ");
    }
}
