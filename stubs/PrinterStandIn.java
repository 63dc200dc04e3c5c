// The printer stand-in for the start: a tiny TCP listener on 127.0.0.1 that stands in for a
// Wi-Fi printer and prints what it receives, as hexadecimal and as text.
// Run: java stubs/PrinterStandIn.java [port]   (9100 unless given)

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStandIn {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        try (ServerSocket listener = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            System.out.println("printer stand-in listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket client = listener.accept(); InputStream in = client.getInputStream()) {
                    System.out.println("connected: " + client.getRemoteSocketAddress());
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        StringBuilder hex = new StringBuilder();
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < count; i++) {
                            int b = buffer[i] & 0xFF;
                            hex.append(String.format("%02X ", b));
                            text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
                        }
                        System.out.println("received " + count + " bytes: " + hex + "| " + text);
                    }
                    System.out.println("disconnected");
                }
            }
        }
    }
}
