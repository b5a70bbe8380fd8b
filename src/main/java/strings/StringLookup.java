// NON-DECODING STAND-IN for the hidden-string table. The build this code came from kept some
// strings hidden behind numeric keys; this class decodes none of them and holds no plain text.
// Every call returns a stable placeholder made from the key alone: the key's number as text,
// zero-padded to 20 characters (the width of any long), so that callers that cut a fixed range
// out of a hidden string (MainApplication.getDeviceCodePrefix, at launch) still get one.
package strings;

import java.util.Locale;

public final class StringLookup {

    private StringLookup() {
    }

    /**
     * Returns the placeholder for a hidden string: the key's number as text, zero-padded to 20
     * characters, e.g. "-0000140792401872491" for -140792401872491L.
     */
    public static String get(long key) {
        return String.format(Locale.ROOT, "%020d", key);
    }

    public static String getString(long key) {
        return get(key);
    }

    public static String decode(long key) {
        return get(key);
    }
}
