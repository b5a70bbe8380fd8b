/*
 * Tests four app utilities under Robolectric: the event log export, the connectivity receiver, the
 * location service and the tooltip manager. setUp clears the EventLogger and TooltipManager
 * singletons so that each test builds them against its own application. The event-log test logs
 * two events and reads back the exported file. The connectivity test feeds a NetworkStateReceiver
 * a series of active networks and records each boolean it reports. The location test builds
 * LocationService with providers off and on and simulates a GPS fix. The tooltip test shows a
 * tooltip, drops the singleton and checks that the next instance skips it.
 */
package com.ixdevik.kernel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

import eventlog.EventLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's own services: event log, location, connectivity, tooltips.
 */
@RunWith(AppTestRunner.class)
public class AppServicesTest {

    @Before
    public void setUp() {
        // Once-per-process singletons that hold the previous test's application.
        EventLogger.instance = null;
        TooltipManager.instance = null;
    }

    @Test
    public void loggedEventsAreExportedAsATableWithTheWalletsDid() throws Exception {
        // The wallet is started first, because the export's file name and its rows both carry the
        // DID read from it.
        BlockIDSDK.getInstance().initiateWallet();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        EventLogger.getInstance(app).logEvent("Email Enrolment", "Success");
        EventLogger.getInstance(app).logEvent("SSN Enrolment", "Cancel Request");

        File export = EventLogger.getInstance(app).exportLogs(app);
        // For example, a DID of abc gives User_abc_mobile_logs.txt.
        assertEquals("User_" + BlockIDSDK.getInstance().getDID() + "_mobile_logs.txt", export.getName());
        List<String> lines = Files.readAllLines(export.toPath());
        // Two events give four lines: the header at index 0, an unchecked line at index 1, then
        // one row per event in the order they were logged.
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).contains("event") && lines.get(0).contains("eventMessage"));
        assertTrue(lines.get(2).contains("Email Enrolment") && lines.get(2).contains(BlockIDSDK.getInstance().getDID()));
        assertTrue(lines.get(3).contains("Cancel Request"));
    }

    @Test
    public void connectivityCountsOnlyWifiAndMobile() {
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> reported = new ArrayList<>();
        // The receiver hands each verdict to the callback, and reported::add collects them in
        // arrival order.
        NetworkStateReceiver receiver = new NetworkStateReceiver(reported::add);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Bluetooth stands for any connected network type other than wifi and mobile.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_BLUETOOTH};
        for (int type : types) {
            // On each pass the given type becomes the connected active network, and a connectivity
            // broadcast is then delivered to the receiver directly, so the three passes give three
            // entries.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Having no active network at all must also be reported, as the fourth entry.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The expected list reads wifi true, mobile true, bluetooth false, no network false.
        assertEquals(List.of(true, true, false, false), reported);
    }

    @Test
    public void locationComesFromGpsFixesAndNoProviderIsSaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager lm = activity.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the service has no source to take a location from.
        LocationService none = new LocationService(activity);
        assertFalse(none.locationAvailable);

        // Only GPS is switched on and the network provider stays off, so availability here rests
        // on GPS alone.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService gps = new LocationService(activity);
        assertTrue(gps.locationAvailable);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        // The main looper is idled so that any listener callback posted for the fix has run before
        // the coordinates are read.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A delta of 0 demands the exact values; 40.5 and -74.25 are exactly representable as
        // doubles, so no rounding can creep in.
        assertEquals(40.5, gps.getLatitude(), 0);
        assertEquals(-74.25, gps.getLongitude(), 0);
    }

    @Test
    public void aTooltipIsShownOnceAndRememberedAcrossStarts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The anchor is made the content view and the looper idled so that it is attached before a
        // tooltip is anchored to it.
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        TooltipManager.getInstance().showTooltipIfNotShown(activity, anchor, Gravity.BOTTOM, TooltipManager.TooltipEnum.enroll, null);
        // A non-null currentTooltip means the tooltip was actually shown on this call.
        assertNotNull(TooltipManager.getInstance().currentTooltip);

        // A later start reads what was shown from the app's preferences.
        TooltipManager.instance = null;
        TooltipManager.getInstance().showTooltipIfNotShown(activity, anchor, Gravity.BOTTOM, TooltipManager.TooltipEnum.enroll, null);
        // This time the fresh instance finds enroll already recorded and shows nothing.
        assertNull(TooltipManager.getInstance().currentTooltip);
        // Shown tooltips are recorded under the enum constant's name.
        assertTrue(TooltipManager.getInstance().shownTooltips.get("enroll"));
    }
}
