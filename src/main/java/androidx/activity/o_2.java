package androidx.activity;

/**
 * Not an AndroidX class: the R8 name under this package of two small text helpers.
 */
public final class o_2 {

    /**
     * The name of a capture-session state kept as an int (1 UNINITIALIZED ... 8 RELEASED, in the
     * order of CameraX's CaptureSession.State); 0 or another value is "null".
     */
    public static String n(int state) {
        switch (state) {
            case 1: return "UNINITIALIZED";
            case 2: return "INITIALIZED";
            case 3: return "GET_SURFACE";
            case 4: return "OPENING";
            case 5: return "OPENED";
            case 6: return "CLOSED";
            case 7: return "RELEASING";
            case 8: return "RELEASED";
            default: return "null";
        }
    }

    /** A rule of count dashes, for a text table's header line. */
    public static String c(int count) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < count; i++) {
            line.append('-');
        }
        return line.toString();
    }
}
