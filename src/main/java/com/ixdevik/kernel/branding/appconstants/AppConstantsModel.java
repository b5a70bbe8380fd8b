/*
 * Read-only set of app behaviour switches, two auth strings and an about-us text. No constructor
 * or setter assigns a field, so every value comes from filling the object from outside. @Keep
 * stops code shrinking from stripping or renaming the class. An unset field reads as false for
 * booleans and null for strings, and several getters differ from their field names.
 */
package com.ixdevik.kernel.branding.appconstants;

import androidx.annotation.Keep;

@Keep
public class AppConstantsModel {

    /**
     * Plain strings with no checking here, so null means the value was never supplied.
     */
    private String primaryAuth;
    private String loginAuth;

    private boolean isAccountLinkingMandatory;
    private boolean enableResetPasswordOption;
    private boolean fetchManagedConfiguration;
    private boolean isEulaEnabled;
    private boolean showQRScannerOnLaunch;
    private boolean isRestoreEnabled;
    private boolean isRestoreViaQREnabled;
    private boolean isMigrationRequired;
    private boolean isMnemonicScreenRequired;
    private boolean showLogoOnHomeScreen;
    private boolean showOTPAsDefaultWidget;
    private boolean isFIDOLinkingRequired;
    private boolean isPushNotificationAlertRequired;
    private boolean isBiometricFlowEnabled;
    private boolean isPushyRequired;
    private String aboutUs;
    /**
     * Each removable flag maps to one getter; for example, isPPRemovable reads ppRemovable and
     * isDLRemovable reads dlRemovable.
     */
    private boolean ppRemovable;
    private boolean dlRemovable;
    private boolean deviceAuthRemovable;
    private boolean isEmailRemovable;
    private boolean isNationalIDRemovable;
    private boolean isPhoneRemovable;
    private boolean isSSNRemovable;
    private boolean shouldShow1KIcon;
    private boolean liveIdRemovable;
    private boolean isLiveIDMandatory;

    /**
     * Named exactly like its field, with no is or get prefix.
     */
    public boolean fetchManagedConfiguration() {
        return fetchManagedConfiguration;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public String getLoginAuth() {
        return loginAuth;
    }

    public String getPrimaryAuth() {
        return primaryAuth;
    }

    public boolean isBiometricFlowEnabled() {
        return isBiometricFlowEnabled;
    }

    public boolean isDLRemovable() {
        return dlRemovable;
    }

    public boolean isDeviceAuthRemovable() {
        return deviceAuthRemovable;
    }

    public boolean isEmailRemovable() {
        return isEmailRemovable;
    }

    public boolean isEnableResetPasswordOption() {
        return enableResetPasswordOption;
    }

    public boolean isEulaEnabled() {
        return isEulaEnabled;
    }

    public boolean isFIDOLinkingRequired() {
        return isFIDOLinkingRequired;
    }

    /**
     * Read independently of isLiveIdRemovable, so nothing here stops both from being true.
     */
    public boolean isLiveIDMandatory(){
        return isLiveIDMandatory;
    }

    public boolean isLiveIdRemovable() {
        return liveIdRemovable;
    }

    /**
     * Reads isAccountLinkingMandatory, so that setting is exposed under the magic-link name;
     * renaming one does not rename the other.
     */
    public boolean isMagicLinkMandatory() {
        return isAccountLinkingMandatory;
    }

    public boolean isMigrationRequired() {
        return isMigrationRequired;
    }

    public boolean isMnemonicScreenRequired() {
        return isMnemonicScreenRequired;
    }

    public boolean isNationalIDRemovable() {
        return isNationalIDRemovable;
    }

    public boolean isPPRemovable() {
        return ppRemovable;
    }

    public boolean isPhoneRemovable() {
        return isPhoneRemovable;
    }

    public boolean isPushNotificationAlertRequired() {
        return isPushNotificationAlertRequired;
    }

    public boolean isPushyRequired() {
        return isPushyRequired;
    }

    public boolean isRestoreEnabled() {
        return isRestoreEnabled;
    }

    public boolean isRestoreViaQREnabled() {
        return isRestoreViaQREnabled;
    }

    public boolean isSSNRemovable() {
        return isSSNRemovable;
    }

    public boolean isShowOTPAsDefaultWidget() {
        return showOTPAsDefaultWidget;
    }

    /**
     * Like showLogoOnHomeScreen and showQRScannerOnLaunch, this getter drops the is prefix and
     * keeps the field name.
     */
    public boolean shouldShow1KIcon() {
        return shouldShow1KIcon;
    }

    public boolean showLogoOnHomeScreen() {
        return showLogoOnHomeScreen;
    }

    public boolean showQRScannerOnLaunch() {
        return showQRScannerOnLaunch;
    }
}
