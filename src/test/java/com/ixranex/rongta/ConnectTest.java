/*
 * Drives the extension through AirHost by calling its functions by name, and checks both the
 * status events it sends and the bytes that reach Wi-Fi, Bluetooth and USB printers under
 * Robolectric. Wi-Fi printers are loopback ServerSockets that the test accepts from. Bluetooth and
 * USB printers are Robolectric shadows whose streams the test reads and feeds. Every test calls
 * initANE and setPrinter, then chooses a device, then connects. getConnectState reads 0 when
 * connected, 1 when not and 2 while connecting, while a DEVICE_CONNECTION_STATE event carries 1
 * for connected and 0 for closed, refused or dropped.
 */
package com.ixranex.rongta;

import static com.ixranex.rongta.AirHost.base64;
import static com.ixranex.rongta.AirHost.receive;
import static com.ixranex.rongta.MyExtension.DEVICES_DIALOG_RESULT;
import static com.ixranex.rongta.MyExtension.DEVICE_CONNECTION_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.rt.printerlibrary.printer.RTPrinter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Port 0 lets the system pick a free port, read back with getLocalPort, so tests never clash
     * over a fixed one; binding to loopback keeps the listener off the network.
     */
    private static ServerSocket listen() throws Exception {
        return new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    private static int connectState(AirHost air) {
        return air.call("getConnectState").getAsInt();
    }

    /** Chooses the Wi-Fi printer behind listener, connects, and gives the printer's side. */
    private static Socket connectWifi(AirHost air, ServerSocket listener) throws Exception {
        air.chooseWifi("127.0.0.1", String.valueOf(listener.getLocalPort()));
        // connect answers false until a choice is in place, so the test waits for the dialog
        // result first.
        air.awaitEvent(MyExtension.CHOOSE_DIALOG_RESULT);
        assertTrue(air.call("connect").getAsBool());
        // accept blocks until the extension's connection arrives; the true from connect only means
        // an attempt was started.
        Socket printer = listener.accept();
        // Ten seconds, so a read that never gets its bytes fails the test instead of hanging it.
        printer.setSoTimeout(10000);
        JSONObject connected = air.awaitEvent(DEVICE_CONNECTION_STATE);
        assertEquals(1, connected.getInt("state"));
        assertEquals("WiFi 127.0.0.1:" + listener.getLocalPort(), connected.getString("configStr"));
        return printer;
    }

    /**
     * Async writes must arrive in call order, the printer's reply must reach the trace, and
     * disconnect must close the socket and drop the choice.
     */
    @Test
    public void wifiPrinterPrintsInOrderRepliesAndDisconnects() throws Exception {
        try (ServerSocket listener = listen()) {
            AirHost air = new AirHost();
            air.call("initANE");
            air.call("setPrinter", 1, 3);
            // With no device chosen, connect answers false and the state stays at 1, not
            // connected.
            assertFalse("no device chosen", air.call("connect").getAsBool());
            assertEquals(1, connectState(air));

            Socket printer = connectWifi(air, listener);
            assertEquals(0, connectState(air));
            air.call("writeMsgAsync", base64("first "));
            air.call("writeMsgAsync", base64("second"));
            // Asks receive for 12 bytes, the 6 of "first " plus the 6 of "second"; the string
            // match shows the two async writes kept their order.
            assertEquals("first second", receive(printer.getInputStream(), 12));
            printer.getOutputStream().write(new byte[]{0x12, 0x4F});
            // The reply bytes 0x12 and 0x4F are traced as the decimal list [18, 79].
            air.awaitTrace("printerReadMsgCallback: [18, 79]");

            air.call("disconnect");
            assertEquals(0, air.awaitEvent(DEVICE_CONNECTION_STATE).getInt("state"));
            assertEquals(1, connectState(air));
            // -1 is end of stream: the extension closed its end of the socket.
            assertEquals(-1, printer.getInputStream().read());
            assertFalse("the choice is cleared", air.call("connect").getAsBool());
        }
    }

    /**
     * A Wi-Fi printer that refuses the connection and one that closes right after accepting both
     * lead to a state 0 event.
     */
    @Test
    public void refusedOrDroppedWifiPrinterGivesStateZero() throws Exception {
        AirHost air = new AirHost();
        air.call("initANE");
        air.call("setPrinter", 2, 3);
        // Opening and closing a listener yields a port nothing listens on, so the attempt is
        // refused, yet connect still answers true because it only starts the attempt.
        ServerSocket closed = listen();
        closed.close();
        air.chooseWifi("127.0.0.1", String.valueOf(closed.getLocalPort()));
        assertTrue(air.call("connect").getAsBool());
        assertEquals(0, air.awaitEvent(DEVICE_CONNECTION_STATE).getInt("state"));
        assertEquals(1, connectState(air));

        try (ServerSocket listener = listen()) {
            // The printer side closes straight after the connected event, which must come back as
            // a drop with the same configStr.
            connectWifi(air, listener).close();
            JSONObject dropped = air.awaitEvent(DEVICE_CONNECTION_STATE);
            assertEquals(0, dropped.getInt("state"));
            assertEquals("WiFi 127.0.0.1:" + listener.getLocalPort(), dropped.getString("configStr"));
        }
    }

    @Test
    public void bluetoothPrinterPrintsAndReplies() throws Exception {
        BluetoothDevice device = AirHost.pairedPrinter("00:11:22:33:44:55", "Pin");
        AirHost air = new AirHost();
        air.call("initANE");
        air.call("setPrinter", 5, 1);
        air.call("showChooseDialog");
        AirHost.clickItem(ShadowDialog.getLatestDialog(), R.id.lv_dialog_choose_bluetooth_device_paired_devices, 0);
        air.awaitEvent(MyExtension.CHOOSE_DIALOG_RESULT);

        // The standard Serial Port Profile UUID; the asserts below only pass if this is the socket
        // the extension connects through.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // blockConnect holds the extension's connect inside the shadow, so getConnectState can be
        // seen at 2; unblockConnect then lets it finish.
        shadowOf(socket).blockConnect();
        assertTrue(air.call("connect").getAsBool());
        assertEquals("connecting", 2, connectState(air));
        shadowOf(socket).unblockConnect();
        JSONObject connected = air.awaitEvent(DEVICE_CONNECTION_STATE);
        assertEquals(1, connected.getInt("state"));
        assertEquals("Bluetooth Pin [00:11:22:33:44:55]", connected.getString("configStr"));
        assertEquals(0, connectState(air));
        air.call("writeMsgAsync", base64("AB"));
        air.call("writeMsgAsync", base64("CD"));
        // The shadow's output sink holds what the extension wrote: "AB" and "CD" as 4 bytes in
        // call order.
        assertEquals("ABCD", receive(shadowOf(socket).getOutputStreamSink(), 4));
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{0x10});
        air.awaitTrace("printerReadMsgCallback: [16]");

        air.call("disconnect");
        assertEquals(0, air.awaitEvent(DEVICE_CONNECTION_STATE).getInt("state"));
    }

    @Test
    public void usbPrinterAsksForPermissionThenPrints() throws Exception {
        AirHost air = new AirHost();
        UsbManager usbManager = (UsbManager) air.activity.getSystemService(Context.USB_SERVICE);
        UsbDevice device = AirHost.usbPrinter("/dev/bus/usb/001/002");
        // false adds the device without USB permission.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        air.call("initANE");
        air.call("setPrinter", 3, 4);
        air.call("showChooseDialog");
        AirHost.clickItem(ShadowDialog.getLatestDialog(), R.id.lv_dialog_choose_usb_device, 0);
        air.awaitEvent(MyExtension.CHOOSE_DIALOG_RESULT);

        assertTrue(air.call("connect").getAsBool());
        // No event is expected without permission, so the test waits 200 ms and runs pending work
        // before checking that none came and the state is still 1.
        Thread.sleep(200);
        AirHost.idle();
        assertTrue("no connection without permission", air.events.isEmpty());
        assertEquals(1, connectState(air));

        usbManager.grantPermission(device);
        assertTrue(air.call("connect").getAsBool());
        JSONObject connected = air.awaitEvent(DEVICE_CONNECTION_STATE);
        assertEquals(1, connected.getInt("state"));
        assertEquals("USB /dev/bus/usb/001/002", connected.getString("configStr"));
        air.call("writeMsgAsync", base64("! 0"));
        air.call("writeMsgAsync", base64(" 200"));
        // Reflection reaches the UsbDeviceConnection inside the extension's RTPrinter so the
        // shadow's outgoing stream can be read; "! 0" plus " 200" is 7 bytes.
        RTPrinter printer = ReflectionHelpers.getField(air.function, "_rtPrinter");
        UsbDeviceConnection connection = ReflectionHelpers.getField(printer.getPrinterInterface(), "connection");
        assertEquals("! 0 200", receive(shadowOf(connection).getOutgoingDataStream(), 7));
    }

    /**
     * The connected-devices dialog lists open connections in connect order, and picking one routes
     * later writes to it alone; with none open it shows a notice and reports an empty list.
     */
    @Test
    public void connectedDialogPicksThePrinterToWriteTo() throws Exception {
        try (ServerSocket first = listen(); ServerSocket second = listen()) {
            AirHost air = new AirHost();
            air.call("initANE");
            air.call("setPrinter", 1, 3);
            air.call("showConnectedDialog");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(air.activity.getString(R.string.pls_connect_printer_first), shadowOf(dialog).getMessage().toString());
            dialog.cancel();
            AirHost.idle();
            assertEquals("{\"devices\":[]}", air.awaitEvent(DEVICES_DIALOG_RESULT).toString());

            Socket firstPrinter = connectWifi(air, first);
            Socket secondPrinter = connectWifi(air, second);
            String firstName = "WiFi 127.0.0.1:" + first.getLocalPort();
            String secondName = "WiFi 127.0.0.1:" + second.getLocalPort();

            air.call("showConnectedDialog");
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(2, shadowOf(dialog).getItems().length);
            shadowOf(dialog).clickOnItem(0);
            AirHost.idle();
            JSONObject result = air.awaitEvent(DEVICES_DIALOG_RESULT);
            assertEquals(firstName, result.getJSONArray("devices").getString(0));
            assertEquals(secondName, result.getJSONArray("devices").getString(1));
            assertEquals(firstName, result.getString("selectedDevice"));
            air.call("writeMsgAsync", base64("to first"));
            assertEquals("to first", receive(firstPrinter.getInputStream(), 8));
            // Nothing is waiting on the second printer, so the write went only to the selected
            // one.
            assertEquals(0, secondPrinter.getInputStream().available());

            air.call("showConnectedDialog");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AirHost.idle();
            result = air.awaitEvent(DEVICES_DIALOG_RESULT);
            assertEquals(2, result.getJSONArray("devices").length());
            assertFalse(result.has("selectedDevice"));

            // both printers drop, so that no later test hears of them
            firstPrinter.close();
            secondPrinter.close();
            assertEquals(0, air.awaitEvent(DEVICE_CONNECTION_STATE).getInt("state"));
            assertEquals(0, air.awaitEvent(DEVICE_CONNECTION_STATE).getInt("state"));
        }
    }
}
