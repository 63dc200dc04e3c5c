// Stand-in for the printer library (no registry serves it): a small working replacement.
package com.rt.printerlibrary.bean;

public class WiFiConfigBean {
    public String ip;
    public int port;

    public WiFiConfigBean(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return "WiFi " + ip + ":" + port;
    }
}
