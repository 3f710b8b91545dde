package com.mediatek.elian;

import com.p2p.sdk.SimWifiSetup;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stands in for the MediaTek Elian smart-connection library (com.mediatek.elian, a native library):
 * sends a network name and password over the air to a camera waiting for its Wi-Fi setup until
 * StopSmartConnection.
 * <p>
 * The air is the same as for the SimpleConfig stand-in: UDP datagrams to 127.0.0.1 port 18864 whose
 * length alone carries data (SimWifiSetup.airLengths). The key is not used here.
 */
public class ElianNative {
    private static volatile Thread sender;

    public static int GetLibVersion() {
        return 1;
    }

    public static int GetProtoVersion() {
        return 1;
    }

    public static int InitSmartConnection(String target, int sendV1, int sendV4) {
        StopSmartConnection();
        return 0;
    }

    public static int StartSmartConnection(String ssid, String pwd, String key) {
        final int[] lengths = SimWifiSetup.airLengths(ssid == null ? "" : ssid, pwd == null ? "" : pwd);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    InetAddress air = InetAddress.getByName("127.0.0.1");
                    while (sender == Thread.currentThread()) {
                        for (int len : lengths) {
                            socket.send(new DatagramPacket(new byte[len], len, air, SimWifiSetup.AIR_PORT));
                            Thread.sleep(20);
                        }
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // stopped, or no air to send on
                }
            }
        }, "Elian");
        t.setDaemon(true);
        sender = t;
        t.start();
        return 0;
    }

    public static int StopSmartConnection() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        }
        return 0;
    }
}
