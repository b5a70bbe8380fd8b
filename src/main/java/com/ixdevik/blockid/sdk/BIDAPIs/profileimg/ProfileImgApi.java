/*
 * Holds two @Keep payload wrappers: DataObject stores a base64 image string, and ProfileImgRequest
 * stores an already encrypted base64 string, each in one final field set by its constructor.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.profileimg;

import androidx.annotation.Keep;

public class ProfileImgApi {

    @Keep
    public class DataObject {
        private final String image_b64;

        public DataObject(String imageb64) {
            image_b64 = imageb64;
        }
    }

    @Keep
    public class ProfileImgRequest {
        private final String data;

        public ProfileImgRequest(String encryptedImgBase64) {
            data = encryptedImgBase64;
        }
    }
}
