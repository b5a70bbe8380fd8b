/*
 * Manages a session with a FIDO security key over an NFCTransmission and turns raw APDU exchanges
 * into checked results. A first call to connectIfNecessary selects the key's applet: on USB
 * CTAPHID it checks that the version command answers U2F_V2, otherwise it tries a list of applet
 * IDs in order. It then asks for GetInfo and caches the answer, and later capability and PIN
 * queries read that cached answer. Each command goes through getResponseOrThrowException, which
 * turns a bad status word into an IOException. CTAP2 commands are first converted to APDUs, and
 * the leading status byte of the reply is then checked and turned into a readable message. Checked
 * exceptions are rethrown without being declared, through sneakyThrow.
 */
package com.ixdevik.fido2authenticator.fido2;

import android.util.Log;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2APDUCommandConverter;
import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.GetInfoAuthenticator;
import com.ixdevik.fido2authenticator.fido2.ctap2.GetInfoAuthenticatorResponse;
import com.ixdevik.fido2authenticator.fido2.webauthn.PinToken;
import com.ixdevik.fido2authenticator.iso7816.APDUCommandAndResponseExecutionHelper;
import com.ixdevik.fido2authenticator.iso7816.APDUCommands;
import com.ixdevik.fido2authenticator.iso7816.APDUResponse;
import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.utils.HexManipulationHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class Fido2ConnectionManager {

    private final Fido2APDUCommandsManager mFido2APDUCommandsManager;
    private final NFCTransmission mNFCTransmission;
    /**
     * Null until a GetInfo call succeeds during connection; a null value is what marks the key as
     * CTAP1-only for isCTap2Capable and the PIN queries.
     */
    private GetInfoAuthenticatorResponse mGetInfoAuthenticatorResponse;
    /**
     * Set to true only at the end of a successful attemptToConnect; nothing in this class sets it
     * back to false.
     */
    private boolean isConnected;
    /**
     * Held for callers through setPinToken and getPinToken; no method here reads it.
     */
    private PinToken mPinToken;
    private final CTap2APDUCommandConverter mCTap2APDUCommandConverter;

    /**
     * These bounds are compared as signed bytes, so 0xE0..0xEF is -32..-17 and 0xF0..0xFF is
     * -16..-1. Because the status is also a signed byte, the ranges still match, for example 0xE5
     * is -27.
     */
    private static final byte CTAP2_ERR_EXTENSION_FIRST = (byte) 0xE0;
    private static final byte CTAP2_ERR_EXTENSION_LAST  = (byte) 0xEF;
    private static final byte CTAP2_ERR_SPEC_LAST       = (byte) 0xDF;
    private static final byte CTAP2_ERR_VENDOR_FIRST    = (byte) 0xF0;
    private static final byte CTAP2_ERR_VENDOR_LAST     = (byte) 0xFF;

    private static final byte CTAP2_ERR_INVALID_CREDENTIAL = 0x22;
    private static final byte CTAP2_ERR_USER_ACTION_PENDING = 0x23;
    private static final byte CTAP2_ERR_OPERATION_PENDING = 0x24;
    private static final byte CTAP2_ERR_NO_OPERATIONS = 0x25;
    private static final byte CTAP2_ERR_UNSUPPORTED_ALGORITHM = 0x26;
    private static final byte CTAP2_ERR_OPERATION_DENIED = 0x27;
    private static final byte CTAP2_ERR_KEY_STORE_FULL = 0x28;
    private static final byte CTAP2_ERR_NOT_BUSY = 0x29;
    private static final byte CTAP2_ERR_NO_OPERATION_PENDING = 0x2A;
    private static final byte CTAP2_ERR_UNSUPPORTED_OPTION = 0x2B;
    private static final byte CTAP2_ERR_INVALID_OPTION = 0x2C;
    private static final byte CTAP2_ERR_KEEPALIVE_CANCEL = 0x2D;
    private static final byte CTAP2_ERR_NO_CREDENTIALS = 0x2E;
    private static final byte CTAP2_ERR_USER_ACTION_TIMEOUT = 0x2F;
    private static final byte CTAP2_ERR_NOT_ALLOWED = 0x30; // command not allowed (e.g., authenticatorGetNextAssertion)

    private static final byte CTAP2_ERR_PIN_INVALID = 0x31;
    private static final byte CTAP2_ERR_PIN_BLOCKED = 0x32;
    private static final byte CTAP2_ERR_PIN_AUTH_INVALID = 0x33;
    private static final byte CTAP2_ERR_PIN_AUTH_BLOCKED = 0x34;
    private static final byte CTAP2_ERR_PIN_NOT_SET = 0x35;
    private static final byte CTAP2_ERR_PIN_REQUIRED = 0x36;
    private static final byte CTAP2_ERR_PIN_POLICY_VIOLATION = 0x37;
    private static final byte CTAP2_ERR_PIN_TOKEN_EXPIRED = 0x38;
    private static final byte CTAP2_ERR_REQUEST_TOO_LARGE = 0x39; // request too large (can't be handled by authenticator)
    private static final byte CTAP2_ERR_ACTION_TIMEOUT = 0x3A;
    private static final byte CTAP2_ERR_UP_REQUIRED = 0x3B; // user presence required

    private static final byte K_CTAP2_OK = 0x00;

    /**
     * Two-byte ISO 7816 status words, held as ints so they can be compared directly with
     * response.getSw() in a switch.
     */
    private static final int K_SW_WRONG_REQUEST_LENGTH = 0x6700;
    private static final int K_SW_WRONG_DATA = 0x6A80;
    private static final int K_SW_FILE_NOT_FOUND = 0x6A82;
    private static final int K_SW_INS_NOT_SUPPORTED = 0x6D00;
    private static final int K_SW_CLA_NOT_SUPPORTED = 0x6E00;
    private static final int K_SW_DATA_INVALID = 0x6984;
    private static final int K_SW_CONDITIONS_NOT_SATISFIED = 0x6985;

    private static final byte CTAP2_ERR_CREDENTIAL_EXCLUDED = (byte) 0x19;
    private static final byte CTAP2_ERR_INVALID_CBOR = (byte) 0x12; // when parsing CBOR
    private static final byte CTAP2_ERR_MISSING_PARAMETER = (byte) 0x14;
    private static final byte CTAP2_ERR_LIMIT_EXCEEDED = (byte) 0x15;
    private static final byte CTAP2_ERR_UNSUPPORTED_EXTENSION = (byte) 0x16;
    private static final byte CTAP2_ERR_PROCESSING = (byte) 0x21;

    private static final byte CTAP2_ERR_CBOR_UNEXPECTED_TYPE = 0x11;

    private static final byte CTAP1_ERR_INVALID_COMMAND = (byte) 0x01;
    private static final byte CTAP1_ERR_INVALID_PARAMETER = (byte) 0x02;
    private static final byte CTAP1_ERR_INVALID_LENGTH = (byte) 0x03;
    private static final byte CTAP1_ERR_INVALID_SEQ = (byte) 0x04;
    private static final byte CTAP1_ERR_TIMEOUT = (byte) 0x05;
    private static final byte CTAP1_ERR_CHANNEL_BUSY = (byte) 0x06;
    private static final byte CTAP1_ERR_OTHER = (byte) 0x7F;
    private static final byte CTAP1_ERR_LOCK_REQUIRED = (byte) 0x0A; // command requires channel lock
    private static final byte CTAP1_ERR_INVALID_CHANNEL = (byte) 0x0B;


    /**
     * Applet IDs tried in this list order by selectFilesFromPrefix; the first whose select reply
     * reads U2F_V2 is used.
     */
    private static final List<byte[]> K_FIDO_DE_WORMING_PREFIXES = Arrays.asList(
            HexManipulationHelper.decodeHexOrThrow("A0000006472F0001"),
            HexManipulationHelper.decodeHexOrThrow("A0000006472F000100"),
            HexManipulationHelper.decodeHexOrThrow("A0000005271002"),
            HexManipulationHelper.decodeHexOrThrow("A000000527200101")
    );
    /**
     * Sends the command through the shared execution helper, together with this session's
     * transmission and command manager, and returns the response only if its status word is a
     * success. A known failure word becomes an IOException named after it. Any other word is
     * printed in decimal, so 0x6A86 gives "UNKNOWN:27270".
     */
    public APDUResponse getResponseOrThrowException(APDUCommands command) {
        try {
            APDUCommandAndResponseExecutionHelper apduCommandAndResponseExecutionHelper = APDUCommandAndResponseExecutionHelper.getInstance();
            APDUResponse response = apduCommandAndResponseExecutionHelper.getAndReadResponseFromCommand(command,
                    mNFCTransmission, mFido2APDUCommandsManager);

            if (!response.isSuccess()) {
                switch (response.getSw()) {
                    case K_SW_WRONG_REQUEST_LENGTH:
                        throw new IOException("K_SW_WRONG_REQUEST_LENGTH");
                    case K_SW_WRONG_DATA:
                        throw new IOException("SW_WRONG_DATA");
                    case K_SW_FILE_NOT_FOUND:
                        throw new IOException("SW_FILE_NOT_FOUND");
                    case K_SW_INS_NOT_SUPPORTED:
                        throw new IOException("SW_INS_NOT_SUPPORTED");
                    case K_SW_CLA_NOT_SUPPORTED:
                        throw new IOException("SW_CLA_NOT_SUPPORTED");
                    case K_SW_DATA_INVALID:
                        throw new IOException("K_SW_DATA_INVALID");
                    case K_SW_CONDITIONS_NOT_SATISFIED:
                        throw new IOException("SW_CONDITIONS_NOT_SATISFIED");
                    default:
                        throw new IOException("UNKNOWN:" + response.getSw());
                }
            }

            return response;
        } catch (Throwable thrown) {
            // sneakyThrow always throws on its own; the throw keyword only ends the method, so no
            // value is ever returned here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns to minus from and rejects a negative span; for example, from 1 to 1 gives 0, an
     * empty copy.
     */
    private static int getLength(int from, int to) {
        int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException(" > " + to);
        }
        return newLength;
    }

    /**
     * Private; callers get instances from getInstance.
     */
    private Fido2ConnectionManager(NFCTransmission nfcTransmission, Fido2APDUCommandsManager fido2APDUCommandsManager,
                                  CTap2APDUCommandConverter ctap2APDUCommandConverter) {
        mNFCTransmission = nfcTransmission;
        mFido2APDUCommandsManager = fido2APDUCommandsManager;
        mCTap2APDUCommandConverter = ctap2APDUCommandConverter;
    }

    /**
     * Applet selection or the version check runs first, and GetInfo is sent only after it
     * succeeds. If GetInfo fails with an IOException, the session still connects, with the cached
     * answer left null, and the session then counts as CTAP1-only. Any IOException from selection
     * releases the transmission and is rethrown, and isConnected stays false so a later
     * connectIfNecessary tries again.
     */
    private void attemptToConnect() throws IOException {

        try {
            if (mNFCTransmission.getTransmissionType() == SecurityKeyORCardsDetails.TransmissionType.USB_CTAPHID) {
                checkVersion(getVersion());
            } else {
                selectFilesFromPrefix();
            }


            try {
                // Runs through the same path as other CTAP2 commands, so a nonzero CTAP status
                // arrives here as an IOException and is caught below.
                mGetInfoAuthenticatorResponse = getInfoAuthenticatorResponse();
            } catch (IOException e) {
                Log.d("", "Call to GetInfoAuthenticator returned no valid response - using CTAP1");
            }
            isConnected = true;

        }  catch (IOException e) {
            // Releases the transmission before rethrowing, so a failed connection does not keep it
            // held.
            mNFCTransmission.release();
            throw e;

        }
    }

    /**
     * Treats the first data byte as the CTAP status. On 0, the remaining bytes go to the command's
     * own response listener: data 00 A1 01 passes A1 01 to the parser. Any other status becomes an
     * IOException whose message comes from createException. Empty data makes the index read throw,
     * and that is rethrown as well.
     */
    private CTap2CommandAndResponseManager.CTap2ResponseManager cTap2ResponseFromAPDUResponse(CTap2CommandAndResponseManager commandAndResponse, APDUResponse response) {
        try {
            byte[] nfcData = response.getNFCData();
            byte status = nfcData[0];

            if (status == 0) {
                byte[] bytes = (copyOfRange(nfcData, 1, nfcData.length));

                CTap2CommandAndResponseManager.CTap2ResponseListener responseObject = commandAndResponse.getResponse();
                return responseObject.makeResponse(bytes);
            }
                else {
                    throw new IOException(createException(status));
                }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    private void checkVersion(byte[] response) throws IOException {
        // The bytes must decode to exactly U2F_V2, so any extra byte, such as a trailing status,
        // fails the check.
        String versionString = new String(response, StandardCharsets.US_ASCII);
        if (!"U2F_V2".equals(versionString)) {
            throw new IOException("Applet replied with incorrect version string!");
        }
    }


    /**
     * Copies the bytes from index from up to index to into a new array of that length. If to runs
     * past the end of src, only the available bytes are copied and the rest stay zero. For
     * example, src of 5 bytes with from 1 and to 5 gives the last 4 bytes.
     */
    private static byte[] copyOfRange(byte[] src, int from, int to) {
        int newLength = getLength(from, to);
        byte[] dest = new byte[newLength];
        System.arraycopy(src, from, dest, 0, Math.min(src.length - from, newLength));
        return dest;
    }

    /**
     * Checks the extension and vendor ranges before the switch, because no case label covers those
     * bytes; any status not otherwise matched gets "Unknown CTAP error". For example, 0x32 gives
     * "PIN Blocked." and 0xE3 gives "CTAP extension error".
     */
    private String createException(byte statusByte) {

        if (statusByte >= CTAP2_ERR_EXTENSION_FIRST && statusByte <= CTAP2_ERR_EXTENSION_LAST) {
            return "CTAP extension error";
        }
        if (statusByte >= CTAP2_ERR_VENDOR_FIRST && statusByte <= CTAP2_ERR_VENDOR_LAST) {
            return "CTAP vendor error";
        }

        switch (statusByte) {
            case CTAP1_ERR_TIMEOUT:
                return "Message timed out.";
            case CTAP1_ERR_CHANNEL_BUSY:
                return "Channel busy.";
            case CTAP2_ERR_OPERATION_PENDING:
                return "Processing, lengthy operation is in progress.";
            case CTAP2_ERR_NO_OPERATIONS:
                return "No request is pending.";
            case CTAP2_ERR_NOT_ALLOWED:
                return "Continuation command, such as, authenticatorGetNextAssertion not allowed.";
            case CTAP2_ERR_CREDENTIAL_EXCLUDED:
                return "Valid credential found in the exclude list.";
            case CTAP2_ERR_INVALID_CBOR:
                return "Error when parsing CBOR.";
            case CTAP2_ERR_MISSING_PARAMETER:
                return "Missing non-optional parameter.";
            case CTAP2_ERR_LIMIT_EXCEEDED:
                return "Limit for number of items exceeded.";
            case CTAP2_ERR_UNSUPPORTED_EXTENSION:
                return "Unsupported extension.";
            case CTAP1_ERR_OTHER:
                return "Other unspecified error.";
            case CTAP1_ERR_INVALID_COMMAND:
                return "The command is not a valid CTAP command.";
            case CTAP1_ERR_INVALID_PARAMETER:
                return "The command included an invalid parameter.";
            case CTAP1_ERR_INVALID_LENGTH:
                return "Invalid message or item length.";
            case CTAP1_ERR_INVALID_SEQ:
                return "Invalid message sequencing.";
            case CTAP2_ERR_PROCESSING:
                return "Processing (Lengthy operation is in progress).";
            case CTAP2_ERR_INVALID_CREDENTIAL:
                return "Credential not valid for the authenticator.";
            case CTAP2_ERR_USER_ACTION_PENDING:
                return "Authentication is waiting for user interaction.";
            case CTAP2_ERR_UNSUPPORTED_ALGORITHM:
                return "Authenticator does not support requested algorithm.";
            case CTAP2_ERR_OPERATION_DENIED:
                return "Not authorized for requested operation.";
            case CTAP2_ERR_KEY_STORE_FULL:
                return "Internal key storage is full.";
            case CTAP2_ERR_NO_OPERATION_PENDING:
                return "No outstanding operations.";
            case CTAP2_ERR_UNSUPPORTED_OPTION:
                return "Unsupported option.";
            case CTAP2_ERR_INVALID_OPTION:
                return "Not a valid option for current operation.";
            case CTAP2_ERR_KEEPALIVE_CANCEL:
                return "Pending keep alive was cancelled.";
            case CTAP2_ERR_NO_CREDENTIALS:
                return "No valid credentials provided.";
            case CTAP2_ERR_USER_ACTION_TIMEOUT:
                return "Timeout waiting for user interaction.";
            case CTAP2_ERR_PIN_INVALID:
                return "PIN Invalid.";
            case CTAP2_ERR_PIN_BLOCKED:
                return "PIN Blocked.";
            case CTAP2_ERR_PIN_AUTH_INVALID:
                return "PIN authentication failed.";
            case CTAP2_ERR_PIN_AUTH_BLOCKED:
                return "PIN authentication blocked. Requires power recycle to reset.";
            case CTAP2_ERR_PIN_NOT_SET:
                return "No PIN has been set.";
            case CTAP2_ERR_PIN_REQUIRED:
                return "PIN is required for the selected operation.";
            case CTAP2_ERR_PIN_POLICY_VIOLATION:
                return "PIN policy violation. Currently only enforces minimum length.";
            case CTAP2_ERR_PIN_TOKEN_EXPIRED:
                return "pinToken expired on authenticator.";
            case CTAP2_ERR_REQUEST_TOO_LARGE:
                return "Authenticator cannot handle this request due to memory constraints.";
            case CTAP2_ERR_ACTION_TIMEOUT:
                return "The current operation has timed out.";
            case CTAP2_ERR_UP_REQUIRED:
                return "User presence is required for the requested operation.";
            case CTAP2_ERR_CBOR_UNEXPECTED_TYPE:
                return "Invalid/unexpected CBOR error.";
            case CTAP2_ERR_NOT_BUSY:
                return "Authenticator cannot cancel as it is not busy.";
            case CTAP1_ERR_LOCK_REQUIRED:
                return "Command requires channel lock.";
            case CTAP1_ERR_INVALID_CHANNEL:
                return "Command not allowed on this cid.";
            default:
                return "Unknown CTAP error";

        }
    }

    /**
     * Sends GetInfo through the generic CTAP2 path, so a failing status surfaces as an
     * IOException, which attemptToConnect treats as a CTAP1-only key.
     */
    private GetInfoAuthenticatorResponse getInfoAuthenticatorResponse() throws IOException {
        return cTap2GetResponseOrThrowException(GetInfoAuthenticator.create());
    }

    /**
     * Each call builds a new session with its own command manager and converter, so connection
     * state and the PIN token are not shared between instances.
     */
    public static Fido2ConnectionManager getInstance(NFCTransmission nfcTransmission) {
        return new Fido2ConnectionManager(nfcTransmission, new Fido2APDUCommandsManager(),
                new CTap2APDUCommandConverter());
    }

    /**
     * Returns the raw data of the version reply; checkVersion decides whether it is acceptable.
     */
    private byte[] getVersion() {
        return this.getResponseOrThrowException(this.mFido2APDUCommandsManager.createFidoVersionCommand()).getNFCData();
    }


    /**
     * Selects the applet with the given ID and accepts it only if the reply reads U2F_V2. On
     * success it returns the same ID it was given. Any failure, whether a bad status word or a
     * wrong version, is swallowed and gives null, so the caller moves on to the next ID.
     */
    private byte[] selectFile(byte[] response) {
        APDUCommands apduCommandToSelectAppletBasedOnAID = this.mFido2APDUCommandsManager.createFidoSelectFileCommand(response);
        try {
            byte[] nfcData = this.getResponseOrThrowException(apduCommandToSelectAppletBasedOnAID).getNFCData();
            this.checkVersion(nfcData);
            return response;
        } catch (Exception ignored) {
            // continue but null will be returned (no file selected)
        }
        return null;
    }


    /**
     * Returns the first ID that selects successfully; if none of the IDs select, it throws an
     * IOException, which attemptToConnect turns into a release of the transmission.
     */
    private byte[] selectFilesFromPrefix() throws IOException {
            for (byte[] prefix : K_FIDO_DE_WORMING_PREFIXES) {
                byte[] path = this.selectFile(prefix);
                if (path != null) {
                    return path;
                }
            }

            throw new IOException("This security key doesn't support U2F");
        }



    /**
     * Converts the command to an APDU, sends it, and parses the reply with the command's own
     * listener. The cast to T is unchecked, so it relies on that listener producing T. Status-word
     * and CTAP status failures both escape as IOException, even though nothing is declared.
     */
    public <T extends CTap2CommandAndResponseManager.CTap2ResponseManager> T cTap2GetResponseOrThrowException(
            CTap2CommandAndResponseManager<T> commandAndResponse) {

        APDUCommands apduCommand = mCTap2APDUCommandConverter.toAPDUCommands(commandAndResponse);

        APDUResponse response = getResponseOrThrowException(apduCommand);
        CTap2CommandAndResponseManager.CTap2ResponseManager ctap2Response = cTap2ResponseFromAPDUResponse(commandAndResponse, response);
        return (T) ctap2Response;
    }

    /**
     * Does nothing once connected, and retries the whole sequence after a failed attempt.
     */
    public void connectIfNecessary() throws IOException {
        if (!isConnected) {
            attemptToConnect();
        }
    }

    public Fido2APDUCommandsManager getFido2APDUCommandsManager() {
        return mFido2APDUCommandsManager;
    }


    public PinToken getPinToken() {
        return mPinToken;
    }

    /**
     * False before connecting and also when GetInfo failed; true only after GetInfo answered with
     * status 0.
     */
    public boolean isCTap2Capable() {
        return mGetInfoAuthenticatorResponse != null;
    }

    public boolean isClientPinSet() {
        // A null clientPin option means PIN is not supported, and false means it is supported but
        // not yet set; only true passes.
        return null != mGetInfoAuthenticatorResponse &&
                // we have ctap2 capable authenticator
                mGetInfoAuthenticatorResponse.getOptions().getClientPin() != null &&
                // and client pin is set
                mGetInfoAuthenticatorResponse.getOptions().getClientPin();
    }

    /**
     * True whenever GetInfo reported a clientPin option, whatever its value, so a key with no PIN
     * yet still counts as supporting one.
     */
    public boolean isClientPinSupported() {
        return mGetInfoAuthenticatorResponse != null &&
                mGetInfoAuthenticatorResponse.getOptions().getClientPin() != null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setPinToken(PinToken pinToken) {
        // Stored as given with no checks; it replaces any earlier token.
        mPinToken = pinToken;
    }

    // Rethrows any throwable, including checked exceptions, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the Throwable passes through unwrapped and
        // callers' catch blocks see its real type, such as IOException.
        throw (T) thrown;
    }
}
