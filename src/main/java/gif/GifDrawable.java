package gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF read from a stream, looping while running.
 */
public class GifDrawable extends Drawable implements Animatable {
    public final Movie movie;
    public boolean running;
    public long startTime;

    public GifDrawable(InputStream stream) throws IOException {
        movie = Movie.decodeStream(stream);
        stream.close();
        if (movie == null) {
            throw new IOException("Not a GIF image");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration();
        long now = SystemClock.uptimeMillis();
        movie.setTime(running && duration > 0 ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale(getBounds().width() / (float) movie.width(), getBounds().height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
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
