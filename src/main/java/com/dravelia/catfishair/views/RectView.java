/*
 * Draws a closed 8 px outline through four public [x, y] corner arrays, in order top-left,
 * top-right, bottom-right, bottom-left. All start at the origin and no setter requests a redraw,
 * so callers must fill the arrays and invalidate.
 */
package com.dravelia.catfishair.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RectView extends View {

    public float[] topLeft = new float[]{0,0};
    public float[] topRight = new float[]{0,0};
    public float[] bottomLeft = new float[]{0,0};
    public float[] bottomRight = new float[]{0,0};

    public Paint strokePaint = new Paint();
    public Path path = new Path();

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        strokePaint.setColor(Color.parseColor("#D0FF00"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8);

        // The shared path is cleared each draw so earlier outlines do not accumulate.
        path.reset();
        path.moveTo(topLeft[0], topLeft[1]);
        path.lineTo(topRight[0], topRight[1]);
        path.lineTo(bottomRight[0], bottomRight[1]);
        path.lineTo(bottomLeft[0], bottomLeft[1]);
        path.close();

        canvas.drawPath(path, strokePaint);
    }
}
