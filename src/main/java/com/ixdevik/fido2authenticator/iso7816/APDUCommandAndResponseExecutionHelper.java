package com.ixdevik.fido2authenticator.iso7816;

import com.ixdevik.fido2authenticator.apdu.APDUCommandTransmission;
import com.ixdevik.fido2authenticator.fido2.Fido2APDUCommandsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Sends one command APDU, chaining it when it is too long for a short APDU and the transport has no
 * extended length, and collects "61xx, more data available" replies with GET RESPONSE.
 */
public class APDUCommandAndResponseExecutionHelper {

    private static final int K_SW1_MORE_DATA = 0x61;

    private static APDUCommandAndResponseExecutionHelper mSharedInstance;

    private APDUCommandAndResponseExecutionHelper() {
    }

    public static synchronized APDUCommandAndResponseExecutionHelper getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new APDUCommandAndResponseExecutionHelper();
        }
        return mSharedInstance;
    }

    public APDUResponse getAndReadResponseFromCommand(APDUCommands command, APDUCommandTransmission transmission,
                                                     Fido2APDUCommandsManager commandsManager) throws IOException {
        List<APDUCommands> commands = commandsManager.isValidForSingleShortAPDULength(command)
                || transmission.isExtendedLengthAPDUSupported()
                ? Collections.singletonList(command) : commandsManager.createChainedAPDUCommands(command);

        APDUResponse response = null;
        for (APDUCommands part : commands) {
            response = transmission.apduResponse(part);
            // A chained part that is refused ends the exchange with that status.
            if (part != commands.get(commands.size() - 1) && !response.isSuccess()) {
                return response;
            }
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (response.getSw1() == K_SW1_MORE_DATA) {
            data.write(response.getNFCData());
            int ne = response.getSw2() == 0 ? 256 : response.getSw2();
            response = transmission.apduResponse(commandsManager.createFidoGetResponseCommand(ne));
        }
        data.write(response.getNFCData());
        return new APDUResponse(data.toByteArray(), response.getSw());
    }
}
