/*
 * Checks two start-up rules through AirHost: isTestVersion puts up a "DEMO ANE!" notice that can't
 * be cancelled and stays until OK is pressed, and a printer connected before initANE raises no
 * status event until initANE has run.
 */
package com.ixranex.rongta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void demoNoticeIsShownUntilOkIsPressed() {
        AirHost air = new AirHost();
        air.call("isTestVersion");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("DEMO ANE!", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle is called so work queued by the click has run before isShowing is read.
        AirHost.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectionChangesArriveOnceInitAneHasRun() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AirHost air = new AirHost();
            air.call("setPrinter", 1, 3);
            air.chooseWifi("127.0.0.1", String.valueOf(listener.getLocalPort()));
            air.awaitEvent(MyExtension.CHOOSE_DIALOG_RESULT);
            assertTrue(air.call("connect").getAsBool());
            Socket printer = listener.accept();
            // With no event to wait on before initANE, the test polls getConnectState up to 500
            // times at 10 ms, about 5 seconds, until it reads 0, connected.
            for (int i = 0; i < 500 && air.call("getConnectState").getAsInt() != 0; i++) {
                Thread.sleep(10);
            }
            assertEquals("connected", 0, air.call("getConnectState").getAsInt());
            assertTrue("no event before initANE", air.events.isEmpty());

            air.call("initANE");
            // This disconnect is the first change after initANE, so its event must carry state 0
            // and the printer's configStr.
            air.call("disconnect");
            JSONObject disconnected = air.awaitEvent(MyExtension.DEVICE_CONNECTION_STATE);
            assertEquals(0, disconnected.getInt("state"));
            assertEquals("WiFi 127.0.0.1:" + listener.getLocalPort(), disconnected.getString("configStr"));
            printer.close();
        }
    }
}
