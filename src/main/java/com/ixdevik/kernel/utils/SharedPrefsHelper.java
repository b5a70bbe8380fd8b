package com.ixdevik.kernel.utils;

import android.text.TextUtils;

import storage.SecurePreferences;

/**
 * Wraps one static SecurePreferences shared by every instance; calls made before prefs is set
 * return defaults or write nothing.
 */
public final class SharedPrefsHelper {

    public static SecurePreferences prefs;
    public static SharedPrefsHelper instance;

    /**
     * Returns false both for a missing key and when prefs is unset.
     */
    public final boolean getBoolean(String str) {
        SecurePreferences prefs2 = prefs;
        if (prefs2 != null) {
            return prefs2.getBoolean(str, false);
        }
        return false;
    }

    public final int getInt(String str) {
        SecurePreferences prefs2 = prefs;
        if (prefs2 != null) {
            return prefs2.getInt(str, 0);
        }
        return 0;
    }

    /**
     * A missing key gives "", but an unset prefs gives null, so callers must handle both.
     */
    public final String getString(String str) {
        SecurePreferences prefs2 = prefs;
        if (prefs2 != null) {
            return prefs2.getString(str, "");
        }
        return null;
    }

    /**
     * Unlike the other methods, this needs prefs set first; all keys are removed in one edit and a
     * single apply.
     */
    public final void remove(String... strArr) {
        SecurePreferences.SecureEditor edit = (SecurePreferences.SecureEditor) prefs.edit();
        for (String remove : strArr) {
            edit.remove(remove);
        }
        edit.apply();
    }

    public final void putBoolean(String str, boolean z) {
        SecurePreferences prefs2 = prefs;
        // A null or empty key is dropped silently, with no write.
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SecurePreferences.SecureEditor edit = (SecurePreferences.SecureEditor) prefs.edit();
            edit.putBoolean(str, z);
            edit.apply();
        }
    }

    public final void putInt(String str, int i) {
        SecurePreferences prefs2 = prefs;
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SecurePreferences.SecureEditor edit = (SecurePreferences.SecureEditor) prefs.edit();
            edit.putInt(str, i);
            edit.apply();
        }
    }

    public final void putLong(String str, long j) {
        SecurePreferences prefs2 = prefs;
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SecurePreferences.SecureEditor edit = (SecurePreferences.SecureEditor) prefs.edit();
            edit.putLong(str, j);
            edit.apply();
        }
    }

    public final void putString(String str, String str2) {
        SecurePreferences prefs2 = prefs;
        if (prefs2 != null && !TextUtils.isEmpty(str)) {
            SecurePreferences.SecureEditor edit = (SecurePreferences.SecureEditor) prefs.edit();
            edit.putString(str, str2);
            edit.apply();
        }
    }
}
