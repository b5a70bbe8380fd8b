/*
 * Draws the tooltip arrow as a filled triangle that fills the drawable's bounds. The path is
 * rebuilt whenever the bounds change: the tip sits at the middle of the edge named by direction
 * and the base lies along the opposite edge. draw only fills that path, so nothing shows before
 * bounds are set. Alpha and colour filter go straight to the paint.
 */
package tooltip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The tooltip's arrow: a filled triangle pointing toward the anchor. direction 0 left, 1 up,
 * 2 right, 3 down.
 */
public final class ArrowDrawable extends Drawable {

    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int direction;
    public final Path path = new Path();

    public ArrowDrawable(int color, int direction) {
        this.direction = direction;
        paint.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        path.reset();
        // Example with bounds (0,0,20,10) and TOP: the points (0,10), (10,0) and (20,10) give a
        // tip at the top centre. Any direction other than 0, 1 or 2 takes the downward triangle.
        switch (direction) {
            case LEFT:
                path.moveTo(bounds.right, bounds.top);
                path.lineTo(bounds.left, bounds.centerY());
                path.lineTo(bounds.right, bounds.bottom);
                break;
            case TOP:
                path.moveTo(bounds.left, bounds.bottom);
                path.lineTo(bounds.centerX(), bounds.top);
                path.lineTo(bounds.right, bounds.bottom);
                break;
            case RIGHT:
                path.moveTo(bounds.left, bounds.top);
                path.lineTo(bounds.right, bounds.centerY());
                path.lineTo(bounds.left, bounds.bottom);
                break;
            default:
                path.moveTo(bounds.left, bounds.top);
                path.lineTo(bounds.centerX(), bounds.bottom);
                path.lineTo(bounds.right, bounds.top);
                break;
        }
        // Closing joins the last point back to the first, so the base edge bounds the filled area.
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the triangle stays transparent whatever
        // the paint colour.
        return PixelFormat.TRANSLUCENT;
    }
}
