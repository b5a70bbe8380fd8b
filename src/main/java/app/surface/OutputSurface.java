/*
 * Holds an EGL surface together with its width and height as an immutable value. It compares equal
 * to any OutputSurfaceBase that has the same surface and dimensions.
 */
package app.surface;

import android.opengl.EGLSurface;

import java.util.Objects;

public final class OutputSurface extends GlSurfaceController.OutputSurfaceBase {
  public final EGLSurface eglSurface;
  public final int width;
  public final int height;

  public OutputSurface(EGLSurface eglSurface, int width, int height) {
    // Only the EGL surface is null-checked; width and height are stored without range checks.
    Objects.requireNonNull(eglSurface, "Null eglSurface");
    this.eglSurface = eglSurface;
    this.width = width;
    this.height = height;
  }

  @Override
  public EGLSurface getEglSurface() {
    return this.eglSurface;
  }

  @Override
  public int getHeight() {
    return this.height;
  }

  @Override
  public int getWidth() {
    return this.width;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof GlSurfaceController.OutputSurfaceBase)) {
      return false;
    }
    GlSurfaceController.OutputSurfaceBase outputSurfaceBase = (GlSurfaceController.OutputSurfaceBase) obj;
    // All three values must match; the EGL surface is compared with its own equals.
    return this.eglSurface.equals(outputSurfaceBase.getEglSurface()) && this.width == outputSurfaceBase.getWidth() && this.height == outputSurfaceBase.getHeight();
  }

  public int hashCode() {
    // Width and height are folded in at different stages, so a 1920x1080 surface and a 1080x1920
    // surface usually hash differently.
    return ((((this.eglSurface.hashCode() ^ 1000003) * 1000003) ^ this.width) * 1000003) ^ this.height;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("OutputSurface{eglSurface=");
    sb.append(this.eglSurface);
    sb.append(", width=");
    sb.append(this.width);
    sb.append(", height=");
    sb.append(this.height);
    sb.append("}");
    return sb.toString();
  }
}
