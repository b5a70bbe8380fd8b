package services;

import android.content.Context;

/**
 * The capture screen's outlets to the app that started it: the app sets the handlers on instance
 * before starting the screen. A handler left unset ignores its events.
 */
public final class AppServices {
    public static final AppServices instance = new AppServices();

    public FinishHandler finishHandler = new FinishHandler() {
    };
    public CropListener cropListener = new CropListener() {
    };
    public ErrorListener errorListener = new ErrorListener() {
    };
    public ScanListener scanListener = new ScanListener() {
    };

    public static AppServices forContext(Context context) {
        return instance;
    }

    /** Told how the capture screen ended. */
    public interface FinishHandler {
        default void onFinish() {
        }

        default void onError() {
        }

        default void onComplete() {
        }

        default void stop() {
        }

        default void finishCapture() {
        }
    }

    /** Told when a cropped document image is ready. */
    public interface CropListener {
        default void onCrop() {
        }

        default void onCaptured() {
        }
    }

    /** Told about capture errors. */
    public interface ErrorListener {
    }

    /** Told when a scan (barcode or MRZ) result is ready. */
    public interface ScanListener {
        default void onScan() {
        }

        default void onCaptured() {
        }
    }
}
