/*
 * Initializes the processor's GL controller with a surface request and a render target, then
 * resolves the completer. On success the completer is set to null; if init throws a
 * RuntimeException, the completer receives that exception.
 */
package app.surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.Objects;

import androidx.camera.core.SurfaceRequest;

public final class RendererInitTask implements Runnable {
  public final DefaultSurfaceProcessor processor;
  public final SurfaceRequest cameraInfo;
  public final RenderTarget surfaceRequest;
  public final CallbackToFutureAdapter.Completer completer;

  public RendererInitTask(DefaultSurfaceProcessor processor, SurfaceRequest cameraInfo, RenderTarget surfaceRequest, CallbackToFutureAdapter.Completer completer) {
    this.processor = processor;
    this.cameraInfo = cameraInfo;
    this.surfaceRequest = surfaceRequest;
    this.completer = completer;
  }

  @Override
  public final void run() {
    DefaultSurfaceProcessor processor = this.processor;
    SurfaceRequest cameraInfo = this.cameraInfo;
    RenderTarget surfaceRequest = this.surfaceRequest;
    CallbackToFutureAdapter.Completer completer = this.completer;
    // A null processor throws here, outside the try block, so the completer is never resolved.
    Objects.requireNonNull(processor);
    try {
      processor.controller.init(cameraInfo, surfaceRequest);
      completer.set(null);
    } catch (RuntimeException e) {
      completer.setException(e);
    }
  }
}
