/*
 * Builds a two-entry array tagged 0x26 that holds a dnsName string and a value string.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import java.util.Objects;

public class TaggedStringModel extends ArrayModel {

    public TaggedStringModel(UnicodeStringModel dnsName, UnicodeStringModel value) {
        setTagModel(0x26);
        add(Objects.requireNonNull(dnsName));
        add(Objects.requireNonNull(value));
    }

    public UnicodeStringModel getString() {
        // Index 1 is the value; index 0 holds dnsName.
        return (UnicodeStringModel) getDataModels().get(1);
    }

}
