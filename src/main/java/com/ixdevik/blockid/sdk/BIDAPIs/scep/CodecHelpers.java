/*
 * Provides static helpers that map small integer codes to names, finish field descriptors with
 * protobuf tags and register algorithm aliases on a provider. The methods share no state and can
 * be called in any order. For an unknown code, the name lookups either return the text "null" or
 * throw NullPointerException through throw null, depending on the method.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.scep;

import com.google.firebase.encoders.FieldDescriptor;

import encoder.model.ProtobufTagImpl;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public final class CodecHelpers {

    /**
     * Builds the current field with the given protobuf tag and starts a fresh builder for name.
     * The built descriptor itself is not returned.
     */
    public static FieldDescriptor.Builder finishFieldAndBegin(int tag, FieldDescriptor.Builder builder, String name) {
        builder.withProperty(new ProtobufTagImpl(tag)).build();
        return FieldDescriptor.builder(name);
    }

    /**
     * Returns the whole builder contents after appending the exception message; StringBuilder
     * writes a null message as "null".
     */
    public static String appendMessage(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static StringBuffer newBuffer(String s) {
        return new StringBuffer().append(s);
    }

    // maps 0..4 to 1..5, anything else to 0
    public static int toOneBasedIndex(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            return 0;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Multiplies before dividing, with integer truncation, e.g. (7, 3, 2, 1) gives 21 / 2 = 10,
     * plus 1 = 11. The product can overflow int before the division, and a zero divisor throws
     * ArithmeticException.
     */
    public static int scaleWithOffset(int numerator, int denominator, int divisor, int base) {
        return numerator * denominator / divisor + base;
    }

    /**
     * Registers prefix followed by className as the implementation for algorithm, then returns a
     * new empty builder. The passed builder keeps the joined text.
     */
    public static StringBuilder addAlgorithmAlias(StringBuilder builder, String prefix, String className, ConfigurableProvider provider, String algorithm) {
        builder.append(prefix);
        builder.append(className);
        provider.addAlgorithm(algorithm, builder.toString());
        return new StringBuilder();
    }

    /**
     * Codes outside 1..3 yield the four-letter string "null", not a null reference; stepName
     * follows the same rule.
     */
    public static String requirementName(int requirement) {
        return requirement == 1 ? "Required" :
               requirement == 2 ? "Preferred" :
               requirement == 3 ? "Discouraged" :
               "null";
    }

    public static String stepName(int step) {
        return step == 1 ? "INITIALIZE" :
               step == 2 ? "SWITCH_TO_SOURCE_SERVICE" :
               step == 3 ? "DECODE_DATA" :
               "null";
    }

    /**
     * Only code 1 has a name. Any other value throws NullPointerException because the default
     * branch throws null.
     */
    public static String cipherName(int cipher) {
        switch (cipher) {
            case 1:
                return "AES256_SIV";
            default:
                throw null;
        }
    }

    /**
     * Passes 1 and 2 through unchanged and throws NullPointerException for anything else.
     */
    public static int validateCode(int code) {
        switch (code) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                throw null;
        }
    }

    /**
     * Maps 1..5 to comparison names, e.g. 4 gives "EQUAL". Other codes throw NullPointerException.
     */
    public static String comparisonTypeName(int comparisonType) {
        switch (comparisonType) {
            case 1:
                return "UNKNOWN_COMPARISON_TYPE";
            case 2:
                return "LESS_THAN";
            case 3:
                return "GREATER_THAN";
            case 4:
                return "EQUAL";
            case 5:
                return "BETWEEN";
            default:
                throw null;
        }
    }
}
