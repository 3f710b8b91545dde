/*
 * Holds one camera's runtime state and forwards every command to P2PApi with the current session
 * value. A handle from a process-wide counter identifies the camera in library callbacks.
 * CameraManager routes onStatus, onGetParam and onVideoFrame back here before it tells the
 * listeners. connectCamera and destoryCamera own the session: 0 means none is open, and commands
 * sent then reach the library with 0. Record playback shares the decoder's audio player with live
 * sound, so the TF methods open and close it in step with the record.
 */
package com.renretia.camManager;

import android.opengl.GLSurfaceView;

import com.camera.component.ShaderRender;
import com.p2p.sdk.P2PApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A camera's runtime side: its handle (unique per camera, it comes back with every event), its
 * P2P session, its connection status and flags, and every command, each handed to the P2P library
 * with this camera's session. Answers come back through CameraManager to the CameraEvent
 * listeners.
 */
public class BCamera {
    /**
     * Starts at 0x1000 and only increases, so no two cameras in one process share a handle and no
     * handle is 0.
     */
    private static final AtomicLong nextHandle = new AtomicLong(0x1000);

    /** The list row showing this camera (set by the camera list's adapter). */
    public Object deviceViewHolder;

    private final long camHandler;
    /**
     * Volatile because callbacks and the UI thread both read it; 0 means no open session.
     */
    private volatile long session;
    /**
     * Last status from the library; every connect resets it to 0.
     */
    private volatile int status = 0;
    private CameraBean cameraBean = new CameraBean();
    private CameraManager cameraManager;
    private final CameraDecoder cameraDecoder = new CameraDecoder();
    /**
     * Replaced by the admin name the camera reports when it comes online.
     */
    private String adminUser = "admin";

    private long sortTime;
    private volatile boolean playing;
    private volatile boolean alarm;
    private volatile boolean doorbellCall;
    private int zone_arming;
    /**
     * Time of the last battery request in milliseconds; it starts at 0, so the first call always
     * passes the one-minute check.
     */
    private long lastBatteryTime;

    protected GLSurfaceView.Renderer streamCallBack;
    protected boolean soundOpen;
    protected boolean talkOpen;
    protected volatile boolean tfPlayBack;
    private volatile boolean recordAudio = true;

    public BCamera() {
        // getAndIncrement hands out 0x1000, 0x1001 and so on, in construction order.
        camHandler = nextHandle.getAndIncrement();
    }

    public long getCamHandler() {
        return camHandler;
    }

    public CameraBean getCameraBean() {
        return cameraBean;
    }

