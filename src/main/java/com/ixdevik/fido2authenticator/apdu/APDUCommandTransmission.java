package com.ixdevik.fido2authenticator.apdu;

import com.ixdevik.fido2authenticator.iso7816.APDUCommands;
import com.ixdevik.fido2authenticator.iso7816.APDUResponse;
import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;

import java.io.IOException;

/**
 * Transport that carries ISO 7816 APDUs to a security key or card. Each implementation reports its
 * own transmission type and whether extended-length APDUs and multiple open connections are
 * possible, so callers can choose how to frame commands.
 */
public interface APDUCommandTransmission
{
    /**
     * Method to allow the consumer to check the connection status
     * @return boolean to indicate the status of the connection
     */
    boolean isConnected();

    /**
     * Method to allow the consumer to check the release status
     * @return boolean to indicate the release status
     */
    boolean isReleased();

    /**
     * For the purpose of releasing the connection if the connection is not used by the consumer
     */
    void release();

    /**
     * Method to create and open the connection
     */
    void connect() throws IOException;

    /**
     * Method to run as the testing command to check the status of the connection in progress
     * @return boolean to indicate the status is fine or not
     */
    boolean ping();

    /**
     * Method to get the transmission technology being used to create and manage the connection
     * @return TransmissionType which is being used
     */
    SecurityKeyORCardsDetails.TransmissionType getTransmissionType();

    /**
     * Method that allows the consumer to check whether more than one connection is allowed to be opened with the
     * transmission technology
     * @return boolean to indicate whether multiple connection are allowed or not
     */
    boolean isMultipleConnectionAllowed();

    /**
     * Check whether the Android device has the ability to use extended length or not
     * @return boolean to indicate the ability of the device
     */
    boolean isExtendedLengthAPDUSupported();

    /**
     * Method that allow the consumer to send the APDU command to the transmission interface
     * @param apduCommands that containing the command to be send to the interface
     * @return APDU response to the given APDU to the transmission interface
     */
    APDUResponse apduResponse(APDUCommands apduCommands) throws IOException;

    /**
     *
     * Method to set the listener which can be used to get the notification of the status of the APDU Transmission
     *
     */
    default void setAPDUCommandTransmissionListener(APDUCommandTransmissionListener apduCommandTransmissionListener)
    {
        // An implementation that can report releases must override this. The default rejects every
        // listener, so calling it on such a transport always throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * Lister interface for the APDU Transmission
     */
    interface APDUCommandTransmissionListener
    {
        /**
         * Callback method for the various APDU Transmission implementation
         */
        public void onReleased();
    }
}
