// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.printer;

import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;

/** A printer, reached through the connection set with setPrinterInterface. */
public class RTPrinter {
    private PrinterInterface printerInterface;

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public PrinterInterface getPrinterInterface() {
        return printerInterface;
    }

    /** Starts connecting the printer's connection to the printer that config describes. */
    public void connect(Object config) throws Exception {
        printerInterface.setConfigObject(config);
        printerInterface.connect();
    }

    public void disConnect() {
        printerInterface.disConnect();
    }

    public ConnectStateEnum getConnectState() {
        return printerInterface == null ? ConnectStateEnum.NoConnect : printerInterface.getConnectState();
    }

    public void writeMsgAsync(byte[] bytes) {
        if (printerInterface != null) {
            printerInterface.writeMsgAsync(bytes);
        }
    }
}
