/*
 * Checks the printer chooser dialogs through the extension's command function. After setPrinter,
 * showChooseDialog opens the Wi-Fi, Bluetooth or USB dialog for the type given as setPrinter's
 * second argument. Each dialog ends in exactly one CHOOSE_DIALOG_RESULT event whose JSON names the
 * outcome. The tests drive the dialogs as a user would, through Robolectric's shadows, and wait
 * for each event through AirHost.
 */
package com.ixranex.rongta;

import static com.ixranex.rongta.MyExtension.CHOOSE_DIALOG_RESULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseDialogTest {
    /**
     * The event's JSON carries state 1 for a chosen device and 0 otherwise, the printer type from
     * setPrinter or -1 when none was set, and a message such as the chosen address or "canceled".
     */
    private static void assertResult(JSONObject result, int state, int type, String msg) throws Exception {
        assertEquals(state, result.getInt("state"));
        assertEquals(type, result.getInt("type"));
        assertEquals(msg, result.getString("msg"));
    }

    @Test
    public void wifiDialogSavesWhatIsChosenAndOffersItNextTime() throws Exception {
        AirHost air = new AirHost();
        air.call("setPrinter", 2, 3);
        air.call("showChooseDialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On first use the Wi-Fi dialog offers the partial address "192.168." and the default port
        // 9100.
        assertEquals("192.168.", ((EditText) dialog.findViewById(R.id.et_wifi_ip)).getText().toString());
        assertEquals("9100", ((EditText) dialog.findViewById(R.id.et_wifi_port)).getText().toString());
        // Cancelling the dialog reports state 0 with the message "canceled".
        dialog.cancel();
        AirHost.idle();
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 0, 3, "canceled");

        // an empty port becomes 9100
        air.chooseWifi("127.0.0.1", "");
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 1, 3, "WiFi 127.0.0.1:9100");

        // A chosen address and port are kept and offered again the next time the dialog opens.
        air.chooseWifi("127.0.0.2", "9101");
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 1, 3, "WiFi 127.0.0.2:9101");
        air.call("showChooseDialog");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("127.0.0.2", ((EditText) dialog.findViewById(R.id.et_wifi_ip)).getText().toString());
        assertEquals("9101", ((EditText) dialog.findViewById(R.id.et_wifi_port)).getText().toString());
        // The negative button reports the same cancellation as cancel().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AirHost.idle();
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 0, 3, "canceled");
    }

    @Test
    public void bluetoothDialogOffersPairedAndFoundDevices() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bonding must be set up before showChooseDialog, because the dialog reads the bonded
        // devices when it is built.
        AirHost.pairedPrinter("00:11:22:33:44:55", "Paired");
        AirHost air = new AirHost();
        air.call("setPrinter", 1, 1);

        air.call("showChooseDialog");
        AirHost.clickItem(ShadowDialog.getLatestDialog(), R.id.lv_dialog_choose_bluetooth_device_paired_devices, 0);
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 1, 1, "Bluetooth Paired [00:11:22:33:44:55]");

        air.call("showChooseDialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_paired_devices_empty).getVisibility());
        // Pressing search starts discovery and shows the progress bar; the two broadcasts then
        // report a found device and the end of the search.
        dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_search_device).performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_dialog_choose_bluetooth_device_progress_bar).getVisibility());
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Found");
        air.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        air.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AirHost.idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.pb_dialog_choose_bluetooth_device_progress_bar).getVisibility());
        AirHost.clickItem(dialog, R.id.lv_dialog_choose_bluetooth_device_found_devices, 0);
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 1, 1, "Bluetooth Found [66:77:88:99:AA:BB]");
        // Picking a device closes the dialog, whose onDismiss cancels discovery.
        assertFalse(adapter.isDiscovering());

        air.call("showChooseDialog");
        ShadowDialog.getLatestDialog().cancel();
        AirHost.idle();
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 0, 1, "canceled");
        // awaitEvent removed the cancellation event, so an empty list shows that no other event
        // arrived, such as a dismissal report after the earlier picks.
        assertTrue(air.events.isEmpty());
    }

    @Test
    public void bluetoothDialogSaysWhenNothingIsPairedOrFound() {
        AirHost air = new AirHost();
        air.call("setPrinter", 1, 1);
        air.call("showChooseDialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_paired_devices_empty).getVisibility());
        dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_search_device).performClick();
        // Ending a search that found nothing shows the found-devices empty text.
        air.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AirHost.idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_choose_bluetooth_device_found_devices_empty).getVisibility());
    }

    @Test
    public void usbDialogOffersAttachedDevices() throws Exception {
        AirHost air = new AirHost();
        UsbManager usbManager = (UsbManager) air.activity.getSystemService(Context.USB_SERVICE);
        // true grants permission for the device; the result message is "USB" followed by the
        // device name.
        shadowOf(usbManager).addOrUpdateUsbDevice(AirHost.usbPrinter("/dev/bus/usb/001/002"), true);
        air.call("setPrinter", 1, 4);

        air.call("showChooseDialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        AirHost.clickItem(dialog, R.id.lv_dialog_choose_usb_device, 0);
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 1, 4, "USB /dev/bus/usb/001/002");
        // The dialog is closed after a pick, although the USB dialog itself never dismisses on
        // one.
        assertFalse(dialog.isShowing());

        air.call("showChooseDialog");
        ShadowDialog.getLatestDialog().cancel();
        AirHost.idle();
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 0, 4, "canceled");
    }

    @Test
    public void chooserNeedsSetPrinterFirst() throws Exception {
        AirHost air = new AirHost();
        air.call("showChooseDialog");
        // Without setPrinter the chooser reports state 0, type -1 and an error message.
        assertResult(air.awaitEvent(CHOOSE_DIALOG_RESULT), 0, -1, "Error: call setPrinter first");
    }
}
