/*
 * Holds a driver license's decoded fields as a Serializable value object. Sixteen fields are final
 * and are set only through the constructor. The other fields have no constructor parameter or
 * setter here, so their getters return null unless an instance was deserialized with values in
 * them. Every getter returns its stored string as is, except the expiry date, which is parsed into
 * a Date on each call.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.dlModule.model;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.io.Serializable;
import java.util.Date;

@Keep
public class DriverLicenseData implements Serializable {

    /**
     * These core fields are set once in the constructor and never change afterwards.
     */
    private final String documentId;
    private final String documentType;
    private final String firstName;
    private final String lastName;
    private final String middleName;
    private final String height;
    private final String street;
    private final String city;
    private final String state;
    private final String zipCode;
    private final String country;
    private final String gender;
    private final String eyeColor;
    private final String dob;
    private final String doe;
    private final String doi;

    /**
     * Alias, residence and license-code fields; nothing in this class assigns them.
     */
    private String akaDateOfBirth;
    private String akaFamilyName;
    private String akaFirstName;
    private String akaGivenName;
    private String akaLastName;
    private String akaMiddleName;
    private String akaSocialSecurityNumber;
    private String akaSuffix;
    private String classificationCode;
    private String complianceType;
    private String discriminatorNumber;
    private String endorsementsCode;
    private String familyName;
    private String fullName;
    private String givenName;
    private String inventoryControlNumber;
    private String issuerIdentificationNumber;
    private String nameSuffix;
    private String organDonor;
    private String placeOfBirth;
    private String residenceCity;
    private String residenceState;
    private String residenceZipCode;
    private String restrictionCode;
    private String socialSecurityNumber;
    private String suffixName;
    private String vehicleCodes;
    private String veteran;

    /**
     * All parameters are strings, and their order differs from the field declarations:
     * documentType comes before documentId, and city, country, height and gender come before
     * state, zipCode and street. A caller that swaps two arguments still compiles and silently
     * stores values in the wrong fields.
     */
    public DriverLicenseData(String documentType, String documentId,
                             String firstName, String lastName, String middleName,
                             String city, String country, String height, String gender,
                             String state, String zipCode, String street, String dob,
                             String doe, String doi, String eyeColor) {
        this.documentType = documentType;
        this.documentId = documentId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;

        this.city = city;
        this.country = country;
        this.height = height;
        this.gender = gender;
        this.state = state;
        this.zipCode = zipCode;
        this.street = street;
        this.dob = dob;
        this.doe = doe;
        this.doi = doi;
        this.eyeColor = eyeColor;
    }

    public String getAkaDateOfBirth() {
        return akaDateOfBirth;
    }

    public String getAkaFamilyName() {
        return akaFamilyName;
    }

    public String getAkaFirstName() {
        return akaFirstName;
    }

    public String getAkaGivenName() {
        return akaGivenName;
    }

    public String getAkaLastName() {
        return akaLastName;
    }

    public String getAkaMiddleName() {
        return akaMiddleName;
    }

    public String getAkaSocialSecurityNumber() {
        return akaSocialSecurityNumber;
    }

    public String getAkaSuffix() {
        return akaSuffix;
    }

    public String getCity() {
        return city;
    }

    public String getClassificationCode() {
        return classificationCode;
    }

    public String getComplianceType() {
        return complianceType;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns the date of birth as the raw string given to the constructor, without parsing,
     * unlike getDateOfExpiry.
     */
    public String getDateOfBirth() {
        return dob;
    }

    /**
     * Parses the stored expiry string with BIDUtil.getFormattedDate on every call, so the result
     * depends on that helper's format and on the string passed to the constructor.
     */
    public Date getDateOfExpiry() {
        return BIDUtil.getFormattedDate(this.doe);
    }

    /**
     * Like the date of birth, the issue date stays a raw string.
     */
    public String getDateOfIssue() {
        return doi;
    }

    public String getDiscriminatorNumber() {
        return discriminatorNumber;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getEndorsementsCode() {
        return endorsementsCode;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    /**
     * familyName and givenName are separate from lastName and firstName; the constructor fills
     * only the latter.
     */
    public String getFamilyName() {
        return familyName;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * fullName is its own field and is not built from firstName, middleName and lastName.
     */
    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getHeight() {
        return height;
    }

    public String getInventoryControlNumber() {
        return inventoryControlNumber;
    }

    public String getIssuerIdentificationNumber() {
        return issuerIdentificationNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getOrganDonor() {
        return organDonor;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getResidenceCity() {
        return residenceCity;
    }

    public String getResidenceState() {
        return residenceState;
    }

    public String getResidenceZipCode() {
        return residenceZipCode;
    }

    public String getRestrictionCode() {
        return restrictionCode;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public String getVehicleCodes() {
        return vehicleCodes;
    }

    public String getVeteran() {
        return veteran;
    }

    /**
     * This is the constructor's zipCode; residenceZipCode is a separate field the constructor
     * leaves unset.
     */
    public String getZipCode() {
        return zipCode;
    }
}
