/*
 * Lets the user pick a Bluetooth device from two lists: the bonded devices, read once when the
 * dialog is built, and the devices that a search reports through discoveryReceiver. Both lists get
 * their click handler from showDevices, which reports the device and dismisses the dialog.
 * onDismiss then stops discovery, unregisters the receiver, and reports onDialogDismissed only
 * when no device was picked. The receiver is registered on the first search, and
 * receiverRegistered keeps registering and unregistering paired.
 */
package com.ixranex.rongta.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixranex.rongta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices and, after a search, the devices found nearby. A click on a
 * device reports it and closes the dialog; closing it without a choice reports onDialogDismissed.
 */
public class BluetoothDeviceChooseDialog extends DialogFragment {
    /**
     * Each dialog calls exactly one of these: onDeviceItemClick for a pick, or onDialogDismissed
     * when it closes without one.
     */
    public interface onDeviceItemClickListener {
        void onDeviceItemClick(BluetoothDevice device);

        void onDialogDismissed();
    }

    private onDeviceItemClickListener listener;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Grows in step with foundAdapter, so a list position is also an index here, which the found
     * list's click handler relies on.
     */
    private final List<BluetoothDevice> foundDevices = new ArrayList<>();
    private ArrayAdapter<String> foundAdapter;
    private View progressBar;
    private TextView foundEmpty;
    private boolean receiverRegistered = false;
    /**
     * Set on a pick and in onDismiss, so onDialogDismissed fires at most once and never after
     * onDeviceItemClick.
     */
    private boolean deviceChosen = false;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BluetoothDevice equality is by address, so a device reported again, even by a
                // later search, is listed once.
                if (device != null && !foundDevices.contains(device)) {
                    foundDevices.add(device);
                    foundAdapter.add(label(device));
                    foundEmpty.setVisibility(View.GONE);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Hides the spinner, and shows the empty text only when the search found nothing.
                progressBar.setVisibility(View.GONE);
                foundEmpty.setVisibility(foundDevices.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    public void setOnDeviceItemClickListener(onDeviceItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_bluetooth_device, null);
        progressBar = view.findViewById(R.id.pb_dialog_choose_bluetooth_device_progress_bar);
        foundEmpty = (TextView) view.findViewById(R.id.tv_dialog_choose_bluetooth_device_found_devices_empty);

        // Copies the bonded set into a list so that each click position maps to one device; the
        // list is not refreshed while the dialog is open.
        List<BluetoothDevice> pairedDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        showDevices((ListView) view.findViewById(R.id.lv_dialog_choose_bluetooth_device_paired_devices), pairedDevices);
        view.findViewById(R.id.tv_dialog_choose_bluetooth_device_paired_devices_empty)
                .setVisibility(pairedDevices.isEmpty() ? View.VISIBLE : View.GONE);
        // foundAdapter has to exist before any search, because the receiver appends to it.
        foundAdapter = showDevices((ListView) view.findViewById(R.id.lv_dialog_choose_bluetooth_device_found_devices), foundDevices);

        view.findViewById(R.id.tv_dialog_choose_bluetooth_device_search_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_bluetooth_device)
                .setView(view)
                .create();
    }

    /**
     * Fills a plain text adapter with one label per device and captures devices itself, so a click
     * at position p reports devices.get(p); the caller must keep list and adapter in step.
     */
    private ArrayAdapter<String> showDevices(ListView listView, final List<BluetoothDevice> devices) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : devices) {
            adapter.add(label(device));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marked before the listener and dismiss, because dismiss reaches onDismiss, which
                // would otherwise also report onDialogDismissed.
                deviceChosen = true;
                if (listener != null) {
                    listener.onDeviceItemClick(devices.get(position));
                }
                dismiss();
            }
        });
        return adapter;
    }

    private static String label(BluetoothDevice device) {
        String name = device.getName();
        // A device with no name shows only its address; otherwise name Paired and address
        // 00:11:22:33:44:55 give "Paired [00:11:22:33:44:55]".
        return TextUtils.isEmpty(name) ? device.getAddress() : name + " [" + device.getAddress() + "]";
    }

    private void startDiscovery() {
        // Registers only on the first search, so pressing search again does not register the
        // receiver twice.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            getActivity().registerReceiver(discoveryReceiver, filter);
            receiverRegistered = true;
        }
        // A running search is cancelled before a new one starts; devices found by earlier searches
        // stay listed.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        foundEmpty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Discovery is stopped on every close, including after a pick.
        bluetoothAdapter.cancelDiscovery();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(discoveryReceiver);
            receiverRegistered = false;
        }
        if (!deviceChosen && listener != null) {
            deviceChosen = true;
            listener.onDialogDismissed();
        }
    }
}
