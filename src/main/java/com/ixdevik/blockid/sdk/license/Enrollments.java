/*
 * Turns the module flags from BIDLicenseValidator into three groups of enrollment switches:
 * biometric, digital-document and personal. Each inner class reads the validator in its
 * constructor, so every new instance is a snapshot of the license at that moment. The get methods
 * return a fresh snapshot on each call. The is...Enabled methods build a new snapshot and report
 * whether any switch in a chosen subset of it is on.
 */
package com.ixdevik.blockid.sdk.license;

import androidx.annotation.Keep;

@Keep
public class Enrollments {
    private static final Enrollments sharedInstance = new Enrollments();

    private Enrollments() {
    }

    public static Enrollments getInstance() {
        return sharedInstance;
    }

    public BiometricAssets getBiometricAssets() {
        return new BiometricAssets();
    }

    public DigitalAssets getDigitalAssets() {
        return new DigitalAssets();
    }

    public PersonalAssets getPersonalAssets() {
        return new PersonalAssets();
    }

    /**
     * Always true, because the BiometricAssets constructor sets EnrollBiometric to true whatever
     * the license says.
     */
    public boolean isBiometricAssetsEnabled() {
        BiometricAssets enrollments = new BiometricAssets();
        return enrollments.EnrollPin || enrollments.ScanLiveID || enrollments.EnrollBiometric;
    }

    /**
     * EnrollHealthCard and EnrollImmunityCert are always false, so the result depends only on the
     * mod_dl, mod_pp, mod_nationalid and mod_ssn modules; EnrollIdentityDocument and
     * EnrollMiscDocument are not consulted.
     */
    public boolean isDigitalAssetsEnabled() {
        DigitalAssets enrollments = new DigitalAssets();
        return enrollments.ScanDL ||
                enrollments.ScanPP ||
                enrollments.EnrollHealthCard ||
                enrollments.EnrollImmunityCert ||
                enrollments.ScanNationalID ||
                enrollments.SSNEnrollment;
    }

    public boolean isPersonalAssetsEnabled() {
        PersonalAssets enrollments = new PersonalAssets();
        return enrollments.email || enrollments.phone;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing Enrollments, which the get and
     * is methods supply.
     */
    @Keep
    public class DigitalAssets {

        public boolean ScanDL;
        public boolean ScanPP;
        public boolean ScanNationalID;
        public boolean SSNEnrollment;
        public boolean EnrollIdentityDocument;
        public boolean EnrollMiscDocument;
        public boolean EnrollHealthCard;
        public boolean EnrollImmunityCert;

        public DigitalAssets() {
            ScanDL = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_dl);
            ScanPP = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_pp);
            ScanNationalID = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_nationalid);
            SSNEnrollment = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_ssn);
            // True when any one of mod_identity, mod_dl, mod_pp, mod_nationalid or mod_ssn is
            // licensed; for example, a license with only mod_ssn on still enables
            // identity-document enrollment.
            EnrollIdentityDocument = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_identity) ||
                    BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_dl) ||
                    BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_pp) ||
                    BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_nationalid) ||
                    BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_ssn);
            EnrollMiscDocument = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_misc);
            EnrollHealthCard = false;
            EnrollImmunityCert = false;
        }
    }

    @Keep
    public class BiometricAssets {
        public boolean ScanLiveID;
        public boolean EnrollLiveID;
        public boolean EnrollPin;
        public boolean EnrollBiometric;

        public BiometricAssets() {
            ScanLiveID = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_face);
            // On with either mod_face or mod_identity, whereas ScanLiveID needs mod_face itself.
            EnrollLiveID = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_face) ||
                    BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_identity);
            EnrollPin = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_pin);
            // Set without consulting the license, so it is true in every snapshot.
            EnrollBiometric = true;
        }
    }

    @Keep
    public class PersonalAssets {
        public boolean email;
        public boolean phone;

        public PersonalAssets() {
            email = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_email);
            phone = BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.mod_phone);
        }
    }

}
