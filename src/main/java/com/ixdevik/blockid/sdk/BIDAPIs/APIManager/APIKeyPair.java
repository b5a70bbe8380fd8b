/*
 * Holds the four keys an SDK client is set up with and derives two strings from them through
 * b_2.b().e, which here is always given the server key, then the private key, then a text.
 * getEncryptedLicenseKey passes the license key as that text; getRequestId first builds a fresh
 * JSON descriptor on each call and passes its string form.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.APIManager;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BlockIDSDK;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class APIKeyPair {
    private String mLicenseKey;
    private String mPrivateKey;
    private String mPublicKey;
    private String mServerKey;

    @SuppressWarnings("unused")
    private APIKeyPair() {
    }

    public APIKeyPair(String licenseKey, String privateKey, String publicKey, String serverKey) {
        mLicenseKey = licenseKey;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
        mServerKey = serverKey;
    }

    public String privateKey() {
        return mPrivateKey;
    }

    public String publicKey() {
        return mPublicKey;
    }

    public String serverKey() {
        return mServerKey;
    }

    public String licenseKey() {
        return mLicenseKey;
    }

    public String getEncryptedLicenseKey() {
        return b_2.b().e(mServerKey, mPrivateKey, mLicenseKey);
    }

    public String getRequestId(Context context) {
        String requestId = "";
        try {
            JSONObject requestObj = new JSONObject();
            // Timestamp in whole seconds: integer division drops the milliseconds, so 123456 ms
            // becomes 123.
            requestObj.put("ts", System.currentTimeMillis()/1000);
            requestObj.put("appid", context.getPackageName());
            requestObj.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // A new random UUID on each call makes every request descriptor differ, even within
            // the same second.
            requestObj.put("uuid", UUID.randomUUID().toString());
            requestObj.put("did", BlockIDSDK.getInstance().getDID());

            requestId = b_2.b().e(mServerKey, mPrivateKey, requestObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestId;
    }
}
