// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

public interface PrinterObserver {
    /** state 1: the printer is connected; state 0: connecting failed, it dropped or was closed. */
    void printerObserverCallback(PrinterInterface printerInterface, int state);

    /** Bytes that the printer sent back. */
    void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes);
}
