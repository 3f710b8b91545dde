/*
 * Camera list callbacks, keyed by native handle for status and snapshots, plus whole-list loads,
 * refresh completion, and single-camera add or update notices.
 */
package com.camera.view;

import com.renretia.camManager.BCamera;

import java.util.List;

/**
 * What CameraListPresenter reports to the camera list.
 */
public interface ICameraListView {
    void cameraStatusChange(long nativeHandle, int status);

    void cameraSnapShot(long nativeHandle, boolean snapshot);

    void loadCameraList(List<BCamera> cameraList);

    void freshComplete();

    void onCameraAddComplete(BCamera camera);

    void onCameraUpdateComplete(BCamera camera);
}
