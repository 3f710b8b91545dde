package com.p2p.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cameras' native P2P library (the part BCamera talks to) and the cameras behind
 * it. The cameras are SimCamera objects read from stubs/cameras.json (or the file named by the
 * system property "p2p.cameras", or cameras.json on the class path).
 *
 * Event path: the app calls init(callback) once, then connect(handle, id, user, password) per
 * camera and gets a session; every command takes that session. Commands return at once; what the
 * camera answers (status, get/set results, snapshots, alarms ...) is posted to the one library
 * thread and handed to the callback with the handle given at connect. flush() waits until
 * everything posted so far has been delivered (for tests).
 *
 * The sections at the end hold the commands of each part of the app (live view, TF card, Wi-Fi
 * setup, settings, 433 sensors, LAN search); a part adds its methods, and its handlers
 * (SimCamera.GETS / SETS / SET_INTS from a static block), in its own section.
 */
public final class P2PApi {

    /** A connection from the app to one camera. */
    public static final class Session {
        public final long id;
        public final long handle;
        public final SimCamera cam;
        volatile boolean open;
        /** Set when its login has succeeded; only then does it take commands. */
        volatile boolean loggedIn;

        Session(long id, long handle, SimCamera cam, boolean open) {
            this.id = id;
            this.handle = handle;
            this.cam = cam;
            this.open = open;
        }
    }

    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicLong nextSession = new AtomicLong(1);
    /** How long a login takes: "connecting" (0) comes at once, the result this much later. */
    private static final int CONNECT_MS = 300;
    private static final AtomicInteger connecting = new AtomicInteger();
    private static final Map<String, SimCamera> cameras = new LinkedHashMap<>();
    private static volatile P2PCallback callback;
    private static ScheduledExecutorService thread;
    private static volatile Thread libraryThread;

    private P2PApi() {
    }

