/*
 * Keeps the list of cameras and the event listeners, both in copy-on-write lists so the library
 * thread can iterate while the UI adds or removes. The constructor loads the store without
 * connecting anything. initialize registers p2pCallback with P2PApi, and events come back from
 * createCamera calls only after that. Changes to the stored set take the manager's lock around the
 * list change and writeStore, and listeners are notified outside that lock. Library callbacks look
 * the camera up by handle, let it update its own state first, then fan out to the listeners.
 */
package com.renretia.camManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.p2p.sdk.P2PApi;
import com.p2p.sdk.P2PCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cameras of the app, one manager per process. The cameras are stored (shared preferences
 * "camera_store") so they survive a restart; initialize() starts the P2P library and
 * initCameraManager() connects every stored camera. Every event of the library goes to every
 * registered CameraEvent with the handle of its camera.
 */
public class CameraManager {
    private static final String STORE = "camera_store";
    private static final String KEY_CAMERAS = "cameras";

    /**
     * The single instance; it is replaced when a different application context asks for it.
     */
    private static CameraManager deviceManager;

    private final Context context;
    private final List<BCamera> cameraList = new CopyOnWriteArrayList<>();
    private final List<CameraEvent> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the add and reload paths on other threads see that initialization already ran.
     */
    private volatile boolean initialized;

    /**
     * The manager of this process. A new application context (a new process, as in a test) gets a
     * new manager that reads the stored cameras again.
     */
    public static synchronized CameraManager getDeviceManager(Context context) {
        // Falls back to the given context when it has no application context, so the comparison
        // below always has a value to compare.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity. A different one tears the old manager down,
        // disconnecting its cameras and stopping the library, before a new manager loads the
        // store.
        if (deviceManager == null || deviceManager.context != app) {
            if (deviceManager != null) {
                deviceManager.onDestory();
            }
            deviceManager = new CameraManager(app);
        }
        return deviceManager;
    }

    private CameraManager(Context context) {
        this.context = context;
        // Cameras read here get fresh handles and stay unconnected until initCameraManager runs.
        for (CameraBean bean : readStore()) {
            BCamera camera = new Camera();
            camera.setCameraBean(bean);
            cameraList.add(camera);
        }
    }

    /** Starts the P2P library. */
    public synchronized void initialize() {
        // Hands the library the manager's one p2pCallback, through which the events of every
        // camera arrive.
        P2PApi.init(p2pCallback);
        initialized = true;
    }

    /** Connects every stored camera. */
    public void initCameraManager() {
        if (!initialized) {
            initialize();
        }
        // Every listed camera connects, including ones already connected, since connectCamera
        // closes any old session first.
        for (BCamera camera : cameraList) {
            camera.createCamera(this);
        }
    }

    public BCamera getCamera(long camHandler) {
        for (BCamera camera : cameraList) {
            // Linear search; a handle whose camera was removed returns null, so callbacks for it
            // fall through.
            if (camera.getCamHandler() == camHandler) {
                return camera;
            }
        }
        return null;
    }

    public BCamera getCamera(String devID) {
        // A null ID matches nothing instead of throwing.
        if (devID == null) {
            return null;
        }
        for (BCamera camera : cameraList) {
            if (devID.equals(camera.getCameraBean().getDevID())) {
                return camera;
            }
        }
        return null;
    }

    /** A copy of the list, in the order the cameras were added. */
    public List<BCamera> getCameraList() {
        // A copy, so callers can sort or edit it without touching the manager's list.
        return new ArrayList<>(cameraList);
    }

    /** Stores the camera and connects it; false when a camera with its ID is already stored. */
    public boolean addCamera(BCamera camera) {
        synchronized (this) {
            // The duplicate check and the add happen under one lock, so two concurrent addCamera
            // calls with the same ID store it only once.
            if (getCamera(camera.getCameraBean().getDevID()) != null) {
                return false;
            }
            cameraList.add(camera);
            // The store is rewritten in full from the list on every change.
            writeStore();
        }
        if (!initialized) {
            initialize();
        }
        // Connecting happens outside the lock, after initialization is ensured, so the library is
        // running before the session opens.
        camera.createCamera(this);
        // Listeners hear of the camera only after it is stored and its connect has been requested.
        listeners.forEach(listener -> listener.onCameraAddEvent(camera.getCamHandler()));
        return true;
    }

    /** Disconnects the camera and removes it from the store. */
    public void deleteCamera(BCamera camera) {
        // Disconnect comes first, so no more events arrive for a camera that is about to leave the
        // list.
        camera.destoryCamera();
        synchronized (this) {
            cameraList.remove(camera);
            writeStore();
        }
    }

    /** Stores the camera's changed fields; with reLogin it connects again with its new ID, user and password. */
    public void updateCamera(BCamera camera, boolean reLogin) {
        synchronized (this) {
            // The caller has already changed the bean in place; this only persists the whole list.
            writeStore();
        }
        if (reLogin) {
            // Reconnecting uses the bean's current ID, user and password, closing the old session
            // first.
            camera.connectCamera();
        }
        listeners.forEach(listener -> listener.onCameraUpdateEvent(camera.getCamHandler()));
    }

    /**
     * Reads the stored cameras again: cameras still stored keep their object (and handle), new
     * ones are added and connected, the others are disconnected and dropped.
     */
    public void reloadCamList() {
        List<CameraBean> stored = readStore();
        List<BCamera> keep = new ArrayList<>();
        for (CameraBean bean : stored) {
            // Matching is by device ID, so a stored camera that is already listed keeps its
            // object, handle and session.
            BCamera camera = getCamera(bean.getDevID());
            if (camera == null) {
                camera = new Camera();
                camera.setCameraBean(bean);
                // New cameras connect only if the library is running; otherwise they wait for
                // initCameraManager.
                if (initialized) {
                    camera.createCamera(this);
                }
            }
            keep.add(camera);
        }
        for (BCamera camera : cameraList) {
            // contains compares objects, so only the cameras not matched above are disconnected.
            if (!keep.contains(camera)) {
                camera.destoryCamera();
            }
        }
        // The list is rebuilt in the stored order.
        cameraList.clear();
        cameraList.addAll(keep);
        listeners.forEach(listener -> listener.onCameraListReloadEvent());
    }

