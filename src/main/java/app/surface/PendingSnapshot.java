/*
 * Describes one snapshot request: the JPEG quality, the rotation in degrees, and the completer
 * that resolves the caller's future. SnapshotResolver creates one of these for each request and
 * passes it to the processor's task.
 */
package app.surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class PendingSnapshot extends DefaultSurfaceProcessor.Snapshot {
  public final int jpegQuality;
  public final int rotationDegrees;
  /**
   * The completer takes part in equality. Two requests with the same quality and rotation but
   * different completers are therefore different values.
   */
  public final CallbackToFutureAdapter.Completer<Void> completer;

  /**
   * Quality and rotation are stored as given; no range is enforced here.
   */
  public PendingSnapshot(int jpegQuality, int rotationDegrees, CallbackToFutureAdapter.Completer<Void> completer) {
    this.jpegQuality = jpegQuality;
    this.rotationDegrees = rotationDegrees;
    this.completer = completer;
  }

  @Override
  public final CallbackToFutureAdapter.Completer<Void> getCompleter() {
    return this.completer;
  }

  @Override
  public final int getJpegQuality() {
    return this.jpegQuality;
  }

  @Override
  public final int getRotationDegrees() {
    return this.rotationDegrees;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Any Snapshot implementation is compared through its getters.
    if (!(obj instanceof DefaultSurfaceProcessor.Snapshot)) {
      return false;
    }
    DefaultSurfaceProcessor.Snapshot snapshot = (DefaultSurfaceProcessor.Snapshot) obj;
    return this.jpegQuality == snapshot.getJpegQuality() && this.rotationDegrees == snapshot.getRotationDegrees() && this.completer.equals(snapshot.getCompleter());
  }

  public int hashCode() {
    // Quality, rotation and the completer's hash are folded in that order, each step multiplying
    // by 1000003 with int wraparound.
    return ((((this.jpegQuality ^ 1000003) * 1000003) ^ this.rotationDegrees) * 1000003) ^ this.completer.hashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("PendingSnapshot{jpegQuality=");
    sb.append(this.jpegQuality);
    sb.append(", rotationDegrees=");
    sb.append(this.rotationDegrees);
    sb.append(", completer=");
    sb.append(this.completer);
    sb.append("}");
    return sb.toString();
  }
}