    /** Starts the library; events go to cb from now on. */
    public static synchronized void init(P2PCallback cb) {
        callback = cb;
        if (thread == null) {
            thread = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "p2p-library");
                t.setDaemon(true);
                libraryThread = t;
                return t;
            });
        }
        if (cameras.isEmpty()) {
            load();
        }
    }

    /** Closes every session; no more events are delivered. */
    public static synchronized void deInit() {
        for (Session s : sessions.values()) {
            s.open = false;
        }
        sessions.clear();
        callback = null;
    }

    /** Closes every session and reads the cameras from the data file again (a fresh start for tests). */
    public static synchronized void reset() {
        for (Session s : sessions.values()) {
            s.open = false;
        }
        sessions.clear();
        cameras.clear();
        load();
    }

    private static void load() {
        try {
            JSONObject data = new JSONObject(readDataFile());
            JSONArray list = data.getJSONArray("cameras");
            for (int i = 0; i < list.length(); i++) {
                SimCamera cam = new SimCamera(list.getJSONObject(i), data);
                cameras.put(cam.getId().toUpperCase(), cam);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the simulated cameras (stubs/cameras.json)", e);
        }
    }

    private static String readDataFile() throws Exception {
        String named = System.getProperty("p2p.cameras");
        File file = named != null ? new File(named) : new File("stubs/cameras.json");
        if (file.isFile()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = P2PApi.class.getResourceAsStream("/cameras.json")) {
            if (in == null) {
                throw new IllegalStateException("no stubs/cameras.json");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- events

    /** Runs r on the library thread, after everything posted before it. */
    public static void post(Runnable r) {
        schedule(r, 0);
    }

    /** Runs r on the library thread after ms milliseconds (a camera doing something "a moment later"). */
    public static void schedule(Runnable r, long ms) {
        ScheduledExecutorService t = thread;
        if (t != null) {
            t.schedule(() -> {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }, ms, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits until every event posted so far (not the scheduled later ones, but the results of the
     * connections under way) has been delivered.
     */
    public static void flush() {
        long end = System.currentTimeMillis() + 5000;
        while (connecting.get() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        CountDownLatch done = new CountDownLatch(1);
        post(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface Delivery {
        void to(P2PCallback cb, long handle);
    }

    /**
     * Delivers an event to one session, if it is still open: at once when called on the library
     * thread, else posted to it.
     */
    public static void deliver(Session s, Delivery d) {
        Runnable r = () -> {
            P2PCallback cb = callback;
            if (cb != null && s.open) {
                d.to(cb, s.handle);
            }
        };
        if (Thread.currentThread() == libraryThread) {
            r.run();
        } else {
            post(r);
        }
    }

    /** Delivers an event to every open and logged-in session of cam. */
    public static void deliver(SimCamera cam, Delivery d) {
        for (Session s : sessions.values()) {
            if (s.cam == cam && s.loggedIn) {
                deliver(s, d);
            }
        }
    }

    /** The open and logged-in session with this id, or null. */
    public static Session session(long id) {
        Session s = sessions.get(id);
        return s != null && s.open && s.loggedIn ? s : null;
    }

    /** Runs command with the open session and answers 1; -1 without a session. */
    private static int withSession(long session, Consumer<Session> command) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        command.accept(s);
        return 1;
    }

    // ---------------------------------------------------------------- connection and parameters

    /**
     * Connects to camera id; handle comes back with every event of this session. Reports status 0
     * (connecting), then 1 (online), -4 (no such ID), -23 (wrong user or password) or -6 (the
     * camera is not reachable; one in Wi-Fi setup mode is, through its access point). Returns the
     * session; it takes commands only once the status was 1.
     */
    public static long connect(long handle, String id, String user, String password) {
        SimCamera cam = id == null ? null : cameras.get(id.toUpperCase());
        final int status;
        if (cam == null) {
            status = -4;
        } else if (!cam.getUser().equals(user) || !cam.getPassword().equals(password)) {
            status = -23;
        } else if (!cam.isOnLan() && !SimWifiSetup.inSetupMode(cam)) {
            status = -6;
        } else {
            status = 1;
        }
        Session s = new Session(nextSession.getAndIncrement(), handle, cam, true);
        sessions.put(s.id, s);
        deliver(s, (cb, h) -> cb.onStatus(h, 0));
        // Like a real login, the result comes a moment after "connecting".
        connecting.incrementAndGet();
        schedule(() -> {
            s.loggedIn = status == 1;
            deliver(s, (cb, h) -> cb.onStatus(h, status));
            if (status != 1) {
                post(() -> disconnect(s.id));
            }
            post(connecting::decrementAndGet);
        }, CONNECT_MS);
        return s.id;
    }

    public static void disconnect(long session) {
        Session s = sessions.remove(session);
        if (s != null) {
            s.open = false;
        }
    }

    /** What the camera reports at login (JSON: sys_ver, battery, timeline, sdstatus, sdtotal, sdfree, admin), or null. */
    public static String getDeviceInfo(long session) {
        Session s = session(session);
        try {
            return s == null ? null : s.cam.deviceInfo();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Asks the camera for code; the answer comes as onGetParam(handle, code, json). -1 without a session. */
    public static int getParam(long session, int code) {
        return withSession(session, s -> post(() -> {
            try {
                String json = s.cam.get(code);
                if (json != null) {
                    deliver(s, (cb, h) -> cb.onGetParam(h, code, json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }));
    }

    /** Sends a JSON set; the result (1 done, 0 refused) comes as onSetParam(handle, code, result). */
    public static int setParam(long session, int code, String json) {
        return sendSet(session, code, cam -> cam.set(code, json));
    }

    /** Sends an int set; the result comes as onSetParam(handle, code, result). */
    public static int setParamInt(long session, int code, int value) {
        return sendSet(session, code, cam -> cam.setInt(code, value));
    }

    private interface SetCall {
        int on(SimCamera cam) throws JSONException;
    }

    private static int sendSet(long session, int code, SetCall set) {
        return withSession(session, s -> post(() -> {
            int result;
            try {
                result = set.on(s.cam);
            } catch (JSONException e) {
                result = 0;
            }
            final int r = result;
            deliver(s, (cb, h) -> cb.onSetParam(h, code, r));
        }));
    }

    static {
        // 24597: a snapshot, answered as JPEG bytes (not JSON).
        SimCamera.GETS.put(24597, cam -> {
            byte[] jpeg = cam.snapshotJpeg();
            deliver(cam, (cb, h) -> cb.onSnapshot(h, jpeg, jpeg.length));
            return null;
        });
        // 24579: the battery level.
        SimCamera.GETS.put(24579, cam -> new JSONObject().put("battery", cam.state.optInt("battery", -1)).toString());
    }

    // ---------------------------------------------------------------- for runs and tests

    /** The simulated camera with this ID (its state can be read and changed), or null. */
    public static SimCamera getCamera(String id) {
        return id == null ? null : cameras.get(id.toUpperCase());
    }

    public static List<SimCamera> getCameras() {
        return new ArrayList<>(cameras.values());
    }

    /** The camera raises an alarm in JSON form {alarmtype, param, devname}. */
    public static void raiseAlarm(String id, int alarmType, String param) {
        SimCamera cam = getCamera(id);
        if (cam == null) {
            return;
        }
        try {
            String json = new JSONObject().put("alarmtype", alarmType).put("param", param)
                    .put("devname", cam.getName()).toString();
            deliver(cam, (cb, h) -> cb.onAlarm(h, json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The camera raises an alarm in int form (its type only). */
    public static void raiseAlarm(String id, int alarmType) {
        SimCamera cam = getCamera(id);
        if (cam != null) {
            deliver(cam, (cb, h) -> cb.onAlarm(h, alarmType));
        }
    }

    /** A 433 sensor of the camera raises an alarm: alarmtype 9 with {alarm433type, name} in param. */
    public static void raise433Alarm(String id, int alarm433type, String name) {
        try {
            raiseAlarm(id, 9, new JSONObject().put("alarm433type", alarm433type).put("name", name).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Someone presses the doorbell's button (alarm type 10). */
    public static void pressDoorbell(String id) {
        raiseAlarm(id, 10, "");
        SimCamera cam = getCamera(id);
        if (cam != null) {
            ring(cam);
        }
    }

    // ---------------------------------------------------------------- live view, audio, talk, PTZ

    /** Time between two frames of a live stream (5 frames a second). */
    public static final int FRAME_MS = 200;
    /** Live picture sizes by resolution: 0 high, 1 mid, 2 low. */
    private static final int[][] LIVE_SIZES = {{1280, 720}, {640, 360}, {320, 180}};
    /** 0x2025: the picture report {flip, vbright, vcontrast, ircut}. */
    public static final int PICTURE_REPORT = 0x2025;
    /** The doorbell control (answer / close a call); it answers 0 when done. */
    public static final int DOORBELL_CONTROL = 32771;
    private static final int DOORBELL_RING_MS = 20000;

    /** A session's live stream. */
    private static final class Live {
        final int width;
        final int height;
        volatile boolean on = true;
        volatile boolean sound;

        Live(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A generated frame and what it was made of, so an unchanged picture is not made again. */
    private static final class Frame {
        String key;
        byte[] nv12;
        int[] rgb;
        byte[] jpeg;
    }

    private static final Map<Long, Live> lives = new ConcurrentHashMap<>();
    private static final Map<Long, Mp4Writer> recorders = new ConcurrentHashMap<>();
    private static final Map<SimCamera, Frame> frames = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<SimCamera, Integer> ptzMoves = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        // 14 IR-cut and 5 flip (bit 0 up-down, bit 1 left-right): kept in the picture report, which
        // the camera sends again after each change.
        SimCamera.SET_INTS.put(14, (cam, value) -> setPicture(cam, "ircut", value));
        SimCamera.SET_INTS.put(5, (cam, value) -> setPicture(cam, "flip", value));
        SimCamera.SETS.put(DOORBELL_CONTROL, P2PApi::doorbellControl);
    }

    /**
     * Starts the live stream: every FRAME_MS a frame of the camera's current picture (NV12 at the
     * resolution's size) goes to the session as onVideoFrame, with the camera's sound while it is
     * open. The picture report (0x2025) is sent first.
     */
    public static int startLiveStream(long session, int resolution) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        int[] size = LIVE_SIZES[Math.max(0, Math.min(LIVE_SIZES.length - 1, resolution))];
        Live old = lives.get(session);
        Live live = new Live(size[0], size[1]);
        if (old != null) {
            old.on = false;
        }
        synchronized (s.cam) {
            // the sound stays open across a new start of the stream
            live.sound = s.cam.state.optBoolean("sound");
        }
        lives.put(session, live);
        put(s.cam, "stream", resolution);
        reportPicture(s.cam);
        post(() -> liveTick(s, live));
        return 1;
    }

    public static int stopLiveStream(long session) {
        Session s = session(session);
        Live live = lives.remove(session);
        if (live != null) {
            live.on = false;
        }
        if (s != null) {
            synchronized (s.cam) {
                s.cam.state.remove("stream");
            }
        }
        return s == null ? -1 : 1;
    }

    private static void liveTick(Session s, Live live) {
        if (!live.on || !s.open) {
            lives.remove(s.id, live);
            if (!s.open && !streaming(s.cam)) {
                // the session is gone, and its stream with it
                synchronized (s.cam) {
                    s.cam.state.remove("stream");
                }
            }
            return;
        }
        Frame f = frame(s.cam, live.width, live.height);
        deliver(s, (cb, h) -> cb.onVideoFrame(h, f.nv12, live.width, live.height));
        Mp4Writer recorder = recorders.get(s.id);
        if (recorder != null) {
            try {
                recorder.addFrame(jpeg(f, live.width, live.height), live.width, live.height);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (live.sound) {
            byte[] pcm = tone(FRAME_MS * 8);
            deliver(s, (cb, h) -> cb.onAudio(h, pcm, pcm.length));
        }
        schedule(() -> liveTick(s, live), FRAME_MS);
    }

    private static boolean streaming(SimCamera cam) {
        for (Map.Entry<Long, Live> e : lives.entrySet()) {
            Session other = sessions.get(e.getKey());
            if (other != null && other.cam == cam && e.getValue().on) {
                return true;
            }
        }
        return false;
    }

    /** The camera's picture as NV12, flipped as its flip setting says (bit 0 up-down, bit 1 left-right). */
    private static Frame frame(SimCamera cam, int width, int height) {
        int flip;
        String key;
        synchronized (cam) {
            flip = pictureParams(cam).optInt("flip");
            key = width + "x" + height + " " + cam.state.optString("picture") + " " + cam.state.optInt("pan")
                    + " " + cam.state.optInt("tilt") + " " + flip;
        }
        Frame f = frames.get(cam);
        if (f != null && key.equals(f.key)) {
            return f;
        }
        int[] rgb = cam.picture(width, height);
        if ((flip & 1) != 0 || (flip & 2) != 0) {
            int[] out = new int[rgb.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int sx = (flip & 2) != 0 ? width - 1 - x : x;
                    int sy = (flip & 1) != 0 ? height - 1 - y : y;
                    out[y * width + x] = rgb[sy * width + sx];
                }
            }
            rgb = out;
        }
        byte[] nv12 = nv12(rgb, width, height);
        f = new Frame();
        f.key = key;
        f.nv12 = nv12;
        f.rgb = rgb;
        frames.put(cam, f);
        return f;
    }

    /** RGB pixels (0xRRGGBB) as an NV12 frame (BT.601). */
    static byte[] nv12(int[] rgb, int width, int height) {
        byte[] nv12 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = rgb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = width * height + (y >> 1) * width + x;
                    nv12[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv12;
    }

    private static byte[] jpeg(Frame f, int width, int height) throws IOException {
        if (f.jpeg == null) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, width, height, f.rgb, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            f.jpeg = out.toByteArray();
        }
        return f.jpeg;
    }

    /** samples of a 440 Hz tone, 8 kHz 16-bit mono PCM. */
    static byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static JSONObject pictureParams(SimCamera cam) {
        try {
            JSONObject p = cam.params(PICTURE_REPORT);
            if (!p.has("flip")) {
                p.put("flip", 0).put("vbright", 50).put("vcontrast", 50).put("ircut", 0);
            }
            return p;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int setPicture(SimCamera cam, String key, int value) throws JSONException {
        if (value < 0 || value > 3) {
            return 0;
        }
        pictureParams(cam).put(key, value);
        reportPicture(cam);
        return 1;
    }

    /** The camera sends its picture report (0x2025) to every session. */
    private static void reportPicture(SimCamera cam) {
        String json;
        synchronized (cam) {
            json = pictureParams(cam).toString();
        }
        deliver(cam, (cb, h) -> cb.onGetParam(h, PICTURE_REPORT, json));
    }

    public static int openSound(long session) {
        return sound(session, true);
    }

    public static int closeSound(long session) {
        return sound(session, false);
    }

    private static int sound(long session, boolean on) {
        return withSession(session, s -> {
            Live live = lives.get(session);
            if (live != null) {
                live.sound = on;
            }
            put(s.cam, "sound", on);
        });
    }

    public static int openTalk(long session) {
        return withSession(session, s -> put(s.cam, "talk", true));
    }

    public static int closeTalk(long session) {
        return withSession(session, s -> put(s.cam, "talk", false));
    }

    /** Talk audio from the phone: the camera plays it while talk is open; the bytes are counted in "talk_bytes". */
    public static int sendTalkData(long session, byte[] data, int len) {
        return withSession(session, s -> {
            synchronized (s.cam) {
                if (s.cam.state.optBoolean("talk")) {
                    put(s.cam, "talk_bytes", s.cam.state.optLong("talk_bytes") + len);
                }
            }
        });
    }

    /**
     * Pan and tilt: 0 up, 2 down, 4 left, 6 right start a move, the odd codes stop it. While it
     * moves the view's "pan" / "tilt" (-100..100) changes by 5 every 100 ms, so the picture moves.
     */
    public static int ptz(long session, int command) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        if (command >= 250 && command <= 252) {
            return light(s.cam, command);
        }
        if (command < 0 || command > 7) {
            return 0;
        }
        if (command % 2 == 1) {
            ptzMoves.remove(s.cam);
            return 1;
        }
        Integer previous = ptzMoves.put(s.cam, command);
        ptzStep(s.cam, command);
        if (previous == null) {
            schedule(() -> ptzTick(s.cam), 100);
        }
        return 1;
    }

    private static void ptzTick(SimCamera cam) {
        Integer command = ptzMoves.get(cam);
        if (command == null) {
            return;
        }
        ptzStep(cam, command);
        schedule(() -> ptzTick(cam), 100);
    }

    private static void ptzStep(SimCamera cam, int command) {
        String key = command == 0 || command == 2 ? "tilt" : "pan";
        int step = command == 0 || command == 4 ? -5 : 5;
        synchronized (cam) {
            put(cam, key, Math.max(-100, Math.min(100, cam.state.optInt(key) + step)));
        }
    }

    /** Records what the live stream of the session delivers into the MP4 file at path. */
    public static int startRecord(long session, String path, int width, int height) {
        if (session(session) == null) {
            return -1;
        }
        try {
            Mp4Writer old = recorders.put(session, new Mp4Writer(path, FRAME_MS));
            if (old != null) {
                old.finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    /** Ends the recording of the session, after the frames already on their way: the file is complete. */
    public static int stopRecord(long session, String path) {
        Mp4Writer recorder = recorders.remove(session);
        if (recorder == null) {
            return 0;
        }
        post(() -> {
            try {
                recorder.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return 1;
    }

    /**
     * A doorbell press rings: the door camera shows who is there by sending its picture (a snapshot
     * event) every second until the call is answered or closed (32771), or for 20 s.
     */
    private static void ring(SimCamera cam) {
        put(cam, "doorbell_call", "ringing");
        long end = System.currentTimeMillis() + DOORBELL_RING_MS;
        schedule(() -> ringTick(cam, end), 1000);
    }

    private static void ringTick(SimCamera cam, long end) {
        if (!"ringing".equals(cam.state.optString("doorbell_call"))) {
            return;
        }
        if (System.currentTimeMillis() >= end) {
            put(cam, "doorbell_call", "missed");
            return;
        }
        byte[] jpeg = cam.snapshotJpeg();
        deliver(cam, (cb, h) -> cb.onSnapshot(h, jpeg, jpeg.length));
        schedule(() -> ringTick(cam, end), 1000);
    }

    /** {"param": 1 answer (video doorbell), 0 close, 3 answer, 4 close}; answers 0 when done. */
    private static int doorbellControl(SimCamera cam, String json) throws JSONException {
        int param = new JSONObject(json).optInt("param", -1);
        if (param != 0 && param != 1 && param != 3 && param != 4) {
            return -1;
        }
        put(cam, "doorbell_call", param == 1 || param == 3 ? "answered" : "closed");
        return 0;
    }

    private static void put(SimCamera cam, String key, Object value) {
        synchronized (cam) {
            try {
                cam.state.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- TF card

    /** The recordings of the days from start to end (months 1-12), answered as onRecordFileList (SimTfCard). */
    public static int listRecords(long session, int startYear, int startMonth, int startDay,
                                  int endYear, int endMonth, int endDay) {
        return withSession(session, s -> SimTfCard.list(s, startYear, startMonth, startDay, endYear, endMonth, endDay));
    }

    /** Plays a recording from offset (bytes): frames and the 10000 progress (SimTfCard). */
    public static int openTfRecord(long session, String filePath, int offset) {
        return withSession(session, s -> SimTfCard.open(s, filePath, offset));
    }

    public static int closeTfRecord(long session, String filePath) {
        return withSession(session, s -> SimTfCard.close(s, filePath));
    }

    /** Writes recording tfPath to localPath, reporting the bytes through onRecordLoading (SimTfCard). */
    public static int startDownload(long session, String localPath, String tfPath) {
        return withSession(session, s -> SimTfCard.download(s, localPath, tfPath));
    }

    public static int stopDownload(long session, String tfPath) {
        return withSession(session, s -> SimTfCard.stopDownload(s, tfPath));
    }

    // ---------------------------------------------------------------- Wi-Fi setup

    /*
     * A camera waiting for its Wi-Fi setup ("setup": true, not on the LAN) keeps its own access
     * point open, named as its ID, and the app connects to it through that access point. It takes
     * a network's name and password by sound or on the air (SimWifiSetup) or by the Wi-Fi set
     * through its access point (24593, joinWifi below), joins the network and is then on the LAN
     * with "smartConnect" 1, which a LAN search reports.
     */
    static {
        SimWifiSetup.listenOnAir();
    }

    /**
     * A camera in setup mode joins ssid, one of the data file's "networks", when pwd is its
     * password (any for an open one). Whether it joined.
     */
    static boolean joinSetupWifi(SimCamera cam, String ssid, String pwd) {
        synchronized (cam) {
            try {
                JSONObject net = network(ssid);
                if (!SimWifiSetup.inSetupMode(cam) || net == null
                        || net.getInt("security") != 0 && !net.optString("password").equals(pwd)) {
                    return false;
                }
                cam.state.put("wifi", ssid).put("lan", true);
                setupDone(cam);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /** A camera that joined a network closes its access point and reports smartConnect 1 (from setup mode only). */
    static void setupDone(SimCamera cam) throws JSONException {
        if (SimWifiSetup.inSetupMode(cam)) {
            cam.state.put("setup", false).put("smartConnect", 1);
        }
    }

    // ---------------------------------------------------------------- LAN search

    /**
     * A LAN search (a broadcast the cameras on the LAN answer): every camera that is on the LAN
     * answers with its ID, name, type and "smartConnect" (1 once it has joined the network through
     * a Wi-Fi setup, which sets it in the camera's state). The answers as a JSON array.
     */
    public static String searchLan() {
        JSONArray found = new JSONArray();
        try {
            for (SimCamera cam : getCameras()) {
                if (cam.isOnLan()) {
                    found.put(new JSONObject()
                            .put("devID", cam.getId())
                            .put("devName", cam.getName())
                            .put("deviceType", cam.getType())
                            .put("smartConnect", cam.state.optInt("smartConnect", 0)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return found.toString();
    }

    // ---------------------------------------------------------------- settings

    /*
     * The settings screens' codes. A camera's settings start from its factory defaults (below),
     * taken over by whatever its entry of the data file holds under "params"; a set changes them,
     * a factory reset goes back to the defaults. The camera's Wi-Fi comes from the data file's
     * "networks" (the access points around: ssid, security 0-5, channel, mode, signal, password)
     * and its entry's "wifi" (the network it has joined).
     */
    static {
        SimCamera.GETS.put(24578, cam -> settingsParams(cam).toString());
        SimCamera.GETS.put(24582, cam -> sdCardParams(cam).toString());
        SimCamera.GETS.put(24618, P2PApi::wifiScan);
        SimCamera.GETS.put(24809, cam -> settings(cam, 24809).toString());
        SimCamera.GETS.put(24812, cam -> settings(cam, 24812).toString());
        SimCamera.GETS.put(24838, P2PApi::runTime);
        SimCamera.GETS.put(24839, cam -> settings(cam, 24839).toString());
        SimCamera.SETS.put(24588, P2PApi::setAlarm);
        SimCamera.SETS.put(24590, P2PApi::setUsers);
        SimCamera.SETS.put(24592, P2PApi::setMail);
        SimCamera.SETS.put(24593, P2PApi::joinWifi);
        SimCamera.SETS.put(24595, P2PApi::setClock);
        SimCamera.SETS.put(24615, (cam, json) -> restart(cam));
        SimCamera.SETS.put(24617, P2PApi::setSdCard);
        SimCamera.SETS.put(24619, (cam, json) -> factoryReset(cam));
        SimCamera.SETS.put(24620, P2PApi::updateFirmware);
        SimCamera.SETS.put(24774, (cam, json) -> setInRange(cam, 24775, json, "language", 0, 11));
        SimCamera.SETS.put(24808, (cam, json) -> setInRange(cam, 24809, json, "buzzer", 0, 1));
        SimCamera.SETS.put(24813, (cam, json) -> setSchedule(cam, 24812, json));
        SimCamera.SETS.put(24840, (cam, json) -> setSchedule(cam, 24839, json));
    }

    /** What a camera of this kind answers before anyone changed it (its settings after a factory reset). */
    private static JSONObject factoryDefaults(SimCamera cam, int code) throws JSONException {
        JSONObject o = new JSONObject();
        switch (code) {
            case 24578:
                o.put("alarm_motion_armed", 1).put("alarm_motion_sensitivity", 5).put("alarm_input_armed", 0)
                        .put("alarm_ioin_level", 0).put("alarm_iolinkage", 0).put("alarm_record", 0)
                        .put("alarm_audio", 0).put("pirenable", 0).put("alarm_mail", 0).put("alarmcleartime", 30);
                if (cam.getType() == 1 || cam.getType() == 5) {
                    o.put("figure_armed", 0);
                }
                o.put("tz", 0).put("ntp_enable", 1).put("ntp_svr", "time.nist.gov");
                o.put("mail_sender", "").put("mail_svr", "").put("mail_port", 25).put("mail_user", "")
                        .put("mail_pwd", "").put("mailssl", 0);
                for (int i = 1; i <= 4; i++) {
                    o.put("mail_receiver" + i, "");
                }
                o.put("user1_name", "").put("user1_pwd", "").put("user2_name", "").put("user2_pwd", "");
                break;
            case 24582:
                o.put("record_cover_enable", 1).put("record_audio", 1).put("record_time_enable", 1)
                        .put("record_timer", 15).put("recordstream", 1);
                break;
            case 24809:
                o.put("buzzer", 1);
                break;
            case 24812:
            case 24839:
                // one key per weekday, Sunday first, each with one window: the whole day
                for (int day = 0; day < 7; day++) {
                    o.put("wday" + day, new JSONArray().put(new JSONObject().put("starthour", 0)
                            .put("endhour", 23).put("startmin", 0).put("endmin", 59)));
                }
                break;
            default:
                break;
        }
        return o;
    }

    /** The camera's settings object of code: its stored values over the factory defaults. */
    private static JSONObject settings(SimCamera cam, int code) throws JSONException {
        JSONObject p = cam.params(code);
        JSONObject defaults = factoryDefaults(cam, code);
        for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!p.has(key)) {
                p.put(key, defaults.get(key));
            }
        }
        return p;
    }

    /** The camera's own clock in epoch seconds (it runs "clock_offset" seconds off the host). */
    public static long cameraClock(SimCamera cam) {
        return System.currentTimeMillis() / 1000 + cam.state.optLong("clock_offset");
    }

    /** 24578: alarm, clock, mail, accounts and Wi-Fi status. The admin account is the login account. */
    private static JSONObject settingsParams(SimCamera cam) throws JSONException {
        JSONObject p = settings(cam, 24578);
        p.put("now", cameraClock(cam));
        p.put("user3_name", cam.getUser()).put("user3_pwd", cam.getPassword());
        JSONObject net = network(cam.state.optString("wifi", null));
        p.put("wifi_ssid", net == null ? "" : net.getString("ssid"));
        p.put("wifi_channel", net == null ? 0 : net.getInt("channel"));
        p.put("wifi_authtype", net == null ? 0 : net.getInt("security"));
        return p;
    }

    /** An access point of the data file's "networks" by its SSID, or null. */
    private static JSONObject network(String ssid) throws JSONException {
        JSONArray all = networks();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ssid").equals(ssid)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray networks() {
        try {
            JSONArray all = new JSONObject(readDataFile()).optJSONArray("networks");
            return all == null ? new JSONArray() : all;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** 24618: the access points the camera sees {array: [{ap_ssid, ap_security, ap_channel, ap_mode, ap_dbm0}]}. */
    private static String wifiScan(SimCamera cam) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = networks();
        for (int i = 0; i < all.length(); i++) {
            JSONObject net = all.getJSONObject(i);
            found.put(new JSONObject().put("ap_ssid", net.getString("ssid"))
                    .put("ap_security", net.getInt("security")).put("ap_channel", net.getInt("channel"))
                    .put("ap_mode", net.optInt("mode")).put("ap_dbm0", net.getInt("signal")));
        }
        return new JSONObject().put("array", found).toString();
    }

    /** 24838: time since the camera started, "<days>d HH:MM:SS". */
    private static String runTime(SimCamera cam) throws JSONException {
        if (!cam.state.has("boot_time")) {
            cam.state.put("boot_time", System.currentTimeMillis());
        }
        long s = (System.currentTimeMillis() - cam.state.getLong("boot_time")) / 1000;
        String text = String.format("%dd %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
        return new JSONObject().put("ipc_run_time", text).toString();
    }

    /**
     * Copies the set's keys into the settings object of code, each under the name the camera's get
     * uses (names[i] is sent as names[i + 1]; keys not named are not the camera's and are left
     * out). 0 when a value is not of the stored value's kind.
     */
    private static int merge(SimCamera cam, int code, JSONObject values, String... names) throws JSONException {
        JSONObject into = settings(cam, code);
        JSONObject changed = new JSONObject();
        for (int i = 0; i < names.length; i += 2) {
            if (values.has(names[i])) {
                Object value = values.get(names[i]);
                Object old = into.opt(names[i + 1]);
                if (old != null && (old instanceof Number) != (value instanceof Number)) {
                    return 0;
                }
                changed.put(names[i + 1], value);
            }
        }
        for (Iterator<String> it = changed.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, changed.get(key));
        }
        return 1;
    }

    private static boolean inRange(JSONObject values, String key, int min, int max) {
        if (!values.has(key)) {
            return true;
        }
        int v = values.optInt(key, Integer.MIN_VALUE);
        return v >= min && v <= max;
    }

    /** 24588: alarm settings, sent under shorter names than 24578 reads. */
    private static int setAlarm(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        if (!inRange(v, "alarmcleartime", 10, 120) || !inRange(v, "motion_sensitivity", 1, 10)
                || !inRange(v, "alarm_audio", 0, 3)) {
            return 0;
        }
        return merge(cam, 24578, v, "motion_armed", "alarm_motion_armed", "motion_sensitivity",
                "alarm_motion_sensitivity", "input_armed", "alarm_input_armed", "ioin_level", "alarm_ioin_level",
                "iolinkage", "alarm_iolinkage", "mail", "alarm_mail", "record", "alarm_record",
                "alarm_audio", "alarm_audio", "pirenable", "pirenable", "alarmcleartime", "alarmcleartime",
                "figure_armed", "figure_armed");
    }

    /** 24590: the accounts {user1, pwd1, user2, pwd2, user3, pwd3}; slot 3 is the admin, the one to log in with. */
    private static int setUsers(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        if (v.optString("user3").isEmpty() || v.optString("pwd3").isEmpty()) {
            return 0;
        }
        int r = merge(cam, 24578, v, "user1", "user1_name", "pwd1", "user1_pwd", "user2", "user2_name",
                "pwd2", "user2_pwd");
        if (r == 1) {
            cam.state.put("user", v.getString("user3"));
            cam.state.put("password", v.getString("pwd3"));
        }
        return r;
    }

    /** 24592: mail settings, under other names than 24578 reads. */
    private static int setMail(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        if (!inRange(v, "ssl", 0, 2) || !inRange(v, "smtpport", 0, 65535)) {
            return 0;
        }
        return merge(cam, 24578, v, "sender", "mail_sender", "svr", "mail_svr", "smtpport", "mail_port",
                "user", "mail_user", "pwd", "mail_pwd", "ssl", "mailssl", "receiver1", "mail_receiver1",
                "receiver2", "mail_receiver2", "receiver3", "mail_receiver3", "receiver4", "mail_receiver4");
    }

    /**
     * 24593: join a network {ssid, authtype, channel, mode, key1 (WEP) or wpa_psk, URL-encoded,
     * loginuse, loginpas}. Only with the admin account and the network's password; the camera then
     * drops off the network for a moment while it joins.
     */
    private static int joinWifi(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        JSONObject net = network(v.optString("ssid"));
        if (net == null || !cam.getUser().equals(v.optString("loginuse"))
                || !cam.getPassword().equals(v.optString("loginpas"))) {
            return 0;
        }
        String key = net.getInt("security") == 1 ? v.optString("key1") : v.optString("wpa_psk");
        try {
            key = java.net.URLDecoder.decode(key, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return 0;
        }
        if (net.getInt("security") != 0 && !net.optString("password").equals(key)) {
            return 0;
        }
        cam.state.put("wifi", net.getString("ssid"));
        setupDone(cam);
        cam.params(24577).put("externwifi", 1);
        offline(cam, 1000);
        return 1;
    }

    /** 24595: the clock {now (0 keeps it), tz, ntp_enable, ntp_svr}; other keys are not the clock's. */
    private static int setClock(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        if (!inRange(v, "tz", -50400, 50400) || !inRange(v, "ntp_enable", 0, 1)) {
            return 0;
        }
        int r = merge(cam, 24578, v, "tz", "tz", "ntp_enable", "ntp_enable", "ntp_svr", "ntp_svr");
        long now = v.optLong("now");
        if (r == 1 && now != 0) {
            cam.state.put("clock_offset", now - System.currentTimeMillis() / 1000);
        }
        return r;
    }

    /**
     * 24582: the SD card (sizes in MB from the entry's "sdtotal" / "sdfree"; "sdstatus" 0: none) and the record
     * settings. record_sd_status: 1 not partitioned, 2 recording, 3 not recording, 4 formatting,
     * 5 no card.
     */
    private static JSONObject sdCardParams(SimCamera cam) throws JSONException {
        JSONObject p = settings(cam, 24582);
        int total = cam.state.optInt("sdtotal");
        p.put("sdtotal", total).put("sdfree", cam.state.optInt("sdfree"));
        int status;
        if (total == 0 || cam.state.optInt("sdstatus") == 0) {
            status = 5;
        } else if (cam.state.optBoolean("formatting")) {
            status = 4;
        } else {
            status = p.getInt("record_time_enable") == 1 ? 2 : 3;
        }
        return p.put("record_sd_status", status);
    }

    /**
     * 24617: record settings {record_cover, record_timer (minutes, 1-60), time_schedule_enable,
     * record_audio, recordstream}, or {format: 1}: the card is emptied, which takes a few seconds.
     */
    private static int setSdCard(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        if (cam.state.optInt("sdtotal") == 0 || cam.state.optInt("sdstatus") == 0
                || cam.state.optBoolean("formatting")) {
            return 0;
        }
        if (v.optInt("format") == 1) {
            cam.state.put("formatting", true);
            schedule(() -> {
                synchronized (cam) {
                    try {
                        cam.state.put("sdfree", cam.state.optInt("sdtotal"));
                        cam.state.remove("formatting");
                        formatted(cam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
            return 1;
        }
        if (!inRange(v, "record_timer", 1, 60)) {
            return 0;
        }
        return merge(cam, 24582, v, "record_cover", "record_cover_enable", "record_timer", "record_timer",
                "time_schedule_enable", "record_time_enable", "record_audio", "record_audio",
                "recordstream", "recordstream");
    }

    /**
     * PTZ 250 / 251 / 252 switch the breathing light of an "HXD" firmware build off, blue or
     * orange ("light" in the camera's state); other cameras have none.
     */
    private static int light(SimCamera cam, int command) {
        synchronized (cam) {
            if (!cam.state.optString("firmware").toUpperCase().contains("HXD")) {
                return 0;
            }
            try {
                cam.state.put("light", command == 250 ? "off" : command == 251 ? "blue" : "orange");
            } catch (JSONException e) {
                return 0;
            }
            return 1;
        }
    }

    /** A format empties the card of its recordings too. */
    private static void formatted(SimCamera cam) {
        cam.state.remove("records");
    }

    /** 24813 / 24840: a week's first windows, flat: "wday[i]time[0]starthour" ... for day i. */
    private static int setSchedule(SimCamera cam, int code, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        JSONObject week = settings(cam, code);
        JSONObject changed = new JSONObject();
        int day = 0;
        for (Iterator<String> it = week.keys(); it.hasNext(); day++) {
            String name = it.next();
            String prefix = "wday[" + day + "]time[0]";
            if (!v.has(prefix + "starthour")) {
                continue;
            }
            int sh = v.getInt(prefix + "starthour");
            int eh = v.getInt(prefix + "endhour");
            int sm = v.getInt(prefix + "startmin");
            int em = v.getInt(prefix + "endmin");
            if (sh < 0 || sh > 23 || eh < 0 || eh > 23 || sm < 0 || sm > 59 || em < 0 || em > 59) {
                return 0;
            }
            changed.put(name, new JSONObject().put("starthour", sh).put("endhour", eh)
                    .put("startmin", sm).put("endmin", em));
        }
        for (Iterator<String> it = changed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray windows = week.getJSONArray(name);
            windows.put(0, changed.get(name));
        }
        return 1;
    }

    /** Sets one int of the settings object of code, in min..max; other keys of the set are echoes. */
    private static int setInRange(SimCamera cam, int code, String json, String key, int min, int max)
            throws JSONException {
        JSONObject v = new JSONObject(json);
        if (!v.has(key) || !inRange(v, key, min, max)) {
            return 0;
        }
        settings(cam, code).put(key, v.getInt(key));
        return 1;
    }

    /**
     * The camera goes off the network for a moment: its sessions get status 2 (offline) and close,
     * and connecting fails until it is back ms later. Starts after the pending answers are out.
     */
    private static void offline(SimCamera cam, long ms) {
        schedule(() -> {
            synchronized (cam) {
                try {
                    cam.state.put("lan", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (Session s : sessions.values()) {
                if (s.cam == cam) {
                    deliver(s, (cb, h) -> cb.onStatus(h, 2));
                    post(() -> disconnect(s.id));
                }
            }
            schedule(() -> {
                synchronized (cam) {
                    try {
                        cam.state.put("lan", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, ms);
        }, 300);
    }

    /** 24615: the camera restarts. */
    private static int restart(SimCamera cam) throws JSONException {
        cam.state.put("boot_time", System.currentTimeMillis() + 1500);
        offline(cam, 1500);
        return 1;
    }

    /** 24619: back to the factory settings: admin / admin, default settings, no 433 sensors. */
    private static int factoryReset(SimCamera cam) throws JSONException {
        for (int code : new int[]{24578, 24582, 24767, 24809, 24812, 24839}) {
            cam.params().remove(String.valueOf(code));
        }
        cam.state.remove("sensors433");
        cam.state.remove("clock_offset");
        cam.params(24775).put("language", 0);
        cam.state.put("user", "admin");
        cam.state.put("password", "admin");
        return 1;
    }

    /**
     * 24620: install the firmware {version, url}: refused unless it is newer than the camera's;
     * the camera reports the new version a few seconds later.
     */
    private static int updateFirmware(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        String version = v.optString("version");
        if (v.optString("url").isEmpty() || compareVersions(version, cam.state.optString("firmware")) <= 0) {
            return 0;
        }
        schedule(() -> {
            synchronized (cam) {
                try {
                    cam.state.put("firmware", version);
                    cam.params(24577).put("sys_ver", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
        return 1;
    }

    /** Compares dotted versions number by number ("48.53.64.120" is newer than "48.53.64.83"). */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseNumber(x[i]) : 0;
            long q = i < y.length ? parseNumber(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parseNumber(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---------------------------------------------------------------- 433 sensors

    /*
     * A camera's 433 MHz table, answered to 24767 as {zonestatus, sit1 .. sit8}: "sit<N>" is zone
     * N-1, an entry's index is its slot ("sit"). Zone 0 holds the remote keys (slot 0 arm 0x51,
     * 1 disarm 0x52, 2 call 0x54, 3 doorbell 0x53), zones 1-7 the sensors; every zone has
     * SLOTS433 slots. An entry with alarmcam 2 is paired. The data file's "sensors433" lists the
     * sensors a camera starts with ({zone, sit, alarm433type, alarm433name, alarmaudio,
     * alarmswitch}). zonestatus is "1" while the camera is armed, "0" when not.
     */
    public static final int SLOTS433 = 4;

    static {
        SimCamera.GETS.put(24767, cam -> table433(cam).toString());
        SimCamera.SETS.put(24766, P2PApi::command433);
        SimCamera.SETS.put(24768, P2PApi::matchCode433);
    }

    /** The camera's 433 table (made from the data file on first use). */
    public static JSONObject table433(SimCamera cam) throws JSONException {
        JSONObject table = cam.params().optJSONObject("24767");
        if (table != null) {
            return table;
        }
        table = cam.params(24767);
        table.put("zonestatus", cam.state.optBoolean("armed433", true) ? "1" : "0");
        for (int zone = 0; zone < 8; zone++) {
            JSONArray slots = new JSONArray();
            for (int sit = 0; sit < SLOTS433; sit++) {
                slots.put(free433());
            }
            table.put("sit" + (zone + 1), slots);
        }
        JSONArray sensors = cam.state.optJSONArray("sensors433");
        for (int i = 0; sensors != null && i < sensors.length(); i++) {
            JSONObject s = sensors.getJSONObject(i);
            pair433(slot433(table, s.getInt("zone"), s.getInt("sit")), s.getInt("alarm433type"),
                    s.optString("alarm433name"));
            slot433(table, s.getInt("zone"), s.getInt("sit")).put("alarmaudio", s.optInt("alarmaudio", 1))
                    .put("alarmswitch", s.optInt("alarmswitch", 1));
        }
        return table;
    }

    private static JSONObject free433() throws JSONException {
        return new JSONObject().put("alarm433type", 0).put("alarmcam", 0).put("alarmptz", 0)
                .put("alarmkey", "").put("alarmaudio", 0).put("alarmswitch", 0).put("alarm433name", "");
    }

    /** The entry of (zone, sit), or null when there is no such slot. */
    private static JSONObject slot433(JSONObject table, int zone, int sit) {
        JSONArray slots = zone < 0 || zone > 7 ? null : table.optJSONArray("sit" + (zone + 1));
        return slots == null ? null : slots.optJSONObject(sit);
    }

    /** A sensor of this type answers the pairing: the slot is paired with its radio code. */
    private static void pair433(JSONObject slot, int type, String name) throws JSONException {
        slot.put("alarm433type", type).put("alarmcam", 2).put("alarmptz", 0)
                .put("alarmkey", String.format("%06X", new java.util.Random().nextInt(0x1000000)))
                .put("alarmaudio", 1).put("alarmswitch", 1).put("alarm433name", name);
    }

    /**
     * 24766: {command, value, zone, sit}: 1 arms the camera, 0 disarms it; for a paired slot,
     * 2 sets its alarm sound (value 1/0), 3 keeps the camera's present position as its preset,
     * 4 deletes it, 5 switches its alarm on or off (value 1/0). Zone 100, sit 100 names the
     * camera's own motion alarm, whose preset command 3 keeps.
     */
    private static int command433(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        int command = v.getInt("command");
        int value = v.optInt("value");
        int zone = v.optInt("zone");
        int sit = v.optInt("sit");
        JSONObject table = table433(cam);
        if (command == 0 || command == 1) {
            cam.state.put("armed433", command == 1);
            table.put("zonestatus", command == 1 ? "1" : "0");
            return 1;
        }
        if (command == 3 && zone == 100 && sit == 100) {
            cam.state.put("alarm_preset", new JSONObject().put("pan", cam.state.optInt("pan"))
                    .put("tilt", cam.state.optInt("tilt")));
            return 1;
        }
        JSONObject slot = slot433(table, zone, sit);
        if (slot == null || slot.getInt("alarmcam") != 2) {
            return 0;
        }
        switch (command) {
            case 2:
            case 5:
                if (value != 0 && value != 1) {
                    return 0;
                }
                slot.put(command == 2 ? "alarmaudio" : "alarmswitch", value);
                return 1;
            case 3:
                slot.put("alarmptz", 1);
                presets433(cam).put(zone + "," + sit, new JSONObject().put("pan", cam.state.optInt("pan"))
                        .put("tilt", cam.state.optInt("tilt")));
                return 1;
            case 4:
                table.getJSONArray("sit" + (zone + 1)).put(sit, free433());
                presets433(cam).remove(zone + "," + sit);
                return 1;
            default:
                return 0;
        }
    }

    /** The positions kept by command 3, by "zone,sit" ({pan, tilt}). */
    public static JSONObject presets433(SimCamera cam) throws JSONException {
        JSONObject presets = cam.state.optJSONObject("presets433");
        if (presets == null) {
            presets = new JSONObject();
            cam.state.put("presets433", presets);
        }
        return presets;
    }

    /**
     * 24768: pair a sensor {zone, sit, clearall, alarm433type (0x51-0x58), alarm433name} in a free
     * slot. The sensor answers a few seconds later, as one pressed by the user would; not at all
     * while the camera's "sensor433_nearby" is false. {clearall: 1} empties the table.
     */
    private static int matchCode433(SimCamera cam, String json) throws JSONException {
        JSONObject v = new JSONObject(json);
        JSONObject table = table433(cam);
        if (v.optInt("clearall") == 1) {
            for (int zone = 0; zone < 8; zone++) {
                for (int sit = 0; sit < SLOTS433; sit++) {
                    table.getJSONArray("sit" + (zone + 1)).put(sit, free433());
                }
            }
            return 1;
        }
        int type = v.optInt("alarm433type");
        JSONObject slot = slot433(table, v.optInt("zone"), v.optInt("sit"));
        if (slot == null || slot.getInt("alarmcam") == 2 || type < 0x51 || type > 0x58) {
            return 0;
        }
        String name = v.optString("alarm433name");
        if (cam.state.optBoolean("sensor433_nearby", true)) {
            schedule(() -> {
                synchronized (cam) {
                    try {
                        if (slot.getInt("alarmcam") != 2) {
                            pair433(slot, type, name);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        }
        return 1;
    }

    /**
     * The paired sensor or remote key in (zone, sit) is set off (for runs and tests): the arm and
     * disarm keys arm and disarm the camera; a switched-on sensor of an armed camera, the call key
     * and the doorbell key raise the 433 alarm (alarmtype 9), and the camera turns to the sensor's
     * preset if it has one.
     */
    public static void trigger433(String id, int zone, int sit) {
        SimCamera cam = getCamera(id);
        if (cam == null) {
            return;
        }
        int type;
        String name;
        synchronized (cam) {
            try {
                JSONObject table = table433(cam);
                JSONObject slot = slot433(table, zone, sit);
                if (slot == null || slot.getInt("alarmcam") != 2) {
                    return;
                }
                type = slot.getInt("alarm433type");
                name = slot.getString("alarm433name");
                if (type == 0x51 || type == 0x52) {
                    cam.state.put("armed433", type == 0x51);
                    table.put("zonestatus", type == 0x51 ? "1" : "0");
                    return;
                }
                boolean key = type == 0x53 || type == 0x54;
                if (!key && (slot.getInt("alarmswitch") != 1 || !cam.state.optBoolean("armed433", true))) {
                    return;
                }
                JSONObject preset = presets433(cam).optJSONObject(zone + "," + sit);
                if (slot.getInt("alarmptz") == 1 && preset != null) {
                    cam.state.put("pan", preset.getInt("pan")).put("tilt", preset.getInt("tilt"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        raise433Alarm(id, type, name);
    }
}
