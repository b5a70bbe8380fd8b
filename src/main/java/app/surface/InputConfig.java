/*
 * Holds a surface edge and its list of output configurations as an immutable value. Equality and
 * hashing use both parts, and it compares equal to any InputConfigBase that exposes the same
 * values.
 */
package app.surface;

import java.util.List;
import java.util.Objects;

public final class InputConfig extends SurfaceProcessorInput.InputConfigBase {
  public final SurfaceEdge surfaceEdge;
  public final List<SurfaceProcessorInput.OutConfig> outConfigs;

  public InputConfig(SurfaceEdge surfaceEdge, List<SurfaceProcessorInput.OutConfig> outConfigs) {
    // Only surfaceEdge is null-checked; the list reference is stored as passed.
    Objects.requireNonNull(surfaceEdge, "Null surfaceEdge");
    this.surfaceEdge = surfaceEdge;
    this.outConfigs = outConfigs;
  }

  @Override
  public List<SurfaceProcessorInput.OutConfig> getOutConfigs() {
    return this.outConfigs;
  }

  @Override
  public SurfaceEdge getSurfaceEdge() {
    return this.surfaceEdge;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Comparison goes through the getters, so another InputConfigBase implementation with equal
    // values counts as equal.
    if (!(obj instanceof SurfaceProcessorInput.InputConfigBase)) {
      return false;
    }
    SurfaceProcessorInput.InputConfigBase inputConfigBase = (SurfaceProcessorInput.InputConfigBase) obj;
    return this.surfaceEdge.equals(inputConfigBase.getSurfaceEdge()) && this.outConfigs.equals(inputConfigBase.getOutConfigs());
  }

  public int hashCode() {
    // If the edge hash is 0, (0 ^ 1000003) * 1000003 = 1000006000009 overflows int and wraps to
    // -721379959, which is then XORed with the list hash.
    return ((this.surfaceEdge.hashCode() ^ 1000003) * 1000003) ^ this.outConfigs.hashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The text starts with "In{" and not with the class name.
    sb.append("In{surfaceEdge=");
    sb.append(this.surfaceEdge);
    sb.append(", outConfigs=");
    sb.append(this.outConfigs);
    sb.append("}");
    return sb.toString();
  }
}
