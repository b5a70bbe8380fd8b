/*
 * Collects small static helpers that share no state. They cover string-building shortcuts, two
 * helpers that register a built string as an algorithm with a crypto provider and hand back a new
 * builder, a protobuf field tag helper, a fixed provider iterator and int-to-value lookups for
 * numbered codes. On codes they do not know, mapCode, algorithmName and matchTypeName throw a
 * NullPointerException through throw null. incrementCode instead returns 0, and stageName returns
 * the text "null".
 */
package app.license;

import com.google.firebase.encoders.FieldDescriptor;

import consent.ConsentScreenPostTask;
import consentimpl.DefaultConsentScreenPostTask;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.Set;

import encoder.model.ProtobufTagImpl;

import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final
class LookupUtil {
    /**
     * Returns the builder's whole content after the runtime class name is appended, not just the
     * name.
     */
    public static String appendClassName(final Object obj, final StringBuilder sb) {
        sb.append(obj.getClass().getName());
        return sb.toString();
    }

    /**
     * Plain concatenation, e.g. ("a", 3, "b") gives "a3b".
     */
    public static String joinWithInt(final String str, final int i, final String str2) {
        return str + i + str2;
    }

    /**
     * E.g. ("w", 2, "h", 5) gives "w2h5".
     */
    public static String joinWithInts(final String str, final int i, final String str2, final int i2) {
        return str + i + str2 + i2;
    }

    /**
     * A null argument becomes the text "null" under Java string concatenation; the license check
     * uses this to append its path template to the base address.
     */
    public static String concat(final String s, final String s2) {
        return s + s2;
    }

    /**
     * Appends the set's toString form and then the suffix, and returns the builder's full text.
     */
    public static String appendSetString(final Set set, final StringBuilder sb, final String s) {
        sb.append(set.toString());
        sb.append(s);
        return sb.toString();
    }

    /**
     * Appends s and s2 and registers the builder's full text with the provider under key s3. It
     * returns a fresh empty builder, so callers go on with the returned one while the old builder
     * keeps its content.
     */
    public static StringBuilder addAlgorithmFromBuilder(StringBuilder sb, final String s, final String s2, final ConfigurableProvider configurableProvider, final String s3) {
        sb.append(s);
        sb.append(s2);
        configurableProvider.addAlgorithm(s3, sb.toString());
        sb = new StringBuilder();
        return sb;
    }

    /**
     * Appends s and registers the full text under key s2 with the provider from the other package.
     * The returned new builder already starts with s3, ready for the next entry.
     */
    public static StringBuilder addAlgorithmAndStart(StringBuilder sb, final String s, final org.bouncycastle.jcajce.provider.config.ConfigurableProvider configurableProvider, final String s2, final String s3) {
        sb.append(s);
        final String string = sb.toString();
        configurableProvider.addAlgorithm(s2, string);
        sb = new StringBuilder();
        sb.append(s3);
        return sb;
    }

    /**
     * Attaches a protobuf tag numbered j and calls build; the built result is not returned.
     */
    public static void withIndexProperty(final int j, final FieldDescriptor.Builder builder) {
        builder.withProperty(new ProtobufTagImpl(j)).build();
    }

    /**
     * Codes 0 to 6 map to one more than the input, e.g. 4 gives 5; any other value, including 7 or
     * a negative, gives 0.
     */
    public static int incrementCode(final int i) {
        int j = 0;
        switch (i) {
            case 0x0: {
                j = 1;
                break;
            }
            case 0x1: {
                j = 2;
                break;
            }
            case 0x2: {
                j = 3;
                break;
            }
            case 0x3: {
                j = 4;
                break;
            }
            case 0x4: {
                j = 5;
                break;
            }
            case 0x5: {
                j = 6;
                break;
            }
            case 0x6: {
                j = 7;
                break;
            }
        }
        return j;
    }

    /**
     * 1 gives 1, 3 gives 3 and 4 gives 2. 2 gives 0 because j keeps its starting value, and any
     * other input throws NullPointerException.
     */
    public static int mapCode(final int i) {
        int j = 0;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        throw null;
                    }
                    j = 2;
                }
                else {
                    j = 3;
                }
            }
        }
        else {
            j = 1;
        }
        return j;
    }

    /**
     * Only code 1 is accepted, and it names the single algorithm here; any other value throws
     * NullPointerException.
     */
    public static String algorithmName(final int i) {
        String s;
        if (i != 1) {
            throw null;
        }
        s = "AES256_GCM";
        return s;
    }

    // Fixed list of ConsentScreenPostTask service providers
    public static Iterator serviceIterator() {
        // Any failure while building the provider is rethrown as ServiceConfigurationError, the
        // error type ServiceLoader uses for provider problems.
        try {
            return Arrays.asList(new ConsentScreenPostTask[]{new DefaultConsentScreenPostTask()}).iterator();
        }
        catch (final Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    /**
     * Codes 1 to 7 map to names in order from UNKNOWN_MATCH_TYPE to IN_LIST, e.g. 5 gives
     * "PARTIAL"; any other code throws NullPointerException.
     */
    public static String matchTypeName(final int i) {
        String str;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            if (i != 6) {
                                if (i != 7) {
                                    throw null;
                                }
                                str = "IN_LIST";
                            }
                            else {
                                str = "EXACT";
                            }
                        }
                        else {
                            str = "PARTIAL";
                        }
                    }
                    else {
                        str = "ENDS_WITH";
                    }
                }
                else {
                    str = "BEGINS_WITH";
                }
            }
            else {
                str = "REGEXP";
            }
        }
        else {
            str = "UNKNOWN_MATCH_TYPE";
        }
        return str;
    }

    /**
     * Codes 1 to 6 map to stage names, e.g. 4 gives "SOURCE"; any other code returns the
     * four-letter text "null", not a null reference.
     */
    public static String stageName(final int i) {
        String str;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            if (i != 6) {
                                str = "null";
                            }
                            else {
                                str = "FINISHED";
                            }
                        }
                        else {
                            str = "ENCODE";
                        }
                    }
                    else {
                        str = "SOURCE";
                    }
                }
                else {
                    str = "DATA_CACHE";
                }
            }
            else {
                str = "RESOURCE_CACHE";
            }
        }
        else {
            str = "INITIALIZE";
        }
        return str;
    }
}
