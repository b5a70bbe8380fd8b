package com.ixdevik.blockid.sdk.cameramodule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the SDK: Base64 text to and from bitmaps, recompression, scaling and rotation.
 */
public class BitmapUtils {

    /** The bitmap compressed in the given format and quality, as Base64 text without line breaks. */
    public static String encodeBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return encodeBase64(bitmap, format, quality);
    }

    /** The bitmap as JPEG at full quality, Base64 encoded. */
    public static String encodeBitmap(Bitmap bitmap) {
        return encodeBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    /** The image that the Base64 text holds, or null when the bytes are no image. */
    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Like decodeBase64, but also takes a "data:image/...;base64," prefix. */
    public static Bitmap decodeBase64Image(String input) {
        int comma = input.indexOf(",");
        return decodeBase64(input.startsWith("data:") && comma >= 0 ? input.substring(comma + 1) : input);
    }

    public static Bitmap stringToBitmap(String input) {
        return decodeBase64Image(input);
    }

    /** The bitmap after a round trip through the given format and quality. */
    public static Bitmap compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Scales the bitmap so that its longer side is maxSize, keeping the aspect ratio. */
    public static Bitmap resizeBitmap(Bitmap bitmap, float maxSize, boolean filter) {
        float ratio = Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
        int width = Math.max(1, Math.round(ratio * bitmap.getWidth()));
        int height = Math.max(1, Math.round(ratio * bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
