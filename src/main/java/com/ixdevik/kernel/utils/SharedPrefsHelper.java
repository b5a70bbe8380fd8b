/*
 * Provides typed get, put and remove calls over one static encrypted preference store. Each getter
 * reads the static field once into a local. When the store is unset, the getters fall back to
 * false, 0 or null; when the key is absent, they fall back to false, 0 or an empty string. Every
 * put and remove goes through its own editor and apply(), so the change is visible in memory at
 * once and written to disk in the background.
 */
package com.ixdevik.kernel.utils;

import android.text.TextUtils;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;

/**
 * Wraps one static EncryptedSharedPreferences shared by every instance; calls made before prefs is set
 * return defaults or write nothing.
 */
public final class SharedPrefsHelper {

    public static EncryptedSharedPreferences prefs;
    public static SharedPrefsHelper instance;

    public final boolean getBoolean(String str) {
        EncryptedSharedPreferences prefs2 = prefs;
        if (prefs2 != null) {
            return prefs2.getBoolean(str, false);
        }
        return false;
    }

    public final int getInt(String str) {
        EncryptedSharedPreferences prefs2 = prefs;
        if (prefs2 != null) {
            return prefs2.getInt(str, 0);
        }
        return 0;
    }

    public final String getString(String str) {
        EncryptedSharedPreferences prefs2 = prefs;
        if (prefs2 != null) {
            // An absent key gives an empty string but an unset store gives null, so a null check
            // tells the two cases apart.
            return prefs2.getString(str, "");
        }
        return null;
    }

    /**
     * All keys share one editor and a single apply(), so the removals land together.
     */
    public final void remove(String... strArr) {
        SharedPreferences.Editor edit = prefs.edit();
        for (String remove : strArr) {
            edit.remove(remove);
        }
        edit.apply();
    }

    public final void putBoolean(String str, boolean z) {
        EncryptedSharedPreferences prefs2 = prefs;
        // TextUtils.isEmpty is true for null as well as an empty string, so either kind of key is
        // ignored; the same guard covers every put.
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(str, z);
            edit.apply();
        }
    }

    public final void putInt(String str, int i) {
        EncryptedSharedPreferences prefs2 = prefs;
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(str, i);
            edit.apply();
        }
    }

    public final void putLong(String str, long j) {
        EncryptedSharedPreferences prefs2 = prefs;
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(str, j);
            edit.apply();
        }
    }

    public final void putString(String str, String str2) {
        EncryptedSharedPreferences prefs2 = prefs;
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(str, str2);
            edit.apply();
        }
    }
}
