/*
 * Simulates SimpleConfig over loopback UDP: rtk_sc_start runs send on a daemon thread held in the
 * sender field, and rtk_sc_exit or rtk_sc_reset ends that thread by clearing the field.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.p2p.sdk.SimWifiSetup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the Realtek SimpleConfig library (com.realtek.simpleconfiglib): sends a network
 * name and password to a camera waiting for its Wi-Fi setup, which listens to the packets on the air.
 * <p>
 * Here the air is UDP to this machine (127.0.0.1, port {@link SimWifiSetup#AIR_PORT}); only the length of each
 * datagram carries data: {@link SimWifiSetup#airLengths}. A camera that took the profile answers
 * with its ID to the sender; TreadMsgHandler then gets {@link #CfgSuccessACK} with the ID as obj,
 * and {@link #CFGTimeSendBack} when TotalConfigTimeMs passed without an answer.
 */
public class SCLibrary {
    public static final int CfgSuccessACK = 0;
    public static final int CFGTimeSendBack = 5;

    public Handler TreadMsgHandler;
    public int TotalConfigTimeMs;
    public int OldModeConfigTimeMs;
    public int ProfileSendRounds;
    public int ProfileSendTimeIntervalMs;
    public int PacketSendTimeIntervalMs;
    public int EachPacketSendCounts;

    private WifiManager wifiManager;
    private String pin, ssid, password;
    private volatile Thread sender;

    public void rtk_sc_init() {
        rtk_sc_reset();
    }

    public void rtk_sc_exit() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void WifiStartScan() {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    public String getConnectedWifiSSID() {
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String s = info == null || info.getSSID() == null ? "" : info.getSSID();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    public int WifiGetIpInt() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public void rtk_sc_reset() {
        rtk_sc_exit();
        ssid = null;
        password = null;
        pin = null;
    }

    public void rtk_sc_set_default_pin(String pin) {
        if (this.pin == null) {
            this.pin = pin;
        }
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    /** Starts sending on a thread of its own; returns at once. */
    public void rtk_sc_start() {
        final int[] lengths = SimWifiSetup.airLengths(ssid == null ? "" : ssid, password == null ? "" : password);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                send(lengths);
            }
        }, "SimpleConfig");
        t.setDaemon(true);
        sender = t;
        t.start();
    }

    private void send(int[] lengths) {
        long end = System.currentTimeMillis() + TotalConfigTimeMs;
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress air = InetAddress.getByName("127.0.0.1");
            // The receive timeout also paces the loop, so each length waits up to
            // PacketSendTimeIntervalMs for an answer; zero or less becomes 1 ms, because a timeout
            // of 0 would block forever.
            socket.setSoTimeout(Math.max(1, PacketSendTimeIntervalMs));
            byte[] ack = new byte[256];
            while (sender == Thread.currentThread() && System.currentTimeMillis() < end) {
                for (int round = 0; round < Math.max(1, ProfileSendRounds); round++) {
                    for (int len : lengths) {
                        for (int k = 0; k < Math.max(1, EachPacketSendCounts); k++) {
                            socket.send(new DatagramPacket(new byte[len], len, air, SimWifiSetup.AIR_PORT));
                        }
                        try {
                            DatagramPacket in = new DatagramPacket(ack, ack.length);
                            socket.receive(in);
                            report(CfgSuccessACK, new String(ack, 0, in.getLength(), StandardCharsets.UTF_8));
                            return;
                        } catch (SocketTimeoutException e) {
                            // no answer yet
                        }
                        if (sender != Thread.currentThread() || System.currentTimeMillis() >= end) {
                            break;
                        }
                    }
                }
                Thread.sleep(ProfileSendTimeIntervalMs);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // A sender that rtk_sc_exit cleared or replaced reports nothing, so only the current
        // thread sends CFGTimeSendBack, and it does so also after an I/O error.
        if (sender == Thread.currentThread()) {
            report(CFGTimeSendBack, null);
        }
    }

    private void report(int what, Object obj) {
        Handler h = TreadMsgHandler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }
}
