package camera;

import android.view.Surface;

/**
 * What became of a surface handed to a camera surface request: the result code (as in
 * SurfaceRequest.Result) and the surface.
 */
public final class SurfaceResult {
    public final int resultCode;
    public final Surface surface;

    public SurfaceResult(int resultCode, Surface surface) {
        this.resultCode = resultCode;
        this.surface = surface;
    }
}
