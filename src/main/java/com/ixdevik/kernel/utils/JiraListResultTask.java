/*
 * Stores a list, a result string and a service response callback as a request callback; it only
 * keeps the three values passed to its constructor.
 */
package com.ixdevik.kernel.utils;

import java.util.List;

import network.RequestCallback;

public final class JiraListResultTask implements RequestCallback {
    public final List list;
    public final String result;
    public final JiraServiceHelper.JiraServiceResponse response;

    public JiraListResultTask(List list, String str, JiraServiceHelper.JiraServiceResponse jiraServiceResponse) {
        this.list = list;
        this.result = str;
        this.response = jiraServiceResponse;
    }
}
