/*
 * Holds one message gateway entry: its name, SMS service number and whether it is active.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.messageGateway;

import androidx.annotation.Keep;

@Keep
public class MessageGateway
{
    public String name;
    public String smsServiceNumber;
    public boolean active;
}
