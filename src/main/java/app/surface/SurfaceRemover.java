/*
 * Handles a result from a closeable output surface. It closes that output, and if the processor
 * has a Surface mapped to it, it removes the mapping and has the GL controller release that
 * Surface.
 */
package app.surface;

import android.view.Surface;

import java.util.Objects;

import app.adapters.CloseableSurface;
import app.consumer.Consumer;

public final class SurfaceRemover implements Consumer {
  public final DefaultSurfaceProcessor processor;
  public final CloseableSurface surfaceOut;

  public SurfaceRemover(DefaultSurfaceProcessor defaultSurfaceProcessor, CloseableSurface surfaceOutGlImpl) {
    this.processor = defaultSurfaceProcessor;
    this.surfaceOut = surfaceOutGlImpl;
  }

  @Override
  public final void accept(Object obj) {
    DefaultSurfaceProcessor defaultSurfaceProcessor = this.processor;
    CloseableSurface surfaceOutGlImpl = this.surfaceOut;
    CloseableSurface.Result result = (CloseableSurface.Result) obj;
    Objects.requireNonNull(defaultSurfaceProcessor);
    // The output is closed before the map lookup, whether or not a Surface turns out to be mapped.
    surfaceOutGlImpl.close();
    Surface surface = (Surface) defaultSurfaceProcessor.surfaceMap.remove(surfaceOutGlImpl);
    // No mapping means nothing further to do, so a repeated result for the same output only closes
    // it again.
    if (surface != null) {
      GlSurfaceController controller = defaultSurfaceProcessor.controller;
      // setActive and flush run before releaseSurface, and only when a Surface was mapped.
      controller.setActive(true);
      controller.flush();
      controller.releaseSurface(surface, true);
    }
  }
}
