/*
 * Catalog of fixed English reset reasons, each constant holding one message string. getMessage()
 * returns that string unchanged, and the two overloads append auth or error details in parentheses
 * after a space. Null arguments to the overloads appear as the text "null" through string
 * concatenation.
 */
package com.ixdevik.kernel.utils;

import androidx.annotation.Keep;

@Keep
public enum ResetSDKMessages {

    SDK_NOT_READY("Reset app SDK is not ready yet"),
    SDK_NOT_READY_WITH_DEEP_LINK("Reset app SDK is not ready yet, while click on deep link"),
    WALLET_GENERATION_FAILED("Wallet generation failed during registration"),
    BACK_PRESS_ACCOUNT_BACKUP_SCR("Back press from Account backup"),
    BACK_PRESS_MNEMONIC_PHRASE_INFO("Back press from Mnemonic phrase Info screen"),
    WRONG_LOGIN_ATTEMPTS_PIN("10 times wrong login attempts using PIN"),
    WRONG_LOGIN_ATTEMPTS_BIOMETRICS("10 times wrong login attempts using biometrics"),
    BACK_PRESS_RESTORE_OPTION_SCR("Back press from Restore option screen"),
    BACK_PRESS_RESTORE_INFO_SCR("Back press from Restore via QR info screen"),
    BACK_PRESS_FROM_ENTER_MNEMONICS_SCR("Back press from Enter Mnemonic Phrase screen"),
    WALLET_GENERATION_FAILED_VIA_MNEMONIC_PHRASES("Wallet generation failed during restore via Mnemonic Phrase"),
    /**
     * Messages ending in "via " carry a trailing space, so text appended directly reads as one
     * phrase.
     */
    BACK_PRESS_FROM_RESTORE_VIA("Back press from Restore via "),
    PRIMARY_AUTH_CAN_NOT_BE_REGISTERED_DURING_RESTORE("Primary auth can not be registered during restore via "),
    /**
     * Holds %1$s and %2$s placeholders that none of this enum's methods fill; they stay literal
     * unless the caller passes getMessage() to String.format with two arguments.
     */
    BACK_PRESS_FROM_PRIMARY_AUTH("Back press from primary auth %1$s registration during restore via %2$s"),
    REGISTRATION_FAILED_RESTORE_MNEMONIC_SCR("Registration tenant failed during restore via MnemonicPhrase."),
    REGISTRATION_FAILED_DURING_QR("Registration tenant failed during restore via QR"),
    FETCH_WALLET_FAILED_RESTORE_MNEMONIC_SCR("Fetch wallet failed during restore via MnemonicPhrase."),
    FETCH_WALLET_FAILED_DURING_QR("Fetch wallet failed during restore via QR"),
    /**
     * Through getMessage(int, String) the trailing space gives a double space:
     * FAILED_RESTORE_VIA.getMessage(3, "QR") yields "Failed to restore via  ((3) QR)".
     */
    FAILED_RESTORE_VIA("Failed to restore via "),
    FAILED_LIVEID_VERIFICATION_3_TIMES_DURING_RESTORE("Failed LiveID verification 3 times during restore via "),
    FAILED_LIVEID_VERIFICATION_DURING_RESTORE("Failed LiveID verification during restore via "),
    BACK_PRESS_FROM_LIVEID_VERIFICATION_DURING_RESTORE("Back press from LiveID verification during restore via "),
    FAILED_PIN_VERIFICATION_3_TIMES_DURING_RESTORE("Failed PIN verification 3 times during restore via "),
    BACK_PRESS_FROM_PIN_VERIFICATION_DURING_RESTORE("Back press from PIN verification during restore via "),

    // Data Transfer Messages
    RESET_APP_AFTER_ACKNOWLEDGEMENT_FROM_BLOCKID("Reset Northwind app after getting acknowledgment from BlockID"),
    RESET_BLOCKID_DURING_DATA_TRANSFER("Reset BlockID app when Northwind app wants to transfer data to BlockID"),
    BACK_PRESS_DURING_DATA_TRANSFER_FROM_VERIZONID_TO_BLOCKID("Back press on BlockID during data transfer"),
    BACK_PRESS_DURING_DATA_TRANSFER_FROM_BLOCKID_TO_VERIZONID("Back press on Northwind during data transfer"),

    /**
     * Constants from here on name the failing step inside the data transfer flow.
     */
    REGISTER_TENANT_FAILED_DURING_DATA_TRANSFER("Register tenant failed during Northwind to BlockID transfer"),
    RESTORATION_FAILED_DURING_DATA_TRANSFER("Restoration failed during Northwind to BlockID transfer"),
    FETCH_CONFIG_FAILED_DURING_DATA_TRANSFER("Fetch config failed during Northwind to BlockID transfer"),
    WALLET_GENERATION_FAILED_DURING_DATA_TRANSFER("Wallet generation failed during Northwind to BlockID transfer"),
    BACK_PRESS_FROM_AUTH_REG_FAILED_DURING_DATA_TRANSFER("Back press from Auth registration failed during Northwind to BlockID transfer"),

    PIN_VERIFICATION_FAILED_DURING_DATA_TRANSFER("PIN verification failed during Northwind to BlockID transfer"),
    BACK_PRESS_PIN_REGISTRATION_DURING_DATA_TRANSFER("Back press from PIN registration during Northwind to BlockID transfer"),
    PIN_REGISTRATION_FAILED_DURING_DATA_TRANSFER("PIN registration failed during Northwind to BlockID transfer"),
    BACK_PRESS_PIN_VERIFICATION_DURING_DATA_TRANSFER("Back press from PIN verification during Northwind to BlockID transfer");


    /**
     * Fixed per constant at declaration; all three getters build on it.
     */
    private final String message;

    ResetSDKMessages(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Example: SDK_NOT_READY.getMessage("PIN", 2, "abc") yields "Reset app SDK is not ready yet
     * PIN ((2) abc)".
     */
    public String getMessage(String authName, int authType, String authValue) {
        return message + " " + authName + " ((" + authType + ") " + authValue + ")";
    }

    /**
     * The error number goes in the inner parentheses, followed by authType, with no auth name.
     */
    public String getMessage(int error, String authType) {
        return message + " ((" + error + ") " + authType + ")";
    }
}
