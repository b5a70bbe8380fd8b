/*
 * Describes one client PIN request as a command byte plus the PIN protocol, subcommand and
 * optional byte fields. Three factories build the supported requests (get retries, get key
 * agreement, get PIN token), all with command byte 6 and protocol 1. Fields a subcommand does not
 * use are left null. getResponse supplies the listener that turns the reply payload into a
 * ClientPinResponse.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;

public class ClientPinCommand extends CTap2CommandAndResponseManager<ClientPinResponse> {
    
    /**
     * Every factory uses protocol 1, and createGetPinToken writes it as the literal (byte) 1
     * rather than this constant.
     */
    private static final byte K_PIN_PROTOCOL_V1 = 1;
    
    private static final byte K_SUBCOMMAND_GET_RETRIES = 0x01;
    private static final byte K_SUBCOMMAND_GET_KEY_AGREEMENT = 0x02;
    private static final byte K_SUBCOMMAND_GET_PIN_TOKEN = 0x05;
    
    private final byte command;
    private final byte pinProtocol;
    private final byte subCommand;
    private final byte[] keyAgreement;
    private final byte[] pinHashEnc;
    private final byte[] pinAuth;
    private final byte[] newPinEnc;
    
    public ClientPinCommand(
            byte command,
            byte pinProtocol,
            byte subCommand,
            byte[] keyAgreement,
            byte[] pinHashEnc,
            byte[] pinAuth,
            byte[] newPinEnc
    ){
        this.command = command;
        this.pinProtocol = pinProtocol;
        this.subCommand = subCommand;
        this.keyAgreement = keyAgreement;
        this.pinHashEnc = pinHashEnc;
        this.pinAuth = pinAuth;
        this.newPinEnc = newPinEnc;
    }
    
    public static ClientPinCommand createGetKeyAgreement() {
        // Key agreement carries no payload fields, so all four arrays are null and only command,
        // protocol and subcommand are set.
        return new ClientPinCommand(
                (byte) 6,
                K_PIN_PROTOCOL_V1,
                K_SUBCOMMAND_GET_KEY_AGREEMENT,
                null,
                null,
                null,
                null);
    }
    
    public static ClientPinCommand createGetPinToken(
            byte[] keyAgreement,
            byte[] pinHashEnc
    ){
        // This factory fills only keyAgreement and pinHashEnc; pinAuth and newPinEnc are always
        // null here.
        return new ClientPinCommand(
                (byte) 6,
                    (byte) 1,
                K_SUBCOMMAND_GET_PIN_TOKEN,
                keyAgreement,
                pinHashEnc,
                null, // pinAuth
                null); // newPinEnc
    }
    
    public static ClientPinCommand createGetRetries() {
        return new ClientPinCommand(
                (byte) 6,
                K_PIN_PROTOCOL_V1,
                K_SUBCOMMAND_GET_RETRIES,
                null,
                null,
                null,
                null);
    }
    
    @Override
    public byte commandValue() {
        return command;
    }
    
    public byte[] getKeyAgreement() {
        return keyAgreement;
    }
    
    public byte[] getNewPinEnc() {
        return newPinEnc;
    }
    
    public byte[] getPinAuth() {
        return pinAuth;
    }
    
    public byte[] getPinHashEnc() {
        return pinHashEnc;
    }
    
    public byte getPinProtocol() {
        return pinProtocol;
    }
    
    /**
     * Each call returns a new listener, and the same ClientPinResponseListener parses the replies
     * to all three subcommands.
     */
    @Override
    public CTap2CommandAndResponseManager.CTap2ResponseListener<ClientPinResponse> getResponse() {
        return new ClientPinResponseListener();
    }
    
    public byte getSubCommand() {
        return subCommand;
    }
}
