package com.p2p.sdk;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi setup mode of the cameras behind the P2P library (part of the simulated
 * cameras, see SimCamera and P2PApi's Wi-Fi setup section).
 * <p>
 * A camera waiting for its Wi-Fi setup has "setup": true in its entry of stubs/cameras.json (and
 * "lan": false). It keeps its own access point open, named as its ID ("HOW-..."), with the signal
 * "ap_dbm"; the app reaches it through that access point. It learns the name and password of one
 * of the networks around (the data file's "networks") in one of three ways:
 * <ul>
 * <li>by ear: {@link #hearSound} takes what the phone's speaker plays (16-bit PCM) and decodes the
 * tones of the sound-wave setup (a start tone, one tone per hex digit, an end tone; two tone sets,
 * see {@link #TONES}; the digits carry name length, name, password length, password, sum). Under
 * Robolectric the speaker is ShadowAudioTrack: a run or test puts the cameras in the room with
 * ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> hearSound(pcm, format.getSampleRate()));</li>
 * <li>on the air: SimpleConfig and Elian send the same bytes as the lengths of UDP datagrams to
 * 127.0.0.1 port {@link #AIR_PORT} (100 + index * 256 + byte); the camera answers the sender with
 * its ID once it joined;</li>
 * <li>through its access point: the Wi-Fi set (24593) of the settings screen.</li>
 * </ul>
 * With the right password it joins the network (P2PApi.joinSetupWifi); a wrong password leaves it
 * waiting.
 */
public final class SimWifiSetup {
    public static final int AIR_PORT = 18864;
    /** The two tone sets a camera listens for: digits 0-15, then start, end and repeat tones. */
    static final int[][] TONES = {
            {1200, 1350, 1500, 1650, 1800, 1950, 2100, 2250, 2400, 2550, 2700, 2850, 3000, 3150, 3300,
                    3450, 3600, 3750, 3900},
            {4000, 4200, 4400, 4600, 4800, 5000, 5200, 5400, 5600, 5800, 6000, 6200, 6400, 6600, 6800,
                    7000, 7200, 7400, 7600}};
    private static final int START = 16, END = 17, REPEAT = 18;

    private static final Ear ear = new Ear();

    private SimWifiSetup() {
    }

    public static boolean inSetupMode(SimCamera cam) {
        synchronized (cam) {
            return cam.state.optBoolean("setup", false);
        }
    }

    /** The access points of the cameras waiting for Wi-Fi setup: name (the camera's ID) and signal in dBm. */
    public static Map<String, Integer> accessPoints() {
        Map<String, Integer> aps = new HashMap<>();
        for (SimCamera cam : P2PApi.getCameras()) {
            if (inSetupMode(cam)) {
                synchronized (cam) {
                    aps.put(cam.getId(), cam.state.optInt("ap_dbm", -50));
                }
            }
        }
        return aps;
    }

    /** Every camera in setup mode takes this network name and password; the IDs of those that joined. */
    static List<String> provision(String ssid, String pwd) {
        List<String> joined = new ArrayList<>();
        for (SimCamera cam : P2PApi.getCameras()) {
            if (P2PApi.joinSetupWifi(cam, ssid, pwd)) {
                joined.add(cam.getId());
            }
        }
        return joined;
    }

    /**
     * The phone's speaker played pcm (16-bit little-endian mono) at sampleRate; the cameras in
     * setup mode hear it.
     */
    public static void hearSound(byte[] pcm, int sampleRate) {
        ear.hear(pcm, sampleRate);
    }

    /**
     * The senders' side of the air (SimpleConfig, Elian): the bytes name length, name (UTF-8),
     * password length, password (UTF-8) and their sum modulo 256, each as a datagram length of
     * 100 + index * 256 + byte.
     */
    public static int[] airLengths(String ssid, String pwd) {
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

    /** The bytes name length, name, password length, password, sum: {name, password}, or null. */
    static String[] parseProfile(int[] b, int count) {
        if (count < 3) {
            return null;
        }
        int sLen = b[0];
        if (sLen + 2 >= count) {
            return null;
        }
        int pLen = b[sLen + 1];
        int total = sLen + pLen + 3;
        if (total > count) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < total - 1; i++) {
            sum += b[i];
        }
        if ((sum & 0xFF) != b[total - 1]) {
            return null;
        }
        byte[] s = new byte[sLen];
        byte[] p = new byte[pLen];
        for (int i = 0; i < sLen; i++) {
            s[i] = (byte) b[1 + i];
        }
        for (int i = 0; i < pLen; i++) {
            p[i] = (byte) b[sLen + 2 + i];
        }
        return new String[]{new String(s, StandardCharsets.UTF_8), new String(p, StandardCharsets.UTF_8)};
    }

    /**
     * The cameras' microphone: finds the strongest of the known tones in 20 ms frames (10 ms apart),
     * joins equal neighbouring frames into tones, and reads a start tone, digits and an end tone.
     */
    private static final class Ear {
        private short[] pending = new short[0];
        private int rate;
        private int runSymbol = -1, runLength;
        private int lastSymbol = -1;
        private StringBuilder digits;

        synchronized void hear(byte[] pcm, int sampleRate) {
            if (sampleRate != rate) {
                rate = sampleRate;
                pending = new short[0];
            }
            short[] all = new short[pending.length + pcm.length / 2];
            System.arraycopy(pending, 0, all, 0, pending.length);
            for (int i = 0; i < pcm.length / 2; i++) {
                all[pending.length + i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            }
            int frame = rate / 50, hop = rate / 100;
            int pos = 0;
            for (; pos + frame <= all.length; pos += hop) {
                frame(strongestTone(all, pos, frame));
            }
            pending = new short[all.length - pos];
            System.arraycopy(all, pos, pending, 0, pending.length);
        }

        /** Table * 19 + symbol of the tone in the frame, or -1 for no clear tone. */
        private int strongestTone(short[] x, int from, int n) {
            double energy = 0;
            for (int i = 0; i < n; i++) {
                energy += (double) x[from + i] * x[from + i];
            }
            if (energy < n * 100.0) {
                return -1;
            }
            int best = -1;
            double bestPower = 0;
            for (int t = 0; t < TONES.length; t++) {
                for (int k = 0; k < TONES[t].length; k++) {
                    double coeff = 2 * Math.cos(2 * Math.PI * TONES[t][k] / rate);
                    double s1 = 0, s2 = 0;
                    for (int i = 0; i < n; i++) {
                        double s0 = x[from + i] + coeff * s1 - s2;
                        s2 = s1;
                        s1 = s0;
                    }
                    double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
                    if (power > bestPower) {
                        bestPower = power;
                        best = t * 19 + k;
                    }
                }
            }
            // a clean tone gives bestPower close to energy * n / 2
            return bestPower > 0.5 * energy * n / 2 ? best : -1;
        }

        private void frame(int symbol) {
            if (symbol == runSymbol) {
                runLength++;
                if (runLength == 2) {
                    tone(symbol);
                }
                return;
            }
            runSymbol = symbol;
            runLength = 1;
        }

        /** A tone lasted at least two frames. */
        private void tone(int symbol) {
            if (symbol == lastSymbol) {
                return; // the same tone, broken by a stray frame
            }
            lastSymbol = symbol;
            if (symbol < 0) {
                return;
            }
            int s = symbol % 19;
            if (s == START) {
                digits = new StringBuilder();
            } else if (digits == null) {
                return;
            } else if (s == END) {
                message(digits.toString());
                digits = null;
            } else if (s == REPEAT) {
                if (digits.length() > 0) {
                    digits.append(digits.charAt(digits.length() - 1));
                }
            } else {
                digits.append(Character.forDigit(s, 16));
            }
        }

        private void message(String hex) {
            int[] b = new int[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            String[] profile = parseProfile(b, b.length);
            if (profile != null) {
                provision(profile[0], profile[1]);
            }
        }
    }

    /** Listens on the air for SimpleConfig and Elian and answers the sender once a camera joined. */
    static void listenOnAir() {
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(AIR_PORT, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            return; // the air is taken (another run on this machine listens)
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] bytes = new int[256];
                boolean[] seen = new boolean[256];
                byte[] buf = new byte[65536];
                while (true) {
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        socket.receive(in);
                        int v = in.getLength() - 100;
                        int index = v >> 8;
                        if (v < 0 || index >= bytes.length) {
                            continue;
                        }
                        bytes[index] = v & 0xFF;
                        seen[index] = true;
                        int count = 0;
                        while (count < seen.length && seen[count]) {
                            count++;
                        }
                        String[] profile = parseProfile(bytes, count);
                        if (profile == null) {
                            continue;
                        }
                        Arrays.fill(seen, false);
                        for (String id : provision(profile[0], profile[1])) {
                            byte[] ack = id.getBytes(StandardCharsets.UTF_8);
                            socket.send(new DatagramPacket(ack, ack.length, in.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "camera-wifi-setup-air");
        t.setDaemon(true);
        t.start();
    }
}
