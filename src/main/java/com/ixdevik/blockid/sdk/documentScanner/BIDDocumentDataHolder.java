package com.ixdevik.blockid.sdk.documentScanner;

import androidx.annotation.Keep;

/**
 * The BIDDocumentDataHolder class holds the document scanner data and session ID.
 *
 */
@Keep
public enum BIDDocumentDataHolder {
    INSTANCE;
    /**
     * Single enum instance; all state is shared process-wide and read or written through the
     * static methods below.
     */
    private String documentData;
    private String sessionID;

    /**
     * Clears the document data.
     *
     */
    public static void clearData() {
        INSTANCE.documentData = null;
    }

    /**
     * Returns the document data.
     *
     */
    public static String getData() {
        return INSTANCE.documentData;
    }

    /**
     * Returns the session ID.
     *
     */
    public static String getSessionID() {
        return INSTANCE.sessionID;
    }

    /**
     * Checks whether the document data exists.
     *
     */
    public static boolean hasData() {
        return INSTANCE.documentData != null;
    }

    /**
     * Sets the document data.
     *
     * @param data The document data.
     */
    public static void setData(String data) {
        INSTANCE.documentData = data;
    }

    /**
     * Sets the session ID.
     *
     * @param sessionID The session ID.
     */
    public static void setSessonID(String sessionID) {
        INSTANCE.sessionID = sessionID;
    }
}
