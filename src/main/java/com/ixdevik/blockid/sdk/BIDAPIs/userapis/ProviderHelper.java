/*
 * Static helpers that register algorithms on a ConfigurableProvider, build small strings, intern
 * ASN.1 object identifiers and name access modes. registerAlgorithm takes the spongycastle
 * provider type and registerAlgorithmWithOid the bouncycastle one, so each caller must pass the
 * matching provider class.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.userapis;

import textutil.TextValue;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;

public final class ProviderHelper {

    /**
     * Registers encoded under algorithm, then returns className and type joined; "Foo" and "Spi"
     * give "FooSpi".
     */
    public static String registerAlgorithm(
            ConfigurableProvider provider,
            String algorithm,
            String encoded,
            String className,
            String type) {
        provider.addAlgorithm(algorithm, encoded);
        return className + type;
    }

    public static StringBuilder concatToBuilder(String prefix, TextValue value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder registerAlgorithmWithOid(
            org.bouncycastle.jcajce.provider.config.ConfigurableProvider provider,
            String algorithm,
            ASN1ObjectIdentifier oid,
            String encoded,
            String className) {
        provider.addAlgorithm(algorithm, oid, encoded);
        return new StringBuilder().append(className);
    }

    public static ASN1ObjectIdentifier toObjectIdentifier(String oid) {
        // intern() returns the shared cached instance for this identifier string.
        return new ASN1ObjectIdentifier(oid).intern();
    }

    public static String accessModeName(int accessMode) {
        switch (accessMode) {
            case 1:
                return "READ_AND_WRITE";
            case 2:
                return "READ_ONLY";
            case 3:
                return "WRITE_ONLY";
            // Values other than 1 to 3 yield the four-letter string "null", not a null reference.
            default:
                return "null";
        }
    }
}
