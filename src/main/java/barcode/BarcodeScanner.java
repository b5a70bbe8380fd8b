package barcode;

import android.content.Context;

import com.google.android.libraries.barhopper.BarhopperV3;
import com.google.android.libraries.barhopper.RecognitionOptions;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import detection.BarcodeInfo;
import detection.Detector2;
import detection.FrameInfo;
import detection.ScannerConfig;

import recognition.BarhopperResult;
import recognition.RawBarcode;

/**
 * Detector setup lives in a base class; this subclass adds the option values and the
 * frame-handling path below.
 */
public final class BarcodeScanner extends Detector2 {
    /**
     * The entries add up to 36, which is the number of rows in scales, so keep the two in step
     * when editing either.
     */
    public static final int[] sizes = {5, 7, 7, 7, 5, 5};
    public static final double[][] scales = {new double[]{0.075d, 1.0d}, new double[]{0.1d, 1.0d}, new double[]{0.125d, 1.0d}, new double[]{0.2d, 2.0d}, new double[]{0.2d, 0.5d}, new double[]{0.15d, 1.0d}, new double[]{0.2d, 1.0d}, new double[]{0.25d, 1.0d}, new double[]{0.35d, 2.0d}, new double[]{0.35d, 0.5d}, new double[]{0.35d, 3.0d}, new double[]{0.35d, 0.3333d}, new double[]{0.3d, 1.0d}, new double[]{0.4d, 1.0d}, new double[]{0.5d, 1.0d}, new double[]{0.5d, 2.0d}, new double[]{0.5d, 0.5d}, new double[]{0.5d, 3.0d}, new double[]{0.5d, 0.3333d}, new double[]{0.6d, 1.0d}, new double[]{0.8d, 1.0d}, new double[]{1.0d, 1.0d}, new double[]{0.65d, 2.0d}, new double[]{0.65d, 0.5d}, new double[]{0.65d, 3.0d}, new double[]{0.65d, 0.3333d}, new double[]{1.0d, 1.0d}, new double[]{0.8d, 2.0d}, new double[]{0.8d, 0.5d}, new double[]{0.8d, 3.0d}, new double[]{0.8d, 0.3333d}, new double[]{1.0d, 1.0d}, new double[]{0.95d, 2.0d}, new double[]{0.95d, 0.5d}, new double[]{0.95d, 3.0d}, new double[]{0.95d, 0.3333d}};
    public BarhopperV3 detector;
    public final RecognitionOptions options = new RecognitionOptions();
    public final Context context;

    public BarcodeScanner(Context context, ScannerConfig scannerConfig) {
        this.context = context;
        // The config values are read once here, at construction, and every later detect call
        // reuses the same options.
        this.options.a(scannerConfig.scanAllBarCodes);
        this.options.b(scannerConfig.scanBarCodeAspectRatio);
    }

    /**
     * The detector field must be assigned before the first call, or requireNonNull throws
     * NullPointerException.
     */
    public final BarhopperResult detect(ByteBuffer byteBuffer, FrameInfo frameInfo) {
        BarhopperV3 barhopperV3 = this.detector;
        Objects.requireNonNull(barhopperV3, "null reference");
        Objects.requireNonNull(byteBuffer, "null reference");
        // A direct buffer goes to the native entry point as is, with no copy.
        if (byteBuffer.isDirect()) {
            return barhopperV3.b(frameInfo.width, frameInfo.height, byteBuffer, this.options);
        }
        // A heap buffer whose array starts at offset 0 lets the whole backing array be passed
        // without copying.
        if (byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0) {
            return barhopperV3.h(frameInfo.width, frameInfo.height, byteBuffer.array(), this.options);
        }
        // Copy the remaining bytes when the buffer's backing array can't be used directly
        byte[] bytes = new byte[byteBuffer.remaining()];
        // This read moves the buffer's position up to its limit, so the caller sees it fully
        // consumed.
        byteBuffer.get(bytes);
        return barhopperV3.h(frameInfo.width, frameInfo.height, bytes, this.options);
    }

    /**
     * Returns null when either input is null. The pattern must have at least one capturing group,
     * because a match reads group 1.
     */
    public static BarcodeInfo buildResult(RawBarcode rawBarcode, String text, String pattern) {
        if (rawBarcode == null || text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        // The date fields are copied from rawBarcode, and the last field stays null when the
        // pattern finds no match in text.
        return new BarcodeInfo(rawBarcode.getYear(), rawBarcode.getMonth(), rawBarcode.getDay(), rawBarcode.getHours(), rawBarcode.getMinutes(), rawBarcode.getSeconds(), rawBarcode.isUtc(), matcher.find() ? matcher.group(1) : null);
    }
}
