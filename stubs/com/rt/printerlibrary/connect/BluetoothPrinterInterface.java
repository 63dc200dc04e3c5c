// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.connect;

import android.bluetooth.BluetoothSocket;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** A Bluetooth printer: an RFCOMM socket to its serial port service. */
public class BluetoothPrinterInterface extends PrinterInterface {
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected InputStream open() throws IOException {
        BluetoothEdrConfigBean config = (BluetoothEdrConfigBean) getConfigObject();
        BluetoothSocket socket = config.bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
        channel = socket;
        socket.connect();
        output = socket.getOutputStream();
        return socket.getInputStream();
    }
}
