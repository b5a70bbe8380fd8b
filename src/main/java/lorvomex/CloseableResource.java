/*
 * Empty Closeable base whose type parameter is bounded by its own subclasses.
 */
package lorvomex;

import java.io.Closeable;

public abstract class CloseableResource<T extends CloseableResource<T>> implements Closeable {

}
