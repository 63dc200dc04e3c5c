// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.connect;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.rt.printerlibrary.bean.UsbConfigBean;

import java.io.IOException;
import java.io.InputStream;

/** A USB printer: the device opened with UsbManager, written by bulk transfer to its bulk OUT endpoint. */
public class UsbPrinterInterface extends PrinterInterface {
    private static final int TRANSFER_TIMEOUT_MS = 3000;
    private static final int MAX_TRANSFER = 16384;

    private UsbDeviceConnection connection;
    private UsbEndpoint outEndpoint;

    @Override
    protected InputStream open() throws IOException {
        UsbConfigBean config = (UsbConfigBean) getConfigObject();
        UsbManager usbManager = (UsbManager) config.context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = config.usbDevice;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    connection = usbManager.openDevice(device);
                    if (connection == null || !connection.claimInterface(usbInterface, true)) {
                        throw new IOException("cannot open " + device.getDeviceName());
                    }
                    outEndpoint = endpoint;
                    return null;
                }
            }
        }
        throw new IOException("no bulk OUT endpoint on " + device.getDeviceName());
    }

    @Override
    protected void write(byte[] bytes) throws IOException {
        for (int offset = 0; offset < bytes.length; offset += MAX_TRANSFER) {
            int length = Math.min(MAX_TRANSFER, bytes.length - offset);
            if (connection.bulkTransfer(outEndpoint, bytes, offset, length, TRANSFER_TIMEOUT_MS) < 0) {
                throw new IOException("bulk transfer failed");
            }
        }
    }

    @Override
    protected void close() {
        if (connection != null) {
            connection.close();
        }
    }
}
