/*
 * Holds a proxy's host, port and credentials as plain public fields that callers set directly.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.proxy;

import androidx.annotation.Keep;

@Keep
public class ProxyDetails {

    public String host;
    public String userName;
    public String password;
    public int port;
}
