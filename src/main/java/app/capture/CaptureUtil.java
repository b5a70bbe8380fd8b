/*
 * Collects helpers for a capture flow: a shared static location holder, filled by updateLocation,
 * feeds the latitude and longitude entries of the two metadata builders, which return string maps
 * of device, compression and UTC timestamp details. Other helpers encode and decode JPEG bitmaps,
 * rotate them, read a JSON configuration asset, build EXIF date entries and cache a typeface. All
 * state is static, so updateLocation must run before a build for real coordinates to appear;
 * otherwise both builders write 0.0.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import app.license.LookupUtil;
import app.reedsolomon.GeneratorCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public final class CaptureUtil {
    /**
     * Holds the most recent fix as strings, latitude in field and longitude in generators; null
     * until the first updateLocation call.
     */
    public static GeneratorCache lastLocation;
    public static Typeface font;
    public static double latitude;
    public static double longitude;

    /**
     * Requires a non-null location; creates the holder lazily and overwrites both strings on every
     * call, so only the latest fix is kept.
     */
    public static void updateLocation(Location location) {
        if (lastLocation == null) {
            lastLocation = new GeneratorCache();
        }

        lastLocation.field = String.valueOf(location.getLatitude());
        lastLocation.generators = String.valueOf(location.getLongitude());
        Log.v("location provider", location.getProvider());
        Log.v("location lat", " " + location.getLatitude());
        Log.v("location long", " " + location.getLongitude());
    }

    /**
     * Builds front-camera selfie metadata. Quality is a 0 to 100 percentage stored as a fraction,
     * so 85 becomes "0.85" and 100 becomes "1.0".
     */
    public static HashMap buildCaptureMetadata(int quality) {
        HashMap metadata = new HashMap();
        if (lastLocation != null) {
            metadata.put("Xmp.IDM.MobileSDK.Lat", (String) lastLocation.field);
            metadata.put("Xmp.IDM.MobileSDK.Lon", (String) lastLocation.generators);
        } else {
            metadata.put("Xmp.IDM.MobileSDK.Lat", "0.0");
            metadata.put("Xmp.IDM.MobileSDK.Lon", "0.0");
        }

        metadata.put("Xmp.IDM.MobileSDK.OS", "Android");
        metadata.put("Xmp.IDM.MobileSDK.OSVersion", Build.VERSION.RELEASE);
        metadata.put("Xmp.IDM.MobileSDK.DeviceManufacturer", Build.MANUFACTURER);
        metadata.put("Xmp.IDM.MobileSDK.DeviceModel", Build.MODEL);
        metadata.put("Xmp.IDM.MobileSDK.Version", "5.2.1");
        metadata.put("Xmp.IDM.MobileSDK.CaptureType", "Live");
        metadata.put("Xmp.IDM.MobileSDK.Camera", "Front");
        metadata.put("Xmp.IDM.MobileSDK.DocumentType", "LivenessSelfie");
        metadata.put("Xmp.IDM.MobileSDK.CompressionQuality", "" + (double) quality / 100.0D);
        metadata.put("Xmp.IDM.MobileSDK.CompressionType", "JPEG");
        metadata.put("Xmp.IDM.MobileSDK.APIUsed", "Camera");
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        // The zone ID is read before switching to UTC, so TimeZone records the device's default
        // zone while TimeStamp is in UTC; at 14:30 local time in a zone two hours ahead of UTC,
        // the stamp reads 12:30:00.
        String timeZoneId = format.getTimeZone().getID();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        metadata.put("Xmp.IDM.MobileSDK.TimeStamp", "" + format.format(now));
        metadata.put("Xmp.IDM.MobileSDK.TimeZone", "" + timeZoneId);
        return metadata;
    }

    /**
     * Builds rear-camera document metadata with the same location, device, quality and timestamp
     * entries as buildCaptureMetadata, plus capture mode, flags, orientation, DPI and barcode
     * fields.
     */
    public static HashMap buildBarcodeMetadata(String captureMode, int quality, int dpi, String documentType, HashMap barcodeData, boolean livenessSelfie, boolean enableFlashCapture, boolean landscapeRight, boolean portrait, int documentKind, boolean accessibilityEnabled) {
        HashMap metadata = new HashMap();
        if (lastLocation != null) {
            metadata.put("Xmp.IDM.MobileSDK.Lat", (String) lastLocation.field);
            metadata.put("Xmp.IDM.MobileSDK.Lon", (String) lastLocation.generators);
        } else {
            metadata.put("Xmp.IDM.MobileSDK.Lat", "0.0");
            metadata.put("Xmp.IDM.MobileSDK.Lon", "0.0");
        }

        metadata.put("Xmp.IDM.MobileSDK.OS", "Android");
        metadata.put("Xmp.IDM.MobileSDK.OSVersion", Build.VERSION.RELEASE);
        metadata.put("Xmp.IDM.MobileSDK.DeviceManufacturer", Build.MANUFACTURER);
        metadata.put("Xmp.IDM.MobileSDK.DeviceModel", Build.MODEL);
        metadata.put("Xmp.IDM.MobileSDK.Version", "5.2.1");
        metadata.put("Xmp.IDM.MobileSDK.Camera", "Rear");
        metadata.put("Xmp.IDM.MobileSDK.CompressionQuality", "" + (double) quality / 100.0D);
        metadata.put("Xmp.IDM.MobileSDK.CompressionType", "JPEG");
        metadata.put("Xmp.IDM.MobileSDK.CaptureMode", captureMode);
        metadata.put("Xmp.IDM.MobileSDK.DocumentType", "" + documentType);
        metadata.put("Xmp.IDM.MobileSDK.Locale", "" + "en");
        metadata.put("Xmp.IDM.MobileSDK.LivenessSelfie", "" + livenessSelfie);
        metadata.put("Xmp.IDM.MobileSDK.EnableFlashCapture", "" + enableFlashCapture);
        metadata.put("Xmp.IDM.MobileSDK.APIUsed", "Camera");
        metadata.put("Xmp.IDM.MobileSDK.CaptureType", "Live");
        metadata.put("Xmp.IDM.MobileSDK.FlashUsed", "" + false);
        metadata.put("Xmp.IDM.MobileSDK.IsAccessibilityEnabled", "" + accessibilityEnabled);
        // Portrait wins over the landscape flag, and when documentKind is 2 the DocumentType
        // written above is replaced by PASSPORT_PORTRAIT; otherwise IsLandscapeLeft is the
        // negation of landscapeRight.
        if (portrait) {
            metadata.put("Xmp.IDM.MobileSDK.IsPortrait", "true");
            metadata.put("Xmp.IDM.MobileSDK.IsLandscapeLeft", "false");
            if (documentKind == 2) {
                metadata.put("Xmp.IDM.MobileSDK.DocumentType", "PASSPORT_PORTRAIT");
            }
        } else {
            metadata.put("Xmp.IDM.MobileSDK.IsPortrait", "false");
            metadata.put("Xmp.IDM.MobileSDK.IsLandscapeLeft", "" + !landscapeRight);
        }

        metadata.put("Xmp.IDM.MobileSDK.ImageDPI", "" + dpi);
        // A null barcode map adds nothing; each key must be a String or the cast throws, and it is
        // passed with the 2DBarcode prefix to LookupUtil.concat to form its metadata key, keeping
        // the original value.
        if (barcodeData != null) {
            Iterator keys = barcodeData.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                metadata.put(LookupUtil.concat("Xmp.IDM.MobileSDK.2DBarcode.", key), barcodeData.get(key));
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        String timeZoneId = format.getTimeZone().getID();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        metadata.put("Xmp.IDM.MobileSDK.TimeStamp", "" + format.format(now));
        metadata.put("Xmp.IDM.MobileSDK.TimeZone", "" + timeZoneId);
        return metadata;
    }

    /**
     * Always compresses at quality 100, independent of any quality passed to the metadata
     * builders; the returned array is the whole JPEG stream.
     */
    public static byte[] bitmapToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Decodes full pixels into 32-bit ARGB; BitmapFactory returns null when the bytes are not a
     * decodable image, and a null array throws.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Sizes the buffer from available() and reads once, returning the bytes as UTF-8 text; any
     * exception, such as a missing asset, yields null instead of propagating.
     */
    public static String readConfigAsset(Context context) {
        String result;
        try {
            InputStream stream = context.getAssets().open("documentConfiguration.json");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            result = new String(buffer, "UTF-8");
            return result;
        } catch (Exception e) {
            result = null;
            return result;
        }
    }

    /**
     * A null dateTime is replaced by the current UTC time in the same MM/dd/yyyy HH:mm:ss pattern;
     * the same string fills all three EXIF date keys.
     */
    public static HashMap<String, String> buildExifDates(String dateTime) {
        if (dateTime == null) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            dateTime = format.format(now);
        }

        HashMap exif = new HashMap<String, String>();
        exif.put("Exif.Image.DateTime", "" + dateTime);
        exif.put("Exif.Photo.DateTimeDigitized", "" + dateTime);
        exif.put("Exif.Photo.DateTimeOriginal", "" + dateTime);
        return exif;
    }

    /**
     * Loads the typeface once into the static font field; later calls return the cached instance
     * regardless of the context passed.
     */
    public static Typeface loadFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/catfishairFont.ttf");
        }

        return font;
    }

    /**
     * Returns the bitmap rotated by the given degrees with filtering; a 90 degree turn makes a
     * 640x480 image 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
