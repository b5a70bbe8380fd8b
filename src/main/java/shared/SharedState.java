package shared;

/**
 * The one state object that every table shares; made by the first table.
 */
public final class SharedState {
    public static SharedState instance;
}
