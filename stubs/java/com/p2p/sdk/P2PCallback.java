package com.p2p.sdk;

/**
 * Stand-in for the callback interface of the cameras' native P2P library. The library calls it on
 * its own thread with the handle the app gave to P2PApi.connect.
 */
public interface P2PCallback {
    void onStatus(long handle, int status);

    void onGetParam(long handle, long code, String json);

    void onSetParam(long handle, long code, int result);

    void onSnapshot(long handle, byte[] jpeg, int len);

    void onAlarm(long handle, String json);

    void onAlarm(long handle, int alarmType);

    void onAudio(long handle, byte[] pcm, int len);

    void onRecordFileList(long handle, String json);

    void onRecordLoading(long handle, long bytes);

    /** A decoded video frame (NV12) of the session's live or TF stream. */
    void onVideoFrame(long handle, byte[] nv12, int width, int height);
}
