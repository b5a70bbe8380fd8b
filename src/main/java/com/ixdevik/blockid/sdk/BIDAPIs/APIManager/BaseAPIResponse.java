package com.ixdevik.blockid.sdk.BIDAPIs.APIManager;

import androidx.annotation.Keep;

/**
 * The common answer of the SDK's server calls: data (usually the encrypted payload), message and
 * code (the status as text, "200" on success).
 */
@Keep
public class BaseAPIResponse {
    public String data;
    public String message;
    public String code;
}
