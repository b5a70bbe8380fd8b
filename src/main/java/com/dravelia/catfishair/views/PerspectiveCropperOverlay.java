/*
 * Lets the user drag four corner handles joined into a quadrilateral, with two third-lines each
 * way. The caller sets the four points in image pixels, imageWidth, imageHeight and needsInit. The
 * next draw maps the points into view pixels using the size of the hosting activity's
 * feedback_image view, clamps them, loads the handle bitmaps and creates the guide points.
 * Afterwards corners holds view coordinates in order top-left, top-right, bottom-right,
 * bottom-left, and touches move them: down grabs the first corner in reach, move follows the
 * finger, and up or cancel releases. Multiplying by scaleX and scaleY gives approximate image
 * pixels.
 */
package com.dravelia.catfishair.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;
import com.ixdevik.kernel.blockid.R;

public class PerspectiveCropperOverlay extends View {

    /**
     * Input corners in image pixels, read only by the initialising draw.
     */
    public Point topLeftPoint;
    public Point topRightPoint;
    public Point bottomLeftPoint;
    public Point bottomRightPoint;

    /**
     * Image size in pixels, compared with the feedback image view size to get the scale factors.
     */
    public int imageWidth;
    public int imageHeight;

    public Bitmap pointBitmap;
    public Bitmap selectedPointBitmap;

    public float scaleX;
    public float scaleY;

    public int touchDownX;
    public int touchDownY;

    /**
     * Corner minus touch point at grab time, added back to the finger during a drag.
     */
    public int grabOffsetX = 0;
    public int grabOffsetY = 0;

    public Paint linePaint;
    public Paint guidePaint;

    public String cropperColor = "#D0FF00";
    public int strokeWidth = 0;

    public Context context;

    /**
     * View-space corners, null until the initialising draw.
     */
    public Point[] corners = new Point[4];
    public Point[] verticalGuides = new Point[4];
    public Point[] horizontalGuides = new Point[4];

    /**
     * Set by the caller after the input points and image size; the next draw runs the setup and
     * clears it.
     */
    public boolean needsInit;

    /**
     * Index of the grabbed corner, or -1 when none.
     */
    public int activeCorner;
    public float density;

    // angle in radians between the downward y axis and the vector from the grabbed corner
    // to the touch point; selects the band used during the drag
    public double touchAngle = 0;

    public PerspectiveCropperOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        linePaint = new Paint();
        guidePaint = new Paint();
        this.setFocusable(true);

        // Thicker lines on denser screens: density 3.5 gives 4 px, 4.0 or more gives 6 px, and
        // below 3.0 gives 2 px.
        density = context.getResources().getDisplayMetrics().density;
        int pixels = 2;
        if(density >= 4.0) {
            pixels = 6;
        } else if(density >= 3.0) {
            pixels = 4;
        }

        strokeWidth = pixels;
        Canvas canvas = new Canvas();
        activeCorner = -1;
        this.setWillNotDraw(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        if (needsInit) {
            // The context is cast to CFACaptureCardNativeActivityX, so the overlay must live in
            // that activity; the scale uses the feedback view's current laid-out size.
            ImageView view = (ImageView) ((CFACaptureCardNativeActivityX)(this.context)).findViewById(R.id.feedback_image);

            // Example: a 2000 px wide image in a 1000 px wide view gives scaleX 2.0, so image x
            // 1500 maps to view x 750; results are truncated to int.
            this.scaleX = (float)this.imageWidth/view.getWidth();
            this.scaleY = (float)this.imageHeight/view.getHeight();

            this.corners[3] = new Point();
            this.corners[3].x = (int)((1 / scaleX) *  bottomLeftPoint.x);
            this.corners[3].y = (int)((1 / scaleY) * bottomLeftPoint.y);

            this.corners[2] = new Point();
            this.corners[2].x = (int)((1 / scaleX) * bottomRightPoint.x);
            this.corners[2].y = (int)((1 / scaleY) * bottomRightPoint.y);

            this.corners[1] = new Point();
            this.corners[1].x = (int)((1 / scaleX) * topRightPoint.x);
            this.corners[1].y = (int)((1 / scaleY) * topRightPoint.y);

            this.corners[0] = new Point();
            this.corners[0].x = (int)((1 / scaleX) * topLeftPoint.x);
            this.corners[0].y = (int)((1 / scaleY) * topLeftPoint.y);

            // Clamping uses this overlay's size, not the image view's.
            for (int i = 0; i < this.corners.length; ++i) {
                this.clampPoint(i);
            }

            this.needsInit = false;

            // Handles are 100 dp square, e.g. 200 px at density 2.
            int size = (int)(density * 100);

            this.pointBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.crop_point);
            this.pointBitmap = Bitmap.createScaledBitmap(this.pointBitmap, size, size, true);


            this.selectedPointBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.crop_point_selected);
            this.selectedPointBitmap = Bitmap.createScaledBitmap(this.selectedPointBitmap, size, size, true);


