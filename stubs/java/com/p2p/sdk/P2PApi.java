package com.p2p.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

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

    /** Waits until every event posted so far (not the scheduled later ones) has been delivered. */
    public static void flush() {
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
        deliver(s, (cb, h) -> cb.onStatus(h, status));
        if (status != 1) {
            post(() -> disconnect(s.id));
        }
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
    }

    // ---------------------------------------------------------------- live view, audio, talk, PTZ (issue 4)

    public static int startLiveStream(long session, int resolution) {
        Session s = session(session);
        return s == null ? -1 : 1;
    }

    public static int stopLiveStream(long session) {
        return session(session) == null ? -1 : 1;
    }

    public static int openSound(long session) {
        return session(session) == null ? -1 : 1;
    }

    public static int closeSound(long session) {
        return session(session) == null ? -1 : 1;
    }

    public static int openTalk(long session) {
        return session(session) == null ? -1 : 1;
    }

    public static int closeTalk(long session) {
        return session(session) == null ? -1 : 1;
    }

    public static int sendTalkData(long session, byte[] data, int len) {
        return session(session) == null ? -1 : 1;
    }

    public static int ptz(long session, int command) {
        return session(session) == null ? -1 : 1;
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
