/*
 * Caches strings in a private SharedPreferences file and stores each value's expiry time in
 * milliseconds under the key plus "_expiration". Call initialize before anything else: until then
 * getInstance returns null and the preferences are unset.
 */
package com.ixdevik.blockid.sdk.cacheManager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

@Keep
public class BIDCacheManager {
    
    private final static String K_BID_API_CACHE = "BID_API_CACHE";
    private final static String K_EXPIRATION = "_expiration";
    private static BIDCacheManager sharedInstance;
    private static SharedPreferences sharedPreferences;

    private BIDCacheManager() {
        // Prevent from being instantiated
    }

    public static BIDCacheManager getInstance() {
        return sharedInstance;
    }

    public static void initialize(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(K_BID_API_CACHE, Context.MODE_PRIVATE);
        }

        if (sharedInstance == null) {
            sharedInstance = new BIDCacheManager();
        }
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public String get(String key) {
        // A key with no stored expiry reads as 0, so a missing entry counts as expired and is
        // cleaned up.
        final long expiration = sharedPreferences.getLong(key + K_EXPIRATION, 0);
        // An entry stays readable up to and including its expiry millisecond.
        if (expiration >= System.currentTimeMillis()) {
            String data = sharedPreferences.getString(key, null);
            return data;
        } else {
            remove(key);
            return null;
        }
    }

    public void put(String key, String value, long expiration) {
        // The expiration argument is a lifetime in milliseconds from now, so put(k, v, 60000)
        // keeps v readable for one minute.
        final long expirationTime = System.currentTimeMillis() + expiration;
        sharedPreferences.edit().putString(key, value).putLong(key + K_EXPIRATION, expirationTime).apply();
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).remove(key + K_EXPIRATION).apply();
    }
}
