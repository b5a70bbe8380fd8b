/*
 * Drives the PIN-status check from the caller's call to the callback. A hand-built smart-card
 * connection answers like a CTAP2 key and is handed straight to the screen's connection handler.
 * Each test opens the screen through openScreen, gives it a connection result, then idles the main
 * looper so the posted answer reaches the callback. Results are collected as [success, method,
 * error] triples in one shared list.
 */
package com.ixdevik.blockid.sdk.fido2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.AppTestRunner;
import com.yubico.yubikit.core.Transport;
import com.yubico.yubikit.core.smartcard.SmartCardConnection;
import com.yubico.yubikit.core.util.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Security-key PIN management: BlockIDSDK.isFido2PinConfigured opens
 * FIDO2PINManagementActivity, which asks the key over the NFC connection (CTAP2 authenticatorGetInfo)
 * whether a client PIN is set. The NFC tag step is replaced by a simulated key's smart-card connection
 * handed to the screen as its connection request would.
 */
@RunWith(AppTestRunner.class)
public class Fido2PinManagementTest {

    /**
     * Each triple is [success, PIN method, error response], in callback order. A second screen in
     * the same test appends after the first.
     */
    private final List<Object[]> results = new ArrayList<>();

    /** A CTAP2 key that answers SELECT and authenticatorGetInfo (clientPin option as given). */
    private static SmartCardConnection key(boolean clientPin) {
        // This stands in for a key on NFC. It answers every APDU at once and keeps no state, so
        // any number of calls get the same replies.
        return new SmartCardConnection() {
            @Override
            public byte[] sendAndReceive(byte[] apdu) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // SELECT is recognised by instruction byte 0xA4 at index 1. Every other APDU is
                // answered as authenticatorGetInfo.
                if ((apdu[1] & 0xff) == 0xA4) {
                    // SELECT answers with the version string a FIDO2 applet returns.
                    out.writeBytes("FIDO_2_0".getBytes(StandardCharsets.US_ASCII));
                } else {
                    out.write(0x00); // CTAP2_OK, then the getInfo map {1: ["FIDO_2_0"], 3: aaguid, 4: {"clientPin": b}}
                    out.writeBytes(new byte[] {(byte) 0xA3, 0x01, (byte) 0x81, 0x68});
                    out.writeBytes("FIDO_2_0".getBytes(StandardCharsets.US_ASCII));
                    out.writeBytes(new byte[] {0x03, 0x50});
                    out.writeBytes(new byte[16]);
                    out.writeBytes(new byte[] {0x04, (byte) 0xA1, 0x69});
                    out.writeBytes("clientPin".getBytes(StandardCharsets.US_ASCII));
                    // The last byte of the map is CBOR true (0xF5) or false (0xF4), depending on
                    // clientPin.
                    out.write(clientPin ? 0xF5 : 0xF4);
                }
                // Every reply ends with the ISO 7816 success status word 0x90 0x00.
                out.writeBytes(new byte[] {(byte) 0x90, 0x00});
                return out.toByteArray();
            }

            @Override
            public Transport getTransport() {
                return Transport.NFC;
            }

            @Override
            public boolean isExtendedLengthApduSupported() {
                return false;
            }

            @Override
            public byte[] getAtr() {
                return new byte[0];
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * Uses a plain caller activity and catches the intent the SDK starts. It checks that the
     * intent targets the PIN screen, then only creates that screen. The test then supplies the
     * connection itself, so no NFC discovery runs.
     */
    private FIDO2PINManagementActivity openScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BlockIDSDK.getInstance().isFido2PinConfigured(caller,
                (success, method, error) -> results.add(new Object[] {success, method, error}));
        Intent screen = shadowOf(caller).getNextStartedActivity();
        assertEquals(FIDO2PINManagementActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(FIDO2PINManagementActivity.class, screen).create().get();
    }

    @Test
    public void keyWithPinReportsItConfigured() {
        FIDO2PINManagementActivity screen = openScreen();
        // Passes the connection directly, as a completed connection request would.
        FIDO2PINManagementActivity.callHandleConnectionResult(screen, Result.success(key(true)));
        // The result is posted to the main looper; without idling, results would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(true, results.get(0)[0]);
        assertEquals(FIDO2PinManagementHelper.PINMethod.IS_PIN_CONFIGURED, results.get(0)[1]);

        // A second screen in the same test: only the newest entry is checked, since results still
        // holds the first.
        FIDO2PINManagementActivity.callHandleConnectionResult(openScreen(), Result.success(key(false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, results.get(results.size() - 1)[0]);
    }

    @Test
    public void lostConnectionIsReportedAsAnError() {
        FIDO2PINManagementActivity screen = openScreen();
        // A failed connection result with an IOException. Its message is expected to come through
        // unchanged as the error message.
        FIDO2PINManagementActivity.callHandleConnectionResult(screen, Result.failure(new IOException("tag lost")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(false, results.get(0)[0]);
        ErrorManager.ErrorResponse error = (ErrorManager.ErrorResponse) results.get(0)[2];
        assertEquals(ErrorManager.FIDO2.PIN_MANAGEMENT_FAILED.getCode(), error.getCode());
        assertEquals("tag lost", error.getMessage());
    }
}
