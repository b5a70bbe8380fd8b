package format;

/**
 * Builds a "{name, name}" text from the names added, in order.
 */
public final class ToStringBuilder {
    public final StringBuilder builder = new StringBuilder();

    public final ToStringBuilder add(String name) {
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(name);
        return this;
    }

    @Override
    public final String toString() {
        return "{" + builder + "}";
    }
}
