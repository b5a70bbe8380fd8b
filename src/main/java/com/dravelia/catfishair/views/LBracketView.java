/*
 * Once topLeft is set, caches a full-view translucent black layer with a rounded transparent hole
 * inside the corner points. Each draw then paints that layer and outlines outerRect and, when set,
 * innerRect. The layer is built only on the first such draw, so changes to points, inset or size
 * show only after maskBitmap is reset to null.
 */
package com.dravelia.catfishair.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a darkened mask with a rounded cut-out and rounded bracket outlines.
 */
public class LBracketView extends View {

    public Paint bracketPaint;
    public Paint shadowPaint;
    public Paint highlightPaint;
    public Paint maskPaint;

    public float inset;
    public RectF outerRect;
    public RectF innerRect;

    public Point topLeft;
    public Point topRight;
    public Point bottomRight;

    public String defaultColor = "#ffffff";
    public String accentColor = "#D0FF00";
    public String dimColor = "#414141";

    public float dashLength;
    public float gapLength;

    public float cornerRadiusX = 30;
    public float cornerRadiusY = 30;

    public Bitmap maskBitmap = null;

    public LBracketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until topLeft is set; after that, topRight, bottomRight and outerRect
        // are used without checks.
        if (topLeft == null) {
            return;
        }

        if (maskBitmap == null) {
            Paint clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            Paint paint = new Paint();

            // Both gradient ends use the same color, so the shader gives a uniform translucent
            // black.
            int colorStart =  Color.parseColor("#50000000");
            int colorEnd = Color.parseColor("#50000000");

            Shader shader = new LinearGradient(0,0, getWidth(), getHeight(), colorStart, colorEnd, Shader.TileMode.MIRROR);
            paint.setShader(shader);

            Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(result);


            tempCanvas.drawPaint(paint);

            float m = inset * 1;
            // Hole edges are the points moved inward by inset: topLeft.x 100, topRight (500, 200),
            // bottomRight.y 800 and inset 20 give (120, 220, 480, 780).
            RectF rect = new RectF((int)(topLeft.x + m), (int)(topRight.y + m), (int)(topRight.x - m), (int)(bottomRight.y - m));

            // CLEAR erases the layer there, making the hole fully transparent; its corner radius
            // is the fixed 30, not cornerRadiusX or cornerRadiusY.
            tempCanvas.drawRoundRect(rect, 30, 30, clearPaint);

            tempCanvas.drawBitmap(result, 0, 0,null);
            maskBitmap = result;
        }

        canvas.drawBitmap(maskBitmap, 0, 0,maskPaint);
        canvas.drawRoundRect(outerRect, 30, 30, bracketPaint);
        // The highlight is drawn after the shadow, so it sits on top.
        if (innerRect != null) {
            canvas.drawRoundRect(innerRect, 30, 30, shadowPaint);
            canvas.drawRoundRect(innerRect, 30, 30, highlightPaint);
        }
    }

    /**
     * Resets the outline to defaultColor and redraws.
     */
    public final void applyDefaultColor() {
        if (this.bracketPaint == null) { // paint may not be assigned yet
            return;
        }
        this.bracketPaint.setColor(Color.parseColor(defaultColor));
        this.invalidate();
    }
}
