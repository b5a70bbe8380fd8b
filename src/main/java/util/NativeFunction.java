package util;

/**
 * Name of a document type kept as an int: 1 is LICENSE, 2 is PASSPORT, 0 is no type.
 */
public final class NativeFunction {
    public static String nameOf(int documentType) {
        if (documentType == 1) {
            return "LICENSE";
        }
        if (documentType == 2) {
            return "PASSPORT";
        }
        return null;
    }
}
