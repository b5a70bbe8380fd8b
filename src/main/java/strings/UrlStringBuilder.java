package strings;

public final class UrlStringBuilder {

    private UrlStringBuilder() {
    }

    /** Appends both parts to the builder and returns its whole text, e.g. a base URL and a path. */
    public static String appendAll(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
