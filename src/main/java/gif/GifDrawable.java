/*
 * Reads the whole stream into memory, then keeps either an animated Movie or, when Movie decoding
 * returns null, a still Bitmap decoded from the same bytes. After construction exactly one of
 * movie and still is non-null, and draw and the intrinsic size methods rely on that. Animation is
 * driven by draw itself. While running, it picks the frame from the time elapsed since start() and
 * calls invalidateSelf to be drawn again. stop() only clears the flag, so the next draw shows the
 * first frame and schedules nothing more.
 */
package gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF read from a stream, looping while running. Where the host has no Movie
 * decoder (Robolectric), the GIF's first frame is shown still.
 */
public class GifDrawable extends Drawable implements Animatable {
    public final Movie movie;
    public final Bitmap still;
    public boolean running;
    public long startTime;

    public GifDrawable(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // The loop ends when read returns 0 or -1, and the finally closes the stream even when
            // read throws.
            for (int read; (read = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
        movie = Movie.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        // The bitmap is decoded only when movie is null, so it is held only for the still
        // fallback.
        still = movie == null ? BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()) : null;
        if (movie == null && still == null) {
            throw new IOException("Not a GIF image");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null) {
            canvas.drawBitmap(still, null, getBounds(), null);
            return;
        }
        int duration = movie.duration();
        long now = SystemClock.uptimeMillis();
        // Frame time wraps around the movie's length. For example, with a duration of 1000 ms and
        // 2500 ms since start, this gives setTime(500). A stopped drawable, or a movie reporting
        // duration 0, shows time 0, and the duration check also avoids a modulo by zero.
        movie.setTime(running && duration > 0 ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        if (movie.width() > 0 && movie.height() > 0) {
            // Each axis is scaled separately to fill the bounds; e.g. a 100x50 GIF in 200x200
            // bounds scales by 2 and 4. The save/restore pair keeps this scale off later drawing
            // on the canvas.
            canvas.scale(getBounds().width() / (float) movie.width(), getBounds().height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running) {
            // There is no frame timer, so the next frame comes only from this request to be
            // redrawn.
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : still.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : still.getHeight();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            // startTime is set only when not already running, so repeated start calls do not
            // restart the loop.
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
