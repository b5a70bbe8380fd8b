/*
 * Immutable value pairing a linked account with its tenant's logo, name and display flag. The logo
 * arrives as an encoded string and is decoded once, so each getBitmap call returns the same
 * Bitmap. @Keep preserves the class when code shrinking runs.
 */
package com.ixdevik.kernel.ui.manageaccount;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import app.image.Base64BitmapDecoder;

@Keep
public class UserAccount {
    private final BIDLinkedAccount mBIDLinkedAccount;
    private final Bitmap mBitmap;
    private final String mTenantName;
    private final boolean mDisplayTenantInfoForPersona;

    public UserAccount(BIDLinkedAccount bidLinkedAccount, String bitmap, String tenantName, boolean displayTenantInfoForPersona) {
        mBIDLinkedAccount = bidLinkedAccount;
        // Decoding happens here at construction, so the adapter's repeated binds reuse this result
        // instead of decoding per row.
        mBitmap = Base64BitmapDecoder.decode(bitmap);
        mTenantName = tenantName;
        mDisplayTenantInfoForPersona = displayTenantInfoForPersona;
    }

    public BIDLinkedAccount getBIDLinkedAccount() {
        return mBIDLinkedAccount;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getTenantName() {
        return mTenantName;
    }

    public boolean isDisplayTenantInfoForPersona() {
        return mDisplayTenantInfoForPersona;
    }
}
