/*
 * Keeps one encrypted preferences store in static fields. initialize builds a master key and the
 * store once, and getInstance returns null until initialize succeeds. The getters and the put
 * methods fall back to defaults or false when the store is missing, while clearAll and removeKeys
 * use it directly.
 */
package com.ixdevik.blockid.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SecurePrefs {
    private static SharedPreferences prefs;
    private static SecurePrefs instance;

    /**
     * Preference names are encrypted with deterministic AES256-SIV, so lookups by name still work,
     * and values with AES256-GCM; the file name is the package name plus a fixed suffix.
     */
    public static void initialize(Context context) {
        if (prefs == null) {
            try {
                MasterKey.Builder builder = new MasterKey.Builder(context);
                builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                MasterKey masterKey = builder.build();
                prefs = EncryptedSharedPreferences.create(
                        context,
                        context.getPackageName() + "BID_SDK_VAULT",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException | IOException e) {
                // If no earlier call succeeded, this failure leaves both fields null, so
                // getInstance still returns null.
                return;
            }
        }
        if (instance == null) {
            instance = new SecurePrefs();
        }
    }

    public static SecurePrefs getInstance() {
        return instance;
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }

    /**
     * All keys are removed in one synchronous commit.
     */
    public void removeKeys(String... keysToRemove) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keysToRemove) {
            editor.remove(key);
        }
        editor.commit();
    }

    public boolean getBoolean(String key) {
        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public boolean putString(String key, String value) {
        // Empty keys are refused; the result is commit's success flag.
        if (prefs != null && !TextUtils.isEmpty(key)) {
            return prefs.edit().putString(key, value).commit();
        }
        return false;
    }

    public boolean putBoolean(String key, boolean value) {
        if (prefs != null && !TextUtils.isEmpty(key)) {
            return prefs.edit().putBoolean(key, value).commit();
        }
        return false;
    }

    public String getString(String key) {
        if (prefs != null) {
            // A missing key gives an empty string; null comes back only when the store is absent.
            return prefs.getString(key, "");
        }
        return null;
    }
}
