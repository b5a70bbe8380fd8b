/*
 * Holds the parsed getInfo reply: the AAGUID as a dashed hex string, and the authenticator
 * options. create fills defaults and formats the GUID before calling the constructor. The raw
 * AAGUID bytes go to the base class.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import com.ixdevik.fido2authenticator.utils.HexManipulationHelper;

import java.util.Collections;
import java.util.List;

public class GetInfoAuthenticatorResponse extends CTap2CommandAndResponseManager.CTap2ResponseManager {

    private final String aaGuid;
    private final CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions options;
    /**
     * Message size used by create when the reply gives none.
     */
    private static final int K_DEFAULT_MAX_MSG_SIZE = 1024;

    public GetInfoAuthenticatorResponse(List<String> versions,
                                 List<String> extensions,
                                 String aaGuid, byte[] aaGuidBytes,
                                 CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions options,
                                 Integer maxMsgSize,
                                 List<Integer> pinUvAuthProtocols) {
        // The raw AAGUID bytes become the base class payload, while the field keeps the formatted
        // string.
        super(aaGuidBytes);
        this.options = options;
        this.aaGuid = aaGuid;
    }

    /**
     * Null extensions become an empty list, and a null maxMsgSize becomes 1024.
     */
    public static GetInfoAuthenticatorResponse create(List<String> versions,
                                               List<String> extensions,
                                               byte[] aaGuid,
                                               CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions options,
                                               Integer maxMsgSize,
                                               List<Integer> pinUvAuthProtocols) {
        final List<String> extensionList = (extensions == null) ? Collections.emptyList() : extensions;
        final Integer maxMessageSize = (maxMsgSize == null) ? K_DEFAULT_MAX_MSG_SIZE : maxMsgSize;
        final String aaGuidStr = guidFromBytes(aaGuid);
        return new GetInfoAuthenticatorResponse(versions, extensionList, aaGuidStr, aaGuid, options, maxMessageSize, pinUvAuthProtocols);
    }

    /**
     * Splits the hex string into 8-4-4-4-12 groups. For example,
     * "00112233445566778899aabbccddeeff" becomes "00112233-4455-6677-8899-aabbccddeeff". If the
     * hex string is shorter than 32 characters, substring throws.
     */
    private static String guidFromBytes(byte[] aaGuidBytes) {
        final String hex = HexManipulationHelper.encodeHexString(aaGuidBytes, true);
        return String.format("%s-%s-%s-%s-%s", new Object[]{hex.substring(0, 8), hex.substring(8, 12), hex.substring(12, 16), hex.substring(16, 20), hex.substring(20, 32)});
    }

    public String getAaGuid() {
        return aaGuid;
    }

    public CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions getOptions() {
        return options;
    }
}
