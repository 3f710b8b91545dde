package com.mediatek.elian;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the MediaTek Elian smart-connection library (com.mediatek.elian, a native library):
 * sends a network name and password over the air to a camera waiting for its Wi-Fi setup until
 * StopSmartConnection.
 * <p>
 * The air is the same as for the SimpleConfig stand-in: UDP datagrams to 127.0.0.1 port 18864 whose
 * length alone carries data (100 + index * 256 + byte; bytes: name length, name, password length,
 * password, sum modulo 256). The key is not used here.
 */
public class ElianNative {
    private static final int AIR_PORT = 18864;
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
        final int[] lengths = profileLengths(ssid == null ? "" : ssid, pwd == null ? "" : pwd);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    InetAddress air = InetAddress.getByName("127.0.0.1");
                    while (sender == Thread.currentThread()) {
                        for (int len : lengths) {
                            socket.send(new DatagramPacket(new byte[len], len, air, AIR_PORT));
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

    private static int[] profileLengths(String ssid, String pwd) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = pwd.getBytes(StandardCharsets.UTF_8);
        int[] bytes = new int[s.length + p.length + 3];
        int i = 0, sum = 0;
        bytes[i++] = s.length;
        for (byte b : s) bytes[i++] = b & 0xFF;
        bytes[i++] = p.length;
        for (byte b : p) bytes[i++] = b & 0xFF;
        for (int k = 0; k < i; k++) sum += bytes[k];
        bytes[i] = sum & 0xFF;
        int[] out = new int[bytes.length];
        for (int k = 0; k < out.length; k++) {
            out[k] = 100 + k * 256 + bytes[k];
        }
        return out;
    }
}
