package reason;

/**
 * The error an authentication ends with when the user cancels it and no AuthReason was given.
 */
public class DefaultAuthReason extends Exception {
    public DefaultAuthReason() {
        super("Authentication was cancelled");
    }
}
