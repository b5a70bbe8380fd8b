package services;

import android.content.Context;

import java.util.HashMap;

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

        /** The capture's result: the cropped, tagged front image and the back one (null without one). */
        default void onComplete(byte[] front, byte[] back) {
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
        /** The fields read from the licence's barcode (null when none was read). */
        default void onScan(HashMap<String, String> fields) {
        }

        default void onCaptured() {
        }
    }
}
