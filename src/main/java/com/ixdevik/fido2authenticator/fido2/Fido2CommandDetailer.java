/*
 * Gives APDU commands their detail text by hex-encoding the command's serialized bytes through
 * HexManipulationHelper.
 */
package com.ixdevik.fido2authenticator.fido2;

import com.ixdevik.fido2authenticator.iso7816.APDUCommands;
import com.ixdevik.fido2authenticator.utils.HexManipulationHelper;

public class Fido2CommandDetailer implements APDUCommands.APDUCommandDetailer {
    @Override
    public String details(APDUCommands apduCommands) {
        return HexManipulationHelper.encodeHexString(apduCommands.toBytes(), true);
    }
}
