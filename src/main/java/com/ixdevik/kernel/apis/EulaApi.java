package com.ixdevik.kernel.apis;

import androidx.annotation.Keep;

/**
 * The EULA service: the web view fetches the EULA from the branding's address and
 * EulaFetchHandler reports its errors with these codes.
 */
public final class EulaApi {

    public static EulaApi instance;

    @Keep
    public enum EulaError {
        K_EULA_NOT_FOUND(404, "EULA not found");

        private final int code;
        private final String message;

        EulaError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
