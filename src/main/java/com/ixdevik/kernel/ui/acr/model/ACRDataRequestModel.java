/*
 * Holds the nine string values of an ACR data request. They are set only by the constructor and
 * have no getters, so they can be read only through reflection. @Keep keeps code shrinking from
 * removing or renaming these fields.
 */
package com.ixdevik.kernel.ui.acr.model;

import androidx.annotation.Keep;

@Keep
public class ACRDataRequestModel {

    private final String did;
    private final String sender;
    private final String code;
    private final String os;
    private final String ial;
    private final String pushid;
    private final String provider;
    private final String eventData;
    private final String phoneNumber;

    public ACRDataRequestModel(String did, String sender, String code, String os, String ial, String pushid, String provider, String eventData, String phoneNumber) {
        this.did = did;
        this.sender = sender;
        this.code = code;
        this.os = os;
        this.ial = ial;
        this.pushid = pushid;
        this.provider = provider;
        this.eventData = eventData;
        this.phoneNumber = phoneNumber;
    }
}
