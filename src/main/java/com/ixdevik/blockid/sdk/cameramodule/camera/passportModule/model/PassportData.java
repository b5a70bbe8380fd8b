package com.ixdevik.blockid.sdk.cameramodule.camera.passportModule.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Model class for Passport data captured using scanner.
 */
@Keep
public class PassportData implements Serializable {
    /**
     * The fields and JSON keys are the same as NationalIDData, so both serialize with identical
     * keys.
     */
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("lastName")
    private final String lastName;
    @SerializedName("dob")
    private final String dob;
    @SerializedName("gender")
    private final String gender;
    @SerializedName("doe")
    private final String doe;
    @SerializedName("country")
    private final String country;
    @SerializedName("personalNumber")
    private final String personalNumber;
    @SerializedName("documentId")
    private final String documentId;
    @SerializedName("documentType")
    private final String documentType;


    /**
     * Instantiates a new Passport data.
     *
     * @param firstName      the first name
     * @param lastName       the last name
     * @param gender         the gender
     * @param dob            the dob
     * @param doe            the doe
     * @param country        the country
     * @param personalNumber the personal number
     * @param documentId     the document id
     * @param documentType   the document type
     */
    public PassportData(String firstName, String lastName, String gender, String dob,
                          String doe, String country, String personalNumber, String documentId,
                          String documentType) {
        // The parameter order puts gender before dob, unlike the field order. Callers passing
        // positional strings must follow the parameters.
        this.firstName = firstName;
        this.lastName = lastName;
        this.dob = dob;
        this.gender = gender;
        this.doe = doe;
        this.country = country;
        this.personalNumber = personalNumber;
        this.documentId = documentId;
        this.documentType = documentType;
    }

    /**
     * Gets country.
     *
     * @return the country
     */
    public String getCountry() {
        // When built by MrzDataParsing this holds the MRZ nationality code.
        return country;
    }

    /**
     * Gets dob (yyyyMMdd format).
     *
     * @return dob dob
     */
    public String getDob() {
        return dob;
    }

    /**
     * Gets document id.
     *
     * @return the document id
     */
    public String getDocumentId() {
        // When built by MrzDataParsing this is the trimmed document number with no letter-to-digit
        // mapping.
        return documentId;
    }

    /**
     * Gets document type.
     *
     * @return the document type
     */
    public String getDocumentType() {
        return documentType;
    }

    /**
     * Gets doe as a date.
     *
     * @return the doe
     */
    public Date getDoe() {
        // The conversion is left to BIDUtil. getDoeInString returns the stored yyyyMMdd string
        // unchanged.
        return BIDUtil.getFormattedDate(doe);
    }

    /**
     * Gets doe as a string.
     *
     * @return the doe
     */
    public String getDoeInString() {
        return doe;
    }

    /**
     * Gets first name.
     *
     * @return the first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Gets gender.
     *
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Gets last name.
     *
     * @return the last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Gets personal number.
     *
     * @return the personal number
     */
    public String getPersonalNumber() {
        return personalNumber;
    }
}
