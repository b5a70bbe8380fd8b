package callbacks;

/**
 * Helpers for the capture's two-valued settings kept as ints (document type LICENSE = 1 and
 * PASSPORT = 2, capture mode AUTO = 1 and MANUAL = 2); 0 stands for no value.
 */
public final class CaptureModes {
    /**
     * The zero-based position of the value, as the native side takes it.
     */
    public static int resolve(int value) {
        check(value);
        return value - 1;
    }

    public static void check(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
    }
}
