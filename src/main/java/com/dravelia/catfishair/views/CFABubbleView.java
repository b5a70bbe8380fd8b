/*
 * Draws a vertical line broken around a central circle, plus a small pointer circle offset from
 * the centre by pLeft and pTop and mapped to screen axes by the orientation flags. Setters scale
 * pointer values and request a redraw. With detection enabled, each draw checks whether the
 * pointer sits in a small square around the centre, recolors all three paints to match and reports
 * the result to the listener.
 */
package com.dravelia.catfishair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import camera.ControlsVisibilityHandler;
import app.camera.ToggleVisibilityListener;

public class CFABubbleView extends View {

    public int MARGIN;

    public int radius = 20;
    public int rThumb = 15;
    /**
     * Stays -1 until the first draw scales sizes by density; afterwards it is 1, so divisions by
     * it change nothing.
     */
    public int divideValue = -1;
    public int strokeWidth = 2;

    public int centerX;
    public int centerY;
    public String bubbleColor = "#60ffffff";
    public String pointerColor = "#E6F53A4E";
    public String detectedColor = "#E6D0FF00";
    public boolean detectionEnabled;

    public Paint bubblePaint = new Paint();
    /**
     * Not created here; it must be assigned before the first draw, which sets its stroke width.
     */
    public Paint lineWhitePaint;
    public Paint pointerPaint = new Paint();

    /**
     * bubble pointer
     */
    public int pLeft = 200;
    public int pTop = 120;
    public float scale = 1.0F;

    public boolean pointerInside;

    public int mAzimuth = 0;

    public boolean portraitMode;
    public boolean landscapeRight;

    public int cameraViewWidth;

    public ToggleVisibilityListener controlsVisibleListener;

    public int getPointerLeft() {
        return pLeft;
    }

    public int getPointerTop() {
        return pTop;
    }

    /**
     * Stores the argument times scale, truncated: scale 1.5 turns 7 into 10.
     */
    public void setPLeft(int value) {
        pLeft = (int) (value * scale);
        invalidate();
    }

    public void setPTop(int value) {
        setPointerTop(value);
    }

    public void setPointerTop(int value) {
        pTop = (int) (value * scale);
        invalidate();
    }

    public void setPortraitMode(boolean portraitMode) {
        this.portraitMode = portraitMode;
    }

    public void setLandscapeRight(boolean landscapeRight) {
        this.landscapeRight = landscapeRight;
    }

    public CFABubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestFocus();
    }

    public float density;

    /**
     * No redraw is requested; the value is read on the next draw.
     */
    public void setAzimuth(int value) {
        mAzimuth = value;
    }

    /**
     * Runs once, guarded by the -1 check in onDraw: density 2 turns radius 20, thumb 15 and stroke
     * 2 into 40, 30 and 4.
     */
    private int getDivideValue() {
        density = getResources().getDisplayMetrics().density;
        radius = (int) (radius * density);
        rThumb = (int) (rThumb * density);
        strokeWidth = (int) (strokeWidth * density);
        bubblePaint.setStrokeWidth(strokeWidth);
        lineWhitePaint.setStrokeWidth(strokeWidth);
        return 1;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        if (divideValue == -1) {
            divideValue = getDivideValue();
        }

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Both segments stop 2 px short of the circle so it stays clear.
        canvas.drawLine(getWidth() / 2, MARGIN, getWidth() / 2, getHeight() / 2 - radius / divideValue - 2, lineWhitePaint);
        canvas.drawLine(getWidth() / 2, (getHeight() / 2) + (radius / divideValue) + 2, getWidth() / 2, getHeight() - MARGIN, lineWhitePaint);

        canvas.drawCircle(centerX, centerY, radius / divideValue, bubblePaint);

        // Pointer positions are now relative to the centre: portrait uses (-pLeft, pTop),
        // landscape right (-pTop, -pLeft) and the other landscape (pTop, pLeft).
        canvas.translate(centerX, centerY);

        // pointer
        if (portraitMode) {
            canvas.drawCircle(pLeft * -1, pTop, rThumb / divideValue, pointerPaint);
        } else {
            if (landscapeRight) {
                canvas.drawCircle(pTop * -1, pLeft * -1, rThumb / divideValue, pointerPaint);
            } else {
                canvas.drawCircle(pTop, pLeft, rThumb / divideValue, pointerPaint);
            }
        }


        canvas.rotate(-1 * mAzimuth - 90);

        if (detectionEnabled) {
            // Compares the scaled stored values with ±3.5 dp: at density 3 both must lie strictly
            // between -10.5 and 10.5.
            pointerInside = getPointerLeft() > -3.5 * density && getPointerLeft() < 3.5 * density && getPointerTop() > -3.5 * density && getPointerTop() < 3.5 * density;

            // This frame is already drawn, so the colors chosen here show on the next draw.
            if (pointerInside) {
                bubblePaint.setColor(Color.parseColor(detectedColor));
                pointerPaint.setColor(Color.parseColor(detectedColor));
                lineWhitePaint.setColor(Color.parseColor(detectedColor));
            } else {
                bubblePaint.setColor(Color.parseColor(bubbleColor));
                lineWhitePaint.setColor(Color.parseColor(bubbleColor));
                pointerPaint.setColor(Color.parseColor(pointerColor));
            }

            // The listener is cast to ControlsVisibilityHandler, so it must be one; controls are
            // hidden whenever detection is off.
            if (controlsVisibleListener != null) {
                ((ControlsVisibilityHandler) controlsVisibleListener).setControlsVisible(pointerInside);
            }
        } else if (controlsVisibleListener != null) {
            ((ControlsVisibilityHandler) controlsVisibleListener).setControlsVisible(false);
        }


    }

    public void setMessage(String message) {
        invalidate();
    }

    public void setDetectionEnable(boolean detectionEnable) {
        detectionEnabled = detectionEnable;
    }

}
