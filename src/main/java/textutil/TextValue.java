package textutil;

/**
 * A piece of text that is appended where it is used, so it prints as its text.
 */
public final class TextValue {
    private final String text;

    public TextValue(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
