package com.ixdevik.fido2authenticator.fido2.webauthn;

public enum UserVerificationRequirement {
    REQUIRED, PREFERRED, DISCOURAGED;


    /**
     * Get UserVerificationRequirement from String form i.e. PREFERRED or preferred.
     *
     * @param str the requirement name, case-insensitive
     * @return the matching requirement, PREFERRED if null or unknown
     */
    public static UserVerificationRequirement fromString(String str){

        // Null gives PREFERRED here, before toLowerCase could throw a NullPointerException.
        if(str == null){
            // default
            return PREFERRED;
        }

        // Lowercasing lets "Required" and "REQUIRED" match. Any other text falls through to
        // PREFERRED.
        switch(str.toLowerCase()){

            case "required":
                return REQUIRED;

            case "preferred":
                return PREFERRED;

            case "discouraged":
                return DISCOURAGED;

            default:
                // default
                return PREFERRED;
        }

    }


}
