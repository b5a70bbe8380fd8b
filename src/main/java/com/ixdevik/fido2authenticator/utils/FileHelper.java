/*
 * Loads an asset file as a UTF-8 string through a lazily created singleton.
 */
package com.ixdevik.fido2authenticator.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text assets, such as the Lottie animation files.
 */
public final class FileHelper {

    private static FileHelper mSharedInstance;

    private FileHelper() {
    }

    public static synchronized FileHelper getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new FileHelper();
        }
        return mSharedInstance;
    }

    /**
     * Returns the asset's text as UTF-8, or null when it cannot be read.
     */
    public String loadString(String assetName, Context context) {
        // The try-with-resources block closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Chunks are collected as raw bytes and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("FileHelper", "Unable to read asset " + assetName, e);
            // A missing or unreadable asset is logged and yields null, so callers must check for
            // null.
            return null;
        }
    }
}
