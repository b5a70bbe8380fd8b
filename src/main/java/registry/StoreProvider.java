package registry;

/**
 * Source of the key store that CodecUtils.keyStore holds once one is registered.
 */
public interface StoreProvider {
}