            guidePaint.setAntiAlias(true);
            guidePaint.setDither(true);
            guidePaint.setStrokeJoin(Paint.Join.ROUND);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setColor(Color.parseColor(this.cropperColor));
            // Integer division: stroke 4 gives 1 px guides, and stroke 2 gives 0, which Android
            // draws as a hairline.
            guidePaint.setStrokeWidth(strokeWidth / 3);


            // All four corners were assigned above, so the guide points are always created here.
            if (this.corners[0] != null && this.corners[1] != null &&
                    this.corners[2] != null && this.corners[3] != null) {
                // horizontal guide lines
                this.horizontalGuides[0] = new Point();
                this.horizontalGuides[1] = new Point();
                this.horizontalGuides[2] = new Point();
                this.horizontalGuides[3] = new Point();

                // vertical guide lines
                this.verticalGuides[0] = new Point();
                this.verticalGuides[1] = new Point();
                this.verticalGuides[2] = new Point();
                this.verticalGuides[3] = new Point();
            }

            // SRC_IN tints the handle bitmaps drawn with linePaint to the cropper color. This
            // filter and the guide color are set only here, so a later setCropperColor recolors
            // the outline but not the handles or guides.
            linePaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(this.cropperColor), PorterDuff.Mode.SRC_IN));
        }

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor(this.cropperColor));
        linePaint.setStrokeWidth(strokeWidth);

        // Before the first initialising draw the guide points are null; the catch logs the
        // resulting exception instead of letting the draw fail.
        try {
            if (this.corners[0] != null) {
                canvas.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, linePaint);
            }

            if (corners[1] != null) {
                canvas.drawLine(corners[1].x, corners[1].y, corners[2].x, corners[2].y, linePaint);
            }

            if (corners[2] != null) {
                canvas.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, linePaint);
            }

            if (corners[2] != null) {
                canvas.drawLine(corners[3].x, corners[3].y, corners[0].x, corners[0].y, linePaint);
            }

            // Each handle is centred on its corner by subtracting half the bitmap size; the
            // grabbed one uses the selected bitmap.
            for (int i = 0; i < corners.length; ++i) {
                if (corners[i] != null) {
                    if (this.activeCorner == i) {
                        canvas.drawBitmap(this.selectedPointBitmap,
                                corners[i].x - (this.selectedPointBitmap.getWidth() / 2),
                                corners[i].y - (this.selectedPointBitmap.getHeight() / 2),
                                linePaint);
                    } else {
                        canvas.drawBitmap(this.pointBitmap,
                                corners[i].x - (this.pointBitmap.getWidth() / 2),
                                corners[i].y - (this.pointBitmap.getHeight() / 2),
                                linePaint);
                    }
                }
            }

            // Points one third along the top edge from corner 0 and along the bottom edge from
            // corner 3, then the same from the opposite ends, give two lines cutting the width
            // into thirds. With corners (0,0), (300,0), (300,600), (0,600) they run from (100,0)
            // to (100,600) and from (200,0) to (200,600).
            this.horizontalGuides[0].x = this.corners[0].x + (this.corners[1].x - this.corners[0].x) / 3;
            this.horizontalGuides[0].y = this.corners[0].y + (this.corners[1].y - this.corners[0].y) / 3;

            this.horizontalGuides[1].x = this.corners[3].x + (this.corners[2].x - this.corners[3].x) / 3;
            this.horizontalGuides[1].y = this.corners[3].y + (this.corners[2].y - this.corners[3].y) / 3;

            this.horizontalGuides[2].x = this.corners[1].x + (this.corners[0].x - this.corners[1].x) / 3;
            this.horizontalGuides[2].y = this.corners[1].y + (this.corners[0].y - this.corners[1].y) / 3;

            this.horizontalGuides[3].x = this.corners[2].x + (this.corners[3].x - this.corners[2].x) / 3;
            this.horizontalGuides[3].y = this.corners[2].y + (this.corners[3].y - this.corners[2].y) / 3;


            canvas.drawLine(horizontalGuides[0].x, horizontalGuides[0].y, horizontalGuides[1].x, horizontalGuides[1].y, guidePaint);
            canvas.drawLine(horizontalGuides[2].x, horizontalGuides[2].y, horizontalGuides[3].x, horizontalGuides[3].y, guidePaint);


            // Likewise along the left and right edges: from corners 3 and 2 toward the top, and
            // from corners 0 and 1 toward the bottom, giving lines at y 400 and y 200 for the
            // example above.
            this.verticalGuides[0].x = this.corners[3].x + (this.corners[0].x - this.corners[3].x) / 3;
            this.verticalGuides[0].y = this.corners[3].y + (this.corners[0].y - this.corners[3].y) / 3;

            this.verticalGuides[1].x = this.corners[2].x + (this.corners[1].x - this.corners[2].x) / 3;
            this.verticalGuides[1].y = this.corners[2].y + (this.corners[1].y - this.corners[2].y) / 3;

            this.verticalGuides[2].x = this.corners[0].x + (this.corners[3].x - this.corners[0].x) / 3;
            this.verticalGuides[2].y = this.corners[0].y + (this.corners[3].y - this.corners[0].y) / 3;

            this.verticalGuides[3].x = this.corners[1].x + (this.corners[2].x - this.corners[1].x) / 3;
            this.verticalGuides[3].y = this.corners[1].y + (this.corners[2].y - this.corners[1].y) / 3;

            canvas.drawLine(verticalGuides[0].x, verticalGuides[0].y, verticalGuides[1].x, verticalGuides[1].y, guidePaint);
            canvas.drawLine(verticalGuides[2].x, verticalGuides[2].y, verticalGuides[3].x, verticalGuides[3].y, guidePaint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int evX = (int) ev.getX();
        final int evY = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Corners not yet set by the first initialising draw are skipped. The first
                // corner within range wins.
                for (int i = 0; i <= 3; i++) {
                    if (corners[i] == null) continue;
                    int cx = corners[i].x;
                    int cy = corners[i].y;
                    // Recorded for every non-null corner checked, so any down with a corner
                    // present sets the dead-zone origin even if no corner is grabbed.
                    touchDownX = evX;
                    touchDownY = evY;
                    double distance = Math.sqrt((cx - evX)*(cx - evX) + (cy - evY)*(cy - evY));
                    // Reach is 56 dp from the corner centre, e.g. 168 px at density 3.
                    if (distance < 14 * 4 * density) {
                        this.activeCorner = i;
                        // Offsets keep their sign, so adding them restores the grab point during
                        // the drag.
                        grabOffsetX = cx - evX;
                        grabOffsetY = cy - evY;

                        // acos of the downward y share of the grab vector gives 0 to pi: a touch
                        // straight below the corner gives 0, and one straight above gives pi. A
                        // touch exactly on the corner divides 0 by 0, giving NaN, which fails
                        // every comparison and lands in the last band.
                        touchAngle = Math.acos((evY - cy)/ Math.sqrt(((evX - cx) * (evX -cx)) + ((evY - cy) * (evY - cy))));

                        Log.v("touch angle", "=" + touchAngle);

                        // This break ends only the corner scan; the one after it ends the case.
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int corner = this.activeCorner;
                if (corner != -1) {
                    int xDiff = touchDownX - evX;
                    int yDiff = touchDownY - evY;

                    // Measured from the down point, so only a drag that stays within 1 px on
                    // both axes does not move the corner.
                    if ((xDiff < 2 && xDiff > -2) && (yDiff < 2 && yDiff > -2)) {
                        break;
                    }

                    // Bands of 1, 2 and 3 radians split 0 to pi; each adds the signed grab
                    // offset.
                    if (touchAngle < 1) {
                        // Example: corner (100,100) grabbed at (110,95) gives offset (-10,5); a
                        // finger at (200,150) puts the corner at (190,155).
                        corners[corner].x = evX + grabOffsetX;
                        corners[corner].y = evY + grabOffsetY;
                    } else if (touchAngle < 2) {
                        corners[corner].x = evX + grabOffsetX;
                        corners[corner].y = evY + grabOffsetY;
                    } else if (touchAngle < 3) {
                        corners[corner].x = evX + grabOffsetX;
                        corners[corner].y = evY + grabOffsetY;
                    } else {
                        corners[corner].x = evX + grabOffsetX;
                        corners[corner].y = evY + grabOffsetY;
                    }
                    clampPoint(corner);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release and cancel both clear the grab.
                this.activeCorner = -1;
                touchAngle = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.activeCorner = -1;
                touchAngle = 0;
                break;
        }
        // Redraws after every event; returning true keeps the view receiving the rest of the
        // gesture after ACTION_DOWN.
        invalidate();
        return true;
    }

    /**
     * Limits one corner to 0..width and 0..height inclusive, e.g. x -5 becomes 0; the corner must
     * be non-null.
     */
    public final void clampPoint(int index) {
        if (this.corners[index].x < 0) {
            this.corners[index].x = 0;
        }

        if (this.corners[index].y < 0) {
            this.corners[index].y = 0;
        }

        if (this.corners[index].x > this.getWidth()) {
            this.corners[index].x = this.getWidth();
        }

        if (this.corners[index].y > this.getHeight()) {
            this.corners[index].y = this.getHeight();
        }
    }

    /**
     * Validates with parseColor before storing; the outline picks up the new color on the next
     * draw.
     */
    public void setCropperColor(String color) {
        try {
            Color.parseColor(color);
            cropperColor = color;
        } catch (Exception e) {
            // a malformed color is ignored
        }
    }
}