    /** Searches the LAN: each camera that answers, with its ID, name, type and smartConnect. */
    public List<CameraBean> searchLanCamera() {
        List<CameraBean> list = new ArrayList<>();
        try {
            // The search answer is a JSON array of camera objects; an entry without devID throws
            // and ends the parse, keeping the cameras read before it.
            JSONArray array = new JSONArray(P2PApi.searchLan());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CameraBean bean = new CameraBean();
                bean.setDevID(o.getString("devID"));
                bean.setDevName(o.optString("devName"));
                bean.setDeviceType(o.optInt("deviceType"));
                bean.setSmartConnect(o.optInt("smartConnect"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void registerEventListener(CameraEvent cameraEvent) {
        // Null and duplicates are ignored, so registering twice still gives one call per event.
        if (cameraEvent != null && !listeners.contains(cameraEvent)) {
            listeners.add(cameraEvent);
        }
    }

    public void unRegisterEventListener(CameraEvent cameraEvent) {
        listeners.remove(cameraEvent);
    }

    /** Disconnects every camera and stops the library. */
    public void onDestory() {
        for (BCamera camera : cameraList) {
            camera.destoryCamera();
        }
        // Listeners are dropped too, so a replacement manager starts with none.
        listeners.clear();
        if (initialized) {
            // The library is stopped only if this manager started it.
            P2PApi.deInit();
            initialized = false;
        }
    }

    private List<CameraBean> readStore() {
        List<CameraBean> list = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        try {
            // A missing key reads as an empty array, so a first run yields no cameras.
            JSONArray array = new JSONArray(sp.getString(KEY_CAMERAS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CameraBean bean = new CameraBean();
                // devID is required, and a row without it throws and skips the rest of the list;
                // the other fields default to empty or 0.
                bean.setDevID(o.getString("devID"));
                bean.setDevName(o.optString("devName"));
                bean.setUsername(o.optString("username"));
                bean.setPassword(o.optString("password"));
                bean.setDeviceType(o.optInt("deviceType"));
                bean.setVisitor(o.optInt("visitor"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void writeStore() {
        JSONArray array = new JSONArray();
        // Only the fields needed to reconnect are stored; battery, firmware and SD figures are
        // read again after connecting.
        try {
            for (BCamera camera : cameraList) {
                CameraBean bean = camera.getCameraBean();
                array.put(new JSONObject()
                        .put("devID", bean.getDevID())
                        .put("devName", bean.getDevName())
                        .put("username", bean.getUsername())
                        .put("password", bean.getPassword())
                        .put("deviceType", bean.getDeviceType())
                        .put("visitor", bean.getVisitor()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the store is on disk when the method returns.
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAMERAS, array.toString()).commit();
    }

    /** The library's events, handed to the camera and then to every listener. */
    private final P2PCallback p2pCallback = new P2PCallback() {
        @Override
        public void onStatus(long handle, int status) {
            BCamera camera = getCamera(handle);
            // Status events for handles no longer in the list are dropped before they reach
            // listeners.
            if (camera == null) {
                return;
            }
            // The camera's own state is updated before listeners run, so a listener reading it at
            // status 1 sees the new figures.
            camera.onStatus(status);
            listeners.forEach(listener -> listener.onCameraStatusChangeEvent(handle, status));
        }

        @Override
        public void onGetParam(long handle, long code, String json) {
            BCamera camera = getCamera(handle);
            if (camera != null) {
                camera.onGetParam(code, json);
            }
            // Unlike status events, get answers reach listeners even when the handle matches no
            // camera.
            listeners.forEach(listener -> listener.onGetParamsEvent(handle, code, json));
        }

        @Override
        public void onSetParam(long handle, long code, int result) {
            listeners.forEach(listener -> listener.onSetParamsEvent(handle, code, result));
        }

        @Override
        public void onSnapshot(long handle, byte[] jpeg, int len) {
            listeners.forEach(listener -> listener.onCameraSnapShotEvent(handle, jpeg, len));
        }

        @Override
        public void onAlarm(long handle, String json) {
            listeners.forEach(listener -> listener.onAlarmEvent(handle, json));
        }

        @Override
        public void onAlarm(long handle, int alarmType) {
            listeners.forEach(listener -> listener.onAlarmEvent(handle, alarmType));
        }

        @Override
        public void onAudio(long handle, byte[] pcm, int len) {
            BCamera camera = getCamera(handle);
            // PCM plays locally only while the camera's sound is open; listeners get it either
            // way.
            if (camera != null && camera.soundOpen) {
                camera.getCameraDecoder().playAudio(pcm, len);
            }
            listeners.forEach(listener -> listener.onAudioDataEvent(handle, pcm, len));
        }

        @Override
        public void onRecordFileList(long handle, String json) {
            listeners.forEach(listener -> listener.onRecordFileList(handle, json));
        }

        @Override
        public void onRecordLoading(long handle, long bytes) {
            listeners.forEach(listener -> listener.onRecordLoading(handle, bytes));
        }

        @Override
        public void onVideoFrame(long handle, byte[] nv12, int width, int height) {
            BCamera camera = getCamera(handle);
            // Video frames go only to the camera's renderer, never to listeners.
            if (camera != null) {
                camera.onVideoFrame(nv12, width, height);
            }
        }
    };
}
