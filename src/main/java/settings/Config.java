package settings;

/**
 * Settings handed to the WebAuthn dialogs (KeySelectionDialog, VerificationErrorDialog) by their
 * owner; the dialogs keep it and read no value from it.
 */
public class Config {
}
