/*
 * Lazily created shared helper whose only action opens the NFC discovery screen from a caller's
 * activity, passing no extras.
 */
package com.ixdevik.fido2authenticator;

import android.app.Activity;
import android.content.Intent;

import com.ixdevik.fido2authenticator.nfc.NFCDiscoveringActivity;

public class Fido2AuthenticatorHelper {

    private static Fido2AuthenticatorHelper mSharedInstance;

    private Fido2AuthenticatorHelper() {

    }

    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     */
    public static Fido2AuthenticatorHelper getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new Fido2AuthenticatorHelper();
        }
        return mSharedInstance;
    }


    public void discoverNfc(final Activity activity) {
        Intent discoveringIntent = new Intent(activity, NFCDiscoveringActivity.class);
        activity.startActivity(discoveringIntent);
    }
}
