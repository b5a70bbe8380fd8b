package com.ixdevik.kernel.utils;

/**
 * Intent extra keys shared by the restore-by-QR screens.
 */
public final class Constants {
    /** The wallet contents read from the old device's QR frames. */
    public static final String QR_RESTORE_DATA = "QR_RESTORE_DATA";
    /** Why the QR scan ended without data; one of RestoreErrorCodes' codes. */
    public static final String RESTORE_ERROR_CODE = "RESTORE_ERROR_CODE";
}
