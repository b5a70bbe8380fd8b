/*
 * Tests the APDU exchange helper against a scripted card that logs each command it receives as hex
 * and answers from a fixed queue of raw replies. Each case sets whether the card offers extended
 * length and lists its replies. It then sends one command through the helper's singleton and
 * compares the logged commands, the collected data and the status word. A last case checks the
 * SELECT encoding and status-word parsing directly.
 */
package com.ixdevik.fido2authenticator.iso7816;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixdevik.fido2authenticator.apdu.APDUCommandTransmission;
import com.ixdevik.fido2authenticator.fido2.Fido2APDUCommandsManager;
import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.utils.HexManipulationHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;

/**
 * ISO 7816-4 exchange under the NFC FIDO2 jobs: command chaining of long CTAP2 requests
 * over short APDUs, extended length when the tag has it, and 61xx GET RESPONSE collection.
 */
public class ApduChainingTest {

    /** A card that records each command APDU and answers from a list of raw replies. */
    private static class Card implements APDUCommandTransmission {
        /**
         * Chooses between the two send paths: false makes the helper split long data into chained
         * short APDUs, true lets it send one extended APDU.
         */
        final boolean extendedLength;
        /**
         * Consumed front first, one reply per command; an extra command makes removeFirst throw,
         * so each test's list holds the exact number of exchanges it expects.
         */
        final Deque<String> replies = new ArrayDeque<>();
        final List<String> sent = new ArrayList<>();

        Card(boolean extendedLength, String... replies) {
            this.extendedLength = extendedLength;
            this.replies.addAll(Arrays.asList(replies));
        }

        @Override public boolean isConnected() { return true; }
        @Override public boolean isReleased() { return false; }
        @Override public void release() { }
        @Override public void connect() { }
        @Override public boolean ping() { return true; }
        @Override public SecurityKeyORCardsDetails.TransmissionType getTransmissionType() {
            return SecurityKeyORCardsDetails.TransmissionType.NFC;
        }
        @Override public boolean isMultipleConnectionAllowed() { return false; }
        @Override public boolean isExtendedLengthAPDUSupported() { return extendedLength; }

        @Override
        public APDUResponse apduResponse(APDUCommands command) {
            // Logged before replying, so a command is recorded even when its reply cannot be
            // parsed.
            sent.add(HexManipulationHelper.encodeHexString(command.toBytes(), true));
            // The last two bytes of the reply become the status word and the bytes before them the
            // data: "aabb6102" is data aabb with status 6102.
            return APDUResponse.create(HexManipulationHelper.decodeHexOrThrow(replies.removeFirst()));
        }
    }

    /**
     * Fills bytes with their own index, cut to a byte, so each chunk is distinct in the expected
     * hex; index 300 gives 0x2c.
     */
    private static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    /**
     * Hex of bytes from..to-1, in the same form the card logs.
     */
    private static String hex(byte[] bytes, int from, int to) {
        return HexManipulationHelper.encodeHexString(Arrays.copyOfRange(bytes, from, to), true);
    }

    /**
     * Runs the whole exchange through the shared helper, with a fresh FIDO2 command manager on
     * each call.
     */
    private static APDUResponse send(APDUCommands command, Card card) throws Exception {
        return APDUCommandAndResponseExecutionHelper.getInstance()
                .getAndReadResponseFromCommand(command, card, new Fido2APDUCommandsManager());
    }

    @Test
    public void longRequestIsChainedAndLongReplyIsCollected() throws Exception {
        // 600 bytes on a short-length card: two full 255-byte parts acknowledged 9000, then a last
        // part of 90 (0x5a) bytes. That last part answers aabb with 6102, which asks for 2 more
        // bytes, fetched by GET RESPONSE with Le 02.
        byte[] request = data(600);
        Card card = new Card(false, "9000", "9000", "aabb6102", "ccdd9000");
        APDUResponse response = send(APDUCommands.create(0x80, 0x10, 0, 0, request), card);

        // 255 + 255 + 90 bytes; CLA bit 0x10 on all but the last part, Le only on the last.
        assertEquals(Arrays.asList(
                "90100000ff" + hex(request, 0, 255),
                "90100000ff" + hex(request, 255, 510),
                "801000005a" + hex(request, 510, 600) + "00",
                "00c0000002"), card.sent);
        // Data from the 61xx reply and from the GET RESPONSE reply are joined in order.
        assertArrayEquals(HexManipulationHelper.decodeHexOrThrow("aabbccdd"), response.getNFCData());
        assertEquals(APDUResponse.K_SW_SUCCESS, response.getSw());
    }

    @Test
    public void refusedChainPartEndsTheExchange() throws Exception {
        // Only one reply is queued, so a second chain part would throw; the 6700 on the first part
        // must be returned as it is.
        Card card = new Card(false, "6700");
        APDUResponse response = send(APDUCommands.create(0x80, 0x10, 0, 0, data(300)), card);
        assertEquals(1, card.sent.size());
        assertEquals(0x6700, response.getSw());
    }

    @Test
    public void extendedLengthTagGetsOneCommand() throws Exception {
        byte[] request = data(300);
        // Reply 01 9000 is one data byte with success.
        Card card = new Card(true, "019000");
        APDUResponse response = send(APDUCommands.create(0x80, 0x10, 0, 0, request), card);
        // Extended length: 00, Lc in two bytes, data, Le in two bytes (256).
        assertEquals(Arrays.asList("80100000" + "00012c" + hex(request, 0, 300) + "0100"), card.sent);
        assertArrayEquals(new byte[]{1}, response.getNFCData());
    }

    @Test
    public void shortCommandsAndResponses() {
        // SELECT by name: CLA 00, INS a4, P1 04, P2 00, Lc 08, the 8-byte AID, then Le 00.
        assertEquals("00a4040008a0000006472f000100", HexManipulationHelper.encodeHexString(
                new Fido2APDUCommandsManager().createFidoSelectFileCommand(
                        HexManipulationHelper.decodeHexOrThrow("a0000006472f0001")).toBytes(), true));
        assertEquals(0x6a82, APDUResponse.create(new byte[]{0x6a, (byte) 0x82}).getSw());
        // One byte cannot hold a two-byte status word, so create rejects it.
        assertThrows(IllegalArgumentException.class, () -> APDUResponse.create(new byte[]{(byte) 0x90}));
    }
}
