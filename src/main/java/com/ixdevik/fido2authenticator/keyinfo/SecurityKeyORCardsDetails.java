package com.ixdevik.fido2authenticator.keyinfo;

/**
 * Holder for how commands reach a security key and how the NFC connection behaves.
 */
public class SecurityKeyORCardsDetails {
    /**
     * Transport used to send commands to a security key.
     */
    public enum TransmissionType {
        NFC,
        USB_CCID,
        USB_CTAPHID
    }

    /**
     * Plain holder of public mutable flags. Every flag is false unless the caller sets it.
     */
    public static class SecurityKeyConfig {
        /**
         * Keep the NFC connection open across multiple commands. Default is false.
         */
        public boolean isMultipleNFCConnectionRequired = false;

        /**
         * Discovery sound setting used for NFC reader mode. Default is false.
         */
        public boolean isNfcDiscoverySoundRequired = false;

        /**
         * Ignore the NFC tag after use so later scans skip it. Default is false.
         */
        public boolean isIgnoreNFCTagAfterUse = false;
    }

}
