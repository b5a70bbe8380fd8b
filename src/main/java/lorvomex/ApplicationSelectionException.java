/*
 * Card exception raised when an application selection fails, wrapping the cause.
 */
package lorvomex;

public final class ApplicationSelectionException extends CardException {
    public ApplicationSelectionException(final Throwable cause) {
        super(cause);
    }
}
