/*
 * Gives model classes a parse context and a reflective text dump. Each instance creates its own
 * ParseState around the SharedCodecs passed to the constructor. toString walks the fields declared
 * by the concrete subclass and prints one "name = value" line per field inside braces headed by
 * the simple class name.
 */
package app.cbor;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

/**
 * Base class whose <code>toString</code> lists every declared field with its value.
 */
public abstract class Model {
    public final ParseState context;

    public static final Charset UTF8;

    static {
        Charset.forName("ASCII");
        UTF8 = Charset.forName("UTF-8");
    }

    public Model(SharedCodecs sharedCodecs) {
        context = new ParseState(sharedCodecs);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Only fields declared directly on the runtime class are listed; fields inherited from
        // superclasses, including context, are not.
        Field[] fields = getClass().getDeclaredFields();
        sb.append(getClass().getSimpleName());
        sb.append(" { \n");
        for (Field f : fields) {
            try {
                sb.append("    ")
                        .append(f.getName())
                        .append(" = ")
                        .append(f.get(this).toString())
                        .append("\n");
            } catch (Throwable t) {
                // Any failure while reading or printing a field, including a null value hitting
                // toString, surfaces as an unchecked RuntimeException wrapping the cause.
                throw new RuntimeException(t);
            }
        }
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Mutable per-model cursor state, where index starts at 0 and count at 1; it also keeps the
     * codecs the model was built with.
     */
    public static final class ParseState {
        public int index = 0;
        public int count = 1;
        public IntegerNumber zero = new IntegerNumber();
        public final SharedCodecs context;

        public ParseState(SharedCodecs context) {
            this.context = context;
        }
    }

    /**
     * <code>Number</code> that always holds zero.
     */
    public static final class IntegerNumber extends Number {
        /**
         * Fixed at 0, so each conversion below widens that same zero.
         */
        public final int value = 0;

        @Override
        public final double doubleValue() {
            return value;
        }

        @Override
        public final float floatValue() {
            return value;
        }

        @Override
        public final int intValue() {
            return value;
        }

        @Override
        public final long longValue() {
            return value;
        }
    }

}
