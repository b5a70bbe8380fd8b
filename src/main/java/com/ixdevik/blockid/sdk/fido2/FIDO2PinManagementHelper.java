package com.ixdevik.blockid.sdk.fido2;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

/**
 * Process-wide singleton holding one callback and one method. Starting a new operation replaces
 * the callback and method of any earlier one.
 */
@Keep
public class FIDO2PinManagementHelper  {

    private static FIDO2PinManagementHelper sharedInstance;
    private FIDO2PinManagementCallback mCallback;
    private PINMethod pinMethod;

    /**
     * Gets the singleton instance of {@code FIDO2PinManagementHelper}.
     * <p>
     * If the instance is not already created, it initializes a new one.
     *
     * @return the shared instance of {@code FIDO2PinManagementHelper}
     */
    public static FIDO2PinManagementHelper getInstance() {
        // Lazy creation, without locking.
        if (sharedInstance == null)
            sharedInstance = new FIDO2PinManagementHelper();
        return sharedInstance;
    }

    private void openPINManagementActivity(Activity activity, String oldPin, String newPin) {
        Intent intent = new Intent(activity, FIDO2PINManagementActivity.class);
        intent.putExtra("securityKeyOldPIN", oldPin);
        intent.putExtra("securityKeyNewPIN", newPin);
        activity.startActivity(intent);
    }

    /**
     * Sets a PIN on the security key.
     *
     * @param activity the activity
     * @param pinCode  the pin code
     * @param callback the callback
     */
    public void setPIN(Activity activity, String pinCode, FIDO2PinManagementCallback callback) {
        // Callback and method must be stored before the activity starts, since its onCreate reads
        // the method from here.
        sharedInstance.mCallback = callback;
        setPinMethod(PINMethod.SET_PIN);
        // The PIN travels in the old-PIN extra, which is what the activity's SET_PIN branch reads.
        openPINManagementActivity(activity, pinCode, null);
    }


    /**
     * Changes the PIN of the security key from the old PIN to the new PIN.
     *
     * @param activity the activity
     * @param oldPin   the old pin
     * @param newPin   the new pin
     * @param callback the callback
     */
    public void changePIN(Activity activity, String oldPin, String newPin, FIDO2PinManagementCallback callback) {
        sharedInstance.mCallback = callback;
        setPinMethod(PINMethod.CHANGE_PIN);
        openPINManagementActivity(activity, oldPin, newPin);
    }

    /**
     * Checks whether a PIN is set on the security key.
     *
     * @param activity the activity
     * @param callback the callback
     */
    public void isPINConfigured(Activity activity, FIDO2PinManagementCallback callback) {
        sharedInstance.mCallback = callback;
        setPinMethod(PINMethod.IS_PIN_CONFIGURED);
        openPINManagementActivity(activity, null, null);
    }

    public void resetSecurityKey(Activity activity, FIDO2PinManagementCallback callback) {
        sharedInstance.mCallback = callback;
        setPinMethod(PINMethod.RESET);
        openPINManagementActivity(activity, null, null);
    }

    /**
     * Requires a callback stored by one of the start methods. It is not cleared afterwards, so
     * later results reach the same listener.
     */
    public void fido2PinManagementActivityCallback(boolean success, PINMethod pinMethod, ErrorManager.ErrorResponse errorResponse) {
        sharedInstance.mCallback.onFido2PinManagementResponse(success, pinMethod, errorResponse);
    }

    public void setPinMethod(PINMethod pinMethod) {
        sharedInstance.pinMethod = pinMethod;
    }


    @Keep
    public enum PINMethod {
        IS_PIN_CONFIGURED,
        SET_PIN,
        CHANGE_PIN,
        RESET
    }

    public PINMethod getPinMethod() {
        return sharedInstance.pinMethod;
    }
}
