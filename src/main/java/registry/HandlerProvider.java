package registry;

/**
 * Source of the handler that CodecUtils.handler holds once one is registered.
 */
public interface HandlerProvider {
}
