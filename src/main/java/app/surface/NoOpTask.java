/*
 * A single shared Runnable that performs no action, for callers that must supply a task.
 * ResponseRouter passes it as its fallback.
 */
package app.surface;

public final class NoOpTask implements Runnable {
  public static final NoOpTask INSTANCE = new NoOpTask();

  // Intentionally does nothing.
  public void run() {
  }
}