    public void setCameraBean(CameraBean cameraBean) {
        this.cameraBean = cameraBean;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdminUser() {
        return adminUser;
    }

    // ------------------------------------------------------------ connection

    /** Gives the camera to manager and opens its session. */
    public void createCamera(CameraManager manager) {
        this.cameraManager = manager;
        connectCamera();
    }

    /** (Re)connects: a new session with the stored ID, user and password; the status comes back as an event. */
    public synchronized void connectCamera() {
        long old = session;
        // An open session is closed first, so reconnecting after an ID or password change never
        // leaves two sessions for one handle.
        if (old != 0) {
            P2PApi.disconnect(old);
        }
        // Status drops to 0 before the new session exists; the real status arrives later through
        // onStatus.
        status = 0;
        session = P2PApi.connect(camHandler, cameraBean.getDevID(), cameraBean.getUsername(),
                cameraBean.getPassword());
    }

    /** Closes the session; no more events come for this camera until it connects again. */
    public void destoryCamera() {
        long old = session;
        // The field is cleared before disconnecting, so a concurrent reader sees 0 rather than a
        // session that is being closed.
        session = 0;
        if (old != 0) {
            P2PApi.disconnect(old);
        }
        playing = false;
        tfPlayBack = false;
    }

    /** The library connects in one attempt, so there is no retry running to stop. */
    public void stopConnectProgress() {
    }

    /** A status from the library: at 1 the camera's own figures (firmware, battery, SD card, admin) are read.
     * Synchronized with connectCamera, so that the session it reads is the one just opened. */
    synchronized void onStatus(int status) {
        this.status = status;
        // Only the online status triggers the info read; every other status is just recorded.
        if (status != 1) {
            return;
        }
        String info = P2PApi.getDeviceInfo(session);
        if (info == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject(info);
            cameraBean.setSysVer(o.optString("sys_ver"));
            // A missing key gives -1, which keeps checkBattery false for cameras that report no
            // battery.
            cameraBean.setBattery(o.optInt("battery", -1));
            cameraBean.setTimeline(o.optBoolean("timeline"));
            cameraBean.setSdstatus(o.optInt("sdstatus"));
            cameraBean.setSdtotal(o.optInt("sdtotal"));
            cameraBean.setSdfree(o.optInt("sdfree"));
            // The fallback keeps the current admin name when the camera sends none.
            adminUser = o.optString("admin", adminUser);
        } catch (JSONException e) {
            // A malformed info string changes none of the stored figures; the new status is
            // already recorded.
            e.printStackTrace();
        }
    }

    /** A get answer from the library: the figures the camera layer keeps are taken from it. */
    void onGetParam(long code, String result) {
        // Only the battery answer is kept here; every other code is left to the listeners.
        if (code == 24579) {
            try {
                // getInt throws when the answer has no battery key, so that answer is ignored
                // instead of storing a default.
                cameraBean.setBattery(new JSONObject(result).getInt("battery"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Asks for the battery level, at most once a minute. */
    public void getBatterStatusFor60s() {
        long now = System.currentTimeMillis();
        // All three must hold: the camera is online, a level has been reported before, and at
        // least 60000 ms have passed; calls at 0 s and 30 s send one request, and a call at 61 s
        // sends the next.
        if (status == 1 && cameraBean.checkBattery() && now - lastBatteryTime >= 60 * 1000) {
            // The time is stored before asking, so a failed request still waits a minute before
            // the next one.
            lastBatteryTime = now;
            GetCameraParam(24579);
        }
    }

    // ------------------------------------------------------------ parameters

    /** Asks the camera for code; the answer comes as CameraEvent.onGetParamsEvent (24597: onCameraSnapShotEvent). */
    public int GetCameraParam(int code) {
        // The int is the library's return for the request; the answer itself arrives later as an
        // event.
        return P2PApi.getParam(session, code);
    }

    /** The result comes as CameraEvent.onSetParamsEvent(handle, code, result). */
    public int SetCameraParam(int code, int value) {
        return P2PApi.setParamInt(session, code, value);
    }

    public int SetCameraParam(int code, String json) {
        return P2PApi.setParam(session, code, json);
    }

    // ------------------------------------------------------------ live view

    /** Where the live (and TF) frames go; the library has one channel, so channel is not kept. */
    public void setStreamCallBack(GLSurfaceView.Renderer render, int channel) {
        this.streamCallBack = render;
    }

    public void playStream(int resolution) {
        // playing is only a local flag; the library does not confirm it.
        playing = true;
        P2PApi.startLiveStream(session, resolution);
    }

    public void closeStream() {
        playing = false;
        P2PApi.stopLiveStream(session);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public CameraDecoder getCameraDecoder() {
        return cameraDecoder;
    }

    public void OpenSound() {
        soundOpen = true;
        // soundOpen is what CameraManager checks before it feeds incoming PCM to the decoder, so
        // audio is not played locally while it is false.
        P2PApi.openSound(session);
    }

    public void CloseSound() {
        soundOpen = false;
        P2PApi.closeSound(session);
    }

    public void OpenTalk() {
        talkOpen = true;
        P2PApi.openTalk(session);
    }

    public void CloseTalk() {
        talkOpen = false;
        P2PApi.closeTalk(session);
    }

    public void SendTalkData(byte[] data, int len) {
        // Talk data is dropped unless OpenTalk ran first.
        if (talkOpen) {
            P2PApi.sendTalkData(session, data, len);
        }
    }

    public void ControlCameraPTZ(int command) {
        P2PApi.ptz(session, command);
    }

    /** Records the live stream to a local MP4 at path. */
    public void startRecordVideo(String path, String param, int width, int height) {
        // param is not passed on; only the path and the frame size reach the library.
        P2PApi.startRecord(session, path, width, height);
    }

    public void stopRecordVideo(String path) {
        P2PApi.stopRecord(session, path);
    }

    /** A decoded frame of the stream: it goes to the renderer given by setStreamCallBack. */
    void onVideoFrame(byte[] nv12, int width, int height) {
        // Read once into a local, so a concurrent setStreamCallBack cannot change it between the
        // check and the write; renderers other than ShaderRender get no frames.
        GLSurfaceView.Renderer render = streamCallBack;
        if (render instanceof ShaderRender) {
            ((ShaderRender) render).writeFrame(nv12, width, height);
        }
    }

    // ------------------------------------------------------------ TF card

    public void getTfVideoList(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        P2PApi.listRecords(session, startYear, startMonth, startDay, endYear, endMonth, endDay);
    }

    /** A record that starts plays with its sound, unless setRecordAudio(false) turned it off. */
    public void openTfRecord(String filePath, int offsetTime) {
        tfPlayBack = true;
        // Opening sound creates the decoder's player and opens the camera's sound channel, the
        // same path live audio uses.
        if (recordAudio) {
            recordSound(true);
        }
        P2PApi.openTfRecord(session, filePath, offsetTime);
    }

    /** The record's sound closes with it, so the live view does not inherit it. */
    public void closeTfRecord(String filePath) {
        tfPlayBack = false;
        P2PApi.closeTfRecord(session, filePath);
        recordSound(false);
    }

    public boolean isTfPlayBack() {
        return tfPlayBack;
    }

    /** The record's sound on or off, now and for the records that start after. */
    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
        recordSound(recordAudio);
    }

    /** The screen playing records is left: the sound closes, and the next record starts with it again. */
    public void endRecordAudio() {
        recordSound(false);
        recordAudio = true;
    }

    /** The record's sound plays through the decoder as the live view's sound does. */
    private void recordSound(boolean on) {
        if (on) {
            // The player is created before the sound channel opens so the first PCM buffers have
            // somewhere to go; on close the order is reversed.
            cameraDecoder.initAudioPlayer();
            OpenSound();
        } else {
            CloseSound();
            cameraDecoder.unInitAudioPlayer();
        }
    }

    /* The library reports the download's bytes itself: these two flags are nothing to keep. */
    public void setbRecordLoading(boolean bRecordLoading) {
    }

    public void setRecordLoadingSize(long recordLoadingSize) {
    }

    /** Downloads TF recording tfPath into localPath; progress comes as CameraEvent.onRecordLoading. */
    public void OpenPlayBack(String localPath, String tfPath) {
        P2PApi.startDownload(session, localPath, tfPath);
    }

    public void ClosePlayBack(String tfPath) {
        P2PApi.stopDownload(session, tfPath);
    }

    // ------------------------------------------------------------ flags

    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long sortTime) {
        // Only stored here; the code that orders the list sets and reads it.
        this.sortTime = sortTime;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isDoorbellCall() {
        return doorbellCall;
    }

    public void setDoorbellCall(boolean doorbellCall) {
        this.doorbellCall = doorbellCall;
    }

    /** The list row shows the snapshot ImageLoader stored; no flag is kept. */
    public void setSnapshot(boolean snapshot) {
    }

    public int getZone_arming() {
        return zone_arming;
    }

    public void setZone_arming(int zone_arming) {
        this.zone_arming = zone_arming;
    }
}
