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

    /** Delivers an event to every open session of cam. */
    public static void deliver(SimCamera cam, Delivery d) {
        for (Session s : sessions.values()) {
            if (s.cam == cam) {
                deliver(s, d);
            }
        }
    }

    /** The open session with this id, or null. */
    public static Session session(long id) {
        Session s = sessions.get(id);
        return s != null && s.open ? s : null;
    }

    // ---------------------------------------------------------------- connection and parameters

    /**
     * Connects to camera id; handle comes back with every event of this session. Reports status 0
     * (connecting), then 1 (online), -4 (no such ID), -23 (wrong user or password) or -6 (the
     * camera is not reachable). Returns the session; it stays usable only when the status was 1.
     */
    public static long connect(long handle, String id, String user, String password) {
        SimCamera cam = id == null ? null : cameras.get(id.toUpperCase());
        final int status;
        if (cam == null) {
            status = -4;
        } else if (!cam.getUser().equals(user) || !cam.getPassword().equals(password)) {
            status = -23;
        } else if (!cam.isOnLan()) {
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
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        post(() -> {
            try {
                String json = s.cam.get(code);
                if (json != null) {
                    deliver(s, (cb, h) -> cb.onGetParam(h, code, json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return 1;
    }

    /** Sends a JSON set; the result (1 done, 0 refused) comes as onSetParam(handle, code, result). */
    public static int setParam(long session, int code, String json) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        post(() -> {
            int result;
            try {
                result = s.cam.set(code, json);
            } catch (JSONException e) {
                result = 0;
            }
            final int r = result;
            deliver(s, (cb, h) -> cb.onSetParam(h, code, r));
        });
        return 1;
    }

    /** Sends an int set; the result comes as onSetParam(handle, code, result). */
    public static int setParamInt(long session, int code, int value) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        post(() -> {
            int result;
            try {
                result = s.cam.setInt(code, value);
            } catch (JSONException e) {
                result = 0;
            }
            final int r = result;
            deliver(s, (cb, h) -> cb.onSetParam(h, code, r));
        });
        return 1;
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

    // ---------------------------------------------------------------- live view, audio, talk, PTZ (issue 4)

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
            live.sound = old.sound;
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
    private static byte[] tone(int samples) {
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
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        Live live = lives.get(session);
        if (live != null) {
            live.sound = on;
        }
        put(s.cam, "sound", on);
        return 1;
    }

    public static int openTalk(long session) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        put(s.cam, "talk", true);
        return 1;
    }

    public static int closeTalk(long session) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        put(s.cam, "talk", false);
        return 1;
    }

    /** Talk audio from the phone: the camera plays it while talk is open; the bytes are counted in "talk_bytes". */
    public static int sendTalkData(long session, byte[] data, int len) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        synchronized (s.cam) {
            if (s.cam.state.optBoolean("talk")) {
                put(s.cam, "talk_bytes", s.cam.state.optLong("talk_bytes") + len);
            }
        }
        return 1;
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

    // ---------------------------------------------------------------- TF card (issue 5)

    /** The recordings of the days from start to end (months 1-12), answered as onRecordFileList (SimTfCard). */
    public static int listRecords(long session, int startYear, int startMonth, int startDay,
                                  int endYear, int endMonth, int endDay) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        SimTfCard.list(s, startYear, startMonth, startDay, endYear, endMonth, endDay);
        return 1;
    }

    /** Plays a recording from offset (bytes): frames and the 10000 progress (SimTfCard). */
    public static int openTfRecord(long session, String filePath, int offset) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        SimTfCard.open(s, filePath, offset);
        return 1;
    }

    public static int closeTfRecord(long session, String filePath) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        SimTfCard.close(s, filePath);
        return 1;
    }

    /** Writes recording tfPath to localPath, reporting the bytes through onRecordLoading (SimTfCard). */
    public static int startDownload(long session, String localPath, String tfPath) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        SimTfCard.download(s, localPath, tfPath);
        return 1;
    }

    public static int stopDownload(long session, String tfPath) {
        Session s = session(session);
        if (s == null) {
            return -1;
        }
        SimTfCard.stopDownload(s, tfPath);
        return 1;
    }

    // ---------------------------------------------------------------- Wi-Fi setup (issue 6)

    // ---------------------------------------------------------------- LAN search (issue 7)

    // ---------------------------------------------------------------- settings (issue 8)

    // ---------------------------------------------------------------- 433 sensors (issue 9)
}
