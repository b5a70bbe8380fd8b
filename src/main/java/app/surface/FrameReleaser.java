/*
 * Runs when a surface output reports an event. It tears down one input texture and its Surface,
 * then tells the owning processor that one fewer surface is live so the processor can decide
 * whether it is finished.
 */
package app.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.Objects;

import androidx.camera.core.SurfaceOutput;
import app.consumer.Consumer;

public final class FrameReleaser implements Consumer {
  public final DefaultSurfaceProcessor processor;
  public final SurfaceTexture surfaceTexture;
  public final Surface surface;

  public FrameReleaser(DefaultSurfaceProcessor processor, SurfaceTexture surfaceTexture, Surface surface) {
    this.processor = processor;
    this.surfaceTexture = surfaceTexture;
    this.surface = surface;
  }

  @Override
  public final void accept(Object obj) {
    DefaultSurfaceProcessor processor = this.processor;
    SurfaceTexture surfaceTexture = this.surfaceTexture;
    Surface surface = this.surface;
    SurfaceOutput.Event event = (SurfaceOutput.Event) obj;
    // The processor is null-checked before anything is released, so a missing processor fails
    // without freeing the texture.
    Objects.requireNonNull(processor);
    // The frame listener is cleared before release so the texture being released can no longer
    // call back into the processor.
    surfaceTexture.setOnFrameAvailableListener(null);
    surfaceTexture.release();
    surface.release();
    // The count drops only after both releases, so checkCompletion reads the updated value.
    processor.surfaceCount--;
    processor.checkCompletion();
  }
}
