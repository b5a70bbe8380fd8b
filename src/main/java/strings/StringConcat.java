package strings;

public final class StringConcat {

    private StringConcat() {
    }

    /** Joins the two strings, e.g. a service URL and an endpoint path. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
