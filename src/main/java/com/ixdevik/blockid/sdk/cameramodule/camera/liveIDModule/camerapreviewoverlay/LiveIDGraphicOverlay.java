package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated
 * preview (i.e., the camera preview). The creator can add graphics objects and clear them,
 * triggering the appropriate drawing and invalidation within the view.
 *
 * <p>Supports scaling and mirroring of the graphics relative to the camera's preview properties.
 * The idea is that detection items are expressed in terms of a preview size. It needs to be scaled
 * and mirrored to the view size, and (optionally) depending on if it is front facing camera or not.
 */
public class LiveIDGraphicOverlay extends View {
    /**
     * Guards the graphics list and the image and camera fields, which the setters may change from
     * another thread while onDraw reads them on the UI thread.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    // Matrix for transforming from image coordinates to overlay view coordinates.
    private final Matrix transformMatrix = new Matrix();

    private float scale = 1.0f;
    private float offsetX;
    private float offsetY;
    private int cameraWidth;
    private int cameraHeight;
    private boolean mirrored;
    private int imageWidth;
    private int imageHeight;
    /**
     * Starts true so the first draw after the image size is known builds the matrix;
     * setImageSourceInfo sets it again on every change.
     */
    private boolean transformDirty = true;
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;

    public LiveIDGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Matrix getTransformationMatrix(LiveIDGraphicOverlay graphicOverlay){
        return graphicOverlay.transformMatrix;
    }

    /**
     * Scales the image to fill the view and centres the overflow. It is skipped until a positive
     * image size is set, and the view size is read only when the flag is set. Example: a 640x480
     * image in a 1080x1920 view has ratios 0.5625 < 1.333, so scale = 1920/480 = 4 and offsetX =
     * (2560 - 1080)/2 = 740.
     */
    private void updateTransformationIfNeeded() {
        if (!transformDirty || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float viewAspectRatio = (float) getWidth() / getHeight();
        float imageAspectRatio = (float) imageWidth / imageHeight;
        offsetX = 0f;
        offsetY = 0f;
        if (viewAspectRatio > imageAspectRatio) {
            scale = (float) getWidth() / imageWidth;
            offsetY = ((float) getWidth() / imageAspectRatio - getHeight()) / 2;
        } else {
            scale = (float) getHeight() / imageHeight;
            offsetX = ((float) getHeight() * imageAspectRatio - getWidth()) / 2;
        }
        // The steps run in this order: scale, then shift by the crop offset, then mirror about the
        // view centre. This matches translateX and translateY for points drawn without the matrix.
        transformMatrix.reset();
        transformMatrix.setScale(scale, scale);
        transformMatrix.postTranslate(-offsetX, -offsetY);
        if (mirrored) {
            transformMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        transformDirty = false;
    }

    public float scaleValue(float value) {
        return value * scale;
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate queues the redraw, so clear may be called off the UI thread.
        postInvalidate();
    }

    /**
     * Unlike clear, adding does not request a redraw; the graphic appears on the next draw.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /** Adjusts the x coordinate from the image's coordinate system to the view coordinate system. */
    public float translateX(float x) {
        // With scale 4 and offsetX 740, x = 200 maps to 800 - 740 = 60, and when mirrored to
        // getWidth() - 60.
        if (mirrored) {
            return getWidth() - (scaleValue(x) - offsetX);
        }
        return scaleValue(x) - offsetX;
    }

    /** Adjusts the y coordinate from the image's coordinate system to the view coordinate system. */
    public float translateY(float y) {
        return scaleValue(y) - offsetY;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // The matrix is rebuilt under the lock, so graphics drawn below see the image size and
            // mirroring that were last set.
            updateTransformationIfNeeded();

            // A zero camera size leaves both factors at their previous values, which start at 1.
            if (cameraWidth != 0 && cameraHeight != 0) {
                widthScaleFactor = (float) getWidth() / cameraWidth;
                heightScaleFactor = (float) getHeight() / cameraHeight;
            }

            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * Sets the camera preview size, which is used to compute the width and height scale factors.
     */
    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (lock) {
            this.cameraWidth = previewWidth;
            this.cameraHeight = previewHeight;
        }
        postInvalidate();
    }

    /**
     * Sets the source information of the image being processed by detectors, including size and
     * whether it is mirrored, which informs how to transform image coordinates later.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isMirrored) {
        // Both sizes must be positive because updateTransformationIfNeeded divides by them.
        Preconditions.checkArgument(imageWidth > 0, "image width must be positive");
        Preconditions.checkArgument(imageHeight > 0, "image height must be positive");
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            mirrored = isMirrored;
            transformDirty = true;
        }
        postInvalidate();
    }

    /** Base class for a custom graphics object to be rendered within the graphic overlay. */
    public static abstract class Graphic {
        private final LiveIDGraphicOverlay overlay;

        public Graphic(LiveIDGraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /** Draws the graphic on the supplied canvas. */
        public abstract void draw(Canvas canvas);

        public Matrix getTransformationMatrix() {
            return overlay.transformMatrix;
        }
    }
}
