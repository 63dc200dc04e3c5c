// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One connection to one printer, described by its config object. Connecting and writing run in
 * order on a thread of the connection's own; bytes that the printer sends back are read on
 * another. Changes of state reach the observers of PrinterObserverManager.
 */
public abstract class PrinterInterface {
    private Object configObject;
    private volatile ConnectStateEnum connectState = ConnectStateEnum.NoConnect;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "printer-connection");
        thread.setDaemon(true);
        return thread;
    });

    /** A stream connection's socket and the stream to the printer, which open sets. */
    protected Closeable channel;
    protected OutputStream output;

    /** Opens the connection; returns the stream of the printer's replies, or null when none is read. */
    protected abstract InputStream open() throws Exception;

    protected void write(byte[] bytes) throws IOException {
        output.write(bytes);
        output.flush();
    }

    protected void close() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    public void setConfigObject(Object configObject) {
        this.configObject = configObject;
    }

    public Object getConfigObject() {
        return configObject;
    }

    public ConnectStateEnum getConnectState() {
        return connectState;
    }

    public void connect() {
        connectState = ConnectStateEnum.Connecting;
        worker.execute(() -> {
            try {
                InputStream replies = open();
                connectState = ConnectStateEnum.Connected;
                PrinterObserverManager.getInstance().printerObserverCallback(this, 1);
                if (replies != null) {
                    Thread reader = new Thread(() -> read(replies), "printer-reader");
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (Exception e) {
                disConnect();
            }
        });
    }

    private void read(InputStream replies) {
        byte[] buffer = new byte[1024];
        try {
            int count;
            while ((count = replies.read(buffer)) != -1) {
                PrinterObserverManager.getInstance().printerReadMsgCallback(this, Arrays.copyOf(buffer, count));
            }
        } catch (IOException ignored) {
            // the printer dropped or the connection was closed: both end below
        }
        disConnect();
    }

    public void writeMsgAsync(byte[] bytes) {
        worker.execute(() -> {
            if (connectState != ConnectStateEnum.Connected) {
                return;
            }
            try {
                write(bytes);
            } catch (IOException e) {
                disConnect();
            }
        });
    }

    /** Closes the connection; observers get state 0 once, unless it was already closed. */
    public void disConnect() {
        ConnectStateEnum before;
        synchronized (this) {
            before = connectState;
            connectState = ConnectStateEnum.NoConnect;
        }
        close();
        if (before != ConnectStateEnum.NoConnect) {
            PrinterObserverManager.getInstance().printerObserverCallback(this, 0);
        }
    }
}
