package network;

/**
 * Marker type of the listeners a request result may be handed to.
 */
public interface RequestCallback {
}
