package com.ixdevik.kernel.utils;

/**
 * Reasons a restore-by-QR scan ends without data, passed back under Constants.RESTORE_ERROR_CODE.
 */
public enum RestoreErrorCodes {
    CANCEL_REQUEST("cancel_request"),
    OFFLINE("offline");

    public final String code;

    RestoreErrorCodes(String code) {
        this.code = code;
    }
}
