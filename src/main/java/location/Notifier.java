package location;

/**
 * Base of a holder that LocationCapture keeps tied to its owner.
 */
public abstract class Notifier {
}
