// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.connect;

import com.rt.printerlibrary.bean.WiFiConfigBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A printer on the network: a TCP socket to its address and port. */
public class WiFiPrinterInterface extends PrinterInterface {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    @Override
    protected InputStream open() throws IOException {
        WiFiConfigBean config = (WiFiConfigBean) getConfigObject();
        Socket socket = new Socket();
        channel = socket;
        socket.connect(new InetSocketAddress(config.ip, config.port), CONNECT_TIMEOUT_MS);
        output = socket.getOutputStream();
        return socket.getInputStream();
    }
}
