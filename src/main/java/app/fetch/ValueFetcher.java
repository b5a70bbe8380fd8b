package app.fetch;

/**
 * Fetches a value on demand from its source.
 */
public final class ValueFetcher {
    public interface Source {
        Object fetchValue();
    }
}
