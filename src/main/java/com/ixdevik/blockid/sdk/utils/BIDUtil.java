/*
 * Collects stateless helpers: date parsing and checks, MD5 and SHA digests written as hex (some
 * prefixed with the fixed bytes from getSalt), device naming, Play Services detection, and Gson
 * conversions between objects, JSON strings and maps. The methods share no state except those salt
 * bytes. createObjectMD5 builds on objectToJSONString, and the SHA helpers share bin2hex.
 */
package com.ixdevik.blockid.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.GoogleApiAvailability;

@Keep
public class BIDUtil {

    /**
     * True only for a non-null, non-empty string of ASCII digits; any separator or sign makes it
     * false, and the length is not checked.
     */
    public static boolean validateDate(String birthDate) {
        return birthDate != null && !birthDate.equals("") && birthDate.matches("[0-9]+");
    }

    /**
     * Returns true when the value is unusable: the key is absent, the value is null, or its string
     * form is empty.
     */
    public static boolean validateMapKeys(LinkedHashMap<String, Object> hashMap, String attributeKey) {
        return !hashMap.containsKey(attributeKey) || hashMap.get(attributeKey) == null || TextUtils.isEmpty(hashMap.get(attributeKey).toString());
    }

    /**
     * Here dateFormat is the text and s is the pattern. Formatting the parsed date back and
     * comparing rejects input the lenient parser would roll over, such as a month of 13; any parse
     * failure also yields null.
     */
    private static Date stringToDate(String dateFormat, String s) {
        try {
            Date date = new SimpleDateFormat(s).parse(dateFormat);
            if (new SimpleDateFormat(s).format(date).equals(dateFormat)) return date;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Tries year-first yyyyMMdd before month-first MMddyyyy, so text that is valid in both is read
     * year-first.
     */
    public static Date getFormattedDate(String dateFormat) {
        Date date = stringToDate(dateFormat, "yyyyMMdd");
        if (date != null) {
            return date;
        }
        return stringToDate(dateFormat, "MMddyyyy");
    }

    /**
     * Hashes the salt, then the object's JSON. BigInteger drops leading zeros, so the hex can be
     * shorter than 32 characters. A null string from objectToJSONString or a missing MD5 provider
     * gives null.
     */
    public static <T> String createObjectMD5(T data) {
        String objectStr = BIDUtil.objectToJSONString(data, true);
        if (objectStr == null) return null;
        MessageDigest md = null;
        String md5 = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(getSalt());
            md.update(objectStr.getBytes());
            md5 = new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    public static boolean isGMSAvailable(Context mContext) {
        // Zero is ConnectionResult.SUCCESS; any other status counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == 0;
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array; a null array gives an empty list.
     */
    public static List<JSONObject> convertArrayToList(JSONArray array) {
        List<JSONObject> listdata = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    listdata.add(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return listdata;
    }

    /**
     * Each byte is appended without zero padding, so 0x0a adds "a" and the result can be under 32
     * characters; md5HashV1 pads instead, so the two differ for such digests.
     */
    public static String md5HashV0(String normal) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(normal.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte datum : messageDigest) {
                hexString.append(Integer.toHexString(0xFF & datum));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5;
    }

    /**
     * Pads each byte to two hex digits, so the result is always 32 characters.
     */
    public static String md5HashV1(String content) {
        String md5 = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte byteData[] = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte byteDatum : byteData) {
                String hex = Integer.toHexString(0xFF & byteDatum);
                if (hex.length() % 2 != 0)
                    hex = "0" + hex;
                sb.append(hex);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Any failure, including a null input, yields null rather than an exception.
     */
    public static String getSha256Hash(String sentence) {
        String result = null;
        try {
            result = bin2hex(Objects.requireNonNull(MessageDigest.getInstance("SHA-256")).digest(sentence.getBytes()));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The salt is fed before the data, so the result differs from getSHA512Hash for the same
     * input.
     */
    public static String getSHA512HashWithSalt(String data) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            messageDigest.reset();
            messageDigest.update(getSalt());
            result = bin2hex(messageDigest.digest(data.getBytes()));
        } catch (Exception e) {
        }
        return result;
    }

    public static String getSHA512Hash(String data) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            messageDigest.reset();
            result = bin2hex(messageDigest.digest(data.getBytes()));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Fixed bytes shared by createObjectMD5, getSHA512HashWithSalt and createImageMD; changing
     * them changes every salted digest.
     */
    private static byte[] getSalt() {
        return "DATA_SALT_PLACEHOLDER".getBytes();
    }

    /**
     * Writes two lowercase hex digits per byte, so a 64-byte SHA-512 digest gives 128 characters.
     */
    private static String bin2hex(byte[] data) {
        StringBuilder hash = new StringBuilder(data.length * 2);
        for (byte datum : data) {
            hash.append(String.format("%02x", datum & 0xff));
        }

        return hash.toString();
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model name already starts with it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String capitalize(String s) {
        // Only the first character is upper-cased; null or empty input gives an empty string.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        // Falls back to maker and model when the device name setting is missing or empty.
        if (TextUtils.isEmpty(name))
            name = getDeviceModelName();
        else name = capitalize(name);

        return name;
    }

    public static String createImageMD(Bitmap bitmapImage) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(getSalt());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG ignores the quality argument; the compressed bytes follow the salt in the
            // digest.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] image = stream.toByteArray();
            messageDigest.update(image);

            byte[] messageDigest1 = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest1) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                if (h.length() % 2 != 0)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static boolean isExpired(String input) {

        // Empty or unparsable input counts as expired.
        if (TextUtils.isEmpty(input))
            return true;

        // Expects UTC timestamps with milliseconds and a literal Z; expired means the current time
        // is strictly after that instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date d1 = Calendar.getInstance().getTime();
        Date d2;

        try {
            d2 = sdf.parse(input);
        } catch (ParseException e) {
            return true;
        }

        if (d2 == null)
            return true;
        return d1.after(d2);
    }

    public static Date getCurrentDate() {
        Date finalCurrentDate;
        // Formatting to yyyyMMdd and parsing back drops the time of day, giving local midnight of
        // today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(Calendar.getInstance().getTime());
        try {
            finalCurrentDate = new SimpleDateFormat("yyyyMMdd").parse(currentDate);
        } catch (ParseException e) {
            return null;
        }
        return finalCurrentDate;
    }

    public static LinkedHashMap<String, Object> convertObjectToMap(Object data) {
        if (data == null) return null;
        // Round-trips through JSON; Gson maps numbers in an Object-typed map to Double, so an int
        // field of 3 comes back as 3.0.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonElement = gson.toJson(data);
        return gson.fromJson(jsonElement, new TypeToken<LinkedHashMap<String, Object>>(){}.getType());
    }

    public static String getBase64FromBytes(byte[] imageBytes) {
        return android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);
    }

    public static <T> String objectToJSONString(T object, Boolean isprettyprint) {
        Gson gson;
        // true only disables HTML escaping and does not indent; false uses a default Gson that
        // escapes characters such as < and =. A null Boolean throws on unboxing.
        if (isprettyprint)
            gson = new GsonBuilder().disableHtmlEscaping().create();
        else gson = new Gson();
        return gson.toJson(object);
    }

    public static <T> T JSONStringToObject(String json, Class<T> classOfT) {
        T ex;
        try {
            // Malformed JSON or a type mismatch gives null instead of an exception.
            ex = new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
        return ex;
    }

    public static long getTimestampDifference(long serverTimestamp, long clientTimestamp) {
        long DIFFERENCE_TO_BE_IN_MS = 60 * 60 * 1000;//milliseconds
        long DIFFERENCE_TO_BE_IN_SEC = 60 * 60;

        long timestampDiff = clientTimestamp - serverTimestamp;
        // Truncates the difference toward zero to whole hours, then converts to seconds: 5,400,000
        // ms is 1 hour, giving 3600, and -5,400,000 gives -3600.
        timestampDiff = (timestampDiff / DIFFERENCE_TO_BE_IN_MS) * DIFFERENCE_TO_BE_IN_SEC;
        return timestampDiff;
    }
}
