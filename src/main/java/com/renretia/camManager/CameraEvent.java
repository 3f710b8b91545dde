package com.renretia.camManager;

/**
 * What the cameras report. CameraManager calls every registered listener with the handle of the
 * camera the event is about; a listener overrides only what it needs, every method does nothing
 * here. Calls arrive on the P2P library's thread, not on the main thread.
 */
public abstract class CameraEvent {

    /** Connection status: 0 connecting, 1 online, 2/9/-6 offline, -3 timeout, -4 invalid ID, -23 wrong user or password ... */
    public void onCameraStatusChangeEvent(long camHandler, int status) {
    }

    /** Answer to BCamera.GetCameraParam(code): the code that was sent and the camera's JSON text. */
    public void onGetParamsEvent(long camHandler, long status, String result) {
    }

    /** Answer to BCamera.SetCameraParam(code, ...): the code that was sent, 1 done, 0 refused. */
    public void onSetParamsEvent(long camHandler, long nType, int nResult) {
    }

    /** A snapshot (answer to GetCameraParam(24597)) as JPEG bytes. */
    public void onCameraSnapShotEvent(long camHandler, byte[] picData, int picLen) {
    }

    /** An alarm raised by the camera, as JSON {alarmtype, param, devname}. */
    public void onAlarmEvent(long camHandler, String msg) {
    }

    /** An alarm raised by the camera, as its type only. */
    public void onAlarmEvent(long camHandler, int alarmType) {
    }

    /** Live audio from the camera (PCM). */
    public void onAudioDataEvent(long camHandler, byte[] data, int len) {
    }

    /** One TF-card recording of a listed day; totalCount 0 when the day has none. */
    public void onRecordFileList(long camHandler, int totalCount, String filePath, String createTime,
                                 int size, int second, int alarmType) {
    }

    /** The TF-card recordings of a listed day as JSON {"array":[...]}. */
    public void onRecordFileList(long camHandler, String result) {
    }

    /** TF download progress: bytes received since the last call. */
    public void onRecordLoading(long camHandler, long param) {
    }

    /** CameraManager.addCamera stored a new camera. */
    public void onCameraAddEvent(long camHandler) {
    }

    /** CameraManager.updateCamera stored a camera's changed fields. */
    public void onCameraUpdateEvent(long camHandler) {
    }

    /** CameraManager.reloadCamList read the stored cameras again. */
    public void onCameraListReloadEvent() {
    }
}
