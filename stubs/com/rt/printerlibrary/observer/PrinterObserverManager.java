// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The connections report here, and it hands each report on to every observer added. */
public class PrinterObserverManager implements PrinterObserver {
    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();

    private final List<PrinterObserver> observers = new CopyOnWriteArrayList<>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    public void add(PrinterObserver observer) {
        observers.add(observer);
    }

    @Override
    public void printerObserverCallback(PrinterInterface printerInterface, int state) {
        for (PrinterObserver observer : observers) {
            observer.printerObserverCallback(printerInterface, state);
        }
    }

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes) {
        for (PrinterObserver observer : observers) {
            observer.printerReadMsgCallback(printerInterface, bytes);
        }
    }
}
