/*
 * Caches the license read from BIDVault and answers which licensed modules are switched on.
 * getLicense loads from the vault only while the cached copy is null, so reset makes the next call
 * read it again. setLicense replaces the cache and writes the same object back to the vault. The
 * key getters and getLicenseModuleStatus all go through getLicense, and they return null or false
 * when no license is available.
 */
package com.ixdevik.blockid.sdk.license;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;

@Keep
@SuppressWarnings("unused")
public class BIDLicenseValidator {

    /**
     * The single instance, created eagerly; the private constructor leaves getInstance as the only
     * way to reach it and its cached license.
     */
    private static final BIDLicenseValidator sharedInstance = new BIDLicenseValidator();
    private BIDLicense mLicense;

    private BIDLicenseValidator() {
    }

    public static BIDLicenseValidator getInstance() {
        return sharedInstance;
    }

    public String getAUIDLicenseKey() {
        BIDLicense license = getLicense();
        if (license == null)
            return null;
        return license.getModules().getMod_auid_license();
    }

    public String getDvcId() {
        BIDLicense license = getLicense();
        if (license == null)
            return null;
        return license.getModules().getMod_dvcid();
    }

    public BIDLicense getLicense() {
        if (mLicense == null)
            mLicense = BIDVault.getInstance().getLicense();
        return mLicense;
    }

    /**
     * Maps each enum value to the matching flag in the license modules. mod_core has no flag, so
     * it falls through with default and yields false. A null type throws from the switch before
     * any case is tested.
     */
    public boolean getLicenseModuleStatus(LicenceType type) {

        BIDLicense license = getLicense();
        if (license == null)
            return false;
        switch (type) {
            case mod_identity:
                return license.getModules().isMod_identity();
            case mod_misc:
                return license.getModules().isMod_misc();
            case mod_face:
                return license.getModules().isMod_face();
            case mod_pin:
                return license.getModules().isMod_pin();
            case mod_pp:
                return license.getModules().isMod_pp();
            case mod_dl:
                return license.getModules().isMod_dl();
            case mod_nationalid:
                return license.getModules().isMod_nationalid();
            case bypass_poi:
                return license.getModules().isBypass_poi();
            case mod_ssn:
                return license.getModules().isMod_ssn();
            case mod_email:
                return license.getModules().isMod_email();
            case mod_phone:
                return license.getModules().isMod_phone();
            case mod_core:
            default:
                return false;
        }
    }


    public void reset() {
        mLicense = null;
    }

    public void setLicense(BIDLicense bidLicense) {
        mLicense = bidLicense;
        BIDVault.getInstance().setLicense(mLicense);
    }

    @Keep
    public enum LicenceType {
        mod_core,
        mod_identity,
        mod_misc,
        mod_face,
        mod_pin,
        mod_pp,
        mod_dl,
        mod_nationalid,
        mod_ssn,
        mod_email,
        bypass_poi,
        mod_phone
    }
}
