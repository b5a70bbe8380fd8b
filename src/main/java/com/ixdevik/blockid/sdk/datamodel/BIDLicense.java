/*
 * A license record with an authorization flag, an expiry, a key id and a nested set of module
 * switches. isModulesEmpty reads the twelve boolean flags of LicenseModule and reports whether
 * none of them is on. The two string values in LicenseModule take no part in that check.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

@Keep
public class BIDLicense {

    private String authLevel;
    private boolean isAuthorized;
    private String expiry;
    private LicenseModule modules;
    private String keyId;

    public String getExpiry() {
        return expiry;
    }

    public LicenseModule getModules() {
        return modules;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * True only when every boolean module flag is false, bypass_poi included. For example, a
     * license with only mod_face on returns false.
     */
    public boolean isModulesEmpty() {
        return !modules.isMod_core() && !modules.isMod_pin() && !modules.isMod_pp() && !modules.isMod_dl() && !modules.isMod_face() && !modules.isMod_identity() && !modules.isMod_phone()
                && !modules.isMod_email() && !modules.isMod_ssn() && !modules.isMod_nationalid() && !modules.isMod_misc() && !modules.isBypass_poi();
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing BIDLicense. It holds
     * per-module boolean switches and two string values.
     */
    @Keep
    public class LicenseModule {
        private boolean mod_core;
        private boolean mod_pin;
        private boolean mod_pp;
        private boolean mod_dl;
        private boolean mod_face;
        private boolean mod_identity;
        private boolean mod_email;
        private boolean mod_phone;
        private boolean mod_ssn;
        private boolean mod_nationalid;
        private boolean mod_misc;
        private boolean bypass_poi;
        /**
         * String-valued module entries, read through their getters and left out of isModulesEmpty.
         */
        private String mod_dvcid;
        private String mod_auid_license;

        public String getMod_auid_license() {
            return mod_auid_license;
        }

        public String getMod_dvcid() {
            return mod_dvcid;
        }

        public boolean isBypass_poi() {
            return bypass_poi;
        }

        public boolean isMod_core() {
            return mod_core;
        }

        public boolean isMod_dl() {
            return mod_dl;
        }

        public boolean isMod_email() {
            return mod_email;
        }

        public boolean isMod_face() {
            return mod_face;
        }

        public boolean isMod_identity() {
            return mod_identity;
        }

        public boolean isMod_misc() {
            return mod_misc;
        }

        public boolean isMod_nationalid() {
            return mod_nationalid;
        }

        public boolean isMod_phone() {
            return mod_phone;
        }

        public boolean isMod_pin() {
            return mod_pin;
        }

        public boolean isMod_pp() {
            return mod_pp;
        }

        public boolean isMod_ssn() {
            return mod_ssn;
        }
    }
}
