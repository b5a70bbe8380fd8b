/*
 * Turns a Base64 string into a Bitmap, returning null for null or empty input.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

public final class Base64BitmapDecoder {

    public static Bitmap decode(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // Flag 0 selects Android's default Base64 alphabet and padding handling.
        byte[] decoded = Base64.decode(base64, 0);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }
}
