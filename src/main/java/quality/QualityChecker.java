package quality;

/**
 * Listener type for image-quality results that the capture screen keeps a reference to.
 */
public final class QualityChecker {
    public interface Listener {
    }
}
