/*
 * Names every analytics event the helper can send. AnalyticsHelper writes a constant's name() as
 * the event_name, so renaming a constant changes the name that is reported.
 */
package com.ixdevik.blockid.sdk.analytics;

public enum AnalyticsEvent {
    E_WALLET_CREATED,
    E_DOC_SCANNED,
    E_DOC_RFID_SCANNED,
    E_DOC_REGISTERED,
    E_DOC_REMOVED,
    E_DOCS_REQUESTED,
    E_SESSION_AUTH,
    E_QR_SCANNED,
    E_ACCOUNT_LINK,
    E_ACCOUNT_UNLINK,
    E_SDK_LOGIN,
    E_SDK_LOCK,
    E_SDK_UNLOCK,
    E_DATA_ENCRYPTION,
    E_DATA_DECRYPTION,
    E_MNEMONIC_REQUEST,
    E_ACR_PHONE_REQUIRED,
    E_ACR_REDEMPTION,
    E_SDK_RESET,
    E_ACCOUNT_REMOVED,
    E_ORPHAN_ACCOUNT_REMOVED
}
