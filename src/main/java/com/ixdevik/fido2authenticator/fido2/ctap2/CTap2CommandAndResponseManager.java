/*
 * Defines the contract that CTAP2 commands share. Each subclass reports its one-byte command code
 * and supplies a listener that turns the authenticator's reply bytes into a typed response object.
 * The constants are the one-byte codes named for make-credential, get-assertion, get-info and
 * client-PIN. A raw variant carries any command byte and payload, and it answers with a plain
 * response that only holds bytes.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import java.io.IOException;

@SuppressWarnings("unused")
public abstract class CTap2CommandAndResponseManager<T extends CTap2CommandAndResponseManager.CTap2ResponseManager> {

    public static final byte K_MAKE_CREDENTIAL_COMMAND = 0x01;
    public static final byte K_COMMAND_GET_ASSERTION_COMMAND = 0x02;
    public static final byte K_COMMAND_GET_INFO_COMMAND = 0x04;
    public static final byte K_COMMAND_CLIENT_PIN = 0x06;

    /**
     * Returns the factory that turns the reply bytes for this command into T; it may throw
     * IOException while parsing.
     */
    public abstract CTap2ResponseListener<T> getResponse();

    public abstract byte commandValue();


    public static class RawCTap2CommandManager extends CTap2CommandAndResponseManager<CTap2CommandAndResponseManager.CTap2ResponseManager> {

        private final byte command;
        private final byte[] data;

        public RawCTap2CommandManager(byte command, byte[] data) {
            this.command = command;
            this.data = data;
        }

        @Override
        public byte commandValue() {
            return getCommand();
        }

        /**
         * This is an instance method that ignores the receiver's own fields and builds a new
         * command from its arguments alone.
         */
        public RawCTap2CommandManager create(byte command, byte[] data) {
            return new RawCTap2CommandManager(command, data);
        }

        public byte getCommand() {
            return command;
        }

        public byte[] getData() {
            return data;
        }

        @Override
        public CTap2ResponseListener<CTap2ResponseManager> getResponse() {
            // The reply bytes are wrapped unchanged in a base CTap2ResponseManager, with no
            // parsing.
            return CTap2ResponseManager::create;
        }
    }


    public interface CTap2ResponseListener<T extends CTap2CommandAndResponseManager.CTap2ResponseManager> {
        T makeResponse(byte[] data) throws IOException;
    }


    public static class CTap2ResponseManager {
        private final byte[] data;

        public CTap2ResponseManager(byte[] data) {
            this.data = data;
        }

        public static CTap2ResponseManager create(byte[] data) {
            return new CTap2ResponseManager(data);
        }

        public byte[] getData() {
            return data;
        }
    }
}
