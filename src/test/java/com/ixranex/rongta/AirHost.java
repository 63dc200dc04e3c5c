/*
 * Plays AIR's part for the tests: each AirHost builds a new MyExtension context on a fresh
 * Robolectric activity, records its status events and calls its one function. The helpers run the
 * main looper after each step so that posted work and dialogs take effect. Waits are done by
 * polling: awaitEvent waits for a status event, and awaitTrace waits for text written to
 * System.out, which a static tee copies into traces. The static builders make a paired Bluetooth
 * printer and a USB printer for the dialogs to find.
 */
package com.ixranex.rongta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Does AIR's part in the tests: starts the extension on an activity and calls its function. */
class AirHost {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FREContext context;
    final FREFunction function;
    final List<String[]> events = new ArrayList<>();
    /**
     * Static and never cleared, so it holds output from every test in the JVM, and awaitTrace can
     * match text printed by an earlier test.
     */
    private static final ByteArrayOutputStream traces = new ByteArrayOutputStream();

    static {
        // the trace stand-in prints to System.out: keep a copy to look for traces in
        PrintStream console = System.out;
        // Each byte goes both to the buffer and to the real console; true turns on autoflush so
        // each println reaches both without waiting.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                traces.write(b);
                console.write(b);
            }
        }, true));
    }

    AirHost() {
        // each test is a new app: the AirCommands of earlier tests no longer observe the printers
        ((List<?>) ReflectionHelpers.getField(PrinterObserverManager.getInstance(), "observers")).clear();
        MyExtension extension = new MyExtension();
        extension.initialize();
        context = extension.createContext(null);
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> events.add(new String[]{code, level}));
        function = context.getFunctions().get(ExtensionContext.FUNCTION_NAME);
    }

    /** Calls the function as AIR does: the command, then its arguments. */
    FREObject call(Object... args) {
        // Strings and Integers are wrapped; anything else, such as an FREBitmapData, must already
        // be an FREObject or the cast throws ClassCastException.
        FREObject[] params = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                params[i] = FREObject.newObject((String) args[i]);
            } else if (args[i] instanceof Integer) {
                params[i] = FREObject.newObject((Integer) args[i]);
            } else {
                params[i] = (FREObject) args[i];
            }
        }
        FREObject result = function.call(context, params);
        idle();
        return result;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the next event with this code arrives; gives its JSON. */
    JSONObject awaitEvent(String code) throws Exception {
        // Polls up to 1000 times, 10 ms apart, so for about ten seconds; only the first matching
        // event is removed, other events stay for later waits, and its level is parsed as a JSON
        // object.
        for (int i = 0; i < 1000; i++) {
            idle();
            for (String[] event : events) {
                if (event[0].equals(code)) {
                    // The removal is followed at once by return, so the for-each iterator is never
                    // advanced after the list changes.
                    events.remove(event);
                    return new JSONObject(event[1]);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + code + " event");
    }

    /** Runs the main looper until the extension has traced this text. */
    void awaitTrace(String text) throws InterruptedException {
        // Same ten-second polling as awaitEvent, searching all the text traced so far.
        for (int i = 0; i < 1000 && !traces.toString().contains(text); i++) {
            idle();
            Thread.sleep(10);
        }
        if (!traces.toString().contains(text)) {
            throw new AssertionError("no trace " + text);
        }
    }

    /** Clicks an item of a list in a dialog, as a user would. */
    static void clickItem(android.app.Dialog dialog, int listId, int position) {
        ListView list = (ListView) dialog.findViewById(listId);
        // The clicked view is null and the id equals the position; the list's OnItemClickListener
        // still receives that position.
        list.performItemClick(null, position, position);
        idle();
    }

    /** The next count bytes that a printer receives, as text. */
    static String receive(InputStream printer, int count) throws IOException {
        byte[] bytes = new byte[count];
        // readFully blocks until count bytes arrive and throws EOFException if the stream ends
        // first.
        new DataInputStream(printer).readFully(bytes);
        // ISO-8859-1 maps each byte to one char from 0 to 255, so command bytes survive as text;
        // base64 uses the same charset in the other direction.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static String base64(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Types the address and port into the Wi-Fi dialog and presses OK, as a user would. */
    void chooseWifi(String ip, String port) {
        call("showChooseDialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_wifi_ip)).setText(ip);
        ((EditText) dialog.findViewById(R.id.et_wifi_port)).setText(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A Bluetooth printer, paired with this device. */
    static BluetoothDevice pairedPrinter(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Replaces the whole bonded set, so this device is the only paired one.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** A USB printer: one interface with a bulk IN and a bulk OUT endpoint. */
    static UsbDevice usbPrinter(String deviceName) {
        // Interface class 7 is the USB printer class; endpoint 0x81 has the direction bit set and
        // so is IN, 0x01 is OUT, and attribute 2 marks both as bulk with 64-byte packets.
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(deviceName, 0x0FE6, 0x811E, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }
}
