// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

public class BluetoothEdrConfigBean {
    public BluetoothDevice bluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        return "Bluetooth " + bluetoothDevice.getName() + " [" + bluetoothDevice.getAddress() + "]";
    }
}
