package lorvomex;

/**
 * base class for the exceptions in this package
 */
public class CardException extends Exception {

    /**
     * The message is fixed whatever the cause is.
     */
    public CardException(final Throwable cause) {
        super("The application couldn't be selected", cause);
    }

    public CardException (final String message) {
        super(message);
    }
}
