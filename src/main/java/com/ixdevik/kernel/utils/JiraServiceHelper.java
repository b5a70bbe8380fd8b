/*
 * Holds two nested types kept from code shrinking: a response carrying id, key and self strings,
 * and a callback that reports a status flag, a message and an ErrorManager.ErrorResponse.
 */
package com.ixdevik.kernel.utils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

public final class JiraServiceHelper {
    public static JiraServiceHelper instance;

    @Keep
    public static class JiraCreateIssueResponse {
        public String id;
        public String key;
        public String self;
    }

    @Keep
    public interface JiraServiceResponse {
        void onJiraServiceResponse(boolean status, String message, ErrorManager.ErrorResponse errorResponse);
    }
}
