/*
 * Works out one display size for camera use, computing it once and caching it on a process-wide
 * singleton. The display with the largest real area is measured. An implausibly small reading is
 * replaced by a per-model or default size. The result is then turned to landscape, capped at
 * 1920x1080, and raised to a quirk's maximum size when that is larger.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Size;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.quirks.SizeQuirk;
import app.quirks.SmallDisplayQuirk;
import app.workarounds.DisplaySizeOverride;
import app.workarounds.PreviewSizeLimit;

import java.util.Locale;

public final class DisplaySizeHelper {
    public static final Size FULL_HD_SIZE = new Size(1920, 1080);
    public static final Size MIN_SIZE = new Size(320, 240);
    public static final Size DEFAULT_SIZE = new Size(640, 480);
    /**
     * Set once under LOCK by getInstance; volatile so the unlocked first check sees a fully built
     * object.
     */
    public static volatile DisplaySizeHelper instance;
    public final DisplayManager displayManager;
    public final DisplaySizeOverride modelSizeTable = new DisplaySizeOverride();
    public final PreviewSizeLimit cameraConfigHolder;
    public static final Object LOCK = new Object();
    @Nullable
    public volatile Size cachedSize = null;

    public DisplaySizeHelper(@NonNull Context context) {
        this.cameraConfigHolder = new PreviewSizeLimit();
        this.displayManager = (DisplayManager)context.getSystemService("display");
    }

    @NonNull
    public static DisplaySizeHelper getInstance(@NonNull Context context) {
        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            Object object = LOCK;
            synchronized (object) {
                if (instance == null) {
                    instance = new DisplaySizeHelper(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public final Size getSize() {
        if (this.cachedSize != null) {
            return this.cachedSize;
        }
        this.cachedSize = this.computeSize();
        return this.cachedSize;
    }

    @NonNull
    public final Size computeSize() {
        Display display = this.getDisplay(false);
        Point point = new Point();
        display.getRealSize(point);
        Size size = new Size(point.x, point.y);
        // A reported size below MIN_SIZE is not trusted; use the per-model size or a default instead.
        if (size.getWidth() * size.getHeight() < MIN_SIZE.getWidth() * MIN_SIZE.getHeight()) {
            size = this.modelSizeTable.quirk != null
                    ? (Size)SmallDisplayQuirk.MODEL_SIZES.get(Build.MODEL.toUpperCase(Locale.US))
                    : null;
            size = size == null ? DEFAULT_SIZE : size;
        }
        // Orientation is made landscape: 1080x2400 becomes 2400x1080, whose area 2592000 exceeds
        // 2073600, so the next step caps it to 1920x1080.
        if (size.getHeight() > size.getWidth()) {
            size = new Size(size.getHeight(), size.getWidth());
        }
        if (size.getWidth() * size.getHeight() > FULL_HD_SIZE.getWidth() * FULL_HD_SIZE.getHeight()) {
            size = FULL_HD_SIZE;
        }
        Size size2 = size;
        SizeQuirk sizeQuirk = this.cameraConfigHolder.quirk;
        if (sizeQuirk != null) {
            Size maxSize = sizeQuirk.getMaxSize(1);
            // The quirk's maximum can only enlarge the result, never shrink it.
            if (maxSize != null && maxSize.getWidth() * maxSize.getHeight() > size2.getWidth() * size2.getHeight()) {
                size2 = maxSize;
            }
        }
        return size2;
    }

    @NonNull
    public final Display getDisplay(boolean highestRefresh) {
        Display[] displayArray = this.displayManager.getDisplays();
        // A single display is returned without checking its state; an empty array finds nothing
        // and throws below.
        if (displayArray.length == 1) {
            return displayArray[0];
        }
        Display display = this.findLargestDisplay(displayArray, highestRefresh);
        // If every display was skipped for its state, the search is repeated without that filter.
        if (display == null && highestRefresh) {
            display = this.findLargestDisplay(displayArray, false);
        }
        if (display == null) {
            throw new IllegalArgumentException("No display can be found from the input display manager!");
        }
        return display;
    }

    @Nullable
    public final Display findLargestDisplay(@NonNull Display[] displayArray, boolean highestRefresh) {
        int maxArea = -1;
        Display display = null;
        for (Display display2 : displayArray) {
            // With the flag set, displays whose state is 1 are skipped.
            if (highestRefresh && display2.getState() == 1) continue;
            Point point = new Point();
            display2.getRealSize(point);
            int area = point.x * point.y;
            // The strict comparison keeps the first of several displays with equal area.
            if (area <= maxArea) continue;
            maxArea = area;
            display = display2;
        }
        return display;
    }
}
