/*
 * Shows the attached USB devices, read from UsbManager once when the dialog is built, each
 * labelled with a resource string followed by its device id. A pick goes straight to the caller's
 * item listener, which receives the list and can read the UsbDevice at the position; the dialog
 * never dismisses itself on a pick. Cancelling it, by back, an outside touch or cancel(), reports
 * onDialogDismissed.
 */
package com.ixranex.rongta.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixranex.rongta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the attached USB devices; the list's items are the UsbDevices themselves. The caller's
 * item listener handles a pick, and the cancel listener hears when the dialog is cancelled.
 */
public class UsbDeviceChooseDialog extends DialogFragment {
    public interface onDialogCancelListener {
        void onDialogDismissed();
    }

    /**
     * Read in onCreateDialog, so both listeners must be set before the dialog is shown.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    private onDialogCancelListener onCancelListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnCancelListener(onDialogCancelListener listener) {
        this.onCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_usb_device, null);
        UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        List<UsbDevice> devices = new ArrayList<>(usbManager.getDeviceList().values());

        ListView listView = (ListView) view.findViewById(R.id.lv_dialog_choose_usb_device);
        // The adapter holds the UsbDevice objects themselves, so getItemAtPosition in the item
        // listener returns the device; getView only replaces the row text.
        listView.setAdapter(new ArrayAdapter<UsbDevice>(getActivity(), android.R.layout.simple_list_item_1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setText(getString(R.string.adapter_usbdevice) + getItem(position).getDeviceId());
                return textView;
            }
        });
        listView.setOnItemClickListener(onItemClickListener);
        view.findViewById(R.id.tv_dialog_choose_usb_device_empty)
                .setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_usb_device)
                .setView(view)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onDialogDismissed();
        }
    }
}
