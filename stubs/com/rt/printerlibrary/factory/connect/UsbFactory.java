// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.UsbPrinterInterface;
import com.rt.printerlibrary.connect.PrinterInterface;

public class UsbFactory implements PIFactory {
    @Override
    public PrinterInterface create() {
        return new UsbPrinterInterface();
    }
}
