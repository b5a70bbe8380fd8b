/*
 * Draws one camera bitmap onto the overlay canvas as an overlay graphic, placed by the
 * overlay-supplied transformation matrix so the image lines up with the other graphics.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay.LiveIDGraphicOverlay;

public class BitmapGraphic extends LiveIDGraphicOverlay.Graphic {
    private final Bitmap bitmap;

    public BitmapGraphic(LiveIDGraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override // LiveIDGraphicOverlay.Graphic
    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, getTransformationMatrix(), null);
    }
}
