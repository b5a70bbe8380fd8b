/*
 * Turns an MRZInfo read from a document's machine-readable zone into a NationalIDData or
 * PassportData. Each public getter first runs parseMRZData, which fills this object's fields from
 * the MRZInfo, then builds the model from those fields, so the fields always hold the most recent
 * parse. Name-like fields have digits swapped for look-alike letters, numeric fields have letters
 * swapped for look-alike digits, and dates are rewritten from yyMMdd to yyyyMMdd. Any parse
 * failure yields null.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.passportModule.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.cameramodule.camera.nationalID.model.NationalIDData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jmrtd.lds.icao.MRZInfo;

/**
 * Class helpful while parsing mrz data.
 */
@Keep
public class MrzDataParsing {

    /**
     * Written only by parseMRZData; a failed parse can leave some of them overwritten and others
     * from an earlier call.
     */
    private String dob;
    private String documentId;
    private String documentType;
    private String doe;
    private String firstName;
    private String gender;
    private String lastName;
    private String nationality;
    private String personalNumber;

    /**
     * Replaces letters that resemble digits in numeric fields, every occurrence of each, e.g.
     * "85O3I7" becomes "850317". A null argument throws NullPointerException.
     */
    private String getCorrectNumbers(String docNumber) {
        if (docNumber.contains("D")) {
            docNumber = docNumber.replace("D", "0");
        }

        if (docNumber.contains("O")) {
            docNumber = docNumber.replace("O", "0");
        }

        if (docNumber.contains("Q")) {
            docNumber = docNumber.replace("Q", "0");
        }

        if (docNumber.contains("U")) {
            docNumber = docNumber.replace("U", "0");
        }

        if (docNumber.contains("I")) {
            docNumber = docNumber.replace("I", "1");
        }

        if (docNumber.contains("S")) {
            docNumber = docNumber.replace("S", "5");
        }

        if (docNumber.contains("Z")) {
            docNumber = docNumber.replace("Z", "2");
        }

        if (docNumber.contains("Y")) {
            docNumber = docNumber.replace("Y", "7");
        }

        if (docNumber.contains("P")) {
            docNumber = docNumber.replace("P", "2");
        }

        return docNumber;
    }

    /**
     * Reverse mapping for alphabetic fields, e.g. "J0HN" becomes "JOHN". It is not an exact
     * inverse of getCorrectNumbers, since that maps both Z and P to 2.
     */
    private String getCorrectString(String errorString) {
        if (errorString.contains("0")) {
            errorString = errorString.replace("0", "O");
        }

        if (errorString.contains("1")) {
            errorString = errorString.replace("1", "I");
        }

        if (errorString.contains("5")) {
            errorString = errorString.replace("5", "S");
        }

        if (errorString.contains("2")) {
            errorString = errorString.replace("2", "Z");
        }

        return errorString;
    }

    private boolean parseMRZData(MRZInfo mrzInfo) {
        try {
            mrzInfo.getSecondaryIdentifier().replace("<", " ");
            // MRZ pads names with '<', so "JOHN<PAUL<<" becomes "JOHN PAUL"; an empty result fails
            // the whole parse.
            firstName = getCorrectString(mrzInfo.getSecondaryIdentifier().replace("<", " ").trim());

            if (TextUtils.isEmpty(firstName)) {
                return false;
            }

            firstName = firstName.trim();
            lastName = getCorrectString(mrzInfo.getPrimaryIdentifier().replace("<", " ").trim());

            if (TextUtils.isEmpty(lastName)) {
                return false;
            }

            lastName = lastName.trim();
            gender = getCorrectString(String.valueOf(mrzInfo.getGender()));
            gender = gender.trim();

            // MRZ dates are read as yyMMdd and reformatted as yyyyMMdd
            DateFormat currentFormat = new SimpleDateFormat("yyMMdd");
            DateFormat requiredFormat = new SimpleDateFormat("yyyyMMdd");

            // Digits are corrected before parsing so that an OCR misread such as "85O317" still
            // parses.
            dob = getCorrectNumbers(mrzInfo.getDateOfBirth());
            // A birth date's yy is placed within the 100 years up to now, e.g.
            // "850317" becomes "19850317".
            SimpleDateFormat dobFormat = new SimpleDateFormat("yyMMdd");
            Calendar centuryStart = Calendar.getInstance();
            centuryStart.add(Calendar.YEAR, -100);
            dobFormat.set2DigitYearStart(centuryStart.getTime());
            dob = requiredFormat.format(dobFormat.parse(dob));

            doe = getCorrectNumbers(mrzInfo.getDateOfExpiry());
            // The expiry date keeps SimpleDateFormat's default two-digit-year window, about 80
            // years before to 20 years after now, unlike the birth date.
            doe = requiredFormat.format(currentFormat.parse(doe));

            nationality = getCorrectString(mrzInfo.getNationality());
            String personalNumberTemp = "";

            // A missing personal number becomes an empty string, so getCorrectNumbers never
            // receives null here.
            if (!TextUtils.isEmpty(mrzInfo.getPersonalNumber())) {
                personalNumberTemp = mrzInfo.getPersonalNumber();
            }

            personalNumber = getCorrectNumbers(personalNumberTemp);
            // Kept as read; only getNationalIDData applies digit correction to the document
            // number.
            documentId = mrzInfo.getDocumentNumber().trim();
            documentType = mrzInfo.getDocumentCode().trim();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get NationalIDData from given mrzinfo.
     *
     * @param mrzInfo input mrz info
     * @return parsed National id data
     */
    public NationalIDData getNationalIDData(MRZInfo mrzInfo) {
        if (parseMRZData(mrzInfo)) {
            return new NationalIDData(firstName, lastName, gender, dob, doe,
                    nationality, personalNumber, getCorrectNumbers(documentId), documentType);
        } else {
            // Null signals a failed parse to the caller.
            return null;
        }
    }

    /**
     * Get PassportData from given mrzinfo.
     *
     * @param mrzInfo input mrz info
     * @return parsed Passport data
     */
    public PassportData getPassportData(MRZInfo mrzInfo) {
        if (parseMRZData(mrzInfo)) {
            return new PassportData(firstName, lastName, gender, dob, doe,
                    nationality, personalNumber, documentId, documentType);
        } else {
            // Null signals a failed parse to the caller.
            return null;
        }
    }
}
