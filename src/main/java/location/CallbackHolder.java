package location;

/**
 * Base of a holder that LocationCapture keeps tied to its owner.
 */
public abstract class CallbackHolder {
}
