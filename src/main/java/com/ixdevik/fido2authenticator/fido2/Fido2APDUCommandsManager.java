/*
 * Builds ISO 7816 command APDUs for the FIDO flow: select, version, register, authenticate and
 * get-response commands with fixed class, instruction and parameter bytes. It also splits a long
 * command into chained pieces, and isValidForSingleShortAPDULength tells a caller whether a
 * command fits one short APDU or must go through that splitting. Every command made here carries
 * the shared Fido2CommandDetailer for its detail text.
 */
package com.ixdevik.fido2authenticator.fido2;

import com.ixdevik.fido2authenticator.iso7816.APDUCommands;

import java.util.ArrayList;
import java.util.List;

public class Fido2APDUCommandsManager {

    private static final int K_AUTHENTICATE = 0x02;

    private static final int K_AUTHENTICATE_P1_USER_PRESENCE_AND_SIGNING = 0x03;
    private static final int K_CLA = 0x00;
    private static final int K_INS_GET_RESPONSE = 0xC0;
    private static final int K_INS_SELECT_FILE = 0xA4;

    private static final int K_MASK_CLA_CHAINING = 0x10;
    private static final int K_P1_EMPTY = 0x00;
    private static final int K_P1_SELECT_FILE = 4;
    private static final int K_P2_EMPTY = 0x00;
    private static final int K_REGISTER = 0x01;
    private static final int K_VERSION = 0x03;

    private static final Fido2CommandDetailer mFido2CommandDetailer = new Fido2CommandDetailer();

    /**
     * Splits the data into pieces of at most 255 bytes, each reusing the original INS, P1 and P2.
     * For 600 bytes this gives commands of 255, 255 and 90 bytes, while empty data yields an empty
     * list.
     */
    public List<APDUCommands> createChainedAPDUCommands(APDUCommands apduCommands) {
        final List<APDUCommands> apduCommands2 = new ArrayList<>();
        int offset = 0;
        final byte[] dataIn = apduCommands.getData();

        while (offset < dataIn.length) {
            final int length = Math.min(255, dataIn.length - offset);
            final boolean lastCommand = (offset + length) >= dataIn.length;
            // Every piece but the last adds the 0x10 chaining bit to the original class byte, and
            // the last adds zero so the card knows the chain ends.
            final int cla = apduCommands.getCla() + (lastCommand ? K_CLA : K_MASK_CLA_CHAINING);

            final APDUCommands chainedCommand;

            if (lastCommand) {
                // Only the last piece asks for response data, capped at 256, the most a short APDU
                // can request; earlier pieces pass 0.
                final int ne = Math.min(apduCommands.getNe(), 256);
                chainedCommand = APDUCommands.create(cla, apduCommands.getIns(), apduCommands.getP1(), apduCommands.getP2(), dataIn, offset, length, ne, mFido2CommandDetailer);
            } else {
                chainedCommand = APDUCommands.create(cla, apduCommands.getIns(), apduCommands.getP1(), apduCommands.getP2(), dataIn, offset, length, 0, mFido2CommandDetailer);
            }
            apduCommands2.add(chainedCommand);
            offset += length;
        }
        return apduCommands2;
    }

    public APDUCommands createFidoAuthenticationCommand(byte[] bArr) {
        return APDUCommands.create(K_CLA, K_AUTHENTICATE, K_AUTHENTICATE_P1_USER_PRESENCE_AND_SIGNING, K_P2_EMPTY, bArr).withDetailer(mFido2CommandDetailer);
    }

    public APDUCommands createFidoGetResponseCommand(int ne) {
        return APDUCommands.create(K_CLA, K_INS_GET_RESPONSE, K_P1_EMPTY, K_P2_EMPTY, ne).withDetailer(mFido2CommandDetailer);
    }

    public APDUCommands createFidoRegistrationCommand(byte[] bArr) {
        return APDUCommands.create(K_CLA, K_REGISTER, K_P1_EMPTY, K_P2_EMPTY, bArr).withDetailer(mFido2CommandDetailer);
    }

    public APDUCommands createFidoSelectFileCommand(byte[] bArr) {
        // Select asks for up to 256 response bytes, with P1 set to 4 to select by name.
        return APDUCommands.create(K_CLA, K_INS_SELECT_FILE, K_P1_SELECT_FILE, K_P2_EMPTY, bArr, 256).withDetailer(mFido2CommandDetailer);
    }

    public APDUCommands createFidoVersionCommand() {
        return APDUCommands.create(K_CLA, K_VERSION, K_P1_EMPTY, K_P2_EMPTY).withDetailer(mFido2CommandDetailer);
    }

    /**
     * True when the data length is at most 255, the largest Nc one short APDU can carry.
     */
    public boolean isValidForSingleShortAPDULength(APDUCommands apduCommands) {
        return apduCommands.getNc() <= 255;
    }

}
