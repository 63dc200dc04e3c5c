/*
 * Drives the extension end to end the way an AIR app would. It starts a context on a Robolectric
 * activity and accepts the notice that isTestVersion shows. It then picks a Wi-Fi printer through
 * the chooser dialog, connects, and writes a short receipt: a bold centred line, a QR code and a
 * cut. Finally it disconnects. Every call goes through call, which runs the main looper afterwards
 * so that dialogs and posted work take effect, and awaitEvent waits for the status events that the
 * listener in run collects.
 */
package com.ixranex.rongta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start's example: does what an AIR app does with the extension, under Robolectric, with the
 * Wi-Fi printer at -Dprinter.host and -Dprinter.port (see README.md). Prints each call's result
 * and each status event.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Filled by the status event listener and scanned and cleared by awaitEvent; a copy-on-write
     * list lets the stream read it while entries are still being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private FREContext context;
    private FREFunction function;

    /**
     * Wraps each Integer or String argument as an FREObject, with the command name first, so
     * args[0] is what gets printed; any other argument type throws ClassCastException.
     */
    private FREObject call(Object... args) {
        FREObject[] params = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        FREObject result = function.call(context, params);
        System.out.println("call " + args[0] + " -> " + result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Polls up to 1000 times, 10 ms apart, so for about ten seconds, running the main looper each
     * time until an event starting with code appears; it then clears every collected event whether
     * or not one matched, so the next wait sees only newer ones.
     */
    private void awaitEvent(String code) throws InterruptedException {
        for (int i = 0; i < 1000 && events.stream().noneMatch(event -> event.startsWith(code)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        events.clear();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FREExtension extension = new MyExtension();
        extension.initialize();
        context = extension.createContext(null);
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> {
            System.out.println("event " + code + " " + level);
            events.add(code + " " + level);
        });
        function = context.getFunctions().get(ExtensionContext.FUNCTION_NAME);

        // isTestVersion opens a notice dialog; its title and message are printed and it is
        // accepted with its positive button.
        call("isTestVersion");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(notice).getTitle() + " " + shadowOf(notice).getMessage());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        call("initANE");
        // A second argument of 3 selects the Wi-Fi chooser, the same type that
        // CHOOSE_DIALOG_RESULT reports back.
        call("setPrinter", 1, 3);
        call("showChooseDialog");
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) wifi.findViewById(R.id.et_wifi_ip)).setText(System.getProperty("printer.host", "127.0.0.1"));
        ((EditText) wifi.findViewById(R.id.et_wifi_port)).setText(System.getProperty("printer.port", "9100"));
        wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEvent(MyExtension.CHOOSE_DIALOG_RESULT);

        call("connect");
        awaitEvent(MyExtension.DEVICE_CONNECTION_STATE);
        call("getConnectState");

        // Language 1 is ESC; each cmd_ call returns its piece as Base64 text, which writeMsgAsync
        // later sends, and barcode type 11 is a QR code.
        int cmd = call("createCmd", 1).getAsInt();
        String[] commands = {
                call("cmd_getHeaderCmd", cmd).getAsString(),
                call("cmd_getTextCmd", cmd, "{\"align\":1,\"bold\":true,\"doubleWidth\":true}", "Hello, printer").getAsString(),
                call("cmd_getLFCmd", cmd).getAsString(),
                call("cmd_getBarcodeCmd", cmd, 11, "{\"coordinateX\":0,\"coordinateY\":0,\"coordinateW\":2,\"qrcodeDotSize\":6}", "Hello, printer").getAsString(),
                call("cmd_getLFCmd", cmd).getAsString(),
                call("cmd_getAllCutCmd", cmd).getAsString()};
        for (String command : commands) {
            call("writeMsgAsync", command);
        }
        // Gives the asynchronous writes half a second before disconnect runs.
        Thread.sleep(500);

        call("disconnect");
        awaitEvent(MyExtension.DEVICE_CONNECTION_STATE);
    }
}
