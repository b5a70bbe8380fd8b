/*
 * Turns a CTAP2 command object into an APDU. The command is CBOR-encoded by the CTap2CborManger,
 * and its one-byte command code is put in front of that payload. The result becomes the data field
 * of an APDU with CLA 0x80, INS 0x10 and P1 and P2 both zero.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdevik.fido2authenticator.iso7816.APDUCommands;

public class CTap2APDUCommandConverter {
    private static final int K_FIDO2_CLA_PROPRIETARY = 0x80;
    private static final int K_FIDO2_INS = 0x10;
    private static final int K_FIDO2_P1 = 0;
    private static final int K_FIDO2_P2 = 0;

    private final CTap2CborManger cTap2CborManger = new CTap2CborManger();

    private APDUCommands convertCommandBytesToCommandApdu(byte[] bytes) {
        return APDUCommands.create(K_FIDO2_CLA_PROPRIETARY, K_FIDO2_INS, K_FIDO2_P1, K_FIDO2_P2, bytes);
    }


    private byte[] convertCommandToBytes(CTap2CommandAndResponseManager cTap2CommandAndResponseManager) {
        byte[] cborBytes = cTap2CborManger.toCborBytes(cTap2CommandAndResponseManager);
        return preApend(cborBytes, cTap2CommandAndResponseManager.commandValue());
    }

    // Returns a new array with the command byte placed before the CBOR payload
    @NonNull
    private static byte[] preApend(@Nullable byte[] cborBytes, byte value) {
        // A null CBOR result still gives a one-byte payload that holds only the command byte.
        if (cborBytes == null) cborBytes = new byte[]{value};
        else {
            int length = cborBytes.length;
            byte[] newByteArray = new byte[length + 1];
            // Copying to offset 1 leaves index 0 free for the command byte, so payload {A1, 01}
            // with command 0x04 becomes {04, A1, 01}.
            System.arraycopy(cborBytes, 0, newByteArray, 1, length);
            newByteArray[0] = value;
            cborBytes = newByteArray;
        }
        return cborBytes;
    }

    /**
     * Each call encodes afresh; the converter keeps no state apart from its CBOR manager.
     */
    public APDUCommands toAPDUCommands(CTap2CommandAndResponseManager cTap2CommandAndResponseManager) {
        return convertCommandBytesToCommandApdu(convertCommandToBytes(cTap2CommandAndResponseManager));
    }
}
