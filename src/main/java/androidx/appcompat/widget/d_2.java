package androidx.appcompat.widget;

/**
 * Not an AppCompat class: the R8 name under this package of the helpers for values kept as ints in
 * place of enum constants (0 stands for no value).
 */
public final class d_2 {
    /**
     * Name of a document side: 1 is FRONT, 2 is BACK.
     */
    public static String l(int side) {
        if (side == 1) {
            return "FRONT";
        }
        if (side == 2) {
            return "BACK";
        }
        throw new NullPointerException();
    }

    /**
     * A stored protobuf enum number as its int constant (number + 1); 0 when the number is not one
     * of the enum's three values (0 to 2), like Rule.getMode.
     */
    public static int a(int number) {
        return number >= 0 && number <= 2 ? number + 1 : 0;
    }
}
