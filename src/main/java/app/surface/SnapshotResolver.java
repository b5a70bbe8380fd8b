/*
 * Resolves a snapshot future. It bundles the quality, the rotation and the completer into a
 * PendingSnapshot and submits a kind-5 RunnableTask to the processor. A CompleterCallback that is
 * built on the same completer is passed as the fallback.
 */
package app.surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Objects;

import app.tasks.CompleterCallback;

public final class SnapshotResolver implements CallbackToFutureAdapter.Resolver {
  public final DefaultSurfaceProcessor processor;
  public final int jpegQuality;
  public final int rotationDegrees;

  public SnapshotResolver(DefaultSurfaceProcessor processor, int jpegQuality, int rotationDegrees) {
    this.processor = processor;
    this.jpegQuality = jpegQuality;
    this.rotationDegrees = rotationDegrees;
  }

  @Override
  public final Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
    DefaultSurfaceProcessor processor = this.processor;
    int jpegQuality = this.jpegQuality;
    int rotationDegrees = this.rotationDegrees;
    Objects.requireNonNull(processor);
    PendingSnapshot snapshot = new PendingSnapshot(jpegQuality, rotationDegrees, completer);
    // The task, through the snapshot, and the fallback both hold the same completer instance.
    processor.executeSafely(new app.callbacks.RunnableTask(processor, snapshot, 5), new CompleterCallback(completer, 1));
    // The returned string becomes the future's description.
    return "DefaultSurfaceProcessor#snapshot";
  }
}
